/*
 * Builds AlertDialogs in code for typed text, for a check-code picture with a field, and for a 民國
 * birthday made of three NumberPickers. Both text dialogs go through showInputDialog, which passes
 * the text to a Callback or, without one, writes it into the button. The birthday picker turns the
 * chosen 民國 year back into a Gregorian year and hands four formats of the date to a
 * BirthdayTWCallback. The shared instance serves the instance methods, while getBirthdayTW is
 * static.
 */
package com.dradetor.mobile.library.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Input dialogs for the buttons that stand in for text fields: free text, a check code shown as
 * a picture, and a birthday picked in 民國 years. The dialogs are built in code.
 */
public class InputHelper {

    private static InputHelper instance;

    /**
     * Created on the first call and reused from the static field afterwards.
     */
    public static InputHelper getInstance() {
        if (instance == null) {
            instance = new InputHelper();
        }
        return instance;
    }

    /**
     * Text typed for button; the callback decides what to do with it.
     */
    public interface Callback {
        void inputCompletion(Button button, String text);
    }

    /**
     * date: Gregorian yyyyMMdd; year: the 民國 year; rocDate: 民國 yyyMMdd (7 digits); text: the date
     * to show, e.g. "85年03月12日".
     */
    public interface BirthdayTWCallback {
        void inputCompletion(String date, String year, String rocDate, String text);
    }

    /**
     * A dialog with one line of at most maxLen characters.
     */
    public void inputText(Context context, Button button, String prompt, int maxLen, Callback callback) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        // The length filter also cuts pasted text to maxLen characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        showInputDialog(context, button, prompt, editText, editText, callback);
    }

    /**
     * Shows the check code picture above a field of the given input type. Without a callback the
     * text goes into the button.
     */
    public void inputCheckCodeDialog(Context context, Button button, String prompt, int inputType, Bitmap bitmap, Callback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView);
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        // inputType selects the keyboard and any masking, for example digits only.
        editText.setInputType(inputType);
        layout.addView(editText);
        showInputDialog(context, button, prompt, layout, editText, callback);
    }

    private void showInputDialog(Context context, final Button button, String prompt, View view,
                                 final EditText editText, final Callback callback) {
        // Not cancelable, so only the two buttons close it.
        new AlertDialog.Builder(context)
                .setTitle(prompt)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when OK is pressed; an empty field gives an empty string.
                        String text = editText.getText().toString();
                        // A callback replaces the default of writing the text into the button.
                        if (callback != null) {
                            callback.inputCompletion(button, text);
                        } else {
                            button.setText(text);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Picks a birthday as 民國 year, month and day, starting at today. The day list follows the
     * length of the chosen month.
     */
    public static void getBirthdayTW(Context context, Button button, final BirthdayTWCallback callback) {
        Calendar today = Calendar.getInstance();
        // Years run from 民國 1 up to this year (Gregorian year minus 1911), starting at this year.
        final NumberPicker yearPicker = newPicker(context, 1, today.get(Calendar.YEAR) - 1911, today.get(Calendar.YEAR) - 1911, "年");
        final NumberPicker monthPicker = newPicker(context, 1, 12, today.get(Calendar.MONTH) + 1, "月");
        // Starts at 31 days; dayRange trims this to the actual month length before the dialog
        // shows.
        final NumberPicker dayPicker = newPicker(context, 1, 31, today.get(Calendar.DAY_OF_MONTH), "日");
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar calendar = Calendar.getInstance();
                // clear() drops the time fields, and day 1 is valid in every month when the
                // maximum is asked for.
                calendar.clear();
                // The 民國 year is turned back into Gregorian so leap years count: 民國 101 is 2012,
                // where February gives 29 days.
                calendar.set(yearPicker.getValue() + 1911, monthPicker.getValue() - 1, 1);
                // NumberPicker lowers its current value to the new maximum when the value is
                // larger, so a chosen 31 becomes the month's last day.
                dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        // Only year and month change the month length, so the day picker needs no listener.
        yearPicker.setOnValueChangedListener(dayRange);
        monthPicker.setOnValueChangedListener(dayRange);
        // Runs once now so the first month shown has the right day count.
        dayRange.onValueChange(yearPicker, 0, 0);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        layout.addView(dayPicker);

        new AlertDialog.Builder(context)
                .setTitle("請選擇出生日期(民國)")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = yearPicker.getValue();
                        int month = monthPicker.getValue();
                        int day = dayPicker.getValue();
                        // With 民國 101, month 2 and day 29, this passes "20120229", "101",
                        // "1010229" and "101年02月29日".
                        callback.inputCompletion(
                                String.format(Locale.TAIWAN, "%04d%02d%02d", year + 1911, month, day),
                                String.valueOf(year),
                                String.format(Locale.TAIWAN, "%03d%02d%02d", year, month, day),
                                String.format(Locale.TAIWAN, "%d年%02d月%02d日", year, month, day));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static NumberPicker newPicker(Context context, int min, int max, int value, final String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // No wrapping, so scrolling past December does not jump back to January.
        picker.setWrapSelectorWheel(false);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Shows the unit after each number; for example, 3 becomes "3月".
                return value + unit;
            }
        });
        return picker;
    }
}
