/*
 * Shows the lab results for one date at a time, drawn from the report data held by the shared
 * application object. onCreate resolves the clinic index, builds the CommonFunction helper, picks
 * the top background, copies the per-date map and the date list, and calls showData. showData
 * looks up the items for selectedDateIndex, puts that date in the search bar, swaps the list
 * header and binds a new LabsAdapter. Choosing a date in searchBarClick changes the index and runs
 * showData again. The lifecycle callbacks pass start, pause, resume, stop and destroy events on to
 * cf.
 */
package com.dradetor.hospital.register.ansn.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.crm.LabListDisplayRSItem;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReportList extends CommonFunctionCallBackActivity {

    private final Context context = this;
    private List<String> mDateList;
    /**
     * Index into mDateList of the date on screen; it starts at 0, so the first date is shown on
     * entry, and only the date picker changes it.
     */
    private int selectedDateIndex = 0;
    /**
     * Keyed by the same date strings that mDateList holds, so showData can look up items with a
     * list entry.
     */
    private HashMap<String, ArrayList<LabListDisplayRSItem>> mDisplayItemListByDate;
    private ApplicationShare shareInstance;
    private LabsAdapter LabsAdapter;
    /**
     * The header now attached to the list, kept so showData can remove it before adding a new one;
     * without this each date change would stack another header.
     */
    private View lastHeader;
    private int clinicID;
    private CommonFunction cf;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //移除標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_list);

        shareInstance = (ApplicationShare) getApplication();
        shareInstance.setCurrentActivity(this);

        Intent intent = getIntent();
        // A missing "clinic Index" extra yields -1, which falls back to the app-wide clinic ID;
        // the same key is sent on to ReportHistory.
        clinicID = Integer.valueOf(intent.getIntExtra("clinic Index", -1));
        if (clinicID == -1) {
            clinicID = shareInstance.getClinicID();
        }
        // Must be built here because onStart, onResume and the other callbacks use cf, and
        // onCreate runs before them.
        cf = new CommonFunction(getClass().getSimpleName(), this, true, 2036, 1100, clinicID);

        String packageName = getPackageName();
        RelativeLayout topLay = findViewById(R.id.top);
        // The index is shown 1-based with two digits: clinicID 0 gives "insidepages01" and
        // clinicID 9 gives "insidepages10"; if no mipmap has that name, getIdentifier returns 0.
        String picString = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        int id = getResources().getIdentifier(picString, "mipmap", packageName);
        topLay.setBackgroundResource(id);
        //抓取資料
        mDisplayItemListByDate = shareInstance.reportHelper.getDisplayItemListByDate();
        mDateList = shareInstance.reportHelper.getDateList();

        showData();

    }

    private void showCover(String title, String msg) {
        // Any dialog already showing is dismissed first, so only one progress dialog is held in
        // the field at a time.
        hideCover();
        progressDialog = ProgressDialog.show(this, title, msg, true, false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideCover() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onStart() {
        // Logging starts before super.onStart, so it covers the whole visible period.
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();


        // The stop command is sent only when cf does not report a move to a next page; onPause
        // sends it with no such check.
        if (!cf.isGoToNextPage()) {

            cf.sendMessageToService(CommandPool.stopService);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so it follows each stop command sent in onPause.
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


    /**
     * 按照Android鍵的動作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                goBack();
                // 已自行處理，改傳其他鍵碼給父類別以略過預設的返回動作
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        finish();
    }

    public void goBackClick(View view) {
        goBack();
    }

    private void showData() {

        //檢查是否有檢驗資料項目
        if (mDisplayItemListByDate.size() == 0) {
            showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
            return;
        }

        // selectedDateIndex has to be a valid index into mDateList; it is either the start value 0
        // or the row chosen in the date picker.
        String date = mDateList.get(selectedDateIndex);
        ArrayList<LabListDisplayRSItem> displayRSItemArrayList = mDisplayItemListByDate.get(date);
        // A date in the list with no entry in the map leaves the screen unchanged and shows a
        // connection alert instead.
        if (displayRSItemArrayList == null) {
            showAlertMessage("網路問題", "目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。");
            return;
        }

        TextView searchTV = findViewById(R.id.ib_searchBar);
        searchTV.setText(date);

        ListView listView = findViewById(R.id.lv_labs);
        View header = getLayoutInflater().inflate(R.layout.report_list_header, null);
        if (lastHeader != null) {
            listView.removeHeaderView(lastHeader);
        }
        lastHeader = header;
        // Passing false makes the header unselectable; it takes list position 0, so each adapter
        // row sits one position lower in the ListView.
        listView.addHeaderView(header, null, false);

        // A new adapter is built for each date and replaces the old one, so no list from the
        // previous date is reused.
        LabsAdapter = new LabsAdapter(context, displayRSItemArrayList);
        listView.setAdapter(LabsAdapter);

    }



    public void historyIBOnClick(View v) {
        // Only the presence of history text is checked here; ReportHistory receives just the
        // clinic index.
        String msg = shareInstance.reportHelper.getHistoryData();
        if (TextUtils.isEmpty(msg)) {
            //跳出沒有資訊的dialog
            showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
        } else {
            Intent intent = new Intent();
            intent.putExtra("clinic Index", clinicID);
            intent.setClass(context, ReportHistory.class);
            startActivity(intent);
        }
    }




    public void searchBarClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The array keeps mDateList's order, so the tapped row maps directly to a list index:
        // tapping the third date gives which = 2.
        String[] dates = mDateList.toArray(new String[0]);
        builder.setTitle("請選擇日期");
        builder.setItems(dates, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedDateIndex = which;
                showData();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 跳出只有確定的AlertDialog，扣住背景事件。
     *
     * @param title   為Dialog的標題
     * @param message 為Dialog的內容
     */
    private void showAlertMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("確定", null);
        // Not cancelable, so only the 確定 button closes it; that button has no listener and just
        // dismisses.
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Turns the item list into rows of two kinds, section titles and lab results, decided by each
     * item's type.
     */
    public static class LabsAdapter extends BaseAdapter {
        private final ArrayList<LabListDisplayRSItem> list;
        private final Context context;

        public LabsAdapter(Context context, ArrayList<LabListDisplayRSItem> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its ID, since items carry no ID of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused; a new row is inflated for every call.
            LabListDisplayRSItem item = list.get(position);
            // 類型 0 為檢驗資料，其餘皆為段落標題
            if (item.getType() != 0) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View convertView1 = inflater.inflate(R.layout.report_list_title_item, null);
                TextView titleTV = convertView1.findViewById(R.id.tv_mainTitle);

                titleTV.setText(item.getTitle());
                convertView = convertView1;
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View convertView1 = inflater.inflate(R.layout.report_list_item, null);
                TextView titleTV = convertView1.findViewById(R.id.tv_labTitle);
                TextView resultTV = convertView1.findViewById(R.id.tv_labResultValue);

                ViewGroup refLL = convertView1.findViewById(R.id.refLL);
                TextView refTV = convertView1.findViewById(R.id.tv_labRefValue);

                titleTV.setText(item.getTitle());
                resultTV.setText(item.getResultValue());
                // The reference row and the result colour are set only when the item asks for a
                // reference: white when in range, red otherwise.
                if (item.isShowRef()) {
                    refLL.setVisibility(ViewGroup.VISIBLE);
                    refTV.setText(item.getRefValue());

                    if (item.isInRange()) {
                        resultTV.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        resultTV.setTextColor(Color.parseColor("#FF0000"));
                    }
                } else {
                    // GONE also frees the row's space, and clearing the text leaves no stale
                    // reference value.
                    refLL.setVisibility(ViewGroup.GONE);
                    refTV.setText("");
                }

                convertView = convertView1;
            }

            return convertView;
        }


    }

}
