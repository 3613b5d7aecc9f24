/*
 * Shows the saved appointment reminders in a list whose last row is an add button, and lets the
 * user open the setup screen or remove a reminder. Reminders come from a RemindHelper that is read
 * once in onCreate and reloaded whenever a started activity returns, after which addNewItem
 * rebuilds the adapter. Tapping a reminder row stores its position in nowSelectIndex, and the
 * confirm dialog later reads that field to pick the item to remove. Lifecycle callbacks forward
 * keep-alive, check and stop messages through the CommonFunction helper.
 */
package com.dradetor.hospital.register.ansn.remind;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.RemindHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RemindDataList extends CommonFunctionCallBackActivity {

    public ProgressDialog statusShower = null; private ListView base;
    private int nowSelectIndex, totalItmeCount;
    private int clinicID;
    private CommonFunction cf;
    final Context context = this;
    RemindHelper remindHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonview);
        // An intent extra of -1 means none was passed, so the index falls back to the value stored
        // in shared preferences under the same key.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1)
            clinicID = (new SharedPerferenceHelper(this, "clinicIndex")).getIntData("clinic Index");

        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2016, 1100, clinicID);

        base = this.findViewById(R.id.base);
        RelativeLayout topLayout = findViewById(R.id.top);
        // The header image is found by name from the one-based clinic number, so clinicID 0 gives
        // "insidepages01" in the mipmap resources.
        String curDrawType = String.format(Locale.US, "insidepages%02d", clinicID+1);
        topLayout.setBackgroundResource(getResources().getIdentifier(curDrawType, "mipmap", getPackageName()));
        cf.sendMessageToService(CommandPool.keepAlive);
        ImageButton returnButton = findViewById(R.id.ret);
        returnButton.setOnClickListener(returnToLastPage);
        
        //=========================讀取以前設的提醒===================================================
        remindHelper = new RemindHelper("tempPushID", this, "RemindPlst");
        // The reminder list must be read before its size is taken for totalItmeCount.
        remindHelper.remindListReader();
        totalItmeCount = remindHelper.getAllremind().size();
        // -1 marks that no row has been tapped yet.
        nowSelectIndex = -1;
        base = this.findViewById(R.id.base);
        base.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nowSelectIndex = position;
                // The argument order (month, day, department, doctor) must match the %d, %d, %s,
                // %s placeholders in the message below.
                Object[] args = {remindHelper.getAllremind().get(nowSelectIndex).getMonth(),
                                 remindHelper.getAllremind().get(nowSelectIndex).getDay(),
                                 remindHelper.getAllremind().get(nowSelectIndex).getDeptName(),
                                 remindHelper.getAllremind().get(nowSelectIndex).getDocName() };

                String message = String.format("確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?\n請注意，本功能僅為取消提醒，並不會取消門診，若是要取消門診掛號，請至\"查詢掛號\"功能取消。",
                           args);
                ShowCancelConfirmDialog("取消提醒", message);
            }
        });
        // Builds the first adapter from the reminders just read.
        addNewItem();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopService is sent here only when the helper is flagged as going to the next page,
        // which callBackFunctionRestart sets.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // The activity is already finishing, so the superclass is handed KEYCODE_0 instead of
            // the original back or home code.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are not checked: any return reloads the reminders and
        // rebuilds the list.
        remindHelper.reloadRemindList();
        addNewItem();
    }

    private void returnSelectPage() {
        finish();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        public void onClick(View v) {
            returnSelectPage();
        }
    };

    /**
     * Runs when the deletion progress dialog is cancelled; it closes the dialog and leaves the
     * page.
     */
    protected void cancel(boolean silence) {
        statusShower.dismiss();
        returnSelectPage();
    }
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // Setting the flag makes onStop send stopService as the activity finishes.
        if (cf != null)
            cf.setGoToNextPage(true);
        finish();
    }

    public void addNewItem() {
        // Any progress dialog still showing is closed before the list is rebuilt.
        if (statusShower != null)
        {
            if (statusShower.isShowing())
                statusShower.dismiss();
        }
        totalItmeCount = remindHelper.getAllremind().size();
        // One slot more than the reminder count leaves room for the trailing add row. The entries
        // stay null because getView reads each reminder from remindHelper and uses only the
        // position.
        String[] arrayString = new String[totalItmeCount+1];
        MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.registerlistitem, arrayString);
        base.setAdapter(adapter);
    }

    private void goToNextPage()
    {
        Intent intentSetting = new Intent();
        intentSetting.setClass(this, RemindDataSetup.class);
        // Request code 2016 starts the setup screen; when it returns, onActivityResult refreshes
        // the list.
        startActivityForResult(intentSetting, 2016);
    }
    //=======================Setup Remind ListView===========================================
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater=getLayoutInflater();
            // A new row is inflated on every call and convertView is not reused, so either branch
            // starts from the layout's default visibility.
            View row=inflater.inflate(R.layout.reminditem, parent, false);
            // The position equal to the reminder count is the extra slot: its memo area is hidden
            // and the add button is shown and wired to the setup screen.
            if (position==totalItmeCount)
            {
                LinearLayout memoLayout = row.findViewById(R.id.memoArea);
                memoLayout.setVisibility(LinearLayout.GONE);
                ImageButton addButton = row.findViewById(R.id.addNewRemind);
                addButton.setVisibility(ImageButton.VISIBLE);
                addButton.setOnClickListener(new ImageButton.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToNextPage();
                    }
                });
            }
            else {
                ClinicItem currentItem = remindHelper.getAllremind().get(position);
                TextView remindIndex = row.findViewById(R.id.remindIndex);
                // The unit name is indexed by the reminder's clinic id, and the label counts from
                // 1.
                remindIndex.setText(String.format("%s 提醒 %d", CommandPool.UnitName[currentItem.getClinidID()], position + 1));
                TextView dateString = row.findViewById(R.id.dateString);
                int theYear = currentItem.getYear();
                // Years below 1000 are taken as Minguo years and shifted to Gregorian, so 105
                // becomes 2016.
                if (theYear < 1000) theYear += 1911;
                Calendar curCal = Calendar.getInstance(Locale.TAIWAN);
                // Calendar months are zero-based, so a stored month of 3 is set as 2.
                curCal.set(theYear, currentItem.getMonth() - 1, currentItem.getDay());
                // EEEE adds the full weekday name in the Taiwan locale after the date.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy年M月dd日 EEEE", Locale.TAIWAN);
                dateString.setText(fmt.format(curCal.getTime()));
                TextView timeString = row.findViewById(R.id.timeString);
                // The stored time value is an index into the time-slot label table.
                timeString.setText(CommandPool.timeList[currentItem.getTime()]);
                TextView deptName = row.findViewById(R.id.deptName);
                deptName.setText(currentItem.getDeptName());
                TextView docName = row.findViewById(R.id.docName);
                docName.setText(String.format("%s 醫師", currentItem.getDocName()));
                TextView registerNo = row.findViewById(R.id.registerNo);
                registerNo.setText(String.format("看診號碼: %d", currentItem.getRegisterNo()));
                TextView remindNo = row.findViewById(R.id.remindNo);
                remindNo.setText(String.format("提醒號: %d", currentItem.getRemindNo()));
            }

            return row;
        }
    }

    private void ShowCancelConfirmDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
		
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cf.nslog("Cancal it");
                // The item comes from the position saved by the last row tap.
                ClinicItem curItem = remindHelper.getAllremind().get(nowSelectIndex);
                cancalRemindItem(curItem);
            }
        };	
        // A null listener means the negative button just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("確定", listen);
        builder.show();
    }

    private void cancalRemindItem(ClinicItem curItem)
    {
        // The dialog is indeterminate and cancelable; cancelling it goes through cancel(true),
        // which closes it and finishes the activity.
        statusShower = ProgressDialog.show(this, "刪除提醒", "刪除提醒作業進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
		
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        // Removal is handed to RemindHelper with this activity as its context.
        remindHelper.remindListRemove(this, curItem);
    }
}
