/*
 * Exercises the online timetables and the parsing and time rules behind them. The hospital
 * timetable shows 28 days of tabs, with session rows for each day and a closing explanation row;
 * tapping an open session asks for confirmation and then opens the booking form with the slot
 * attached. Other tests cover a refresh callback rebuilding or clearing the tabs,
 * AboutTimeClass.canBooking, ClinicItem's parsing of '#'-separated lines, and the weekly
 * clinic-version table. Dates are written in the Minguo year, the Gregorian year minus 1911, so
 * 2025 becomes 114.
 */
package com.dradetor.hospital.register.ansn.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.booking.BookingFlow;
import com.dradetor.hospital.register.ansn.booking.OnLineBookingSetupDataInput;
import com.dradetor.hospital.register.ansn.home.MainMenuClinic;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TimetableTest extends BookingFlow {

    /**
     * Reads a memo value from the application object; used to compare on-screen text with what the
     * memo holds.
     */
    private static String memo(String key) {
        return ((ApplicationShare) app()).getMemo(key);
    }

    @Test
    public void hospitalTimetableShowsDaysSessionsAndOpensTheBookingForm() {
        // The opening alert joins the special-notice title and the memo's "bookingMessage" with "
        // / ".
        OnLineClinicHourList hours = timetable(hospitalMenu("timetable-device"));
        assertEquals("特別通知 / " + memo("bookingMessage"), alert());

        LocalDate today = LocalDate.now();
        ViewGroup tabs = hours.findViewById(R.id.functionLayout);
        // 56 children, written as 28 days times two; the first child's texts are year, month-day
        // and weekday.
        assertEquals(28 * 2, tabs.getChildCount());
        // The weekday index is getDayOfWeek() % 7 + 1, so Sunday (7) maps to 1 and Monday (1) to
        // 2.
        assertEquals(List.of((today.getYear() - 1911) + "年", today.getMonthValue() + "月" + today.getDayOfMonth() + "日",
                CommandPool.weekday[today.getDayOfWeek().getValue() % 7 + 1]), texts(tabs.getChildAt(0)));

        // week 1's Wednesday: doctor d1402 (林美惠) is on leave then (timetable.txt)
        LocalDate leave = today.with(DayOfWeek.MONDAY).plusWeeks(1).plusDays(2);
        // The day offset is counted from today. On a Friday, this week's Monday is 4 days back,
        // and adding a week and two days lands 5 days ahead, on next Wednesday.
        List<String> rows = day(hours, (int) ChronoUnit.DAYS.between(today, leave));
        // Each day's row list starts with an empty row and ends with the explanation text from the
        // memo's "timetable" entry.
        assertEquals("", rows.get(0));
        assertTrue(rows.toString(), rows.contains("林美惠|內科 08:30-12:00 停診"));
        assertEquals("看診說明:\n" + memo("timetable"), rows.get(rows.size() - 1));
        // Tapping the on-leave row and the explanation row must open no new dialog, so the latest
        // dialog stays the same object.
        Dialog shown = ShadowDialog.getLatestDialog();
        tapRow(hours, rows.indexOf("林美惠|內科 08:30-12:00 停診"));
        tapRow(hours, rows.size() - 1);
        assertSame(shown, ShadowDialog.getLatestDialog());

        rows = day(hours, 1);
        int open = openRow(rows);
        // Rows read "doctor|department …", so the part before the first '|' is the doctor's name.
        String doctor = rows.get(open).split("\\|")[0];
        tapRow(hours, open);
        String asked = alert();
        button(DialogInterface.BUTTON_POSITIVE);
        OnLineBookingSetupDataInput form = next(OnLineBookingSetupDataInput.class);
        ClinicItem slot = form.getIntent().getParcelableExtra("Online booking Para Value");
        LocalDate tomorrow = today.plusDays(1);
        assertEquals(doctor, slot.getDocName());
        // The question spells tomorrow in the Minguo form, then the session name from
        // CommandPool.timeList at the slot's time index, then the doctor.
        assertEquals("掛號確認 / 請問是否要預約" + (tomorrow.getYear() - 1911) + "年" + tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth()
                + "日" + CommandPool.timeList[slot.getTime()] + doctor + "醫師門診?", asked);
        assertEquals("timetable", form.getIntent().getStringExtra("type"));
    }

    @Test
    public void aRefreshRebuildsTheDaysAndEmptyDataShowsNone() {
        OnLineClinicHourList hours = timetable(hospitalMenu("refresh-device"));
        ViewGroup tabs = hours.findViewById(R.id.functionLayout);
        Bundle refresh = new Bundle();
        // Flag 4001 in the bundle triggers a rebuild of the day tabs.
        refresh.putInt("Intent.Flag", 4001);
        hours.callBackFunction(refresh);
        assertEquals(28 * 2, tabs.getChildCount());
        // With an empty "clinic" string in the "booking" preferences, the next rebuild produces no
        // tabs at all.
        app().getSharedPreferences("booking", 0).edit().putString("clinic", "").commit();
        hours.callBackFunction(refresh);
        assertEquals(0, tabs.getChildCount());
    }

    @Test
    public void canBookingRefusesPastSessionsAndTakesLaterOnes() {
        LocalDate yesterday = LocalDate.now().minusDays(1), tomorrow = LocalDate.now().plusDays(1);
        // Yesterday's session 2 is refused and tomorrow's session 0 is accepted. The third call
        // shows that a Gregorian year is also accepted for a future date.
        assertFalse(AboutTimeClass.canBooking(yesterday.getYear() - 1911, yesterday.getMonthValue(), yesterday.getDayOfMonth(), 2));
        assertTrue(AboutTimeClass.canBooking(tomorrow.getYear() - 1911, tomorrow.getMonthValue(), tomorrow.getDayOfMonth(), 0));
        assertTrue(AboutTimeClass.canBooking(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth(), 0));
    }

    @Test
    public void hospitalTimetableLinesParse() {
        // Fields are split on '#'. The day index packs year, month and day as 115*10000 + 3*100 +
        // 7 = 1150307, and "內科(一般)" is stored as "內科" without the parenthesised part.
        ClinicItem item = new ClinicItem("115#3#7#5#星期五#內科(一般)#01#1#3#一診#R1#null#主治醫師#K1");
        assertEquals("內科", item.getDeptName());
        assertEquals(1150307, item.getDayIndex());
        assertEquals(1, item.getTime());
        assertEquals(3, item.getStatus());
        assertEquals("R1", item.getRoomID());
        assertEquals("K1", item.getUrlString());
        // This line has 14 fields, so no consulting hour is read and "" comes back. The 15-field
        // line below supplies one.
        assertEquals("", item.getConsultingHour());
        assertEquals("09:00-12:00", new ClinicItem("115#3#7#5#星期五#內科#01#0#0#一診#R1#王大明#主治醫師#K1#09:00-12:00").getConsultingHour());
    }

    @Test
    public void clinicTimetableListsWeekdaysSessionsAndRooms() {
        OnLineClinicHourListClinicVersion table = openFromMenu(startAt(3, MainMenuClinic.class), "1002", OnLineClinicHourListClinicVersion.class);
        // The table fills its list asynchronously; the test waits until the adapter is set before
        // it reads rows.
        runUntil(() -> ((android.widget.ListView) table.findViewById(R.id.base)).getAdapter() != null);
        List<String> rows = rows(table);
        // Each weekday header is followed by pairs of an empty row and a "doctor|department room"
        // row, and only Monday to Saturday get headers.
        assertEquals(List.of("星期一", "", "劉俊傑|內科 1診", "", "劉俊傑|內科 1診", "", "劉俊傑|內科 1診", "星期二"), rows.subList(0, 8));
        assertTrue(rows.contains("鄭怡君|小兒科 2診"));
        assertEquals(List.of("星期一", "星期二", "星期三", "星期四", "星期五", "星期六"), rows.stream().filter(r -> r.startsWith("星期")).toList());
        assertEquals("看診說明:\n" + memo("timetable"), rows.get(rows.size() - 1));
    }
}
