/*
 * Robolectric tests of clinic 0's live register board, which opens from the hospital menu's 1001
 * button through the BookingFlow helpers. board() waits for the list adapter and lets the photo
 * downloads settle before any test reads the rows. row() renders one row's texts from a newly
 * built view. One test checks that each data row has six fields and that the last row is the
 * registerOn memo. The other sets a holiday in the Timetables stub and follows the single closing
 * row's call button through to a CALL intent.
 */
package com.dradetor.hospital.register.ansn.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.dradetor.hospital.register.ansn.booking.BookingFlow;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Timetables;

public class RegisterBoardTest extends BookingFlow {

    /** Clinic 0's live board, once the service holds the register list. */
    private static DepartmentRegisterReader board() {
        DepartmentRegisterReader board = openFromMenu(startAt(0, MainMenuHospital.class), "1001", DepartmentRegisterReader.class);
        ListView list = board.findViewById(R.id.base);
        // The adapter stays null until the register list arrives, and a row read any earlier would
        // throw on getAdapter().getView.
        runUntil(() -> list.getAdapter() != null);
        // the rows on screen fetch their doctors' photos; a row drawn again while its photo is half saved would read it
        settle(1500);
        return board;
    }

    private static String[] row(DepartmentRegisterReader board, int i) {
        ListView list = board.findViewById(R.id.base);
        // Passing null as convertView makes the adapter build a new row instead of reusing one;
        // texts() then collects that row's strings in order.
        return texts(list.getAdapter().getView(i, null, list)).toArray(new String[0]);
    }

    private static String memo(String key) {
        return ((ApplicationShare) app()).getMemo(key);
    }

    @Test
    public void boardShowsTodaysNumbersWithPhotos() {
        DepartmentRegisterReader board = board();
        int count = ((ListView) board.findViewById(R.id.base)).getAdapter().getCount();
        // More than one row means at least one data row plus the trailing memo row.
        assertTrue(count > 1);
        List<String[]> rows = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(row(board, i));
        // The loop stops one short because the last row is the memo row, which has a different
        // shape.
        for (int i = 0; i < count - 1; i++) {
            String[] r = rows.get(i);
            // dept, session, consulting hours, room + 診, doctor, number now being seen
            assertEquals(Arrays.toString(r), 6, r.length);
            assertTrue(Arrays.asList(CommandPool.timeList).contains(r[1]));
            // For example, "08:30-12:00", "3診" and "15" pass these three checks.
            assertTrue(r[2].matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d") && r[3].matches("\\d+診") && r[5].matches("\\d+"));
        }
        // The memo row shows exactly one text, equal to the registerOn memo.
        assertEquals(List.of(memo("registerOn")), Arrays.asList(rows.get(count - 1)));
        File photos = new File(app().getFilesDir(), "doctor");
        // The wait ends once at least one file under files/doctor starts with "live" and ends with
        // ".jpg".
        runUntil(() -> photos.list((dir, name) -> name.startsWith("live") && name.endsWith(".jpg")).length > 0);
    }

    @Test
    public void closedDayShowsTheMemoAndCallsTheClinic() {
        // The Timetables stub reads this static flag, and finally resets it so that a failing
        // board() leaves no later test on a holiday.
        Timetables.holidayToday = true;
        DepartmentRegisterReader board;
        try {
            board = board();
        } finally {
            Timetables.holidayToday = false;
        }
        ListView list = board.findViewById(R.id.base);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View closing = list.getAdapter().getView(0, null, list);
        assertEquals(List.of(memo("registerOff")), texts(closing));

        android.view.ViewGroup part3 = closing.findViewById(R.id.part3);
        // The second child of part3 is the call button, and pressing it raises the confirmation
        // dialog checked next.
        part3.getChildAt(1).performClick();
        assertEquals("是否要撥打電話到示範院區一?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the call, and settle lets the looper deliver that start before it is
        // read.
        settle(50);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:0200000001", call.getDataString());
    }
}
