/*
 * Lets the user build a clinic reminder in three steps (a date, then a clinic session and doctor,
 * then a register number and a remind number) and saves it through RemindHelper. On creation it
 * asks the background service for the clinic-hour list (message 4004). The service answers through
 * callBackFunction(Bundle), which fills bookingList. Picking a date filters bookingList into
 * clinicHourLists, the doctor dialog lists that filtered set, and the number dialog fills step3.
 * The isReady flags tie the steps together: the doctor step needs a date, and saving needs all
 * three flags set.
 */
package com.dradetor.hospital.register.ansn.remind;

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
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.RemindHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RemindDataSetup extends CommonFunctionCallBackActivity{
    /**
     * Chosen date as {year, zero-based month, day, weekday index}; step1[0] stays 0 until a date
     * is accepted, which getDate uses to decide the picker's starting date.
     */
    int[] step1 = {0, 0, 0, 0};
    int[] step2 = {0, 0, 0};
    /**
     * Register number and remind number from SelectNoDialog, both 0 until chosen; getNO also
     * passes them back in as the dialog's starting values.
     */
    int[] step3 = {0, 0};
    /**
     * Completion flags for date, clinic session and numbers, each 0 or 1; saving sums them and
     * needs exactly 3.
     */
    int[] isReady = {0, 0, 0};
    int roomNO;
    private String registerNO;
    private CommonFunction cf;
    int id = 0;
    private ClinicItem nowSelectItem;
    private ArrayList<String> doctorList;
    private ArrayList<ClinicItem> bookingList;
    private ArrayList<ClinicItem> clinicHourLists;
    String backDocName;
    private String items[];
    /**
     * Kept as a Context for RemindHelper's constructor and for remindListAdd when saving.
     */
    final Context context = this;
    String remindString;
    private RemindHelper remindHelper;
    private String pushID;
    private String maxDate;
    private int clinicID;
    private int nowType;
    private RelativeLayout base;
    private ArrayList<String> backResult;
    private ApplicationShare share;
    public ProgressDialog statusShower = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remindsetup);

        // -1 marks a missing extra, so the clinic index then comes from the "clinicIndex" shared
        // preferences.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1){
            SharedPerferenceHelper shareHelper = new SharedPerferenceHelper(
                    this, "clinicIndex");
            clinicID =  shareHelper.getIntData("clinic Index");
        }

        // Built only after clinicID is resolved, because it receives the clinic index.
        cf = new CommonFunction(this.getClass().getSimpleName(),this,
                false,2017,1100,
                clinicID);
        ImageView topImage = findViewById(R.id.topImage);
        Object[] obj = new Object[1];
        obj[0] = clinicID + 1;
        // The header image resource is picked by clinic; clinicID 0 becomes "insidepages01" and 11
        // becomes "insidepages12", looked up in mipmap at runtime.
        String imageString = String.format(Locale.US, "insidepages%02d", obj);
        int imageId = this.getResources().getIdentifier(imageString, "mipmap", this.getPackageName());
        topImage.setBackgroundResource(imageId);
        nowType = 0;
        base = findViewById(R.id.baseLayout);
        clinicHourLists = new ArrayList<ClinicItem>();
        bookingList = new ArrayList<ClinicItem>();
        share = (ApplicationShare)getApplication();
        // The device push token is stored in each saved reminder and given to RemindHelper.
        pushID = share.fcmHelper.getDeviceToken();
        remindHelper = new RemindHelper(pushID,context,"RemindPlst");
        // Starts loading the clinic-hour list; the reply arrives asynchronously in
        // callBackFunction(Bundle), so bookingList can still be empty when the user picks a date.
        cf.sendMessageToService(4004);
        // All these buttons share one listener, which switches on each view's tag rather than its
        // id, so the layout tags must be the numbers the listener expects.
        int[] step = {R.id.step1, R.id.step2, R.id.step3, R.id.ret};
        int[] function = {R.id.sure, R.id.cancel};
        for (int i = 0 ; i < step.length ; i++){
            ImageButton imageButton = findViewById(step[i]);
            imageButton.setOnClickListener(this.functionButtom);
        }
        for (int i = 0 ; i < function.length ; i++){
            ImageButton imageButton = findViewById(function[i]);
            imageButton.setOnClickListener(this.functionButtom);
            if (i == 2){
                imageButton.setSelected(true);
            }
        }
    }

    private View.OnClickListener functionButtom = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is parsed as an integer: 0 date, 1 clinic session, 2 numbers, 4 save, and
            // any other number goes back. A missing or non-numeric tag throws here.
            int nowType = Integer.valueOf(view.getTag().toString());
            switch (nowType){
                case 0:
                    getDate((ImageButton)view);
                    break;
                case 1:
                    // isReady[0] is 1 only after a date was accepted and had matching sessions, so
                    // clinicHourLists is filled before the list dialog is built.
                    if (isReady[0] == 1) {
                        getDoctorType1((ImageButton)view);
                    }else{
                        ShowAlertDialog(ALERT_DIALOG_PLEASE_SELECT_DATE);
                    }
                    break;
                case 2:
                    getNO((ImageButton)view);
                    break;
                case 4:
                    // every step must be completed before the remind is saved
                    int count = 0;
                    for (int i = 0 ; i < isReady.length ; i++){
                        count = count + isReady[i];
                    }
                    if (count == 3){
                        // nowSelectItem is non-null here because isReady[1] becomes 1 only when a
                        // session is picked in getDoctorType1.
                        nowSelectItem.setRegisterNo(step3[0]);
                        nowSelectItem.setRemindNo(step3[1]);
                        nowSelectItem.setTokenString(pushID);
                        nowSelectItem.setClinidID(clinicID);
                        remindHelper.remindListAdd(context,nowSelectItem);
                    }else{
                        showInputNullAlertDialog();
                    }
                    break;
                default:
                    backToMenu();
                    break;
            }
        }
    };
    /**
     * Shown when saving is attempted with any step unfinished; the button only closes the dialog.
     */
    private void showInputNullAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(RemindDataSetup.this);
        builder.setTitle("輸入錯誤");
        builder.setMessage("各選項都不可空白，不便之處還請見諒，謝謝");
        builder.setNeutralButton("確定",
                new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which){
                    }});
        builder.show();
    }
    /**
     * Dismisses the progress dialog and leaves the page.
     */
    protected void cancel(boolean outSide){
        statusShower.dismiss();
        backToMenu();
    }
    /**
     * Setting goToNextPage before finishing stops onStop from sending the stop-service command.
     */
    private void backToMenu(){
        cf.setGoToNextPage(true);
        this.finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stop is sent only when the activity is hidden without going through backToMenu or
        // returnSelectPage.
        if (!cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checks the service on every resume, since onPause sent a stop command.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onPause() {
        // Sent on every pause, whatever goToNextPage holds.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        // Back first dismisses a visible progress dialog. Otherwise back or home leaves through
        // returnSelectPage, and the key code is swapped for KEYCODE_0 so the superclass does not
        // also handle back.
        if (statusShower != null) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && statusShower.isShowing()) {
                statusShower.dismiss();
                cf.nslog("back");
            }else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }else{
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
                returnSelectPage();
                keyCode= KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
    /**
     * Same as backToMenu: marks the page change, then finishes.
     */
    public void returnSelectPage(){
        cf.setGoToNextPage(true);
        this.finish();
    }
    /**
     * Opens a date picker and checks the chosen day. It must not be in the past or more than 60
     * days ahead. A valid day is shown in the step text, stored in step1, and used to filter the
     * day's sessions.
     */
    protected void getDate(final ImageButton button){
        Calendar first = Calendar.getInstance(Locale.TAIWAN);
        Calendar now = Calendar.getInstance(Locale.TAIWAN);
        // 取得現在時間
        Date nowDate = new Date();
        // 設定現在時間進去
        now.setTime(nowDate);
        // Calendar設置第一次預設時間
        if (step1[0] > 0){
            // Rebuilds a date string from step1 with the month made one-based; {Y, 2, 9} gives
            // "Y-3-9". A parse failure is only printed, and first then keeps the current time.
            String nowdate = step1[0] + "-" + (step1[1] + 1) + "-" + step1[2];
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try{
                first.setTime(simpleDateFormat.parse(nowdate));
            }catch (ParseException e){
                e.printStackTrace();
            }
        }else{
            first.setTime(nowDate);
        }
        int year = first.get(Calendar.YEAR);
        int month = first.get(Calendar.MONTH);
        int day = first.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Calendar物件接收使用者選取的時間
                        Calendar nowTime = Calendar.getInstance();
                        nowTime.set(year, month, day);
                        // nowTime keeps the current time of day and is created after now, so
                        // picking today passes this check and picking yesterday fails.
                        if (!now.after(nowTime)){
                            int displayMonth = month + 1;
                            // Whole days between the two instants, truncated by integer division;
                            // a date 61 days ahead gives 61 and is rejected, while 60 is accepted.
                            Long daysAhead = (nowTime.getTimeInMillis() - now.getTimeInMillis()) / 1000 / 86400;
                            if (daysAhead > 60){
                                ShowAlertDialog(ALERT_DIALOG_TIME_TOO_FAR);
                                return;
                            }
                            button.setBackgroundResource(R.drawable.set010200);
                            TextView text = findViewById(R.id.step1Text);
                            text.setTextColor(Color.WHITE);
                            text.setText(String.format("%d年%d月%d日",
                                    year, displayMonth, day) + CommandPool.weekday[nowTime.get(Calendar.DAY_OF_WEEK)]);
                            step1[0] = year;
                            step1[1] = month;
                            step1[2] = day;
                            // DAY_OF_WEEK runs 1 to 7 starting at Sunday, so this gives 0 to 6.
                            step1[3] = nowTime.get(Calendar.DAY_OF_WEEK) - 1;
                            if (step1[3] < 0){
                                step1[3] = 7;
                            }
                            isReady[0] = 1;
                            int weekday = nowTime.get(Calendar.DAY_OF_WEEK);
                            // With no schedule loaded yet, it asks the service again and stops
                            // before filtering. The date is already shown and flagged at this
                            // point.
                            if (bookingList.isEmpty()){
                                cf.sendMessageToService(4004);
                                ShowAlertDialog(ALERT_DIALOG_LOAD_LATE_PLEASE);
                                return;
                            }
                            // Receives the one-based month, which is what the ClinicItem month
                            // comparison uses.
                            getDayClinicHour(year, displayMonth,day);
                        }else{
                            ShowAlertDialog(ALERT_DIALOG_DATE_FALSE);
                        }
                    }
                }, year, month, day);
        datePickerDialog.show();
    }
    /**
     * Collects bookingList entries for the given day whose time slot is at or after
     * AboutTimeClass's threshold for that day. It sorts them and resets the clinic step, or clears
     * the date flag when nothing matches. Calling it clears clinicHourLists first, so earlier
     * dates leave nothing behind.
     */
    private void getDayClinicHour(int year, int month, int day){
        Boolean have = false;
        int nowDate = AboutTimeClass.getRemindNowDayTime(year, month, day);
        clinicHourLists.clear();
        for (int i = 0; i < bookingList.size() ; i++){
            ClinicItem nowClinicItem = bookingList.get(i);
            if (nowClinicItem.getYear() == year && nowClinicItem.getMonth() == month
                    && nowClinicItem.getDay() == day ){
                if (nowClinicItem.getTime() >= nowDate){
                    clinicHourLists.add(nowClinicItem);
                    have = true;
                }
            }
        }
        if (have){
            // The sort uses one string made of department id, time and doctor name, so the
            // ordering is textual: time digits are compared as characters, not as numbers.
            Collections.sort(clinicHourLists, new Comparator<ClinicItem>() {
                @Override
                public int compare(ClinicItem lhs, ClinicItem rhs) {
                    String lhsID = String.format("%s%d%s", lhs.getDeptID(), lhs.getTime(), lhs.getDocName());
                    String rhsID = String.format("%s%d%s", rhs.getDeptID(), rhs.getTime(), rhs.getDocName());
                    return lhsID.compareTo(rhsID);
                }
            });
            ImageButton nowStep = findViewById(R.id.step2);
            nowStep.setBackgroundResource(R.drawable.set020100);
            TextView text2 = findViewById(R.id.step2Text);
            text2.setTextColor(Color.WHITE);
            text2.setText("");
            // A new date invalidates the earlier session choice, so the clinic step must be picked
            // again before saving.
            isReady[1] = 0;
        }else{
            // Clearing the date flag blocks the clinic step until a day with sessions is chosen.
            isReady[0] = 0;
            ShowAlertDialog(ALERT_DIALOG_TIME_FALSE);
        }
    }
    /**
     * Alert kinds passed to ShowAlertDialog; the remote error codes in callBackFunction(int) are
     * mapped onto them.
     */
    static final int ALERT_DIALOG_DATE_FALSE = 0;
    static final int ALERT_DIALOG_PLEASE_SELECT_DATE = 1;
    static final int ALERT_DIALOG_LOAD_LATE_PLEASE = 2;
    static final int ALERT_DIALOG_TIME_FALSE = 3;
    static final int ALERT_DIALOG_TIME_TOO_FAR = 4;
    static final int ALERT_DIALOG_ERROR_INSERT_REMIND= 5;
    static final int ALERT_DIALOG_REMIND_SETTING_FALSE = 6;
    static final int ALERT_DIALOG_DEPT_DATE_FALSE = 7;
    static final int ALERT_TEXT_BOOKING_SETTING_FALSE = 8;
    static final int ALERT_DIALOG_ERROR_BUFFER_ALLOCED = 9;
    static final int ALERT_DIALOG_NEXT_DAY_FALSE = 10;
    static final int ALERT_DIALOG_UNKNOWN_ERROR = 11;
    static final int ALERT_REMIND_SETTING_NOT_ALLOW = 12;
    /**
     * Builds a titled message for the given alert kind; a kind with no case still shows a dialog
     * with just the neutral button.
     */
    private void ShowAlertDialog(int showType){
        AlertDialog.Builder builder = new AlertDialog.Builder(RemindDataSetup.this);
        switch (showType){
            case ALERT_DIALOG_NEXT_DAY_FALSE:
                builder.setTitle("日期錯誤");
                builder.setMessage("不接受當日門診掛號，請重新選擇");
                break;
            case ALERT_REMIND_SETTING_NOT_ALLOW:
                builder.setTitle("日期錯誤");
                builder.setMessage("不接受當日提醒設定，請重新選擇");
                break;
            case ALERT_DIALOG_REMIND_SETTING_FALSE:
                builder.setTitle("掛號失敗");
                // backResult must already hold at least one entry when this kind is shown.
                builder.setMessage("錯誤訊息："+ backResult.get(0));
                break;
            case ALERT_DIALOG_DEPT_DATE_FALSE:
                builder.setTitle("日期錯誤");
                builder.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case ALERT_TEXT_BOOKING_SETTING_FALSE:
                builder.setTitle("掛號失敗");
                builder.setMessage("可能原因有\n1.開放預約號已滿,請掛現埸號.\n2.當診可預約時間已超過,請掛現埸號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-12345678~9服務檯查詢");
                break;
            case ALERT_DIALOG_ERROR_BUFFER_ALLOCED:
                builder.setTitle("輸入錯誤");
                builder.setMessage("請詳細檢查是否有欄位尚未輸入");
                break;
            case ALERT_DIALOG_UNKNOWN_ERROR:
                builder.setTitle("掛號失敗");
                builder.setMessage("發生不明錯誤，請稍候再試");
                break;
            case ALERT_DIALOG_ERROR_INSERT_REMIND:
                builder.setTitle("傳輸錯誤");
                builder.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case ALERT_DIALOG_DATE_FALSE:
                builder.setTitle("日期錯誤");
                builder.setMessage("選擇時間已過，請重新選擇");
                break;
            case ALERT_DIALOG_PLEASE_SELECT_DATE:
                builder.setTitle("順序錯誤");
                builder.setMessage("請先選擇看診日期");
                break;
            case ALERT_DIALOG_LOAD_LATE_PLEASE:
                builder.setTitle("請稍候");
                builder.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case ALERT_DIALOG_TIME_TOO_FAR:
                builder.setTitle("日期錯誤");
                builder.setMessage("選擇提示時間過久，請重新選擇");
                break;
            case ALERT_DIALOG_TIME_FALSE:
                builder.setTitle("門診時間錯誤");
                builder.setMessage("該日期已經沒有可以設定提醒的門診資訊，請重新填寫");
                break;
        }
        builder.setNeutralButton("確定",
                new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which){
                    }});
        builder.show();
    }
    /**
     * items is built in the same order as clinicHourLists, so the index the dialog passes back
     * selects the matching ClinicItem.
     */
    protected void getDoctorType1(final ImageButton button){
        items = new String[clinicHourLists.size()];
        for (int i = 0 ; i < clinicHourLists.size() ; i++){
            ClinicItem item = clinicHourLists.get(i);
            // getTime() is used as an index into CommandPool.timeList, so it must lie within that
            // array.
            String timeString = CommandPool.timeList[item.getTime()];
            items[i] = String.format("%s %s %s 醫師", item.getDeptName(), timeString, item.getDocName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(RemindDataSetup.this);
        builder.setTitle("請選擇看診科別、時段與醫生");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                cf.nslog(String.valueOf(which));
                nowSelectItem = clinicHourLists.get(which);
                cf.nslog(nowSelectItem.toString());
                TextView text = findViewById(R.id.step2Text);
                // The step text puts the time slot before the department, while the list labels
                // put the department first.
                text.setText(String.format("%s %s %s 醫師",
                        CommandPool.timeList[nowSelectItem.getTime()], nowSelectItem.getDeptName(), nowSelectItem.getDocName()));
                // Department names longer than four characters use the smaller text size, 16
                // against 18, so the label fits.
                if (nowSelectItem.getDeptName().length() > 4) {
                    text.setTextSize(16);
                }else{
                    text.setTextSize(18);
                }
                ImageButton step2 = findViewById(R.id.step2);
                step2.setBackgroundResource(R.drawable.set020200);
                isReady[1] = 1;
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        if (cf != null){
            cf.nslog("Get restart message");
        }
        returnSelectPage();
    }
    @Override
    public void callBackFunction(int errorCode){
        super.callBackFunction(errorCode);
        if (statusShower != null)
            if (statusShower.isShowing())
                statusShower.dismiss();
        switch (errorCode){
            case 10114:
            case 10115: case 10121:
                this.ShowAlertDialog(ALERT_DIALOG_DEPT_DATE_FALSE);
                break;
            case 10124:
                this.ShowAlertDialog(ALERT_DIALOG_DEPT_DATE_FALSE);
                break;
            default:
                break;
        }
    }
    @Override
    public void callBackFunction(Bundle b){
        super.callBackFunction(b);
        if (statusShower != null)
            if (statusShower.isShowing())
                statusShower.dismiss();
        // Only flags 4004 and 4005 carry the clinic-hour list; other flags only dismiss the
        // progress dialog.
        int nowFlag = b.getInt("Intent.Flag");
        switch (nowFlag){
            case 4004:
            case 4005:
                // The latest bookable date from the reply is stored here.
                maxDate = b.getString("new Register Clinic Hour Max Date");
                // The list is replaced, not merged, so each reply fully defines which sessions can
                // be chosen.
                bookingList.clear();
                ArrayList<ClinicItem> clinicItems = b.getParcelableArrayList("new Register Clinic Hour List");
                for (ClinicItem item : clinicItems){
                    // Each received item is rebuilt from its remind-string form, so bookingList
                    // holds remind-style items.
                    ClinicItem remindItem = new ClinicItem(item.toRemindString(), true);
                    remindItem.setTime(remindItem.getTime());
                    bookingList.add(remindItem);
                }
                doctorList = b.getStringArrayList("new Register Clinic Hour DoctorList");
                // The doctor list is optional in the reply; when present it is sorted in natural
                // string order.
                if (doctorList != null) {
                    Collections.sort(doctorList, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return lhs.compareTo(rhs);
                        }
                    });
                }
                break;
        }
    }
    /**
     * Opens SelectNoDialog with the current numbers. On confirm, it stores both values in step3,
     * writes them into the step-three text views in the same order, and marks the step complete.
     */
    protected void getNO(final ImageButton button){
        SelectNoDialog.OnSelectNoDialogListener onSelectNoDialogListener
                = new SelectNoDialog.OnSelectNoDialogListener() {
            @Override
            public void backValue(int getRegisterno, int getRemindno) {
                button.setBackgroundResource(R.drawable.set040200);
                int[] resourceID = {R.id.step3regist, R.id.step3remind};
                step3[0] = getRegisterno;
                step3[1] = getRemindno;
                for (int i = 0 ; i < 2 ; i++){
                    TextView text = findViewById(resourceID[i]);
                    text.setTextColor(Color.WHITE);
                    text.setText(String.valueOf(step3[i]));
                }
                isReady[2] = 1;
            }
        };
        SelectNoDialog selectNoDialog = new SelectNoDialog(RemindDataSetup.this, onSelectNoDialogListener, step3[0], step3[1]);
        selectNoDialog.show();
    }
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
}
