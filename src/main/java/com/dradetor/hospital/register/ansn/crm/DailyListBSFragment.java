/*
 * Shows one row per day of blood-sugar readings from the list kept in the app's crmHelper, newest
 * first, with eight period buttons per row. Tapping a period button stores the row position in the
 * DailyList activity and replaces this fragment with DailyListBSUpdateOrInsertFragment, passing
 * the period index, its name and the row position. The delete button asks for confirmation, then
 * hands the day as "yyyy-MM-dd" to crmHelper. The first visible row is saved in the activity and
 * restored in onStart, and jump buttons scroll to today, a week ago or a month ago.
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
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows the daily blood-sugar list kept in crmHelper, like DailyListBPFragment does for blood
 * pressure. Each row has one button per measuring period; tapping it opens
 * DailyListBSUpdateOrInsertFragment on that row and period.
 */
public class DailyListBSFragment extends Fragment {

    /**
     * The measuring periods, in value-slot order: constant i is slot i of DailyListBSItem's arrays
     * (sent as bs(i+1)). The descriptions are the period names the edit fragment maps back to slots.
     */
    public enum BSMeasurePeriod {
        /**
         * Constant order is slot order: values()[i] indexes both the value arrays and
         * BS_VALUE_BUTTON_IDS, so reordering constants moves readings to other periods.
         */
        BEFORE_BREAKFAST("早餐前"),
        AFTER_BREAKFAST("早餐後"),
        BEFORE_LUNCH("午餐前"),
        AFTER_LUNCH("午餐後"),
        BEFORE_DINNER("晚餐前"),
        AFTER_DINNER("晚餐後"),
        BEDTIME("睡前"),
        THREE_AM("凌晨三點");

        private final String desc;

        BSMeasurePeriod(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Row buttons, one per BSMeasurePeriod in the same order.
     */
    private static final int[] BS_VALUE_BUTTON_IDS = {
            R.id.bt_updateBSValue1, R.id.bt_updateBSValue2, R.id.bt_updateBSValue3, R.id.bt_updateBSValue4,
            R.id.bt_updateBSValue5, R.id.bt_updateBSValue6, R.id.bt_updateBSValue7, R.id.bt_updateBSValue8};

    /**
     * Set in onStart from the Application object and read later by the delete dialog.
     */
    private ApplicationShare shareInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the views are then looked up through the activity in onStart.
        return inflater.inflate(R.layout.dailylistbsfragment, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        shareInstance = (ApplicationShare) getActivity().getApplication();
        // Read afresh on each onStart, so the rows reflect whatever crmHelper holds at that
        // moment.
        final ArrayList<DailyListBSItem> list = shareInstance.crmHelper.getDailyListBSItems();
        // With no days, a dialog is shown and no adapter, date range or button listener is set up.
        if (list.size() == 0) {
            showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }
        // The list is sorted newest first.
        TextView tv_fromDate = getActivity().findViewById(R.id.bt_fromDate);
        TextView tv_toDate = getActivity().findViewById(R.id.bt_toDate);
        // The earliest date comes from the last row and the latest from the first.
        tv_fromDate.setText(list.get(list.size() - 1).getMeasure_date());
        tv_toDate.setText(list.get(0).getMeasure_date());

        final ListView lv_DailyList = getActivity().findViewById(R.id.lv_DailyList);
        lv_DailyList.setAdapter(new DailyAdapter(getActivity(), list));

        // Each jump button scrolls to the first row dated on or before today, a week ago or a
        // month ago.
        View.OnClickListener jumpClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // bt_today leaves the calendar at the current time.
                if (v.getId() == R.id.bt_lastWeek) {
                    calendar.add(Calendar.DATE, -7);
                } else if (v.getId() == R.id.bt_lastMonth) {
                    calendar.add(Calendar.MONTH, -1);
                }
                // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so the target
                // is midnight and a row dated that day compares equal.
                Date target = DateTool.stringToDate(DateTool.dateToString(calendar.getTime(), "yyyy-MM-dd"), "yyyy-MM-dd");
                int index;
                // Rows run newest first, so the first row at or before target is the newest one
                // not after that day. When every row is newer, index ends at list.size().
                for (index = 0; index < list.size(); index++) {
                    Date dailyDate = DateTool.stringToDate(list.get(index).getMeasure_date(), "yyyy年MM月dd日");
                    if (dailyDate.compareTo(target) <= 0) {
                        break;
                    }
                }
                lv_DailyList.setSelection(index);
            }
        };
        getActivity().findViewById(R.id.bt_today).setOnClickListener(jumpClick);
        getActivity().findViewById(R.id.bt_lastWeek).setOnClickListener(jumpClick);
        getActivity().findViewById(R.id.bt_lastMonth).setOnClickListener(jumpClick);

