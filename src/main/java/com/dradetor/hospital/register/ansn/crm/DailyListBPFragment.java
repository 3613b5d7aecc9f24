/*
 * Shows the daily blood-pressure records held by the application-wide crmHelper in a ListView.
 * Buttons jump the list to today, a week back or a month back, and each row has buttons to delete
 * that day or edit its morning or afternoon values. The list is treated as newest first: its first
 * item fills the "to" label and its last item fills the "from" label. The scroll position is kept
 * in the hosting DailyList activity. It is saved when scrolling stops or an edit opens, and
 * onStart restores it, so coming back from the edit fragment lands on the same row. Editing
 * replaces the R.id.replaceFragment container with DailyListBPUpdateOrInsertFragment and passes
 * the period and row position in a Bundle.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyListBPFragment extends Fragment {

    /**
     * Set in onStart and read by every listener below, so no click handler can run before onStart
     * has assigned it.
     */
    private ApplicationShare shareInstance;
    private static final String TAG = "DailyListBPFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dailylistbpfragment, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on each start, so every time the fragment becomes visible the list and labels
        // reflect the helper's current data.
        shareInstance = (ApplicationShare) this.getActivity().getApplication();
        // With an empty list only the alert is shown: no buttons are wired and no adapter is set,
        // so the ListView stays empty.
        if (shareInstance.crmHelper.getDailyListBPItems().size() == 0) {
            showAlertMessage("\u6c92\u6709\u8cc7\u6599", "\u76ee\u524d\u6c92\u6709\u4efb\u4f55\u8cc7\u6599\u53ef\u4ee5\u986f\u793a\u3002");
        } else {
            // Item 0 is taken as the latest date and the last item as the earliest, which assumes
            // the helper keeps the list sorted newest first.
            String strToDate = shareInstance.crmHelper.getDailyListBPItems().get(0).getMeasure_date();
            String strFromDate = shareInstance.crmHelper.getDailyListBPItems().get(shareInstance.crmHelper.getDailyListBPItems().size() - 1).getMeasure_date();
            TextView tv_fromDate = this.getActivity().findViewById(R.id.bt_fromDate);
            TextView tv_toDate = this.getActivity().findViewById(R.id.bt_toDate);
            tv_fromDate.setText(strFromDate);
            tv_toDate.setText(strToDate);

            ImageButton bt_today = this.getActivity().findViewById(R.id.bt_today);
            bt_today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
                    String timeString = sdf.format(calendar.getTime());
                    // Finds the first row dated on or before today. For rows dated 10, 8 and 5
                    // March with today on the 9th, the loop stops at index 1. If no row qualifies,
                    // index ends equal to the list size.
                    int index = 0;
                    for (index = 0; index < shareInstance.crmHelper.getDailyListBPItems().size(); index++) {
                        Date dailyDate = DateTool.stringToDate(shareInstance.crmHelper.getDailyListBPItems().get(index).getMeasure_date(), "yyyy年MM月dd日");
                        Date now = DateTool.stringToDate(timeString, "yyyy-MM-dd");
                        if (dailyDate.compareTo(now) == -1 || dailyDate.compareTo(now) == 0) {
                            break;
                        }
                    }

                    // A new adapter is built on each click, so the list is rebound to whatever the
                    // helper holds at that moment before the selection is applied.
                    ListView lv_DailyList = DailyListBPFragment.this.getActivity().findViewById(R.id.lv_DailyList);
                    ArrayList<DailyListBPItem> list = shareInstance.crmHelper.getDailyListBPItems();
                    DailyAdapter adapter = new DailyAdapter(getActivity(), list);
                    lv_DailyList.setAdapter(adapter);
                    lv_DailyList.setSelection(index);
                }
            });

            ImageButton bt_lastWeek = this.getActivity().findViewById(R.id.bt_lastWeek);
            bt_lastWeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    // Builds an unpadded date by subtracting 7 from the day field only. For 15
                    // March 2024 it gives "2024-3-8", which is then parsed with the yyyy-MM-dd
                    // pattern.
                    String sevendaysBeforeDate = String.format(Locale.TAIWAN, "%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE) - 7);
                    int index = 0;
                    // Same search as the today button: it stops at the first row on or before the
                    // target, or at the list size if there is none.
                    for (index = 0; index < shareInstance.crmHelper.getDailyListBPItems().size(); index++) {
                        Date dailyDate = DateTool.stringToDate(shareInstance.crmHelper.getDailyListBPItems().get(index).getMeasure_date(), "yyyy年MM月dd日");
                        Date target = DateTool.stringToDate(sevendaysBeforeDate, "yyyy-MM-dd");
                        if (dailyDate.compareTo(target) == -1 || dailyDate.compareTo(target) == 0) {
                            break;
                        }
                    }

                    ListView lv_DailyList = DailyListBPFragment.this.getActivity().findViewById(R.id.lv_DailyList);
                    ArrayList<DailyListBPItem> list = shareInstance.crmHelper.getDailyListBPItems();
                    DailyAdapter adapter = new DailyAdapter(getActivity(), list);
                    lv_DailyList.setAdapter(adapter);
                    lv_DailyList.setSelection(index);
                }
            });

            ImageButton bt_lastMonth = this.getActivity().findViewById(R.id.bt_lastMonth);
            bt_lastMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps the calendar back one month; Calendar.MONTH is zero-based, so one is added when formatting
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.add clamps the day to the shorter month. For example, 31 March 2024
                    // becomes 29 February 2024, formatted as "2024-2-29".
                    calendar.add(Calendar.MONTH, -1);
                    String oneMonthBeforeDate = String.format(Locale.TAIWAN, "%d-%d-%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    int index = 0;
                    for (index = 0; index < shareInstance.crmHelper.getDailyListBPItems().size(); index++) {
                        Date dailyDate = DateTool.stringToDate(shareInstance.crmHelper.getDailyListBPItems().get(index).getMeasure_date(), "yyyy年MM月dd日");
                        Date target = DateTool.stringToDate(oneMonthBeforeDate, "yyyy-MM-dd");
                        if (dailyDate.compareTo(target) == -1 || dailyDate.compareTo(target) == 0) {
                            break;
                        }
                    }

                    ListView lv_DailyList = DailyListBPFragment.this.getActivity().findViewById(R.id.lv_DailyList);
                    ArrayList<DailyListBPItem> list = shareInstance.crmHelper.getDailyListBPItems();
                    DailyAdapter adapter = new DailyAdapter(getActivity(), list);
                    lv_DailyList.setAdapter(adapter);
                    lv_DailyList.setSelection(index);
                }
            });

            ListView lv_DailyList = this.getActivity().findViewById(R.id.lv_DailyList);
            ArrayList<DailyListBPItem> list = shareInstance.crmHelper.getDailyListBPItems();
            DailyAdapter adapter = new DailyAdapter(getActivity(), list);
            lv_DailyList.setAdapter(adapter);

            // Saves the first visible row only when scrolling comes to rest. This avoids writing
            // to the activity on every scroll frame.
            lv_DailyList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState){
                        case SCROLL_STATE_IDLE:
                            int listviewPos = lv_DailyList.getFirstVisiblePosition();
                            ((DailyList) getActivity()).setCurrentListViewPosition(listviewPos);
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    ///Do nothing
                }
            });

            // Position 0 is already the ListView's default, so only a nonzero saved position needs
            // restoring.
            if(((DailyList) getActivity()).getCurrentListViewPosition() != 0)
                lv_DailyList.setSelection(((DailyList) getActivity()).getCurrentListViewPosition());
        }
    }

    /**
     * Because the dialog is not cancelable, only its single button dismisses it. That button's
     * empty listener just closes the dialog.
     */
    private void showAlertMessage(String strTitle, String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Delegates to the activity's own back handling. The fragment keeps no state to clean up here.
     */
    public void msgReNewClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Shared by both edit buttons on every row. Each button's tag holds its row position, set in
     * getView, and the view id picks the period.
     */
    private View.OnClickListener updateBPValueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton imageButton = DailyListBPFragment.this.getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            // Flips the selected state of the activity's insert/update button as a visual toggle
            // each time an edit is opened.
            imageButton.setSelected(!imageButton.isSelected());

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DailyListBPUpdateOrInsertFragment dailyListBPUpdateOrInsertFragment = new DailyListBPUpdateOrInsertFragment();
            Bundle bundle = new Bundle();

            ((DailyList) getActivity()).setCurrentListViewPosition((Integer) v.getTag());

            // Only the two row button ids fill the Bundle. Any other id passes an empty Bundle to
            // the edit fragment.
            switch (v.getId()) {
                case R.id.bt_updateBPValueAfternoon:
                    bundle.putString("Period", "下午");
                    bundle.putInt("ListItemPosition", (Integer) v.getTag());
                    break;
                case R.id.bt_updateBPValueMorning:
                    bundle.putString("Period", "早上");
                    bundle.putInt("ListItemPosition", (Integer) v.getTag());
                    break;
            }

            dailyListBPUpdateOrInsertFragment.setArguments(bundle);
            ft.replace(R.id.replaceFragment, dailyListBPUpdateOrInsertFragment);
            ft.commit();
        }
    };

    /**
     * Binds each row to one list item. The item's position is used as its id and as the tag on its
     * buttons, and the click handlers use that tag to find the record.
     */
    public class DailyAdapter extends BaseAdapter {

        private ArrayList<DailyListBPItem> list;
        private Context context;

        public DailyAdapter(Context context, ArrayList<DailyListBPItem> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DailyListBPItem currentItem = this.list.get(position);
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated on every call, so each call sets the tags and listeners
            // again with the current position.
            View itemView = mInflater.inflate(R.layout.dailylistbpitem, null);

            ImageButton deleteBtn = itemView.findViewById(R.id.bt_deleteBPRecord);
            deleteBtn.setTag(position);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves the record by the tag position against the helper's list, not the
                    // adapter's own field.
                    final DailyListBPItem deleteItem = shareInstance.crmHelper.getDailyListBPItems().get((Integer) v.getTag());
                    // Converts the display date to yyyy-MM-dd before the dialog opens. For
                    // example, "2024年03月15日" becomes "2024-03-15", and the handler below captures
                    // that final string.
                    final String targetMeasureDate = DateTool.dateToString(DateTool.stringToDate(deleteItem.getMeasure_date(), "yyyy年MM月dd日"), "yyyy-MM-dd");
                    String strHint = String.format("請問是否確定刪除%s的血壓資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。", deleteItem.getMeasure_date());
                    new android.app.AlertDialog.Builder(context).setTitle("刪除每日健康紀錄")
                            .setMessage(strHint).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion is requested only from the positive button. Cancel does
                            // nothing, and the dialog cannot be dismissed any other way.
                            shareInstance.crmHelper.startToDeleteBPListItem(targetMeasureDate);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(false).show();
                }
            });

            TextView tv_dailyTitle = itemView.findViewById(R.id.tv_dailyTitle);
            tv_dailyTitle.setText(currentItem.getMeasure_date());

            Button bt_updateBPValueMorning = itemView.findViewById(R.id.bt_updateBPValueMorning);
            bt_updateBPValueMorning.setOnClickListener(updateBPValueClick);
            bt_updateBPValueMorning.setTag(position);

            Button bt_updateBPValueAfternoon = itemView.findViewById(R.id.bt_updateBPValueAfternoon);
            bt_updateBPValueAfternoon.setOnClickListener(updateBPValueClick);
            bt_updateBPValueAfternoon.setTag(position);

            TextView bt_morningSUpdate = itemView.findViewById(R.id.bt_morningSUpdate);
            // Reads indices 0 to 2 of both value arrays, so each item needs arrays of at least
            // three entries. A shorter array throws ArrayIndexOutOfBoundsException.
            bt_morningSUpdate.setText(currentItem.getBpValuesmoring()[0]);

            TextView bt_morningDUpdate = itemView.findViewById(R.id.bt_morningDUpdate);
            bt_morningDUpdate.setText(currentItem.getBpValuesmoring()[1]);

            TextView bt_morningHUpdate = itemView.findViewById(R.id.bt_morningHUpdate);
            bt_morningHUpdate.setText(currentItem.getBpValuesmoring()[2]);

            TextView bt_afternoonSUpdate = itemView.findViewById(R.id.bt_afternoonSUpdate);
            bt_afternoonSUpdate.setText(currentItem.getBpValuesafternoon()[0]);

            TextView bt_afternoonDUpdate = itemView.findViewById(R.id.bt_afternoonDUpdate);
            bt_afternoonDUpdate.setText(currentItem.getBpValuesafternoon()[1]);

            TextView bt_afternoonHUpdate = itemView.findViewById(R.id.bt_afternoonHUpdate);
            bt_afternoonHUpdate.setText(currentItem.getBpValuesafternoon()[2]);

            return itemView;
        }
    }
}
