/*
 * Drives clinic 1's book-by-date screen from start to finish under Robolectric. setup opens clinic
 * 1's menu and waits for the "clinic" entry in the "booking" preferences before it presses button
 * 1014. pickDate and text are the shared steps: pickDate clicks step1 to raise a date picker, and
 * text reads a label back. The first test goes from date to department and doctor to the confirm
 * button and into the data-input form, then checks the booking that FhcGateway holds for the ID
 * number. The second test raises each refusal alert in turn. startAt, runUntil, settle, next,
 * fill, pressText, reply and alert are inherited helpers.
 */
package com.dradetor.hospital.register.ansn.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.FhcGateway;

public class OnLineBookingSetupTest extends BookingFlow {

    /** Clinic 1's menu button "book by date" (tag 1014), once the service holds the hospital timetable. */
    private static OnLineBookingSetup setup() {
        MainMenuHospitalChansn menu = startAt(1, MainMenuHospitalChansn.class);
        // The screen is opened only after this key exists, so it never starts before the menu has
        // stored its clinic data.
        runUntil(() -> app().getSharedPreferences("booking", 0).contains("clinic"));
        OnLineBookingSetup setup = openFromMenu(menu, "1014", OnLineBookingSetup.class);
        // Gives the new screen time to finish its startup work before the tests click on it.
        settle(300);
        return setup;
    }

    private static void pickDate(OnLineBookingSetup setup, LocalDate date) {
        setup.findViewById(R.id.step1).performClick();
        // This relies on the step1 click having just shown the picker, since it takes whatever
        // dialog came last.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so a LocalDate in March (month 3) is passed as 2.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen handle the chosen date, including any alert it raises, before the caller
        // checks it.
        settle(50);
    }

    private static String text(OnLineBookingSetup setup, int id) {
        return ((TextView) setup.findViewById(id)).getText().toString();
    }

    @Test
    public void bookByDateDepartmentAndDoctorThroughTheBookingSite() {
        OnLineBookingSetup setup = setup();
        assertEquals(((com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare) app()).getMemo("bookingmemo"), text(setup, R.id.memoText));
        LocalDate day = LocalDate.now().plusDays(1);
        pickDate(setup, day);
        // getValue() runs from Monday=1 to Sunday=7, so %7+1 turns Sunday into index 1, Monday
        // into 2 and Saturday into 7. For example, Wednesday gives 3%7+1=4. The test therefore
        // reads CommandPool.weekday with Sunday at index 1.
        assertEquals(day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日" + CommandPool.weekday[day.getDayOfWeek().getValue() % 7 + 1],
                text(setup, R.id.step1Text));
        setup.findViewById(R.id.step2).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請選擇看診科別、時段與醫生", String.valueOf(shadowOf(choices).getTitle()));
        // Each choice has three space-separated parts. The step2 label puts them back together as
        // second, first and third plus 醫師, so "A B C" becomes "BAC醫師". The third part is later
        // matched to the slot's doctor name.
        String first = String.valueOf(shadowOf(choices).getItems()[0]);
        shadowOf(choices).clickOnItem(0);
        settle(50);
        String[] dept = first.split(" ");
        assertEquals(dept[1] + dept[0] + dept[2] + "醫師", text(setup, R.id.step2Text));

        setup.findViewById(R.id.sure).performClick();
        // clinic 1 first reads the booking site's form for the session (the number booked so far), then opens the form
        OnLineBookingSetupDataInput form = next(OnLineBookingSetupDataInput.class);
        // The form's intent carries the count booked so far as digits, the session cookie text,
        // and the ClinicItem for the chosen slot.
        assertTrue(form.getIntent().getStringExtra("OnLine booking User Count").matches("\\d+"));
        assertTrue(form.getIntent().getStringExtra("OnLine booking result").startsWith("ASP.NET_SessionId="));
        ClinicItem slot = form.getIntent().getParcelableExtra("Online booking Para Value");
        assertEquals(dept[2], slot.getDocName());

        fill(form, form.findViewById(R.id.userID), "C145678901", "77", "12", "20");
        pressText(form, "送出掛號");
        String reply = reply("掛號回覆");
        // Exactly one stored booking for "chansn" and this ID shows that one press of 送出掛號 made
        // one booking.
        List<JsonObject> booked = FhcGateway.bookings("chansn", "C145678901");
        assertEquals(1, booked.size());
        // slotKey must equal the ClinicItem's URL string, which ties the stored booking to the
        // slot picked at step 2.
        assertEquals(slot.getUrlString(), booked.get(0).get("slotKey").getAsString());
        // The reply text is the dialog title, " / ", and then the message. It ends with the
        // VIEW_NO the gateway assigned.
        assertEquals("掛號回覆 / 您已經完成" + dept[0] + dept[2] + "的門診預約，預約號碼為" + booked.get(0).get("VIEW_NO").getAsString(), reply);
    }

    @Test
    public void dateAndChoicesAreChecked() {
        OnLineBookingSetup setup = setup();
        // With no date picked yet, step2 gives the order alert before anything else.
        setup.findViewById(R.id.step2).performClick();
        assertEquals("順序錯誤 / 請先選擇看診日期", alert());
        // Pressing sure with nothing chosen gives the blank-field alert.
        setup.findViewById(R.id.sure).performClick();
        assertEquals("輸入錯誤 / 各選項都不可空白，不便之處還請見諒，謝謝", alert());
        // Yesterday is refused as already past, and 61 days ahead is refused as too far off.
        pickDate(setup, LocalDate.now().minusDays(1));
        assertEquals("日期錯誤 / 選擇時間已過，請重新選擇", alert());
        pickDate(setup, LocalDate.now().plusDays(61));
        assertEquals("日期錯誤 / 選擇提示時間過久，請重新選擇", alert());
        // the timetable covers four weeks
        pickDate(setup, LocalDate.now().plusDays(40));
        assertEquals("門診時間錯誤 / 該時段無醫生門診資訊，請重新填寫", alert());
        // None of the three picks was accepted, so the date label is still empty.
        assertEquals("", text(setup, R.id.step1Text));
    }
}
