/*
 * Shows a stop's 360° panorama in a WebView once the stop's assets are downloaded. onViewCreated
 * configures the WebView and starts the download. When it completes, the "krpano" asset's first
 * source is resolved through the persistence layer, and displayHTML loads 360.html from the
 * unpacked folder. displayHTML also records that folder in krpanoBasePath, which the request
 * interceptor uses to answer file: requests outside it with an empty body. destroyWebView nulls
 * mWebview, so later lifecycle calls and late download callbacks do nothing.
 */
package com.aldenor.orpheodroidui.stop.krpano;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class StopKRPANOFragment extends StopFragment {

    private RelativeLayout containerView;
    private WebView mWebview;
    private ProgressBar mProgressBar;
    private IDataPersistence dataPersistence;
    /**
     * Written on the main thread by displayHTML and read by shouldInterceptRequest, which WebView
     * calls on a background thread; null until a page is chosen.
     */
    private volatile String krpanoBasePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stop_krpano, container, false);

        this.containerView = v.findViewById(R.id.stop_krpano_layout);
        this.mWebview = v.findViewById(R.id.stop_krpano_webview);
        this.mProgressBar = v.findViewById(R.id.stop_krpano_progressbar);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // While krpanoBasePath is still null, every file: request gets the empty response;
                // other schemes pass through unchanged.
                if (uri != null && "file".equalsIgnoreCase(uri.getScheme()) && !isInsideKrpanoFolder(uri.getPath())) {
                    return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        // allow JavaScript
        mWebview.getSettings().setJavaScriptEnabled(true);
        // allow plugins
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Don't cache
        mWebview.getSettings().setAppCacheEnabled(false);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebview.getSettings().setBuiltInZoomControls(true);

        // Allow the Webview to access local files
        mWebview.getSettings().setAllowFileAccess(true);
        // allow window.open from JavaScript
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with universal access, this lets 360.html read sibling files through file:
        // URLs; the interceptor above confines those reads to the krpano folder.
        mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);

        mWebview.getSettings().setUseWideViewPort(false);
        mWebview.getSettings().setLoadWithOverviewMode(false);
        mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);

        mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebview.setBackgroundColor(Color.BLACK);
        dataPersistence = new DataFilesPersistence(view.getContext());
        // Without asset refs on the stop or assets on the tour, no download starts and no page is
        // ever loaded.
        if (mStop.getAssetRefList() != null && mTour.getAssetList() != null) {
             DownloadManager.getInstance().downloadStopAssets(view.getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {

                @Override
                public void onStartDownload() {
                    Log.d("KRPANO-", "Download Started mStop ID = " + mStop.getId());
                }

                @Override
                public void onDownloadedAllAssets() {
                    // The main looper, since the screen may be gone by the time the download ends.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // A null asset means the stop has nothing tagged "krpano", so the WebView
                        // stays empty.
                        Asset krpanoAsset = TourMLManager.getInstance().getAsset(mTour, mStop, "krpano");
                        if (krpanoAsset != null) {
                            launchKRPANO(krpanoAsset);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays awake only while the fragment is started; onStop clears the flag.
        containerView.setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        containerView.setKeepScreenOn(false);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void refresh() {}

    @Override
    public int preferredScreenOrientation() {
        // Lets the user rotate to any of the four orientations.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    /**
     * Lifecycle Handling
     */

    @Override
    public void onPause() {
        super.onPause();

        if (mWebview != null) {
            mWebview.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebview != null) {
            mWebview.onResume();
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
        // The same string is passed as both screen name and class override.
        analytics.setCurrentScreen(getActivity(),
                getResources().getString(R.string.analytics_screen_poi_krpano),
                getResources().getString(R.string.analytics_screen_poi_krpano));
    }

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void clear() {
        // Calling this and then onDestroy is harmless, because the second destroyWebView sees null
        // and returns.
        destroyWebView();
    }

    /**
     * Private methods
     */

    private void displayHTML(SourceDB krpanoAsset) {
        // Nothing to show once the stop is cleared or destroyed.
        if (mWebview == null) {
            return;
        }
        String krPath = krpanoAsset.getFilePath();
        // Maps the downloaded zip's path to its unpacked folder, e.g. "/x/assets/pano.zip" becomes
        // "/x/zips/pano/"; replace changes every occurrence, not just the first.
        krPath = krPath.replace("assets","zips");
        krPath = krPath.replace(".zip","");
        krPath = krPath + "/";
        File baseFolder = new File(krPath);
        try {
            // The canonical form is what isInsideKrpanoFolder compares against; the absolute path
            // is the fallback if resolving fails.
            krpanoBasePath = baseFolder.getCanonicalPath();
        } catch (IOException e) {
            krpanoBasePath = baseFolder.getAbsolutePath();
        }
        mWebview.loadUrl("file://" + krPath  + "360.html");
    }

    private boolean isInsideKrpanoFolder(String path) {
        String base = krpanoBasePath;
        if (base == null || path == null) {
            return false;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            // A separator is appended before the prefix test so that a sibling such as
            // "/x/zips/pano2/a.js" does not match base "/x/zips/pano"; canonicalising the request
            // path first resolves ".." segments.
            return canonical.equals(base) || canonical.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void destroyWebView() {
        if (mWebview == null) {
            return;
        }
        // pause the webview before destroying it
        mWebview.onPause();
        mWebview.destroy();
        // Nulling the field is what turns displayHTML and the onPause/onResume calls into no-ops
        // afterwards.
        mWebview = null;
    }

    private void launchKRPANO(Asset krpanoAsset) {
        // Only the first source of the asset is used.
        if (krpanoAsset.getSourceList() != null && krpanoAsset.getSourceList().get(0) != null) {
            dataPersistence.getSourceByUri(krpanoAsset.getSourceList().get(0).getUri(), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB sourceDB) {
                    Log.d(getClass().getSimpleName(), "asset.getFilePath() " + sourceDB.getFilePath());
                    displayHTML(sourceDB);
                }
            });
        }
    }
}
