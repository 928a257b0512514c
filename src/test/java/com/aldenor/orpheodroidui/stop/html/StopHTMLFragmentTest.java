/*
 * Robolectric tests of the HTML and URL stop screens, read through the WebView shadow. They check
 * which text or URL gets loaded, and that the base URL is the external files folder. Other tests
 * check that links are passed to apps that can resolve them, that back goes through the web
 * history first, and how the background colour is chosen from the stop, then the theme, then the
 * resources.
 */
package com.aldenor.orpheodroidui.stop.html;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.webkit.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.stop.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StopHTMLFragmentTest {

    /**
     * The intent is passed in so that a test can add extras such as ARG_HTML before the activity
     * is built.
     */
    private StopActivity start(Intent intent) {
        return Robolectric.buildActivity(StopActivity.class, intent).setup().get();
    }

    private ShadowWebView web(StopActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.stop_html_webview));
    }

    @Test
    public void showsTheDescriptionHtmlOrTheHtmlArgument() {
        load("", stop("s", "Poi HTML", "S", "description=Hall text", "html=Other text"));
        StopActivity activity = start(stopIntent("s"));
        ShadowWebView.LoadDataWithBaseURL page = web(activity).getLastLoadDataWithBaseURL();
        // Both description and html are set, and the description text is the one shown; ARG_HTML
        // given on the intent replaces both.
        assertTrue(page.data.contains(">Hall text<"));
        // With this base URL, relative references in the page resolve against the app's external
        // files folder.
        assertEquals("file://" + activity.getExternalFilesDir(null), page.baseUrl);

        page = web(start(stopIntent("s").putExtra(StopHTMLFragment.ARG_HTML, "<p>Given</p>"))).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<p>Given</p>"));
    }

    @Test
    public void urlStopLoadsTheUrlOrHandsItToTheBrowser() {
        load("", stop("u", "Poi URL", "U", "url=http://localhost/a", "url_android=http://localhost/b")
                + stop("x", "Poi URL", "X", "url=http://localhost/x", "url_open_external_browser=true"));
        // url_android is preferred over url.
        assertEquals("http://localhost/b", web(start(stopIntent("u"))).getLastLoadedUrl());

        // With url_open_external_browser set, the activity finishes and the URL goes to an
        // ACTION_VIEW intent.
        StopActivity external = start(stopIntent("x"));
        assertTrue(external.isFinishing());
        Intent browser = shadowOf(external).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://localhost/x"), browser.getData());
    }

    /**
     * Registers an outside handler for the intent so that the package manager reports the intent
     * as resolvable.
     */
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

        // No handler is registered yet, so nothing is started.
        client.shouldOverrideUrlLoading(webView, "https://localhost/page");
        assertNull(shadowOf(activity).getNextStartedActivity());
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/page")));
        resolvable(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0123")));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");
        // A mailto link is matched through a send intent of type message/rfc822, and its subject
        // query becomes EXTRA_SUBJECT.
        resolvable(send);

        client.shouldOverrideUrlLoading(webView, "https://localhost/page");
        assertEquals(Uri.parse("https://localhost/page"), shadowOf(activity).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(webView, "tel:0123");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(webView, "mailto:a@localhost?subject=Hi");
        assertEquals("Hi", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        // No handler resolves ftp, so nothing starts, yet the WebView still does not load the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://localhost/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInTheWebHistoryFirst() {
        load("", stop("s", "Poi HTML", "S", "html=x"));
        StopActivity activity = start(stopIntent("s"));
        web(activity).pushEntryToHistory("http://localhost/1");
        web(activity).pushEntryToHistory("http://localhost/2");
        // There are two history entries, so back calls goBack once and the activity stays open.
        activity.getOrpheoActionBar().getBackButton().performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backgroundColourFromTheStopTheThemeOrTheResources() {
        // -16777216 is 0xFF000000 as a signed int, which is opaque black.
        load("", stop("s", "Poi HTML", "S", "html=x", "poi_bg_color=-16777216"));
        assertEquals(0xFF000000, web(start(stopIntent("s"))).getBackgroundColor());

        // Here the first load argument carries the theme's property set.
        load("<PropertySet><Property name=\"theme_html_bg_color\">#00FF00</Property></PropertySet>", "", stop("s", "Poi HTML", "S", "html=x"));
        assertEquals(0xFF00FF00, web(start(stopIntent("s"))).getBackgroundColor());

        load("", stop("s", "Poi HTML", "S", "html=x"));
        // With neither the stop nor the theme giving a colour, the html_bg resource colour is
        // used.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.html_bg), web(start(stopIntent("s"))).getBackgroundColor());
    }
}
