/*
 * Shows the bookings passed in by the starting intent and lets the user cancel one. Each row's
 * cancel button carries the tag 1000 plus its position. selectItem(View) turns that tag back into
 * an index and opens a confirm dialog. startCancelJob then sends a JSON request with the user's id
 * and birth date through CancelRegByIdNo. On success it removes the booking from the reminders and
 * the list, and rebuilds the adapter. Status replies arrive through the callBackFunction
 * overloads, which close the progress dialog and show result dialogs. Most exits set the result
 * returnToMainMenu and finish.
 */
package com.dradetor.hospital.register.ansn.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.RemindHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.ClinichHourList;
import com.dradetor.mobile.register.common.libary.subfunction.CancelRegByIdNo;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineBookingList extends CommonFunctionCallBackActivity {

    /**
     * Holds this activity so that anonymous listeners and the cancel callback can build dialogs
     * and adapters with it.
     */
    final Context context = this;

    /**
     * A value of -1 from the intent means no clinic index was given, and it is then read from
     * stored preferences. The index picks the background image and is passed to the helper and the
     * cancel request.
     */
    int clinicID;

    /**
     * Replaced rather than updated whenever the list changes. Its values array only sets the row
     * count, while each row reads its data from bookingList.
     */
    private MyCustomAdapter listBaseAdapter;

    private CommonFunction cf;

    private ListView base;
    /**
     * Identity sent with each cancel request, read from the intent extras. getStringExtra gives
     * null when an extra is absent.
     */
    private String idNO, birthdate;
    /**
     * Position in bookingList of the booking to cancel. It is -1 until a row or its button is
     * chosen, and startCancelJob reads it only after the confirm button is pressed.
     */
    int nowSelectIndex;
    /**
     * Token read from the RemindPlst preferences, or the literal text "null" when none is stored.
     * It is set on each item before that item is removed from the reminder list.
     */
    private String pushID;

    private RemindHelper remindHelper;
    /**
     * Row i of the list shows element i of this list, so any removal here has to be followed by a
     * new adapter.
     */
    private ArrayList<ClinicItem> bookingList;

    /**
     * Leaves the page the same way as the Back key.
     */
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };
    private ArrayList<String> remindString;
    /**
     * Progress dialog shown while a cancel runs. It stays null until the first cancel, so the
     * callbacks check it before dismissing.
     */
    public ProgressDialog statusShower = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderlist);

        Intent nowIntent = getIntent();
        // The caller must supply this list under this exact key, because addNewItem reads its size
        // at the end of onCreate.
        bookingList = nowIntent.getParcelableArrayListExtra("On Line booking result");
        clinicID = nowIntent.getIntExtra("clinic Index", -1);

        if(clinicID==-1)
        {
            //Fall back to the stored clinic index
            SharedPerferenceHelper schedulePlst = new SharedPerferenceHelper(this, "clinicIndex");
            clinicID = schedulePlst.getIntData("clinic Index");
        }

        birthdate = nowIntent.getStringExtra("birthday of new user");
        idNO = nowIntent.getStringExtra("user id of new user");

        RelativeLayout background = findViewById(R.id.top);
        // Builds a resource name from the one-based clinic number padded to two digits. Clinic
        // index 0 gives insidepages01, and index 11 gives insidepages12.
        String resource = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        // getIdentifier looks the name up at run time among this package's mipmap resources.
        background.setBackgroundResource(getResources().getIdentifier(resource, "mipmap", getPackageName()));

        // Creates the helper with this activity and the clinic index; the other arguments are
        // fixed codes passed through as they stand.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2011, 1100, clinicID);
        cf.sendMessageToService(CommandPool.keepAlive);

        SharedPreferences preferences = context.getSharedPreferences("RemindPlst", 0);
        // When no token is stored, the default is the text "null", not a null reference.
        pushID = preferences.getString("token", "null");

        remindHelper = new RemindHelper(pushID, this, "RemindPlst");
        // Called once here, before any cancel path calls remindListRemove on the same helper.
        remindHelper.remindListReader();
        remindString = new ArrayList<String>();
        base = findViewById(R.id.base);

        // A plain row tap only records the position. The confirm dialog opens only through
        // selectItem.
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nowSelectIndex = position;
            }

        });

        // Reset after the listener is in place; addNewItem then sizes the list from bookingList.
        nowSelectIndex = -1;
        addNewItem();
    }

    /**
     * Runs when the user cancels the progress dialog, and leaves the page at once. That is why the
     * cancel reply later checks isFinishing before it builds a dialog.
     */
    protected void cancel(boolean wentWrong)
    {
        statusShower.dismiss();
        returnSelectPage();
    }


    @Override
    protected void onStart() {
        // Each time the page becomes visible, the helper checks its service and starts logging
        // with the fixed id; onStop ends the logging.
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cf.stopLog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        // The stop command is sent before the base pause, and onResume checks the service again
        // when the page comes back.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper's intent is stopped only after the base teardown.
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both leave through returnSelectPage. The key code is then swapped so the
        // base class does not also run its own handling for that key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回鍵
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                // Hand a neutral key to the default handling instead
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared handler for buttons whose tags hold integers. Every tag except 1014 leaves the page,
     * and a tag that is not numeric makes parseInt throw.
     */
    public void allFunctionkButtonlistener(View view) {
        if (Integer.parseInt(view.getTag().toString()) != 1014)
            returnSelectPage();
    }

    /**
     * Leaves with result code returnToMainMenu and an empty intent. The restart callback and the
     * dialogs that leave repeat these same steps.
     */
    private void returnSelectPage() {
        Intent nextIntent = new Intent();
        setResult(CommandPool.returnToMainMenu, nextIntent);
        finish();
    }

    @Override
    public void callBackFunctionRestart() {
        // After the base restart handling, the page leaves the same way as returnSelectPage.
        super.callBackFunctionRestart();
        Intent nextIntent = new Intent();
        setResult(CommandPool.returnToMainMenu, nextIntent);
        finish();
    }

    /**
     * The array holds only nulls and just gives the adapter bookingList.size() rows; getView reads
     * each row from bookingList. Three bookings give three rows.
     */
    private void addNewItem() {
        String[] listValues = new String[bookingList.size()];
        listBaseAdapter = new MyCustomAdapter(this, R.layout.bookingreaderitem, listValues);
        base.setAdapter(listBaseAdapter);
    }

    public void callBackFunction(ArrayList<ClinichHourList> schedule) {
        // Only forwards to the base class; the schedule is not used on this page.
        super.callBackFunction(schedule);
    }

    public void callBackFunction(int input) {
        // Every status first closes a showing progress dialog. Statuses 10041 and 10043 both send
        // command 4001, and 10153 shows the unknown-error alert.
        super.callBackFunction(input);
        if (statusShower != null && statusShower.isShowing())
            statusShower.dismiss();
        if (input == 10041)
            cf.sendMessageToService(4001);
        if (input == 10043)
            cf.sendMessageToService(4001);
        if (input == 10153)
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_UnknowError, 0);
    }

    public void callBackFunction(Bundle input) {
        super.callBackFunction(input);
        // Dispatches on the Intent.Flag value, and each handled case first closes the progress
        // dialog. 10141 shows the reply and stays, and 10142 rebuilds the list. 10145, 10151 and
        // 10153 show the reply and leave on OK. 10152 reports the cancelled bookings. Any other
        // flag does nothing beyond the base call.
        switch (input.getInt("Intent.Flag")) {
            case 10141:
                if (statusShower != null && statusShower.isShowing())
                    statusShower.dismiss();
                ShowAlertDialog("取消掛號回覆", input.getString("On Line booking result"));
                break;
            case 10142:
                if (statusShower != null && statusShower.isShowing())
                    statusShower.dismiss();
                addNewItem();
                break;
            case 10145:
            case 10151:
            case 10153:
                if (statusShower != null && statusShower.isShowing())
                    statusShower.dismiss();
                ShowAlertDialogReturn("取消掛號回覆", input.getString("On Line booking result"));
                break;
            case 10152:
                if (statusShower != null && statusShower.isShowing())
                    statusShower.dismiss();
                ArrayList<ClinicItem> temp = input
                        .getParcelableArrayList("On Line booking result");
                // When the list of cancelled bookings is empty, a notice is shown instead and the
                // loop is skipped.
                if (temp.size() == 0) {

                    ShowAlertDialogReturn("取消掛號回覆", "目前已經沒有掛號資訊，若有疑問還請再次查詢，謝謝");
                    break;
                }
                StringBuilder tempStringBuilder = new StringBuilder(
                        "取消門診回覆如下：\n");
                // Adds one line per cancelled booking: month 3, day 5 gives 3月5日, then the doctor
                // name and the URL string. Each booking's reminder is removed as it is listed.
                for (ClinicItem bookedItem : temp) {
                    // The token is set before each removal, in the same order as in the cancel
                    // callback.
                    bookedItem.setTokenString(pushID);

                    tempStringBuilder.append(String.format("%d月%d日 %s醫師 %s\n",
                            bookedItem.getMonth(), bookedItem.getDay(), bookedItem.getDocName(), bookedItem
                                    .getUrlString()));
                    remindHelper.remindListRemove(bookedItem);
                }
                ShowAlertDialogReturn("取消掛號回覆", tempStringBuilder.toString());
                break;
        }
    }

    /**
     * Information dialog whose button only logs, so the page stays open.
     */
    private void ShowAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cf.nslog("Cancal it");
                    }
                });
        builder.show();
    }

    /**
     * The positive button, labelled for leaving, only closes the dialog; only the neutral button
     * starts the cancel.
     */
    private void ShowCancelConfirmDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startCancelJob();
            }
        };
        builder.setPositiveButton("離開",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.setNeutralButton("確定取消", cancelListener);
        builder.show();
    }

    private void startCancelJob() {
        // The user can cancel this dialog with Back but not by touching outside it, and cancelling
        // it leaves the page through cancel().
        statusShower = ProgressDialog.show(context, "取消掛號",
                "取消掛號作業進行中，請稍候", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        cancel(true);
                    }
                });
        statusShower.setCanceledOnTouchOutside(false);

        // Captured in a final local so that the callback sets the token on, and removes the
        // reminder of, the same booking that was sent. An index of -1 or one out of range makes
        // get throw.
        final ClinicItem item = bookingList.get(nowSelectIndex);

        // ClinicApn is one-based, so time slot 0 is sent as "1". The day index and register number
        // go as strings, and the room and department ids go as given. A JSONException is only
        // printed, and the request still goes out with the fields put so far.
        JSONObject obj = new JSONObject();
        try {
            obj.put("IdNo", idNO);
            obj.put("BirthDate",birthdate);
            obj.put("ClinicDate",String.valueOf(item.getDCDayIndex()));
            obj.put("ClinicApn",String.valueOf(item.getTime()+1));
            obj.put("ClinicNo",item.getRoomID());
            obj.put("ViewNo",String.valueOf(item.getRegisterNo()));//數字
            obj.put("DIV_NO",item.getDeptID());//科別
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CancelRegByIdNo.cancelIt(clinicID, obj, new CancelRegByIdNo.Callback() {
            @Override
            public void result(final boolean isSuccessful, final String message) {
                //防止在Callback 寫UI會出錯

                OnLineBookingList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusShower != null && statusShower.isShowing())
                            statusShower.dismiss();
                        // On success the list entry is removed by nowSelectIndex as it stands when
                        // the reply arrives. A new adapter is then set so the rows shift up;
                        // removing index 1 of 3 leaves 2 rows.
                        if (isSuccessful) {
                            item.setTokenString(pushID);
                            remindHelper.remindListRemove(item);
                            bookingList.remove(nowSelectIndex);

                            String[] listValues = new String[bookingList.size()];
                            listBaseAdapter = new MyCustomAdapter(context, R.layout.bookingreaderitem, listValues);
                            base.setAdapter(listBaseAdapter);
                        }
                        // Cancelling the progress dialog has left the page; its window takes no dialog.
                        if (isFinishing()) return;

                        // Shows either the success text or the message from the reply.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("取消掛號回覆");
                        if (isSuccessful) {
                            builder.setMessage("您的預約已經取消完成");
                        } else {
                            builder.setMessage(message);
                        }

                        builder.setNeutralButton("確定",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int whichButton) {
                                        // OK leaves the page only when no bookings remain;
                                        // otherwise the user stays on the shortened list.
                                        if (bookingList.size() == 0) {
                                            Intent nextIntent = new Intent();
                                            setResult(CommandPool.returnToMainMenu,nextIntent);
                                            finish();
                                        }
                                    }
                                });
                        builder.show();
                    }
                });
            }
        });
    }

    /**
     * Like ShowAlertDialog, except that its OK button leaves the page with returnToMainMenu.
     */
    private void ShowAlertDialogReturn(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent nextIntent = new Intent();
                        setResult(CommandPool.returnToMainMenu, nextIntent);
                        finish();
                    }
                });
        builder.show();
    }

    public void selectItem(View item) {
        // Button tags are 1000 plus the row position, as set in getView, so tag 1002 selects
        // position 2.
        nowSelectIndex = Integer.parseInt(item.getTag().toString()) - 1000;
        selectItem();
    }

    public void selectItem() {
        ClinicItem tempItem = bookingList.get(nowSelectIndex);
        StringBuilder tempStringBuilder = new StringBuilder("確定要取消以下門診預約\n");
        // Builds the confirm text from the chosen booking: month 4, day 9 gives 4月9日, followed by
        // the department and doctor names.
        tempStringBuilder.append(String.format("%d月%d日 %s%s醫師\n",
                tempItem.getMonth(), tempItem.getDay(),
                tempItem.getDeptName(), tempItem.getDocName()));
        ShowCancelConfirmDialog("取消掛號確認", tempStringBuilder.toString());
    }

    /**
     * Its String items only set the count, while each row view is filled from bookingList at the
     * same position.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call without reusing convertView, and its text views
            // are then found by the string tags 2001 to 2006.
            View rowView = inflater.inflate(R.layout.bookingreaderitem, parent,
                    false);
            ClinicItem tempItem = bookingList.get(position);
            TextView mainText = (TextView) rowView.findViewWithTag("2001");
            // to set the label use setText()
            mainText.setText(String.format("%d年%d月%d日", tempItem.getYear(),
                    tempItem.getMonth(), tempItem.getDay()));

            TextView timeText = (TextView) rowView.findViewWithTag("2002");
            // getTime() indexes timeList directly, so it must lie within that array. The cancel
            // request sends the same value plus one.
            timeText.setText(CommandPool.timeList[tempItem.getTime()]);
            TextView department = (TextView) rowView.findViewWithTag("2003");
            department.setText(tempItem.getDeptName());

            TextView clinicName = (TextView) rowView.findViewWithTag("2004");
            clinicName.setText(tempItem.getRoomName());
            TextView doctorName = (TextView) rowView.findViewWithTag("2005");
            doctorName.setText(tempItem.getDocName());

            TextView runNo = (TextView) rowView.findViewWithTag("2006");
            runNo.setText(String.valueOf(tempItem.getRegisterNo()));

            ImageButton tempButton = rowView.findViewById(R.id.cancalBTM);
            // The tag is stored as an Integer, and selectItem(View) reads it back through
            // toString.
            tempButton.setTag(1000 + position);
            // The button shows as selected only when the booking's remind number equals 9999.
            tempButton.setSelected((tempItem.getRemindNo() == 9999));

            return rowView;
        }
    }
}
