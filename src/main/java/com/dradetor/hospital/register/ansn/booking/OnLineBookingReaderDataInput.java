/*
 * Collects a patient ID and a birth date through small input dialogs, then looks up that person's
 * registrations for the chosen clinic. The birth year is typed as a ROC year and shown that way on
 * its button, but birthdayIndex holds it as a Gregorian year (ROC + 1911). The send button checks
 * both fields, builds a JSON object with IdNo and BirthDate, and passes it to QueryRegByIdNo; the
 * reply either opens OnLineBookingList or shows a message. A second path fetches a check-code
 * image: getVideoCode messages cf, cf's reply arrives in callBackFunction(Bundle), and
 * downloadFile loads the image on a worker thread. statusShower is one progress dialog shared by
 * both paths, and whichever reply comes back dismisses it.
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
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.library.helper.InputHelper;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.RegItem;
import com.dradetor.mobile.register.common.libary.subfunction.QueryRegByIdNo;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {

    private QueryRegByIdNo queryRegByIdNo;

    private CommonFunction cf;
    /**
     * Kept as a field so anonymous listeners and callbacks can build dialogs and intents against
     * this activity without writing OnLineBookingReaderDataInput.this.
     */
    final Context context = this;
    /**
     * Index of the selected clinic. It picks the header image, is passed to CommonFunction and
     * QueryRegByIdNo, and is forwarded to OnLineBookingList.
     */
    private int clinicID;
    private boolean isForAnsnDept11;
    private RelativeLayout base;
    /**
     * Cleared on every send but never filled by the code shown.
     */
    private ArrayList<String> inputParamenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, so this call
        // stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderdatainput);

        // The intent extra takes priority; -1 means no extra was passed, and the value saved in
        // shared preferences under the same key is used instead.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(this, "clinicIndex");
            clinicID = sharedPerferenceHelper.getIntData("clinic Index");
        }

        RelativeLayout mt = findViewById(R.id.top);
        // The resource name is one-based and zero-padded to two digits, so clinicID 0 selects
        // mipmap "insidepages01" and clinicID 11 selects "insidepages12".
        String name = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        mt.setBackgroundResource(getResources().getIdentifier(name, "mipmap", getPackageName()));

        inputParamenter = new ArrayList();
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2014, 1100, clinicID);
        base = findViewById(R.id.base);
        LinearLayout linearLayout = findViewById(R.id.inputArea3);
        // The third input row is hidden, so only the ID and birthday rows are shown.
        linearLayout.setVisibility(View.GONE);

        // For a verified member, the ID and birthday are pre-filled. The stored birthday must be
        // at least seven characters: three for the ROC year, then two for the month and two for
        // the day.
        if (MemberManager.getInstance().isMemberVerification()) {
            ((Button) findViewById(R.id.idNO)).setText(MemberManager.getInstance().getMemberItem().getIdNo());
            String birthday = MemberManager.getInstance().getMemberItem().getBirthday();
            String yearS = birthday.substring(0, 3);
            String monthS = birthday.substring(3, 5);
            String dayS = birthday.substring(5, 7);
            ((Button) findViewById(R.id.birthdayYear)).setText(yearS);
            // The button shows the ROC year, but the stored year is Gregorian. For example, "085"
            // parses to 85 and is stored as 1996.
            int tmp = Integer.parseInt(yearS);
            if (tmp < 1000) {
                tmp += 1911;
            }
            birthdayIndex[0] = tmp;
            ((Button) findViewById(R.id.birthdayMonth)).setText(monthS);
            birthdayIndex[1] = Integer.parseInt(monthS);
            ((Button) findViewById(R.id.birthdayDay)).setText(dayS);
            birthdayIndex[2] = Integer.parseInt(dayS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, which sends stopService through cf; each time the page comes back
        // into view, the service is checked again.
        cf.checkService();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // see what the child activity result was
        if (resultCode == 1904) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both just close the page. The reassigned code 7 is what gets passed to the
        // superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                keyCode = 7;
                returnSelectPage();
                break;
        }


        return super.onKeyDown(keyCode, event);
    }

    public void returnSelectPage() {
        finish();
    }

    /**
     * Click handler for the function buttons. The view's tag is parsed as an int: 1 sends the
     * query, 2 clears the form, and any other value closes the page. A tag that is not numeric
     * throws NumberFormatException.
     */
    public void allFunctionkButtonlistener(View view) throws JSONException {
        int functionButtonValue = Integer.parseInt(view.getTag().toString());

        switch (functionButtonValue) {
            case 1://send
            {
                String errorString = "";
                JSONObject jsonParameter = new JSONObject();
                inputParamenter.clear();
                // The ID field is the button tagged "1001". It must hold between 1 and 10
                // characters, which matches the length filter set in inputDataDialog.
                Button button = (Button) base.findViewWithTag(String.valueOf(1001));
                if (button.getText().toString().length() == 0 || button.getText().toString().length() > 10) {
                    errorString = "病歷號/身分證號不正確，請再確認一次";
                } else {
                    jsonParameter.put("IdNo", button.getText().toString());

                    button = (Button) base.findViewWithTag(String.valueOf(1002));
                    // Any of year, month or day still at -1 means the date was never entered or
                    // was cleared by the reset button.
                    if (birthdayIndex[0] < 0 || birthdayIndex[1] < 0 || birthdayIndex[2] < 0) {
                        errorString = "生日必須要填";
                    } else {
                        // A ROC year still below 1000 is converted here. Because the result is
                        // written back into birthdayIndex, later sends see a Gregorian year and
                        // skip the conversion.
                        if (birthdayIndex[0] < 1000)
                            birthdayIndex[0] += 1911;
                        // Produces eight digits with no separators. For example, year 1996, month
                        // 3 and day 7 give "19960307".
                        jsonParameter.put("BirthDate", String.format("%04d%02d%02d", birthdayIndex[0], birthdayIndex[1], birthdayIndex[2]));
                    }
                }
                if (errorString.length() > 0) {
                    ShowAlertDialog("驗證錯誤", errorString);// alment that data is not enough
                    return;
                }
                // Cancelling this dialog calls cancel(true), which dismisses it and closes the
                // whole page, not just the query.
                statusShower = ProgressDialog.show(this, "查詢掛號", "掛號查詢進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                statusShower.setCanceledOnTouchOutside(false);

                // A final copy, so the callback can read IdNo and BirthDate back when it builds
                // the next page's intent.
                final JSONObject inputData = jsonParameter;
                QueryRegByIdNo.getData(clinicID, jsonParameter, new QueryRegByIdNo.Callback() {

                    @Override
                    public void result(boolean isSuccessful, final String message, final ArrayList<RegItem> regItems) {

                        // The result is posted to the UI thread before it touches the progress
                        // dialog, alerts or activities.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (statusShower != null && statusShower.isShowing())
                                    statusShower.dismiss();
                                // Cancelling the progress dialog has left the page, so the reply opens nothing.
                                if (isFinishing()) return;
                                if (isSuccessful) {

                                    // A successful query with no records shows a "no registration
                                    // found" alert and stays on this page.
                                    if (regItems.isEmpty()) {
                                        final AlertDialog.Builder alertbox;
                                        alertbox = new AlertDialog.Builder(context);
                                        alertbox.setTitle("掛號回覆");
                                        alertbox.setMessage("查無掛號記錄。");
                                        alertbox.setNeutralButton("確定", null);
                                        alertbox.show();
                                    } else {
                                        // Each RegItem is wrapped in a ClinicItem, because the
                                        // list page receives ClinicItem parcelables.
                                        ArrayList<ClinicItem> arrayList = new ArrayList();
                                        for (RegItem regItem : regItems) {
                                            arrayList.add(new ClinicItem(regItem));
                                        }
                                        final Intent intent = new Intent();
                                        intent.setClass(context, OnLineBookingList.class);
                                        intent.putParcelableArrayListExtra("On Line booking result", arrayList);
                                        intent.putExtra("clinic Index", clinicID);
                                        try {
                                            intent.putExtra("user id of new user", inputData.getString("IdNo"));
                                            intent.putExtra("birthday of new user", inputData.getString("BirthDate"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Tells cf the page is moving on. Request code 2014 is the
                                        // same value given to CommonFunction.
                                        cf.setGoToNextPage(true);
                                        startActivityForResult(intent, 2014);
                                    }

                                } else {
                                    ShowAlertDialog("查詢掛號回覆", message);
                                }
                            }
                        });

                    }
                });
            }
            break;
            case 2://rest
            {
                // Clears all five buttons tagged "1001" to "1005" and their filled flags. Each of
                // those tags must exist in the layout, or findViewWithTag returns null and the
                // setText call fails.
                for (int i = 0; i < 5; i++) {
                    Button button = (Button) base.findViewWithTag(String.valueOf(1001 + i));
                    button.setText("");//clean all data
                    allInput[i] = 0;
                }
                // Back to -1, the "not entered" value that the send branch rejects.
                birthdayIndex[0] = -1;
                birthdayIndex[1] = -1;
                birthdayIndex[2] = -1;
            }
            break;
            default:// return
                returnSelectPage();
                break;
        }

    }

    /**
     * Birthday as year, month and day. -1 means not entered; once entered, the year is held as a
     * Gregorian year.
     */
    private final int[] birthdayIndex = {-1, -1, -1};//birthday year month day

    /**
     * One flag per input button, indexed by tag minus 1001; 1 means the user entered non-blank
     * text.
     */
    int[] allInput = {0, 0, 0, 0, 0};//1=has data,0:no data

    /**
     * Click handler for the text input buttons. Tag minus 1001 selects the field: index 0 is the
     * ID with a 10-character limit, and index 2 is the check code. Every other index gets the same
     * dialog with no length limit.
     */
    public void inputDataDialog(View v) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(dialogView);

        TextView textView = dialogView.findViewById(R.id.textView1);
        final EditText userInputDialogEditText = dialogView.findViewById(
                R.id.editTextDialogUserInput);
        DigitsKeyListener keyInTelNO=new DigitsKeyListener(false,true);

        int id = Integer.parseInt(v.getTag().toString()) - 1001;
        Bitmap bitmap;
        switch (id) {
            case 0:
                textView.setText("請輸入病歷號/身分證號/居留證號");
                userInputDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case 2://here input check code
                // The check-code dialog shows the image currently in videoCodeImage. Nothing opens
                // while that image has no bitmap, and the method returns before the generic dialog
                // is built.
                bitmap = ((BitmapDrawable) ((ImageView) findViewById(R.id.videoCodeImage)).getDrawable()).getBitmap();
                if (bitmap != null) {
                    InputHelper.getInstance().inputCheckCodeDialog(context, (Button) v, "請輸入下方驗證碼", 2, bitmap, new InputHelper.Callback() {
                        @Override
                        public void inputCompletion(Button button, String text) {
                            button.setText(text);
                            if (!text.trim().equals("")) {
                                allInput[Integer.parseInt(v.getTag().toString()) - 1001] = 1;
                            }
                        }
                    });
                }
                return;
        }
        alertDialogBuilderUserInput.setCancelable(false).setPositiveButton(
                "確定",
                new DialogInterface.OnClickListener() {
                    // Copies the typed text onto the tapped button. The filled flag is only set
                    // for non-blank text, and clearing the text does not reset it.
                    public void onClick(DialogInterface dialog, int id) {
                        ((Button) v).setText(userInputDialogEditText.getText());
                        if (!userInputDialogEditText.getText().toString().trim().equals(""))
                            allInput[Integer.parseInt(v.getTag().toString()) - 1001] = 1;

                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        // When the edit field gains focus, the soft keyboard is forced open so the user can type
        // straight away.
        userInputDialogEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    alertDialogAndroid.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialogAndroid.show();
    }

    /**
     * Target of the progress dialogs' cancel listeners. It relies on statusShower having been
     * assigned before that dialog was shown, and it leaves the page instead of waiting for the
     * reply.
     */
    protected void cancel(boolean mayInterrupt) {

        statusShower.dismiss();
        returnSelectPage();
    }

    @Override
    public void callBackFunction(int flag) {
        super.callBackFunction(flag);
        if (statusShower != null && statusShower.isShowing())
            statusShower.dismiss();
        switch (flag) {
            case 10147: {
                getVideoCode();
                ((Button) base.findViewWithTag("1003")).setText("");
                ShowAlertDialog(5);
            }
            break;
        }
    }

    @Override
    public void callBackFunction(Bundle bundle) {
        super.callBackFunction(bundle);
        int flag = bundle.getInt("Intent.Flag");
        switch (flag) {
            case 10141: {
                if (statusShower != null && statusShower.isShowing())
                    statusShower.dismiss();
                ShowAlertDialog("查詢掛號回覆", bundle.getString("On Line booking result"));
            }
            break;
            case 10142: {
                // Unlike the direct query path, this intent carries no user ID or birthday extras,
                // only the list and the clinic index.
                ArrayList<ClinicItem> arrayList = bundle.getParcelableArrayList("On Line booking result");
                final Intent intent = new Intent();
                intent.setClass(this, OnLineBookingList.class);
                intent.putParcelableArrayListExtra("On Line booking result", arrayList);
                intent.putExtra("clinic Index", clinicID);
                cf.setGoToNextPage(true);
                startActivityForResult(intent, 2014);
                if (statusShower != null && statusShower.isShowing())
                    statusShower.dismiss();
            }
            break;
            case 10145: {
                if (statusShower != null && statusShower.isShowing())
                    statusShower.dismiss();
                showMessageAndReturn("查詢掛號回覆", bundle.getString("On Line booking result"));
            }
            break;
            case 30062: {
                HashMap<String, String> header = new HashMap<>();
                // The Referer header comes from the second element of the "On Line query
                // paramemter" string array, so that array needs at least two entries.
                header.put("Referer", bundle.getStringArray("On Line query paramemter")[1]);
                final ImageView pic = findViewById(R.id.videoCodeImage);
                // The download runs on a new thread because Android does not allow network I/O on
                // the main thread. downloadFile posts the bitmap back to the UI thread itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile("https://netreg.clinic.example/CAN/HO.V2/NetReg/KReg/LoginCode.aspx", pic, header);
                    }
                }).start();
            }
            break;

        }
    }


    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    /**
     * Fixed-text alerts chosen by a type number. The shown code uses only type 5, from flag 10147.
     * A type with no case (such as 6) gets a dialog with only the OK button, and none of these
     * dialogs can be dismissed without pressing it.
     */
    private void ShowAlertDialog(int Type) {

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        switch (Type) {
            case 0:
                alertbox.setTitle("日期錯誤");
                alertbox.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                alertbox.setTitle("順序錯誤");
                alertbox.setMessage("請先選擇看診日期");
            case 2:
                alertbox.setTitle("請稍候");
                alertbox.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 3:
                alertbox.setTitle("門診時間錯誤");
                alertbox.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 4:
                alertbox.setTitle("日期錯誤");
                alertbox.setMessage("選擇提示時間過久，請重新選擇");
            case 5:
                alertbox.setTitle("傳輸錯誤");
                alertbox.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 7:
                alertbox.setTitle("日期錯誤");
                alertbox.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
            case 8:
                alertbox.setTitle("掛號失敗");
                alertbox.setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽服務檯查詢");
                break;
        }
        alertbox.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        alertbox.setCancelable(false);
        alertbox.show();
    }

    /**
     * Closes any progress dialog first so the alert is not left underneath it, then shows a
     * non-cancelable title/message dialog whose OK button only closes it.
     */
    private void ShowAlertDialog(String title, String message) {
        if (statusShower != null && statusShower.isShowing())
            statusShower.dismiss();
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(title);
        alertbox.setMessage(message);
        alertbox.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertbox.setCancelable(false);
        alertbox.show();
    }

    /**
     * The one progress dialog shared by the query path and the check-code path. Each new show
     * replaces the reference, and every reply handler dismisses whatever it currently holds.
     */
    public ProgressDialog statusShower = null;
    boolean isTest = false;

    /**
     * Sends a GET with the given headers, stores the last Set-Cookie value in sessionKey, and
     * decodes the response body into a bitmap. The image is then set on the given view on the UI
     * thread, and the progress dialog is dismissed there. Any IOException is only printed.
     */
    public void downloadFile(String fileURL, ImageView pic, HashMap<String, String> header) {

        HttpURLConnection urlConnection;
        URL url = null;
        try {
            url = new URL(fileURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            urlConnection = (HttpURLConnection) url
                    .openConnection();

            // Each entry in the header map becomes a request property. For the check-code
            // download, that is the single Referer header.
            Iterator temp = header.keySet().iterator();
            while (temp.hasNext()) {
                String key = (String) temp.next();
                urlConnection.setRequestProperty(key, header.get(key));
            }
            urlConnection.setDoInput(true);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

            Set<String> headerFieldsSet = headerFields.keySet();
            Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();

            while (hearerFieldsIter.hasNext()) {

                String headerFieldKey = hearerFieldsIter.next();

                // Header names are compared ignoring case, so "set-cookie" and "Set-Cookie" are
                // both matched.
                if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {

                    List<String> headerFieldValue = headerFields.get(headerFieldKey);

                    // keeps the last cookie value
                    for (String headerValue : headerFieldValue) {
                        sessionKey = headerValue;
                    }
                }
            }
            // The stream is decoded before it is closed. BitmapFactory returns null for a body
            // that is not an image, and that null is then set on the ImageView.
            final Bitmap bmImg = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            urlConnection.disconnect();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pic.setImageBitmap(bmImg);
                    if (statusShower.isShowing())
                        statusShower.dismiss();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Bitmap bmImg;
    private String sessionKey;

    /**
     * Starts the check-code chain. It shows the progress dialog, then sends flag 30062 to cf with
     * a mode string, "dept11" or "normal". The reply comes back through callBackFunction(Bundle)
     * case 30062.
     */
    private void getVideoCode() {

        statusShower = ProgressDialog.show(this, "查詢掛號", "驗證碼讀取中", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        statusShower.setCanceledOnTouchOutside(false);
        Bundle bundle = new Bundle();
        bundle.putInt("Intent.Flag", 30062);
        if (isForAnsnDept11)
            bundle.putString("Online booking input Para Value", "dept11");
        else
            bundle.putString("Online booking input Para Value", "normal");
        cf.sendMessageToService(bundle);

    }

    /**
     * Click handler for the three birthday buttons. Each opens a numeric dialog limited to 3
     * digits for the ROC year, or 2 for the month and the day.
     */
    public void getDate(View view) {

        switch (view.getId()) {
            case R.id.birthdayYear:
                onClickShowInputDataDialog("請輸入民國出生年", view, InputType.TYPE_CLASS_NUMBER, 3);
                break;
            case R.id.birthdayMonth:
                onClickShowInputDataDialog("請輸入出生月份", view, InputType.TYPE_CLASS_NUMBER, 2);
                break;
            case R.id.birthdayDay:
                onClickShowInputDataDialog("請輸入出生日", view, InputType.TYPE_CLASS_NUMBER, 2);
                break;
        }

    }

    /**
     * Builds a cancel-only-by-button dialog for one birthday part. The OK handler rejects empty
     * input and "0" with a hint, shows the typed digits on the button, and stores the parsed
     * number in the matching birthdayIndex slot.
     */
    public void onClickShowInputDataDialog(String hint, View view,final int inputType,int filterNO) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(dialogView);

        TextView textView = dialogView.findViewById(R.id.textView1);
        final EditText userInputDialogEditText = dialogView.findViewById(
                R.id.editTextDialogUserInput);
        textView.setText(hint);
        switch (view.getId()) {
            case R.id.birthdayYear:
                final Button button0 = findViewById(R.id.birthdayYear);
                userInputDialogEditText.setInputType(inputType);
                userInputDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(filterNO)});
                alertDialogBuilderUserInput.setCancelable(false).setPositiveButton(
                        "確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Button button0 = findViewById(R.id.birthdayYear);
                                if (userInputDialogEditText.getText().toString().equals("") || userInputDialogEditText.getText().toString().equals("0")) {
                                    ShowAlertDialog("提示", "空白或0是無效的的值。");
                                } else {
                                    button0.setText(userInputDialogEditText.getText());
                                    try {
                                        String yearString = userInputDialogEditText.getText().toString();
                                        button0.setText(yearString);
                                        int year = Integer.valueOf(yearString);
                                        // Typed years are ROC years, so the 3-digit limit keeps
                                        // them below 1000 and they are always converted. For
                                        // example, "85" is stored as 1996.
                                        if (year < 1000)
                                            year += 1911;
                                        birthdayIndex[0] = year;//save data
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                break;
            case R.id.birthdayMonth:
                final Button button1 = findViewById(R.id.birthdayMonth);
                userInputDialogEditText.setInputType(inputType);
                userInputDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(filterNO)});
                alertDialogBuilderUserInput.setCancelable(false).setPositiveButton(
                        "確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Button button1 = findViewById(R.id.birthdayMonth);
                                if (userInputDialogEditText.getText().toString().equals("") || userInputDialogEditText.getText().toString().equals("0")) {
                                    ShowAlertDialog("提示", "空白或0是無效的的值。");
                                } else {

                                    button1.setText(userInputDialogEditText.getText());
                                    try {
                                        String monthString = userInputDialogEditText.getText().toString();
                                        button1.setText(monthString);
                                        // The month is stored exactly as typed; any range check is
                                        // left to the later send and date-parse steps.
                                        birthdayIndex[1] = Integer.valueOf(monthString);//save data
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                break;
            case R.id.birthdayDay:
                final Button button2 = findViewById(R.id.birthdayDay);
                userInputDialogEditText.setInputType(inputType);
                userInputDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(filterNO)});
                alertDialogBuilderUserInput.setCancelable(false).setPositiveButton(
                        "確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Button button2 = findViewById(R.id.birthdayDay);
                                if (userInputDialogEditText.getText().toString().equals("") || userInputDialogEditText.getText().toString().equals("0")) {
                                    ShowAlertDialog("提示", "空白或0是無效的的值。");
                                } else {
                                    button2.setText(userInputDialogEditText.getText());
                                    try {
                                        String dayString = userInputDialogEditText.getText().toString();
                                        button2.setText(dayString);
                                        birthdayIndex[2] = Integer.valueOf(dayString);//save data
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                break;
        }

        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        userInputDialogEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    alertDialogAndroid.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialogAndroid.show();
    }

    /**
     * Turns the stored year back into a ROC year for display. For example, year 1996, month 3 and
     * day 7 print as "85年03月07日"; a year not above 1000 is printed unchanged.
     */
    public String birthdayStringToPrint() {
        int gregorianYear=birthdayIndex[0];
        if(gregorianYear>1000)
            gregorianYear-=1911;
        return String.format(Locale.getDefault(),"%d年%02d月%02d日",gregorianYear,birthdayIndex[1],birthdayIndex[2]);
    }

    /**
     * Returns null when no year has been entered. Otherwise it builds "yyyy/MM/dd", for example
     * "1996/03/07", and parses it; a parse failure is printed and also yields null.
     */
    public Date birthdayToDate(){
        if(birthdayIndex[0]==-1) return null;
        int year=birthdayIndex[0];
        if(year<1000) year+=1911;
        String string=String.format(Locale.getDefault(),"%d/%02d/%02d",year,birthdayIndex[1],birthdayIndex[2]);
        // SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll into
        // the next year instead of failing.
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy/MM/dd");
        try {
            return sdfInput.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Untitled message with a no-op OK button. Unlike ShowAlertDialog, it stays cancelable and
     * leaves any progress dialog alone.
     */
    private void showMessage(String message){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(message);
        alertbox.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        alertbox.show();
    }

    /**
     * Used for flag 10145. Pressing OK closes this page through returnSelectPage, but dismissing
     * the dialog any other way keeps the page open.
     */
    private void showMessageAndReturn(String title,String message) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(title);
        alertbox.setMessage(message);
        alertbox.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        returnSelectPage();
                    }
                });
        alertbox.show();
    }
}
