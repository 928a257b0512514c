package com.aldenor.orpheodroidui;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopFragment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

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
}
