/*
 * Shows a form for one BMI record (measurement date, height, weight, BMI and waist) as buttons
 * whose labels hold the values. onStart picks the mode. With fragment arguments it edits the
 * stored item at the given list position and locks the date; without them it starts a new record
 * dated today. Tapping a field opens a date picker, a choice list or a text-entry dialog that
 * writes back into that button's label, and height or weight entries recompute the BMI label. The
 * send button reads the labels and hands them to crmHelper, while cancel resets the activity's
 * daily type and swaps in DailyListBMIFragment.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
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
import java.util.Locale;

/**
 * Must be hosted by a DailyList activity whose application is an ApplicationShare, since the
 * handlers cast getActivity() and getApplication() to those types.
 */
public class DailyListBMIUpdateOrInsertFragment extends Fragment {

    private static final String TAG = "DailyListBMIUpdateOrIns";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, while the handlers look controls up through
        // getActivity().findViewById, so they only find them once this view is attached to the
        // activity; the wiring therefore happens in onStart rather than here.
        return inflater.inflate(R.layout.dailylistbmiupdateorinsertfragment, null);
    }

    /**
     * Exposed through the accessors only; onStart does not read it and loads its item from
     * crmHelper by position instead.
     */
    private DailyListBPItem dailyListBMIItem;


    private ApplicationShare shareInstance;

    public DailyListBPItem getDailyListBMIItem() {
        return dailyListBMIItem;
    }

    public void setDailyListBMIItem(DailyListBPItem dailyListBMIItem) {
        this.dailyListBMIItem = dailyListBMIItem;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached here because the click handlers reach crmHelper through it; they can only fire
        // after onStart has wired them, so it is set by then.
        shareInstance = (ApplicationShare) getActivity().getApplication();
        Bundle BMIView = this.getArguments();
        // Arguments decide the mode for the whole fragment, and the handlers repeat this null
        // check to tell edit from insert.
        if (BMIView != null) {

            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmiupdate);
            // Bundle.getInt yields 0 when the key is absent, so a bundle without ListItemPosition
            // edits the first item; a position outside the list makes get throw.
            int position = BMIView.getInt("ListItemPosition");
            DailyListBMIItem item = shareInstance.crmHelper.getDailyListBMIItems().get(position);

            ImageButton sendMsgButton = getActivity().findViewById(R.id.bt_send);
            sendMsgButton.setOnClickListener(msgSendClick);
            ImageButton cancelButton = getActivity().findViewById(R.id.bt_cancel);
            cancelButton.setOnClickListener(msgCancelClick);

            Button measureDateButton = getActivity().findViewById(R.id.bt_measureDate);
            measureDateButton.setText(item.getMeasure_date());
            // The date identifies the record being edited, so it is shown but not wired to a
            // listener, and the alpha of 0.5 marks it as unavailable.
            measureDateButton.setEnabled(false);
            measureDateButton.setAlpha(0.5f);
            Button BMIhtButton =  getActivity().findViewById(R.id.bt_BMIht);
            BMIhtButton.setOnClickListener(dataInputDialogClick);
            // A null stored value leaves the label with whatever text the layout gave it.
            if(item.getHt() != null)
                BMIhtButton.setText(item.getHt());
            Button BMIbwButton =  getActivity().findViewById(R.id.bt_BMIbw);
            BMIbwButton.setOnClickListener(dataInputDialogClick);
            if(item.getBw() != null)
                BMIbwButton.setText(item.getBw());
            Button BMIbmiButton =  getActivity().findViewById(R.id.bt_BMIbmi);
            BMIbmiButton.setOnClickListener(dataInputDialogClick);
            if(item.getBmi() != null)
                BMIbmiButton.setText(item.getBmi());
            Button BMIwaistButton =  getActivity().findViewById(R.id.bt_BMIwaist);
            BMIwaistButton.setOnClickListener(dataInputDialogClick);
            if(item.getWaist() != null)
                BMIwaistButton.setText(item.getWaist());
        } else {
            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmiinsert);

            ImageButton sendMsgButton = getActivity().findViewById(R.id.bt_send);
            sendMsgButton.setOnClickListener(msgSendClick);
            ImageButton cancelButton = getActivity().findViewById(R.id.bt_cancel);
            cancelButton.setOnClickListener(msgCancelClick);
            Button measureDateButton = getActivity().findViewById(R.id.bt_measureDate);
            // New records default to today, written in the same yyyy年MM月dd日 pattern that
            // msgSendClick parses and onDateSet writes.
            Calendar c = Calendar.getInstance();

            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            measureDateButton.setText(dataFormat.format(c.getTime()));
            measureDateButton.setOnClickListener(dataInputDialogClick);
            Button BMIhtButton =  getActivity().findViewById(R.id.bt_BMIht);
            BMIhtButton.setOnClickListener(dataInputDialogClick);
            Button BMIbwButton =  getActivity().findViewById(R.id.bt_BMIbw);
            BMIbwButton.setOnClickListener(dataInputDialogClick);
            Button BMIbmiButton =  getActivity().findViewById(R.id.bt_BMIbmi);
            BMIbmiButton.setOnClickListener(dataInputDialogClick);
            Button BMIwaistButton =  getActivity().findViewById(R.id.bt_BMIwaist);
            BMIwaistButton.setOnClickListener(dataInputDialogClick);

        }
    }

    /**
     * Routes field taps by view id. bt_BMIbmi is registered too but has no case, so its label
     * changes only through the height and weight dialogs.
     */
    private View.OnClickListener dataInputDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.bt_measureDate:
                    // In edit mode the choice list offers every stored measurement date in
                    // crmHelper's list order; in insert mode a date picker opens on today.
                    if (getArguments() != null)
                    {
                        String[] dialyDates = new String[shareInstance.crmHelper.getDailyListBMIItems().size()];
                        for(int i= 0 ; i< dialyDates.length;i++) {
                            dialyDates[i] = shareInstance.crmHelper.getDailyListBMIItems().get(i).getMeasure_date();
                        }
                        onClickShowChoiceItemDialog(v,"請選擇日期",dialyDates);
                    }
                    else
                    {
                        Calendar mcurrentDate = Calendar.getInstance();
                        DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(),
                                datepicker, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
                        datepickerdialog.show();
                    }
                    break;
                case R.id.bt_BMIht:
                    // Height, weight and waist share one title, the input type 8194 and a
                    // 10-character limit.
                    onClickShowInputDataDialog("請輸入量測值",v,8194,10);
                    break;
                case R.id.bt_BMIbw:
                    onClickShowInputDataDialog("請輸入量測值",v,8194,10);
                    break;
                case R.id.bt_BMIwaist:
                    onClickShowInputDataDialog("請輸入量測值",v,8194,10);
                    break;
            }
        }
    };


    /**
     * Collects the date plus the height, weight and waist labels; the BMI label is not read here.
     */
    private View.OnClickListener msgSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button measureDateButton =  getActivity().findViewById(R.id.bt_measureDate);
            Button BMIhtButton =  getActivity().findViewById(R.id.bt_BMIht);
            Button BMIbwButton =  getActivity().findViewById(R.id.bt_BMIbw);
            Button BMIwaistButton =  getActivity().findViewById(R.id.bt_BMIwaist);
            String  measureDate,ht,bw,waist;
            if (getArguments() != null)
            {
                // The label is parsed with the display pattern and formatted again as yyyy-MM-dd
                // before it is sent.
                measureDate =DateTool.dateToString(DateTool.stringToDate(measureDateButton.getText().toString(),"yyyy年MM月dd日"),"yyyy-MM-dd");
                ht = BMIhtButton.getText().toString();
                bw =  BMIbwButton.getText().toString();
                waist = BMIwaistButton.getText().toString();
            }
            else
            {
                measureDate =DateTool.dateToString(DateTool.stringToDate(measureDateButton.getText().toString(),"yyyy年MM月dd日"),"yyyy-MM-dd");
                ht = BMIhtButton.getText().toString();
                bw =  BMIbwButton.getText().toString();
                waist = BMIwaistButton.getText().toString();
            }
            // Values go out as raw label text, so an untouched field sends whatever the layout or
            // the stored item put there.
            shareInstance.crmHelper.startToInsertOrUpdateBMI(measureDate, ht, bw, waist);
        }
    };

    private View.OnClickListener msgCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two BMI form modes fall back to the BMI list mode; any other current type
            // is left as it is.
            if(((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebmiinsert || ((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebmiupdate)
                ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmi);
            ImageButton rightImageButton = getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
            // Flips the selected state of the activity's insert-or-update button.
            rightImageButton.setSelected(!rightImageButton.isSelected());
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Replacing the container discards this form, so values typed but not sent are lost.
            ft.replace(R.id.replaceFragment, new DailyListBMIFragment());
            ft.commit();
        }
    };


    /**
     * DatePicker months are zero-based like Calendar.MONTH, so the values are copied without
     * adjustment, and the result overwrites the date label in the display pattern.
     */
    DatePickerDialog.OnDateSetListener datepicker= new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
            Button userName =  getActivity().findViewById(R.id.bt_measureDate);
            userName.setText(df.format(c.getTime()));
        }
    };

    /**
     * Lists the given strings and, on a tap, writes the chosen string into the tapped button,
     * which must be a Button for the cast to succeed.
     */
    public void onClickShowChoiceItemDialog(View view,String Title,String[] DisplayItems)
    {
        final String[] displyItems = DisplayItems;
        final Button choiceBtn = (Button) view;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Title);
        builder.setItems(displyItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                    // The label is set from a background thread that posts back to the UI thread;
                    // the null check skips the update if the fragment has left its activity by
                    // then.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    choiceBtn.setText(displyItems[item]);
                                }
                            });
                        }
                    }).start();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Builds a single-field input dialog prefilled with the tapped button's label, and the view id
     * picks which label the OK action updates; ids other than height, weight and waist get a
     * dialog with only the title and the field.
     */
    public void onClickShowInputDataDialog(String Title,View view, int AndroidnputType, int MaxNumberOfCharInputs)
    {
        final LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());


        alertDialogBuilder.setView(promptsView);
        TextView title = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);

        title.setText(Title);

        switch (view.getId()) {
            case R.id.bt_BMIht:
                final Button BMIhtButton =  getActivity().findViewById(R.id.bt_BMIht);
                userInput.setText(BMIhtButton.getText());
                userInput.setInputType(AndroidnputType);
                // The cursor is placed after the current text, so typing appends to it.
                userInput.setSelection(BMIhtButton.getText().length());
                userInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MaxNumberOfCharInputs)});

