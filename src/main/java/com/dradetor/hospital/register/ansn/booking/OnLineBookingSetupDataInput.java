/*
 * Collects a patient's ID number, birthday, name and phone fields for one online clinic booking,
 * then sends them to the booking backend. onCreate works out the clinic index, reads the selected
 * slot item from the intent, loads saved user profiles and, for a verified member, prefills the ID
 * and birthday. Each field button opens a dialog that writes the typed text back onto the button,
 * and the birthday dialogs also store numbers in birthdayIndex, which the submit handler reads.
 * Submitting validates the fields, builds a JSON request for MakeReg.getData, and on success adds
 * the slot to the reminder list and closes with a main-menu result code. Replies from the
 * background service arrive through the callBackFunction overloads, which dismiss the shared
 * progress dialog before showing a message.
 */
package com.dradetor.hospital.register.ansn.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.library.helper.InputHelper;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.RemindHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.RegItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.MakeReg;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity {
    /**
     * Root layout searched with findViewWithTag to reach the input buttons, which are tagged with
     * the strings "1001" through "1011".
     */
    private RelativeLayout base;
    /**
     * Saved profile picked through askUserName, askForPassword or selectUserInfo; initUserInfo and
     * askForUserName read it, so it must be set before either runs.
     */
    private UserInfo newUserInfo;
    /**
     * Filled by cf.reloadUserInfo() in onCreate; its order fixes the row indexes offered in
     * selectUserInfo.
     */
    private ArrayList<UserInfo> newUserInfoList;    //For 線上掛號預設使用者陸暗用，以防使用者看不到對應生日，可選擇相關使用者而不只有一個

    /**
     * Helper for logging, service messages and saved profiles; it is created in onCreate, so every
     * lifecycle and key callback here depends on onCreate having run first.
     */
    private CommonFunction cf;

    /**
     * True when the launching intent carries a "type" extra.
     */
    private boolean backType;
    /**
     * Comes from the intent parcelable; its URL string is sent as the "key" field, and after a
     * successful booking it is stamped with the device token, view number and clinic index before
     * it goes into the reminder list.
     */
    private ClinicItem nowSelectItem;//網路空號的重要依據，請勿動用
    /**
     * Only ShowAlertDialog(6) reads this, and it uses element 0 as the failure text.
     */
    private ArrayList<String> backResult;

    /**
     * pushID holds the device token read in onCreate; it is passed to RemindHelper and written
     * into each booked item.
     */
    private String userName, password, pushID;
    /**
     * Built in onCreate from the device token and the list name "RemindPlst"; remindListAdd stores
     * booked slots for later reminders.
     */
    private RemindHelper remindHelper;

    /**
     * Read from the "clinic Index" intent extra, or from shared preferences when that extra is
     * missing; it picks the background image and is passed to MakeReg and stored on booked items.
     */
    private int clinicID;
    /**
     * Holds the whole bundle from service message 10135.
     */
    private Bundle createNewUserBundle;
    private ArrayList<String> inputParamenter;
    private ApplicationShare share;
    Bitmap bmImg;
    String[] items;
    private final boolean isNewUser = false;
    /**
     * Birthday as year, month, day, with -1 meaning not set. The year can hold a Minguo-era value
     * below 1000 or a Gregorian one, and every reader converts with 1911: 85 + 1911 = 1996, and
     * going back, 1996 - 1911 = 85.
     */
    private final int[] birthdayIndex = {-1, -1, -1};
    /**
     * Four flags that the clear action (tag 1012) sets back to zero.
     */
    int[] isReady = {0, 0, 0, 0};
    /**
     * Click listener that leaves the page through returnSelectPage.
     */
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };

    /**
     * Runs when the progress dialog is cancelled by the back key: it closes the dialog, then
     * finishes the activity.
     */
    protected void cancel(boolean backMenuType) {
        statusShower.dismiss();
        backToMenu();
    }

    private void backToMenu() {
        finish();
    }

    /**
     * Starts the helper's session log with the shared log ID each time the page becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    /**
     * Ends the log session that onStart or onResume opened.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cf.stopLog();
    }

    /**
     * Checks the background service connection before logging again, so service messages can be
     * sent on return to the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    /**
     * Tells the service to stop before the activity pauses; onResume checks the service again on
     * return.
     */
    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    /**
     * Releases the helper's intent after the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra key must match the key used by startNewUserBooking and by the screen that
        // returns the inputs; if the result or its extra is missing, nothing is sent.
        @SuppressWarnings("unchecked")
        HashMap<String, String> inputs = data == null ? null : (HashMap<String, String>) data.getSerializableExtra("Online booking input Para Value");
        if (inputs != null) {
            startNewUserBooking(inputs);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before setContentView adds content, or
        // Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetupdatainput);
        share = (ApplicationShare) getApplication();
        {
            Intent it = getIntent();
            // -1 marks a missing extra; the clinic index saved under the same key in the
            // "clinicIndex" preferences is then used instead.
            clinicID = it.getIntExtra("clinic Index", -1);
            if (clinicID == -1) {
                SharedPerferenceHelper sp = new SharedPerferenceHelper(OnLineBookingSetupDataInput.this, "clinicIndex");
                clinicID = sp.getIntData("clinic Index");
            }
            // This first helper gets the clinic index. The assignment at the end of this block
            // replaces it.
            cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100, clinicID);
            RelativeLayout mainBackground = findViewById(R.id.top);
            // The background image name comes from the clinic index plus one, padded to two
            // digits: index 0 gives "insidepages01" and index 11 gives "insidepages12".
            // getIdentifier returns 0 when no such mipmap exists, and a background resource of 0
            // shows no background.
            String fileName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
            mainBackground.setBackgroundResource(getResources().getIdentifier(fileName, "mipmap", getPackageName()));
            ImageView backImage = findViewById(R.id.backgroundImage);
            backImage.setBackgroundResource(R.mipmap.set08);

            Button videoCodeButton = findViewById(R.id.videoCode);

            // The verification-code button and its image are hidden; inputDataDialog's field 5
            // reads the bitmap from this same image.
            videoCodeButton.setVisibility(View.GONE);
            ImageView imageView = findViewById(R.id.videoCodeImage);
            imageView.setVisibility(View.GONE);
            // The chosen slot item; submitting reads it without a null check, so the caller must
            // always supply this extra.
            nowSelectItem = it.getParcelableExtra("Online booking Para Value");
            String type = it.getStringExtra("type");
            // Only records whether the extra exists; its value is not kept.
            backType = type != null;
            base = findViewById(R.id.base);
            // This helper, made without a clinic index, replaces the one above and is the one
            // every later call uses.
            cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2018, 1100);
            newUserInfoList = cf.reloadUserInfo();
            // The device token has to be ready before RemindHelper is built on the next line.
            pushID = share.fcmHelper.getDeviceToken();
            remindHelper = new RemindHelper(pushID, context, "RemindPlst");
            userName = "";
            inputParamenter = new ArrayList<>();
            // A verified member gets the ID and birthday buttons prefilled, and birthdayIndex set
            // to match, so they can submit without typing them.
            if (MemberManager.getInstance().isMemberVerification()) {
                Button buttonIDNo = findViewById(R.id.userID);
                buttonIDNo.setText(MemberManager.getInstance().getMemberItem().getIdNo());
                String birthday = MemberManager.getInstance().getMemberItem().getBirthday();
                // The member birthday is split by position into a 3-digit year, then 2-digit month
                // and day: "0850312" gives "085", "03" and "12". The string needs at least 7
                // characters, or substring throws.
                String year = birthday.substring(0, 3);
                String month = birthday.substring(3, 5);
                String day = birthday.substring(5, 7);

                Button buttonYear = findViewById(R.id.birthdayYear);
                buttonYear.setText(year);
                int yearvalue = Integer.parseInt(year);
                // A year below 1000 is treated as Minguo era and converted: 85 + 1911 = 1996. This
                // matches how the submit handler reads birthdayIndex[0].
                yearvalue = yearvalue < 1000 ? yearvalue + 1911 : yearvalue;
                birthdayIndex[0] = yearvalue;

                Button buttonMonth = findViewById(R.id.birthdayMonth);
                buttonMonth.setText(month);
                birthdayIndex[1] = Integer.parseInt(month);

                Button buttonDay = findViewById(R.id.birthdayDay);
                buttonDay.setText(day);
                birthdayIndex[2] = Integer.parseInt(day);
            }
        }
    }

    /**
     * Activity context used by the dialog builders and the inflater, including those built inside
     * anonymous listeners.
     */
    final Context context = this;
    /**
     * Progress dialog shared by the booking paths. It is null until the first booking starts, and
     * several callbacks dismiss it.
     */
    public ProgressDialog statusShower = null;

    /**
     * Back while the progress dialog is showing only closes that dialog. Otherwise back or home
     * finishes the page, and the key code is changed so super does not also handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (statusShower != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && statusShower.isShowing()) {
                statusShower.dismiss();
                cf.nslog("back");
            } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0; // hand super a key it does not act on
            }
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0; // hand super a key it does not act on
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes without setting a result, unlike showMessageAndReturn, which returns the main-menu
     * code.
     */
    private void returnSelectPage() {

        finish();
    }

    /**
     * Copies the chosen profile's ID onto the "1001" button and its birthday onto the three
     * birthday buttons. The year is shown in Minguo form (1996 - 1911 = 85); a value of 1000 or
     * less is shown as stored, and the month and day are not zero-padded.
     */
    private void initUserInfo() {
        Button button = (Button) base.findViewWithTag("1001");
        button.setText(newUserInfo.getUserID());

        Button buttonYear = findViewById(R.id.birthdayYear);
        buttonYear.setText(String.valueOf(birthdayIndex[0] > 1000 ? birthdayIndex[0] - 1911 : birthdayIndex[0]));
        Button buttonMonth = findViewById(R.id.birthdayMonth);
        buttonMonth.setText(String.valueOf(birthdayIndex[1]));
        Button buttonDay = findViewById(R.id.birthdayDay);
        buttonDay.setText(String.valueOf(birthdayIndex[2]));
    }

    @SuppressWarnings("unused")
    public void allFunctionkButtonlistener(View v) throws JSONException {
        int intid = Integer.parseInt(v.getTag().toString());
        Button Obutton;
        String error = "";
        switch (intid) {
            case 1011:
                //開始上網掛號
                //Pack Value
                JSONObject key = new JSONObject();
                Button buttonIDNo = (Button) base.findViewWithTag("1001");
                // The ID must have 1 to 10 characters. The same limit of 10 is set on its input
                // dialog.
                if ((buttonIDNo.getText().toString().length() != 0)
                        && (buttonIDNo.getText().toString().length() <= 10)) {
                    buttonIDNo.getText().toString();
                    key.put("IdNo", buttonIDNo.getText().toString());
                    // All three birthday parts must be set; any -1 left from a reset or a
                    // never-filled field blocks the submit.
                    if (birthdayIndex[0] >= 0 && birthdayIndex[1] >= 0 && birthdayIndex[2] >= 0) {
                        // Normalizes the stored year to Gregorian in place, so birthdayIndex stays
                        // Gregorian after a submit, and the display methods convert it back.
                        if (birthdayIndex[0] < 1000)
                            birthdayIndex[0] += 1911;
                        String bir = String.format("%d:%d:%d", birthdayIndex[0] - 1911, birthdayIndex[1], birthdayIndex[2]);
                        // The birth date is sent as yyyyMMdd: year 1996, month 3, day 12 gives
                        // "19960312".
                        key.put("BirthDate", String.format("%04d%02d%02d", birthdayIndex[0], birthdayIndex[1], birthdayIndex[2]));
                        // Starts with an empty phone number. The home (1004+1005), office
                        // (1009+1010) and 1011 values each replace it only when longer than 2
                        // characters, so the last group that qualifies wins.
                        key.put("TelNo", ""); //default empty

                        //病患姓名欄位
                        Obutton = (Button) base.findViewWithTag("1003");
                        String patientName = Obutton.getText().toString();
                        key.put("PatientName", patientName);

                        StringBuilder sb = new StringBuilder();
                        Obutton = (Button) base.findViewWithTag("1004");
                        sb.append(Obutton.getText().toString());
                        Obutton = (Button) base.findViewWithTag("1005");
                        sb.append(Obutton.getText().toString());
                        // The threshold of 2 skips an area code sent alone: "02" with an empty
                        // number is 2 characters long and is not sent.
                        if (sb.length() > 2) {
                            key.put("TelNo", sb.toString());
                        }
                        sb = new StringBuilder();
                        Obutton = (Button) base.findViewWithTag("1009");
                        sb.append(Obutton.getText().toString());
                        Obutton = (Button) base.findViewWithTag("1010");
                        sb.append(Obutton.getText().toString());
                        if (sb.length() > 2) {
                            key.put("TelNo", sb.toString());
                        }
                        Obutton = (Button) base.findViewWithTag("1011");
                        if (Obutton.getText().length() > 2) {
                            key.put("TelNo", Obutton.getText().toString());
                        }
                    } else {
                        error = "生日必須要填";
                    }
                } else {
                    error = "病歷號/身分證號/居留證號不正確，請再確認一次";
                }
                //error message
                if (error.length() > 0) {
                    ShowAlertDialog("驗證錯誤", error);
                    return;
                }
                //開始進行掛號工作
                statusShower = ProgressDialog.show(OnLineBookingSetupDataInput.this, "線上掛號", "掛號進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                statusShower.setCanceledOnTouchOutside(false);
                // The selected slot's URL string is what tells the backend which slot to book.
                key.put("key", nowSelectItem.getUrlString());
                // The callback work is posted with runOnUiThread before it touches dialogs or the
                // slot item.
                MakeReg.getData(clinicID, key, new MakeReg.Callback() {
                    @Override
                    public void result(final boolean bln, final String str, final RegItem regItems) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                statusShower.dismiss();
                                if (bln) {
                                    nowSelectItem.setTokenString(pushID);
                                    // The view number is stored as an int, so VIEW_NO must be
                                    // numeric text, or parseInt throws.
                                    nowSelectItem.setRegisterNo(Integer.parseInt(regItems.getVIEW_NO()));
                                    nowSelectItem.setClinidID(clinicID);
                                    // The reminder is saved before the message is shown, so it is
                                    // stored even when the page is already finishing.
                                    remindHelper.remindListAdd(nowSelectItem);
                                    // A page left by cancelling the progress dialog takes no dialog.
                                    if (!isFinishing()) showMessageAndReturn(regItems.message());
                                } else if (!isFinishing()) {
                                    // On failure the backend's text is shown, and the page stays
                                    // open so the user can retry.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            context);
                                    builder
                                            .setTitle("掛號回覆")
                                            .setMessage(str)
                                            .setNeutralButton("確定",
                                                    null);
                                    builder.show();
                                }
                            }
                        });
                    }
                });
                break;
            case 1012:
                // Clears the text of the eleven buttons tagged "1001" to "1011". Every one of them
                // must exist in base, or the cast reads null.
                for (int i = 0; i < 11; i++) {
                    Obutton = (Button) base.findViewWithTag(String.valueOf(i + 1001));
                    Obutton.setText("");
                    Arrays.fill(isReady, 0);
                }
                // Resetting to -1 makes the next submit demand a new birthday.
                birthdayIndex[0] = birthdayIndex[1] = birthdayIndex[2] = -1;
                break;
            case 1013://上一頁按鈕
                returnSelectPage();
                break;
            // Unknown tags only log their number.
            default:
                cf.nslog(String.valueOf(intid));
        }
    }

    /**
     * Dismisses any open progress dialog first, so the alert is not left behind a spinner; the
     * button only closes the alert.
     */
    private void ShowAlertDialog(String title, String meg) {
        if (statusShower != null && statusShower.isShowing()) {
            statusShower.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(title)
                .setMessage(meg)
                .setNeutralButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        builder.show();
    }

    /**
     * Asks whether to book as the saved default user. A password longer than 3 characters must be
     * confirmed first; otherwise a single saved profile fills the form directly, and several
     * profiles open the picker.
     */
    private void askUserName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("訊息提示")
                .setMessage("請問是否以預設使用者身份掛號?")
                .setNeutralButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // password must be non-null here; length() on null would throw.
                                if (password.length() > 3) {
                                    askForPassword();
                                } else {
                                    //Get default user yearIndex monthIndex dayIndex
                                    if (newUserInfoList.size() == 1) {
                                        //Use default
                                        newUserInfo = newUserInfoList.get(0);
                                        birthdayIndex[0] = newUserInfo.getBirthday_Year();
                                        birthdayIndex[1] = newUserInfo.getBirthday_Month();
                                        birthdayIndex[2] = newUserInfo.getBirthday_Day();
                                        initUserInfo();
                                    } else {
                                        //Ask for select user
                                        selectUserInfo();
                                    }
                                }
                            }
                        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Shows one row per saved profile with its ID and birthday masked, plus a last row for typing
     * the data by hand. With 2 profiles, rows 0 and 1 pick a profile and row 2 leaves the form
     * unchanged.
     */
    private void selectUserInfo() {
        String[] names = new String[newUserInfoList.size() + 1];
        int i = 0;
        for (UserInfo userInfo : newUserInfoList) {
            names[i] = userInfo.toHideUserIDString() + " " + userInfo.toHideBirthdayString();
            i++;
        }//最後一個要填入來使用者輸入
        names[i] = "沒有我需要的資訊，我要自己輸入";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("請選擇預設使用者資訊")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The last row's index equals the list size, which is how it is told apart
                        // from a profile row.
                        if (which == newUserInfoList.size()) return;//自己輸入
                        newUserInfo = newUserInfoList.get(which);
                        birthdayIndex[0] = newUserInfo.getBirthday_Year();
                        birthdayIndex[1] = newUserInfo.getBirthday_Month();
                        birthdayIndex[2] = newUserInfo.getBirthday_Day();
                        initUserInfo();
                    }
                });
        builder.create().show();
    }

    /**
     * Maps a fixed code from 0 to 9 to a title and message. A code outside that range gives a
     * dialog with only the OK button, and code 6 reads backResult, which must have at least one
     * element.
     */
    private void ShowAlertDialog(int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (which) {
            case 0:
                builder
                        .setTitle("日期錯誤")
                        .setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                builder
                        .setTitle("順序錯誤")
                        .setMessage("請先選擇看診日期");
                break;
            case 2:
                builder
                        .setTitle("請稍候")
                        .setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 3:
                builder
                        .setTitle("門診時間錯誤")
                        .setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 4:
                builder
                        .setTitle("日期錯誤")
                        .setMessage("選擇提示時間過久，請重新選擇");
                break;
            case 5:
                builder
                        .setTitle("傳輸錯誤")
                        .setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 6:
                builder
                        .setTitle("掛號失敗")
                        .setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
                break;
            case 7:
                builder
                        .setTitle("日期錯誤")
                        .setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case 8:
                builder
                        .setTitle("掛號失敗")
                        .setMessage("可能原因有\n" +
                                "1.開放預約號已滿,請掛現埸號.\n" +
                                "2.當診可預約時間已超過,請掛現埸號.\n" +
                                "3.該醫師請假或調整看診時段,請於門診時間電洽02-55501234~9服務檯查詢");
                break;
            case 9:
                builder
                        .setTitle("輸入錯誤")
                        .setMessage("姓名不可空白");
                break;
        }
        builder.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
    @Override
    public void callBackFunction(int MESSAGE){
        super.callBackFunction(MESSAGE);
        if (statusShower != null) {
            if (statusShower.isShowing())
                statusShower.dismiss();
        }
        switch (MESSAGE) {
            case 10124:
                ShowAlertDialog(7);
                break;
            default:
                break;
        }
    }
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        backToMenu();
    }
    @Override
    public void callBackFunction(Bundle data){
        super.callBackFunction(data);
        int MESSAGE = data.getInt("Intent.Flag");
        if (MESSAGE == 4002) return;
        if (statusShower != null) {
            if (statusShower.isShowing())
                statusShower.dismiss();
        }
        switch (MESSAGE) {
            // These three results carry only text, which is shown while the page stays open.
            case 10131:
            case 10133:
            case 10134:
                String menu = data.getString("OnLine booking result");
                showMessage(menu);
                break;
            // A booking confirmed through the service: the returned item replaces the selected
            // one, gets the token and clinic index, is added to reminders, and the page then
            // returns to the main menu.
            case 10132:
                nowSelectItem = data.getParcelable("OnLine booking result");
                String locationMessage = data.getString("OnLine booking step1 result");
                nowSelectItem.setTokenString(pushID);
                nowSelectItem.setClinidID(clinicID);
                remindHelper.remindListAdd(nowSelectItem);
                showMessageAndReturn(locationMessage);
                break;
            // Message 10135 only keeps its bundle in createNewUserBundle.
            case 10135:
                createNewUserBundle = data;
                break;
            default:
                break;
        }
    }

    /**
     * Shows the registration reply; OK finishes the page without a result.
     */
    private void showRegisterNo(String regNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("掛號回覆")
                .setMessage(regNo)
                .setNeutralButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                returnSelectPage();
                            }
                        });
        builder.show();
    }

    /**
     * Compares the ID button's text with every saved profile's ID. A match shows a prompt whose
     * confirm runs this check again; no match finishes the page.
     */
    private void checkUserID() {
        Button button = (Button) base.findViewWithTag(1001);
        boolean ispanding = false;
        for (UserInfo userInfo : newUserInfoList) {
            if (userInfo.getUserID().equals(button.getText()
                    .toString()))
                ispanding = true;
        }
        if (ispanding) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1
                    .setMessage("請問是否將這組身分證字號儲存到系統內供日後掛號之用？")
                    .setNeutralButton("好的",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    checkUserID();//重行檢查一次
                                }
                            });
            builder1.show();
            builder1.setNegativeButton("不用",
                    null);
            builder1.show();

        } else {
            returnSelectPage();
        }
    }

    /**
     * OK sets CommandPool.returnToMainMenu as the result before finishing, so the caller can tell
     * a completed booking from a plain back.
     */
    private void showMessageAndReturn(String meg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("掛號回覆")
                .setMessage(meg)
                .setNeutralButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent();
                                setResult(CommandPool.returnToMainMenu, it);
                                finish();
                            }
                        });
        builder.show();
    }

    /**
     * Opens the text dialog for the field whose tag is clicked; the tag minus 1001 gives the field
     * index, for example "1004" gives 3, the home area code. Each known index sets its prompt, a
     * length limit and, for phone fields, a phone keyboard; other indexes get the dialog with no
     * prompt or limit.
     */
    public void inputDataDialog(View v) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final TextView textview = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        final DigitsKeyListener key = new DigitsKeyListener(false, true);
        final Button view = (Button) v;
        int intid = Integer.parseInt(view.getTag().toString()) - 1001;
        switch (intid) {
            case 0:
                textview.setText("請輸入病歷號/身分證號/居留證號(必填)");
                // Ten characters matches the submit check, which rejects longer IDs.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case 2:
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                textview.setText("請輸入姓名(複診病患免填)");
                break;
            case 3:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                textview.setText("請輸入家用電話區碼(複診病患免填)");
                break;
            case 4:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                textview.setText("請輸入家用電話(複診病患免填)");
                break;
            // Field 5 uses the shared code-entry dialog with the image's bitmap and returns early,
            // so the generic dialog below is never built for it.
            case 5:
                Bitmap bitmap;
                ImageView imageview = findViewById(R.id.videoCodeImage);
                bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
                if (bitmap != null) {
                    InputHelper.getInstance().inputCheckCodeDialog(context, (Button) v, "請輸入下方驗證碼", InputType.TYPE_CLASS_NUMBER, bitmap, null);

                }//bitmap == null
                return;
            case 8:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                textview.setText("請輸入公司電話區碼(複診病患免填)");
                break;
            case 9:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                textview.setText("請輸入公司電話(複診病患免填)");
                break;
            case 10:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                textview.setText("請輸入行動電話區碼(複診病患免填)");
                break;
            default:

        }
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                view.setText(userInput.getText());
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Forces the soft keyboard open whenever the input gains focus, so the user can type right
        // away.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();

    }

    /**
     * Blank-label dialog that checks the typed text against the chosen profile's password; a match
     * fills the form, and a mismatch closes with no message. newUserInfo must already be set.
     */
    public void askForUserName() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final TextView textview = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        textview.setText("");


        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String input = userInput.getText().toString();
                                if (input.equals(newUserInfo.getPassword())) {
                                    initUserInfo();
                                }

                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Asks for the default password; on a match it fills from the single saved profile or opens
     * the picker, the same way askUserName does without a password. A mismatch closes silently.
     */
    public void askForPassword() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final TextView textview = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        textview.setText("請輸入預設密碼");


        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String input = userInput.getText().toString();
                                if (password.equals(input)) {
                                    //Get default user yearIndex monthIndex dayIndex
                                    if (newUserInfoList.size() == 1) {
                                        //Use default
                                        newUserInfo = newUserInfoList.get(0);
                                        birthdayIndex[0] = newUserInfo.getBirthday_Year();
                                        birthdayIndex[1] = newUserInfo.getBirthday_Month();
                                        birthdayIndex[2] = newUserInfo.getBirthday_Day();
                                        initUserInfo();
                                    } else {
                                        //Ask for select user
                                        selectUserInfo();
                                    }
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();

    }

    int deptIndex = 0;

    /**
     * Service path for booking a new user: shows the same cancelable progress dialog, then sends
     * flag 10136 with the input map. The reply comes back through callBackFunction(Bundle).
     */
    protected void startNewUserBooking(HashMap<String, String> keys) {

        statusShower = ProgressDialog.show(OnLineBookingSetupDataInput.this, "線上掛號", "掛號進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        statusShower.setCanceledOnTouchOutside(false);
        Bundle data = new Bundle();
        data.putInt("Intent.Flag", 10136);
        // The map is sent under the same key that onActivityResult reads it from.
        data.putSerializable("Online booking input Para Value", keys);
        cf.sendMessageToService(data);
    }


    /**
     * Fetches an image with the given request headers and decodes it on the calling thread. The
     * caller must be off the main thread, since Android rejects network access there; only setting
     * the image and dismissing the progress dialog are posted to the UI thread.
     */
    public void downloadFile(String urlText, final ImageView target, HashMap<String, String> cookieHeader) {
        URL url = null;
        try {
            url = new URL(urlText);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Each map entry becomes a request header; an empty map sends none.
            for (String key : cookieHeader.keySet()) {
                conn.setRequestProperty(key, cookieHeader.get(key));
            }
            conn.setDoInput(true);
            conn.connect();
            // decodeStream returns null for data it cannot decode, which then clears the image.
            final Bitmap bmImg = BitmapFactory.decodeStream(conn.getInputStream());
            runOnUiThread(new Runnable() {
                public void run() {
                    target.setImageBitmap(bmImg);
                    if (statusShower.isShowing())
                        statusShower.dismiss();
                }
            });

        } catch (IOException e) {
            // Errors are only printed; the image keeps its old content.
            e.printStackTrace();
        }
    }

    /**
     * Keeps links out of the embedded WebView: tel: links open the dialer and http or https links
     * open an external viewer, both returning true so the WebView does not load them; any other
     * scheme returns false and loads in place.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (statusShower.isShowing())
                statusShower.dismiss();

        }
    }


    /**
     * Formats the birthday for display with a Minguo year: a Gregorian 1996 becomes 85, with month
     * 3 and day 12 giving 85年03月12日. Values of 1000 or less are printed as stored.
     */
    public String birthdayStringToPrint() {
        int yIndex = birthdayIndex[0] > 1000 ? birthdayIndex[0] - 1911 : birthdayIndex[0];

        return String.format(Locale.getDefault(), "%d年%02d月%02d日", yIndex, birthdayIndex[1], birthdayIndex[2]);
    }

    /**
     * Sends each birthday button to the input dialog with its prompt and a length limit: 3 digits
     * for the year, 2 for the month and day.
     */
    public void getDate(View v) {
        switch (v.getId()) {
            case R.id.birthdayYear:
                onClickShowInputDataDialog("請輸入民國出生年", v, InputType.TYPE_CLASS_NUMBER, 3);
                break;
            case R.id.birthdayMonth:
                onClickShowInputDataDialog("請輸入出生月份", v, InputType.TYPE_CLASS_NUMBER, 2);
                break;
            case R.id.birthdayDay:
                onClickShowInputDataDialog("請輸入出生日", v, InputType.TYPE_CLASS_NUMBER, 2);
                break;
        }
    }

    /**
     * Builds one numeric input dialog for the birthday button that was clicked. OK rejects an
     * empty value or "0"; otherwise it puts the text on the button and stores the parsed number in
     * birthdayIndex. Ids other than the three birthday buttons get the dialog with no buttons.
     */
    public void onClickShowInputDataDialog(String title, View v, int inputType, int inputMaxLength) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final TextView textview = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);


        textview.setText(title);
        switch (v.getId()) {
            case R.id.birthdayDay: {
                final Button buttonD = findViewById(R.id.birthdayDay);
                userInput.setInputType(inputType);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Button buttonD = findViewById(R.id.birthdayDay);
                                        if ((!userInput.getText().toString().equals(""))
                                                && (!userInput.getText().toString().equals("0"))) {
                                            // The text is shown before parsing, so when parsing
                                            // fails the button keeps the text and birthdayIndex
                                            // keeps its old value.
                                            buttonD.setText(userInput.getText());
                                            try {
                                                String birthdayD = userInput.getText().toString();
                                                buttonD.setText(birthdayD);
                                                birthdayIndex[2] = Integer.valueOf(birthdayD);
                                            } catch (NumberFormatException nfe) {
                                                nfe.printStackTrace();
                                            }

                                        } else {
                                            ShowAlertDialog("提示", "空白或0是無效的的值。");
                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                break;
            }
            case R.id.birthdayMonth: {
                final Button buttonM = findViewById(R.id.birthdayMonth);
                userInput.setInputType(inputType);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Button buttonM = findViewById(R.id.birthdayMonth);
                                        if ((!userInput.getText().toString().equals(""))
                                                && (!userInput.getText().toString().equals("0"))) {
                                            buttonM.setText(userInput.getText());
                                            try {
                                                String birthdayM = userInput.getText().toString();
                                                buttonM.setText(birthdayM);
                                                birthdayIndex[1] = Integer.valueOf(birthdayM);
                                            } catch (NumberFormatException nfe) {
                                                nfe.printStackTrace();
                                            }

                                        } else {
                                            ShowAlertDialog("提示", "空白或0是無效的的值。");
                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                break;
            }
            case R.id.birthdayYear: {
                final Button buttonY = findViewById(R.id.birthdayYear);
                userInput.setInputType(inputType);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Button buttonY = findViewById(R.id.birthdayYear);
                                        if ((!userInput.getText().toString().equals(""))
                                                && (!userInput.getText().toString().equals("0"))) {
                                            buttonY.setText(userInput.getText());
                                            try {
                                                String birthdayY = userInput.getText().toString();
                                                buttonY.setText(birthdayY);
                                                // The 3-digit limit keeps a typed year below 1000,
                                                // so it is always converted: 85 + 1911 = 1996,
                                                // matching what the member prefill stores.
                                                int year = Integer.valueOf(birthdayY);
                                                if (year < 1000) year += 1911;
                                                birthdayIndex[0] = year;
                                            } catch (NumberFormatException nfe) {
                                                nfe.printStackTrace();
                                            }

                                        } else {
                                            ShowAlertDialog("提示", "空白或0是無效的的值。");
                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                break;
            }
        }

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Same keyboard-forcing focus listener as the other input dialogs.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // show it
        alertDialog.show();
    }

    /**
     * Gives null while the year is unset (-1). Otherwise it converts the year to Gregorian and
     * parses "yyyy/MM/dd", so 85, 3, 12 becomes 1996/03/12. A parse error also gives null.
     */
    public Date birthdayToDate() {
        if (birthdayIndex[0] == -1) return null;
        int year = birthdayIndex[0] < 1000 ? birthdayIndex[0] + 1911 : birthdayIndex[0];
        String birthstr = String.format(Locale.getDefault(), "%d/%02d/%02d", year, birthdayIndex[1], birthdayIndex[2]);
        // SimpleDateFormat is lenient by default, so a day past the month's end rolls into the
        // next month instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            return sdf.parse(birthstr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a service reply whose OK button only closes it, leaving the page open, unlike
     * showMessageAndReturn.
     */
    private void showMessage(String meg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("訊息回覆")
                .setMessage(meg)
                .setNeutralButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        builder.show();
    }
}
