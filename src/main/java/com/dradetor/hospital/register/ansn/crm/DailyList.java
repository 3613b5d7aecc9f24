/*
 * Runs a screen with three record tabs whose lists fill the container R.id.replaceFragment by
 * swapping fragments. A tab tap in onClick shows a progress dialog, records the chosen DailyType
 * and asks shareInstance.crmHelper to fetch that list. The result comes back through
 * callBackFunction as a numeric code, which closes the dialog and puts the matching list fragment
 * in place, or shows a network alert. The insert/update toggle button switches the same container
 * between a list fragment and its edit fragment. currentDailyType and currentListViewPosition are
 * kept here so the fragments can read them and scroll back after an edit.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackFragmentActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.Locale;

public class DailyList extends CommonFunctionCallBackFragmentActivity {

    /**
     * Record kind and mode; getValue returns the number given in each declaration. In the shown
     * code only the three plain kinds (dailytypebs, dailytypebp, dailytypebmi) are ever set, and
     * dailyListInsertOrUpdateClick treats each kind's three values alike.
     */
    public enum DailyType {

        /**
         *  血糖。
         */
        dailytypebs(0),

        /**
         血糖新增。
         */
        dailytypebsinsert(1),

        /**
         血糖更新。
         */
        dailytypebsupdate(2),

        /**
         *  血壓。
         */
        dailytypebp(3),

        /**
         *  血壓更新。
         */
        dailytypebpupdate(4),

        /**
         *  血壓新增。
         */
        dailytypebpinsert(5),

        /**
         *  身體質量指數。
         */
        dailytypebmi(6),

        /**
         *  身體質量指數更新。
         */
        dailytypebmiupdate(7),

        /**
         *  身體質量指數新增。
         */
        dailytypebmiinsert(8);

        /**
         * The numbers follow no single pattern across kinds: blood sugar has insert (1) before
         * update (2), while blood pressure and BMI have update before insert, so numeric order
         * cannot tell insert from update.
         */
        private final int value;

        public int getValue(){return this.value;}

        DailyType(int value){
            this.value = value;
        }
    }

    /**
     *  前一個被按下的按鈕。
     */
    private View lastPressView;

    /**
     *  當前的按鈕。
     */
    private View currentPressButton;

    /**
     * First visible row of the current list. onClick resets it to 0 on each tab change; the BMI
     * list fragment stores the row here when scrolling stops or a row's update button is pressed,
     * and on restart scrolls back only when it is non-zero.
     */
    private int currentListViewPosition;

    public int getCurrentListViewPosition() {
        return currentListViewPosition;
    }

    public void setCurrentListViewPosition(int currentListViewPosition) {
        this.currentListViewPosition = currentListViewPosition;
    }

    /**
     * Chosen in onClick from the tapped tab; dailyListInsertOrUpdateClick reads it to pick which
     * list or edit fragment to show.
     */
    private DailyType currentDailyType;

    public DailyType getCurrentDailyType() {
        return currentDailyType;
    }

    public void setCurrentDailyType(DailyType currentDailyType) {
        this.currentDailyType = currentDailyType;
    }

    /**
     *  共享參數的實體。
     */
    private ApplicationShare shareInstance;

    /**
     *  診所編號。
     */
    private int clinicID;

    /**
     *  官網公用函式的宣告。
     */
    private CommonFunction cf;

    /**
     *  進度条的宣告。
     */
    private ProgressDialog progressDialog;

    /**
     *  目前畫面的context。
     */
    private Context context;

    /**
     * The framework creates activities through a public no-argument constructor; all setup happens
     * in onCreate.
     */
    public DailyList()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments look their views up through this activity, so a replaced list must leave
        // the view tree before the next one starts, as the classic fragment manager ensures.
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);

        // 必須在setContentView之前呼叫。
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 設置view
        setContentView(R.layout.dailylist);
        // Kept for ProgressDialog.show in onClick.
        context = this;

        // 設置共享資料目前的Activity
        shareInstance = (ApplicationShare)getApplication();
        // Done before the onClick call at the end of onCreate starts the first fetch.
        shareInstance.setCurrentFragmentActivity(this);

        Intent intent = getIntent();
        // -1 marks a missing extra, in which case the clinic ID already held by the application
        // object is used.
        clinicID = intent.getIntExtra("clinic Index", -1);
        if (clinicID == -1)
            clinicID = shareInstance.getClinicID();

        // 載入官網java file成員函式。
        cf = new CommonFunction(getClass().getSimpleName(), this, true, 2036, 1100, clinicID);

        // 背景顯示要看的圖片。
        ImageView imageTitle = findViewById(R.id.topImage);
        // Builds a two-digit, one-based name: clinicID 0 gives "insidepages01", clinicID 9 gives
        // "insidepages10". If no such mipmap exists, getIdentifier returns 0 and
        // setBackgroundResource(0) leaves no background.
        String resourceName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        int resourceID = getResources().getIdentifier(resourceName, "mipmap", getPackageName());
        imageTitle.setBackgroundResource(resourceID);

        // Acts as a tap on the blood sugar tab, so the screen opens on that list with its fetch
        // already started.
        onClick(findViewById(R.id.ib_BS));
    }

    /**
     *  關掉進度条。
     * @param progressDialog 務必是當前正在進行的進度条。
     */
    void dismissProgressDialog(ProgressDialog progressDialog){
        // progressDialog stays null until the first onClick, and dismissing is skipped for a
        // dialog that is no longer showing.
        if(progressDialog != null) {
            if (progressDialog.isShowing())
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
        // 沒有切換到下一頁時，通知背景服務。
        if (!cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        // 離開該頁面時通知背景服務。
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    // <此段落，將進度條放到使用者可以按退出鍵，取消時所要做的事情。>ZH_TW

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still on screen when the activity is destroyed, for example
        // after goBack finishes it while a fetch is pending.
        dismissProgressDialog(progressDialog);
        cf.stopIntent();
    }

    protected void cancel(boolean forceCancel)
    {
        // Called from the progress dialog's cancel listener set in onClick; it closes the dialog
        // only and makes no call to crmHelper.
        dismissProgressDialog(progressDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a loading dialog showing, Back only closes the dialog. Otherwise Back or Home
        // leaves for CRMMenu, and keyCode is replaced with KEYCODE_0 so the base handler does not
        // also process the key as Back. The two outer branches differ only in whether a dialog
        // object exists yet.
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                goBack();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            goBack();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    // </此段落，將進度條放到使用者可以按退出鍵，取消時所要做的事情。>ZH_TW


    /**
     *  回到最上一層的activity。
     */
    private void goBack()
    {
        // Starts CRMMenu explicitly and finishes this activity, so Back from the menu does not
        // return here.
        Intent nextActivity = new Intent();
        nextActivity.setClass(this, CRMMenu.class);
        startActivity(nextActivity);
        finish();
    }

    // <按鈕事件設置>ZH_TW

    /**
     *  go back 按鈕事件。
     * @param view
     */
    public void goBackClick(View view){
        goBack();
    }

    /**
     *  更新或取消時，要做的動作。
     * @param view
     */
    public void dailyListInsertOrUpdateClick(View view){
        // view is the insert/update toggle, and its selected state means the edit fragment is
        // showing. When selected, the list fragment comes back; when not, the edit fragment is
        // shown with no arguments, unlike the BMI row update button, which passes
        // ListItemPosition. The state is then flipped, so two taps go from list to edit and back
        // to list. Only one block runs, since currentDailyType holds one value.
        if (getCurrentDailyType() == DailyType.dailytypebs ||
                getCurrentDailyType() == DailyType.dailytypebsupdate ||
                getCurrentDailyType() == DailyType.dailytypebsinsert)
        {
            //  視覺按鈕的變化
            if (view.isSelected()) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment = new DailyListBSFragment();
                ft.replace(R.id.replaceFragment, replaceFragment);
                ft.commit();
            }
            else {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment = new DailyListBSUpdateOrInsertFragment();
                ft.replace(R.id.replaceFragment, replaceFragment);
                ft.commit();
            }
            view.setSelected(!view.isSelected());
        }

        if (getCurrentDailyType() == DailyType.dailytypebp ||
                getCurrentDailyType() == DailyType.dailytypebpupdate ||
                getCurrentDailyType() == DailyType.dailytypebpinsert)
        {
            //  視覺按鈕的變化
            if (view.isSelected()) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment = new DailyListBPFragment();
                ft.replace(R.id.replaceFragment, replaceFragment);
                ft.commit();
            }
            else {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment = new DailyListBPUpdateOrInsertFragment();
                ft.replace(R.id.replaceFragment, replaceFragment);
                ft.commit();
            }
            view.setSelected(!view.isSelected());
        }

        if (getCurrentDailyType() == DailyType.dailytypebmi ||
                getCurrentDailyType() == DailyType.dailytypebmiupdate ||
                getCurrentDailyType() == DailyType.dailytypebmiinsert)
        {
            //  視覺按鈕的變化
            if (view.isSelected()) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment = new DailyListBMIFragment();
                ft.replace(R.id.replaceFragment, replaceFragment);
                ft.commit();
            }
            else {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment = new DailyListBMIUpdateOrInsertFragment();
                ft.replace(R.id.replaceFragment, replaceFragment);
                ft.commit();
            }
            view.setSelected(!view.isSelected());
        }

    }

    /**
     *  設定按鈕事件。
     * @param view 發出按下訊號的物件。
     */
    public void onClick(final View view) {

        // While the toggle is selected, that is while an edit fragment is showing, a tab tap
        // returns here with no highlight change, dialog or fetch.
        currentPressButton = view;
        ImageButton switchButton = findViewById(R.id.bt_dailyListInsertOrUpdate);
        if (switchButton.isSelected()) return;

        // The worker thread only posts to the UI thread to move the selected highlight from the
        // previous tab to this one. The post reads currentPressButton when it runs, so a newer tap
        // made before then is the one highlighted.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (lastPressView!= null)
                            lastPressView.setSelected(false);

                        currentPressButton.setSelected(true);
                        lastPressView = currentPressButton;
                    }
                });
            }
        }).start();
        // Indeterminate and cancelable; it stays up until callBackFunction, onDestroy or a cancel
        // closes it, and a cancel goes through cancel(true).
        progressDialog = ProgressDialog.show(context, "", "載入中", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });

        // Taps outside no longer cancel it; Back still does, since it was shown as cancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        // Each new list starts at its top; the BMI fragment restores a saved row only when it is
        // non-zero.
        setCurrentListViewPosition(0);
        // An id other than the three tabs leaves the type unchanged and starts no fetch, so the
        // dialog stays until cancelled.
        switch (view.getId()){
            case R.id.ib_BP:
                setCurrentDailyType(DailyType.dailytypebp);
                shareInstance.crmHelper.startToGetBPList();
                break;
            case R.id.ib_BMI:
                setCurrentDailyType(DailyType.dailytypebmi);
                shareInstance.crmHelper.startToGetBMIList();
                break;
            case R.id.ib_BS:
                setCurrentDailyType(DailyType.dailytypebs);
                shareInstance.crmHelper.startToGetBSList();
                break;
            default:
                break;
        }

    }

    // </按鈕事件設置>ZH_TW




    /**
     * 背景作業完成後的回呼。
     */
    @Override
    public void callBackFunction(int whichFunction) {
        // Closed first for every code, including codes not handled below.
        dismissProgressDialog(progressDialog);
        switch (whichFunction){

            // 網路或取得資料錯誤。
            case 7000:
            // 7000 falls through to 7001, so both show the same network alert.
            case 7001:
                showAlertMessage("網路問題", "目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;

            // 取得血糖資料完成。
            case 7013:

                // Clears the toggle so a later dailyListInsertOrUpdateClick opens the edit
                // fragment, then shows the fresh blood sugar list. 7016 and 7019 do the same for
                // blood pressure and BMI.
                ImageButton insertOrUpdateButton = findViewById(R.id.bt_dailyListInsertOrUpdate);
                insertOrUpdateButton.setSelected(false);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment = new DailyListBSFragment();
                ft.replace(R.id.replaceFragment, replaceFragment);
                ft.commit();

                break;

            // 取得血壓資料完成。
            case 7016:

                ImageButton insertOrUpdateButton_bp = findViewById(R.id.bt_dailyListInsertOrUpdate);
                insertOrUpdateButton_bp.setSelected(false);

                FragmentTransaction ft_bp = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment_bp = new DailyListBPFragment();
                ft_bp.replace(R.id.replaceFragment, replaceFragment_bp);
                ft_bp.commit();

                break;

            // 取得BMI資料完成。
            case 7019:

                ImageButton insertOrUpdateButton_bmi = findViewById(R.id.bt_dailyListInsertOrUpdate);
                insertOrUpdateButton_bmi.setSelected(false);

                FragmentTransaction ft_bmi = getSupportFragmentManager().beginTransaction();
                Fragment replaceFragment_bmi = new DailyListBMIFragment();
                ft_bmi.replace(R.id.replaceFragment, replaceFragment_bmi);
                ft_bmi.commit();

                break;

            // Re-fetches the blood-sugar list, which is shown when 7013 arrives. 7015 and 7017
            // lead to 7016 the same way, and 7018 and 7020 lead to 7019.
            case 7012:
                shareInstance.crmHelper.startToGetBSList();
                break;

            case 7014:
                shareInstance.crmHelper.startToGetBSList();
                break;

            case 7015:
                shareInstance.crmHelper.startToGetBPList();
                break;

            case 7017:
                shareInstance.crmHelper.startToGetBPList();
                break;

            case 7018:
                shareInstance.crmHelper.startToGetBMIList();
                break;

            case 7020:
                // The toast shows this literal text, not a string resource.
                Toast.makeText(getApplicationContext(), "CRMDeleteBMIListItemSuccess", Toast.LENGTH_SHORT).show();
                shareInstance.crmHelper.startToGetBMIList();
                break;
            default:

                break;
        }
    }

    /**
     *  出現AlertDialog用的函式，message只有一個確定按鈕，點一下就離開。
     * @param titleName 對話框的標題。
     * @param messageContent 對話框的訊息。
     */
    private void showAlertMessage(String titleName, String messageContent)
    {
        // Not cancelable, so it closes only through its single button, whose empty listener relies
        // on the dialog dismissing itself when a button is pressed.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(titleName);
        normalDialog.setMessage(messageContent);
        normalDialog.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.setCancelable(false);
        normalDialog.show();
    }
}
