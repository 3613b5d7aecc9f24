/*
 * Runs as a background Android service that sits between the app's screens and a set of network
 * helpers, passing integer-coded messages both ways by broadcast. Screens broadcast an
 * "Intent.Flag" code, plus extras, that the inner receiver dispatches. It either creates a helper
 * on first use, starts a fetch, or replies at once with data already loaded. Helpers report
 * completion through the two callback methods, which turn the codes into Bundles broadcast only
 * within this app's package. A one-second Handler loop refreshes clinic-hour and register data and
 * stops the service once an idle countdown and a short grace period run out. clinicID picks
 * between the hospital and clinic clinic-hour tables.
 */
package com.dradetor.mobile.register.common.libary.AnsnServices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.adhelper.ADHelper;
import com.dradetor.mobile.register.common.libary.adhelper.GetADDataCallBack;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.DOCTeam;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.BookingCheckUserID;
import com.dradetor.mobile.register.common.libary.subfunction.GetBabyList;
import com.dradetor.mobile.register.common.libary.subfunction.GetBookingListTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetClassroomList;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourClinicTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourHospitalTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetFriendlyList;
import com.dradetor.mobile.register.common.libary.subfunction.GetInfoList;
import com.dradetor.mobile.register.common.libary.subfunction.GetMapTrafficList;
import com.dradetor.mobile.register.common.libary.subfunction.GetNewsList;
import com.dradetor.mobile.register.common.libary.subfunction.GetRegisterTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetTeamList;
import com.dradetor.mobile.register.common.libary.subfunction.OnLineBookingHelper;
import com.dradetor.mobile.register.common.libary.subfunction.QAByMail;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The service receives helper results through both callback interfaces and forwards them to the UI
 * as broadcasts; nothing is returned to callers directly.
 */
