/*
 * Shows a page in a WebView inside a fragment and starts the load only once the fragment is both
 * visible and has a view, whichever of onCreateView or setUserVisibleHint happens last. The url
 * comes from the arguments or from loadUrl. When loadUrl runs before the view exists, it stores
 * the url and re-arms isFirstLoad so the later lifecycle call performs the load. Pages on the
 * configured host stay in the WebView, other links open in an external app, and a view-load
 * analytics event is sent on each visible transition and on start.
 */
package com.pelneto.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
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

public class ExternalFragment extends Fragment {

    private String mParam1;
    ProgressBar progressBar;
    WebView myveoozWeb;
    /**
     * url is the page to load, possibly set by loadUrl before the view exists; topicId, viewName
     * and hash feed the analytics event.
     */
    String url, topicId, viewName,hash;
    /**
     * Last value given to setUserVisibleHint; onCreateView starts the load only when this is true.
     */
    Boolean isVisibleToUser=false;
    RelativeLayout relativeLayout;
    WebSettings mWebSettings;
    /**
     * True until a load has been started; reset to true when loadUrl cannot run yet, so the next
     * visible-hint or view-created call retries.
     */
    boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_external, container, false);
        myveoozWeb = (WebView) view.findViewById(R.id.myveooz_web);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.base_layout);
        progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(Application.getContext(),
                R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        mWebSettings = myveoozWeb.getSettings();
        myveoozWeb.setBackgroundColor(Color.WHITE);


        // Black background only in night mode and when the argument url contains the host url;
        // this line assumes arguments are present.
        if(SettingsModel.getInstance().getSettings().isNightMode() && getArguments().getString("url").contains(Properties.getHostUrl())){
            myveoozWeb.setBackgroundColor(Color.BLACK);
        }
        //sync webview cache
        Utils.syncCache(getActivity());

        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        myveoozWeb.setWebChromeClient(new MyWebChromeClient());
        myveoozWeb.setWebViewClient(new MyWebViewClient());
        // Exposes JavaScriptInterface to page scripts under the name held in Properties.VZ; it is
        // registered again below and before each load.
        myveoozWeb.addJavascriptInterface(new JavaScriptInterface(getActivity(), progressBar, myveoozWeb), Properties.VZ);

        myveoozWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        myveoozWeb.setScrollbarFadingEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        // Serve cached copies when present and go to the network only otherwise; set again further
        // down with the same value.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        String cachePath = Application.getContext().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(cachePath);
        mWebSettings.setAllowFileAccess(false);
        //webview settings - zooming controls
        mWebSettings.setDisplayZoomControls(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);
        // An initial scale of 1 percent, with the wide viewport and overview mode, starts the page
        // zoomed out as far as allowed.
        myveoozWeb.setInitialScale(1);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setGeolocationEnabled(false);
        mWebSettings.setNeedInitialFocus(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setJavaScriptEnabled(true);

        myveoozWeb.addJavascriptInterface(new JavaScriptInterface(getActivity(),progressBar,myveoozWeb),Properties.VZ);

        // A url stored by an earlier loadUrl call takes precedence over the argument url.
        if (TextUtils.isEmpty(url)) {
            url = getArguments().getString("url");
        }
        topicId = getArguments().getString("topicId");
        viewName = getArguments().getString(EventUtils.ParamKeys.VIEW_NAME.getValue());
        hash = getArguments().getString(EventUtils.ParamKeys.HASH.getValue());

        // Night mode darkens the base layout only for urls containing that domain.
        if(SettingsModel.getInstance().getSettings().isNightMode()){
            if(!TextUtils.isEmpty(url) && url.contains("pelneto.com")) {
                RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.base_layout);
                baseLayout.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.black_color_overlay));
            }
        }
        // Covers the case where the fragment became visible before its view existed.
        if(isFirstLoad && isVisibleToUser) {
            isFirstLoad = false;
            loadUrl(url, 0);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if(isFirstLoad && isVisibleToUser) {
            isFirstLoad = false;
            // Offline with a view: the error page is shown and isFirstLoad stays false, so the
            // real url is not retried here.
            if(!NetworkManager.getInstance().isNetworkAvailable() && myveoozWeb != null){
                myveoozWeb.loadUrl(URLPatterns.getErrorPageUrl());
            } else {
                loadUrl(url, 0);
            }
        }
        // Sent on every visible transition, not only the first.
        if(isVisibleToUser){
            addAnalyticsEvent();
        }
    }

    public void addAnalyticsEvent() {
        // No event is sent before a load has started or when there is no view name.
        if(!TextUtils.isEmpty(viewName) && !isFirstLoad) {
            Analytics.getInstance().addEvent(EventUtils.getViewLoadEvent(viewName, topicId,hash, null));
        }
    }

    /*
    Load Url into webview
     */
    public void loadUrl(final String webUrl, long timeDelay){
        // isAdded keeps work from being posted for a detached fragment; without a view the url is
        // kept for later.
        if(myveoozWeb != null && isAdded()) {
            // A no-argument Handler uses the calling thread's looper, so the load runs on that
            // thread after timeDelay milliseconds.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Network state is checked when the delayed task runs, not when it was posted.
                    if (!NetworkManager.getInstance().isNetworkAvailable()) {
                        myveoozWeb.loadUrl(URLPatterns.getErrorPageUrl());
                    } else {
                        myveoozWeb.addJavascriptInterface(new JavaScriptInterface(getActivity(), progressBar, myveoozWeb), Properties.VZ);
                        myveoozWeb.loadUrl(webUrl);
                    }
                }
            }, timeDelay);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Example: called before onCreateView, the url is saved and isFirstLoad reset, so
            // onCreateView or the next visible hint loads it.
            url = webUrl;
            isFirstLoad = true;
        }
    }

    /*
    Stop webview
     */
    public void stopWebViewLoading(){
        if(myveoozWeb!=null) {
            myveoozWeb.stopLoading();
            myveoozWeb.destroy();
        }
    }

    /*
    Custom chrome client
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The bar hides as soon as progress passes 10 of 100, so it shows only at the very
            // start of a load.
            if(newProgress>10){
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /*
    Custom WebClient
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            // Links outside the own host and the bundled assets open in an external app
            if((host == null || !host.contains(Application.getPreferences().getSharedPreference(Properties.HOSTNAME))) && !url.startsWith("file:///android_asset/")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the activity is started from the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getContext().startActivity(intent);
                return true;
            }
            return false;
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
            // Also hides the bar for pages that finish before progress passes 10.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the view event again when the fragment restarts, subject to the same checks.
        addAnalyticsEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
