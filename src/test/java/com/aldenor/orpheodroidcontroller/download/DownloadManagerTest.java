/*
 * Checks that when a stop's asset points at a file URI that does not exist, downloading that
 * stop's assets reports a start and then an error, with no next and no complete, and stores no
 * source for the asset. The handler records each callback in order and releases a latch on either
 * ending, so the test waits for whichever ending comes.
 */
package com.aldenor.orpheodroidcontroller.download;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import android.content.*;
import com.aldenor.orpheodroidcontroller.download.bg.*;
import com.aldenor.orpheodroidcontroller.managers.tourml.*;
import com.aldenor.orpheodroidcontroller.persistence.files.*;
import com.aldenor.orpheodroidmodel.tourml.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void aMissingSourceEndsInOnError() throws Exception {
        load("", "<Stop id=\"s\" view=\"Poi KRPANO\"><AssetRef id=\"a\" usage=\"krpano\"/></Stop><Asset id=\"a\"><Source uri=\"file:///no/such/file.zip\"/></Asset>");
        Context context = RuntimeEnvironment.getApplication();
        DataFilesPersistence store = new DataFilesPersistence(context);
        // A thread-safe list, since the handler's callbacks may arrive off the test thread.
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Tour tour = TourMLManager.getInstance().getCurrentTour();
        DownloadManager.getInstance().downloadStopAssets(context, tour, tour.getStopList().get(0), store, new DownloadAssetHandler() {
            @Override public void onStartDownload() { events.add("start"); }
            @Override public void onNext(DownloadAsset result) { events.add("next"); }
            @Override public void onComplete() { events.add("complete"); done.countDown(); }
            @Override public void onError(Throwable e) { events.add("error"); done.countDown(); }
        });
        // Fails if neither onComplete nor onError arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("start", "error"), events);
        assertNull(store.getSource(tour.getAssetList().get(0)));
    }
}
