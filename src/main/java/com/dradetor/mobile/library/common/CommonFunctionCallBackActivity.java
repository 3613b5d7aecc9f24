/*
 * Base activity that locks the screen to portrait without a title, shows a progress dialog, and
 * routes every "leave" action to backToMenu, which subclasses can override and which finishes by
 * default. Canceling the progress dialog with Back, pressing Home or Back, or tapping a view bound
 * to returnToMenu all end in backToMenu. The ICallbackUtils methods forward to finish, showCover
 * and hideCover.
 */
package com.dradetor.mobile.library.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.mobile.library.data.ICallbackUtils;

public class CommonFunctionCallBackActivity extends AppCompatActivity implements ICallbackUtils{

    protected final Context context = this;
    /**
     * Holds the most recent dialog from showCover, which hideCover dismisses.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void coverCancel() {
        hideCover();
        backToMenu();
    }

    protected void showCover(String title, String value) {
        // Cancelable, so Back cancels it and runs coverCancel, which closes the screen; touches
        // outside are ignored.
        progressDialog = ProgressDialog.show(this, title, value, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                coverCancel();
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void hideCover() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Has the single-View signature needed to serve as a click handler.
     */
    public void returnToMenu(View view) {
        backToMenu();
    }

    protected void backToMenu() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                backToMenu();
                // After backToMenu runs, the key code is swapped for KEYCODE_0 so the superclass
                // does not also handle Back.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void navBaseActivityFinish() {
        finish();
    }

    @Override
    public void showProgress(String title, String value) {
        showCover(title, value);
    }

    @Override
    public void hideProgress() {
        hideCover();
    }
}
