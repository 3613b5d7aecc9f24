/*
 * Shows the BMI records held by shareInstance.crmHelper in the list view R.id.lv_DailyList,
 * looking all views up through the hosting DailyList rather than its own root. onStart fills the
 * date range fields and wires three buttons that scroll to the first record dated on or before
 * today, a week ago or a month ago. It then attaches DailyAdapter. Each row's delete button asks
 * for confirmation and then calls startToDeleteBMIListItem, and its update button swaps this
 * fragment for DailyListBMIUpdateOrInsertFragment. The scroll position is saved into DailyList so
 * the list can return to the same row after editing.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyListBMIFragment extends Fragment {

    /**
     *  用來除錯用的tag。
     */
    private static final String TAG = DailyListBMIFragment.class.getSimpleName();

    /**
     *  全域變數。
     */
    private ApplicationShare shareInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout attributes on the XML root that need a parent's
        // LayoutParams are not applied.
        return inflater.inflate(R.layout.dailylistbmifragment, null);
    }

    /**
     * Rebuilds the adapter from crmHelper's current list and scrolls to the position. The worker
     * thread only posts back to the UI thread, and the post does nothing if getActivity() is null
     * when it runs.
     */
    public void showListViewWithPositon(final int listViewPosition)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                final FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (getActivity() == null) return;
                        ListView dailyListView = getActivity().findViewById(R.id.lv_DailyList);
                        ArrayList<DailyListBMIItem> dailyListItems = shareInstance.crmHelper.getDailyListBMIItems();
                        BaseAdapter myAdapter = new DailyAdapter(getActivity(), dailyListItems);
                        dailyListView.setAdapter(myAdapter);
                        dailyListView.setSelection(listViewPosition);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStart(){

        super.onStart();

        // Must be set before any use below; the row delete listener and showListViewWithPositon
        // also read this field later.
        shareInstance = (ApplicationShare)getActivity().getApplication();

        // 沒有資料。
        if (shareInstance.crmHelper.getDailyListBMIItems().size() == 0)
        {
            // With no records the alert is shown and onStart returns before the date fields,
            // buttons, adapter and scroll listener are set up.
            showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }
        // The from field shows the last record's date and the to field the first record's; with
        // items 0 to 2, from gets item 2 and to gets item 0.
        String oldestDate = shareInstance.crmHelper.getDailyListBMIItems().get(0).getMeasure_date();
        String latestDate = shareInstance.crmHelper.getDailyListBMIItems()
                .get(shareInstance.crmHelper.getDailyListBMIItems().size() - 1).getMeasure_date();

        // 設定日期欄位。
        TextView fromDateTextView = getActivity().findViewById(R.id.bt_fromDate);
        TextView toDateTextView = getActivity().findViewById(R.id.bt_toDate);
        fromDateTextView.setText(latestDate);
        toDateTextView.setText(oldestDate);

        // <指定日期找資料。>ZH_TW
        final ImageButton todayButton = getActivity().findViewById(R.id.bt_today);
        final ImageButton lastWeekButton = getActivity().findViewById(R.id.bt_lastWeek);
        final ImageButton lastMonthButton = getActivity().findViewById(R.id.bt_lastMonth);
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar cal = Calendar.getInstance();
                // Today as yyyy-MM-dd, the form the loop below parses as its reference.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
                String currentDate = sdf.format(cal.getTime());

                // Declared outside the loop, so afterwards index is the first record dated on or
                // before the reference, or the list size when none matches. Date.compareTo returns
                // -1, 0 or 1, so the test means earlier or equal.
                int index = 0;
                for (index = 0; index < shareInstance.crmHelper.getDailyListBMIItems().size(); index++)
                {
                    String measure_date = shareInstance.crmHelper.getDailyListBMIItems().get(index).getMeasure_date();

                    // Record dates are held as "yyyy年MM月dd日" text and parsed on each pass, and the
                    // reference text is parsed again on each pass as well.
                    Date measureDate = DateTool.stringToDate(measure_date, "yyyy年MM月dd日");
                    Date referenceDate = DateTool.stringToDate(currentDate, "yyyy-MM-dd");
                    if (measureDate.compareTo(referenceDate) == -1 || measureDate.compareTo(referenceDate) == 0)
                    {
                        break;
                    }
                }
                showListViewWithPositon(index);
            }
        });

        lastWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            String currentDate;
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);      //获取年
            int month = cal.get(Calendar.MONTH) + 1;   //获取月份，0表示1月份
            int day = cal.get(Calendar.DAY_OF_MONTH) - 7;    //当前天数减七天
            // Subtracts 7 from the day field only, and the text is not zero-padded: month 5, day
            // 16 gives day 9 and text ending in "-5-9".
            currentDate = String.format(Locale.TAIWAN, "%d-%d-%d", year, month, day);

            int index = 0;
            for (index = 0; index < shareInstance.crmHelper.getDailyListBMIItems().size(); index++)
            {
                String measure_date = shareInstance.crmHelper.getDailyListBMIItems().get(index).getMeasure_date();

                Date measureDate = DateTool.stringToDate(measure_date, "yyyy年MM月dd日");
                Date referenceDate = DateTool.stringToDate(currentDate, "yyyy-MM-dd");
                if (measureDate.compareTo(referenceDate) == -1 || measureDate.compareTo(referenceDate) == 0)
                {
                    break;
                }
            }
            showListViewWithPositon(index);


            }
        });

        lastMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentDate;
                Calendar cal = Calendar.getInstance();
                // Calendar.add moves the month back and, when the day does not exist in the
                // earlier month, clamps it, so day 31 becomes that month's last day.
                cal.add(Calendar.MONTH, -1);
                int year = cal.get(Calendar.YEAR);      //获取年
                int month = cal.get(Calendar.MONTH) + 1;   //获取月份，0表示1月份
                int day = cal.get(Calendar.DAY_OF_MONTH);    //获取当前天数
                currentDate = String.format(Locale.TAIWAN, "%d-%d-%d", year, month, day);

                int index = 0;
                for (index = 0; index < shareInstance.crmHelper.getDailyListBMIItems().size(); index++)
                {
                    String measure_date = shareInstance.crmHelper.getDailyListBMIItems().get(index).getMeasure_date();

                    Date measureDate = DateTool.stringToDate(measure_date, "yyyy年MM月dd日");
                    Date referenceDate = DateTool.stringToDate(currentDate, "yyyy-MM-dd");
                    if (measureDate.compareTo(referenceDate) == -1 || measureDate.compareTo(referenceDate) == 0)
                    {
                        break;
                    }
                }
                showListViewWithPositon(index);
            }
        });

        // </指定日期找資料。>ZH_TW

        // 設定Adapter。
        final ListView dailyListView = getActivity().findViewById(R.id.lv_DailyList);
        // The adapter gets the list object crmHelper returns at this moment;
        // showListViewWithPositon builds a new adapter from whatever it returns later.
        ArrayList<DailyListBMIItem> dailyListItems = shareInstance.crmHelper.getDailyListBMIItems();
        BaseAdapter myAdapter = new DailyAdapter(getActivity(), dailyListItems);
        dailyListView.setAdapter(myAdapter);

        // State 0 is SCROLL_STATE_IDLE: when scrolling stops, the first visible row is saved in
        // DailyList, which keeps it across fragment swaps. Because DailyList.onClick resets the
        // position to 0, only a saved non-zero row is restored just below.
        dailyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if(i==0){
                    int currentPosition = dailyListView.getFirstVisiblePosition();
                    ((DailyList)getActivity()).setCurrentListViewPosition(currentPosition);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // 當從modify頁面回來的時候，把原本位置call回來。
        if (((DailyList)getActivity()).getCurrentListViewPosition() != 0)
            dailyListView.setSelection(((DailyList)getActivity()).getCurrentListViewPosition());
    }

    /**
     *  出現AlertDialog用的函式，message只有一個確定按鈕，點一下就離開。
     * @param titleName 對話框的標題。
     * @param messageContent 對話框的訊息。
     */
    private void showAlertMessage(String titleName, String messageContent)
    {
        // Not cancelable; its single button closes it.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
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

    /**
     *  更新按鈕事件，切換到BMI編輯頁面。
     */
    private View.OnClickListener updateBMIValueClick = new View.OnClickListener() {
        // Flips the insert/update toggle the same way DailyList.dailyListInsertOrUpdateClick does,
        // so the next toggle tap brings the list back. The row position from the tag is saved in
        // DailyList before the swap so the list scrolls back to it. The position is passed as
        // "ListItemPosition" only when the tapped view is bt_updateBMIValue.
        public void onClick(View v) {

            //  視覺按鈕的變化
            ImageButton insertOrUpdateButton = getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            insertOrUpdateButton.setSelected(!insertOrUpdateButton.isSelected());
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment replaceFragment = new DailyListBMIUpdateOrInsertFragment();

            Bundle bundle = new Bundle();
            ((DailyList)getActivity()).setCurrentListViewPosition((int)v.getTag());
            if (v.getId() == R.id.bt_updateBMIValue){
                bundle.putInt("ListItemPosition", (int)v.getTag());
            }

            replaceFragment.setArguments(bundle);
            ft.replace(R.id.replaceFragment, replaceFragment);
            ft.commit();
        }
    };

    /**
     * Builds rows from the list given to it; getItemId returns the position itself.
     */
    public class DailyAdapter extends BaseAdapter{

        private Context context=null;
        private ArrayList<DailyListBMIItem> list;

        public DailyAdapter(Context context, ArrayList<DailyListBMIItem> list){
            this.list = list;
            this.context = context;
        }

        public int getCount() {
           /* 由于我们需要返回的个数应该与数据的个数相同
              所以让list.size()，将数据完整输出*/
            return list.size();
        }

        public Object getItem(int item) {
            return list.get(item);
        }

        public long getItemId(int id) {
            return id;
        }

        /**
         * convertView is not used, so each call inflates a new row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            DailyListBMIItem dailyListBMIItem = list.get(position);

            // 没有listView的复用机制，view每次都要重新生成。
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dailyListItem = inflater.inflate(R.layout.dailylistbmiitem, null);

            // 設定刪除按鈕事件。
            final ImageButton deleteButton = dailyListItem.findViewById(R.id.bt_deleteBMIRecord);
            // The tag carries the row position; the listener looks the record up at that index in
            // crmHelper's current list, not in this adapter's list.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    final DailyListBMIItem currentItem = shareInstance.crmHelper.getDailyListBMIItems().get((int)v.getTag());
                    Date convertDate = DateTool.stringToDate(currentItem.getMeasure_date(), "yyyy年MM月dd日");
                    // Reformats the displayed date, so "YYYY年MM月DD日" becomes "YYYY-MM-DD", which
                    // is the value sent with the delete request.
                    final String linuxTimeStamp = DateTool.dateToString(convertDate, "yyyy-MM-dd");

                    String messageString = String.format("請問是否確定刪除%s的BMI資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。", currentItem.getMeasure_date());
                    // Not cancelable; only the positive button starts the delete, and the negative
                    // button just closes the dialog.
                    new AlertDialog.Builder(context)
                            .setTitle("刪除每日健康紀錄")
                            .setMessage(messageString)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    shareInstance.crmHelper.startToDeleteBMIListItem(linuxTimeStamp);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            });

            TextView tv_dailyTitle= dailyListItem.findViewById(R.id.tv_dailyTitle);
            tv_dailyTitle.setText(dailyListBMIItem.getMeasure_date());

            Button bt_updateBMIValue = dailyListItem.findViewById(R.id.bt_updateBMIValue);
            bt_updateBMIValue.setOnClickListener(updateBMIValueClick);
            // updateBMIValueClick reads this tag as the row position, both to save it in DailyList
            // and to pass it on.
            bt_updateBMIValue.setTag(position);

            TextView bt_BMIhtUpdate = dailyListItem.findViewById(R.id.bt_BMIhtUpdate);
            // The four measurement strings are shown as stored, with no formatting added.
            bt_BMIhtUpdate.setText(dailyListBMIItem.getHt());

            TextView bt_BMIbwUpdate = dailyListItem.findViewById(R.id.bt_BMIbwUpdate);
            bt_BMIbwUpdate.setText(dailyListBMIItem.getBw());

            TextView bt_BMIbmiUpdate = dailyListItem.findViewById(R.id.bt_BMIbmiUpdate);
            bt_BMIbmiUpdate.setText(dailyListBMIItem.getBmi());

            TextView bt_BMIwaistUpdate = dailyListItem.findViewById(R.id.bt_BMIwaistUpdate);
            bt_BMIwaistUpdate.setText(dailyListBMIItem.getWaist());

            return dailyListItem;
        }
    }
}
