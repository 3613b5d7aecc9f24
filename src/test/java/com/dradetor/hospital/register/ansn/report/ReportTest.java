/*
 * Robolectric tests of the lab-report screens behind menu tag 1003. tapReport saves a member login
 * as Gson JSON in the "member" preferences and starts the menu. It then waits for MemberManager's
 * verification and for the RFPushActivity that verification opens, and taps the button. reportMenu
 * and reportList chain on to ReportMenu and ReportList. alert() and assertNoCover tell message
 * dialogs apart from progress or view-only covers. DroppedPolls replaces the JVM-wide
 * ProxySelector so that every second request to register.example is hung up. The last two tests
 * call ReportHelper and DMReportHelper directly and read their callbacks.
 */
package com.dradetor.hospital.register.ansn.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.crm.LabListDisplayRSItem;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalHuisn;
import com.dradetor.hospital.register.ansn.rf.RFPushActivity;
import com.dradetor.mobile.member.Member;
import com.dradetor.mobile.member.MemberItem;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.subfunction.DMReportHelper;
import com.dradetor.mobile.register.common.libary.subfunction.ReportHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class ReportTest extends AppTest {

    /**
     * Starts the app at a clinic with this member's login saved as MemberManager keeps it (none when idNo is null),
     * waits for the menu's verification, then taps the report button (tag 1003).
     */
    private static Activity tapReport(int clinic, Class<? extends Activity> menuClass, String idNo, String rocBirthday, String pwd) {
        // With a null idNo nothing is saved, so the menu starts for a visitor and the verification
        // wait below is skipped.
        if (idNo != null) {
            MemberItem m = new MemberItem();
            m.setIdNo(idNo);
            m.setBirthday(rocBirthday);
            m.setPwd(pwd);
            app().getSharedPreferences("member", Context.MODE_PRIVATE).edit().putString("login", new Gson().toJson(m)).commit();
        }
        Activity menu = startAt(clinic, menuClass);
        if (idNo != null) {
            // The button is pressed only after verification and its RFPushActivity have passed, so
            // the report flow starts with a verified member.
            runUntil(() -> MemberManager.getInstance().isMemberVerification());
            next(RFPushActivity.class); // opened after each verification; it closes with no pushed refill
        }
        menu.getWindow().getDecorView().findViewWithTag("1003").performClick();
        return menu;
    }

    private static ReportMenu reportMenu() {
        tapReport(0, MainMenuHospital.class, "A123456789", "0490312", "ABC123");
        return next(ReportMenu.class);
    }

    private static ReportList reportList() {
        ReportMenu menu = reportMenu();
        menu.findViewById(R.id.ib_report).performClick();
        return next(ReportList.class);
    }

    /** A message: an android.app.AlertDialog with a message text (progress covers and view-only covers are none). */
    private static boolean isMessage(Dialog d) {
        // ProgressDialog extends AlertDialog, so it has to be excluded explicitly; a dialog with
        // an empty or null message counts as a cover.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog)
                && shadowOf((AlertDialog) d).getMessage() != null && shadowOf((AlertDialog) d).getMessage().length() > 0;
    }

    /** Waits for a message; returns "title/message". */
    private static String alert() {
        // The latest dialog must be both a message and showing, so a progress cover shown later
        // keeps the wait going.
        runUntil(() -> isMessage(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(d).getTitle() + "/" + shadowOf(d).getMessage();
    }

    /** No cover of this screen (a showing dialog that is no message) is still up. */
    private static void assertNoCover(Activity screen) {
        // Messages may stay open; any other dialog of this screen that is still showing fails the
        // test.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.getOwnerActivity() == screen && d.isShowing() && !isMessage(d));
    }

    /** The rows ReportList shows: group titles, and "title value reference colour" (R red, W white) for results. */
    private static List<String> rows(ReportList list) {
        ListView lv = list.findViewById(R.id.lv_labs);
        Adapter a = lv.getAdapter();
        List<String> out = new ArrayList<>();
        // The ListView's adapter counts header views in its positions, so reading starts after
        // them.
        for (int i = lv.getHeaderViewsCount(); i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            TextView value = row.findViewById(R.id.tv_labResultValue);
            // Group-title rows have no result-value view and contribute only their title.
            if (value == null) {
                out.add(((TextView) row.findViewById(R.id.tv_mainTitle)).getText().toString());
                continue;
            }
            TextView ref = row.findViewById(R.id.tv_labRefValue);
            out.add(((TextView) row.findViewById(R.id.tv_labTitle)).getText() + " " + value.getText() + " "
                    + (row.findViewById(R.id.refLL).getVisibility() == View.VISIBLE ? ref.getText() : "-") + " "
                    + (value.getCurrentTextColor() == Color.RED ? "R" : "W"));
        }
        return out;
    }

    private static String page(Activity a) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) a.findViewById(R.id.base)).getLastLoadDataWithBaseURL();
        // Pages are loaded as data with the asset folder as the base URL, so relative references
        // in the page resolve against the app's assets.
        assertEquals("file:///android_asset/", load.baseUrl);
        return load.data;
    }

    @Test
    public void memberSeesLabResultsPerDate() {
        ReportList list = reportList();
        TextView date = list.findViewById(R.id.ib_searchBar);
        assertEquals("2025/03/15", date.getText().toString());
        assertEquals(List.of("血液常規", "白血球 6.2 4~10 W", "血色素 13.9 13~17 W", "血液生化", "飯前血糖 118 70~100 R",
                "糖化血色素 6.8 4~6 R", "丙胺酸轉胺酶 28 0~40 W"), rows(list));

        date.performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView dates = picker.getListView();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < dates.getAdapter().getCount(); i++) items.add(dates.getAdapter().getItem(i));
        // The adapter's items are the date strings themselves, which is why they compare equal to
        // plain strings.
        assertEquals(List.of("2025/03/15", "2024/12/12", "2024/09/10"), items); // newest first
        dates.performItemClick(null, 1, 1);
        // Idling the main looper lets the selection redraw the date and the rows before they are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2024/12/12", date.getText().toString());
        // LDL has only an upper limit: the lower one defaults to 0
        assertEquals(List.of("血液生化", "飯前血糖 128 70~100 R", "糖化血色素 7.1 4~6 R", "低密度膽固醇 96 0~100 W",
                "尿液檢查", "尿液白蛋白肌酸酐比值 35 0~30 R"), rows(list));
    }

    @Test
    public void historyPageGetsTheTableOfAllDates() {
        ReportList list = reportList();
        ArrayList<View> found = new ArrayList<>();
        list.getWindow().getDecorView().findViewsWithText(found, "歷次報告", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        String html = page(next(ReportHistory.class));
        // The placeholder must be gone, so the data was substituted into the page.
        assertFalse(html.contains("##myData##"));
        assertTrue(html.contains("var data = [[{\"value\":\"\",\"color\":\"0\"},{\"value\":\"參考值\",\"color\":\"0\"},"
                + "{\"value\":\"2025\\/03\\/15\",\"color\":\"0\"},{\"value\":\"2024\\/12\\/12\",\"color\":\"0\"},{\"value\":\"2024\\/09\\/10\""));
        assertTrue(html.contains("{\"value\":\"飯前血糖\",\"color\":\"0\"},{\"value\":\"70~100\",\"color\":\"0\"},"
                + "{\"value\":\"118\",\"color\":\"2\"},{\"value\":\"128\",\"color\":\"2\"},{\"value\":\"142\",\"color\":\"2\"}]"));
    }

    @Test
    public void dmPageGetsTheTableAndReloads() {
        ReportMenu menu = reportMenu();
        menu.findViewById(R.id.ib_dmreport).performClick();
        DMReportTable table = next(DMReportTable.class);
        String html = page(table);
        assertTrue(html.contains("var data = [[{\"value\":\"項\\t目\",\"color\":\"0\"},{\"value\":\"糖化血色素\",\"color\":\"0\"}"));
        // In the DM table 128 carries colour "1" while 7.1 and 35 carry "2"; absent items are
        // empty strings with colour "1".
        String row = "[{\"value\":\"2024\\/12\\/12\",\"color\":\"0\"},{\"value\":\"7.1\",\"color\":\"2\"},{\"value\":\"128\",\"color\":\"1\"},"
                + "{\"value\":\"96\",\"color\":\"1\"},{\"value\":\"\",\"color\":\"1\"},{\"value\":\"\",\"color\":\"1\"},{\"value\":\"35\",\"color\":\"2\"}]";
        assertTrue(html.contains(row));
        // The newest date's row comes before older ones.
        assertTrue(html.indexOf("2025\\/03\\/15") < html.indexOf("2024\\/12\\/12"));

        ShadowWebView web = shadowOf((WebView) table.findViewById(R.id.base));
        ShadowWebView.LoadDataWithBaseURL first = web.getLastLoadDataWithBaseURL();
        table.findViewById(R.id.reloadIB).performClick();
        // Reload is detected by a new LoadDataWithBaseURL record, compared by reference with the
        // first one.
        runUntil(() -> web.getLastLoadDataWithBaseURL() != first);
        assertTrue(page(table).contains(row));
    }

    @Test
    public void patientWithoutChartNumberIsTold() {
        // Clinic 2 with this member yields the no-chart-number message and no leftover cover.
        Activity menu = tapReport(2, MainMenuHospitalHuisn.class, "D256789012", "0850701", "QWE456");
        assertEquals("檢驗報告/沒有病歷號", alert());
        assertNoCover(menu);
    }

    @Test
    public void visitorIsAskedToLogIn() {
        tapReport(0, MainMenuHospital.class, null, null, null);
        assertEquals("會員登入/請先登入會員。若是尚無會員帳號，請先登入。", alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        next(Member.class);
    }

    /** While on, every second request to register.example (the poll after each job request) meets a proxy that hangs up. */
    private static final class DroppedPolls extends ProxySelector implements AutoCloseable {
        /**
         * The previous selector is saved before the constructor installs this one, and close()
         * puts it back.
         */
        final ProxySelector normal = ProxySelector.getDefault();
        /**
         * Port 0 picks any free port, and binding to loopback keeps the hang-up listener local.
         */
        final ServerSocket hangUp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final AtomicInteger asked = new AtomicInteger();
        volatile boolean on = true;

        DroppedPolls() throws IOException {
            Thread t = new Thread(() -> {
                while (!hangUp.isClosed()) {
                    try {
                        // Each accepted connection is closed at once, so the client sees its
                        // connection dropped.
                        hangUp.accept().close();
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            // The daemon flag keeps this loop from holding the JVM open. Closing the socket makes
            // accept throw, the loop condition sees it closed, and the thread ends.
            t.setDaemon(true);
            t.start();
            ProxySelector.setDefault(this);
        }

        @Override
        public List<Proxy> select(URI uri) {
            // The counter moves only while on and only for register.example. The 2nd, 4th and
            // later even requests go through the hang-up proxy, so a job request passes and the
            // poll after it is dropped.
            if (on && "register.example".equals(uri.getHost()) && asked.incrementAndGet() % 2 == 0) {
                return List.of(new Proxy(Proxy.Type.HTTP, hangUp.getLocalSocketAddress()));
            }
            return normal.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }

        @Override
        public void close() throws IOException {
            ProxySelector.setDefault(normal);
            hangUp.close();
        }
    }

    /** A connection that drops while the app polls for the identity check or the report: one message each, covers closed. */
    @Test
    public void droppedPollsEndInOneMessage() throws IOException {
        // try-with-resources restores the default selector even when an assertion fails inside.
        try (DroppedPolls drops = new DroppedPolls()) {
            Activity main = tapReport(0, MainMenuHospital.class, "A123456789", "0490312", "ABC123");
            // With the polls dropped, the identity check ends in the same message as a patient who
            // has no chart number.
            assertEquals("檢驗報告/沒有病歷號", alert());
            ShadowDialog.getLatestDialog().dismiss();
            // Drops are off while the button is pressed again so that ReportMenu opens, and they
            // are back on for the DM report's poll.
            drops.on = false;
            main.getWindow().getDecorView().findViewWithTag("1003").performClick();
            ReportMenu menu = next(ReportMenu.class);
            drops.on = true;
            menu.findViewById(R.id.ib_dmreport).performClick();
            assertEquals("沒有資料/目前沒有任何資料可以展示。", alert());
            // Settling lets late callbacks run, so a cover that closes late is not missed.
            settle(1000);
            assertNoCover(main);
            assertNoCover(menu);
        }
        // Counted after the try over every dialog shown in the test: exactly two messages, one for
        // each dropped flow.
        int alerts = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (isMessage(d)) alerts++;
        }
        assertEquals(2, alerts);
    }

    /** Range check: a missing lower limit counts as 0, limits are inclusive, and a value that is no number is in range. */
    @Test
    public void reportHelperRangeRules() {
        new File(app().getFilesDir(), "doctor").mkdirs(); // made at the app's first start (doctor.zip)
        ReportHelper helper = new ReportHelper();
        Boolean[] result = new Boolean[1];
        // The callback may arrive later, so the test waits until it has set the result.
        helper.getData(0, "0002345", "labitem.txt", r -> result[0] = r);
        runUntil(() -> result[0] != null);
        assertTrue(result[0]);
        List<String> shown = new ArrayList<>();
        for (LabListDisplayRSItem i : helper.getDisplayItemListByDate().get("2025/02/20")) {
            // Type 1 items are group titles; the others show title, value, reference and the range
            // verdict.
            shown.add(i.getType() == 1 ? i.getTitle() : i.getTitle() + " " + i.getResultValue() + " " + i.getRefValue() + " " + i.isInRange());
        }
        // "<3" is no number and counts as in range; 30 against 0~30 is in range because the limits
        // are inclusive; 212 over 200 is out.
        assertEquals(List.of("血液常規", "血小板 245 150~400 true", "血液生化", "總膽固醇 212 0~200 false", "高密度膽固醇 58 50~100 true",
                "尿酸 5.1 2.5~7 true", "尿液檢查", "尿液白蛋白肌酸酐比值 <3 0~30 true", "尿液微量白蛋白 30 0~30 true"), shown);
    }

    /**
     * Sort settings: columns follow index whatever the memo's order, a column's later codes stand in for missing ones,
     * bounds are inclusive and a value that is no number is marked; an empty setting ends at once without a query.
     */
    @Test
    public void dmReportHelperSortRules() {
        // The entries are listed by index 3, 1, 2; the second column lists two codes, and the
        // later code stands in when the first has no value.
        String sort = "[{\"index\":3,\"title\":\"微量白蛋白\",\"targetValue\":\"<=30\",\"geValue\":\"0\",\"leValue\":\"30\",\"filterList\":[\"UALB\"]},"
                + "{\"index\":1,\"title\":\"總膽固醇\",\"targetValue\":\"<200\",\"geValue\":\"0\",\"leValue\":\"200\",\"filterList\":[\"CHOL\"]},"
                + "{\"index\":2,\"title\":\"白蛋白比\",\"targetValue\":\"<30\",\"geValue\":\"0\",\"leValue\":\"30\",\"filterList\":[\"HBA1C\",\"UACR\"]}]";
        DMReportHelper helper = new DMReportHelper();
        Boolean[] result = new Boolean[1];
        helper.getData(0, "0002345", sort, r -> result[0] = r);
        runUntil(() -> result[0] != null);
        assertTrue(result[0]);
        // The columns follow index 1, 2, 3. 212 gets colour "2" as over its bound, "<3" gets "2"
        // as no number, and 30 gets "1" because 30 is within the inclusive 30.
        assertEquals("[[{\"value\":\"項\\t目\",\"color\":\"0\"},{\"value\":\"總膽固醇\",\"color\":\"0\"},{\"value\":\"白蛋白比\",\"color\":\"0\"},"
                + "{\"value\":\"微量白蛋白\",\"color\":\"0\"}],[{\"value\":\"治\\t療\\n目\\t標\",\"color\":\"0\"},{\"value\":\"<200\",\"color\":\"0\"},"
                + "{\"value\":\"<30\",\"color\":\"0\"},{\"value\":\"<=30\",\"color\":\"0\"}],[{\"value\":\"2025\\/02\\/20\",\"color\":\"0\"},"
                + "{\"value\":\"212\",\"color\":\"2\"},{\"value\":\"<3\",\"color\":\"2\"},{\"value\":\"30\",\"color\":\"1\"}]]", helper.getDmData());

        Boolean[] none = new Boolean[1];
        new DMReportHelper().getData(0, "0002345", "[]", r -> none[0] = r);
        // This is asserted with no wait: with an empty setting the callback has already run with
        // false when getData returns.
        assertEquals(Boolean.FALSE, none[0]);
    }
}
