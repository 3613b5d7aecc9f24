/*
 * Lets the user enter one BS reading (date, period, value, description) or edit one period of an
 * existing day, then hands the result to the shared crmHelper. The argument Bundle decides the
 * mode: with one, the fragment edits the list item at ListItemPosition, locks date and period, and
 * shows that item's value and description for the given Period index; without one, it starts a new
 * entry dated today. The input buttons share dataInputDialogClick, which opens a date picker, a
 * choice list or a text dialog and writes the result back into the button or description view. On
 * send, the on-screen texts are read back, the date is reformatted through DateTool, and one slot
 * of two eight-slot arrays is filled; cancel brings back the list fragment. The host activity must
 * be DailyList, whose current daily type this fragment switches between insert, update and plain
 * list.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class DailyListBSUpdateOrInsertFragment extends Fragment {

    private static final String TAG = "DailyListBSUpdateFragme";
    /**
     * Application object whose crmHelper holds the item list read in update mode and receives the
     * final insert-or-update call; it is set in onStart, so the click handlers rely on onStart
     * having run first.
     */
    private ApplicationShare shareInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* 傳入要顯示的fragment_layout */
        return inflater.inflate(R.layout.dailylistbsupdateorinsertfragment, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        shareInstance = ((ApplicationShare) getActivity().getApplication());

        // A non-null Bundle means update mode; msgSendClick and the date click repeat this same
        // test, so all three agree on the mode.
        Bundle null_check = this.getArguments();

        if(null_check != null){
            ((DailyList)getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebsupdate);

            // Period is used as the index into the item's value and description arrays and is the
            // same slot msgSendClick later fills; PeriodDesc is only displayed.
            int period = null_check.getInt("Period");
            String periodDesc = null_check.getString("PeriodDesc");
            int ListItemPosition = null_check.getInt("ListItemPosition");
            // ListItemPosition must be a valid index into crmHelper's current list when onStart
            // runs.
            DailyListBSItem item = shareInstance.crmHelper.getDailyListBSItems().get(ListItemPosition);

            // Views are found through the activity rather than this fragment's own root, so these
            // ids must be unique in the activity's whole view tree.
            ImageButton ibt_send = getActivity().findViewById(R.id.bt_send);
            ibt_send.setOnClickListener(msgSendClick);

            ImageButton ibt_cancel = getActivity().findViewById(R.id.bt_cancel);
            ibt_cancel.setOnClickListener(msgCancelClick);

            Button measureDate = getActivity().findViewById(R.id.bt_measureDate);
            measureDate.setText(item.getMeasure_date());

            // Date and period identify the record being edited, so in update mode they are
            // disabled and dimmed to half opacity.
            measureDate.setEnabled(false);
            measureDate.setAlpha(0.5f);

            Button measurePeriod = getActivity().findViewById(R.id.bt_measurePeriod);
            measurePeriod.setText(periodDesc);

            measurePeriod.setEnabled(false);
            measurePeriod.setAlpha(0.5f);

            Button measureValue = getActivity().findViewById(R.id.bt_measureValue);
            measureValue.setText(item.getBsValues()[period]);
            measureValue.setOnClickListener(dataInputDialogClick);

            // The description text lives in tv_measureDesc; bt_measureDesc only opens the dialog
            // that edits that TextView.
            Button measureDesc = getActivity().findViewById(R.id.bt_measureDesc);
            measureDesc.setOnClickListener(dataInputDialogClick);

            TextView tv_measureDesc = getActivity().findViewById(R.id.tv_measureDesc);
            tv_measureDesc.setText(item.getBsDescValues()[period]);
        }
        else{
            ((DailyList)getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebsinsert);

            ImageButton ibt_send = getActivity().findViewById(R.id.bt_send);
            ibt_send.setOnClickListener(msgSendClick);

            ImageButton ibt_cancel = getActivity().findViewById(R.id.bt_cancel);
            ibt_cancel.setOnClickListener(msgCancelClick);

            Button measureDate = getActivity().findViewById(R.id.bt_measureDate);
            Calendar calendar = Calendar.getInstance();

            // msgSendClick parses this exact yyyy年MM月dd日 pattern back, so every writer of this
            // button's text, including datepicker, must use it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            measureDate.setText(sdf.format(calendar.getTime()));

            measureDate.setOnClickListener(dataInputDialogClick);

            Button measurePeriod = getActivity().findViewById(R.id.bt_measurePeriod);
            // The period text starts as whatever the layout gives it; sending is refused while it
            // is empty.
            measurePeriod.setOnClickListener(dataInputDialogClick);

            Button measureValue = getActivity().findViewById(R.id.bt_measureValue);
            measureValue.setOnClickListener(dataInputDialogClick);

            Button measureDesc = getActivity().findViewById(R.id.bt_measureDesc);
            measureDesc.setOnClickListener(dataInputDialogClick);
        }
    }

    //取消按鈕
    private View.OnClickListener msgCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Falls back to the plain list type only from the two edit types; any other type is
            // left unchanged.
            if((((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebsinsert) ||
            (((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebsupdate)){
                ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebs);
            }

            // Flips the activity's add/edit toggle so its selected state follows the switch back
            // to the list.
            ImageButton addButton = getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            addButton.setSelected(!addButton.isSelected());

            // Replacing the container with a new DailyListBSFragment removes this form, and
            // nothing typed into it is kept.
            FragmentTransaction findDoctorsTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            findDoctorsTransaction.replace(R.id.replaceFragment, new DailyListBSFragment());
            findDoctorsTransaction.commit();
        }
    };

    DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based like Calendar.MONTH, so month is set directly, e.g. 0
            // for January; time-of-day stays at the current time but is not part of the output
            // pattern.
            Calendar calendar = Calendar.getInstance();//取得當地當前時間
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            Button measureDate = getActivity().findViewById(R.id.bt_measureDate);
            measureDate.setText(sdf.format(calendar.getTime()));
        }
    };

    //送出按鈕
    private View.OnClickListener msgSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button measureDate = getActivity().findViewById(R.id.bt_measureDate);
            Button measurePeriod = getActivity().findViewById(R.id.bt_measurePeriod);
            Button measureValue = getActivity().findViewById(R.id.bt_measureValue);
            TextView measureDesc = getActivity().findViewById(R.id.tv_measureDesc);
            // Maps each period label to its slot in the eight-slot arrays, e.g. 午餐前 to 2 and 凌晨三點
            // to 7; the labels put on the period button by its chooser must equal these keys.
            final HashMap<String, Integer> period_map = new HashMap<String, Integer>() {
                {
                    put("早餐前", 0);
                    put("早餐後", 1);
                    put("午餐前", 2);
                    put("午餐後", 3);
                    put("晚餐前", 4);
                    put("晚餐後", 5);
                    put("睡前", 6);
                    put("凌晨三點", 7);
                }
            };

            Bundle null_check = DailyListBSUpdateOrInsertFragment.this.getArguments();

            String frontEndDateTime = "";
            // Only the chosen period's slot gets a value; the other seven stay null and are passed
            // on as null.
            String[] bsValues = new String[8];
            String[] bsDescValues = new String[8];
            if(null_check != null){
                // Update mode takes the slot from the Period argument, not from the period
                // button's text.
                int indexPeriod = null_check.getInt("Period");
                int ListItemPosition = null_check.getInt("ListItemPosition");
                // The button text is parsed with the on-screen pattern and reformatted as
                // yyyy-MM-dd for crmHelper.
                frontEndDateTime = DateTool.dateToString(DateTool.stringToDate(measureDate.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd");
                bsValues[indexPeriod] = measureValue.getText().toString();
                bsDescValues[indexPeriod] = measureDesc.getText().toString();
            } else{
                frontEndDateTime = DateTool.dateToString(DateTool.stringToDate(measureDate.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd");
                // In insert mode a period must have been chosen; otherwise an alert is shown and
                // the method returns before anything is sent.
                if (measurePeriod != null && !measurePeriod.getText().equals("")){//如果測量時段不為null以及不為空
                    if (measureValue != null){
                        bsValues[period_map.get(measurePeriod.getText())] = measureValue.getText().toString();
                    }
                    if(measureDesc != null){
                        bsDescValues[period_map.get(measurePeriod.getText())] = measureDesc.getText().toString();
                    }
                }
                else{
                    showAlertMessage("提示", "請選擇時段");
                    return;
                }
            }


            // Both modes end in this one call; only the date and the two arrays are passed, not
            // which mode produced them.
            shareInstance.crmHelper.startToInsertOrUpdateBS(frontEndDateTime, bsValues, bsDescValues);
        }
    };

    /**
     * Shows a list dialog titled msg and, on a pick, writes the chosen entry into the button
     * passed as view.
     */
    public void onClickShowChoiceItemDialog(View view, String msg, final String[] displyItems) {
        final Button choiceBtn = (Button) view;

        //OnClickListener選單點選時要執行任務
        final DialogInterface.OnClickListener select_action = new DialogInterface.OnClickListener() {
            public void onClick(
                    final DialogInterface dialog, final int which) {
                // The text is set from a worker thread through runOnUiThread; if the fragment has
                // been detached by then, the pick is dropped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                choiceBtn.setText(displyItems[which]);
                            }
                        });
                    }
                }).start();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(msg);
        builder.setItems(displyItems, select_action);
        AlertDialog dailogInputData = builder.create();
        dailogInputData.show();
    }

    //資料輸入提示視窗
    public void onClickShowInputDataDialog(String input_name, View view, int input_type, int maxLength) {
        // Builds a modal edit dialog for one field, prefilled with its current text, cursor at the
        // end, and input limited by input_type and maxLength.
        View dialogMsgView = LayoutInflater.from(getActivity()).inflate(R.layout.datainputdialog, null);
        //對話方塊視窗(dailogInputData)設定
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(dialogMsgView);//dialogMsgView設定到dailogInputData

        //取得datainputdialog裡的控制項物件(TextView,EditText)
        TextView textview_title = dialogMsgView.findViewById(R.id.textView1);
        final EditText edittext_userinput = dialogMsgView.findViewById(R.id.editTextDialogUserInput);
        textview_title.setText(input_name);
        final Button button;
        final TextView textView;


        // Only the value button and the description button have cases; for any other view the
        // dialog shows the prompt and field but no buttons.
        switch (view.getId()){
            case R.id.bt_measureValue:
                button = getActivity().findViewById(R.id.bt_measureValue);
                edittext_userinput.setText(button.getText());
                edittext_userinput.setInputType(input_type);
                edittext_userinput.setSelection(button.getText().length());
                edittext_userinput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

                // Not cancelable by back or an outside touch, so the user must press 確定 to copy
                // the text into the button or 取消 to discard it.
                builder.setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        button.setText(edittext_userinput.getText());
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                break;

            case R.id.bt_measureDesc:
                // The description button edits tv_measureDesc, the view msgSendClick reads the
                // description from.
                textView = getActivity().findViewById(R.id.tv_measureDesc);
                edittext_userinput.setText(textView.getText());
                edittext_userinput.setInputType(input_type);
                edittext_userinput.setSelection(textView.getText().length());
                edittext_userinput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

                builder.setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        textView.setText(edittext_userinput.getText());
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                break;

            default:
                break;
        }

        // The dialog is created before the focus listener is set so the listener can reach its
        // window.
        final AlertDialog alertDialog = builder.create();
        edittext_userinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard open as soon as the field gains focus.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        alertDialog.show();
    }

    //選單點選時執行動作
    private View.OnClickListener dataInputDialogClick = new View.OnClickListener(){
        @Override
        public void onClick(final View view) {
            // Routes each input button to its dialog; maxLength starts at 10 and is raised to 30
            // only for the description.
            int bs_list_size;
            int bs_period_status_list_size;
            String choice_displyItems[];
            String input_name = "請輸入資料";
            int maxLength = 10;

            switch (view.getId()){
                case R.id.bt_measureDate:
                    // Insert mode opens a DatePickerDialog starting at today; update mode instead
                    // offers the measure dates of all items in crmHelper's list as choices.
                    if (DailyListBSUpdateOrInsertFragment.this.getArguments() == null){
                        final Calendar calendar = Calendar.getInstance();
                        DatePickerDialog checkInDate = new DatePickerDialog(getActivity(), datepicker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                        checkInDate.show();
                    } else{
                        bs_list_size = DailyListBSUpdateOrInsertFragment.this.shareInstance.crmHelper.getDailyListBSItems().size();
                        {
                            choice_displyItems = new String[bs_list_size];
                            for(int i =0 ; i < bs_list_size ; i++){
                                choice_displyItems[i] = DailyListBSUpdateOrInsertFragment.this.shareInstance.crmHelper.getDailyListBSItems().get(i).getMeasure_date();
                            }
                        }
                        input_name = "請選擇日期";
                        onClickShowChoiceItemDialog(view, input_name, choice_displyItems);
                    }
                    break;
                case R.id.bt_measurePeriod:
                    {
                        // Choices are the BSMeasurePeriod descriptions in declaration order; they
                        // must match period_map's keys for msgSendClick to find a slot.
                        bs_period_status_list_size = DailyListBSFragment.BSMeasurePeriod.values().length;
                        choice_displyItems = new String[bs_period_status_list_size];
                        for (int i =0 ; i < bs_period_status_list_size ; i++){
                            choice_displyItems[i] = DailyListBSFragment.BSMeasurePeriod.values()[i].getDesc();
                        }
                    }
                    input_name = "請選擇時段";
                    onClickShowChoiceItemDialog(view, input_name, choice_displyItems);
                    break;
                case R.id.bt_measureValue:
                    // Values accept the number input type only, up to 10 characters; descriptions
                    // take free text up to 30.
                    onClickShowInputDataDialog("請輸入量測值", view, InputType.TYPE_CLASS_NUMBER, maxLength);
                    break;
                case R.id.bt_measureDesc:
                    maxLength = 30;
                    onClickShowInputDataDialog("請輸入說明", view, InputType.TYPE_CLASS_TEXT, maxLength);
                    break;
            }
        }
    };


    //提示訊息視窗
    private void showAlertMessage(String title, String msg) {
        // Modal notice with a single 確定 button whose handler does nothing beyond the dialog's
        // default dismissal.
        AlertDialog.Builder checkTest = new AlertDialog.Builder(getActivity());
        checkTest.setTitle(title);
        checkTest.setMessage(msg);
        checkTest.setNeutralButton("確定", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        checkTest.setCancelable(false);
        checkTest.show();
    }

    private DailyListBSItem dailyListBSItem;

    public DailyListBSItem getDailyListBSItem() {
        return dailyListBSItem;
    }

    public void setDailyListBSItem(DailyListBSItem dailyListBSItem) {
        this.dailyListBSItem = dailyListBSItem;
    }
}
