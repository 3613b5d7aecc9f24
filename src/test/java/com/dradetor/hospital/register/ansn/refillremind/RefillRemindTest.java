/*
 * Tests the refill-reminder screens reached through the clinic-1 menu's 1003 button: adding a
 * reminder, deleting one, and the checks the setup screen applies before saving. Adding walks the
 * three setup steps (visit date, department, then days and pickups), returns to the list and
 * compares its rows and the scheduled alarms with values computed from the visit date. Deleting
 * starts from an item stored directly through RefillRemindHelper. The rules test triggers each
 * refusal message in turn.
 */
package com.dradetor.hospital.register.ansn.refillremind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.hospital.register.ansn.remind.ReminderFlow;
import com.dradetor.mobile.register.common.libary.RefillRemindHelper;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Refill reminders, set by hand and from the clinic table, from the clinic-1 menu's 1003 button. */
public class RefillRemindTest extends ReminderFlow {

    /** As RefillDayItem.toFullDateString shows a day. */
    private static String shown(LocalDate d) {
        // The weekday character is indexed by getDayOfWeek() % 7, so Sunday (7) gives index 0 and
        // Monday gives index 1.
        return d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日星期" + "日一二三四五六".charAt(d.getDayOfWeek().getValue() % 7);
    }

    private static RefillRemindDataSetup openSetup(RefillRemindDataList list) {
        // Each list ends in an empty row, and adding starts from the list and leads to the setup
        // screen.
        pressAddRow(list);
        RefillRemindDataSetup setup = next(RefillRemindDataSetup.class);
        runUntil(() -> !dialog().isShowing()); // 讀取科別資訊中 closes when the department list (19071) arrives
        return setup;
    }