public class HospitalServices extends Service implements GetInternetDataCallBack,
        GetADDataCallBack {
    /**
     * Set to the service itself in onCreate, so the runnables and the inner receiver can build
     * helpers without their own context.
     */
    private Context context;
    private UserInfo userInfo;
    /**
     * The no-argument Handler binds to the looper of the thread running onCreate, so mTask, adTask
     * and the receiver all run on the service's main thread and share the fields below without
     * locking.
     */
    private final Handler objHandler = new Handler();
    /**
     * While true the idle grace counter is left alone. Flags 1001, 10011 and 10012 clear it, flag
     * 1002 sets it again, and mTask clears it once countdown goes below zero.
     */
    private Boolean isContinue;
    /**
     * Ticks left before the service is treated as idle. It is set to 3000 in onCreate and by flag
     * 1002, and mTask takes one off per second.
     */
    private int countdown;
    /**
     * Grace ticks counted down only while isContinue is false; the service stops when it drops
     * below zero. Starting from 2, the ticks take it to 1, 0 and then -1, so the service stops on
     * the third tick.
     */
    private int secondContdown;
    /**
     * Chooses the reply sent when mTask stops the service. 0 sends 1902, 2 (set by flag 10012)
     * sends 1903, and 1 (set by flag 10011) sends nothing.
     */
    private int isStopMySelf;
    private GetClinicHourHospitalTable getClinicHourHospitalTable;
    private GetClinicHourClinicTable getClinicHourClinicTable;
    private GetRegisterTable getRegisterData;
    private GetInfoList getInfoList;
    private GetNewsList getNewsList;
    private GetClassroomList getClassroomList;
    private GetBabyList getBabyList;
    private GetMessageFromUserInterface getMessageFromUserInterface;
    private OnLineBookingHelper bookingHelper;
    private BookingCheckUserID bookingCheckUserID;
    /**
     * Values below 2 select the hospital clinic-hour table and others the clinic table in most
     * branches. Flag 1004 uses its own set instead.
     */
    private int clinicID;
    private GetTeamList getTeamList;
    /**
     * Cached from docTeam; mTask reloads the team whenever this is null or empty before refreshing
     * register data.
     */
    private HashMap<String, TeamItem> doctorList;
    private DOCTeam docTeam;
    private GetMapTrafficList getMapTrafficList;
    private GetFriendlyList getFriendlyList;
    private ADHelper adHelper;
    private GetBookingListTable getBookingListTable;
    /**
     * Ticks since onCreate; it only decides when the periodic refresh in mTask runs.
     */
    private int counter;
    /**
     * Holds the value last stored by flag 2005 and returned by flag 2006.
     */
    private int pageIndex;
    private QAByMail qaHelper;
    /**
     * Keeps onCreate from registering the receiver twice; it is never reset, so the unregister
     * calls don't depend on it.
     */
    private boolean isReceiverRegistered = false;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isContinue = true;
        context = this;
        secondContdown = 2;

        // Create BroadcastReceiver to get Message from
        // UserInterface (Activity)
        IntentFilter intentFilter = new IntentFilter(
                "com.dradetor.mobile.ansn.sned.to.service");
        // The receiver must exist before registration, and both mTask and onDestroy unregister
        // this same instance.
        getMessageFromUserInterface = new GetMessageFromUserInterface();
        
        // Ensure receiver is only registered once
        if (!isReceiverRegistered) {
            registerReceiver(getMessageFromUserInterface, intentFilter, 4);  // RECEIVER_NOT_EXPORTED
            isReceiverRegistered = true;
        }
        
        // read clinicID from shared prf
        SharedPerferenceHelper spfsHelper = new SharedPerferenceHelper(this,
                "clinicIndex");
        // The int is stored under the key "clinic Index" in the "clinicIndex" preferences file. It
        // gives a first clinicID before onStartCommand may replace it with the intent extra of the
        // same name.
        clinicID = spfsHelper.getIntData("clinic Index");
        // Helpers are created here with the stored id. Because startAllFunction skips helpers that
        // already exist, a later onStartCommand with a different id does not rebuild them.
        startAllFunction(clinicID);
        isStopMySelf = 0;
        // adHelper must be assigned before adTask first runs, and the receiver's flag 9901 also
        // checks it for null.
        adHelper = new ADHelper(context, "ansn");

        // reg ad task
        objHandler.postDelayed(mTask, 1000);
        // Both tasks run first one second after onCreate. mTask reposts itself each tick, while
        // adTask runs only once.
        objHandler.postDelayed(adTask, 1000);

        // These are assigned after the posts but before the first run, because the handler cannot
        // run the tasks until onCreate returns on the same thread.
        counter = 0;
        countdown = 3000;
        pageIndex = 0;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Unregister the receiver to prevent leaks
        try {
            if (getMessageFromUserInterface != null) {
                unregisterReceiver(getMessageFromUserInterface);
            }
        } catch (Exception e) {
            Log.e("HospitalServices", "Receiver already unregistered: " + e.getMessage());
        }
        
        // Remove callbacks
        objHandler.removeCallbacks(mTask);
        objHandler.removeCallbacks(adTask);
    }

    /**
     * Creates each helper only if it is still null, so calling this from both onCreate and every
     * onStartCommand does not duplicate fetches. docTeam and the clinic-hour tables use the field
     * clinicID, while the register and team helpers use the argument; both callers pass clinicID.
     * Only the team list is told to fetch at once here.
     */
    public void startAllFunction(final int clinicIndex) {
        if (docTeam == null) {
            docTeam = new DOCTeam(context, clinicID);
        }
        if (doctorList == null) {
            doctorList = docTeam.getDocList();
        }
        // For example, an index of 0 or 1 builds the hospital table, while 3 builds the clinic
        // table. The onStartCommand default of -1 also goes to the hospital branch.
        if (clinicIndex < 2) {
            if (getClinicHourHospitalTable == null) {
                getClinicHourHospitalTable = new GetClinicHourHospitalTable(
                        this, clinicID);
            }
        } else if (getClinicHourClinicTable == null) {
            getClinicHourClinicTable = new GetClinicHourClinicTable(this,
                    clinicID);
        }
        if (getRegisterData == null) {
            getRegisterData = new GetRegisterTable(this, clinicIndex);
        }
        if (getTeamList == null) {
            getTeamList = new GetTeamList(this, clinicIndex);
            getTeamList.startToGetTeamList(true);
        }
    }

    /**
     * One-second heartbeat that either ends the service or refreshes data and reposts itself. The
     * stop branch does not repost, which ends the loop. Trace: countdown falls from 3000 and
     * passes below zero after 3001 ticks, which clears isContinue. The grace counter then goes 2,
     * 1, 0 and -1, and the third tick after that stops the service.
     */
    private final Runnable mTask = new Runnable() {
        public void run() {
            nslog(countdown + "," + secondContdown);
            if (!isContinue)
                secondContdown--;
            // The stop path asks the system to stop the service, clears the saved booking and
            // clinic preferences, and drops the receiver so no further UI flags are handled. It
            // then tells the UI why it stopped.
            if (secondContdown < 0) {
                stopSelf();
                SharedPreferences bookingPara = context.getSharedPreferences(
                        "booking", 0);
                // Each remove uses its own editor and commit, so each key is written to storage
                // synchronously before the next step.
                bookingPara.edit().remove("booking").commit();
                bookingPara.edit().remove("clinic").commit();
                
                // Safely unregister the receiver
                try {
                    unregisterReceiver(getMessageFromUserInterface);
                } catch (IllegalArgumentException e) {
                    nslog(e.getLocalizedMessage());
                }
                
                if (isStopMySelf == 2)
                    sendMessageToActivity(1903);
                else if (isStopMySelf == 0)
                    sendMessageToActivity(1902);
                // The reply has already been chosen, so the mode goes back to the default.
                isStopMySelf = 0;
            } else {
                // With counter starting at 0 this is true at ticks 10, 40, 70 and so on: a refresh
                // every 30 seconds, starting ten seconds after creation.
                if (counter % 30 == 10) {
                    if (counter >= 10) {
                        if (clinicID < 2) {
                            // A missing table is created. An existing one is asked to fetch again
                            // only if it has no internet data yet, so loaded tables are not
                            // fetched twice.
                            if (getClinicHourHospitalTable == null) {
                                getClinicHourHospitalTable = new GetClinicHourHospitalTable(
                                        context, clinicID);
                            } else if (!getClinicHourHospitalTable
                                    .isGetInternetData())
                                getClinicHourHospitalTable
                                        .startToGetClinicHourTable();
                        } else {
                            if (getClinicHourClinicTable == null) {
                                getClinicHourClinicTable = new GetClinicHourClinicTable(
                                        context, clinicID);
                            } else if (!getClinicHourClinicTable
                                    .isGetInternetData())
                                getClinicHourClinicTable
                                        .startToGetClinicHourTable();
                        }
                    }
                    // Register data is refreshed only after the doctor list is present. An empty
                    // list makes docTeam reload first and re-read the list, and the register data
                    // is reloaded in both branches.
                    if (getRegisterData != null) {
                        if (doctorList == null) {
                            if (docTeam == null) {
                                docTeam = new DOCTeam(context, clinicID);
                            } else {
                                docTeam.reloadAFTeam();
                            }
                            doctorList = docTeam.getDocList();
                        }

                        if (doctorList.size() == 0) {
                            docTeam.reloadAFTeam();
                            doctorList = docTeam.getDocList();
                            getRegisterData.reloadLoadRegisterData();
                        } else {
                            getRegisterData.reloadLoadRegisterData();
                        }
                    } else {
                        // If the register helper was never created, this tick only creates it and
                        // refreshes nothing.
                        getRegisterData = new GetRegisterTable(context,
                                clinicID);
                    }
                }
                // The repost happens only on ticks that did not stop the service.
                objHandler.postDelayed(mTask, 1000);
            }
            // These updates run on every tick, the stopping one included, so countdown keeps
            // decreasing until the service is destroyed.
            counter++;
            countdown--;
            if (countdown < 0)
                isContinue = false;
        }
    };
    /**
     * Runs once and only starts the ad load. Results come back through the callbacks, and
     * readiness is checked later when the UI sends flag 9901.
     */
    private final Runnable adTask = new Runnable() {
        public void run() {
            nslog(String.format("adTask %d", countdown));
            adHelper.startToGetAD();
        }
    };

    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        if (intent != null) {
            clinicID = intent.getIntExtra("clinic Index", -1);
        }
        startAllFunction(clinicID);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null message is logged as a fixed text instead of being passed to Log.d; the tag is the
     * runtime class's simple name.
     */
    public void nslog(final String message) {
        if (message == null)
            Log.d(this.getClass().getSimpleName(), "Get null string");
        else
            Log.d(this.getClass().getSimpleName(), message);
    }

    /**
     * Send a message flag to Ui
     * 
     * @param type
     *            Message type
     */
    private void sendMessageToActivity(final int type) {
        nslog(String.valueOf(type));
        final Intent intent = new Intent(
                "com.dradetor.mobile.ansn.send.to.userinterface");
        intent.putExtra("Intent.Flag", type);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Send Message by Bundle to Ui
     * 
     * @param bdl
     *            Message
     */
    private void sendMessageToActivity(final Bundle bdl) {

        final Intent intent = new Intent(
                "com.dradetor.mobile.ansn.send.to.userinterface");
        intent.putExtras(bdl);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Transfer Internet Result from sub-function to UI
     * 
     * @param subFunctionFlag
     *            Flag int
     */
    @Override
    public void getMessageFromSubClass(final int subFunctionFlag) {
        switch (subFunctionFlag) {
        case 51031:
            sendQAListBack();
            break;
        case 52011:
        case 54011:
        case 520112:
        case 540112:
            sendAskQABack(subFunctionFlag);
            break;
        case 52015:
            sendAskQAVideoCode();
            break;
        case 53011:
            sendQADetailListBack();
            break;
        case 10194:
            // The team is reloaded before sending so the bundle holds the list the team helper
            // just fetched.
            docTeam.reloadAFTeam();
            sendTeamListBack();
            break;
        case 10225:
            sendFriendListBack();
            break;
        case 10033:
            sendNewRegisterListBack();
            nslog("Get register list finish");
            break;
        case 10043:
            // Only the hospital table is reported for 10043, and nothing is sent if that table has
            // no internet data yet.
            sendNewClinicHourListHospitalBack();
            break;
        case 10122:
            sendStep1Back();
            break;
        case 10124:
        case 10131:
        case 10134:
            sendStep2ErrorMessage(subFunctionFlag);
            break;
        case 10132:
            sendStep2Back();
            break;
        case 10135:
            sendStep2NewUser(subFunctionFlag);
            break;
        case 10113:
            sendRegisterClinicListBack();
            break;
        // The ad-ready code is forwarded as a bare flag; the ad items themselves are sent only by
        // sendDataToADClient.
        case 99013:
            sendMessageToActivity(99013);
            break;
        case 9009:
            // The application object must be ApplicationShare for this cast to succeed. Its memo
            // and team data are refreshed for the current clinic before the UI is told.
            ApplicationShare appShare = (ApplicationShare) this.getApplication();
            appShare.readMemoAndTeam(clinicID);
            sendMessageToActivity(subFunctionFlag);
            break;
        default:
            sendMessageToActivity(subFunctionFlag);
            break;
        }
    }

    /**
     * Always reads the hospital table whatever clinicID is, and replies with flag 4005 carrying
     * the max date and doctor list but no booking list.
     */
    private void sendRegisterClinicListBack() {
        final Bundle b = new Bundle();
        b.putInt("Intent.Flag", 4005);
        b.putString("new Register Clinic Hour Max Date",
                getClinicHourHospitalTable.getMaxDateString());
        b.putStringArrayList("new Register Clinic Hour DoctorList",
                getClinicHourHospitalTable.getDoctorList());
        sendMessageToActivity(b);
    }

    /**
     * @category Team List
     */
    private void sendTeamListBack() {
        final Bundle b = new Bundle();
        b.putParcelableArrayList("New team list Group by dept",
                docTeam.getTeamList());
        b.putInt("Intent.Flag", 10194);
        sendMessageToActivity(b);
    }

    /**
     * @category MTList
     */
    private void sendMTListBack() {
        // Replies with flag 10204 carrying the map-traffic list as a Serializable.
        final Bundle b = new Bundle();
        b.putSerializable("New MT list", getMapTrafficList.getList());
        b.putInt("Intent.Flag", 10204);
        sendMessageToActivity(b);
    }

    /**
     * @category FriendList
     */
    private void sendFriendListBack() {
        // Uses the same key as the map-traffic reply, "New MT list", so the UI must tell the two
        // apart by their flags, 10225 versus 10204.
        final Bundle b = new Bundle();
        b.putParcelableArrayList("New MT list",
                getFriendlyList.getFriendlyList());
        b.putInt("Intent.Flag", 10225);
        sendMessageToActivity(b);
    }

    /**
     * @category QAList
     */
    private void sendQAListBack() {
    }

    /**
     * @category QADetail
     */
    private void sendQADetailListBack() {
    }

    private void sendAskQABack(final int flag) {
    }

    private void sendAskQAVideoCode() {
    }

    /**
     * @category RemindList
     */
    private void sendRemindClinicListBack() {
        final Bundle b = new Bundle();
        b.putParcelableArrayList("new Register Clinic Hour List",
                getClinicHourHospitalTable.getBookingList());
        b.putString("new Register Clinic Hour Max Date",
                getClinicHourHospitalTable.getMaxDateString());
        b.putStringArrayList("new Register Clinic Hour DoctorList",
                getClinicHourHospitalTable.getDoctorList());
        b.putInt("Intent.Flag", 4004);
        sendMessageToActivity(b);
    }

    /**
     * Clinic variant of the flag 4004 reply. It carries the same booking list and max date but no
     * doctor list, so the UI can't rely on that key for flag 4004.
     */
    private void createAndSendRemindClinicListBack() {
        final Bundle b = new Bundle();
        b.putParcelableArrayList("new Register Clinic Hour List",
                getClinicHourClinicTable.getBookingList());
        b.putString("new Register Clinic Hour Max Date",
                getClinicHourClinicTable.getMaxDateString());
        b.putInt("Intent.Flag", 4004);
        sendMessageToActivity(b);
    }

    /**
     * Step-one booking reply (10122). The referer URL goes under the step1 key, the session id
     * under the result key, and the current user count under its own key.
     */
    private void sendStep1Back() {
        final Bundle b = new Bundle();
        b.putString("OnLine booking step1 result",
                bookingHelper.getRefererUrl());
        b.putString("OnLine booking result", bookingHelper.getSessionID());
        b.putString("OnLine booking User Count",
                bookingHelper.getNowBookingUserCountMessage());
        b.putInt("Intent.Flag", 10122);
        sendMessageToActivity(b);
    }

    /**
     * Step-two success (10132) reuses the same keys with different meanings: the alert message
     * under the step1 key and the parcelable booking item under the result key.
     */
    private void sendStep2Back() {
        final Bundle b = new Bundle();
        b.putString("OnLine booking step1 result",
                bookingHelper.getAlertMessage());
        b.putParcelable("OnLine booking result", bookingHelper.getBookingItem());
        b.putInt("Intent.Flag", 10132);
        sendMessageToActivity(b);
    }

    /**
     * Shared by error codes 10124, 10131 and 10134. The code is echoed back so the UI can tell
     * them apart, and the alert message rides under the result key.
     */
    private void sendStep2ErrorMessage(final int flag) {
        final Bundle b = new Bundle();
        b.putString("OnLine booking result", bookingHelper.getAlertMessage());
        b.putInt("Intent.Flag", flag);
        sendMessageToActivity(b);
    }

    /**
     * Reply for code 10135; carries the referer URL and session id under the same keys as step
     * one.
     */
    private void sendStep2NewUser(final int flag) {
        final Bundle b = new Bundle();
        b.putString("OnLine booking step1 result",
                bookingHelper.getRefererUrl());
        b.putString("OnLine booking result", bookingHelper.getSessionID());
        b.putInt("Intent.Flag", flag);
        sendMessageToActivity(b);
    }

    /**
     * Sends flag 4001 with the department list only when the hospital table has internet data, and
     * otherwise sends nothing.
     */
    public void sendNewClinicHourListHospitalBack() {
        if (getClinicHourHospitalTable.isGetInternetData()) {
            final Bundle b = new Bundle();
            b.putStringArrayList("new Clinic Hour Dept list",
                    getClinicHourHospitalTable.getDeptList());
            b.putInt("Intent.Flag", 4001);
            sendMessageToActivity(b);
        }
    }

    /**
     * Clinic counterpart with the same 4001 flag, but it carries the clinic-hour list grouped by
     * day instead of a department list.
     */
    public void sendNewClinicHourListClinicBack() {
        if (getClinicHourClinicTable.isGetInternetData()) {
            final Bundle b = new Bundle();
            b.putParcelableArrayList("new Clinic Hour list",
                    getClinicHourClinicTable.getClinicHourListByDay());
            b.putInt("Intent.Flag", 4001);
            sendMessageToActivity(b);
        }

    }

    /**
     * Overload used by flag 1907 for both table types. It replies with 19071 and whatever
     * department list it is given, without checking readiness.
     */
    public void sendNewClinicHourListHospitalBack(
            final ArrayList<String> deptList) {
        final Bundle b = new Bundle();
        b.putStringArrayList("new Clinic Hour Dept list", deptList);
        b.putInt("Intent.Flag", 19071);
        sendMessageToActivity(b);
    }

    /**
     * Replies with flag 4002 carrying the register list, and sends nothing if the register helper
     * was never created.
     */
    private void sendNewRegisterListBack() {
        if (getRegisterData != null) {
            final Bundle b = new Bundle();
            b.putParcelableArrayList(CommandPool.newRegisterList,
                    getRegisterData.getRegisterInfoLst());
            b.putInt("Intent.Flag", 4002);
            sendMessageToActivity(b);
        }
    }

    /**
     * @category AD
     */
    @Override
    public void getMessageFromSubClassByBundle(final Bundle b) {
        sendMessageToActivity(b);

    }

    /**
     * Sends the ad items and their display settings to the UI.
     */
    public void sendDataToADClient() {
        final Bundle b = new Bundle();
        b.putParcelableArrayList("all ad item", adHelper.getAllADItems());
        b.putInt("Intent.Flag", 99013);
        b.putInt("First show ad index", adHelper.getFirstShowIndex());
        b.putInt("Normal AD show Time", adHelper.getNormalShowTime());
        b.putIntegerArrayList("show ad percent array list",
                adHelper.getPercentArray());
        sendMessageToActivity(b);
    }

    /**
     * Handles the UI-to-service flags on the service's main thread. getExtras is used without a
     * null check, so senders must attach at least the flag. A missing flag reads as 0, which hits
     * the default case and does nothing.
     */
    public class GetMessageFromUserInterface extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle b = intent.getExtras();
            System.gc();
            final int intentFlag = b.getInt("Intent.Flag");
            nslog("Service Get Intent Flag is " + intentFlag);
            switch (intentFlag) {
            case 1001:
                nslog("touch down");
                // Pausing only starts the grace countdown; mTask stops the service about three
                // ticks later unless flag 1002 arrives first.
                isContinue = false;
                break;
            case 1002:
                // Resets all three idle counters, so the service runs for another 3000 ticks.
                isContinue = true;
                countdown = 3000;
                secondContdown = 2;
                break;
            case 1003:
                // Replies 10031 when register data has been fetched, and 10032 when the helper is
                // missing or still loading.
                if (getRegisterData == null)
                    sendMessageToActivity(10032);
                else if (getRegisterData.isGetInternetData())
                    sendMessageToActivity(10031);
                else
                    sendMessageToActivity(10032);
                break;
            case 2005:
                pageIndex = b.getInt("Page Index");
                break;
            case 2006:
                final Bundle sendMessagebundle = new Bundle();
                sendMessagebundle.putInt("Page Index", pageIndex);
                sendMessagebundle.putInt("Intent.Flag", 2006);
                sendMessageToActivity(sendMessagebundle);
                break;
            case 6001:
                // Builds a user from the serialized string in the extras. The checker is only
                // stored here; no reply is sent from this case.
                final UserInfo userInfo = new UserInfo(
                        b.getString("userInfoString"));
                bookingCheckUserID = new BookingCheckUserID(context, userInfo);
                break;
            case 1019:
                if (getTeamList == null) {
                    getTeamList = new GetTeamList(context, clinicID);
                }
                // A ready list gets only the 10191 flag, and the data itself is sent on flag
                // 10193. Otherwise the UI gets 10192 and a fetch starts.
                if (getTeamList.isGetInternetData())
                    sendMessageToActivity(10191);
                else {
                    sendMessageToActivity(10192);
                    getTeamList.startToGetTeamList(true);
                }
                break;
            case 1020:
                if (getMapTrafficList == null) {
                    getMapTrafficList = new GetMapTrafficList(context);
                }
                // Unlike the team list, a ready map-traffic list is sent straight back; otherwise
                // 10202 is sent and a fetch starts.
                if (getMapTrafficList.isGetInternetData())
                    sendMTListBack();
                else {
                    sendMessageToActivity(10202);
                    getMapTrafficList.startToGetTeamList(true);
                }
                break;
            case 1022:
                if (getFriendlyList == null) {
                    // On the first request only the loading flag is sent and the helper is built.
                    // Later requests send the list if it is ready, or the loading flag again plus
                    // an explicit fetch.
                    sendMessageToActivity(10222);
                    getFriendlyList = new GetFriendlyList(context, clinicID);
                } else if (getFriendlyList.isGetInternetData())
                    sendFriendListBack();
                else {
                    sendMessageToActivity(10222);
                    getFriendlyList.startToGetFriendlyList(true);
                }
                break;
            case 1008:
                // Flags 1008, 1009, 1010 and 1017 share one pattern. The first request only
                // creates the helper, and later requests ask it to send its list back.
                if (getNewsList == null) {
                    getNewsList = new GetNewsList(context, clinicID);
                } else
                    getNewsList.getNewsListBack();
                break;

            case 1009:
                if (getClassroomList == null) {
                    getClassroomList = new GetClassroomList(context);
                } else
                    getClassroomList.getClassroomListBack();
                break;

            case 1010:
                if (getBabyList == null) {
                    getBabyList = new GetBabyList(context);
                } else
                    getBabyList.getBabyListBack();
                break;

            case 1017:
                if (getInfoList == null) {
                    getInfoList = new GetInfoList(context);
                } else
                    getInfoList.getInfoListBack();
                break;
            case 10174:
                // Creates the info helper on demand and asks for the detail named by "Target Info
                // String".
                final String targetInfoString = b
                        .getString("Target Info String");
                if (getInfoList == null)
                    getInfoList = new GetInfoList(context);
                getInfoList.startGetInfoDetail(targetInfoString);
                break;

            case 10176:
                if (getInfoList == null)
                    getInfoList = new GetInfoList(context);
                getInfoList.startGetInfoListNextPage();
                break;
            // Flags 10193, 10203 and 10224 send the cached team, map-traffic and friend lists
            // without any readiness check.
            case 10193:
                sendTeamListBack();
                break;
            case 10203:
                sendMTListBack();
                break;
            case 10224:
                sendFriendListBack();
                break;
            case 30062:
                // Flags 30062, 3004, 3006 and 3007 create the booking helper on demand with the
                // current clinicID.
                if (bookingHelper == null)
                    bookingHelper = new OnLineBookingHelper(context, clinicID);
                bookingHelper.startGetBookingLiss_VideoCode(context, false);
                break;

            case 3004:
                if (bookingHelper == null)
                    bookingHelper = new OnLineBookingHelper(context, clinicID);
                bookingHelper
                        .getVideoCode(
                                (ClinicItem) b
                                        .getParcelable("Online booking Para Value"),
                                clinicID);
                break;
            case 3005:
                // Flags 3005 and 10154 use bookingHelper without creating it, so an earlier
                // booking flag must have set it up.
                bookingHelper.startToOnLineBookinDataInput(b
                        .getString("Online booking input Para Value"));
                break;

            case 10136:
                // Without a booking helper no session exists, so the UI gets error flag 10133 with
                // a fixed message under the result key. The break skips the new-user call.
                if (bookingHelper == null) {
                    final Bundle timeoutBundle = new Bundle();
                    timeoutBundle.putString("OnLine booking result",
                            "\u639b\u865f\u7cfb\u7d71\u8d85\u904e\u7b49\u5f85\u6642\u9593\uff0c\u8acb\u91cd\u65b0\u518d\u8a66");
                    timeoutBundle.putInt("Intent.Flag", 10133);
                    sendMessageToActivity(timeoutBundle);
                    break;
                }
                bookingHelper.startCreateNewUser(b
                        .getSerializable("Online booking input Para Value"));
                break;
            case 10154:
                bookingHelper.startGetBookingList(context);
                break;

            case 3006:
                if (bookingHelper == null)
                    bookingHelper = new OnLineBookingHelper(context, clinicID);
                // The third argument is true only when the input value is exactly "dept11". The
                // call throws if that string is absent from the extras.
                bookingHelper.startGetBookingList(context,
                        (HashMap) b.getSerializable("On Line query paramemter"),
                        b.getString("Online booking input Para Value")
                                .equals("dept11"),
                        b.getString("Online booking input Session Value"));
                break;
            case 3007:
                if (bookingHelper == null)
                    bookingHelper = new OnLineBookingHelper(context, clinicID);
                final ArrayList bookingList = b
                        .getParcelableArrayList("Online booking input Para Value");
                bookingHelper.startCancalBooking(context, bookingList);
                break;
            case 1004:
                // clinics 0, 1, 2 and 5 use the hospital clinic hour table
                if (clinicID != 0 && clinicID != 1 && clinicID != 2 && clinicID != 5) {

                    // Same three-way reply for either table: 10042 when just created or still
                    // loading, with a fetch started only in the second case, and 10041 followed by
                    // the data when ready. For example, clinicID 3 takes this branch and clinicID
                    // 5 takes the hospital branch.
                    if (getClinicHourClinicTable == null) {
                        getClinicHourClinicTable = new GetClinicHourClinicTable(
                                context, clinicID);
                        sendMessageToActivity(10042);
                    } else if (getClinicHourClinicTable.isGetInternetData()) {
                        sendMessageToActivity(10041);
                        sendNewClinicHourListClinicBack();
                    } else {
                        sendMessageToActivity(10042);
                        getClinicHourClinicTable
                                .startToGetClinicHourTable();
                    }
                } else {

                    if (getClinicHourHospitalTable == null) {
                        getClinicHourHospitalTable = new GetClinicHourHospitalTable(
                                context, clinicID);
                        sendMessageToActivity(10042);
                    } else if (getClinicHourHospitalTable.isGetInternetData()) {
                        nslog("get Clinic list and back");
                        sendMessageToActivity(10041);
                        sendNewClinicHourListHospitalBack();
                    } else {
                        nslog("Clinic list not get yet");
                        sendMessageToActivity(10042);
                        getClinicHourHospitalTable
                                .startToGetClinicHourTable();
                    }
                }
                break;
            case 10011:
                // Forces a stop on the next tick: the grace counter becomes -1 at once, and mode 1
                // means no stop reply is sent.
                isContinue = false;
                secondContdown = 0;
                isStopMySelf = 1;
                break;
            case 10012:
                // Same immediate stop, but mode 2 makes mTask send 1903 instead of nothing.
                isContinue = false;
                secondContdown = 0;
                isStopMySelf = 2;
                break;
            case 10101:
                // Acts only on the first request: it creates the helper and loads its next page.
                // Later 10101 flags do nothing.
                if (getBabyList == null) {
                    getBabyList = new GetBabyList(context);
                    getBabyList.getNextPage();
                }
                break;
            case 10104:
                // The first request only creates the helper, and later ones load the next page.
                if (getBabyList == null)
                    getBabyList = new GetBabyList(context);
                else
                    getBabyList.getNextPage();
                break;
            case 10105:
                if (getBabyList == null)
                    getBabyList = new GetBabyList(context);
                // Passes the integer from "new year and month of baby picture" to the helper,
                // creating the helper first if needed.
                getBabyList.getNewMonth(b
                        .getInt("new year and month of baby picture"));
                break;
            case 4001:
                // Resends the cached clinic-hour data for the table selected by clinicID; each
                // method stays silent if its table is not loaded.
                if (clinicID < 2)
                    sendNewClinicHourListHospitalBack();
                else
                    sendNewClinicHourListClinicBack();
                break;
            case 4002:
                sendNewRegisterListBack();
                break;
            case 4004:
                // The hospital branch creates or refetches the table and replies only once data is
                // present. The clinic branch replies at once and assumes the clinic table already
                // exists.
                if (clinicID < 2) {
                    if (getClinicHourHospitalTable == null) {
                        getClinicHourHospitalTable = new GetClinicHourHospitalTable(
                                context, clinicID);
                    } else if (!getClinicHourHospitalTable.isGetInternetData()) {
                        getClinicHourHospitalTable
                                .startToGetClinicHourTable();
                    } else {
                        sendRemindClinicListBack();
                    }
                } else {
                    createAndSendRemindClinicListBack();
                }
                break;
            case 4005:
                // Always uses the hospital table, even for clinicIDs of 2 and above, and replies
                // with flag 4005 only when its data is loaded.
                if (getClinicHourHospitalTable == null) {
                    getClinicHourHospitalTable = new GetClinicHourHospitalTable(
                            context, clinicID);
                } else if (!getClinicHourHospitalTable.isGetInternetData()) {
                    getClinicHourHospitalTable
                            .startToGetClinicHourTable();
                } else {
                    sendRegisterClinicListBack();
                }
                break;
            case 1907:
                // Replies 19072 while the selected table is being created or fetched, and 19071
                // with its department list once it has data.
                if (clinicID < 2) {
                    if (getClinicHourHospitalTable == null) {
                        getClinicHourHospitalTable = new GetClinicHourHospitalTable(
                                context, clinicID);
                        sendMessageToActivity(19072);
                    } else if (getClinicHourHospitalTable.isGetInternetData()) {
                        nslog("get Clinic list and back");
                        sendNewClinicHourListHospitalBack(getClinicHourHospitalTable
                                .getDeptList());
                    } else {
                        nslog("Clinic list not get yet");
                        sendMessageToActivity(19072);
                        getClinicHourHospitalTable
                                .startToGetClinicHourTable();
                    }
                } else {
                    if (getClinicHourClinicTable == null) {
                        getClinicHourClinicTable = new GetClinicHourClinicTable(
                                context, clinicID);
                        sendMessageToActivity(19072);
                    } else if (getClinicHourClinicTable.isGetInternetData()) {
                        sendNewClinicHourListHospitalBack(getClinicHourClinicTable
                                .getDeptList());
                    } else {
                        sendMessageToActivity(19072);
                        getClinicHourClinicTable
                                .startToGetClinicHourTable();
                    }
                }
                break;

            case 9901:
                // Replies 99012 while ads are missing or not ready, or sends the full ad bundle
                // (99013) once adHelper is ready.
                if (adHelper == null) {
                    sendMessageToActivity(99012);
                } else {
                    if (adHelper.isReady())
                        sendDataToADClient();
                    else
                        sendMessageToActivity(99012);
                }
                break;
            case 9902:
                // Echoes 9902 straight back with no other work.
                sendMessageToActivity(9902);
                break;

            default:
                break;
            }
        }
    }

};
