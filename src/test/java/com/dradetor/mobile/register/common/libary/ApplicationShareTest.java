/*
 * Writes files/doctor/memo.txt directly, calls readMemoAndTeam with a clinic index, and reads back
 * the values picked for that clinic. The last test sets a current screen, then a current fragment
 * screen, and sends CRM result codes through getMessageFromSubClass to see which screen receives
 * each code.
 */
package com.dradetor.mobile.register.common.libary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.crm.CRMHelper;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The memo texts and the routing of CRM results to the current screen. */
public class ApplicationShareTest extends AppTest {

    private static ApplicationShare share() {
        return (ApplicationShare) app();
    }

    @Test
    public void memoValuesArePickedPerClinicUpToTheTeamList() throws IOException {
        File memo = new File(app().getFilesDir(), "doctor/memo.txt");
        memo.getParentFile().mkdirs();
        // Each line is key@values, with one &-separated value per clinic; # becomes a newline and
        // % a tab. A line with no @, or with two @, is skipped. "teamlist" ends the memo part, so
        // "after" is never read, and only two keys remain.
        Files.write(memo.toPath(), String.join("\n", "startupMessage@第一行#第二行%欄&第二院區",
                "memberLoginLock@0&1", "沒有分隔的行", "a@b@c", "teamlist", "after@x&y",
                "0014,王大明,d1401,主任,家醫科,經歷").getBytes(StandardCharsets.UTF_8));
        share().readMemoAndTeam(0);
        assertEquals("第一行\n第二行\t欄", share().getMemo("startupMessage"));
        // Clinic 0's lock value is 0, so the lock is off; clinic 1's value is 1, so it is on.
        assertFalse(share().isLoginLock());
        assertEquals(2, share().memoCount());
        assertNull(share().getMemo("a"));
        assertNull(share().getMemo("after"));

        share().readMemoAndTeam(1);
        assertEquals("第二院區", share().getMemo("startupMessage"));
        assertTrue(share().isLoginLock());

        // Without the file the texts read last stay.
        memo.delete();
        // A missing file does not clear what was read before.
        share().readMemoAndTeam(0);
        assertEquals("第二院區", share().getMemo("startupMessage"));
    }

    @Test
    public void aLineWithoutATextForTheClinicIsSkipped() throws IOException {
        File memo = new File(app().getFilesDir(), "doctor/memo.txt");
        memo.getParentFile().mkdirs();
        // For clinic 3, startupMessage's fourth value is empty, so the key is not stored;
        // memberLoginLock's fourth value is 1, which turns the lock on.
        Files.write(memo.toPath(), "startupMessage@一&二&&&&\nmemberLoginLock@0&0&0&1".getBytes(StandardCharsets.UTF_8));
        share().readMemoAndTeam(3);
        assertNull(share().getMemo("startupMessage"));
        assertTrue(share().isLoginLock());
    }

    @Test
    public void crmResultsGoToTheCurrentScreen() {
        List<Integer> got = new ArrayList<>();
        // The plain screen records codes as they are and the fragment screen records them negated,
        // so the log shows which screen got each code.
        CommonFunctionCallBackActivity screen = new CommonFunctionCallBackActivity() {
            @Override
            public void callBackFunction(int fun) {
                got.add(fun);
            }
        };
        CommonFunctionCallBackFragmentActivity fragments = new CommonFunctionCallBackFragmentActivity() {
            @Override
            public void callBackFunction(int fun) {
                got.add(-fun);
            }
        };
        share().setCurrentActivity(screen);
        share().getMessageFromSubClass(7000);
        share().getMessageFromSubClass(7002);
        // 7008 reaches neither screen.
        share().getMessageFromSubClass(7008);
        share().setCurrentFragmentActivity(fragments);
        // Setting a fragment screen clears the current plain screen, so later codes go to the
        // fragment screen only.
        assertNull(share().getCurrentActivity());
        share().getMessageFromSubClass(7001);
        share().getMessageFromSubClass(7012);
        assertEquals(Arrays.asList(7000, 7002, -7001, -7012), got);

        CRMHelper before = share().crmHelper;
        // Code 7021 replaces the CRM helper with a new instance.
        share().getMessageFromSubClass(7021);
        assertNotSame(before, share().crmHelper);
    }
}
