/*
 * Downloads a semicolon-separated traffic table, saves the raw text to a file and parses it into a
 * map from a key to its list of entries. The constructor only prepares empty state.
 * startToGetTeamList starts the background task and records whether the callback should be told
 * when it ends. On a 200 response the body is written to mt.txt under the doctor folder, then each
 * row after the header is merged into a copy of the current map, which replaces the old map in one
 * volatile write. isGetInternetData becomes true after any request that does not throw, whatever
 * its response code.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GetMapTrafficList {
    private volatile HashMap<String,ArrayList<String>> list;
    private Context context;
    private volatile boolean isGetInternetData;
    private boolean isBack;
    GetInternetDataCallBack parentFunction;


    /**
     * @param context 若要用主程式助理要是實作主程式助理協定類別
     */
    public GetMapTrafficList(Context context){
        this.setContext(context);
        parentFunction = (GetInternetDataCallBack)context;
        list = new HashMap<>();
        isGetInternetData = false;
    }

    private class GetTeamListTable extends AsyncTask<Void, Void, Void>{
        @Override
        public void onPreExecute(){
        }

        @Override
        protected Void doInBackground(Void... params) {
            String urlString = "http://register-api.example/common/aboutTrafficTable?clinicID=CKTraffic&method=show";

            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            try{
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if( taskReturn.getResponseCode() == 200 ){
                    // saveIt catches its own IOException, so a failed save only prints a stack
                    // trace and parsing still goes ahead.
                    saveIt(taskReturn.getResponseMessage());
                    isGetInternetData = false;
                    // Starting from a copy of the current map means keys absent from the new
                    // response keep their old entries, while keys present are overwritten.
                    HashMap<String,ArrayList<String>> newList = new HashMap<>(list);
                    String[] sourceLine = taskReturn.getResponseMessage().split("\n");
                    String[] arrayTemp;
                    String key;
                    // 第一行為標題，從第二行開始解析
                    for(int i=1; i<sourceLine.length; i++){
                        // Example: row 'A;x;;y' maps key 'A' to [x, y] because empty fields are
                        // skipped. A row 'B' with no ';' maps B to an empty list, and a row with
                        // an empty first field is ignored.
                        arrayTemp = sourceLine[i].split(";");
                        key = arrayTemp[0];
                        ArrayList<String> itemList = new ArrayList<>();
                        for(int j=1; j<arrayTemp.length; j++){
                            if(arrayTemp[j].length()>0){
                                itemList.add(arrayTemp[j]);
                            }
                        }
                        if (key.length()>0){
                            newList.put(key, itemList);
                        }
                    }
                    list = newList;
                }
                // This is set for every response code, so a non-200 reply also marks the data as
                // fetched while the map stays as it was.
                isGetInternetData = true;
                //Task完成，需要立刻回報
                if (isBack){
                    // Code 10204 is sent only when isBack was true at start; an exception is only
                    // logged, and the callback hears nothing.
                    parentFunction.getMessageFromSubClass(10204);
                }
            }catch(Exception eee){
                nslog(eee.getLocalizedMessage());
            }
            return null;
        }
    }

    /**
     *
     * @param isBack 在取得資料時要不要執行回報
     */
    
    public void startToGetTeamList(boolean isBack){
        this.isBack = isBack;
        new GetTeamListTable().execute();
    }

    public void saveIt(String data){
        try{
            // The file goes in the same doctor subfolder; if that folder is missing, FileWriter
            // throws and the exception is only printed.
            String filePath = context.getFilesDir() + "/doctor/mt.txt";
            File file = new File(filePath);
            try (FileWriter fw = new FileWriter(file)) {
                fw.append(data);
                fw.flush();
            }
            nslog("Save it");
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }
    public void nslog(String nsString){
        if( nsString!=null ){
            Log.d(this.getClass().getSimpleName(),nsString);
        }
    }

    public void setGetInternetData( boolean setValue ){
        isGetInternetData = setValue;
    }


    public void setContext(Context context){
        this.context = context;
    }
    public Context getContext(){
        return context;
    }


    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public HashMap<String, ArrayList<String>> getList() {
        return list;
    }

    public void setList(HashMap<String, ArrayList<String>> list) {
        this.list = list;
    }
}
