/*
 * Collects a patient ID and a password through tap-to-edit buttons and starts a CRM login for the
 * clinic passed in the intent. Each field button opens inputDataDialog, which writes the typed
 * text back onto that button. userLoginClick reads and validates both buttons, keeps the values in
 * tempIdNumber and tempUserPassword, shows a progress dialog and calls
 * crmHelper.startToGetLoginData. callBackFunction closes the dialog and then shows an error for
 * codes 7000 and 7001. On 7002 it stores a memo string with MemberManager and opens CRMMenu.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.UploadCRMMemoItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.Locale;

public class UserLogin extends CommonFunctionCallBackActivity {
    private ApplicationShare shareInstance;
    private CommonFunction cf;
    private ProgressDialog progressDialog;
    /**
     * Set from the fields when a login starts and read back in the 7002 branch of
     * callBackFunction, so they must be assigned before the request is sent.
     */
    private String tempIdNumber;
    private String tempUserPassword;
    private int clinicID;

    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userlogin);

        shareInstance = ((ApplicationShare)this.getApplication());
        shareInstance.setCurrentActivity(this);

        clinicID = getIntent().getIntExtra("clinic Index", -1);
        // Stored even when the extra is missing and the value is -1. Plan falls back to this value
        // when its own intent carries no clinic index.
        shareInstance.setClinicID(clinicID);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, true, 2036, 1100, clinicID);

        RelativeLayout top = this.findViewById(R.id.top);
        // clinicID 0 gives "insidepages01". A missing extra, -1, gives "insidepages00".
        String name="insidepages"+String.format(Locale.US, "%02d", (clinicID+1));
        int resID = getResources().getIdentifier(name, "mipmap", getPackageName());
        top.setBackgroundResource(resID);

        TextView memoTV = findViewById(R.id.memoTV);
        memoTV.setText(shareInstance.getMemo("memberCrmMessage"));
    }

    void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!cf.isGoToNextPage()){
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        // Sends stopService on every pause, while onStop sends it only when not moving to the next
        // page.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog(progressDialog); //要記得先把progressDialog dismiss, 否則會有window leak
        cf.stopIntent();
    }

    protected void cancel(final boolean abort) {
        dismissProgressDialog(progressDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                // Back or home here just finishes, returning to whatever screen started the login.
                finish();
                // pass a neutral key on so the default back handling does not run
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                finish();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any button wired to this handler closes the screen.
     */
    public void allFunctionkButtonlistener(View v) {
        finish();
    }


    @Override
    public void callBackFunction(int interruptID) {
        dismissProgressDialog(progressDialog);

        // Only 7002 sets gotoNextPage. 7000 and 7001 fill in message and fall through to the alert
        // with the fixed failure title. Any other code returns without showing an alert.
        boolean gotoNextPage = false;
        String title = "登入失敗";
        String message = "";
        final Intent intent = new Intent();

        switch(interruptID){
            case 7001:
                message = "請檢查填寫的資料是否正離";
                break;
            case 7000:
                message = "伺服器忙錄中，請稍後再試。";
                break;
            case 7002:
                // did and the token come from crmHelper after a successful login and are combined
                // with the credentials kept by userLoginClick. The resulting upload string goes to
                // MemberManager before the menu opens.
                String did = shareInstance.crmHelper.getDid();
                UploadCRMMemoItem memoItem = new UploadCRMMemoItem();
                memoItem.setUid(tempIdNumber);
                memoItem.setDid(did);
                memoItem.setPwd(tempUserPassword);
                memoItem.setLogin(true);
                memoItem.setToken(shareInstance.crmHelper.getToken());
                MemberManager.getInstance().setMemoString(memoItem.toUploadString());

                intent.setClass(this, CRMMenu.class);
                gotoNextPage = true;
                break;
            default:
                return;
        }
        if(gotoNextPage){
            startActivity(intent);
            finish();
        }else{
            showAlertMessage(title, message);
        }
    }

    public void inputDataDialog(final View v){

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        TextView title = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        // Button tags are numbers counted from 1001. Tag "1001" gives 0, the ID prompt, and "1002"
        // gives 1, the password prompt. Any other number leaves the layout's default title and no
        // length filter, and a non-numeric tag makes parseInt throw.
        int tag = Integer.parseInt(v.getTag().toString()) - 1001;
        switch(tag){
            case 0:
                title.setText("請輸入病歷號/身分證號/居留證號");
                // The ID field takes at most 10 characters in this dialog and the password at
                // most 20, matching the limits in userLoginClick.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case 1:
                title.setText("請輸入密碼");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
        }

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",new DialogInterface.OnClickListener() {
                    // The text is stored on the tapped button itself, which is where
                    // userLoginClick reads it.
                    public void onClick(DialogInterface dialog,int id) {
                        Button button = (Button) v;
                        button.setText(userInput.getText());
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Keeps the soft keyboard visible once the input field gains focus.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();
    }

    private void showAlertMessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("確定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public void userLoginClick(View v){
        Button idButton = findViewById(R.id.idNumber);
        Button passwordButton = findViewById(R.id.userPassword);
        // Values are trimmed, so input made only of spaces counts as empty.
        String id = idButton.getText().toString().trim();
        String password = passwordButton.getText().toString().trim();

        String title = "";
        String errorMessage = "";
        // title serves as the error flag: a non-empty title means show the alert and stop. Both
        // fields empty gives both prompts joined by a newline. The length checks run only when
        // both fields are filled, so an 11-character ID or a 21-character password fails here.
        if(id.length() == 0 || password.length()==0){
            if(id.length() == 0){
                errorMessage = "請輸入病歷或身分證字號\n";
            }
            if(password.length() == 0){
                errorMessage = errorMessage + "請輸入密碼";
            }
            title = "欄位不能為空";
        }else{
            if(id.length() > 10){
                errorMessage = "病歷或身分證字號欄位不正確\n";
                title = "欄位不正確";
            }
            if(password.length() > 20){
                errorMessage = errorMessage + "密碼欄位不正確\n";
                title = "欄位不正確";
            }
        }

        if(title.length()>0){
            showAlertMessage(title, errorMessage);
            return;
        }

        tempIdNumber = id;
        tempUserPassword = password;

        // The dialog can be cancelled with back but not by touching outside it. Cancelling runs
        // cancel, which only dismisses the dialog and leaves the request below untouched.
        progressDialog = ProgressDialog.show(context, "", "登入中", true,true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog stays up until callBackFunction runs, since that method dismisses it before
        // handling codes 7000 to 7002.
        shareInstance.crmHelper.startToGetLoginData(id, password);
    }

    public void userCleanFieldClick(View v){
        Button idButton = findViewById(R.id.idNumber);
        Button passwordButton = findViewById(R.id.userPassword);
        // Clears only the button text. tempIdNumber and tempUserPassword keep their last values.
        idButton.setText("");
        passwordButton.setText("");
    }

    /**
     * Logs under the class's simple name and skips null messages.
     */
    public void nslog(String msg) {
        if (msg != null) //在這裡加上 Log 的判斷
            Log.d(this.getClass().getSimpleName(),msg);
    }
}
