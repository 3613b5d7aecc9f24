/*
 * Exercises the member centre through the MemberFlow steps: sign-up, login input rules, the login
 * lock, the news list, the saved member and logout. The tests check screen text, the navigation
 * controller's current destination, and the MemberAccounts records that show what the server
 * stored. Every test that completes a login expects RFPushActivity next, because the login opens
 * it over the profile.
 */
package com.dradetor.mobile.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.function.CheckLoginStatus;
import com.dradetor.hospital.register.ansn.home.MainActivity;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.rf.RFList;
import com.dradetor.hospital.register.ansn.rf.RFPushActivity;
import com.dradetor.mobile.member.tool.MemberManager;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

import stubs.ClinicFiles;
import stubs.MemberAccounts;

public class MemberTest extends MemberFlow {

    /**
     * Buttons are included, because Button extends TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpThenLogInReachesProfileWhichUpdatesTheName() {
        MainMenuHospital menu = startHospital();
        Member member = memberCentre(menu);
        member.findViewById(R.id.signUpIB).performClick();
        waitFor(member, R.id.updateProfileFragment);
        assertEquals("會員註冊", text(member, R.id.titleTV));
        // The ID is typed in lower case; it is read back upper-cased, and the account is stored
        // under C145678901 with birthday 0771220, the 7-digit ROC form of 77/12/20.
        type(member.findViewById(R.id.idNoBtn), "c145678901");
        pickBirthday(member.findViewById(R.id.birthdayBtn), 77, 12, 20);
        type(member.findViewById(R.id.nameBtn), "王志明");
        type(member.findViewById(R.id.pwdBtn), "pass77");
        member.findViewById(R.id.submitBtn).performClick();
        alert("註冊成功，請登入。");
        assertEquals("0771220", MemberAccounts.member("C145678901").get("birthday"));

        // back on the login page, filled in with the new member
        waitFor(member, R.id.loginFragment);
        assertEquals("C145678901", text(member, R.id.idNoBtn));
        // Login is tapped without typing anything, using the fields that the sign-up left filled
        // in.
        member.findViewById(R.id.loginIB).performClick();
        waitFor(member, R.id.memberProfileFragment);
        assertEquals("王志明", text(member, R.id.nameTV));
        assertEquals("77年12月20日", text(member, R.id.birthdayTV));
        // the menu behind shows the member by name
        assertEquals("王志明", text(menu, R.id.memberNameTV));
        // Consumes the refill screen that the login opens over the profile.
        next(RFPushActivity.class);

        member.findViewById(R.id.updateBtn).performClick();
        waitFor(member, R.id.updateProfileFragment);
        assertEquals("修改會員資料", text(member, R.id.titleTV));
        // On update, the ID can no longer be changed.
        assertFalse(member.findViewById(R.id.idNoBtn).isEnabled());
        type(member.findViewById(R.id.nameBtn), "王志銘");
        member.findViewById(R.id.submitBtn).performClick();
        alert("會員資料已更新。");
        waitFor(member, R.id.memberProfileFragment);
        assertEquals("王志銘", text(member, R.id.nameTV));
        assertEquals("王志銘", MemberAccounts.member("C145678901").get("name"));
    }

    /** The login page keeps the ID to 10 upper-case characters and the birthday to a real ROC date; a wrong password is refused. */
    @Test
    public void loginInputRulesAndWrongPassword() {
        Member member = memberCentre(startHospital());
        // Eleven characters are typed; the field keeps the first 10 and upper-cases them.
        type(member.findViewById(R.id.idNoBtn), "a1234567890");
        assertEquals("A123456789", text(member, R.id.idNoBtn));

        member.findViewById(R.id.birthdayBtn).performClick();
        List<NumberPicker> pickers = pickers();
        // The highest year is the current Gregorian year minus 1911, which is the ROC year.
        assertEquals(LocalDate.now().getYear() - 1911, pickers.get(0).getMaxValue());
        pickers.get(0).setValue(89);
        pickers.get(1).setValue(2);
        // NumberPicker.setValue does not notify the listener, so the test calls it by hand. ROC 89
        // is 2000, a leap year, so February has 29 days.
        shadowOf(pickers.get(1)).getOnValueChangeListener().onValueChange(pickers.get(1), 1, 2);
        assertEquals(29, pickers.get(2).getMaxValue());
        pickers.get(0).setValue(90);
        // ROC 90 is 2001, not a leap year, so February has 28 days.
        shadowOf(pickers.get(0)).getOnValueChangeListener().onValueChange(pickers.get(0), 89, 90);
        assertEquals(28, pickers.get(2).getMaxValue());
        // The negative button closes the picker without taking a date.
        press(DialogInterface.BUTTON_NEGATIVE);

        // The ID and birthday are right but the password is not; the button then shows the
        // birthday as 49年03月12日.
        logIn(member, "A123456789", 49, 3, 12, "abc124");
        assertEquals("49年03月12日", text(member, R.id.birthdayBtn));
        alert("身分證字號、出生年月日或密碼錯誤。");
        // A refused login stays on the login page.
        assertEquals(R.id.loginFragment, androidx.navigation.Navigation.findNavController(member, R.id.fragment).getCurrentDestination().getId());
    }

