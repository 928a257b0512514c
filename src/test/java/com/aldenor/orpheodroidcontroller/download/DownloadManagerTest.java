package com.aldenor.orpheodroidcontroller.download;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import android.content.*;
import com.aldenor.orpheodroidcontroller.download.bg.*;
import com.aldenor.orpheodroidcontroller.managers.tourml.*;
import com.aldenor.orpheodroidcontroller.persistence.files.*;
import com.aldenor.orpheodroidmodel.*;
import com.aldenor.orpheodroidmodel.tourml.*;
import com.sun.net.httpserver.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataFilesPersistence store = new DataFilesPersistence(context);
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    private final DownloadAssetHandler handler = new DownloadAssetHandler() {
        @Override public void onStartDownload() { events.add("start"); }
        @Override public void onNext(DownloadAsset result) { events.add("next " + result.getAssetRef().getUsage()); }
        @Override public void onDownloadedAllAssets() { events.add("all"); }
        @Override public void onComplete() { events.add("complete"); done.countDown(); }
        @Override public void onError(Throwable e) { events.add("error"); done.countDown(); }
    };

    private void download(String assets) throws Exception {
        load("", "<Stop id=\"s\" view=\"Poi KRPANO\"><AssetRef id=\"a\" usage=\"krpano\"/><AssetRef id=\"b\" usage=\"image\"/></Stop>" + assets);
        Tour tour = TourMLManager.getInstance().getCurrentTour();
        DownloadManager.getInstance().downloadStopAssets(context, tour, tour.getStopList().get(0), store, handler);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void copiesHttpSourcesIntoTheStore() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] image = {1, 2, 3};
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String http = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
            download("<Asset id=\"a\"><Source uri=\"" + http + "\"/></Asset><Asset id=\"b\"><Source uri=\"" + http + "\"/></Asset>");
            assertEquals(List.of("start", "next krpano", "next image", "all", "complete"), events);
            SourceDB stored = store.getSource(TourMLManager.getInstance().getCurrentTour().getAssetList().get(1));
            assertArrayEquals(image, Files.readAllBytes(new File(stored.getFilePath()).toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aMissingSourceEndsInOnError() throws Exception {
        download("<Asset id=\"a\"><Source uri=\"file:///no/such/file.zip\"/></Asset>");
        assertEquals(List.of("start", "error"), events);
        assertNull(store.getSource(TourMLManager.getInstance().getCurrentTour().getAssetList().get(0)));
    }
}
