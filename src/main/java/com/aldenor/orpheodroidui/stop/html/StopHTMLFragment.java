/*
 * Displays one tour stop as web content, either by handing the stop's URL to an external browser
 * or by loading a URL or an HTML string into an embedded WebView. Arguments read in onCreate give
 * the first values for url, title and html. onViewCreated then scans the stop's properties, which
 * can fill html, replace url and set the background colour, before loadWebView draws the page.
 * Links tapped inside the page are never followed by the WebView. Web, phone and mail links are
 * handed to other apps through startNextActivity.
 */
package com.aldenor.orpheodroidui.stop.html;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.StringFormat;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Stop to display a HTML content
 */
public class StopHTMLFragment extends StopFragment {

    // Args
    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_HTML = "ARG_HTML";
    // Widgets
    protected WebView mWebview;
    protected ImageView mBackground;
    // To store html and title value
    protected String title, url, html;
    // To store properties from the tourML
    protected String bgColor = null, textColor = "white", keycode = null;

    /**
     * The framework re-creates fragments through a no-argument constructor, so all configuration
     * must come through the arguments read in onCreate.
     */
    public StopHTMLFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of the three values may be absent and stay null. The stop properties read later in
        // onViewCreated can still fill html or replace url.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            title = getArguments().getString(ARG_TITLE);
            html = getArguments().getString(ARG_HTML);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Check if open externally
        if (TourMLManager.getInstance().isProperty(mStop, "url_open_external_browser")) {
            // The Android-specific URL is preferred, and the generic url property is used only
            // when url_android is missing.
            String externalUrl = TourMLManager.getInstance().getProperty(mStop, "url_android");
            if (externalUrl == null) {
                externalUrl = TourMLManager.getInstance().getProperty(mStop, "url");
            }
            // The screen is closed and the link opened elsewhere. Returning null inflates no
            // layout, and the framework then skips onViewCreated, so mWebview stays null;
            // onDestroy and clear check for that.
            finishActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
            startActivity(intent);
            return null;
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.stop_html, container, false);
        mBackground = view.findViewById(R.id.stop_html_background_imageview);
        mWebview = view.findViewById(R.id.stop_html_webview);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is present only when the fragment is attached to a stop activity. The back
        // button first walks the WebView history and closes the screen only when there is nothing
        // to go back to.
        if (stopActivityListener != null) {
            stopActivityListener.getOrpheoActionBar().setOnClickBackListener(v -> {
                // If enabled, go back to last clicked link
                if (mWebview != null && mWebview.canGoBack()) {
                    mWebview.goBack();
                }
                else {
                    finishActivity();
                }
            });
        }

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links are opened in an outside app rather than inside this WebView.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startNextActivity(i);
                    return true;

                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startNextActivity(intent);
                    return true;

                } else if (url.startsWith("mailto:")) {
                    // The mailto fields are copied into a send intent. The CC extra is set only
                    // when the link has a CC address, and left null otherwise.
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
                    i.setType("message/rfc822");
                    startNextActivity(i);
                    return true;
                }

                // Any other scheme is also consumed, so that URL is neither opened by another app
                // nor loaded into the WebView.
                return true;
            }
        });

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // The theme background image is looked up asynchronously through file persistence. The
        // handler gets null when no stored source matches the asset URI.
        IDataPersistence dataPersitance = new DataFilesPersistence(view.getContext());
        if (ThemeManager.getInstance().getAssetUri("theme_html_bg_image") != null) {
            dataPersitance.getSourceByUri(ThemeManager.getInstance().getAssetUri("theme_html_bg_image"), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB source) {
                    if (source == null)
                        return;
                    File f = new File(source.getFilePath());
                    Picasso.get().load(f).into(mBackground);
                }
            });

        }

        // The guards skip stops that have no property set or list. Names are compared
        // case-insensitively, and each property matches at most one group because every branch
        // ends in continue.
        if (mStop != null && mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null) {
            for (Property property : mStop.getPropertySet().getList()) {
                if (property.getName().equalsIgnoreCase("html")
                        || property.getName().equalsIgnoreCase("description")
                        || property.getName().equalsIgnoreCase("poi_description")
                        || property.getName().equalsIgnoreCase("audio_description")
                        || property.getName().equalsIgnoreCase("video_description")
                        || property.getName().equalsIgnoreCase("html_description")) {
                    // html from the arguments wins. Otherwise the first non-null value among these
                    // description-like properties is kept, since later ones are ignored once html
                    // is set.
                    if (html == null)
                        html = property.getProperty();
                    continue;
                }
                if (property.getName().equalsIgnoreCase("poi_bg_color")) {
                    bgColor = property.getProperty();
                    continue;
                }
                if (property.getName().equalsIgnoreCase("poi_text_color")) {
                    textColor = property.getProperty();
                    continue;
                }
                if (property.getName().equalsIgnoreCase("keycode")
                        || property.getName().equalsIgnoreCase("poi_keycode")) {
                    keycode = property.getProperty();
                    continue;
                }
                // Each non-null url or url_android property overwrites the previous value and the
                // ARG_URL argument. For example, with url listed before url_android, the
                // url_android value is the one loaded.
                if ((property.getName().equalsIgnoreCase("url")
                        || property.getName().equalsIgnoreCase("url_android"))
                        && property.getProperty() != null) {
                    url = property.getProperty();
                    continue;
                }
            }
        }

        // When neither is set, nothing is loaded and the WebView stays empty above the background
        // image.
        if (url != null || html != null)
            loadWebView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view may be null when the stop was opened in an external browser.
        if (mWebview != null) {
            mWebview.destroy();
        }
    }

    @Override
    public void clear() {
        // Lets the owner release the WebView on demand, apart from the fragment's own destroy
        // step.
        if (mWebview != null) {
            mWebview.destroy();
        }
    }

    @Override
    public int preferredScreenOrientation() {
        // The stop may rotate to any orientation the sensor reports, within the user's rotation
        // lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same string resource is used as both the screen name and the class override, and it
        // is reported each time the fragment resumes.
        FirebaseAnalytics.getInstance(getContext()).setCurrentScreen(getActivity(),
                getResources().getString(R.string.analytics_screen_poi_html),
                getResources().getString(R.string.analytics_screen_poi_html));
    }

    /**
     * Method to fill the webview with the html content
     */
    private void loadWebView() {
        // Load content from url
        if (url != null) {
            // A URL takes precedence over HTML content when both are set.
            mWebview.loadUrl(url);

        }
        // Load content from html property value
        else {
            // The HTML fragment is wrapped with the body1 text size and the padding from the
            // webviewPadding dimension, in pixels.
            String html_content = StringFormat.embbedHTMLString(html, (int) FontSize.body1.getSize(), getResources().getDimensionPixelSize(R.dimen.webviewPadding), getContext());
            // If debug mode is enabled, display debug info
            if (OrpheoApplication.isDebugModeEnabled) {
                // In debug, display only style information
                html_content = FontSize.body1.toString();
            }

            // Relative links and image paths in the HTML resolve against the app's external files
            // directory, where local content is stored.
            mWebview.loadDataWithBaseURL("file://" + getContext().getExternalFilesDir(null), html_content, "text/html", "utf-8", null);
        }

        // Set background color
        if (bgColor != null) {
            // The colour string is parsed as a decimal ARGB integer. For example, "-1" is
            // 0xFFFFFFFF, which is opaque white. If no stop colour is set, the theme colour is
            // used, and after that the app resource.
            mWebview.setBackgroundColor(Integer.parseInt(bgColor));
        } else if (ThemeManager.getInstance().getProperty("theme_html_bg_color") != null) {
            mWebview.setBackgroundColor(ThemeManager.getInstance().getProperty("theme_html_bg_color"));
        } else {
            mWebview.setBackgroundColor(getResources().getColor(R.color.html_bg));
        }

        mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Method to open another activity if one can handle the intent
     */
    private void startNextActivity(Intent newIntent) {
        // resolveActivity returns null when no installed app can handle the intent, and the intent
        // is then dropped instead of starting an activity that would fail.
        if (newIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(newIntent);

        }
    }

}