    @Test
    public void addingARefillReminderListsItsPickupDaysAndSchedulesTheirAlarms() {
        MainMenuHospitalChansn menu = startChansn("device:refill-add");
        RefillRemindDataList list = openFromMenu(menu, "1003", RefillRemindDataList.class);
        RefillRemindDataSetup setup = openSetup(list);
        LocalDate visit = LocalDate.now().minusDays(10);
        setup.findViewById(R.id.step1).performClick();
        pickDate(visit);
        setup.findViewById(R.id.step2).performClick();
        assertEquals(Arrays.asList("內科", "婦產科", "骨科"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        setup.findViewById(R.id.step3).performClick();
        dialog().findViewById(R.id.selectdoctorOK).performClick(); // 28 days, 3 pickups
        clickText(setup.getWindow().getDecorView(), "確定");
        returnTo(list, setup);

        // With 28 days and 3 pickups, pickup n's window runs from 28*(n-1)-7 to 28*(n-1)-1 days
        // after the visit: days 21 to 27 for the second pickup and 49 to 55 for the third.
        assertEquals(Arrays.asList("範例醫院二\n看診日期:" + visit.getYear() + "年" + visit.getMonthValue() + "月" + visit.getDayOfMonth()
                + "日 天數:28|內科 / 第二次建議領藥日|" + shown(visit.plusDays(21)) + "| ~ |" + shown(visit.plusDays(27))
                + "|內科 / 第三次建議領藥日|" + shown(visit.plusDays(49)) + "| ~ |" + shown(visit.plusDays(55)), ""), rows(list));
        List<Long> at = new ArrayList<>();
        // Alarm times are compared in seconds and sorted, so the order in which they were
        // scheduled does not matter.
        for (ScheduledAlarm a : alarms()) at.add(a.triggerAtTime / 1000);
        Collections.sort(at);
        List<Long> expected = new ArrayList<>();
        // Each window gets three alarms at 07:00 Taipei time, on its first, middle and last day.
        for (int day : new int[] {21, 24, 27, 49, 52, 55}) {
            expected.add(visit.plusDays(day).atTime(7, 0).atZone(ZoneId.of("Asia/Taipei")).toEpochSecond());
        }
        assertEquals(expected, at);

        ScheduledAlarm lastDay = null;
        // expected.get(2) is day 27, the last day of the second pickup's window, and its alarm
        // carries the last-day message.
        for (ScheduledAlarm a : alarms()) if (a.triggerAtTime / 1000 == expected.get(2)) lastDay = a;
        assertEquals("提醒您，您在範例醫院二內科的慢箋領藥期限已經為最後一天，請儘速辦理，如果您已領取藥品，請忽略本訊息。", fire(lastDay));
    }

    @Test
    public void deletingARefillReminderRemovesItsRowAndAlarms() {
        MainMenuHospitalChansn menu = startChansn("device:refill-delete");
        RefillRemindItem item = new RefillRemindItem();
        LocalDate visit = LocalDate.now().minusDays(3);
        item.getClinicDay().setYear(visit.getYear());
        item.getClinicDay().setMonth(visit.getMonthValue());
        item.getClinicDay().setDay(visit.getDayOfMonth());
        item.setDeptName("骨科");
        item.setRefillDays(30);
        item.setRefillTimes(2);
        item.count(1);
        new RefillRemindHelper("tempPushID", app(), "RefillRemindPlst").remindListAdd(item);

        RefillRemindDataList list = openFromMenu(menu, "1003", RefillRemindDataList.class);
        // The stored item makes one row plus the trailing empty row, and its single remaining
        // pickup window gives three alarms.
        assertEquals(2, rows(list).size());
        assertEquals(3, alarms().size());
        // Deleting asks for confirmation with the hospital and department names; after it, both
        // the row and all of its alarms are gone.
        assertEquals("取消提醒 / 確定要取消 範例醫院二骨科 的慢籤領藥提醒", deleteRow(list, 0));
        assertEquals(Arrays.asList(""), rows(list));
        assertEquals(0, alarms().size());
    }

    @Test
    public void setupRefusesMissingStepsDatesOutOfRangeAndPickupsAllPast() {
        MainMenuHospitalChansn menu = startChansn("device:refill-rules");
        RefillRemindDataSetup setup = openSetup(openFromMenu(menu, "1003", RefillRemindDataList.class));
        // Confirming with no step filled in is refused before any date check.
        clickText(setup.getWindow().getDecorView(), "確定");
        assertEquals("慢籤領藥 / 所有資料都需要輸入，請再次檢查資料是否完整", alert());
        setup.findViewById(R.id.step1).performClick();
        pickDate(LocalDate.now().plusDays(1));
        // A visit date in the future is refused, as is one more than 90 days back (92 here).
        assertEquals("日期錯誤 / 您所設定的看診日期尚未來臨，請重新選擇", alert());
        setup.findViewById(R.id.step1).performClick();
        pickDate(LocalDate.now().minusDays(92));
        assertEquals("日期錯誤 / 您所設定的看診日期距今已經超於90天，這次的慢籤領藥期限已經結束，請重新選擇", alert());

        setup.findViewById(R.id.step1).performClick();
        pickDate(LocalDate.now().minusDays(85));
        setup.findViewById(R.id.step2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        setup.findViewById(R.id.step3).performClick();
        // The presses go past the lower limits, so the counts stop at 7 days and 2 pickups, as
        // step3text shows.
        for (int i = 0; i < 25; i++) dialog().findViewById(R.id.registNoDown).performClick();
        for (int i = 0; i < 3; i++) dialog().findViewById(R.id.remindNoDown).performClick();
        dialog().findViewById(R.id.selectdoctorOK).performClick();
        assertEquals("開藥天數為7天，可領藥2次", ((TextView) setup.findViewById(R.id.step3text)).getText().toString());
        clickText(setup.getWindow().getDecorView(), "確定");
        // With a 7-day supply, the second pickup's window is days 0 to 6 after the visit, all of
        // them long past for a visit 85 days ago, so saving is refused.
        assertEquals("慢籤領藥 / 目前所輸入的慢籤領藥資訊內，所有的領藥次數都已過期，請再次檢查資料是否正確", alert());
    }
}
