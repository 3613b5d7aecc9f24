/*
 * Drives the refill screens the way a user would, using the shared steps inherited from
 * MemberFlow. Most tests go from the hospital menu through RFDataInput to RFList and then read the
 * rows that RFList's adapter builds. The booking test then checks FhcGateway's record of bookings
 * to confirm that the server side changed as well. The push test sends a JSON payload through
 * MainActivity's "action info" extra and follows it through CheckLoginStatus, the menu and
 * RFPushActivity. The last test calls RFPrescriptionDataItem's booking rules directly, with
 * barriers parsed from JSON and "today" measured in the Asia/Taipei zone.
 */
package com.dradetor.hospital.register.ansn.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.function.CheckLoginStatus;
import com.dradetor.hospital.register.ansn.home.MainActivity;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.mobile.member.Member;
import com.dradetor.mobile.member.MemberFlow;
import com.dradetor.mobile.register.common.libary.data.RFBookingBarrier;
import com.dradetor.mobile.register.common.libary.data.RFBookingDateItem;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionDataItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import stubs.FhcGateway;

public class RFTest extends MemberFlow {

    /** From the menu's refill button, fills in the query and sends it. */
    private static RFDataInput query(String idNo, int year, int month, int day) {
        MainMenuHospital menu = startHospital();
        tagged(menu, "1004").performClick();
        RFDataInput input = next(RFDataInput.class);
        // The ID and the birthday are each entered in a dialog that their button opens, and the
        // year is given in ROC years (49 is 1960).
        type(input.findViewById(R.id.idBtn), idNo);
        pickBirthday(input.findViewById(R.id.birthdayBtn), year, month, day);
        // Tag "1" is the screen's confirm button; the query does not wait for the answer, so
        // callers follow it with next(RFList.class).
        tagged(input, "1").performClick();
        return input;
    }

    /** The list's rows, each made by the list's adapter. */
    private static List<View> rows(RFList list) {
        ListView lv = list.findViewById(R.id.base);
        List<View> rows = new ArrayList<>();
        // getView is given no recycled view, so each row is a fresh view built from the adapter's
        // current data; calling this again after a booking therefore shows the new state.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getView(i, null, lv));
        return rows;
    }

    private static String text(View row) {
        // Joining the row's texts with spaces lets a single contains() check match a phrase found
        // in any one of them.
        return String.join(" ", texts(row));
    }

    @Test
    public void queryListsThePatientsPrescriptions() {
        // The ID is typed in lower case, and the test expects it to find the same patient the
        // other tests reach with A123456789.
        query("a123456789", 49, 3, 12);
        RFList list = next(RFList.class);
        assertEquals("姓名 : 陳建國", texts(list.findViewById(R.id.nameTV)).get(0));
        assertEquals("生日 : 49/03/12", texts(list.findViewById(R.id.birthdayTV)).get(0));
        List<View> rows = rows(list);
        List<String> heads = new ArrayList<>();
        // Heading rows are the ones carrying the prescription-time label; the two found must come
        // in order: internal medicine first, then family medicine.
        for (View row : rows) if (text(row).contains("開立處方時間")) heads.add(text(row));
        assertEquals(2, heads.size());
        assertTrue(heads.get(0).contains("內科") && heads.get(1).contains("家醫科"));
        // RX0001's refills: the first collected, the second to book, the third not yet due
        assertTrue(text(rows.get(1)).contains("領藥時間"));
        // Only a refill that can be booked has a booking button.
        assertTrue(rows.get(2).findViewById(R.id.bookingIB) != null);
        // The refill that is not yet due shows a single text.
        assertEquals(1, texts(rows.get(3)).size());
    }

