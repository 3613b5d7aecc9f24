/*
 * Shows the saved refill reminders in a ListView and lets the user remove one or go on to add a
 * new one. The list has one row per reminder, read from the RefillRemindHelper, plus a last row
 * with an add button that opens RefillRemindDataSetup for a result. When that page returns,
 * onActivityResult re-reads the stored list and addNewItem rebuilds the adapter. Tapping a
 * reminder row stores its position in nowSelectIndex and asks for confirmation. On confirm, the
 * reminder is removed through the helper while a cancelable progress dialog shows.
 */
package com.dradetor.hospital.register.ansn.refillremind;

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
import com.dradetor.mobile.register.common.libary.RefillRemindHelper;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;
import com.dradetor.mobile.register.common.libary.data.RefillTimesItem;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import java.util.Locale;

public class RefillRemindDataList extends CommonFunctionCallBackActivity {

    /**
     * Built in onCreate with the class name and clinicID, then used for service messages, service
     * checks and logging in every lifecycle callback.
     */
    private CommonFunction cf;
    private int clinicID;
    public ProgressDialog statusShower = null;
    final Context context = this;
    private RefillRemindHelper remindHelper;
    /**
     * Position of the last tapped reminder row. It is set before the confirm dialog opens and read
     * when the user confirms. It stays -1 until a row is tapped.
     */
    private int nowSelectIndex;
    private ListView base;
    /**
     * Number of stored reminders when the adapter was last built. getView treats the position
     * equal to this count as the add-button row, so it must be refreshed before each new adapter
     * is set.
     */
    private int  totalItmeCount;

   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonview);
        // A missing extra gives -1, which falls back to the clinic index saved in the
        // "clinicIndex" shared preferences.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            SharedPerferenceHelper helper = new SharedPerferenceHelper(RefillRemindDataList.this, "clinicIndex");
            clinicID = helper.getIntData("clinic Index");
        }
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2016, 1100, clinicID);
        base = findViewById(R.id.base);
        RelativeLayout maxLayout =findViewById(R.id.top);
        // The header image is looked up by name from the 1-based clinic number, for example
        // clinicID 0 gives "insidepages01" in the mipmap resources.
        String topViewName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        maxLayout.setBackgroundResource(getResources().getIdentifier(topViewName, "mipmap", getPackageName()));
        cf.sendMessageToService(CommandPool.keepAlive);
        findViewById(R.id.ret).setOnClickListener(returnToLastPage);
        remindHelper = new RefillRemindHelper("tempPushID", RefillRemindDataList.this, "RefillRemindPlst");
        // The stored list must be read before it is counted or indexed below.
        remindHelper.refillRemindListReader();
        totalItmeCount = remindHelper.getAllremind().size();
        nowSelectIndex = -1;
        base = findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nowSelectIndex = position;
                RefillRemindItem item = remindHelper.getAllremind().get(position);
                // The confirmation text combines the unit name, indexed by the reminder's own
                // clinic ID, with its department name.
                String message = String.format("確定要取消 %s%s 的慢籤領藥提醒",CommandPool.UnitName[item.getClinicID()],item.getDeptName());
                ShowCancelConfirmDialog("取消提醒", message);
            }
        });
        addNewItem();
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }
    
    @Override
    protected void  onStop(){
        super.onStop();
        // Here stopService is sent only when the next-page flag is set. onPause below sends it on
        // every pause.
        if(cf.isGoToNextPage()){
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void  onResume(){
        super.onResume();
        cf.checkService();        
    }

    @Override
    protected void  onPause(){
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean  onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both finish the page. The key code is then replaced with KEYCODE_0 so the
        // superclass does not also treat the press as Back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Reload the reminder list when returning from the setup page
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked, so any activity returning here causes a
        // re-read and a rebuild.
        remindHelper.refillRemindListReader();    
        addNewItem();
    }

    private void returnSelectPage() {
        finish();
    }

    /**
     * Runs when the user cancels the removal progress dialog. It closes the dialog and leaves the
     * page.
     */
    protected void cancel(boolean b){
        statusShower.dismiss();
        returnSelectPage();
        
    }
    
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    

    /**
     * Marks the next-page flag before finishing, so the onStop check above sends stopService.
     */
    public void  callBackFunctionRestart(){
        super.callBackFunctionRestart();
        if(cf != null){
            cf.setGoToNextPage(true);
        }
        finish();
    }
    
    /**
     * The String array only fixes the row count. getView ignores the array values and reads each
     * reminder from remindHelper by position.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resulte = null;
            LayoutInflater inflater = getLayoutInflater();
             // The last row reuses the one-time layout, hides its memo area and shows only the add
             // button.
             if(position == totalItmeCount){
                resulte = inflater.inflate(R.layout.refillremind1timeitem, parent, false);
                LinearLayout item = resulte.findViewById(R.id.memoArea);
                item.setVisibility(View.GONE);
                ImageButton addNewButton = resulte.findViewById(R.id.addNewRemind);
                addNewButton.setVisibility(View.VISIBLE);
                addNewButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        goToNextPage();
                    }
                });
            }else{
                RefillRemindItem item = remindHelper.getAllremind().get(position);
                // Layout by refill count: 2 uses the one-block layout, 3 the two-block layout, and
                // any other value the three-block layout. For example, a reminder with 3 refills
                // gets two date blocks, filled from list entries 0 and 1.
                if (item.getRefillTimes() == 2){
                    resulte = inflater.inflate(R.layout.refillremind1timeitem, parent, false);
                }else if (item.getRefillTimes() == 3){
                    resulte = inflater.inflate(R.layout.refillremind2timeitem, parent, false);
                }else{
                    resulte = inflater.inflate(R.layout.refillremind3timeitem, parent, false);
                }
                String titleString = String.format("%s\n看診日期:%s 天數:%d",
                        CommandPool.UnitName[item.getClinicID()],
                        item.getClinicDay().toDateString(),item.getRefillDays());
                TextView textView = resulte.findViewById(R.id.remindTitle);
                textView.setText(titleString);
                // Entry 0 of the remind-day list fills the first block, labelled as the second
                // suggested pickup date, with its start and end days.
                RefillTimesItem firstTime = item.getRefillRemindDay().get(0);
                textView = resulte.findViewById(R.id.remindIndex);
                textView.setText(item.getDeptName() + " / 第二次建議領藥日");
                textView = resulte.findViewById(R.id.startDateString);
                textView.setText(firstTime.getStartDay().toFullDateString());
                textView = resulte.findViewById(R.id.stopDateString);
                textView.setText(firstTime.getEndDay().toFullDateString());
                // A count of 3 or more fills the second block from entry 1. Only a count of
                // exactly 4 also fills the third block from entry 2.
                if(item.getRefillTimes() >= 3){
                    firstTime = item.getRefillRemindDay().get(1);
                    textView = resulte.findViewById(R.id.remindIndex2);
                    textView.setText(item.getDeptName() + " / 第三次建議領藥日");
                    textView = resulte.findViewById(R.id.startDateString2);
                    textView.setText(firstTime.getStartDay().toFullDateString());
                    textView = resulte.findViewById(R.id.stopDateString2);
                    textView.setText(firstTime.getEndDay().toFullDateString());
                }                    
                if(item.getRefillTimes() == 4){
                    firstTime = item.getRefillRemindDay().get(2);
                    textView = resulte.findViewById(R.id.remindIndex3);
                    textView.setText(item.getDeptName() + " / 第四次建議領藥日");
                    textView = resulte.findViewById(R.id.startDateString3);
                    textView.setText(firstTime.getStartDay().toFullDateString());
                    textView = resulte.findViewById(R.id.stopDateString3);
                    textView.setText(firstTime.getEndDay().toFullDateString());
                }  
            }
            return resulte;
        }
    }

    public void addNewItem(){
        // Any progress dialog still showing is closed before the list is rebuilt.
        if((statusShower != null) && statusShower.isShowing()){
            statusShower.dismiss();
        }
        totalItmeCount = remindHelper.getAllremind().size();        
        // One row per reminder plus a last row holding the add button
        String []items = new String [totalItmeCount  + 1];
        // The registerlistitem resource ID is only handed to the superclass, because getView
        // inflates its own layouts.
        MyCustomAdapter arrayAdapter = new MyCustomAdapter(RefillRemindDataList.this, R.layout.registerlistitem ,items);
        base.setAdapter(arrayAdapter);
    }    

    private void goToNextPage(){
        Intent intent = new Intent();
        intent.setClass(RefillRemindDataList.this,RefillRemindDataSetup.class);
        // Request code 2016 makes the setup page's return reach onActivityResult, which reloads
        // the list.
        startActivityForResult(intent,2016);
    }

    private void  ShowCancelConfirmDialog(String title, String messega){
        AlertDialog.Builder builder = new AlertDialog.Builder(RefillRemindDataList.this);
        builder.setTitle(title);
        builder.setMessage(messega);
        DialogInterface.OnClickListener oKlisenter = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                cf.nslog("Cancal it");
                // The reminder is looked up again by the stored tap position when the user
                // confirms.
                RefillRemindItem tempItem = remindHelper.getAllremind().get(nowSelectIndex);
                cancalRemindItem(tempItem);
            }
        };
        // The negative button has no listener, so it only closes the dialog.
        builder.setNegativeButton("取消", null);        
        builder.setPositiveButton("確定",oKlisenter);
        builder.show();
    }

    private void cancalRemindItem(RefillRemindItem tempItem){
        // The dialog is indeterminate and cancelable. Cancelling it calls cancel(true), which
        // finishes this page.
        statusShower = ProgressDialog.show(RefillRemindDataList.this,
                "刪除提醒", 
                "刪除提醒作業進行中，請稍候", true, true,
                new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        remindHelper.remindListRemove(RefillRemindDataList.this, tempItem);
    }    
}
