/*
 * Tests booking end to end against FhcGateway and Reminders: booking a timetable session, querying
 * and cancelling it, back-cancelling waits whose replies come late, form validation, and the poll
 * giving up when the gateway or hospital system is down. Each test starts from hospitalMenu or
 * form() and drives screens through the BookingFlow helpers. It checks the dialogs shown, the
 * gateway's bookings, the reminder list kept in RemindPlst and the remote reminders for the push
 * token. Tests that switch the static gateway flags restore them in finally, so later tests see
 * both up.
 */
package com.dradetor.hospital.register.ansn.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.AnsnServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.FhcGateway;
import stubs.Reminders;

public class BookingTest extends BookingFlow {

    /**
     * The reminder list kept as text in RemindPlst, or an empty string when none is stored, which
     * the cancel checks compare against.
     */
    private static String remindList() {
        return app().getSharedPreferences("RemindPlst", 0).getString("remindList", "");
    }

    /**
     * Text of a field in a booking record from FhcGateway; an absent field makes get return null
     * and this call throw.
     */
    private static String s(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    @Test
    public void bookingFromTimetableAddsReminderAndShowsServerMessage() {
        // The push token booking-device ties the remote reminder checked below to this test alone.
        OnLineBookingSetupDataInput form = book(hospitalMenu("booking-device"), "A123456789", "49", "3", "12");
        String reply = reply("掛號回覆");

        List<JsonObject> booked = FhcGateway.bookings("ansn", "A123456789");
        assertEquals(1, booked.size());
        JsonObject b = booked.get(0);
        assertEquals("掛號回覆 / 您已經完成" + s(b, "DIV_SHORT_NAME") + s(b, "DOCTOR_NAME") + "的門診預約，預約號碼為" + s(b, "VIEW_NO"), reply);
        // The local entry holds doctor, slot key and view number between # separators, with other
        // fields around them, hence contains.
        assertTrue(remindList(), remindList().contains("#" + s(b, "DOCTOR_NAME") + "#" + s(b, "slotKey") + "#" + s(b, "VIEW_NO") + "#"));
        // The remote reminder is registered in the background, so it is waited for rather than
        // read at once.
        runUntil(() -> !Reminders.forToken("booking-device").isEmpty());
        Reminders.Remind remote = Reminders.forToken("booking-device").get(0);
        // The remote key is the clinic date followed by the zero-based session; CLINIC_DATE
        // 20261218 with CLINIC_APN 2 gives 202612181.
        assertEquals(s(b, "CLINIC_DATE") + (Integer.parseInt(s(b, "CLINIC_APN")) - 1), remote.key);
        assertEquals(Integer.parseInt(s(b, "VIEW_NO")), remote.registerNo);

        // The neutral button closes the reply, and the form then finishes with result code 1904.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(form.isFinishing());
        assertEquals(1904, shadowOf(form).getResultCode());
    }

    @Test
    public void queryFindsTheBookingAndCancelRemovesItAndItsReminder() {
        MainMenuHospital menu = hospitalMenu("cancel-device");
        book(menu, "B234567890", "64", "11", "5");
        reply("掛號回覆");
        button(DialogInterface.BUTTON_NEUTRAL);
        JsonObject b = FhcGateway.bookings("ansn", "B234567890").get(0);
        // The remote reminder must exist before the cancel, or the later check that it is gone
        // could pass without it ever being added.
        runUntil(() -> !Reminders.forToken("cancel-device").isEmpty());

        press(menu, "1008");
        OnLineBookingReaderDataInput query = next(OnLineBookingReaderDataInput.class);
        fill(query, query.findViewById(R.id.idNO), "B234567890", "64", "11", "5");
        pressText(query, "查詢");
        OnLineBookingList list = next(OnLineBookingList.class);
        String date = s(b, "CLINIC_DATE");
        // CLINIC_DATE is yyyyMMdd, and the list shows the ROC year, which is the Gregorian year
        // minus 1911, with unpadded month and day: 20261218 becomes year 115, month 12, day 18.
        int y = Integer.parseInt(date.substring(0, 4)) - 1911, m = Integer.parseInt(date.substring(4, 6)), d = Integer.parseInt(date.substring(6));
        // CLINIC_APN counts sessions from 1, while CommandPool.timeList is indexed from 0.
        assertEquals(List.of(String.join("|", y + "年" + m + "月" + d + "日", CommandPool.timeList[Integer.parseInt(s(b, "CLINIC_APN")) - 1],
                s(b, "CLINIC_NAME"), s(b, "CLINIC_NO"), s(b, "DOCTOR_NAME"), "醫師", "看診號: ", s(b, "VIEW_NO"))), rows(list));

        ListView base = list.findViewById(R.id.base);
        // getView builds a fresh row for position 0, and its cancel button opens the confirmation
        // alert checked next.
        base.getAdapter().getView(0, null, base).findViewById(R.id.cancalBTM).performClick();
        assertEquals("取消掛號確認 / 確定要取消以下門診預約\n" + m + "月" + d + "日 " + s(b, "CLINIC_NAME") + s(b, "DOCTOR_NAME") + "醫師\n", alert());
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("取消掛號回覆 / 您的預約已經取消完成", reply("取消掛號回覆"));
        // Once cancelled, the shown list, the gateway's bookings and the local reminder list are
        // empty, while the remote reminder is removed in the background.
        assertEquals(List.of(), rows(list));
        assertEquals(List.of(), FhcGateway.bookings("ansn", "B234567890"));
        assertEquals("", remindList());
        runUntil(() -> Reminders.forToken("cancel-device").isEmpty());
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1904, shadowOf(list).getResultCode());

        // The query screen is still open under the list, so querying again shows the not-found
        // reply instead of a list.
        pressText(query, "查詢");
        assertEquals("掛號回覆 / 查無掛號記錄。", reply("掛號回覆"));
    }