// set dialog message

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        Button BMIbwButton =  getActivity().findViewById(R.id.bt_BMIbw);
                                        Button BMIbmiButton =  getActivity().findViewById(R.id.bt_BMIbmi);
                                        // Empty input, or anything starting with 0 such as 0 or
                                        // 0.5, is rejected with a notice, and the height label
                                        // keeps its old value.
                                        if(userInput.getText().toString().equals("") || userInput.getText().toString().startsWith("0")) {
                                            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("空白或0是無效的的值。").setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).setCancelable(false).show();
                                            return;
                                        }
                                        // Height is saved before the BMI attempt, so it stays
                                        // updated even when the BMI computation fails below.
                                        BMIhtButton.setText(userInput.getText());
                                        try {
                                            // Height is divided by 100 before squaring. For height
                                            // 170 and weight 65, ht is 1.7, 65 / 2.89 is about
                                            // 22.49, times 10 rounds to 225, and the label shows
                                            // 22.5.
                                            double ht = Double.valueOf(userInput.getText().toString()) / 100.0;
                                            // If the weight label is not a number, for example
                                            // still empty, Double.valueOf throws
                                            // NumberFormatException and the BMI label is left
                                            // unchanged.
                                            double bmi = Double.valueOf(BMIbwButton.getText().toString()) / (ht * ht);
                                            BMIbmiButton.setText(String.valueOf(Math.round(bmi*10.0)/10.0));
                                        }catch (NumberFormatException ex)
                                        {

                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Cancelling closes the dialog without touching any label.
                                        dialog.cancel();
                                    }
                                });

                break;
            case R.id.bt_BMIbw:
                final Button BMIbwButton =  getActivity().findViewById(R.id.bt_BMIbw);
                userInput.setText(BMIbwButton.getText());
                userInput.setInputType(AndroidnputType);
                userInput.setSelection(BMIbwButton.getText().length());
                userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MaxNumberOfCharInputs) });

