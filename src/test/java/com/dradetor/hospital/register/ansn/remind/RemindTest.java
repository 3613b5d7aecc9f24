/*
 * Robolectric tests of appointment reminders, reached from a menu's 1005 button. add() drives
 * RemindDataSetup as a user would: date, slot, numbers and then 確定. returnTo then hands the
 * setup's result back to RemindDataList, whose rows end with an empty add row. Each test checks
 * where a reminder lives: the list rows, the alarms scheduled in the shadow AlarmManager, and the
 * remote copies the Reminders stub keeps per push token. Each test uses its own token, so its
 * copies stay apart from the other tests'. RemindHelper with "RemindPlst" writes reminders
 * directly, as a booking does.
 */
package com.dradetor.hospital.register.ansn.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuClinic;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.mobile.register.common.libary.RemindHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Reminders;

/** Appointment reminders, set by hand, by a booking and from the clinic table, from the clinic-1 menu's 1005 button. */
public class RemindTest extends ReminderFlow {

    /** A Monday a week or more ahead: clinic 1's list then starts 內科 上午, 內科 下午 (黃信宏). */
    private static LocalDate nextWeek() {
        // For example, from Wednesday the 1st, plusDays(7) gives Wednesday the 8th and nextOrSame
        // moves it to Monday the 13th, so the result always lies 7 to 13 days ahead.
        return LocalDate.now().plusDays(7).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
    }

    private static long taipei(LocalDate d, int hour) {
        // Returns epoch seconds for hour:00 on d in Taipei time, which the tests compare with
        // alarm trigger times divided by 1000.
        return d.atTime(hour, 0).atZone(ZoneId.of("Asia/Taipei")).toEpochSecond();
    }

    private static RemindDataSetup openSetup(RemindDataList list) {
        // pressAddRow clicks the add button in the list's last row, and that click starts the
        // setup screen fetched next.
        pressAddRow(list);
        RemindDataSetup setup = next(RemindDataSetup.class);
        settle(1000); // the service answers 4004 with its timetable
        return setup;
    }

    /** The three steps and 確定, as a user fills them in: date, the slot-th "dept session doctor" entry, numbers. */
    private static void add(RemindDataList list, LocalDate day, int slot, int registerNo, int remindNo) {
        RemindDataSetup setup = openSetup(list);
        setup.findViewById(R.id.step1).performClick();
        pickDate(day);
        setup.findViewById(R.id.step2).performClick();
        // slot indexes the session list that the step2 dialog offers for the chosen date.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(slot);
        setup.findViewById(R.id.step3).performClick();
        // Both counters start at 1, so n-1 UP presses reach n. The registration number is raised
        // first so that raising the reminder never drags it up.
        for (int i = 1; i < registerNo; i++) dialog().findViewById(R.id.registNoUP).performClick();
        for (int i = 1; i < remindNo; i++) dialog().findViewById(R.id.remindNoUP).performClick();
        dialog().findViewById(R.id.selectdoctorOK).performClick();
        setup.findViewById(R.id.sure).performClick();
        // returnTo fails unless 確定 finished the setup screen, and then it delivers the setup's
        // result to the list.
        returnTo(list, setup);
    }

