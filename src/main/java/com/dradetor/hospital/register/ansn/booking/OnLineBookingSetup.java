/*
 * Activity for the first stage of online booking: the user picks a visit date, then a department,
 * session and doctor offered on that date, and submits. On creation it shows a progress dialog and
 * asks the background service for the timetable (request 4005). The reply fills nowShowClinicList
 * from the booking shared preferences, grouped by day index. Picking a date filters that map into
 * clinicHourLists, which the second button offers as a choice into nowSelectItem. The isReady
 * flags enforce the order, and submit either queries the service first (clinic 1) or opens
 * OnLineBookingSetupDataInput directly.
 */
package com.dradetor.hospital.register.ansn.booking;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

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
import java.util.HashMap;
import java.util.Locale;

public class OnLineBookingSetup extends CommonFunctionCallBackActivity {
    String backDocName;
    /**
     * Holds the chosen date as year, zero-based month as the picker gives it, day of month, and
     * Calendar.DAY_OF_WEEK minus one (Sunday 0 to Saturday 6); step1[0] of 0 means no date has
     * been chosen yet.
     */
    int[] step1 = {0, 0, 0, 0};    //西元年、月、日
    int[] step2 = {0, 0, 0};    //診別、時段、醫生
    /**
     * isReady[0] becomes 1 once a date is set and isReady[1] once a session is picked; submit
     * needs their sum to be 2, and the clinic button needs isReady[0].
     */
    int[] isReady = {0, 0};    //不可為空，是否可以進行下個動作
    int id = 0;
    final Context context = this;
    /**
     * One progress dialog is reused for each wait on the service; the callbacks dismiss it when a
     * reply arrives, and cancelling it closes the page.
     */
    public ProgressDialog statusShower = null;
    private RelativeLayout base;
    private ArrayList<String> backResult;
    /**
     * Bookable items for the chosen date, sorted; its indexes match the labels in items, so a
     * dialog choice maps straight back to an entry.
     */
    private ArrayList<ClinicItem> clinicHourLists;
    /**
     * Every parsed timetable entry, grouped by the string form of its day index; it is rebuilt on
     * each 4005 reply and read by getDayClinicHour.
     */
    private HashMap<String, ArrayList<ClinicItem>> nowShowClinicList;
    private int nowType;
    private RemindHelper remindHelper;
    String remindString;
    int roomNO;
    private CommonFunction cf;
    private ClinicItem nowSelectItem;
    private String registerNO, maxDate;
    /**
     * Stays null until the first 4005 reply; onDateSet uses that to tell whether the timetable has
     * loaded.
     */
    private ArrayList<String> doctorList;
    private ArrayList<ClinicItem> bookingList;
    /**
     * Comes from the launching intent, or else from the clinicIndex preference; it picks the
     * header image, and a value of 1 adds a service round trip before the data input page.
     */
    private int clinicID;
    private String[] items;
    private ApplicationShare share;