    @Test
    public void aWaitCancelledByBackLeavesThePageAndTheLateReplyOpensNothing() {
        MainMenuHospital menu = hospitalMenu("late-device");
        OnLineBookingSetupDataInput form = book(menu, "C145678901", "77", "12", "20");
        // The waiting alert is kept so that any later alert shows up as a different instance.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the wait dialog, as the back key does, must finish the screen at once while
        // the request goes on.
        form.statusShower.cancel();
        // idle runs what the cancel posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // The booking still reaches the server and the local reminder list; only its reply must
        // not be shown.
        runUntil(() -> !remindList().isEmpty());
        settle(300);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        press(menu, "1008");
        OnLineBookingReaderDataInput query = next(OnLineBookingReaderDataInput.class);
        fill(query, query.findViewById(R.id.idNO), "C145678901", "77", "12", "20");
        pressText(query, "查詢");
        shown = ShadowAlertDialog.getLatestAlertDialog();
        query.statusShower.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(query.isFinishing());
        settle(5000);
        // An intent with a component would mean the late query reply opened the list; intents
        // without one are allowed.
        for (Intent opened; (opened = shadowOf(app()).getNextStartedActivity()) != null; ) assertNull(opened.getComponent());
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        // A third query reaches the list, and then the cancel itself is back-cancelled while its
        // request runs.
        press(menu, "1008");
        query = next(OnLineBookingReaderDataInput.class);
        fill(query, query.findViewById(R.id.idNO), "C145678901", "77", "12", "20");
        pressText(query, "查詢");
        OnLineBookingList list = next(OnLineBookingList.class);
        ListView base = list.findViewById(R.id.base);
        base.getAdapter().getView(0, null, base).findViewById(R.id.cancalBTM).performClick();
        button(DialogInterface.BUTTON_NEUTRAL);
        shown = ShadowAlertDialog.getLatestAlertDialog();
        list.statusShower.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        // The cancel still completes in the background: the reminder list empties and the gateway
        // keeps no booking.
        runUntil(() -> remindList().isEmpty());
        assertEquals(List.of(), FhcGateway.bookings("ansn", "C145678901"));
        settle(300);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aStoredUserWithoutANameStillOpensTheForm() {
        // A stored user with an empty name and password, saved under userInfoString in setup as
        // the form reads it.
        UserInfo user = new UserInfo();
        user.setUserID("A123456789");
        user.setPassword("");
        user.setUserName("");
        new SharedPerferenceHelper(app(), "setup").saveItTo("userInfoString", user.toWriteString());
        // The form must stay open rather than finish on the empty name.
        assertFalse(form().isFinishing());
    }

    /** The booking form as the timetable opens it (the service running), for a session of a later day. */
    private static OnLineBookingSetupDataInput form() {
        ClinicItem slot = new ClinicItem("115#12#18#5#星期五#家醫科#01#0#0#101診#101#王大明#主任#0014-20261218-0-101#08:30-12:00");
        chooseClinic(0);
        // runningService creates and starts HospitalServices here, so the form finds it running
        // without going through the menu.
        app().startService(new Intent(app(), HospitalServices.class).putExtra("clinic Index", 0));
        runningService(HospitalServices.class);
        return launch(OnLineBookingSetupDataInput.class, new Intent().putExtra("Online booking Para Value", slot)
                .putExtra("clinic Index", 0).putExtra("type", "timetable"));
    }

    @Test
    public void formsCheckIdAndBirthday() {
        OnLineBookingSetupDataInput form = form();
        pressText(form, "送出掛號");
        // With nothing entered the ID fails first; the birthday is checked only once the ID
        // passes.
        assertEquals("驗證錯誤 / 病歷號/身分證號/居留證號不正確，請再確認一次", alert());
        enter(form.findViewById(R.id.userID), "A123456789");
        pressText(form, "送出掛號");
        assertEquals("驗證錯誤 / 生日必須要填", alert());
        // A year of 0 is refused with a hint, and the year button's text is left empty.
        enter(form.findViewById(R.id.birthdayYear), "0");
        assertEquals("提示 / 空白或0是無效的的值。", alert());
        assertEquals("", ((android.widget.Button) form.findViewById(R.id.birthdayYear)).getText().toString());

        OnLineBookingReaderDataInput query = launch(OnLineBookingReaderDataInput.class, new Intent().putExtra("clinic Index", 0));
        pressText(query, "查詢");
        assertEquals("驗證錯誤 / 病歷號/身分證號不正確，請再確認一次", alert());
        // Only year and month are given, so the missing day still makes the query report the
        // birthday as required.
        fill(query, query.findViewById(R.id.idNO), "A123456789", "49", "3");
        pressText(query, "查詢");
        assertEquals("驗證錯誤 / 生日必須要填", alert());
    }

    @Test
    public void bookingPollGivesUpWhenTheGatewayOrTheHospitalSystemDoesNotAnswer() {
        OnLineBookingSetupDataInput form = form();
        fill(form, form.findViewById(R.id.userID), "A123456789", "49", "3", "12");
        try {
            // With the gateway down, the poll gives up with code 101.
            FhcGateway.gatewayUp = false;
            pressText(form, "送出掛號");
            assertEquals("掛號回覆 / 超過讀取時間，可能是網路問題，請稍後再試 code=101。", reply("掛號回覆"));
            button(DialogInterface.BUTTON_NEUTRAL);
            FhcGateway.gatewayUp = true;
            // With the gateway up but the hospital system down, the reply ends with code 102
            // instead.
            FhcGateway.hospitalSystemUp = false;
            pressText(form, "送出掛號");
            assertEquals("掛號回覆 / 超過讀取時間，可能是網路問題，請稍後再試。 code=102", reply("掛號回覆"));
            button(DialogInterface.BUTTON_NEUTRAL);
            // the gateway fails while the job waits: the poll's error is reported once
            pressText(form, "送出掛號");
            // The job is sent while both are up, and the gateway fails only after the wait has
            // begun.
            settle(300);
            FhcGateway.gatewayUp = false;
            assertEquals("掛號回覆 / java.lang.IllegalArgumentException: Illegal base64 character 20", reply("掛號回覆"));
            settle(300);
            // After a further pause the latest alert still has the same text.
            assertEquals("掛號回覆 / java.lang.IllegalArgumentException: Illegal base64 character 20", alert());
        } finally {
            FhcGateway.gatewayUp = true;
            FhcGateway.hospitalSystemUp = true;
        }
        // None of these failures closes the form, so the user can send again.
        assertFalse(form.isFinishing());
    }
}