        // The first visible row is kept in the DailyList activity, so the list comes back at the
        // same place after an edit.
        lv_DailyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saved only when scrolling stops, not on every frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ((DailyList) getActivity()).setCurrentListViewPosition(lv_DailyList.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Position 0 is the list's default, so it needs no restore.
        if (((DailyList) getActivity()).getCurrentListViewPosition() != 0) {
            lv_DailyList.setSelection(((DailyList) getActivity()).getCurrentListViewPosition());
        }
    }

    private void showAlertMessage(String strTitle, String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        // The button only closes the dialog; setCancelable(false) makes it the only way out.
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shared by the period buttons of every row. The tag holds the row position; the button id
     * gives the period.
     */
    private final View.OnClickListener updateBSValueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int period = 0;
            // Finds the period by matching the button id. This listener is set only on buttons
            // from BS_VALUE_BUTTON_IDS, so the search stops inside the array.
            while (BS_VALUE_BUTTON_IDS[period] != v.getId()) {
                period++;
            }
            // The tag is the row position set in getView.
            int position = (Integer) v.getTag();

            ImageButton imageButton = getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            // Flips the selected state of the activity's insert-or-update button.
            imageButton.setSelected(!imageButton.isSelected());
            ((DailyList) getActivity()).setCurrentListViewPosition(position);

            Bundle bundle = new Bundle();
            bundle.putInt("Period", period);
            // Taken from the same constant as Period, so both values name one slot.
            bundle.putString("PeriodDesc", BSMeasurePeriod.values()[period].getDesc());
            bundle.putInt("ListItemPosition", position);
            DailyListBSUpdateOrInsertFragment fragment = new DailyListBSUpdateOrInsertFragment();
            fragment.setArguments(bundle);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The edit fragment takes this fragment's place in the activity's replaceFragment
            // container.
            ft.replace(R.id.replaceFragment, fragment);
            ft.commit();
        }
    };

    public class DailyAdapter extends BaseAdapter {

        private final ArrayList<DailyListBSItem> list;
        private final Context context;

        public DailyAdapter(Context context, ArrayList<DailyListBSItem> list) {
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
            // The position doubles as the id, since rows have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DailyListBSItem currentItem = list.get(position);
            View itemView = convertView;
            // A recycled row already has its views. Every text, tag and listener below is set
            // again because it may still carry an older row's values.
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.dailylistbsitem, null);
            }

            TextView tv_dailyTitle = itemView.findViewById(R.id.tv_dailyTitle);
            tv_dailyTitle.setText(currentItem.getMeasure_date());

            ImageButton deleteBtn = itemView.findViewById(R.id.bt_deleteBSRecord);
            // The tag tells deleteClick which row was tapped.
            deleteBtn.setTag(position);
            deleteBtn.setOnClickListener(deleteClick);

            // Each button shows the period name, the value and the note of that slot.
            for (int i = 0; i < BS_VALUE_BUTTON_IDS.length; i++) {
                Button valueButton = itemView.findViewById(BS_VALUE_BUTTON_IDS[i]);
                // Both arrays need at least eight slots, one per button.
                String value = currentItem.getBsValues()[i];
                String desc = currentItem.getBsDescValues()[i];
                // A null value leaves the second line empty. For example, value "120" with no note
                // gives two lines: the period name and "120".
                String text = BSMeasurePeriod.values()[i].getDesc() + "\n" + (value == null ? "" : value);
                // The note becomes a third line only when it is non-empty.
                if (desc != null && desc.length() > 0) {
                    text = text + "\n" + desc;
                }
                valueButton.setText(text);
                valueButton.setTag(position);
                valueButton.setOnClickListener(updateBSValueClick);
            }
            return itemView;
        }

        private final View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyListBSItem deleteItem = list.get((Integer) v.getTag());
                // Turns the shown "yyyy年MM月dd日" date into the "yyyy-MM-dd" form passed to
                // crmHelper.
                final String targetMeasureDate = DateTool.dateToString(DateTool.stringToDate(deleteItem.getMeasure_date(), "yyyy年MM月dd日"), "yyyy-MM-dd");
                String strHint = String.format("請問是否確定刪除%s的血糖資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。", deleteItem.getMeasure_date());
                new AlertDialog.Builder(context).setTitle("刪除每日健康紀錄")
                        .setMessage(strHint).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only starts the delete in crmHelper; this method does not change the
                        // list shown here.
                        shareInstance.crmHelper.startToDeleteBSListItem(targetMeasureDate);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond closing the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
            }
        };
    }
}