    @Test
    public void addingTwoRemindersListsBothSchedulesTwoAlarmsAndMirrorsThem() {
        String token = "device:add-two";
        MainMenuHospitalChansn menu = startChansn(token);
        RemindDataList list = openFromMenu(menu, "1005", RemindDataList.class);
        LocalDate day = nextWeek();
        add(list, day, 0, 12, 3);
        add(list, day, 1, 15, 5);

        // Locale.TAIWAN yields the Chinese weekday name that the list's date line shows.
        String date = day.format(DateTimeFormatter.ofPattern("yyyy年M月dd日 EEEE", Locale.TAIWAN));
        // The trailing empty string is the add row, which shows no text.
        assertEquals(Arrays.asList("範例醫院二 提醒 1|" + date + "|上午|內科|黃信宏 醫師|看診號碼: 12|提醒號: 3",
                "範例醫院二 提醒 2|" + date + "|下午|內科|黃信宏 醫師|看診號碼: 15|提醒號: 5", ""), rows(list));
        List<ScheduledAlarm> alarms = alarms();
        // The alarms are compared as a set, so their scheduling order is not assumed; the morning
        // reminder fires at 07:00 and the afternoon one at 12:00.
        assertEquals(new HashSet<>(Arrays.asList(taipei(day, 7), taipei(day, 12))),
                new HashSet<>(Arrays.asList(alarms.get(0).triggerAtTime / 1000, alarms.get(1).triggerAtTime / 1000)));
        // The remote copies arrive later than the alarms, so the test waits until both are there.
        runUntil(() -> Reminders.forToken(token).size() == 2);
        String key = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Each remote key is the date as yyyyMMdd followed by the session index, 0 for the morning
        // and 1 for the afternoon.
        assertEquals("[chansn " + key + "0 內科 203 黃信宏 No.12 remind 3, chansn " + key + "1 內科 203 黃信宏 No.15 remind 5]",
                Reminders.forToken(token).toString());

        // Picks the earlier of the two alarms, which belongs to the morning reminder with
        // registration number 12.
        ScheduledAlarm morning = alarms.get(0).triggerAtTime < alarms.get(1).triggerAtTime ? alarms.get(0) : alarms.get(1);
        assertEquals(String.format("提醒您今日(%d/%d)預約掛號的資訊為內科黃信宏醫生，就診號為12", day.getMonthValue(), day.getDayOfMonth()),
                fire(morning));
    }

    /** Clinic 3 (the clinic table) has 一診 and 二診 on Tuesday mornings: a reminder for each keeps its own alarm. */
    @Test
    public void clinicTableRemindersInOneSessionKeepOneAlarmEach() {
        String token = "device:clinic-rooms";
        RemindDataList list = openFromMenu(start(3, MainMenuClinic.class, token), "1005", RemindDataList.class);
        LocalDate tuesday = nextWeek().plusDays(1);
        add(list, tuesday, 0, 4, 2);
        add(list, tuesday, 2, 6, 3); // the list runs 內科 上午, 內科 下午, 小兒科 上午
        assertEquals(2, alarms().size());
        runUntil(() -> Reminders.forToken(token).size() == 2);
        // Sorting the room values removes any dependence on the order of the copies; the two rooms
        // 1 and 2 show that each reminder kept its own room.
        assertEquals(List.of("1", "2"), Reminders.forToken(token).stream().map(r -> r.room).sorted().toList());
    }

    private static ClinicItem visit(LocalDate d, int time, String doctor, int no) {
        // The fields are joined by "#": year, month and day first, the session index in the eighth
        // field, the doctor in the eleventh and the number in the thirteenth.
        return new ClinicItem(String.format("%d#%d#%d#0#-#內科#02#%d#null#203#%s#-#%d#1#null#null#1",
                d.getYear(), d.getMonthValue(), d.getDayOfMonth(), time, doctor, no), true);
    }

    @Test
    public void deletingAReminderRemovesItsRowAlarmAndRemoteCopy() {
        String token = "device:delete-one";
        MainMenuHospitalChansn menu = startChansn(token);
        LocalDate day = nextWeek();
        RemindHelper stored = new RemindHelper(token, app(), "RemindPlst"); // as a booking does
        stored.remindListAdd(visit(day, 0, "黃信宏", 7));
        stored.remindListAdd(visit(day, 2, "李國華", 9));
        // The remote copies are checked before the list opens, so the deletion below is shown to
        // remove one of them.
        runUntil(() -> Reminders.forToken(token).size() == 2);

        RemindDataList list = openFromMenu(menu, "1005", RemindDataList.class);
        // Three rows are the two stored reminders plus the add row.
        assertEquals(3, rows(list).size());
        // deleteRow confirms the deletion and returns the dialog text shown before the
        // confirmation.
        assertEquals(String.format("取消提醒 / 確定要取消 %d月%d日 內科黃信宏醫師 的門診預約掛號?\n請注意，本功能僅為取消提醒，並不會取消門診，"
                + "若是要取消門診掛號，請至\"查詢掛號\"功能取消。", day.getMonthValue(), day.getDayOfMonth()), deleteRow(list, 0));

        assertEquals(2, rows(list).size());
        assertTrue(rows(list).get(0).contains("李國華 醫師|看診號碼: 9"));
        assertEquals(1, alarms().size());
        // The remaining reminder is in session 2, and its alarm fires at 17:00 that day.
        assertEquals(taipei(day, 17), alarms().get(0).triggerAtTime / 1000);
        runUntil(() -> Reminders.forToken(token).size() == 1);
        assertEquals("李國華", Reminders.forToken(token).get(0).doctor);
    }