    @Test
    public void loginLockSendsUnverifiedUserToLoginAndVerifiedOneToMenu() {
        // The memo holds one &-separated value per clinic; clinic 0 reads 1, which turns the lock
        // on. The finally block resets it so that a failing assertion does not leave the lock on
        // for later tests.
        ClinicFiles.memo("memberLoginLock", "1&1&1&1&1&1");
        try {
            chooseClinic(0);
            // Starting from MainActivity with the lock on leads to the member centre rather than
            // the menu.
            launch(MainActivity.class, new Intent());
            next(CheckLoginStatus.class);
            Member member = next(Member.class);
            // The return control is hidden, so the user cannot leave without logging in.
            assertEquals(View.INVISIBLE, member.findViewById(R.id.ret).getVisibility());
            logIn(member, "A123456789", 49, 3, 12, "ABC123");
            MainMenuHospital first = next(MainMenuHospital.class);
            next(RFPushActivity.class);

            // the next start reaches a menu that replaces this one (CLEAR_TOP) and the member pages above it
            first.finish();
            member.finish();
            launch(MainActivity.class, new Intent());
            next(CheckLoginStatus.class);
            MainMenuHospital menu = next(MainMenuHospital.class);
            assertEquals("陳建國", text(menu, R.id.memberNameTV));
            // The member button's background is checked by the drawable resource it was created
            // from.
            assertEquals(R.drawable.join000000, shadowOf(menu.findViewById(R.id.functionMember).getBackground()).getCreatedFromResId());
        } finally {
            ClinicFiles.memo("memberLoginLock", null);
        }
    }

    /** The profile lists the member's news, newest first; tapping a refill news opens that prescription's refills. */
    @Test
    public void profileNewsTapOpensPushedRefill() {
        Member member = memberCentre(startHospital());
        logInToProfile(member, "A123456789", 49, 3, 12, "ABC123");
        ListView news = member.findViewById(R.id.pushNewsLV);
        // The news adapter is set after a fetch, so the test waits for it before counting.
        runUntil(() -> news.getAdapter() != null);
        assertEquals(2, news.getAdapter().getCount());
        assertTrue(String.valueOf(news.getAdapter().getItem(0)).contains("慢箋領藥提醒"));

        news.performItemClick(null, 0, 0);
        // Tapping the news item closes the member centre and opens RFPushActivity with the
        // IsFromMember flag set.
        assertTrue(member.isFinishing());
        RFPushActivity push = next(RFPushActivity.class);
        assertTrue(push.getIntent().getBooleanExtra(RFPushActivity.IsFromMember, false));
        RFList list = next(RFList.class);
        // RX0001 only: its heading and three refills
        assertEquals(4, list.<ListView>findViewById(R.id.base).getAdapter().getCount());
        // leaving goes back to the member centre
        list.returnToMenu(null);
        next(Member.class);
    }

    /** After a logout the login page offers the saved member (with the remembered password); forgot-password resets it. */
    @Test
    public void savedMemberIsOfferedAfterLogoutAndForgotPasswordResetsIt() {
        MainMenuHospital menu = startHospital();
        Member member = memberCentre(menu);
        // Turns on password remembering before the login.
        member.findViewById(R.id.rememberPwdIB).performClick();
        logInToProfile(member, "B234567890", 64, 11, 5, "XYZ789");
        member.findViewById(R.id.logoutBtn).performClick();
        assertTrue(member.isFinishing());
        assertEquals("會員登入", text(menu, R.id.memberNameTV));

        member = memberCentre(menu);
        // A new member centre asks whether to log in as the default user, and the positive answer
        // fills in the saved fields.
        answer("請問是否以預設使用者身份登入?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("B234567890", text(member, R.id.idNoBtn));
        assertEquals("64年11月05日", text(member, R.id.birthdayBtn));
        assertEquals("XYZ789", text(member, R.id.pwdBtn));
        member.findViewById(R.id.forgotPwdIB).performClick();
        alert("密碼已重設為您的出生年月日(民國年月日7碼，例如0850312)，請登入後修改密碼。");
        // The reset password is the birthday in 7-digit ROC form: 64/11/05 gives 0641105.
        assertEquals("0641105", MemberAccounts.member("B234567890").get("pwd"));
    }

    @Test
    public void logoutWhileTheLoginIsBeingCheckedStaysLoggedOut() {
        MainMenuHospital menu = startHospital();
        Member member = memberCentre(menu);
        logInToProfile(member, "B234567890", 64, 11, 5, "XYZ789");
        // A verification is started and logout is tapped at once; settle(2000) lets the check
        // finish, and the member must still be logged out afterwards.
        MemberManager.getInstance().verification();
        member.findViewById(R.id.logoutBtn).performClick();
        settle(2000);
        assertFalse(MemberManager.getInstance().isLogin());
        assertEquals("會員登入", text(menu, R.id.memberNameTV));
    }
}
