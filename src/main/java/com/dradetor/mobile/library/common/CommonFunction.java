/*
 * Static helpers shared by screens: a UI-thread alert, phone number, email and ID-number format
 * checks, date and reminder-slot arithmetic based on the device clock, bitmap scaling, and lookup
 * of resource IDs by name. The methods hold no state. Only getThemeResId builds on another helper
 * here, calling getResId twice: once to find a string or array resource, and again with the name
 * stored in it.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunction {

    //Show a simple alertdialog
    public static void showAlertDialog(final Context context, final String title, final String message) {
        ((CommonFunctionCallBackActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    public static boolean isValidMSISDN(String target) {
        // Hyphens are stripped first, so "0912-345-678" becomes "0912345678" (10 digits) and
        // passes; an optional leading sign is allowed, and more or fewer digits than 10 to 12
        // fail.
        target = target.replaceAll("-", "");
        Pattern pattern = Pattern.compile("[+-]?\\d{10,12}");
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    public static boolean isValidTWPID(String target) {
        // The letter is upper-cased before matching, so a lowercase first letter is accepted; the
        // second character must be 1 or 2.
        Pattern pattern = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");
        Matcher matcher = pattern.matcher(target.toUpperCase());
        if (matcher.matches()) {
            // The letter's position in this ordering plus 10 gives a two-digit code. Its tens
            // digit has weight 1 and its units digit weight 9, digits 1 to 8 have weights 8 down
            // to 1, and the last digit has weight 1; the total must be divisible by 10. For
            // A123456789: 1+0+8+14+18+20+20+18+14+8+9 = 130, so it is valid.
            int checkNum = "ABCDEFGHJKLMNPQRSTUVXYWZIO".indexOf(target.toUpperCase().charAt(0));
            checkNum += 10;
            int newPID = (checkNum / 10) + (checkNum % 10) * 9 +
                    (target.charAt(1) - '0') * 8 +
                    (target.charAt(2) - '0') * 7 +
                    (target.charAt(3) - '0') * 6 +
                    (target.charAt(4) - '0') * 5 +
                    (target.charAt(5) - '0') * 4 +
                    (target.charAt(6) - '0') * 3 +
                    (target.charAt(7) - '0') * 2 +
                    (target.charAt(8) - '0') +
                    (target.charAt(9) - '0');
            return (newPID % 10 == 0);
        }
        return false;
    }

    public static boolean isValidIDorRCNumber(String target) {
        return true;
    }

    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    public static int getTodayDay() {
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Packs the date as year*10000 + month*100 + day, with the month shifted from Calendar's
        // 0-based value, giving an eight-digit yyyymmdd number.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isToday(int year, int month, int day) {
        // A year below 1000 has 1911 added before comparing, so 100 is treated as 2011. The month
        // argument is 1-based.
        int _year = year >= 1000 ? year : year + 1911;
        Calendar calendar = Calendar.getInstance();
        return  calendar.get(Calendar.YEAR) == _year &&
                calendar.get(Calendar.MONTH)+1 == month &&
                calendar.get(Calendar.DAY_OF_MONTH) == day;
    }

    // 取得現在時間所在的提醒時段, 非今日回傳 -1
    public static int getRemindNowDayTime(int year, int month, int day) {
        // 取得當前時間
        Calendar calendar = Calendar.getInstance();
        if (isToday(year, month, day)) {
            // 提醒綁定時段
            int[] remindTime = {600, 1200, 1700, 2200};
            // 現在時間 (時 * 100 + 分)
            int nowTime = calendar.get(Calendar.HOUR_OF_DAY)* 100 + calendar.get(Calendar.MINUTE);
            // 現在時間在的位置, 0 早, 1 午, 2 其他, 3 晚於最後時段
            int index;
            if (nowTime >= remindTime[1] && nowTime < remindTime[2]) {
                index = 1;
            } else if (nowTime >= remindTime[0] && nowTime < remindTime[1]) {
                index = 0;
            } else {
                // Times before 06:00 and from 17:00 onward also fall here.
                index = 2;
            }
            // The test is strict, so exactly 22:00 stays in slot 2 and 22:01 (2201) becomes 3.
            if (nowTime > remindTime[3]) {
                index = 3;
            }

            return index;
        } else {
            return -1;
        }
    }

    /**
     * The arguments come in height-then-width order. Each axis is scaled by its own factor, so the
     * aspect ratio is not kept, and filtering is off.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    public static int getResId(Context context, String resName, String resType) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static int getThemeResId(Context context, String resName, String resType){
        // Reads the string resource named resName and uses its value as the name of a resType
        // resource; a missing string resource makes getString throw.
        return getResId(context, context.getString(getResId(context, resName, "string")), resType);
    }

    public static int getThemeResId(Context context, String resName, String resType, int index){
        // Same as above but takes element index of the named string array; an index outside the
        // array throws.
        return getResId(context, context.getResources().getStringArray(getResId(context, resName, "array"))[index], resType);
    }
}
