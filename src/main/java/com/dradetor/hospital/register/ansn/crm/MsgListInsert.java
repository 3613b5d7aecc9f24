/*
 * Lets the user compose one message and send it through the shared crmHelper. The text is edited
 * in a popup dialog capped at 60 characters and copied into tv_msgContent on OK. Sending rejects
 * an empty text; otherwise it shows a progress dialog and passes the text to startToInsertMsgList.
 * callBackFunction then reports success with code 7010, which returns to a fresh MsgList, or a
 * network error with 7000 or 7001, which keeps the text for a retry. Lifecycle and key handling
 * follow MsgList, but leaving goes back to MsgList.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.Locale;

public class MsgListInsert extends CommonFunctionCallBackActivity {

    private Context context;
    private int clinicID;
    private CommonFunction cf;
    /**
     * Set only in msgSendClick, so it stays null until the first send and onKeyDown takes its
     * outer else branch until then.
     */
    private ProgressDialog progressDialog;
    private ApplicationShare shareInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msglistinsert);


        this.context = this;
        shareInstance = (ApplicationShare) getApplication();
        shareInstance.setCurrentActivity(this);

        // -1 marks a missing extra; the app-wide clinic ID is used instead.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            clinicID = shareInstance.getClinicID();
        }
        cf = new CommonFunction(getClass().getSimpleName(), this, true, 2036,
                1100, clinicID);

        RelativeLayout top = findViewById(R.id.top);
        // Example: clinic index 2 selects "insidepages03" as the header background.
        String picName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        top.setBackgroundResource(getResources().getIdentifier(picName, "mipmap", getPackageName()));

    }

    /**
     * Safe to call with a null or hidden dialog, which is the case when nothing was sent yet.
     */
    void dismissProgressDialog(ProgressDialog progressDialog_) {
        if ((progressDialog_ != null) && progressDialog_.isShowing()) {
            progressDialog_.dismiss();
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

        // stopService is sent on stop only when cf does not report a move to a next page.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, pairing with the stopService sent in onPause.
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
        dismissProgressDialog(progressDialog);
        cf.stopIntent();

    }

    /**
     * Only dismisses the dialog; the insert request already handed to crmHelper is not withdrawn,
     * so its callback can still arrive.
     */
    protected void cancel(boolean isCanceled) {
        dismissProgressDialog(progressDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while sending only closes the dialog; otherwise back or home return to MsgList and
        // super receives 7 instead of the original key code.
        if (progressDialog != null) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
                goBack();
                keyCode = 7;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            goBack();
            keyCode = 7;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a new MsgList, which requests the list again, and finishes this screen.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.setClass(MsgListInsert.this, MsgList.class);
        startActivity(intent);
        MsgListInsert.this.finish();
    }

    public void goBackClick(View v) {
        goBack();
    }

    @Override
    public void callBackFunction(int what) {
        // Dismissed first for every code, including unhandled ones.
        dismissProgressDialog(progressDialog);
        switch (what) {
            case 7010:
                // Not cancelable, so the user must press OK, which opens a fresh MsgList and
                // finishes this screen.
                new AlertDialog.Builder(context).setTitle("留言").setMessage("發送成功").setNegativeButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), MsgList.class);
                                startActivity(intent);
                                finish();

                            }
                        }).setCancelable(false).show();
                break;
            case 7000:
            case 7001:
                // The text in tv_msgContent is left unchanged, so the user can send it again.
                new AlertDialog.Builder(context).setTitle("網路問題").setMessage("發送失敗，請檢查網路連線是否可以使用並稍後再試。").setNegativeButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).setCancelable(false).show();
                break;
        }

    }

    /**
     * Builds an edit dialog prefilled with the current message and places the cursor at the end of
     * the text.
     */
    public void inputDataDialog(View v) {
        LayoutInflater li = LayoutInflater.from(context);
        View yourView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(yourView);
        final TextView textView1 = yourView.findViewById(R.id.textView1);
        final EditText userInput = yourView.findViewById(R.id.editTextDialogUserInput);

        DigitsKeyListener dkl = new DigitsKeyListener(false, true);
        final TextView tv_msgContent = findViewById(R.id.tv_msgContent);

        textView1.setText("留言");
        userInput.setText(tv_msgContent.getText());
        userInput.setSelection(userInput.getText().length());
        // The filter is applied after the prefill, so it limits later edits to 60 characters.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // OK copies the edited text back; cancel leaves tv_msgContent untouched.
                        tv_msgContent.setText(userInput.getText());
                    }
                }).setNegativeButton("取消",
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
                    // Forces the soft keyboard open as soon as the input field gains focus.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.show();

    }

    public void msgSendClick(View v) {

        String msgText = ((TextView) findViewById(R.id.tv_msgContent)).getText().toString();

        // Only an exactly empty string is rejected; a message made only of spaces, such as " ", is
        // still sent.
        if (msgText.equals("")) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("留言內容不能為空，請填寫訊息。").setNegativeButton("確定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).setCancelable(false).show();
        } else {
            // Stored in the field so callBackFunction, cancel, onKeyDown and onDestroy can dismiss
            // it.
            progressDialog = ProgressDialog.show(context, "", "發送中", true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    cancel(true);
                }
            });

            progressDialog.setCanceledOnTouchOutside(false);
            shareInstance.crmHelper.startToInsertMsgList(msgText);
        }
    }

    /**
     * Clears the message; the thread only posts the change to the UI thread.
     */
    public void msgReNewClick(final View v) {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((TextView) findViewById(R.id.tv_msgContent)).setText("");
                    }
                });
            }
        });
        t1.start();
    }

}
