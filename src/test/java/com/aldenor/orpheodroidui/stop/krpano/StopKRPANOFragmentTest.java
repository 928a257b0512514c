/*
 * A Robolectric test of the panorama stop screen. The screen fetches the stop's zip asset, unpacks
 * it into a folder under the external files folder, and loads its 360.html into a WebView. The
 * test also checks that requests inside that folder go through unchanged, while a path that climbs
 * out of it gets an answer from the client.
 */
package com.aldenor.orpheodroidui.stop.krpano;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.net.*;
import android.webkit.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.stop.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class StopKRPANOFragmentTest {

    /** A zip holding 360.html and tiles/a.jpg. */
    public static File panoramaZip() throws Exception {
        // The zip is written to a fresh temporary folder, and its file URI serves as the asset's
        // source.
        File zip = new File(Files.createTempDirectory("pano").toFile(), "pano.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("360.html"));
            out.write("<html>pano</html>".getBytes());
            out.putNextEntry(new ZipEntry("tiles/a.jpg"));
            // A single byte is enough to show that the tile was unpacked.
            out.write(1);
        }
        return zip;
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void downloadsUnpacksAndLoadsThePanorama() throws Exception {
        load("", "<Stop id=\"p\" view=\"Poi KRPANO\"><Title>P</Title><AssetRef id=\"z\" usage=\"krpano\"/></Stop>"
                + "<Asset id=\"z\"><Source uri=\"" + panoramaZip().toURI() + "\"/></Asset>");
        StopActivity activity = Robolectric.buildActivity(StopConfigChangesActivity.class, stopIntent(StopConfigChangesActivity.class, "p")).setup().get();
        WebView webView = activity.findViewById(R.id.stop_krpano_webview);
        // Fetching and unpacking finish after setup(), so the test polls until some URL has been
        // loaded.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The zip "pano.zip" is unpacked into zips/pano/.
        String folder = activity.getExternalFilesDir(null) + "/zips/pano/";
        assertEquals("file://" + folder + "360.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(new File(folder, "tiles/a.jpg").exists());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // For a file inside the folder, shouldInterceptRequest returns null, so the WebView loads
        // the file itself; a path that climbs out of the folder through "../" gets a response from
        // the client instead.
        assertNull(client.shouldInterceptRequest(webView, request("file://" + folder + "tiles/a.jpg")));
        assertNotNull(client.shouldInterceptRequest(webView, request("file://" + folder + "../../assets/pano.zip")));
    }
}