    // 設定按鈕執行的動作
    private final View.OnClickListener functionButtom = new View.OnClickListener() {
        public void onClick(View view) {
            // The view's tag, parsed as an integer, selects the action; any tag not handled below
            // closes the page.
            switch (Integer.valueOf(view.getTag().toString())) {
                case 0: // 設定日期
                    getDate((ImageButton) view);
                    break;
                case 1: // 設定看診科別
                    // The clinic list is built from the chosen date, so without a date the user is
                    // told to pick one first.
                    if (isReady[0] == 1) {
                        getDoctorType((ImageButton) view);
                    } else {
                        ShowAlertDialog(1);
                    }
                    break;
                case 4: // 送出掛號要求
                    int checkKey = 0;
                    for (int i = 0; i < isReady.length; i++) {        // 檢查是否所有欄位都有輸入
                        checkKey += isReady[i];
                    }
                    if (checkKey == 2) {
                        // For clinic 1 the service is asked for the latest number first; its 10122
                        // reply opens the data input page with those values, and 10121 shows a
                        // failure dialog.
                        if (clinicID == 1) {
                            statusShower = ProgressDialog.show(context, "線上掛號", "讀取目前最新就診號中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface arg0) {
                                    cancel(true);
                                }//action when cancel
                            });
                            // Touching outside the dialog does not cancel the wait.
                            statusShower.setCanceledOnTouchOutside(false);
                            Bundle bundle = new Bundle();
                            bundle.putInt("Intent.Flag", 3004);
                            bundle.putParcelable("Online booking Para Value", nowSelectItem);
                            cf.sendMessageToService(bundle);
                            break;
                        } else {
                            // Other clinics skip that query and open the data input page with a
                            // count of "0" and empty step results; setGoToNextPage keeps onStop
                            // from stopping the service.
                            Intent intent = new Intent();
                            intent.setClass(context, OnLineBookingSetupDataInput.class);
                            intent.putExtra("Online booking Para Value", nowSelectItem);
                            intent.putExtra("clinic Index", clinicID);
                            intent.putExtra("OnLine booking User Count", "0");
                            intent.putExtra("OnLine booking step1 result", "");
                            intent.putExtra("OnLine booking result", "");
                            cf.setGoToNextPage(true);
                            startActivityForResult(intent, 2013);
                        }
                    } else {
                        showInputNullAlertDialog();
                    }
                    break;
                case 5: // 清除設定
                    // Clears the texts of the views tagged 1001 to 1004 and resets both ready
                    // flags, so submit and the clinic button are blocked until a date is chosen
                    // again.
                    for (int i = 1001; i < 1005; i++) {
                        ((Button) base.findViewWithTag(String.valueOf(i))).setText("");
                    }
                    for (int i = 0; i < isReady.length; i++) {
                        isReady[i] = 0;
                    }
                    cf.nslog("Clear all setting");
                    break;
                default:
                    backToMenu();

            }
        }
    };

    /**
     * Shown when submit is pressed before both the date and the session are set.
     */
    private void showInputNullAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetup.this);
        builder.setTitle("輸入錯誤");
        builder.setMessage("各選項都不可空白，不便之處還請見諒，謝謝");
        // 若按下確定就關閉AlertDialog  
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetup);
        share = (ApplicationShare) getApplication();
        // -1 marks a launch without a clinic index in the intent, and in that case the stored
        // index is used.
        if ((clinicID = getIntent().getIntExtra("clinic Index", -1)) == -1) {
            SharedPerferenceHelper helper = new SharedPerferenceHelper(this, "clinicIndex");
            clinicID = helper.getIntData("clinic Index");
        }
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2013, 1100, clinicID);
        RelativeLayout topLay = findViewById(R.id.top);

        // Builds the header image name from the one-based clinic number (for example, clinic 0
        // gives insidepages01) and looks it up among the mipmap resources.
        String name = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        int re_id = getResources().getIdentifier(name, "mipmap", getPackageName());
        topLay.setBackgroundResource(re_id);
        share = (ApplicationShare) getApplication();
        // The memo texts are loaded only when the shared application state holds none yet.
        if (share.memoCount() == 0) {
            share.readMemoAndTeam(clinicID);
        }
        TextView temp = findViewById(R.id.memoText);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.set020101, null);
        final BitmapDrawable bdrawable = (BitmapDrawable) drawable;
        // Matches the memo width to the set020101 image; the cast expects that resource to be a
        // bitmap.
        temp.setWidth(bdrawable.getIntrinsicWidth());

        temp.setText(share.getMemo("bookingmemo"));

        base = findViewById(R.id.baseLayout);
        clinicHourLists = new ArrayList<ClinicItem>();
        nowShowClinicList = new HashMap<String, ArrayList<ClinicItem>>();
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), context, "RemindPlst");
        //   調出動畫等待頁面
        statusShower = ProgressDialog.show(context, "線上掛號", "等待最新可掛號時刻表", true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }//action when cancel
        });
        cf.sendMessageToService(4005);

        // set button event	
        int[] buttonID = {R.id.step1, R.id.step2, R.id.ret, R.id.sure, R.id.cancel};
        // All five image buttons share one listener, which dispatches on each button's tag.
        for (int i = 0; i < buttonID.length; i++) {
            ImageButton temp2 = findViewById(buttonID[i]);
            temp2.setOnClickListener(functionButtom);
        }
    }

    /**
     * Called when a progress dialog is cancelled; the flag is not read, and the page closes either
     * way.
     */
    protected void cancel(boolean userCancel) {
        statusShower.dismiss();
        backToMenu();
    }

    private void backToMenu() {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While handing over to the data input page the service is left running; otherwise it is
        // told to stop.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        cf.stopLog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects to the service on return, since onPause always sends it a stop message.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (statusShower != null) {
            // Back while a progress dialog is showing only dismisses the dialog; otherwise back or
            // home closes the page.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && statusShower.isShowing()) {
                statusShower.dismiss();
                cf.nslog("back");
            }
            //回到上一個畫面
            else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
                returnSelectPage();
                // The key code is replaced before it reaches the superclass, so the superclass
                // sees neither back nor home.
                keyCode = KeyEvent.KEYCODE_0;
            }

        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1904 from the data input page closes this page as well.
        if (resultCode == 1904) {
            returnSelectPage();
        }
    }

    private void returnSelectPage() {
        finish();

    }

    /**
     * Opens a date picker; a valid pick updates step1, marks the date ready and narrows the
     * session list to that day.
     */
    protected void getDate(ImageButton v) {
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        final Calendar today = Calendar.getInstance(Locale.TAIWAN);
        final Date currentDate = new Date();
        today.setTime(currentDate);
        // Reopens the picker at the last chosen date; step1[1] is zero-based, so one is added for
        // the yyyy-MM-dd pattern (for example, {2024, 2, 5} gives 2024-3-5). If parsing fails, c
        // keeps the current time.
        if (step1[0] > 0) {
            StringBuilder temp = new StringBuilder();
            temp.append(String.valueOf(step1[0])).append("-");
            temp.append(String.valueOf(step1[1] + 1)).append("-");
            temp.append(String.valueOf(step1[2]));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                c.setTime(simpleDateFormat.parse(temp.toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            c.setTime(currentDate);
        }


        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Built from the current moment with only the date replaced, so it keeps the
                // current clock time.
                Calendar resuilt = Calendar.getInstance();
                resuilt.set(year, monthOfYear, dayOfMonth);
                // today was captured before the dialog opened, so picking today's date passes this
                // check, while any earlier date fails with alert 0.
                if (today.after(resuilt)) {
                    ShowAlertDialog(0);

                } else if (((resuilt.getTimeInMillis() - today.getTimeInMillis()) / 1000 / 60 / 60 / 24) > 60) {
                    // The gap is counted in whole days by integer division, so up to 60 days and
                    // 23 hours counts as 60 and is accepted; anything longer is rejected with
                    // alert 4.
                    ShowAlertDialog(4);

                } else {
                    v.setBackgroundResource(R.drawable.set010200);
                    TextView step1Text = findViewById(R.id.step1Text);
                    step1Text.setTextColor(Color.WHITE);
                    step1Text.setText(String.valueOf(year) + "年"
                            + String.valueOf(monthOfYear + 1) + "月"
                            + String.valueOf(dayOfMonth) + "日"
                            + CommandPool.weekday[resuilt.get(Calendar.DAY_OF_WEEK)]);

                    step1[0] = year;
                    step1[1] = monthOfYear;
                    step1[2] = dayOfMonth;
                    // Calendar.DAY_OF_WEEK runs from 1 to 7, so Sunday becomes 0 and Saturday
                    // becomes 6.
                    step1[3] = resuilt.get(Calendar.DAY_OF_WEEK) - 1;
                    if (step1[3] < 0) {
                        step1[3] = 7;
                    }
                    isReady[0] = 1;
                    resuilt.get(Calendar.DAY_OF_WEEK);
                    // Without the timetable the request is sent again and the user is asked to
                    // retry, while the date stays marked as ready.
                    if (doctorList == null) {//  取得並初始化診別選單
                        cf.sendMessageToService(4005);
                        ShowAlertDialog(2);
                    } else {
                        // 去除無預掛時刻的診別
                        getDayClinicHour(year, monthOfYear + 1, dayOfMonth);
                    }
                }
            }
        }, mYear, mMonth, mDay);

        // DatePickerDialog is its own click listener, so this relabels the positive button but
        // keeps its handling, which calls onDateSet.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", dialog);
        dialog.show();
    }


    private void getDayClinicHour(int year, int monthOfYear, int dayOfMonth) {
        clinicHourLists.clear();
        // Builds the day key from the year counted from 1911, then month and day: 2024, month 3,
        // day 5 gives 113*10000 + 300 + 5 = 1130305. Only entries whose day index has this string
        // form are found.
        String key = String.valueOf((year - 1911) * 10000 + monthOfYear * 100 + dayOfMonth);
        ArrayList<ClinicItem> list = nowShowClinicList.get(key);
        if (list != null) {
            //找出有在這天開診的科別
            for (int i = 0; i < list.size(); i++) {
                ClinicItem temp = nowShowClinicList.get(key).get(i);
                // Keeps an entry only when its status is 0 and AboutTimeClass.canBooking accepts
                // its date and session.
                if ((temp.getStatus() == 0) && AboutTimeClass.canBooking(temp.getYear(), temp.getMonth(), temp.getDay(), temp.getTime())) {
                    clinicHourLists.add(temp);
                }
            }
        }
        if (clinicHourLists.size() > 0) {
            //如果有可掛號時段，把在這時段看診的科別儲存
            Collections.sort(clinicHourLists, new Comparator<ClinicItem>() {
                @Override
                public int compare(ClinicItem a, ClinicItem b) {
                    String aa = String.format("%s%d%s", a.getDeptID(), a.getTime(), a.getDocName());

                    String bb = String.format("%s%d%s", b.getDeptID(), b.getTime(), b.getDocName());
                    return aa.compareTo(bb);
                }
            });

            ImageButton step2Button = findViewById(R.id.step2);
            step2Button.setBackgroundResource(R.drawable.set020100);
            TextView step2Text = findViewById(R.id.step2Text);
            step2Text.setTextColor(Color.WHITE);
            step2Text.setText("");

            // A new date makes any earlier session choice stale, so the step 2 button is reset and
            // must be picked again.
            isReady[1] = 0;
        } else {
            //如果日期都一個科別可以看都沒，順便把日期刪除吧
            ImageButton step1Button = findViewById(R.id.step1);
            step1Button.setBackgroundResource(R.drawable.set010100);
            TextView step1Text = findViewById(R.id.step1Text);
            step1Text.setTextColor(Color.WHITE);
            step1Text.setText("");

            ImageButton step2Button = findViewById(R.id.step2);
            step2Button.setBackgroundResource(R.drawable.set020100);
            TextView step2Text = findViewById(R.id.step2Text);
            step2Text.setTextColor(Color.WHITE);
            step2Text.setText("");

            // With no bookable session, the date is cleared on screen and flagged as not ready;
            // step1 keeps its values, so the picker reopens at that date.
            isReady[0] = 0;

            ShowAlertDialog(3);
        }

    }

    /**
     * Shows a one-button message for the given code; a code with no case gives a dialog with only
     * the button.
     */
    private void ShowAlertDialog(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetup.this);
        switch (i) {
            case 0:// 先掛日期錯誤
                builder.setTitle("日期錯誤");
                builder.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:// 順序錯誤，需先選日期
                builder.setTitle("順序錯誤");
                builder.setMessage("請先選擇看診日期");
                break;
            case 2:// 尚未取得門診表
                builder.setTitle("請稍候");
                builder.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 3:// 該日無診
                builder.setTitle("門診時間錯誤");
                builder.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 4:// 日期超過60日門診表公告
                builder.setTitle("日期錯誤");
                builder.setMessage("選擇提示時間過久，請重新選擇");
                break;
            case 5:// 網路問題
                builder.setTitle("傳輸錯誤");
                builder.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 6:// 掛號失敗
                builder.setTitle("掛號失敗");
                builder.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
                break;
            case 7:
                builder.setTitle("日期錯誤");
                builder.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case 8:

                builder.setTitle("掛號失敗");
                builder.setMessage("可能原因有\n1.開放預約號已滿,請掛現埸號.\n2.當診可預約時間已超過,請掛現埸號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-20000000~9服務檯查詢");
                break;
            case 9:
                builder.setTitle("輸入錯誤");
                builder.setMessage("請詳細檢查是否有欄位尚未輸入");
                break;
            case 10:
                builder.setTitle("日期錯誤");
                builder.setMessage("不接受當日門診掛號，請重新選擇");
                break;

            case 11:
                builder.setTitle("掛號失敗");
                builder.setMessage("發生不明錯誤，請稍候再試");
                break;
        }

        // 若按下確定就關閉AlertDialog  
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    protected void getNewDate() {
    }


    protected void getDoctorType(ImageButton v) {

        // Labels are built at the same indexes as clinicHourLists; session numbers index
        // CommandPool.timeList, which must cover every time value present.
        items = new String[clinicHourLists.size()];
        for (int i = 0; i < clinicHourLists.size(); i++) {
            ClinicItem temp = clinicHourLists.get(i);
            String hour = CommandPool.timeList[temp.getTime()];
            items[i] = String.format("%s %s %s 醫師", temp.getDeptName(), hour, temp.getDocName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇看診科別、時段與醫生");           // 設定訊息選單標題
        builder.setItems(items,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cf.nslog(String.valueOf(which));
                        // which is the index of the tapped label, and so also the entry's index in
                        // clinicHourLists.
                        nowSelectItem = clinicHourLists.get(which);
                        cf.nslog(nowSelectItem.toString());
                        TextView step2Text = findViewById(R.id.step2Text);
                        step2Text.setText(String.format("%s%s%s醫師", CommandPool.timeList[nowSelectItem.getTime()], nowSelectItem.getDeptName(), nowSelectItem.getDocName()));
                        // Department names longer than four characters get a smaller font so the
                        // label fits.
                        if (nowSelectItem.getDeptName().length() > 4) {
                            step2Text.setTextSize(16f);
                        } else {
                            step2Text.setTextSize(18f);
                        }
                        ImageButton step2Button = findViewById(R.id.step2);
                        step2Button.setBackgroundResource(R.drawable.set020200);
                        isReady[1] = 1;
                    }
                });
        AlertDialog dialog = builder.create();    // 建立選單物件
        // 利用Dialog物件呼叫show()，將選單秀出來
        dialog.show();
    }

    /**
     * On a service restart message, any progress dialog is dismissed and the page closes.
     */
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        if (cf != null) {
            cf.nslog("Get restart message");
        }
        if (statusShower != null && statusShower.isShowing()) statusShower.dismiss();
        returnSelectPage();
    }


    /**
     * For integer results from the service, any waiting dialog is closed, and the four listed
     * codes report that no date was found for the department.
     */
    @Override
    public void callBackFunction(int eResult) {
        super.callBackFunction(eResult);
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
        switch (eResult) {
            case 10114:
            case 10115:
            case 10121:
            case 10124:
                ShowAlertDialog(7);
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackFunction(Bundle eResult) {
        super.callBackFunction(eResult);
        if ((statusShower != null) && statusShower.isShowing()) {
            statusShower.dismiss();//關閉等待中畫面
        }
        // The Intent.Flag value tells which request this reply answers.
        int Flag = eResult.getInt("Intent.Flag");
        switch (Flag) {
            case 4005: {
                // A 4005 reply stores the lists from the service and rebuilds the per-day map from
                // the text saved under clinic in the booking preferences.
                maxDate = eResult.getString("new Register Clinic Hour Max Date");
                bookingList = eResult.getParcelableArrayList("new Register Clinic Hour List");

                doctorList = eResult.getStringArrayList("new Register Clinic Hour DoctorList");
                // Sorted in natural string order.
                Collections.sort(doctorList, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareTo(s2);
                    }
                });
                // 將預約時刻表顯示處理之公式
                String bookingData = this.getSharedPreferences("booking", MODE_PRIVATE).getString("clinic", "null");
                // One timetable entry per line; lines of three characters or fewer, such as empty
                // ones, are skipped.
                String[] bookingLists = bookingData.split("\n");

                nowShowClinicList.clear();
                for (String s : bookingLists) {
                    if (s.length() > 3) {
                        ClinicItem code = new ClinicItem(s);
                        String c = String.valueOf(code.getDayIndex());

                        // Appends to that day's list, creating the list on first use, so entries
                        // keep their stored order within a day.
                        ArrayList<ClinicItem> l = nowShowClinicList.get(c);
                        if (l == null) {
                            l = new ArrayList<ClinicItem>();
                        }
                        l.add(code);
                        nowShowClinicList.put(c, l);
                    }
                }
            }
            break;
            case 10122: {
                // A 10122 reply to the 3004 query opens the data input page with the user count
                // and both step results from the service, leaving the service running.
                Intent intent = new Intent();
                intent.setClass(this, OnLineBookingSetupDataInput.class);
                intent.putExtra("Online booking Para Value", nowSelectItem);
                intent.putExtra("clinic Index", clinicID);
                intent.putExtra("OnLine booking User Count", eResult.getString("OnLine booking User Count"));
                intent.putExtra("OnLine booking step1 result", eResult.getString("OnLine booking step1 result"));
                intent.putExtra("OnLine booking result", eResult.getString("OnLine booking result"));
                cf.setGoToNextPage(true);
                startActivityForResult(intent, 2013);
            }
            break;
            // A 10121 reply reports a failed query using the generic failure alert.
            case 10121:
                ShowAlertDialog(11);
                break;
        }
    }

    /**
     * Dismisses any progress dialog before showing the given title and message with one button.
     */
    private void ShowAlertDialog(String string, String string2) {
        if ((statusShower != null) && statusShower.isShowing()) {
            statusShower.dismiss();
        }
        //利用 builder 設定以下選項
        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetup.this);
        builder.setTitle(string);
        builder.setMessage(string2);
        // 若按下確定就關閉AlertDialog
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
