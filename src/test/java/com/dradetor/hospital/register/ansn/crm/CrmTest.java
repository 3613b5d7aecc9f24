/*
 * Covers the health-care pages for two accounts. loginPage opens UserLogin from hospital menu
 * button 1016, fill enters an ID and password through the input dialogs and presses 登入, and menu
 * logs in and then waits for CRMHelper's lab-code file path before it returns the CRMMenu. The
 * dialog helpers type, choose and alert act on the latest dialog Robolectric has seen, so each one
 * must follow the click that opens its dialog. The tests check what the screens show against the
 * records Crm keeps per user: login, sign-out, blood pressure, blood sugar, BMI, messages, lab
 * results, reports, plans and articles.
 */
package com.dradetor.hospital.register.ansn.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Crm;

/** The health-care (CRM) pages, reached from the 16th button of the hospital menu. */
public class CrmTest extends AppTest {
    /**
     * Account IDs. A logs in with pass1234 and B with abc5678.
     */
    private static final String A = "A123456789", B = "B234567890";
    /**
     * Set by loginPage so a test can press button 1016 on the same menu again after leaving the
     * health-care screens.
     */
    private MainMenuHospital home;

    private static ApplicationShare share() {
        return (ApplicationShare) app();
    }

    /**
     * Looks through the touchable views for a TextView whose full text equals text, and clicks the
     * first match. Buttons are TextViews too. If nothing matches, the test fails with
     * AssertionError.
     */
    private static void click(Activity a, String text) {
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for an alert with this title and returns its message. */
    private static String alert(String title) {
        // Polling on the exact title keeps an older alert that is still showing from being read by
        // mistake.
        runUntil(() -> dialog() != null && dialog().isShowing() && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Taps a field and types into the input dialog it opens. */
    private static void type(View field, String text) {
        field.performClick();
        // This expects the field's click to have opened an AlertDialog that holds
        // editTextDialogUserInput.
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, so the field shows
        // the new text before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a field and picks an entry of the list dialog it opens (a platform or an AppCompat one). */
    private static void choose(TextView field, int item) {
        field.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a platform AlertDialog or an AppCompat one is handled. Any other Dialog type fails
        // with ClassCastException.
        ListView items = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((androidx.appcompat.app.AlertDialog) d).getListView();
        // The item's text is read before the click, and then the helper waits for the field to
        // show it. This proves the choice took effect.
        String text = items.getAdapter().getItem(item).toString();
        items.performItemClick(null, item, item);
        runUntil(() -> field.getText().toString().equals(text));
    }

    private UserLogin loginPage() {
        home = startAt(0, MainMenuHospital.class);
        home.getWindow().getDecorView().findViewWithTag("1016").performClick();
        return next(UserLogin.class);
    }

    private static void fill(UserLogin page, String id, String password) {
        type(page.findViewById(R.id.idNumber), id);
        type(page.findViewById(R.id.userPassword), password);
        click(page, "登入");
    }

    /** Logs in from the app's start and waits for the menu's lab-code file. */
    private CRMMenu menu(String id, String password) {
        UserLogin page = loginPage();
        fill(page, id, password);
        CRMMenu menu = next(CRMMenu.class);
        // The lab-code file path is filled in after the menu opens, so callers can count on it
        // being set.
        runUntil(() -> share().crmHelper.getRsCodeFilePath() != null);
        return menu;
    }

    private static ListView list(Activity a, int id) {
        // Lists appear only once their data has arrived, so the helper waits for the view and for
        // its adapter.
        runUntil(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
        return a.findViewById(id);
    }

    private static String row(ListView lv, int i) {
        // Builds the row's view from the adapter and joins its texts with "|", for example
        // "2025年01月06日|…|135|88|75|…". Tests match rows against that shape.
        return String.join("|", texts(lv.getAdapter().getView(i, null, lv)));
    }

    private static String page(Activity a, int webView) {
        // Returns the HTML last passed to loadDataWithBaseURL on that WebView.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void loginWithAKnownUserOpensTheMenuAndKeepsTheToken() {
        UserLogin page = loginPage();
        assertTrue(((TextView) page.findViewById(R.id.memoTV)).getText().toString().startsWith("示範院區一健康管理服務"));
        fill(page, A, "pass1234");
        next(CRMMenu.class);
        // After login, the token kept in the userInfo preferences must not be empty.
        String token = app().getSharedPreferences("userInfo", 0).getString("Token", "");
        assertFalse(token.isEmpty());
        // The stored member memo is compared as an exact string, so the order of its keys matters.
        // It holds uid, the helper's did, pwd, token and login:true.
        assertEquals("{\"uid\":\"" + A + "\",\"did\":\"" + share().crmHelper.getDid() + "\",\"pwd\":\"pass1234\",\"token\":\"" + token
                + "\",\"login\":true}", MemberManager.getInstance().getMemoString());
    }

    @Test
    public void loginRefusesWrongPasswordEmptyAndOverlongFields() {
        UserLogin page = loginPage();
        click(page, "登入");
        // Both empty fields are reported under one title, one line each.
        assertEquals("請輸入病歷或身分證字號\n請輸入密碼", alert("欄位不能為空"));
        ((Button) page.findViewById(R.id.idNumber)).setText("A1234567890");
        ((Button) page.findViewById(R.id.userPassword)).setText("123456789012345678901");
        click(page, "登入");
        assertEquals("病歷或身分證字號欄位不正確\n密碼欄位不正確\n", alert("欄位不正確"));
        // The input dialog itself keeps the password to the 20 characters that login accepts.
        type(page.findViewById(R.id.userPassword), "123456789012345678901");
        assertEquals("12345678901234567890", ((Button) page.findViewById(R.id.userPassword)).getText().toString());
        fill(page, A, "wrong");
        // A wrong password gives the failure alert and stores no token.
        assertEquals("請檢查填寫的資料是否正離", alert("登入失敗"));
        assertEquals("", app().getSharedPreferences("userInfo", 0).getString("Token", ""));
    }

    @Test
    public void homeButtonOpensTheMenuWhileLoggedInAndSignOutAsksAgain() {
        CRMMenu menu = menu(B, "abc5678");
        assertTrue(new File(share().crmHelper.getRsCodeFilePath()).isFile());
        // While logged in, button 1016 goes straight to CRMMenu and skips the login page.
        home.getWindow().getDecorView().findViewWithTag("1016").performClick();
        CRMMenu again = next(CRMMenu.class);
        again.findViewById(R.id.ib_signout).performClick();
        assertTrue(again.isFinishing());
        // The default "x" would come back if the key were removed, so this shows the key stays
        // with an empty value.
        assertEquals("", app().getSharedPreferences("userInfo", 0).getString("Token", "x"));
        assertTrue(MemberManager.getInstance().getMemoString().contains("\"login\":false"));
        home.getWindow().getDecorView().findViewWithTag("1016").performClick();
        // After sign-out, the same button leads to the login page again.
        next(UserLogin.class);
    }

    /**
     * Adds one record. It opens the form, sets the date to day in January 2025, picks the first
     * period, and types systolic, diastolic and third value in that order. It then sends and waits
     * until the form has gone and the list is back.
     */
    private static void addBloodPressure(DailyList d, int day, String s, String dia, String h) {
        d.findViewById(R.id.bt_dailyListInsertOrUpdate).performClick();
        runUntil(() -> d.findViewById(R.id.bt_measureS) != null);
        d.findViewById(R.id.bt_measureDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 0 means January, because DatePicker months count from zero.
        picker.updateDate(2025, 0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(d.findViewById(R.id.bt_measurePeriod), 0);
        type(d.findViewById(R.id.bt_measureS), s);
        type(d.findViewById(R.id.bt_measureD), dia);
        type(d.findViewById(R.id.bt_measureH), h);
        d.findViewById(R.id.bt_send).performClick();
        runUntil(() -> d.findViewById(R.id.bt_measureS) == null && d.findViewById(R.id.lv_DailyList) != null);
    }

    @Test
    public void bloodPressureRecordsAreAddedListedAndDeleted() {
        menu(B, "abc5678").findViewById(R.id.ib_dailyrecord).performClick();
        DailyList daily = next(DailyList.class);
        // B has no records at first, so the no-data alert shows and has to be dismissed.
        assertEquals("目前沒有任何資料可以顯示。", alert("沒有資料"));
        dialog().dismiss();
        daily.findViewById(R.id.ib_BP).performClick();
        runUntil(() -> daily.getSupportFragmentManager().findFragmentById(R.id.replaceFragment) instanceof DailyListBPFragment
                && daily.findViewById(R.id.bt_today) != null);
        addBloodPressure(daily, 5, "128", "82", "70");
        addBloodPressure(daily, 6, "135", "88", "75");
        ListView lv = list(daily, R.id.lv_DailyList);
        runUntil(() -> lv.getAdapter().getCount() == 2);
        // The newer day comes first: 6 January is row 0 with 135|88|75.
        assertTrue(row(lv, 0).matches("2025年01月06日\\|.*\\|135\\|88\\|75\\|.*"));
        // The from-date button shows 5 January, the earlier of the two days entered.
        assertEquals("2025年01月05日", ((TextView) daily.findViewById(R.id.bt_fromDate)).getText().toString());

        lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_deleteBPRecord).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("請問是否確定刪除2025年01月06日的血壓資訊?"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete brings a new ListView object, so the test waits for a different instance and
        // does not watch the old adapter.
        runUntil(() -> daily.findViewById(R.id.lv_DailyList) != lv);
        ListView after = list(daily, R.id.lv_DailyList);
        assertEquals(1, after.getAdapter().getCount());
        assertEquals(1, Crm.records(B, "bp").size());
        assertTrue(row(after, 0).startsWith("2025年01月05日"));
        // A row's morning button edits that date's morning values only.
        after.getAdapter().getView(0, null, after).findViewById(R.id.bt_updateBPValueMorning).performClick();
        runUntil(() -> daily.findViewById(R.id.bt_measureS) != null);
        // The form opens filled with that row's date and its systolic value of 128.
        assertEquals("2025年01月05日", ((Button) daily.findViewById(R.id.bt_measureDate)).getText().toString());
        assertEquals("128", ((Button) daily.findViewById(R.id.bt_measureS)).getText().toString());
        type(daily.findViewById(R.id.bt_measureS), "120");
        daily.findViewById(R.id.bt_send).performClick();
        // Crm keys records by ISO date. The morning edit shows up as 120 under bp1H in the
        // 2025-01-05 record.
        runUntil(() -> Crm.records(B, "bp").get("2025-01-05").get("bp1H").getAsInt() == 120);
        // Only the first value changed, so the diastolic 82 and third value 70 are kept.
        assertTrue(row(list(daily, R.id.lv_DailyList), 0).contains("|120|82|70"));
    }

    @Test
    public void bloodSugarAndBmiFormsRefuseBadValuesThenSave() {
        menu(A, "pass1234").findViewById(R.id.ib_dailyrecord).performClick();
        DailyList daily = next(DailyList.class);
        alert("沒有資料");
        dialog().dismiss();
        daily.findViewById(R.id.bt_dailyListInsertOrUpdate).performClick();
        runUntil(() -> daily.findViewById(R.id.bt_measureValue) != null);
        type(daily.findViewById(R.id.bt_measureValue), "135");
        daily.findViewById(R.id.bt_send).performClick();
        // A value with no period is refused with 請選擇時段.
        assertEquals("請選擇時段", alert("提示"));
        dialog().dismiss();
        choose(daily.findViewById(R.id.bt_measurePeriod), 3);
        type(daily.findViewById(R.id.bt_measureDesc), "吃了蛋糕");
        daily.findViewById(R.id.bt_send).performClick();
        ListView bs = list(daily, R.id.lv_DailyList);
        assertTrue(row(bs, 0).contains("午餐後\n135\n吃了蛋糕"));
        // Period item 3 (午餐後) is stored under key bs4.
        assertEquals(135, Crm.records(A, "bs").values().iterator().next().get("bs4").getAsInt());

        daily.findViewById(R.id.ib_BMI).performClick();
        runUntil(() -> daily.getCurrentDailyType() == DailyList.DailyType.dailytypebmi);
        alert("沒有資料");
        dialog().dismiss();
        daily.findViewById(R.id.bt_dailyListInsertOrUpdate).performClick();
        runUntil(() -> daily.findViewById(R.id.bt_BMIht) != null);
        Button height = daily.findViewById(R.id.bt_BMIht);
        // Empty, 0 and 0.5 are all refused with the same alert, and the height stays empty after
        // each one.
        for (String bad : new String[] {"", "0", "0.5"}) {
            type(height, bad);
            assertEquals("空白或0是無效的的值。", alert("提示"));
            dialog().dismiss();
            assertEquals("", height.getText().toString());
        }
        type(height, "170");
        type(daily.findViewById(R.id.bt_BMIbw), "65");
        // BMI = 65 / 1.70² = 65 / 2.89 ≈ 22.49, shown to one decimal as 22.5.
        assertEquals("22.5", ((Button) daily.findViewById(R.id.bt_BMIbmi)).getText().toString());
        daily.findViewById(R.id.bt_send).performClick();
        runUntil(() -> daily.findViewById(R.id.bt_BMIht) == null);
        ListView bmi = list(daily, R.id.lv_DailyList);
        // The row shows height and weight as decimals, 170.0 and 65.0.
        assertTrue(row(bmi, 0).contains("170.0|65.0|22.5"));
        bmi.getAdapter().getView(0, null, bmi).findViewById(R.id.bt_deleteBMIRecord).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the only BMI record brings back the no-data alert and empties the Crm bmi
        // store.
        assertEquals("目前沒有任何資料可以顯示。", alert("沒有資料"));
        assertTrue(Crm.records(A, "bmi").isEmpty());
    }

    @Test
    public void messageSentAppearsOnTheBoard() {
        menu(A, "pass1234").findViewById(R.id.ib_calltutor).performClick();
        MsgList board = next(MsgList.class);
        ListView lv = list(board, R.id.lv_msgs);
        // The row's own texts hold only the timestamp, since the question is shown in a WebView.
        assertEquals("2025-03-03 10:24", row(lv, 0));
        click(board, "留言");
        MsgListInsert insert = next(MsgListInsert.class);
        click(insert, "送出");
        // An empty message is refused before anything is sent.
        assertEquals("留言內容不能為空，請填寫訊息。", alert("提示"));
        dialog().dismiss();
        type(insert.findViewById(R.id.tv_msgContent), "飯後血糖偏高要調藥嗎?");
        click(insert, "送出");
        assertEquals("發送成功", alert("留言"));
        // The negative button on the success alert returns to a fresh MsgList.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MsgList again = next(MsgList.class);
        ListView lv2 = list(again, R.id.lv_msgs);
        View first = lv2.getAdapter().getView(0, null, lv2);
        // The question reaches the WebView through loadDataWithBaseURL, possibly after a delay, so
        // the test waits for it.
        runUntil(() -> shadowOf((WebView) first.findViewById(R.id.wv_quest)).getLastLoadDataWithBaseURL() != null);
        assertEquals("飯後血糖偏高要調藥嗎?", shadowOf((WebView) first.findViewById(R.id.wv_quest)).getLastLoadDataWithBaseURL().data);
        assertEquals("飯後血糖偏高要調藥嗎?", Crm.messages(A).get(0).get("context").getAsString());
        // The delete button is tagged with the message id as a Long. findViewWithTag compares with
        // equals, so the tag has to be a Long.
        first.findViewWithTag(Crm.messages(A).get(0).get("id").getAsLong()).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("請問是否確定刪除" + row(lv2, 0) + "的留言資訊?"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The board then shows 5 rows and Crm holds 2 messages. Each is checked on its own.
        runUntil(() -> lv2.getAdapter().getCount() == 5);
        assertEquals(2, Crm.messages(A).size());
    }

    private static boolean shows(CRMHelper h, long question) {
        // True when the helper's message items include a type-0 item with this id.
        return h.getMsgListItems().stream().anyMatch(m -> m.getType() == 0 && m.getId() == question);
    }

    @Test
    public void moreMessagesAfterARefreshContinueFromItsFirstPage() {
        menu(A, "pass1234");
        CRMHelper h = share().crmHelper;
        // The first fetch brings id 30, and loading more adds id 29.
        h.startToGetMsgList(1, 1);
        runUntil(() -> shows(h, 30));
        h.startToLoadMoreMsgList(1);
        runUntil(() -> shows(h, 29));
        // A refresh drops id 29, so the list starts again from its first page.
        h.startToGetMsgList(1, 1);
        runUntil(() -> !shows(h, 29));
        h.startToLoadMoreMsgList(1);
        // This stops either when 29 shows or when loading is finished, so a load that ends without
        // 29 fails the assert and does not poll with no end.
        runUntil(() -> shows(h, 29) || h.getMsgListIsLoadFinish());
        assertTrue(shows(h, 29));
    }

    @Test
    public void labResultsOfTheLatestVisitThenTheHistoryTable() {
        menu(A, "pass1234").findViewById(R.id.ib_lablist).performClick();
        LabList labs = next(LabList.class);
        ListView lv = list(labs, R.id.lv_labs);
        // The search bar opens on the latest visit date.
        assertEquals("20250315", ((TextView) labs.findViewById(R.id.ib_searchBar)).getText().toString());
        assertTrue(row(lv, 1).startsWith("血液常規"));
        choose(labs.findViewById(R.id.ib_searchBar), 1);
        // Choosing the second date replaces the rows. The test waits until the last row is the
        // urine albumin row with its value and range.
        runUntil(() -> row(lv, lv.getAdapter().getCount() - 1).equals("尿液白蛋白肌酸酐比值|35|0~30"));
        click(labs, "歷次報告");
        LabReport report = next(LabReport.class);
        String html = page(report, R.id.base);
        // The history table is built as JSON cells of value and color inside the page's HTML.
        assertTrue(html.contains("\"value\":\"20240910\"") && html.contains("\"value\":\"7.6\",\"color\":\"2\""));
    }

    @Test
    public void dmReportTabulatesTheMemoColumns() {
        menu(A, "pass1234").findViewById(R.id.ib_dmreport).performClick();
        DMReport report = next(DMReport.class);
        String html = page(report, R.id.base);
        // Each memo column gives a date cell and then a value cell, each with its own color code.
        assertTrue(html.contains("糖化血色素") && html.contains("{\"value\":\"20250315\",\"color\":\"0\"},{\"value\":\"6.8\",\"color\":\"1\"}"));
    }

    @Test
    public void carePlansOfTheUser() {
        menu(A, "pass1234").findViewById(R.id.ib_plan).performClick();
        ListView lv = list(next(Plan.class), R.id.lv_plans);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0 joins the date, the visit type and doctor (separated by a tab), and the note.
        assertEquals("2025-03-15|回診\t林美惠 主治醫師|糖化血色素6.8%，持續飲食控制，三個月後回診抽血。", row(lv, 0));
    }

    @Test
    public void articlesByCategoryOpenInTheReader() {
        menu(A, "pass1234").findViewById(R.id.ib_article).performClick();
        Article articles = next(Article.class);
        ListView lv = list(articles, R.id.lv_Articles);
        assertEquals("糖尿病患者的飲食原則", row(lv, 0));
        articles.findViewById(R.id.ib_hypertension).performClick();
        // The hypertension button swaps the same list to that category's single article.
        runUntil(() -> lv.getAdapter().getCount() == 1 && row(lv, 0).equals("居家量血壓的要點"));
        lv.performItemClick(null, 0, 0);
        ArticleWebView reader = next(ArticleWebView.class);
        // The reader loads the article's HTML body into its WebView.
        assertEquals("<p>早晚各量一次，測量前休息五分鐘。</p>", page(reader, R.id.wv_articleWebView));
        click(reader, "返回");
        // 返回 goes back to the article list.
        next(Article.class);
    }
}
