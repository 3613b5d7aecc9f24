/*
 * Shows a clinic's upcoming consulting sessions as a horizontal strip of date buttons above a list
 * of that date's sessions, and starts booking for a chosen session. On creation it asks the
 * background service (via CommonFunction) for message 4001; callBackFunction(Bundle) then reads
 * the clinic lines saved under SharedPreferences "booking", groups them by day index in
 * nowShowClinicList and builds the date strip. Choosing a date calls showItemDetail, which sorts
 * that day's items, inserts time-slot header rows and fills the ListView through MyCustomAdapter.
 * Tapping a bookable row opens a confirm dialog that starts OnLineBookingSetupDataInput; the
 * shared goToNextPage flag decides whether onStop also stops the service.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity
{
    /**
     * Kept so anonymous listeners can pass the activity as a Context.
     */
    private final Context context = this;
    private ListView base;
    private ProgressDialog statusShower;
    private CommonFunction cf;
    private ApplicationShare share;
    private String nowShowDeptName;
    private int clinicID;
    /**
     * The session chosen in askForSureBookingDialog; it is later sent to the service and to the
     * next activity, so it must be set before either happens.
     */
    private ClinicItem targetClinicItem;
    private String memoString;
    /**
     * Sessions grouped by the String form of ClinicItem.getDayIndex(); one key becomes one date
     * button.
     */
    private HashMap<String, ArrayList<ClinicItem>> nowShowClinicList;
    /**
     * Rows of the ListView in order, with header items mixed in; a list position indexes this
     * directly, and the position equal to its size is the trailing memo row.
     */
    private ArrayList<ClinicItem> nowShowListItemByType;
    private int nowShowIndex;
    /**
     * Position in itemKeys of the highlighted date button; its button carries the tag nowSelect +
     * 1000.
     */
    private int nowSelect;
    /**
     * Sorted keys of nowShowClinicList, so itemKeys.get(nowSelect) is the selected day.
     */
    private ArrayList<String> itemKeys;
    private int[] allItems;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglist);
        // The clinic index comes from the launching Intent, and the saved "clinicIndex" preference
        // is used when the extra is missing (-1).
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            SharedPerferenceHelper sph = new SharedPerferenceHelper(this, "clinicIndex");
            clinicID = sph.getIntData("clinic Index");
        }
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100, clinicID);
        share = (ApplicationShare) getApplication();
        RelativeLayout topLayout = this.findViewById(R.id.top);
        // Header images are numbered from 1, so clinicID 0 gives "insidepages01" and clinicID 11
        // gives "insidepages12".
        int temp = clinicID + 1;
        String s_temp = String.format(Locale.US, "insidepages%02d", temp);
        topLayout.setBackgroundResource(this.getResources().getIdentifier(s_temp, "mipmap", this.getPackageName()));
        nowShowClinicList = new HashMap<>();
        nowShowListItemByType = new ArrayList<>();
        itemKeys = new ArrayList<>();
        // Cancelling this wait dialog goes through cancel(true), which closes the page instead of
        // leaving an empty list.
        statusShower = ProgressDialog.show(this, "更新門診資訊", "等待最新門診資訊", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        statusShower.setCanceledOnTouchOutside(false);
        ImageButton returnBtn = this.findViewById(R.id.ret);
        returnBtn.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        base = findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // Cleared here so that, unless a later step sets it again before leaving, onStop
                // treats the page as backgrounded and stops the service.
                cf.setGoToNextPage(false);
                // The closing memo row has no item behind it.
                if (arg2 == nowShowListItemByType.size()) return;
                ClinicItem listItem = nowShowListItemByType.get(arg2);
                // Only rows with a doctor name can be booked; other rows ignore taps.
                if(listItem.getDocName()!=null){
                    // Sessions whose time is past the booking window get dialog 10 instead of a
                    // confirmation.
                    boolean nowBookingCheck = AboutTimeClass.canBooking(
                            listItem.getYear(),
                            listItem.getMonth(),
                            listItem.getDay(),
                            listItem.getTime());
                    if(nowBookingCheck){
                        askForSureBookingDialog(listItem);
                    }else{
                        ShowAlertDialog(10);
                    }
                }
            }
        });
        // 更新出診狀態
        cf.sendMessageToService(4001);
        share.showPopupMessage(context, 1);
    }

    protected void cancel(boolean b)
    {
        // Dismiss before finishing so the dialog is not left attached to a finishing activity.
        statusShower.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume()
    {
        cf.checkService();
        super.onResume();
    }

    private void returnSelectPage()
    {
        // Marks the exit as deliberate so onStop does not send the stop command a second time
        // after onPause.
        cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onPause()
    {
        // Runs on every pause, whatever goToNextPage says; onResume calls checkService to restore
        // it.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        if (!cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and Home both leave the page; keyCode is then replaced with KEYCODE_0 so the
        // default back handling in super does not act on an activity that is already finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunction(Bundle msg)
    {
        // Codes are handled as they stand: 4001 loads the timetable, 10124 and 10121 show error
        // dialogs, and 10122 forwards the service's booking replies to the next page.
        int messageCode = msg.getInt("Intent.Flag");
        if (messageCode == 4001) {
            SharedPreferences pre = getSharedPreferences("booking", MODE_PRIVATE);
            String clinicData = pre.getString("clinic", "null");
            // The stored text holds one session per line; the "null" default stands in for a
            // missing entry.
            String[] mList = clinicData.split("\n");
            // Cleared so a repeated 4001 reply replaces the data rather than adding to it.
            nowShowClinicList.clear();
            for (String aMList : mList) {
                // Lines of three characters or fewer, such as the empty piece after a trailing
                // newline, are skipped.
                if (aMList.length() > 3) {
                    ClinicItem ci = new ClinicItem(aMList);
                    String index = String.valueOf(ci.getDayIndex());
                    ArrayList<ClinicItem> targetList = nowShowClinicList.get(index);
                    if (targetList == null) {
                        targetList = new ArrayList<>();
                    }
                    targetList.add(ci);
                    // put is needed because a newly created list is not yet in the map; for an
                    // existing list it is a harmless re-put.
                    nowShowClinicList.put(index, targetList);
                }
            }
            showDateSelectItem();
            if (statusShower != null && statusShower.isShowing()) {
                statusShower.dismiss();
            }
        } else if (messageCode == 10124) {
            ShowAlertDialog(7);
        } else if (messageCode == 10121) {
            ShowAlertDialog(11);
        } else if (messageCode == 10122) {
            if (statusShower != null && statusShower.isShowing()) {
                statusShower.dismiss();
            }
            // Carries the same extras as the confirm dialog's path, but with the result strings
            // filled from the service message instead of empty.
            Intent next = new Intent();
            next.setClass(this, OnLineBookingSetupDataInput.class);
            next.putExtra("Online booking Para Value", targetClinicItem);
            next.putExtra("clinic Index", clinicID);
            next.putExtra("type", "timetable");
            next.putExtra("OnLine booking User Count", msg.getString("OnLine booking User Count"));
            next.putExtra("OnLine booking step1 result", msg.getString("OnLine booking step1 result"));
            next.putExtra("OnLine booking result", msg.getString("OnLine booking result"));
            cf.setGoToNextPage(true);
            startActivityForResult(next, 2011);
        }
    }

    /**
     * Rebuilds the date strip from scratch: each key adds a RelativeLayout holding an image button
     * with a centred column of year, month/day and weekday texts, followed by a 4-pixel spacer
     * FrameLayout.
     */
    private void showDateSelectItem(){
        FrameLayout.LayoutParams lpall = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpall.gravity = Gravity.CENTER;

        lpall.setMargins(0,0,10,0);

        FrameLayout.LayoutParams lpall2 = new FrameLayout.LayoutParams(4, LayoutParams.WRAP_CONTENT);
        lpall2.gravity = Gravity.CENTER;

        // The text columns take the width of the unselected button image so the labels line up
        // over the button.
        BitmapDrawable bd_weekday = (BitmapDrawable)getResources().getDrawable(R.mipmap.timetable0201);
        int BitMapWidth = bd_weekday.getIntrinsicWidth() ;
        LinearLayout.LayoutParams lpall3 = new LinearLayout.LayoutParams(BitMapWidth, LayoutParams.WRAP_CONTENT);
        lpall3.topMargin = 2;
        lpall3.bottomMargin = 2;

        lpall3.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams lpall4 = new LinearLayout.LayoutParams(BitMapWidth, LayoutParams.WRAP_CONTENT);
        lpall4.gravity = Gravity.CENTER;


        RelativeLayout.LayoutParams lpall5 = new RelativeLayout.LayoutParams(BitMapWidth, LayoutParams.WRAP_CONTENT);
        lpall5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        LinearLayout functionLayout = this.findViewById(R.id.functionLayout);
        boolean firstTime = true;
        Set<String> weekDayIndex = nowShowClinicList.keySet();
        itemKeys = new ArrayList<>(weekDayIndex);
        // The keys are day indexes of equal length (ROC yyymmdd), so string order is date order.
        Collections.sort(itemKeys);
        functionLayout.removeAllViews();

        // Tags start at 1000, so the third date gets tag 1002 and maps back to nowSelect 2 in the
        // click listener.
        int index = 1000;
        for(String keyName:itemKeys){
            ArrayList<ClinicItem> listData = nowShowClinicList.get(keyName);
            ClinicItem firstItem = listData.get(0);
            RelativeLayout innerFunctionLayout = new RelativeLayout(this);
            innerFunctionLayout.setLayoutParams(lpall);
            functionLayout.addView(innerFunctionLayout);
            ImageButton backGroundItem = new ImageButton(this);
            // The first date starts highlighted (timetable0202) and selected, so every rebuild
            // selects the earliest date again.
            if (firstTime) {
                backGroundItem.setBackgroundResource(R.mipmap.timetable0202);
                nowSelect = 0;
                firstTime = false;
            }else{
                backGroundItem.setBackgroundResource(R.mipmap.timetable0201);
            }
            innerFunctionLayout.addView(backGroundItem);
            backGroundItem.setTag(index++);
            backGroundItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout functionLayout = findViewById(R.id.functionLayout);
                    // The previously highlighted button is found through its tag and reset before
                    // the tapped one is highlighted, so only one button looks selected.
                    ImageButton backGroundItem = (ImageButton)functionLayout.findViewWithTag(nowSelect+1000);
                    backGroundItem.setBackgroundResource(R.mipmap.timetable0201);

                    nowSelect = Integer.parseInt(v.getTag().toString())-1000;
                    backGroundItem = (ImageButton)functionLayout.findViewWithTag(nowSelect+1000);
                    backGroundItem.setBackgroundResource(R.mipmap.timetable0202);

                    showItemDetail(nowSelect);
                }
            });

            LinearLayout innerFunctionLayout2 = new LinearLayout(this);
            innerFunctionLayout2.setLayoutParams(lpall5);
            innerFunctionLayout2.setOrientation(LinearLayout.VERTICAL);
            innerFunctionLayout.setPadding(0,4,4,0);
            innerFunctionLayout2.setBackgroundColor(Color.TRANSPARENT);
            innerFunctionLayout.addView(innerFunctionLayout2);
            TextView innerText = new TextView(this);
            innerText.setLayoutParams(lpall4);
            innerText.setText(String.format("%d年", firstItem.getYear()));
            innerText.setTextColor(Color.WHITE);
            innerText.setGravity(Gravity.CENTER);
            innerText.setTextSize(14);
            innerText.setBackgroundColor(Color.TRANSPARENT);
            innerFunctionLayout2.addView(innerText);
            innerText = new TextView(this);
            innerText.setLayoutParams(lpall3);
            innerText.setText(String.format("%d月%d日", firstItem.getMonth(), firstItem.getDay()));
            innerText.setGravity(Gravity.CENTER);
            innerText.setTextColor(Color.WHITE);
            innerText.setTextSize(14);
            innerFunctionLayout2.addView(innerText);
            innerText = new TextView(this);
            innerText.setLayoutParams(lpall4);
            innerText.setText(firstItem.getWeekDayName());
            innerText.setTextColor(Color.WHITE);
            innerText.setTextSize(14);
            innerText.setGravity(Gravity.CENTER);
            innerFunctionLayout2.addView(innerText);
            FrameLayout flayout1 = new FrameLayout(this);
            flayout1.setLayoutParams(lpall2);
            functionLayout.addView(flayout1);
        }
        // With no keys the list is left as it was, and itemKeys.get(0) is never called on an empty
        // list.
        if (!itemKeys.isEmpty()) {
            showItemDetail(nowSelect);
        }
    }
    
    /**
     * index is a position in itemKeys; the chosen day's list is sorted in place by
     * toComparatorString before rows are built.
     */
    private void showItemDetail(int index){
        String keyString = itemKeys.get(index);
        ArrayList<ClinicItem> dataList = nowShowClinicList.get(keyString);

        Collections.sort(dataList, new Comparator< ClinicItem >(){
            public int compare(ClinicItem o1, ClinicItem o2) {
                return o1.toComparatorString().compareTo(o2.toComparatorString());
            }
        });
        nowShowListItemByType.clear();
        // first list position of each time slot, 999 when the slot is empty
        int[] timeIndex = new int[3];
        timeIndex[0] = 999;
        timeIndex[1] = 999;
        timeIndex[2] = 999;
        int tempIndex = 0;
        for(ClinicItem ci:dataList){
            // getTime() is used as an index into timeIndex, so regular items must have a time of
            // 0, 1 or 2; the smallest position seen for each slot is kept.
            if(tempIndex<timeIndex[ci.getTime()]){
                timeIndex[ci.getTime()] = tempIndex;
            }
            tempIndex++;
        }
        // insert a header item (time 41..43) before the first item of each time slot
        int i=0,j=0;
        for(i=0;i<dataList.size();i++){
            ClinicItem ci = dataList.get(i);
            while(j<3){
                if(timeIndex[j] ==999){
                    j++;
                    continue;
                }
                if(timeIndex[j] == i){
                    ClinicItem temp = new ClinicItem();
                    temp.setTime(41 + j);
                    nowShowListItemByType.add(temp);
                    j++;
                }
                break;
            }
            nowShowListItemByType.add(ci);
        }
        if(nowShowListItemByType.size()>0){
            // The String array exists only to set the row count: one row per item plus one for the
            // memo; getView ignores its contents and reads nowShowListItemByType.
            MyCustomAdapter adapter = new MyCustomAdapter(this,R.layout.onlineclinichourlistitem1,new String[nowShowListItemByType.size()+1]);
            base.setAdapter(adapter);
        }
    }

    @Override
    public void callBackFunctionRestart()
    {
        super.callBackFunctionRestart();
        cf.nslog("Get restart message");
        // A restart message closes the page after dismissing any wait dialog.
        if (statusShower != null && statusShower.isShowing()) statusShower.dismiss();
        returnSelectPage();
    }

    @Override
    public void callBackFunction(int messageType)
    {
        // Each of the listed failure codes shows dialog 7; other codes only dismiss the wait
        // dialog.
        super.callBackFunction(messageType);
        if (statusShower.isShowing())
            statusShower.dismiss();
        switch (messageType) {
            case 10114:
            case 10115:
            case 10121:
                ShowAlertDialog(7);
                break;
            case 10124:
                ShowAlertDialog(7);
                break;
        }
    }

    /**
     * Dismissing any wait dialog first keeps the alert from sitting under a spinner; index picks a
     * fixed title and message pair.
     */
    private void ShowAlertDialog(int index){
        if (statusShower != null && statusShower.isShowing()) {
            statusShower.dismiss();
        }
        AlertDialog.Builder temp = new AlertDialog.Builder(this);
        switch(index){
            case 0:
                temp.setTitle("日期錯誤");
                temp.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                temp.setTitle("順序錯誤");
                temp.setMessage("請先選擇看診日期");
                break;
            case 4:
                temp.setTitle("日期錯誤");
                temp.setMessage("選擇提示時間過久，請重新選擇");
            case 5:
                temp.setTitle("傳輸錯誤");
                temp.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 10:
                temp.setTitle("日期錯誤");
                temp.setMessage("該時段已經不接受掛號，請重新選擇");
                break;
            case 3:
                temp.setTitle("門診時間錯誤");
                temp.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 7:
                temp.setTitle("日期錯誤");
                temp.setMessage("查無該科別的日期，可能是預約時間已過，請重新選擇");
                break;
            case 8:
                temp.setTitle("掛號失敗");
                temp.setMessage("可能原因有\n1.開放預約號已滿或是尚未開放掛號\n2.該醫師請假或調整看診時段,請於門診時間電洽服務檯查詢");
                break;
            case 11:
                temp.setTitle("掛號失敗");
                temp.setMessage("發生不明錯誤，請稍候再試");
                break;
            case 2:
                temp.setTitle("請稍候");
                temp.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 9:
                temp.setTitle("輸入錯誤");
                temp.setMessage("請詳細檢查是否有欄位尚未輸入");
                break;
        }
        // The empty listener is enough, because an AlertDialog button closes the dialog by
        // default.
        temp.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        temp.show();
    }
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
        {
            super(context,textViewResourceId,objects);
        }

        @Override
    	public View getView(int position, View convertView, ViewGroup parent)
       {
            LayoutInflater inflater = getLayoutInflater();
            // The position just past the last item is the memo row, filled from the shared
            // "timetable" memo.
            if(position == nowShowListItemByType.size()){

                View row=inflater.inflate(R.layout.onlineclinichourlistitem, parent, false);
                TextView memoText = row.findViewById(R.id.memo);
                memoText.setText("看診說明:\n" + share.getMemo("timetable"));
                memoText.setVisibility(View.VISIBLE);
                return row;
            }else{
                ClinicItem currentClinicItem = nowShowListItemByType.get(position);

                // Header items have times above 40; time 42 loads the "timetable0402" image, and
                // getIdentifier returns 0 when no such image exists, so the background is then
                // left unset.
                if(currentClinicItem.getTime() > 40){
                    View row=inflater.inflate(R.layout.onlineclinichourlistitem1, parent, false);
                    ImageView timeTable = row.findViewById(R.id.weekday);
                    String timeName = String.format(Locale.US,"timetable04%02d", (currentClinicItem.getTime() - 40));
                    int mapID = getResources().getIdentifier(timeName, "mipmap", getPackageName());
                    if(mapID>0)
                        timeTable.setBackgroundResource(mapID);
                    return row;
                }

                View row=inflater.inflate(R.layout.onlineclinichourlistitem2, parent, false);
                TextView docName = row.findViewById(R.id.docName);

                String docNameString = currentClinicItem.getDocName();
                // A doctor name stored as the text "null" is shown as blank.
                if(!docNameString.equals("null")){
                    docName.setText(docNameString);
                }else{
                    docName.setText("");
                }
                TextView memoText = row.findViewById(R.id.memo);
                String memo = String.format("%s %s",
                        currentClinicItem.getDeptName(),
                        currentClinicItem.getConsultingHour().replaceAll("：", ":"));
                // Status 1, 2 and 3 add a note to the memo line; status 0 adds nothing and is the
                // only status askForSureBookingDialog will confirm.
                if (currentClinicItem.getStatus() == 1) {
                    memo += " 停診";
                } else if (currentClinicItem.getStatus() == 2) {
                    memo += " 停止掛號";
                } else if (currentClinicItem.getStatus() == 3) {
                    memo += " 額滿";
                }
                memoText.setText(memo);
                return row;
            }
        }

    }
    private final View.OnClickListener showPage = new View.OnClickListener(){
        public void onClick(View v){
            // Tags here hold 1-based positions, so allItems[nowShowIndex-1] is the view ID of the
            // button to deselect before v becomes the selected one and the current day is redrawn.
            int select = Integer.parseInt(v.getTag().toString());
            if(nowShowIndex!=select){
                ImageButton timeTable = findViewById(allItems[nowShowIndex-1]);
                timeTable.setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                timeTable = (ImageButton)v;
                timeTable.setSelected(true);
                showItemDetail(nowSelect);
            }
        }
    };
    private final View.OnClickListener returnToLastPage = new View.OnClickListener(){
        public void onClick(View v){
            returnSelectPage();
        }
    };

    private void askForSureBookingDialog(ClinicItem targetClinicItem){
        // Only status 0 sessions get a confirmation; others produce no dialog.
        if(targetClinicItem.getStatus() == 0){
            this.targetClinicItem = targetClinicItem;
            AlertDialog.Builder temp = new AlertDialog.Builder(this);
            temp.setTitle("掛號確認");
            temp.setMessage(targetClinicItem.toAskBookingString());
            temp.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    switch(which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // 這裡是確認的部份
                            Intent next = new Intent();
                            next.setClass(context, OnLineBookingSetupDataInput.class);
                            // Read through the field rather than the parameter, which is the same
                            // object stored on the line above.
                            next.putExtra("Online booking Para Value", OnLineClinicHourList.this.targetClinicItem);
                            next.putExtra("clinic Index", clinicID);
                            next.putExtra("type", "timetable");
                            // Empty result strings mark this as a direct start, unlike the 10122
                            // path that passes the service's replies.
                            next.putExtra("OnLine booking User Count", "");
                            next.putExtra("OnLine booking step1 result", "");
                            next.putExtra("OnLine booking result", "");
                            cf.setGoToNextPage(true);
                            startActivityForResult(next, 2011);
                            break;
                    }
                }
            });
            temp.setNegativeButton("取消",null );
            temp.show();
        }
    }
    /**
     * Free-text form of ShowAlertDialog with the same wait-dialog dismissal and close-only button.
     */
    private void showAlertDialog(String title,String message){
        if (statusShower != null && statusShower.isShowing()) {
            statusShower.dismiss();
        }
        AlertDialog.Builder temp = new AlertDialog.Builder(this);
        temp.setTitle(title);
        temp.setMessage(message);
        temp.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        temp.show();
    }
    /**
     * Sends command 3004 with targetClinicItem to the service behind a cancellable wait dialog;
     * targetClinicItem must be set first, and cancelling closes the page through cancel(true).
     */
    private void startAskBookingList(){
        statusShower = ProgressDialog.show(this, "讀取中", "等待該門診掛號資訊", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        statusShower.setCanceledOnTouchOutside(false);
        Bundle temp = new Bundle();
        temp.putInt("Intent.Flag", 3004);
        temp.putParcelable("Online booking Para Value", targetClinicItem);
        cf.sendMessageToService(temp);
    }
}
