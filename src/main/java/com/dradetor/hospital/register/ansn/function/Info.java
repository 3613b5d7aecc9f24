/*
 * Shows an information screen for one clinic: the header image chosen from the intent's clinic
 * index and the app's version name read from the package manager. A CommonFunction built in
 * onCreate handles logging, service checks and stop messages through the lifecycle. The return
 * button, back and home all just finish the activity. callBackFunction lets the common layer close
 * the screen with result code 1902 when it reports request code 1903.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.Locale;

public class Info extends CommonFunctionCallBackActivity {
    public ProgressDialog statusShower=null;
    final Context context = this;
    private int clinicID;

    CommonFunction commonFunction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, since window features have to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        this.clinicID = getIntent().getIntExtra("clinic Index", -1);
        commonFunction=new CommonFunction(getClass().getSimpleName(),this,false,
                2002,
                1100,
                this.clinicID);

        RelativeLayout topview=findViewById(R.id.top);
        // Same naming as the other screens: clinicID 2 gives insidepages03, and a name with no
        // matching mipmap yields id 0 and no background.
        String resName=String.format(Locale.US,"insidepages%02d",clinicID+1);
        int currentRes=getResources().getIdentifier(resName,"mipmap", getPackageName());
        topview.setBackgroundResource(currentRes);

        ImageButton retView=findViewById(R.id.ret);
        retView.setOnClickListener(returnToLastPage);

        commonFunction.startLog(CommandList.FlurryID);
        commonFunction.checkService();

        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks only for basic package info; a versionName of 1.0 shows as Ver:1.0, and
            // on NameNotFoundException the label keeps its layout text.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView textView=findViewById(R.id.verText);
            textView.setText("Ver:"+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onStart() {
        // Runs on every start, so on first launch logging is started both here and in onCreate.
        commonFunction.startLog(CommandList.FlurryID);
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Here the stop message is sent only when the next-page flag is set; returnSelectPage in
        // this class does not set it.
        if(commonFunction.isGoToNextPage())
            commonFunction.sendMessageToService(CommandPool.stopService);
    }
    @Override
    protected void onResume() {
        super.onResume();
        commonFunction.checkService();
    }

    @Override
    protected void onPause() {
        commonFunction.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commonFunction.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // hand a neutral key to the default handling instead
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    private final View.OnClickListener returnToLastPage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };

    private void returnSelectPage(){
        this.finish();
    }

    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    @Override
    public void callBackFunction(int requestCode){
        super.callBackFunction(requestCode);
        // statusShower starts out null and is public, so it is checked before being dismissed.
        if(statusShower!=null && statusShower.isShowing())
            statusShower.dismiss();
        // Only request code 1903 closes the screen, passing result 1902 with an empty intent back
        // to the caller.
        if(requestCode==1903){
            this.setResult(1902, new Intent());
            this.finish();
        }
    }

    protected void cancel(boolean bun){
        returnSelectPage();
    }

}
