package com.aldenor.orpheodroidui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.graphics.*;
import android.os.*;
import org.robolectric.*;
import com.aldenor.orpheodroidcontroller.managers.tourml.*;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.stop.*;
import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.util.function.*;

/** Test helpers: TourML made for a test, and the intents that open its stops. */
public final class TestTours {

    private TestTours() {}

    /** Loads an application whose tour (id "t") has the given properties, and holds the given stops and connections. */
    public static void load(String tourProperties, String content) {
        load("", tourProperties, content);
    }

    public static void load(String application, String tourProperties, String content) {
        String xml = "<Application>" + application + "<Tour id=\"t\"><Title>T</Title><PropertySet>" + tourProperties
                + "</PropertySet>" + content + "</Tour></Application>";
        TourMLManager.getInstance().setApplication(Application.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    /** A stop element; properties as name=value pairs. */
    public static String stop(String id, String view, String title, String... properties) {
        StringBuilder b = new StringBuilder("<Stop id=\"" + id + "\" view=\"" + view + "\"><Title>" + title + "</Title><PropertySet>");
        for (String p : properties) {
            int i = p.indexOf('=');
            b.append("<Property name=\"").append(p, 0, i).append("\">").append(p.substring(i + 1)).append("</Property>");
        }
        return b.append("</PropertySet></Stop>").toString();
    }

    public static String connection(String src, String dest, int priority) {
        return "<Connection srcId=\"" + src + "\" destId=\"" + dest + "\" priority=\"" + priority + "\"/>";
    }

    public static Intent stopIntent(Class<?> activity, String stopId) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra(StopFragment.ARG_STOP_ID, stopId);
    }

    public static Intent stopIntent(String stopId) {
        return stopIntent(StopActivity.class, stopId);
    }

    public static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** An asset with a PNG at a file: URI, and its reference. */
    public static String[] asset(File dir, String id, String usage) throws IOException {
        File file = new File(dir, id + ".png");
        Files.write(file.toPath(), png());
        return new String[]{"<AssetRef id=\"" + id + "\" usage=\"" + usage + "\"/>",
                "<Asset id=\"" + id + "\"><Source uri=\"" + file.toURI() + "\"/></Asset>"};
    }

    /** Readies Picasso, whose provider Robolectric creates on first use. */
    public static void picasso() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.aldenor.orpheodroidui.com.squareup.picasso").close();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