    @Test
    public void missingInputAndWrongBirthdayAreRefused() {
        MainMenuHospital menu = startHospital();
        tagged(menu, "1004").performClick();
        RFDataInput input = next(RFDataInput.class);
        // The checks run in order (ID, then birthday, then the server's match), and each refusal
        // is an alert that leaves the input screen open.
        tagged(input, "1").performClick();
        alert("請輸入身分證字號");
        type(input.findViewById(R.id.idBtn), "A123456789");
        tagged(input, "1").performClick();
        alert("請選擇生日");
        // Day 13 is one day off the 49/03/12 birthday that the first test uses for this ID.
        pickBirthday(input.findViewById(R.id.birthdayBtn), 49, 3, 13);
        tagged(input, "1").performClick();
        alert("身分證號或出生日期錯誤");
        assertFalse(input.isFinishing());
    }

    @Test
    public void bookingShowsTheRefillBookedAndCancellingFreesIt() {
        query("C145678901", 77, 12, 20);
        RFList list = next(RFList.class);
        View booking = null;
        // Keeps the last row that offers a booking button.
        for (View row : rows(list)) if (row.findViewById(R.id.bookingIB) != null) booking = row;
        booking.findViewById(R.id.bookingIB).performClick();
        androidx.appcompat.app.AlertDialog dates = (androidx.appcompat.app.AlertDialog) dialog();
        // The first offered date is read before the tap so that the confirmation and the booked
        // row can be compared with it.
        String date = String.valueOf(dates.getListView().getAdapter().getItem(0));
        dates.getListView().performItemClick(null, 0, 0);
        // The confirmation names the refill as the 2nd.
        alert("已預約" + date + "領取第2次慢箋");
        assertEquals(1, FhcGateway.refillBookings("C145678901").size());

        View booked = null;
        // The rows are read again after the booking; the booked refill now carries a cancel
        // button.
        for (View row : rows(list)) if (row.findViewById(R.id.cancelIB) != null) booked = row;
        assertTrue(text(booked).contains("預約時間 : " + date));
        booked.findViewById(R.id.cancelIB).performClick();
        answer("確定要取消 " + date + " 的慢箋?", DialogInterface.BUTTON_POSITIVE);
        alert("已取消第2次慢箋的預約");
        assertTrue(FhcGateway.refillBookings("C145678901").isEmpty());
        boolean bookable = false;
        // After the cancel, at least one row offers booking again.
        for (View row : rows(list)) bookable |= row.findViewById(R.id.bookingIB) != null;
        assertTrue(bookable);
    }

    /** A notification tap (MainActivity's "action info") for the verified member opens that prescription only. */
    @Test
    public void pushedPayloadOpensTheMatchingRefill() {
        MainMenuHospital menu = startHospital();
        Member member = memberCentre(menu);
        // Besides the profile, the login opens RFPushActivity, and logInToProfile waits for that
        // too.
        logInToProfile(member, "A123456789", 49, 3, 12, "ABC123");

        // The payload's birthday 0490312 is the 7-digit ROC form of 49/03/12; the menu and the
        // member centre are passed so that both are finished before the launch.
        menu = tapNotification(push("A123456789", "0490312", "RX0002"), menu, member);
        next(RFPushActivity.class);
        RFList list = next(RFList.class);
        List<View> rows = rows(list);
        // Only one prescription's rows are listed, headed by family medicine.
        assertEquals(4, rows.size());
        assertTrue(text(rows.get(0)).contains("家醫科"));

        // a prescription the server no longer lists is reported; another person's push opens nothing
        menu = tapNotification(push("A123456789", "0490312", "RX0009"), menu, list);
        RFPushActivity push = next(RFPushActivity.class);
        alert("沒有可預約的慢箋");
        // No list opens; RFPushActivity finishes itself after the alert.
        assertTrue(push.isFinishing());
        // B234567890 is not the member who logged in, so the push screen closes without an alert.
        tapNotification(push("B234567890", "0641105", "RX0003"), menu);
        assertTrue(next(RFPushActivity.class).isFinishing());
    }