// set dialog message

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        Button BMIhtButton =  getActivity().findViewById(R.id.bt_BMIht);
                                        Button BMIbmiButton =  getActivity().findViewById(R.id.bt_BMIbmi);
                                        // Same rule as for height: empty or leading-zero input is
                                        // refused and the weight label is unchanged.
                                        if(userInput.getText().toString().equals("") || userInput.getText().toString().startsWith("0")) {
                                            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("空白或0是無效的的值。").setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).setCancelable(false).show();
                                            return;
                                        }
                                        // Weight is saved first, then BMI is recomputed the same
                                        // way as for height, reading the new weight back from its
                                        // label.
                                        BMIbwButton.setText(userInput.getText());
                                        try {
                                            // A non-numeric height label ends this in the catch,
                                            // leaving BMI as it was while the new weight stays
                                            // saved.
                                            double ht = Double.valueOf(BMIhtButton.getText().toString()) / 100.0;
                                            double bmi = Double.valueOf(BMIbwButton.getText().toString()) / (ht * ht);
                                            BMIbmiButton.setText(String.valueOf(Math.round(bmi*10.0)/10.0));
                                        }catch (NumberFormatException ex)
                                        {

                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                break;
            case R.id.bt_BMIwaist:
                final Button BMIwaistButton =  getActivity().findViewById(R.id.bt_BMIwaist);
                userInput.setText(BMIwaistButton.getText());
                userInput.setInputType(AndroidnputType);
                userInput.setSelection(BMIwaistButton.getText().length());
                userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MaxNumberOfCharInputs) });
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                        // Waist has no validation and feeds no derived value: any
                                        // text, including empty, is copied to its label.
                                        BMIwaistButton.setText(userInput.getText());
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });
                break;
        }


        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Requests an always-visible soft keyboard once the field gains focus, so the keyboard
        // opens with the dialog.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // show it
        alertDialog.show();

    }
}
