/*
 * Collects the three inputs for a new refill reminder: clinic date, department, and refill days
 * with refill count. Each input's handler writes into the shared nowSelectItem and sets its flag
 * in isReady. createNewItem saves the item only when all three flags are set and at least one
 * pickup is still ahead. The department choices arrive later through callBackFunction(Bundle),
 * which closes the progress dialog opened in onCreate and sorts the list. On success the page
 * finishes, which returns control to the list page.
 */
package com.dradetor.hospital.register.ansn.refillremind;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.RefillRemindHelper;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RefillRemindDataSetup extends CommonFunctionCallBackActivity {
    
    private  CommonFunction cf;
    private  int  clinicID;
    private  RelativeLayout base;
    /**
     * One flag per step, in the order clinic date, department, days and times. Each handler only
     * ever sets its flag to 1, and createNewItem requires the three to sum to 3.
     */
    private  int[] isReady = {0,0,0};
    final Context context = this;
    public ProgressDialog   statusShower = null;
    /**
     * Whole days from now to the picked clinic date, set in the date listener. It is negative for
     * past dates.
     */
    private long days;
    /**
     * The reminder being built. It is mutated in place by each step and passed to the helper as
     * is.
     */
    private  RefillRemindItem nowSelectItem;
    private static final String OnSelectTimeAndDayDialogListener = null;
    /**
     * Filled only in callBackFunction(Bundle). getDept reads it, so it depends on that callback
     * having run.
     */
    private ArrayList<String> deptList;
    private RefillRemindHelper remindHelper;
    
    @Override
    public  void  onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refillremindsetup);
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            SharedPerferenceHelper sh = new SharedPerferenceHelper(RefillRemindDataSetup.this, "clinicIndex");
            clinicID = sh.getIntData("clinic Index");
        }
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2017, 1100, clinicID);
        // Defaults of 28 days and 3 refills. These also become the initial values of the
        // days-and-times dialog.
        nowSelectItem = new RefillRemindItem();
        nowSelectItem.setRefillDays(28);
        nowSelectItem.setRefillTimes(3);
        cf.sendMessageToService(1907);
        // top view
        ImageView maxLayout = findViewById(R.id.topImage);
        String topViewName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        maxLayout.setBackgroundResource(getResources().getIdentifier(topViewName, "mipmap", getPackageName()));
        // 建立整個page的view
        base = findViewById(R.id.baseLayout);
        remindHelper = new RefillRemindHelper("tempPushID", context, "RefillRemindPlst");
        remindHelper.refillRemindListReader();
       // 準備讀取看診科別資料
        statusShower = ProgressDialog.show(RefillRemindDataSetup.this,
                "慢籤提醒", 
                "讀取科別資訊中，請稍候", true, true,
                new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });

    }
    
    protected void cancel(boolean b){
        statusShower.dismiss();
        backToMenu();
    }

    private void backToMenu() {
        // The flag is set before finishing so onStop skips sending stopService.
        cf.setGoToNextPage(true);
        finish();
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void  onStop(){
        super.onStop();
        // Here the condition is the opposite of the list page's: stopService is sent only when no
        // next-page move was flagged.
        if(!cf.isGoToNextPage()){
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }
    
    @Override
    protected void  onResume(){
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void  onPause(){
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        cf.stopIntent();
    }    
    

    
    @Override
    public boolean  onKeyDown(int keyCode, KeyEvent event) {
        // Back while the progress dialog shows only closes the dialog. Otherwise Back or Home
        // finishes through returnSelectPage, and the key code is swapped to KEYCODE_0 before the
        // superclass call.
        if(statusShower != null){
            if( keyCode == KeyEvent.KEYCODE_BACK){
                if(statusShower.isShowing()){
                    statusShower.dismiss();
                    cf.nslog("back");
                }else{
                    returnSelectPage();
                    keyCode = KeyEvent.KEYCODE_0;
                }
            }else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }else{
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        if (cf != null) {
            cf.nslog("Get restart message");
        }
        returnSelectPage();
    }
    public void returnSelectPage() {
        cf.setGoToNextPage(true);
        finish();
        
    }
    
    public void createNewItem(View v){
        cf.nslog("count");
        int isALLReady = 0;
        for(int i = 0;i<isReady.length;i++){
            isALLReady = isALLReady +isReady[i];
        }
        if(isALLReady == 3){
            // 取得所有需要的資料
            nowSelectItem.count(clinicID);

            Calendar nowDate = Calendar.getInstance(Locale.TAIWAN);
            int year = nowDate.get(Calendar.YEAR);
            int month = nowDate.get(Calendar.MONTH) + 1;
            int day = nowDate.get(Calendar.DATE);
            // The date is packed as year*10000 + month*100 + day, so plain integer comparison
            // follows calendar order. One is added to the month because Calendar months start at
            // 0.
            int todayIndex = year * 10000 + month * 100 + day;
            // If the item's day index is not after today, an alert shows and the page stays open
            // for correction.
            if(nowSelectItem.getDayIndex() <= todayIndex){
                cf.ShowAlertDialog("慢籤領藥","目前所輸入的慢籤領藥資訊內，所有的領藥次數都已過期，請再次檢查資料是否正確",0);
                return;
            }
            // The item is saved through the helper and the page finishes. The list page then
            // re-reads the list in onActivityResult.
            remindHelper.remindListAdd(nowSelectItem);
            returnSelectPage();
        }else{
            cf.ShowAlertDialog("慢籤領藥","所有資料都需要輸入，請再次檢查資料是否完整",0);    
        }
    }
    
    public void returnMainMenu(View v){
        returnSelectPage();
    }


    
    public void getDate(final View  v) {
        Calendar clinicData = Calendar.getInstance(Locale.TAIWAN);
        Calendar todayData = Calendar.getInstance(Locale.TAIWAN);
        Date date  =  new Date();
        todayData.setTime(date);
        // A year above 0 means a clinic date was already picked. The picker then reopens on that
        // date by parsing it back from the stored fields, otherwise it opens on today.
        if(nowSelectItem.getClinicDay().getYear()>0){
            String selectDateString = nowSelectItem.getClinicDay().getYear()+"-";
            selectDateString = selectDateString + nowSelectItem.getClinicDay().getMonth() + "-";
            selectDateString = selectDateString + nowSelectItem.getClinicDay().getDay();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                clinicData.setTime(sdf.parse(selectDateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            clinicData.setTime(date);
        }
        
        int year = clinicData.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, which is what DatePickerDialog expects.
        int month = clinicData.get(Calendar.MONTH);
        int day = clinicData.get(Calendar.DATE);
        DatePickerDialog dpd = new DatePickerDialog(RefillRemindDataSetup.this
                , new DatePickerDialog.OnDateSetListener(){
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // selectData keeps the current time of day and changes only the date. The
                        // millisecond difference from todayData is truncated toward zero, first to
                        // seconds and then to days. For example, today gives 0 and passes, while a
                        // date 100 days back gives about -100 and is rejected.
                        Calendar selectData = Calendar.getInstance();
                        selectData.set(year,month,day);
                        long secondsFromToday = (selectData.getTimeInMillis()  - todayData.getTimeInMillis()) / 1000;
                        days =  secondsFromToday / (24 * 60 * 60);
                        if(days > 0){
                            cf.ShowAlertDialog("日期錯誤", "您所設定的看診日期尚未來臨，請重新選擇",0);
                            return;
                        }
                        if(days < -90){
                            cf.ShowAlertDialog("日期錯誤", "您所設定的看診日期距今已經超於90天，這次的慢籤領藥期限已經結束，請重新選擇",0);
                            return;
                        }
                        nowSelectItem.getClinicDay().setYear(year);
                        // The picker's 0-based month is stored 1-based.
                        nowSelectItem.getClinicDay().setMonth(month + 1);
                        nowSelectItem.getClinicDay().setDay(day);
                        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7.
                        nowSelectItem.getClinicDay().setWeekday(selectData.get(Calendar.DAY_OF_WEEK));
                       ((ImageButton)v).setBackgroundResource(R.drawable.set010200);
                       TextView textView = findViewById(R.id.step1Text);
                       textView.setTextColor(Color.WHITE);
                       textView.setText(nowSelectItem.getClinicDay().toFullDateString());
                       isReady[0] = 1;
                    }

                }, year, month, day);
        dpd.show();
    }    
    public void getDept(View  v) {
        // The names are copied into an array for setItems, in the same order as deptList.
        String[] items = new String[deptList.size()];
        for(int i = 0;i< deptList.size();i++){
            items[i] = deptList.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(RefillRemindDataSetup.this);
        builder.setTitle("請選擇慢籤領藥科別");
        builder.setItems(items,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the sorted deptList, so the name picked is the one shown at that
                // position.
                nowSelectItem.setDeptName(deptList.get(which));
                TextView textView = findViewById(R.id.step2Text);
                textView.setText(nowSelectItem.getDeptName());
                textView.setTextSize(18);
                findViewById(R.id.step2).setBackgroundResource(R.drawable.set020200);
                isReady[1] = 1;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    } 
    
    public void getDay(View  v) {
        SelectTimeAndDayDialog.OnSelectTimeAndDayDialogListener  lisener = new 
                SelectTimeAndDayDialog.OnSelectTimeAndDayDialogListener(){
            public void backValue(int day, int time) {
               ((ImageButton)v).setBackgroundResource(R.drawable.set050200);
               nowSelectItem.setRefillDays(day);
               nowSelectItem.setRefillTimes(time);
               TextView textView  = findViewById(R.id.step3text);
               textView.setTextColor(Color.WHITE);
               textView.setTextSize(16);
               textView.setText(String.format("開藥天數為%d天，可領藥%d次",nowSelectItem.getRefillDays(),nowSelectItem.getRefillTimes()));
               isReady[2] = 1;
            }
        };
        // The dialog opens with the item's current days and refill count and reports the choice
        // through backValue(day, time).
        SelectTimeAndDayDialog adlg = new SelectTimeAndDayDialog(this,
                lisener,nowSelectItem.getRefillDays(),nowSelectItem.getRefillTimes());
        adlg.show();
    }
    
    
    /**
     * Only passes the index to the superclass.
     */
    public void  callBackFunction(int index){
        super.callBackFunction(index);
    }

    public void  callBackFunction(Bundle bn){
        super.callBackFunction(bn);
        // Only a Bundle whose "Intent.Flag" is 19071 is handled here. Any other Bundle gets only
        // the superclass handling.
        if(bn.getInt("Intent.Flag") == 19071){
            if((statusShower != null) &&  statusShower.isShowing() ){
                statusShower.dismiss();
            }
            deptList = bn.getStringArrayList("new Clinic Hour Dept list");
            // Sorted with String.compareTo, which orders by UTF-16 code units, before getDept
            // shows the list.
            Collections.sort(deptList,new Comparator<String>(){
                public int compare(String arg0, String arg1) {
                    return arg0.compareTo(arg1);
                }
            });
            // With a single department there is nothing to choose, so it is filled in and step two
            // is marked done at once.
            if(deptList.size() == 1){
                nowSelectItem.setDeptName(deptList.get(0));
                TextView textView = findViewById(R.id.step2Text);
                textView.setText(nowSelectItem.getDeptName());
                textView.setTextSize(18);
                findViewById(R.id.step2).setBackgroundResource(R.drawable.set020200);
                isReady[1] = 1;
            }
        }
    }
}