    @Test
    public void deletingAReminderStoredTwiceRemovesBothCopies() {
        String token = "device:twice";
        MainMenuHospitalChansn menu = startChansn(token);
        LocalDate day = nextWeek();
        RemindHelper stored = new RemindHelper(token, app(), "RemindPlst");
        stored.remindListAdd(visit(day, 0, "黃信宏", 7));
        // The same visit is stored twice, yet it shows as one row (three rows below), and a single
        // delete must clear both stored copies.
        stored.remindListAdd(visit(day, 0, "黃信宏", 7));

        RemindDataList list = openFromMenu(menu, "1005", RemindDataList.class);
        assertEquals(3, rows(list).size());
        deleteRow(list, 0);
        assertEquals(1, rows(list).size());
        // A fresh helper reads the stored list, so this checks the saved data and not the state of
        // the screen.
        assertTrue(new RemindHelper(token, app(), "RemindPlst").getAllremind().isEmpty());
    }

    @Test
    public void setupRefusesMissingStepsAndDatesOutOfRange() {
        MainMenuHospitalChansn menu = startChansn("device:rules");
        RemindDataSetup setup = openSetup(openFromMenu(menu, "1005", RemindDataList.class));

        setup.findViewById(R.id.step2).performClick();
        assertEquals("順序錯誤 / 請先選擇看診日期", alert());
        setup.findViewById(R.id.sure).performClick();
        assertEquals("輸入錯誤 / 各選項都不可空白，不便之處還請見諒，謝謝", alert());
        setup.findViewById(R.id.step1).performClick();
        pickDate(LocalDate.now().minusDays(1));
        // A date before today is refused.
        assertEquals("日期錯誤 / 選擇時間已過，請重新選擇", alert());
        setup.findViewById(R.id.step1).performClick();
        pickDate(LocalDate.now().plusDays(62));
        // A date 62 days ahead is refused as too far away.
        assertEquals("日期錯誤 / 選擇提示時間過久，請重新選擇", alert());
        setup.findViewById(R.id.step1).performClick();
        // next(SUNDAY) is strictly after today, so the date is 1 to 7 days ahead and passes the
        // range checks, which leaves only the no-sessions refusal.
        pickDate(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)));
        assertEquals("門診時間錯誤 / 該日期已經沒有可以設定提醒的門診資訊，請重新填寫", alert());
        setup.findViewById(R.id.step2).performClick();
        // The refused date is not kept, so step2 again asks for a date first.
        assertEquals("順序錯誤 / 請先選擇看診日期", alert());
    }

    @Test
    public void numberDialogKeepsBothNumbersAtLeastOneAndTheReminderNotAboveTheRegistration() {
        MainMenuHospitalChansn menu = startChansn("device:numbers");
        RemindDataSetup setup = openSetup(openFromMenu(menu, "1005", RemindDataList.class));
        setup.findViewById(R.id.step3).performClick();
        int[] presses = {R.id.registNoDown, R.id.remindNoDown, R.id.registNoUP, R.id.registNoUP, R.id.remindNoUP,
                R.id.remindNoUP, R.id.remindNoUP, R.id.registNoDown};
        for (int id : presses) dialog().findViewById(id).performClick();
        // (1,1) stays at the floor; up twice gives (3,1); the reminder passes 3 and drags the registration to (4,4);
        // lowering the registration pulls the reminder down with it.
        assertEquals("3 3", ((TextView) dialog().findViewById(R.id.selectRegistNO)).getText() + " "
                + ((TextView) dialog().findViewById(R.id.selectRemindNO)).getText());
        dialog().findViewById(R.id.selectdoctorOK).performClick();
        // OK copies the dialog's numbers back onto the setup screen's step3 fields.
        assertEquals("3 3", ((TextView) setup.findViewById(R.id.step3regist)).getText() + " "
                + ((TextView) setup.findViewById(R.id.step3remind)).getText());
    }
}
