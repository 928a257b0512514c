package com.aldenor.orpheodroidui.stop;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.html.StopHTMLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopActivityTest {

    @Test
    public void opensTheStopInItsFragment() {
        load("", stop("s1", "Poi HTML", "Hall", "html=<b>hi</b>"));
        StopActivity activity = Robolectric.buildActivity(StopActivity.class, stopIntent("s1")).setup().get();
        StopFragment fragment = (StopFragment) activity.getSupportFragmentManager().findFragmentById(R.id.stop_content);
        assertTrue(fragment instanceof StopHTMLFragment);
        assertEquals("Hall", activity.getOrpheoActionBar().getTitleView().getText().toString());
    }
}
