/*
 * Serves as the app-wide Application object that holds state shared by every screen: a static
 * application context, memo messages read from the files directory, the clinic ID, helper objects
 * and a reference to the screen that should receive forwarded commands. Background work reports
 * numeric commands through getMessageFromSubClass, which routes each one to the current activity
 * or fragment activity, or rebuilds crmHelper. An inner lifecycle callback counts started
 * activities to notice a return from the background, and then finishes screens until a main menu
 * is on top. readMemoAndTeam must run before getMemo, isLoginLock or showPopupMessage can find any
 * message.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.hospital.register.ansn.crm.CRMHelper;
import com.dradetor.hospital.register.ansn.home.MainMenuClinic;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalHuisn;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalYoan;
import com.dradetor.mobile.member.Member;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackFragmentActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.RFPushItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class ApplicationShare extends Application implements GetInternetDataCallBack{
    private CommonFunctionCallBackActivity currentActivity;  //紀錄目前頁面 Activity
    private CommonFunctionCallBackFragmentActivity currentFragmentActivity; //紀錄目前頁面 FragmentActivity

    /**
     * Keyed by the text before '@' in memo.txt; each value is the segment chosen by the idx of the
     * last readMemoAndTeam call, already converted to newlines and tabs.
     */
    private HashMap<String, String> memoMap;  //儲存 Memo type 對應 message

    public MakeReg makeReg;
    public GetClinicHourClinicTable getClinicHourClinicTable; //共用的資料

    /**
     * Static so getAppContext works without an instance; it stays null until onCreate has run.
     */
    private static Context context;

    public CRMHelper crmHelper;
    public FCMHelper fcmHelper;

    public ReportHelper reportHelper;
    public DMReportHelper dmReportHelper;

    public RFPushItem rfPushItem;

    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned before the helpers are created, so getAppContext returns a value from this
        // point on.
        context = getApplicationContext();
        memoMap = new HashMap<String, String>();

        crmHelper = new CRMHelper(ApplicationShare.this);

        fcmHelper = new FCMHelper(ApplicationShare.this);

        //註冊生命週期事件

        registerActivityLifecycleCallbacks(new AppLifecycleCallback());

    }

    /////////////////APP 生命週期 Callback //////////////////////

    private class AppLifecycleCallback implements ActivityLifecycleCallbacks{
        /**
         * Number of activities started and not yet stopped; it falls to 0 only when every started
         * activity has stopped, and that is taken as the app going to the background.
         */
        private int appCount = 0;
        /**
         * Starts true so the first activity start after launch is not treated as a return from the
         * background.
         */
        boolean isForeground = true;
        CommonFunction cf;
        /**
         * Raised when the app returns to the foreground on a Member activity; while it is raised,
         * each started activity other than a Member or one of the five main menus is finished, and
         * the first main menu to start clears it.
         */
        boolean toMainView =false;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if(activity instanceof Member) {
                // cf is shared by all callbacks and replaced each time a Member activity is
                // created, so resume, pause and destroy act on the most recently created one;
                // clinicID is read here, so setClinicID must be called earlier to take effect.
                cf = new CommonFunction(activity.getClass().getSimpleName(), activity, false, 2037, 1100, clinicID);
                cf.startLog(CommandList.FlurryID);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            appCount++;
            // Trace: the only started activity stops, appCount goes from 1 to 0 and isForeground
            // becomes false; the next start brings appCount to 1 and, because isForeground is
            // false, marks the return from the background.
            if (!isForeground) {
                isForeground = true;
                if(activity instanceof Member) {
                    toMainView = true;
                }
            }
            if(toMainView) {
                // A main menu ends the unwinding; Member screens are kept and only logged, and any
                // other screen is finished so the stack falls back toward a main menu.
                if (!(activity instanceof MainMenuHospital ||
                        activity instanceof MainMenuHospitalHuisn ||
                        activity instanceof MainMenuHospitalChansn ||
                        activity instanceof MainMenuHospitalYoan ||
                        activity instanceof MainMenuClinic)) {
                    if (activity instanceof Member) {
                        Log.d("TAG","In Member");
                    }else
                        activity.finish();
                } else
                    toMainView = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if(activity instanceof Member) {
                // Together with the pause handler this brackets each visible period of a Member
                // activity: checkService on every resume, stopServiceRightNow on every pause.
                cf.checkService();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.e("aaa","onActivityPaused");
            if(activity instanceof Member) {
                cf.sendMessageToService(CommandPool.stopServiceRightNow);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            // Pre-decrement so the test sees the count after this stop; with two started
            // activities, both must stop before the app is marked as in the background.
            if (--appCount == 0) {
                isForeground = false;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if(activity instanceof Member) {
                // Pairs with startLog in onActivityCreated and uses the shared cf.
                cf.stopLog();
            }
        }
    }


    /////////////////APP通知/////////////////////////////

    //在currentActivity, currentFragmentActivity 間切換

    public CommonFunctionCallBackActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Setting one target clears the other, so at most one of currentActivity and
     * currentFragmentActivity is non-null and the last setter called decides where commands go.
     */
    public void setCurrentActivity(CommonFunctionCallBackActivity currentActivity) {
        this.currentActivity = currentActivity;
        this.currentFragmentActivity =null;
    }

    public CommonFunctionCallBackFragmentActivity getCurrentFragmentActivity() {
        return currentFragmentActivity;
    }

    public void setCurrentFragmentActivity(CommonFunctionCallBackFragmentActivity currentFragmentActivity) {
        this.currentFragmentActivity = currentFragmentActivity;
        this.currentActivity =null;
    }

    @Override
    public void getMessageFromSubClass(int commandNo) { //轉送到currentActivity / currentFragmentActivity 處理
        // 7000 and 7001 go to whichever target is set and are dropped if neither is; 7002 to 7007,
        // 7009 to 7011, 7022 and 7023 require currentActivity to be set; 7012 to 7020 require
        // currentFragmentActivity; 7021 rebuilds crmHelper, and any other number, such as 7008,
        // does nothing.
        switch (commandNo){
            case 7000:
                if(currentActivity!=null)
                    currentActivity.callBackFunction(7000);
                else if(currentFragmentActivity!=null)
                    currentFragmentActivity.callBackFunction(7000);
                break;
            case 7001:
                if(currentActivity!=null){
                    currentActivity.callBackFunction(7001);
                }else if(currentFragmentActivity!=null)
                    currentFragmentActivity.callBackFunction(7001);
                break;
            case 7002:
                currentActivity.callBackFunction(7002);
                break;
            case 7003:
                currentActivity.callBackFunction(7003);
                break;
            case 7004:
                currentActivity.callBackFunction(7004);
                break;
            case 7005:
                currentActivity.callBackFunction(7005);
                break;
            case 7006:
                currentActivity.callBackFunction(7006);
                break;
            case 7007:
                currentActivity.callBackFunction(7007);
                break;
            case 7009:
                currentActivity.callBackFunction(7009);
                break;
            case 7010:
                currentActivity.callBackFunction(7010);
                break;
            case 7011:
                currentActivity.callBackFunction(7011);
                break;
            case 7012:
                currentFragmentActivity.callBackFunction(7012);
                break;
            case 7013:
                currentFragmentActivity.callBackFunction(7013);
                break;
            case 7014:
                currentFragmentActivity.callBackFunction(7014);
                break;
            case 7015:
                currentFragmentActivity.callBackFunction(7015);
                break;
            case 7016:
                currentFragmentActivity.callBackFunction(7016);
                break;
            case 7017:
                currentFragmentActivity.callBackFunction(7017);
                break;
            case 7018:
                currentFragmentActivity.callBackFunction(7018);
                break;
            case 7019:
                currentFragmentActivity.callBackFunction(7019);
                break;
            case 7020:
                currentFragmentActivity.callBackFunction(7020);
                break;
            case 7021:
                // A new CRMHelper replaces the field; code still holding the previous reference
                // keeps using the old instance.
                crmHelper= null;
                crmHelper = new CRMHelper(ApplicationShare.this);
                break;
            case 7022:
                currentActivity.callBackFunction(7022);
                break;
            case 7023:
                currentActivity.callBackFunction(7023);
                break;
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {

    }

    ///////////////////////////////////////////////////////////

    //讀取 files 資料夾裡的 memo
    //doctor/memo.txt
    public void readMemoAndTeam(int idx){
        // Each line has the form key@msg0&msg1&..., and idx picks one &-separated segment; for
        // example 'startupMessage@Hi#there&Hello' gives 'Hi\nthere' for idx 0, 'Hello' for idx 1,
        // and no entry for idx 2.
        String path = getFilesDir()+"/doctor/memo.txt";
        File mFile = new File(path);
        if(mFile.exists()){
            // The map is cleared only when the file exists, so a missing file leaves the memos
            // from the previous read in place.
            memoMap.clear();
            try (BufferedReader br = new BufferedReader( new FileReader(mFile) ))
            {
                String line = null;
                while((line = br.readLine())!=null){
                    // A line reading exactly teamlist ends the read, so no line after it is
                    // parsed.
                    if(line.equals("teamlist")){
                        break; //not read team list yet
                    }
                    String dataUnit[] = line.split("@");
                    // Lines with no '@' or more than one are skipped, as are lines with nothing
                    // after the '@'.
                    if(dataUnit.length!=2) continue;
                    String startUpMessages[] = dataUnit[1].split("&");
                    // A line with no segment at idx is skipped rather than stored as empty.
                    if(startUpMessages.length<=idx) continue;
                    String message = startUpMessages[idx];
                    // Carriage returns are removed, '#' becomes a newline and '%' a tab; a later
                    // line with the same key overwrites the earlier value.
                    memoMap.put(dataUnit[0], message.replaceAll("\r","").replaceAll("#","\n").replaceAll("%","\t"));
                }
            }
            catch (IOException e) { e.printStackTrace(); }
        }
    }

    ///////////////////////////////////////////////////////

    //取得 Context
    public static Context getAppContext() {
        return context;
    }

    //检查有没有memo
    public int memoCount(){
        // Returns 0 before onCreate has created the map.
        if(memoMap==null) return 0;
        return memoMap.size();
    }

    /**
     * Returns null for any key that the last read did not store.
     */
    public String getMemo(String key){
        return memoMap.get(key);
    }

    public boolean isLoginLock(){
        String isLock = getMemo("memberLoginLock");
        // Locked only when the memberLoginLock memo holds a non-zero integer: '1' gives true,
        // while '0', an empty value or no entry give false; any other text makes parseInt throw
        // NumberFormatException.
        return !(isLock == null || isLock.length() == 0 || 0 == Integer.parseInt(isLock));
    }


    //////////////////////////////////////////////////////

    private int clinicID;

    public int getClinicID() {
        return clinicID;
    }

    /**
     * The lifecycle callback reads this when a Member activity is created, so a change only
     * affects Member activities created after it.
     */
    public void setClinicID(int clinicID) {
        this.clinicID = clinicID;
    }

    public void showPopupMessage(Context context, int showCase){
        String message=null;
        // Case 0 shows the startupMessage memo and case 1 the bookingMessage memo; any other
        // showCase leaves message null, so nothing is shown.
        switch(showCase){
            case 0://startup
                message = memoMap.get("startupMessage");
                break;
            case 1: //Booking
                message = memoMap.get("bookingMessage");
                break;
        }
        // Messages of four characters or fewer are not shown: 'none' is skipped, 'notice' is
        // shown.
        if(message==null || context==null || message.length()<=4) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("特別通知");
        builder.setMessage(message);
        // The listener does nothing, so the button only dismisses the dialog.
        builder.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );

        builder.show();
    }

}
