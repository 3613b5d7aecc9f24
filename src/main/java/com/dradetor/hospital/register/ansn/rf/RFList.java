/*
 * Shows a patient's refillable prescriptions as a list and lets the user book or cancel a refill
 * pickup date. onCreate reads the patient and prescription list from JSON intent extras, loads the
 * booking barriers from the shared "refillable" memo, fills the header, and then calls showData.
 * showData flattens each prescription into an info row followed by one typed row per refill entry,
 * and getView builds each row from showItems by position. The booking and cancel buttons call
 * RFHelper; on success they replace patientItem and rfPrescriptionItems and rebuild the list
 * through showData.
 */
package com.dradetor.hospital.register.ansn.rf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RFBookingBarrier;
import com.dradetor.mobile.register.common.libary.data.RFBookingDateItem;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionDataItem;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionItem;
import com.dradetor.mobile.register.common.libary.data.RFUserItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.RFHelper;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RFList extends CommonFunctionCallBackActivity {
    private final Context context = this;

    /**
     * Intent extra keys read in onCreate: PatientData holds an RFUserItem as JSON,
     * PrescriptionQueryData holds a JSON array of RFPrescriptionItem, and IsFromMember holds a
     * boolean.
     */
    public final static String PatientData = "Patient Data";
    public final static String PrescriptionQueryData = "Prescription Query Data";
    public final static String IsFromMember = "Is From Member";

    private CommonFunction cf;
    private ApplicationShare share;
    private ProgressDialog progressDialog;

    /**
     * When true, returnSelectPage restarts MemberManager before finishing the screen.
     */
    private boolean isFromMember;
    private List<RFPrescriptionItem> rfPrescriptionItems;
    /**
     * Passed to RFPrescriptionDataItem to compute the offered booking dates and to check a chosen
     * date; it stays null if reading the memo throws a JSONException.
     */
    private List<RFBookingBarrier> bookingBarrierList;
    private RFUserItem patientItem;
    private ListView base;
    /**
     * Flattened rows in display order. getView indexes it by position, so its size must match the
     * adapter array that showData builds alongside it.
     */
    private List<RFListShowItem> showItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rf_list);

        share = (ApplicationShare) this.getApplication();

        // The theme index comes from the "clinic Index" extra. The default of -1 means the extra
        // is absent, so the saved value in the "clinicIndex" preferences is used instead. The
        // theme picks the header image and the memo key, and it is passed to CommonFunction.
        int theme = getIntent().getIntExtra("clinic Index", -1);
        if (theme == -1) {
            SharedPerferenceHelper sph = new SharedPerferenceHelper(this, "clinicIndex");
            theme = sph.getIntData("clinic Index");
        }
        // cf drives the service checks, the logging and the stop messages in the lifecycle methods
        // below.
        cf = new CommonFunction(this.getClass().getSimpleName(), context, false, 2039, 1100, theme);

        RelativeLayout top = findViewById(R.id.top);
        // The header image name is the zero-based theme plus one, as two digits: theme 0 gives
        // "insidepages01" and theme 11 gives "insidepages12". It is looked up by name among the
        // mipmaps, and getIdentifier returns 0 when no such resource exists.
        String headerImageName = String.format(Locale.TAIWAN, "insidepages%02d", theme + 1);
        int backGroundByTheme = getResources().getIdentifier(headerImageName, "mipmap", getPackageName());
        top.setBackgroundResource(backGroundByTheme);

        base = findViewById(R.id.base);

        Gson gson = new Gson();
        String ptientDataString = getIntent().getStringExtra(PatientData);
        String prescriptionQueryDataString = getIntent().getStringExtra(PrescriptionQueryData);
        isFromMember = getIntent().getBooleanExtra(IsFromMember, false);

        patientItem = gson.fromJson(ptientDataString, RFUserItem.class);
        // The anonymous TypeToken subclass captures the generic List<RFPrescriptionItem> type,
        // which a class literal cannot carry, so Gson builds RFPrescriptionItem elements.
        java.lang.reflect.Type type = new TypeToken<List<RFPrescriptionItem>>() {
        }.getType();
        rfPrescriptionItems = gson.fromJson(prescriptionQueryDataString, type);

        try {
            // The memo key is the theme plus 14, as four digits: theme 0 gives "0014" and theme 3
            // gives "0017". The "refillable" memo is a JSON object whose value under that key is a
            // string that Gson then parses as the barrier list.
            String memoKey = String.format(Locale.TAIWAN, "%04d", 14 + theme);
            JSONObject jsonObject = new JSONObject(share.getMemo("refillable"));
            String refillableString = jsonObject.getString(memoKey);
            type = new TypeToken<List<RFBookingBarrier>>() {
            }.getType();
            bookingBarrierList = gson.fromJson(refillableString, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView nameTV = findViewById(R.id.nameTV);
        TextView idNumberTV = findViewById(R.id.idNumberTV);
        TextView birthdayTV = findViewById(R.id.birthdayTV);

        SpannableString spannableString = SpannableString.valueOf(String.format(Locale.TAIWAN, "姓名 : %s", patientItem.getName()));
        // The span starts at index 5 to skip the five characters of the "姓名 : " prefix, so only
        // the name is drawn bold at 88 pixels.
        spannableString.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, 88, null, null), 5, spannableString.length(), 0);
        nameTV.setText(spannableString);

        String tempString = String.format(Locale.TAIWAN, "身分證號 : %s", patientItem.getUserid());
        idNumberTV.setText(tempString);

        try {
            // The birthdate is parsed as yyyyMMdd in Taipei time, reformatted as yyyy/MM/dd and
            // split into year, month and day. For example, "19850307" becomes "1985/03/07", and
            // the year turns into 74, giving "生日 : 74/03/07". Years of 1911 or earlier are shown
            // unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            SimpleDateFormat sdfyyyyMMdd = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
            sdfyyyyMMdd.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            Date date = sdf.parse(patientItem.getBirthdate());
            if (date != null) {
                String dateString = sdfyyyyMMdd.format(date);
                String[] dateStringArray = dateString.split("/");
                int year = Integer.parseInt(dateStringArray[0]);
                // Convert to the ROC (Minguo) year
                if (year > 1911) {
                    year -= 1911;
                }
                tempString = String.format(Locale.TAIWAN, "生日 : %d/%s/%s", year, dateStringArray[1], dateStringArray[2]);
                birthdayTV.setText(tempString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // showData runs last because it needs both rfPrescriptionItems and the ListView found
        // above.
        showData();
    }

    /**
     * Takes the clicked View only to fit the click-handler signature and ignores it.
     */
    public void returnToMenu(View  view){
        returnSelectPage();
    }

    /**
     * The one exit path, used by the menu button, the back and home keys, the restart callback and
     * cancelling the progress dialog.
     */
    private void returnSelectPage() {
        if (isFromMember) {
            MemberManager.getInstance().start();
        }
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop message is sent here only when cf.isGoToNextPage() is true; onPause already
        // sends the same stop unconditionally.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        // The service is told to stop before the base class pauses.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cf.stopIntent runs after the base class has handled destruction.
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            // Pass on a neutral key so the default back handling does not run as well
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        // After the base restart handling, the screen is left through the usual exit path.
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    private void showCover(String message) {
        // Shows an indeterminate progress dialog with no title. It can be cancelled with back, and
        // cancelling it leaves the whole screen rather than stopping only the pending request.
        progressDialog = ProgressDialog.show(context, "", message, true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                returnSelectPage();
            }
        });
        // Touching outside the dialog does not cancel it; only back does.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no dialog has been created or the dialog is already closed.
     */
    private void hideCover() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds the rows for each prescription: an info row, then one row per data entry. Two
     * prescriptions with 3 and 2 entries give 7 rows. An entry with iType 0 becomes Get and one
     * with iType 2 becomes NotYet. Any other entry becomes Print if isPrint is 1, otherwise Booked
     * if isBooking is 1, and otherwise Booking. Because isPrint is checked first, an entry with
     * both flags set shows as Print.
     */
    private void showData() {
        List<RFListShowItem> listShowItemList = new ArrayList<>();
        for (RFPrescriptionItem item : rfPrescriptionItems) {
            RFListShowItem showItem = new RFListShowItem();
            showItem.setType(RFListShowItem.RFListShowItemTypeInfo);
            showItem.setPrescriptionItem(item);
            listShowItemList.add(showItem);
            for (RFPrescriptionDataItem dataItem : item.getData()) {
                showItem = new RFListShowItem();
                showItem.setPrescriptionDataItem(dataItem);
                if (dataItem.getiType() == 0) {
                    showItem.setType(RFListShowItem.RFListShowItemTypeGet);
                } else if (dataItem.getiType() == 2) {
                    showItem.setType(RFListShowItem.RFListShowItemTypeNotYet);
                } else {
                    if (dataItem.getIsPrint() == 1) {
                        showItem.setType(RFListShowItem.RFListShowItemTypePrint);
                    } else if (dataItem.getIsBooking() == 1) {
                        showItem.setType(RFListShowItem.RFListShowItemTypeBooked);
                    } else {
                        showItem.setType(RFListShowItem.RFListShowItemTypeBooking);
                    }
                }
                listShowItemList.add(showItem);
            }
        }

        showItems = listShowItemList;
        // The array is only n nulls whose length sets the row count; getView ignores its contents
        // and reads showItems instead.
        String[] temp = new String[listShowItemList.size()];
        MyCustomAdapter adapter = new MyCustomAdapter(context, R.layout.rf_list_info_item, temp);
        // A new adapter is installed on every call, which is how the list refreshes after a
        // booking or a cancel.
        base.setAdapter(adapter);
    }

    /**
     * Shows a dialog that cannot be dismissed with back and has a single "確定" button that only
     * closes it.
     */
    private void showAlertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNeutralButton("確定", null);
        builder.setCancelable(false);
        builder.show();
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        // Builds the row view for each list item according to its type
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Each set holds four images, indexed by getiHowManyTimes() - 1, so that count is
            // expected to be from 1 to 4; a count of 2 picks the second image. The 09 set is used
            // for Booking and Booked rows, and the 10 set for Get, Print and NotYet rows.
            int[] backGorunds09 = {R.mipmap.drugsbooking09, R.mipmap.drugsbooking0901, R.mipmap.drugsbooking0902, R.mipmap.drugsbooking0903};
            int[] backGorunds10 = {R.mipmap.drugsbooking10, R.mipmap.drugsbooking1001, R.mipmap.drugsbooking1002, R.mipmap.drugsbooking1003};
            View rfView;
            RFListShowItem item = showItems.get(position);
            TextView descTV;
            TextView descDetailTV;
            // A fresh view is inflated for each call; convertView is not reused.
            switch (item.getType()) {
                case RFListShowItem.RFListShowItemTypeInfo:
                    rfView = inflater.inflate(R.layout.rf_list_info_item, parent, false);
                    TextView dateTV = rfView.findViewById(R.id.drugDateTV);
                    TextView deptTV = rfView.findViewById(R.id.drugDeptTV);
                    TextView doctorTV = rfView.findViewById(R.id.drugDoctorTV);
                    // Info rows carry only the prescription item, and their data item is null.
                    dateTV.setText("開立處方時間 : " + item.getPrescriptionItem().getsDate());
                    deptTV.setText("科別 : " + item.getPrescriptionItem().getsDeptName());
                    doctorTV.setText("開立醫師 : " + item.getPrescriptionItem().getsDoctorName());
                    break;
                case RFListShowItem.RFListShowItemTypeGet:
                    rfView = inflater.inflate(R.layout.rf_list_get_item, parent, false);
                    descTV = rfView.findViewById(R.id.descTV);
                    descTV.setText(item.getPrescriptionDataItem().getBookingPeriod());
                    descTV.setBackgroundResource(backGorunds10[item.getPrescriptionDataItem().getiHowManyTimes() - 1]);
                    descDetailTV = rfView.findViewById(R.id.descDetailTV);
                    descDetailTV.setText(String.format(Locale.TAIWAN, "領藥時間 : %s", item.getPrescriptionDataItem().getsGDate()));
                    break;
                case RFListShowItem.RFListShowItemTypePrint:
                    rfView = inflater.inflate(R.layout.rf_list_print_item, parent, false);
                    descTV = rfView.findViewById(R.id.descTV);
                    descTV.setText(item.getPrescriptionDataItem().getBookingPeriod());
                    descTV.setBackgroundResource(backGorunds10[item.getPrescriptionDataItem().getiHowManyTimes() - 1]);
                    descDetailTV = rfView.findViewById(R.id.descDetailTV);
                    descDetailTV.setText(String.format(Locale.TAIWAN, "預約時間 : %s", item.getPrescriptionDataItem().getShowsBDate()));
                    break;
                case RFListShowItem.RFListShowItemTypeBooking:
                    rfView = inflater.inflate(R.layout.rf_list_booking_item, parent, false);
                    descTV = rfView.findViewById(R.id.descTV);
                    descTV.setText(item.getPrescriptionDataItem().getBookingPeriod());
                    descTV.setBackgroundResource(backGorunds09[item.getPrescriptionDataItem().getiHowManyTimes() - 1]);

                    ImageButton bookingIB = rfView.findViewById(R.id.bookingIB);
                    // The tag carries the row's item to the listener, which reads it back from the
                    // clicked view.
                    bookingIB.setTag(item);
                    bookingIB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            RFListShowItem tempShowItem = (RFListShowItem) arg0.getTag();
                            final RFPrescriptionDataItem prescriptionDataItem = tempShowItem.getPrescriptionDataItem();
                            // The offered dates are derived from the barrier list. showDates is
                            // index-aligned with bookingDateItems, so the dialog's chosen index
                            // arg1 maps straight back to its item.
                            final List<RFBookingDateItem> bookingDateItems = prescriptionDataItem.getBookingDateItems(bookingBarrierList);
                            String[] showDates = new String[bookingDateItems.size()];
                            for (int index = 0; index < showDates.length; ++index) {
                                showDates[index] = bookingDateItems.get(index).getShowDate();
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("請選擇預約日期").setItems(showDates, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    RFBookingDateItem bookingDateItem = bookingDateItems.get(arg1);
                                    // The chosen date is checked with isAllowBooking against the
                                    // barriers. If it is refused, only a message is shown and no
                                    // request is sent.
                                    if (!RFPrescriptionDataItem.isAllowBooking(bookingBarrierList, bookingDateItem.getDate())) {
                                        showAlertMessage("抱歉，預約時間已過，請選擇其它時間。");
                                    } else {
                                        showCover("資料處理中，請稍候");

                                        // The data item is changed in place before the request.
                                        // sBDate gets the chosen date string, and sBTime gets the
                                        // current Taipei time as HHmm, so 14:05 becomes "1405".
                                        SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.TAIWAN);
                                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                                        prescriptionDataItem.setsBDate(bookingDateItem.getDateString());
                                        prescriptionDataItem.setsBTime(sdf.format(new Date()));
                                        RFHelper.createRefillablePrescription(MemberManager.getInstance().getConfigItem(),
                                                patientItem,
                                                prescriptionDataItem,
                                                new RFHelper.RFHelperCallback() {
                                                    @Override
                                                    public void createRefillablePrescriptionsDidFinish(boolean success,
                                                                                                       String errorMessage,
                                                                                                       RFUserItem responseSuccessRFUserItem,
                                                                                                       List<RFPrescriptionItem> responseSuccessRFPrescriptionItems) {
                                                        // On success, the returned patient and prescriptions
                                                        // replace the current ones, any non-empty popup
                                                        // message is shown, and the list is rebuilt. On
                                                        // failure, only the error is shown. The cover is
                                                        // hidden on both paths.
                                                        if (success) {
                                                            patientItem = responseSuccessRFUserItem;
                                                            rfPrescriptionItems = responseSuccessRFPrescriptionItems;
                                                            if (responseSuccessRFUserItem.getPopupMessage().length() != 0) {
                                                                showAlertMessage(responseSuccessRFUserItem.getPopupMessage());
                                                            }
                                                            showData();
                                                        } else {
                                                            showAlertMessage(errorMessage);
                                                        }
                                                        hideCover();
                                                    }
                                                });
                                    }
                                }
                            }).setNeutralButton("取消", null).setCancelable(false).show();
                        }
                    });

                    break;
                case RFListShowItem.RFListShowItemTypeBooked:
                    rfView = inflater.inflate(R.layout.rf_list_booked_item, parent, false);
                    descTV = rfView.findViewById(R.id.descTV);
                    descTV.setText(item.getPrescriptionDataItem().getBookingPeriod());
                    descTV.setBackgroundResource(backGorunds09[item.getPrescriptionDataItem().getiHowManyTimes() - 1]);
                    descDetailTV = rfView.findViewById(R.id.descDetailTV);
                    descDetailTV.setText(String.format(Locale.TAIWAN, "預約時間 : %s", item.getPrescriptionDataItem().getShowsBDate()));

                    ImageButton cancelIB = rfView.findViewById(R.id.cancelIB);
                    cancelIB.setTag(item);
                    cancelIB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Declared final so the confirm listener below can use the row's item.
                            final RFListShowItem tempShowItem = (RFListShowItem) arg0.getTag();

                            // The confirmation names the booked date. "不取消" closes the dialog
                            // without doing anything.
                            String message = String.format(Locale.TAIWAN, "確定要取消 %s 的慢箋?", tempShowItem.getPrescriptionDataItem().getShowsBDate());
                            new AlertDialog.Builder(context).setMessage(message).setNegativeButton("不取消", null).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showCover("資料處理中，請稍候");
                                    // Cancelling follows the same pattern as booking: the cover is
                                    // shown, the request is sent, and the callback either rebuilds
                                    // the list from the response or shows the error.
                                    RFHelper.cancelRefillablePrescription(MemberManager.getInstance().getConfigItem(),
                                            patientItem,
                                            tempShowItem.getPrescriptionDataItem(),
                                            new RFHelper.RFHelperCallback() {
                                                @Override
                                                public void cancelRefillablePrescriptionsDidFinish(boolean success,
                                                                                                   String errorMessage,
                                                                                                   RFUserItem responseSuccessRFUserItem,
                                                                                                   List<RFPrescriptionItem> responseSuccessRFPrescriptionItems) {
                                                    if (success) {
                                                        patientItem = responseSuccessRFUserItem;
                                                        rfPrescriptionItems = responseSuccessRFPrescriptionItems;
                                                        if (responseSuccessRFUserItem.getPopupMessage().length() != 0) {
                                                            showAlertMessage(responseSuccessRFUserItem.getPopupMessage());
                                                        }
                                                        showData();
                                                    } else {
                                                        showAlertMessage(errorMessage);
                                                    }
                                                    hideCover();
                                                }
                                            });
                                }
                            }).show();
                        }
                    });
                    break;
                case RFListShowItem.RFListShowItemTypeNotYet:
                    rfView = inflater.inflate(R.layout.rf_list_notyet_item, parent, false);
                    descTV = rfView.findViewById(R.id.descTV);
                    descTV.setText(item.getPrescriptionDataItem().getBookingPeriod());
                    descTV.setBackgroundResource(backGorunds10[item.getPrescriptionDataItem().getiHowManyTimes() - 1]);
                    break;
                default:
                    // An unknown type makes getView return null.
                    rfView = null;
                    break;
            }
            return rfView;
        }
    }
}
