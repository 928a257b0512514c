/*
 * Runs as a JUnit test so that Robolectric can host the app, and is driven by system properties
 * instead of assertions: it prints what it finds rather than checking it. run builds the menu
 * screen, lets idle advance the main looper and real time so background loading can finish,
 * optionally replaces the menu with a stop screen, then walks the window's view tree with print
 * and reports any activity the last screen asked to start.
 */
package com.aldenor.orpheodroidui;

import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.aldenor.orpheodroidcontroller.managers.tourml.*;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.menu.*;
import com.aldenor.orpheodroidui.stop.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.io.*;
import java.time.*;

/**
 * The start command (README): starts the app in Robolectric (MenuActivity, which fetches the assets)
 * after loading -Dapp.file when given, then with -Dstop.id opens the StopActivity of that stop, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("app.file", "");
        // Without app.file no application is set here, so the run uses whatever TourMLManager
        // already holds.
        if (!file.isEmpty()) {
            try (FileInputStream in = new FileInputStream(file)) {
                TourMLManager.getInstance().setApplication(Application.load(in));
            }
        }
        TestTours.picasso();
        String stopId = System.getProperty("stop.id", "");
        // The menu is started first even when a stop is asked for, so its start-up work, including
        // the asset fetch, runs before the stop opens.
        Activity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        if (!stopId.isEmpty()) {
            activity = Robolectric.buildActivity(StopActivity.class, TestTours.stopIntent(stopId)).setup().get();
            idle();
        }
        // A stop screen can finish itself as it starts, for example when it redirects to another
        // stop, so that is shown next to its name.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + next);
        }
    }

    /**
     * Forty rounds of 50 ms of looper clock plus 25 ms of real sleep: 2 s of scheduled main-thread
     * work, and about 1 s of wall time for other threads to post their results.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    private static void print(View view, String indent) {
        // Checked before visibility, so a list such as the closed navigation drawer still prints
        // its items, read from the adapter rather than from child views; its children are not
        // walked.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "drawer item: " + list.getItemAtPosition(i));
            }
            return;
        }
        // A view that is invisible or gone ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            System.out.println(indent + "web page: " + (url != null ? url : shadowOf(web).getLastLoadDataWithBaseURL().data));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "image" + (view.getId() == View.NO_ID ? "" : ": " + view.getResources().getResourceEntryName(view.getId())));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
