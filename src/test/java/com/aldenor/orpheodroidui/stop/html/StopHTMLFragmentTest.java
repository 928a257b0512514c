package com.aldenor.orpheodroidui.stop.html;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StopHTMLFragmentTest {

    private StopActivity start(Intent intent) {
        return Robolectric.buildActivity(StopActivity.class, intent).setup().get();
    }

    private ShadowWebView web(StopActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.stop_html_webview));
    }

    @Test
    public void showsTheDescriptionHtmlOrTheHtmlArgument() {
        load("", stop("s", "Poi HTML", "S", "keycode=3", "description=Hall text", "html=Other text"));
        StopActivity activity = start(stopIntent("s"));
        ShadowWebView.LoadDataWithBaseURL page = web(activity).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains(">Hall text<"));
        assertEquals("file://" + activity.getExternalFilesDir(null), page.baseUrl);

        page = web(start(stopIntent("s").putExtra(StopHTMLFragment.ARG_HTML, "<p>Given</p>"))).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<p>Given</p>"));
    }

    @Test
    public void urlStopLoadsTheUrlOrHandsItToTheBrowser() {
        load("", stop("u", "Poi URL", "U", "url=http://localhost/a", "url_android=http://localhost/b")
                + stop("x", "Poi URL", "X", "url=http://localhost/x", "url_open_external_browser=true"));
        assertEquals("http://localhost/b", web(start(stopIntent("u"))).getLastLoadedUrl());

        StopActivity external = start(stopIntent("x"));
        assertTrue(external.isFinishing());
        Intent browser = shadowOf(external).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://localhost/x"), browser.getData());
    }

    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void linksAreHandedToOtherApps() {
        load("", stop("s", "Poi HTML", "S", "html=<a href='tel:1'>1</a>"));
        StopActivity activity = start(stopIntent("s"));
        WebView webView = activity.findViewById(R.id.stop_html_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://localhost/page"));
        assertNull("nothing handles it", shadowOf(activity).getNextStartedActivity());

        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/page")));
        resolvable(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0123")));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");
        resolvable(send);

        client.shouldOverrideUrlLoading(webView, "https://localhost/page");
        assertEquals(Uri.parse("https://localhost/page"), shadowOf(activity).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(webView, "tel:0123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(webView, "mailto:a@localhost?subject=Hi");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"a@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://localhost/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInTheWebHistoryFirst() {
        load("", stop("s", "Poi HTML", "S", "html=x"));
        StopActivity activity = start(stopIntent("s"));
        web(activity).pushEntryToHistory("http://localhost/1");
        web(activity).pushEntryToHistory("http://localhost/2");
        activity.getOrpheoActionBar().getBackButton().performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backgroundColourFromTheStopTheThemeOrTheResources() throws Exception {
        load("", stop("s", "Poi HTML", "S", "html=x", "poi_bg_color=-16777216"));
        assertEquals(0xFF000000, web(start(stopIntent("s"))).getBackgroundColor());

        load("<PropertySet><Property name=\"theme_html_bg_color\">#00FF00</Property></PropertySet>"
                + "<Asset id=\"theme_html_bg_image\"><Source uri=\"http://localhost/bg.png\"/></Asset>", "", stop("s", "Poi HTML", "S", "html=x"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        new DataFilesPersistence(RuntimeEnvironment.getApplication()).saveSource("http://localhost/bg.png", new ByteArrayInputStream(png.toByteArray()));
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.aldenor.orpheodroidui.com.squareup.picasso").close();
        StopActivity themed = start(stopIntent("s"));
        assertEquals(0xFF00FF00, web(themed).getBackgroundColor());
        ImageView background = themed.findViewById(R.id.stop_html_background_imageview);
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNotNull(background.getDrawable());

        load("", stop("s", "Poi HTML", "S", "html=x"));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.html_bg), web(start(stopIntent("s"))).getBackgroundColor());
    }
}
