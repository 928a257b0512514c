package com.aldenor.orpheodroidcontroller.download;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.stop.krpano.StopKRPANOFragmentTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    public void copiesFileAndHttpSourcesIntoTheStoreAndUnpacksZips() throws Exception {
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
            download("<Asset id=\"a\"><Source uri=\"" + StopKRPANOFragmentTest.panoramaZip().toURI() + "\"/></Asset>"
                    + "<Asset id=\"b\"><Source uri=\"" + http + "\"/></Asset>");
            assertEquals(List.of("start", "next krpano", "next image", "all", "complete"), events);
            SourceDB stored = store.getSource(TourMLManager.getInstance().getCurrentTour().getAssetList().get(1));
            assertArrayEquals(image, Files.readAllBytes(new File(stored.getFilePath()).toPath()));
            assertTrue(new File(context.getExternalFilesDir(null), "zips/pano/360.html").exists());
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
