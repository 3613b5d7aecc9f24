/*
 * Opens each information screen from its menu button and checks what it loaded. open clicks the
 * view with the given tag and returns the next activity started. Web pages are read through
 * Robolectric's shadow for the last URL and the settings, and lists through their adapters and the
 * inherited texts helper. Every test here runs with the ServiceReceiverContext shadow. The
 * news-failure test turns Timetables.newsServerUp off and sets it back in finally, so other tests
 * see the server up.
 */
package com.dradetor.hospital.register.ansn.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.ServiceReceiverContext;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalYoan;
import com.dradetor.mobile.register.common.libary.adhelper.ADView;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Timetables;

/** The information pages, each opened from its main-menu button. */
@Config(shadows = ServiceReceiverContext.class)
public class InfoPagesTest extends AppTest {

    private static <T extends Activity> T open(Activity menu, String tag, Class<T> screen) {
        menu.getWindow().getDecorView().findViewWithTag(tag).performClick();
        return next(screen);
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.base);
    }

    private static String title(AlertDialog d) {
        // Returns null when there is no alert, so runUntil can poll before any dialog exists.
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }

    @Test
    public void newsListShowsTheClinicsNewsUnderTheAdBanner() {
        // On clinic 1's menu the news button is 1006, while on clinic 0's menu it is 1007.
        NewsList news = open(startAt(1, MainMenuHospitalChansn.class), "1006", NewsList.class);
        ListView base = news.findViewById(R.id.base);
        runUntil(() -> base.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // Flattens every row into its texts, title first and then date.
        for (int i = 0; i < base.getAdapter().getCount(); i++) rows.addAll(texts(base.getAdapter().getView(i, null, base)));
        assertEquals(Arrays.asList("婦產科產前衛教講座報名開始", "2026/12/03", "停車場施工期間請改由後門進出", "2026/11/15"), rows);
        ADView ad = (ADView) ((ViewGroup) news.findViewById(R.id.adlayout)).getChildAt(0);
        // Waits for the banner, the first child of adlayout, to get its image.
        runUntil(() -> ad.getDrawable() != null);
    }

    @Test
    public void newsFetchFailureAlertsAndClosesTheScreen() {
        MainMenuHospital menu = startAt(0, MainMenuHospital.class);
        // The server is turned off after the menu has started, so only the news fetch meets the
        // failure.
        Timetables.newsServerUp = false;
        try {
            NewsList news = open(menu, "1007", NewsList.class);
            runUntil(() -> "網路問題".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
            // The neutral button on the network alert closes the news screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            runUntil(news::isFinishing);
        } finally {
            Timetables.newsServerUp = true;
        }
    }

    @Test
    public void webPagesLoadTheirAddresses() {
        MainMenuHospital menu = startAt(0, MainMenuHospital.class);
        WebView paper = web(open(menu, "1005", Paper.class));
        assertEquals("https://www.hospital.example/information-newsletter.php", shadowOf(paper).getLastLoadedUrl());
        // The newsletter page loads with no cache and with built-in zoom.
        assertEquals(WebSettings.LOAD_NO_CACHE, paper.getSettings().getCacheMode());
        assertTrue(paper.getSettings().getBuiltInZoomControls());

        // memo healthType is "0": the page opens in the app, on memo "health"
        WebView health = web(open(menu, "1006", HealthOnline.class));
        assertEquals("https://www.hospital.example/health.php", shadowOf(health).getLastLoadedUrl());
        assertTrue(health.getSettings().getJavaScriptEnabled());

        WebView contact = web(open(menu, "2005", WebPage.class));
        // Only the shape of the contact URL is checked.
        assertTrue(shadowOf(contact).getLastLoadedUrl().matches("https://www\\.[a-z.]+/contact\\.php"));
        assertTrue(contact.getSettings().getJavaScriptEnabled());

        WebView fans = web(open(menu, "1013", FansClub.class));
        assertEquals("https://www.facebook.com/example-clinic-page-d/", shadowOf(fans).getLastLoadedUrl());
        assertTrue(fans.getSettings().getDomStorageEnabled());
        // The fan page asks for a desktop Linux user agent.
        assertTrue(fans.getSettings().getUserAgentString().contains("X11; Linux"));
        // the loading dialog goes when the page is done; app links are turned back into the web page or refused
        shadowOf(fans).getWebViewClient().onPageFinished(fans, "https://www.facebook.com/example-clinic-page-d/");
        // onPageFinished dismisses the loading dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(fans).getWebViewClient().shouldOverrideUrlLoading(fans, request("fb://profile/12345?ref=x")));
        assertEquals("https://www.facebook.com/12345", shadowOf(fans).getLastLoadedUrl());
        assertTrue(shadowOf(fans).getWebViewClient().shouldOverrideUrlLoading(fans, request("intent://x#Intent;end")));
        assertFalse(shadowOf(fans).getWebViewClient().shouldOverrideUrlLoading(fans, request("https://www.facebook.com/y")));
        assertEquals("https://www.facebook.com/12345", shadowOf(fans).getLastLoadedUrl());

        // Clinic 5 uses its own menu, where 1007 opens a web news page.
        WebView yoanNews = web(open(startAt(5, MainMenuHospitalYoan.class), "1007", NewsYoan.class));
        assertEquals("https://www.clinic.example/news.php", shadowOf(yoanNews).getLastLoadedUrl());
        assertTrue(yoanNews.getSettings().getJavaScriptEnabled());
    }

    private static WebResourceRequest request(String url) {
        // Carries only the URL, as a main-frame GET with a gesture, so shouldOverrideUrlLoading
        // can be called directly.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void teamListsThisClinicsDoctorsWithPhotoAndToggles() {
        Team team = open(startAt(0, MainMenuHospital.class), "1009", Team.class);
        ListView base = team.findViewById(R.id.base);
        ListAdapter a = base.getAdapter();
        List<String> names = new ArrayList<>();
        // The adapter items are TeamItems listed in this order for clinic 0.
        for (int i = 0; i < a.getCount(); i++) names.add(((TeamItem) a.getItem(i)).getDocName());
        assertEquals(Arrays.asList("王大明", "林美惠", "陳志豪"), names);

        File photo = new File(app().getFilesDir(), "doctor/d1401.jpg");
        View row = a.getView(0, null, base);
        assertEquals(Arrays.asList("家醫科", "主任", "王大明"), texts(row));
        ImageView picture = row.findViewById(R.id.picture);
        // The photo is stored under files/doctor/d1401.jpg. The test waits until the file exists
        // and the image is no longer the livenoimage01 placeholder.
        runUntil(() -> photo.exists() && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.livenoimage01);

        // Each toggle's effect is read from a freshly built row. Tag 331 shows the first memo and
        // is marked selected.
        row.findViewWithTag("331").performClick();
        row = a.getView(0, null, base);
        assertEquals("醫學中心家醫科住院醫師\n示範院區一家醫科主任", ((TextView) row.findViewById(R.id.memo)).getText().toString());
        assertTrue(row.findViewWithTag("331").isSelected());
        // the photo now comes from the cached file
        assertNotEquals(R.mipmap.livenoimage01, shadowOf(((ImageView) row.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId());
        // Tag 332 swaps in the other memo, and clicking it a second time hides the memo.
        row.findViewWithTag("332").performClick();
        row = a.getView(0, null, base);
        assertEquals("高血壓、糖尿病、慢性病照護", ((TextView) row.findViewById(R.id.memo)).getText().toString());
        row.findViewWithTag("332").performClick();
        row = a.getView(0, null, base);
        assertEquals(View.GONE, row.findViewById(R.id.memo).getVisibility());
    }

    @Test
    public void aboutBuildsItsPagesAndExpandableRows() {
        About about = open(startAt(0, MainMenuHospital.class), "1010", About.class);
        ListView base = about.findViewById(R.id.base);
        // The default page has 7 rows, about02 has 6 and about03 has 4.
        assertEquals(7, base.getAdapter().getCount());
        about.findViewById(R.id.about02).performClick();
        assertEquals(6, base.getAdapter().getCount());
        about.findViewById(R.id.about03).performClick();
        assertEquals(4, base.getAdapter().getCount());
        View row = base.getAdapter().getView(0, null, base);
        // The first about03 row starts collapsed. Clicking its title shows picture7 but leaves
        // picture8 hidden.
        assertEquals(View.GONE, row.findViewById(R.id.picture1).getVisibility());
        row.findViewById(R.id.titleImage).performClick();
        row = base.getAdapter().getView(0, null, base);
        assertEquals(View.VISIBLE, row.findViewById(R.id.picture7).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.picture8).getVisibility());

        // every name the pages build for the six clinics resolves to a picture
        for (int clinic = 0; clinic < 6; clinic++) {
            // Builds About fresh for each clinic index from 0 to 5, so every clinic's pages are
            // built.
            About a = Robolectric.buildActivity(About.class, new Intent().putExtra("clinic Index", clinic)).setup().get();
            ListView list = a.findViewById(R.id.base);
            for (int page : new int[] {R.id.about02, R.id.about01}) {
                a.findViewById(page).performClick();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Each row map on about02 and about01 must have a "pic" value other than 0.
                    assertNotEquals(0, ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("pic"));
                }
            }
            a.findViewById(R.id.about03).performClick();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each about03 row is expanded and built again, so the expanded form of every row
                // is made for every clinic.
                list.getAdapter().getView(i, null, list).findViewById(R.id.titleImage).performClick();
                list.getAdapter().getView(i, null, list);
            }
        }
    }

    @Test
    public void mapCreatesItsMapFragment() {
        Map map = open(startAt(0, MainMenuHospital.class), "1012", Map.class);
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    @Test
    public void infoShowsTheVersion() {
        Info info = open(startAt(0, MainMenuHospital.class), "1015", Info.class);
        assertEquals("Ver:6.0", ((TextView) info.findViewById(R.id.verText)).getText().toString());
    }

    @Test
    public void callAsksThenDialsTheClinicAndRefusesWithoutPermission() {
        View call = startAt(0, MainMenuHospital.class).getWindow().getDecorView().findViewWithTag("1011");
        call.performClick();
        // Without CALL_PHONE, the call button shows 權限不足 and starts no call.
        assertEquals("權限不足", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(started().toString().contains(Intent.ACTION_CALL));

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Once permission is granted, the button asks before dialing and names the clinic.
        assertEquals("是否要撥打電話到示範院區一?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        // Confirming starts ACTION_CALL to the clinic's tel: number.
        assertTrue(started().contains(Intent.ACTION_CALL + " tel:0200000001"));
    }

    /** The activities started so far, as "action data". */
    private static List<String> started() {
        List<String> list = new ArrayList<>();
        // Takes started activities until the queue returns null, so each intent is counted once
        // and the queue is empty afterwards.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) list.add(i.getAction() + " " + i.getDataString());
        return list;
    }
}
