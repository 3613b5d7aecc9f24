/*
 * Edits one measurement entry made of a date, a period and three values. The entry is either new
 * or an existing list item, chosen in onStart by whether the fragment has arguments. With
 * arguments, it edits the item at the given list position: date and period are locked and the
 * stored values are filled in. Without arguments, it inserts a new entry dated today, with every
 * field editable. The field buttons' labels are the form's only state: each dialog writes its
 * result into the tapped button's text, and send later reads all labels back and hands them to
 * crmHelper. Every view is found through the host activity, which is cast to DailyList, so the
 * code works only while the fragment's view is attached, as it is from onStart on.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Depends on the host activity being a DailyList and on the application object being an
 * ApplicationShare; both casts fail with ClassCastException otherwise.
 */
public class DailyListBPUpdateOrInsertFragment extends Fragment {

    private DailyListBPItem dailyListBPItem;
    /**
     * Assigned only in onStart, so every listener that reaches crmHelper must run after onStart.
     */
    private ApplicationShare shareInstance;
    private static final String TAG = "DailyListBPUpdateOrInse";
    public DailyListBPItem getDailyListBPItem() {
        return dailyListBPItem;
    }

    public void setDailyListBPItem(DailyListBPItem dailyListBPItem) {
        this.dailyListBPItem = dailyListBPItem;
    }
    /**
     * Shared by every field button; the view id picks which dialog opens, and a button whose id is
     * not listed does nothing.
     */
    private View.OnClickListener dataInputDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_measureDate:
                    if (getArguments() != null) {
                        // The array is sized to the item list, so choice index i matches list
                        // position i.
                        String[] itemArr = new String[shareInstance.crmHelper.getDailyListBPItems().size()];
                        for (int i = 0; i < itemArr.length; i++) {
                            itemArr[i] = ((DailyListBPItem) shareInstance.crmHelper.getDailyListBPItems().get(i)).getMeasure_date();
                        }
                        onClickShowChoiceItemDialog(v, "請選擇日期", itemArr);
                    } else {
                        // With no arguments, the picker opens on today's date and its result
                        // arrives through the datepicker listener further down.
                        Calendar c = Calendar.getInstance();

                        new DatePickerDialog(getActivity(), datepicker,
                                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH)).show();
                    }
                    break;
                case R.id.bt_measurePeriod: {
                    // The chosen label becomes the button text, which msgSendClick later compares
                    // with equals against these exact strings.
                    String[] itemArr = {"早上", "下午"};
                    onClickShowChoiceItemDialog(v, "請選擇時段", itemArr);
                }
                break;
                case R.id.bt_measureS:
                    // The three value buttons open the same numeric dialog with a 10-character
                    // cap; the dialog finds which button to update from the id of v.
                    onClickShowInputDataDialog("請輸入量測值", v, InputType.TYPE_CLASS_NUMBER, 10);
                    break;
                case R.id.bt_measureD:
                    onClickShowInputDataDialog("請輸入量測值", v, InputType.TYPE_CLASS_NUMBER, 10);
                    break;
                case R.id.bt_measureH:
                    onClickShowInputDataDialog("請輸入量測值", v, InputType.TYPE_CLASS_NUMBER, 10);
                    break;
            }
        }
    };
    /**
     * Gathers the current button labels into a date string and a six-slot value array and passes
     * them to crmHelper.
     */
    private View.OnClickListener msgSendClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Button btMeasureDate = getActivity().findViewById(R.id.bt_measureDate);
            Button btMeasurePeriod = getActivity().findViewById(R.id.bt_measurePeriod);
            Button btMeasureS = getActivity().findViewById(R.id.bt_measureS);
            Button btMeasureD = getActivity().findViewById(R.id.bt_measureD);
            Button btMeasureH = getActivity().findViewById(R.id.bt_measureH);
            Bundle bundle = getArguments();
            // Slots for the period not entered stay null; for example, an entry for 下午 leaves
            // indexes 0 to 2 null and fills 3 to 5.
            String measuredate = null;
            // Indexes 0-2 hold the morning values, 3-5 the afternoon values
            String[] bpvalues = new String[6];
            if (bundle != null) {
                // The label is parsed with the pattern that onStart and the date picker format
                // with, then written back as yyyy-MM-dd; in edit mode the label comes from
                // getMeasure_date, so that string must follow the same pattern.
                measuredate = DateTool.dateToString(DateTool.stringToDate(btMeasureDate.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd");
                // In edit mode the period comes from the arguments rather than the button; both
                // match, because onStart copies it onto the disabled button.
                String period = bundle.getString("Period");
                if (period.equals("早上")) {
                    bpvalues[0] = btMeasureS.getText().toString();
                    bpvalues[1] = btMeasureD.getText().toString();
                    bpvalues[2] = btMeasureH.getText().toString();
                } else if (period.equals("下午")) {
                    bpvalues[3] = btMeasureS.getText().toString();
                    bpvalues[4] = btMeasureD.getText().toString();
                    bpvalues[5] = btMeasureH.getText().toString();
                }
            } else {
                measuredate = DateTool.dateToString(DateTool.stringToDate(btMeasureDate.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd");
                // In insert mode the period is whatever the user last picked. If the label equals
                // neither option, all six slots stay null.
                String period = btMeasurePeriod.getText().toString();
                if (period.equals("早上")) {
                    bpvalues[0] = btMeasureS.getText().toString();
                    bpvalues[1] = btMeasureD.getText().toString();
                    bpvalues[2] = btMeasureH.getText().toString();
                } else if (period.equals("下午")) {
                    bpvalues[3] = btMeasureS.getText().toString();
                    bpvalues[4] = btMeasureD.getText().toString();
                    bpvalues[5] = btMeasureH.getText().toString();
                }
            }
            // Both modes reach crmHelper through this same call; the fragment itself passes
            // nothing that marks insert versus update.
            shareInstance.crmHelper.startToInsertOrUpdateBP(measuredate, bpvalues);

        }
    };
    /**
     * Leaves the form: resets the activity's daily type and swaps the list fragment back into the
     * shared container.
     */
    private View.OnClickListener msgCancelClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The type is reset only from the two form states that onStart sets, so any other
            // current type is left untouched.
            if((((DailyList)getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebpinsert) || (((DailyList)getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebpupdate)){
                ((DailyList)getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebp);
            }
            ImageButton bt_dailyListInsert = getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            // Flips the state instead of setting it, so a button that was selected on the way in
            // ends up unselected.
            bt_dailyListInsert.setSelected(!(bt_dailyListInsert.isSelected()));
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new DailyListBPFragment();
            fragmentTransaction.replace(R.id.replaceFragment, fragment);

            // commit schedules the replacement; it runs after this click handler returns.
            fragmentTransaction.commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.dailylistbpupdateorinsertfragment, null);
    }
    @Override
    public void onStart(){
        super.onStart();
        shareInstance = (ApplicationShare)getActivity().getApplication();
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Editing an existing entry: date and period are fixed
            ((DailyList)getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebpupdate);
            String period = bundle.getString("Period");
            // The position indexes crmHelper's item list directly and must be in range when the
            // fragment starts.
            int position = bundle.getInt("ListItemPosition");
            DailyListBPItem item = (DailyListBPItem) shareInstance.crmHelper.getDailyListBPItems().get(position);
            ImageButton msgsend = getActivity().findViewById(R.id.bt_send);
            msgsend.setOnClickListener(msgSendClick);
            ImageButton msgcancel = getActivity().findViewById(R.id.bt_cancel);
            msgcancel.setOnClickListener(msgCancelClick);
            Button bt_measureDate = getActivity().findViewById(R.id.bt_measureDate);
            bt_measureDate.setText(item.getMeasure_date());
            // Disabled and dimmed to half opacity; neither date nor period gets a click listener
            // in this branch.
            bt_measureDate.setEnabled(false);
            bt_measureDate.setAlpha((float)0.5);
            Button bt_measurePeriod = getActivity().findViewById(R.id.bt_measurePeriod);
            bt_measurePeriod.setText(period);
            bt_measurePeriod.setEnabled(false);
            bt_measurePeriod.setAlpha((float)0.5);
            if (period.equals("早上")) {
                Button bt_measureS = getActivity().findViewById(R.id.bt_measureS);
                bt_measureS.setOnClickListener(dataInputDialogClick);
                // A null slot keeps the button's existing text instead of replacing it with the
                // literal string null.
                if(item.getBpValuesmoring()[0] != null )
                    bt_measureS.setText(item.getBpValuesmoring()[0]);
                Button bt_measureD = getActivity().findViewById(R.id.bt_measureD);
                bt_measureD.setOnClickListener(dataInputDialogClick);
                if(item.getBpValuesmoring()[1] != null )
                    bt_measureD.setText(item.getBpValuesmoring()[1]);
                Button bt_measureH = getActivity().findViewById(R.id.bt_measureH);
                bt_measureH.setOnClickListener(dataInputDialogClick);
                if(item.getBpValuesmoring()[2] != null )
                    bt_measureH.setText(item.getBpValuesmoring()[2]);
            } else if (period.equals("下午")) {
                Button bt_measureS = getActivity().findViewById(R.id.bt_measureS);
                bt_measureS.setOnClickListener(dataInputDialogClick);
                if(item.getBpValuesafternoon()[0] != null )
                    bt_measureS.setText(item.getBpValuesafternoon()[0]);
                Button bt_measureD = getActivity().findViewById(R.id.bt_measureD);
                bt_measureD.setOnClickListener(dataInputDialogClick);
                if(item.getBpValuesafternoon()[1] != null )
                    bt_measureD.setText(item.getBpValuesafternoon()[1]);
                Button bt_measureH = getActivity().findViewById(R.id.bt_measureH);
                bt_measureH.setOnClickListener(dataInputDialogClick);
                if(item.getBpValuesafternoon()[2] != null )
                    bt_measureH.setText(item.getBpValuesafternoon()[2]);
            }
        } else {
            ((DailyList)getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebpinsert);
            ImageButton msgsend = getActivity().findViewById(R.id.bt_send);
            msgsend.setOnClickListener(msgSendClick);
            ImageButton msgcancel = getActivity().findViewById(R.id.bt_cancel);
            msgcancel.setOnClickListener(msgCancelClick);
            Button bt_measureDate = getActivity().findViewById(R.id.bt_measureDate);
            Calendar c = Calendar.getInstance();
            // Formats today with the same pattern that msgSendClick parses, so an untouched date
            // label still converts.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            bt_measureDate.setText(dateformat.format(c.getTime()));
            bt_measureDate.setOnClickListener(dataInputDialogClick);
            Button bt_measurePeriod = getActivity().findViewById(R.id.bt_measurePeriod);
            bt_measurePeriod.setOnClickListener(dataInputDialogClick);
            Button bt_measureS = getActivity().findViewById(R.id.bt_measureS);
            bt_measureS.setOnClickListener(dataInputDialogClick);
            Button bt_measureD = getActivity().findViewById(R.id.bt_measureD);
            bt_measureD.setOnClickListener(dataInputDialogClick);
            Button bt_measureH = getActivity().findViewById(R.id.bt_measureH);
            bt_measureH.setOnClickListener(dataInputDialogClick);
        }
    }
    /**
     * Lists the given labels and writes the tapped one into the button v; the dialog closes itself
     * on tap.
     */
    public void onClickShowChoiceItemDialog(View v, final String title, final String[] displyItems) {
        Button choiceBtn = (Button) v;
        // A final copy is needed so the anonymous listeners can capture the button.
        final Button finalChoiceBtn = choiceBtn;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(displyItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // The label update is handed to a worker thread that posts it back to the UI
                // thread. The activity check skips the update if the fragment has been detached by
                // the time the thread runs.
                new Thread(new Runnable() {
                    public void run() {
                        final FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                finalChoiceBtn.setText(displyItems[which]);
                            }
                        });
                    }
                }).start();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Builds a one-field input dialog prefilled with the tapped button's text; only the three
     * value buttons get OK and Cancel actions.
     */
    public void onClickShowInputDataDialog(String title, View v, int inputType, int maxLength) {
        LayoutInflater mlf = LayoutInflater.from(getActivity());
        View usernameinputview = mlf.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(usernameinputview);
        TextView titleHint = usernameinputview.findViewById(R.id.textView1);
        final EditText userinput = usernameinputview.findViewById(R.id.editTextDialogUserInput);
        titleHint.setText(title);
        // One final per case, because each anonymous OK listener must capture the button its own
        // case looked up.
        final Button finalChoiceBtnS;
        final Button finalChoiceBtnD;
        final Button finalChoiceBtnH;
        switch (v.getId()) {
            case R.id.bt_measureS:
                finalChoiceBtnS = getActivity().findViewById(R.id.bt_measureS);
                userinput.setText(finalChoiceBtnS.getText());
                userinput.setInputType(inputType);
                // Places the cursor after the prefilled text so typing appends rather than inserts
                // at the start.
                userinput.setSelection(finalChoiceBtnS.getText().length());
                // LengthFilter rejects characters beyond maxLength; with the 10 that the callers
                // pass, an 11th digit is not accepted.
                userinput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                // Not cancelable, so a back press or outside tap does not close it; only OK, which
                // copies the text onto the button, or Cancel, which leaves the button as it was.
                builder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finalChoiceBtnS.setText(userinput.getText());
                    }
                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                break;
            case R.id.bt_measureD:
                finalChoiceBtnD = getActivity().findViewById(R.id.bt_measureD);
                userinput.setText(finalChoiceBtnD.getText());
                userinput.setInputType(inputType);
                userinput.setSelection(finalChoiceBtnD.getText().length());
                userinput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                builder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finalChoiceBtnD.setText(userinput.getText());
                    }
                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                break;
            case R.id.bt_measureH:
                finalChoiceBtnH = getActivity().findViewById(R.id.bt_measureH);
                userinput.setText(finalChoiceBtnH.getText());
                userinput.setInputType(inputType);
                userinput.setSelection(finalChoiceBtnH.getText().length());
                userinput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                builder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finalChoiceBtnH.setText(userinput.getText());
                    }
                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                break;
        }
        // The dialog is created before the focus listener is set, so the listener can reach the
        // dialog's window.
        final AlertDialog dialog = builder.create();
        userinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard open once the field gains focus, so the user can
                    // type without tapping again.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }
    /**
     * Receives the date picked in insert mode and writes it onto the date button in the pattern
     * that send parses.
     */
    DatePickerDialog.OnDateSetListener datepicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker and Calendar both count months from zero, so month is passed through
            // unchanged; the time fields keep the current time, which the date-only pattern drops.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            Button bt_measureDate = getActivity().findViewById(R.id.bt_measureDate);
            bt_measureDate.setText(format.format(c.getTime()));

        }

    };
}