    /** Taps a push notification: the menu that the app reaches replaces the task's menu and all above it (CLEAR_TOP). */
    private static MainMenuHospital tapNotification(String payload, Activity... replaced) {
        // Each screen the new menu replaces is finished by hand before the launch.
        for (Activity a : replaced) a.finish();
        // The launch passes through CheckLoginStatus before the menu appears, so these waits must
        // come in this order.
        launch(MainActivity.class, new Intent().putExtra("action info", payload));
        next(CheckLoginStatus.class);
        return next(MainMenuHospital.class);
    }

    private static String push(String idNo, String birthday, String prescriptionNo) {
        // Nests the fields under "rf", with unit "ansn" and the birthday in the same 7-digit ROC
        // form as the account data.
        return "{\"rf\":{\"unit\":\"ansn\",\"idNo\":\"" + idNo + "\",\"birthday\":\"" + birthday
                + "\",\"prescriptionNo\":\"" + prescriptionNo + "\"}}";
    }

    /** A past day is never bookable and a later one always; today only until the end time of its weekday's barrier. */
    @Test
    public void bookingDatesFollowTheBarriers() {
        // The clock is read in the Asia/Taipei zone, so today's date and weekday are that zone's,
        // whatever zone the test machine uses.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Taipei"));
        Date yesterday = Date.from(now.minusDays(1).toInstant()), today = Date.from(now.toInstant()), tomorrow = Date.from(now.plusDays(1).toInstant());
        // Ending at 2400 leaves today still bookable at any hour; ending at 0000 means today's
        // time has already passed.
        List<RFBookingBarrier> open = barriers(now, "2400"), closed = barriers(now, "0000");
        assertFalse(RFPrescriptionDataItem.isAllowBooking(open, yesterday));
        assertTrue(RFPrescriptionDataItem.isAllowBooking(open, today));
        assertFalse(RFPrescriptionDataItem.isAllowBooking(closed, today));
        assertTrue(RFPrescriptionDataItem.isAllowBooking(closed, tomorrow));
        // With no barriers at all, no day is bookable.
        assertFalse(RFPrescriptionDataItem.isAllowBooking(null, tomorrow));

        LocalDate day = now.toLocalDate();
        DateTimeFormatter ymd = DateTimeFormatter.BASIC_ISO_DATE;
        // aDate lists yesterday, today and tomorrow as eight-digit year-month-day strings; under
        // the closed barriers only tomorrow should be offered.
        RFPrescriptionDataItem item = new Gson().fromJson("{\"aDate\":[\"" + day.minusDays(1).format(ymd) + "\",\""
                + day.format(ymd) + "\",\"" + day.plusDays(1).format(ymd) + "\"]}", RFPrescriptionDataItem.class);
        List<RFBookingDateItem> offered = item.getBookingDateItems(closed);
        assertEquals(1, offered.size());
        assertEquals(day.plusDays(1).format(ymd), offered.get(0).getDateString());
        // The shown date uses the yyyy年MM月dd日 pattern.
        assertEquals(day.plusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), offered.get(0).getShowDate());
    }

    /** The memo's barriers (Monday first) with today's closing at the given time and the other days at 1700. */
    private static List<RFBookingBarrier> barriers(ZonedDateTime now, String todayEnd) {
        StringBuilder json = new StringBuilder("[");
        for (int day = 1; day <= 7; day++) {
            // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, matching the
            // barriers' weekday numbers, so only today's entry gets todayEnd.
            String end = day == now.getDayOfWeek().getValue() ? todayEnd : "1700";
            // A comma goes before every entry except the first, giving a valid JSON array.
            json.append(day > 1 ? "," : "").append("{\"weekday\":").append(day).append(",\"start\":\"0800\",\"end\":\"").append(end).append("\",\"max\":40}");
        }
        // The TypeToken carries the generic list type, which Gson cannot get from a plain Class.
        return new Gson().fromJson(json.append("]").toString(), new TypeToken<List<RFBookingBarrier>>() {
        }.getType());
    }
}
