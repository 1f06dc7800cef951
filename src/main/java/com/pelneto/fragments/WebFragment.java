/*
 * Shows a web page in a plain WebView with a progress bar, and it waits to load until the fragment
 * becomes visible. loadUrl schedules the load on a Handler when the view exists. Before that, it
 * sets loadUrlOnCreate so onCreateView loads later. isFirstLoad lets the real page load only once
 * per fragment, so later visibility changes only record analytics. Offline, the error page from
 * URLPatterns loads instead, and isFirstLoad stays set so a later call can retry. The progress bar
 * is hidden by whichever comes first: the progress callback passing 10 or the page finishing.
 */
package com.pelneto.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.api.URLPatterns;
import com.pelneto.cards.SettingsModel;
import com.pelneto.network.NetworkManager;
import com.pelneto.utils.Properties;
import com.pelneto.utils.Utils;
import com.pelneto.web.jshandler.JavaScriptInterface;

public class WebFragment extends Fragment {
    private String mParam1;
    WebView myveoozWeb;
    WebSettings mWebSettings;
    String url;
    String viewName;
    boolean loadUrlOnCreate = false;
    /**
     * Cleared only when the real URL is loaded, never on the offline error page.
     */
    boolean isFirstLoad = true;
    boolean isVisibleToUser = false;
    String hash;
    ProgressBar progressBar;
    RelativeLayout relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("url");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_webview, container, false);
        myveoozWeb = (WebView) view.findViewById(R.id.webview);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.base_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays visible until progress passes 10 or onPageFinished runs.
        progressBar.setVisibility(View.VISIBLE);
        // customizing progress bar appearance
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(Application.getContext(), R.color.graph_history_background),
                PorterDuff.Mode.MULTIPLY);
        mWebSettings = myveoozWeb.getSettings();

        myveoozWeb.setBackgroundColor(Color.WHITE);
        Utils.syncCache(getActivity());
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        myveoozWeb.setWebChromeClient(new MyWebChromeClient());
        myveoozWeb.setWebViewClient(new MyWebViewClient());
        // Exposes a JavaScriptInterface to the page under the name Properties.VZ, holding the
        // activity, progress bar and web view.
        myveoozWeb.addJavascriptInterface(new JavaScriptInterface(getActivity(), progressBar, myveoozWeb), Properties.VZ);
        myveoozWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        myveoozWeb.setScrollbarFadingEnabled(true);

        // this code enables the webview to act as HTML5 app
        mWebSettings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached copies even when expired, so a page opened again
        // may show older content.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String cachePath = Application.getContext().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(cachePath);

        mWebSettings.setAllowFileAccess(false); // restricting file access
        mWebSettings.setDisplayZoomControls(true); // show the zoom controls
        mWebSettings.setBuiltInZoomControls(true); // ##if this is false, user cant by touch zoom the webpage
        mWebSettings.setUseWideViewPort(true); // support viewport meta tag for html page
        myveoozWeb.setInitialScale(1); // set the initial scale of webPage
        mWebSettings.setLoadsImagesAutomatically(true); // loads images automatically
        mWebSettings.setGeolocationEnabled(false); // disables geolocation for webpage
        mWebSettings.setNeedInitialFocus(
                false); // webview doesn't need focus on first page load
        mWebSettings.setSaveFormData(false);
        mWebSettings.setSupportMultipleWindows(false); // no support for multiple windows
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8"); // setting data encoding for the webpage
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // prefer cached content
        mWebSettings.setJavaScriptEnabled(true); // allow javaScript

        myveoozWeb.addJavascriptInterface(new JavaScriptInterface(getActivity(), progressBar, myveoozWeb), Properties.VZ);

        url = getArguments().getString("url");
        viewName = getArguments().getString(EventUtils.ParamKeys.VIEW_NAME.getValue());
        hash = getArguments().getString(EventUtils.ParamKeys.HASH.getValue());

        // changing the background color to black only if app is in night mode and loading the pelneto links
        if (SettingsModel.getInstance().getSettings().isNightMode() && !TextUtils.isEmpty(url) && url.contains("pelneto.com")) {
            RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.base_layout);
            baseLayout.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.black_color));

        }
        // Set when loadUrl was called before the view existed; the load then runs with no delay.
        if (loadUrlOnCreate) {
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                myveoozWeb.loadUrl(URLPatterns.getErrorPageUrl());
            } else {
                loadUrl(url, 0);
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            addAnalyticsEvent();
            // Posts after 20 ms, and loadUrl posts again after 2000 ms, so the first load starts
            // about two seconds after the fragment becomes visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url, 2000);
                }
            }, 20);
        }
    }

    public void addAnalyticsEvent() {
        if (isVisibleToUser && !TextUtils.isEmpty(viewName)) {
            Analytics.getInstance().addEvent(EventUtils.getViewLoadEvent(viewName, null, hash, url));
        }
    }

    public void loadUrl(final String webUrl, long timeDelay) {
        // Needs the view to exist and the fragment to be added; otherwise the else branch keeps
        // the URL for onCreateView.
        if (myveoozWeb != null && isAdded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because stopWebViewLoading may have cleared the view during
                    // the delay.
                    if (myveoozWeb != null) {
                        try {
                            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                                myveoozWeb.loadUrl(URLPatterns.getErrorPageUrl());
                                progressBar.setVisibility(View.VISIBLE);
                            } else if (isFirstLoad) {
                                isFirstLoad = false;
                                myveoozWeb.addJavascriptInterface(new JavaScriptInterface(getActivity(), progressBar, myveoozWeb), Properties.VZ);
                                myveoozWeb.loadUrl(webUrl);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }, timeDelay);
        } else {
            // onCreateView reads url from the arguments again before it uses this flag, so that
            // load uses the argument URL.
            url = webUrl;
            loadUrlOnCreate = true;
        }
    }


    public void stopWebViewLoading() {
        if (myveoozWeb != null) {
            // destroying the webview
            myveoozWeb.destroy();
            myveoozWeb = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        addAnalyticsEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //=====================ALL WEBVIEW CLIENT METHODS IMPLEMENTATION HERE==================\\
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar even if the progress callback never passed 10.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView web, String url) {
            super.onLoadResource(web, url);
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // For example, progress 11 hides the bar; only an offline load in loadUrl makes it
            // visible again.
            if (newProgress > 10) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

}
