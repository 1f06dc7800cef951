/*
 * Shows one URL in a custom web view, loading it only once the fragment is visible and has a view.
 * Offline, it shows a local error template instead. setUserVisibleHint records visibility, logs a
 * page view and either loads now or sets renderOnResume so onViewCreated loads later. loadPage
 * loads the real URL just once while connected. Progress callbacks hide the spinner and, inside
 * NotificationActivity, turn off auto-animation.
 */
package com.pelneto.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.activities.NotificationActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.util.ApiUrls;
import com.pelneto.listeners.NavigationListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.utils.TemplateManager;
import com.pelneto.web.PelnetoWeb;
import com.pelneto.web.WebViewPool;
import com.pelneto.web.jsbridge.BuzzPageCallback;

import okhttp3.Call;

public class WebViewFragment extends Fragment implements BuzzPageCallback, NavigationListener {

    PelnetoWeb webView;

    ProgressBar progressBar;
    RelativeLayout webContainer;
    String url;
    String pageTitle;
    String viewName;
    String lang;
    /**
     * Set once the error template is shown; afterwards onProgressChanged skips its 70% step.
     */
    boolean staticLoaded = false;
    /**
     * Lets loadPage fetch the URL only once; onReload bypasses it.
     */
    boolean firstLoad = true;
    boolean userVisible = false;
    /**
     * Set when the fragment becomes visible before its view exists; onViewCreated consumes it and
     * clears it.
     */
    boolean renderOnResume = false;
    /**
     * Cancelled in onDestroy when set; a cancel failure is logged, not thrown.
     */
    private Call pendingCall;

    /**
     * Does nothing until onViewCreated has read viewName, so a hint that arrives before the view
     * exists logs nothing.
     */
    public void trackPageView() {
        if (!userVisible || TextUtils.isEmpty(viewName)) return;
        Analytics.getInstance().track(AnalyticsEvents.buildViewLoadParams(viewName, null, pageTitle, url, lang));

    }

    public void loadUrl() {
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * The base URL lets relative links in the template resolve against the API host. The flag is
     * set even if the fragment has no activity.
     */
    public void loadStaticHtml() {
        String baseUrl = ApiUrls.baseUrl();
        staticLoaded = true;
        if (getActivity() == null) return;
        TemplateManager assetsManager = TemplateManager.getInstance();
        webView.loadDataWithBaseURL(baseUrl, assetsManager.getErrorTemplate(), "text/html", "UTF-8", null);
    }

    /**
     * Offline, the error page is reloaded on every call. Online, the URL loads only on the first
     * call.
     */
    public void loadPage() {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            loadStaticHtml();
        } else if (firstLoad) {
            firstLoad = false;
            loadUrl();
        }
    }

    /**
     * Returns the underlying WebView to the shared pool.
     */
    public void clearWebCache() {
        if (webView != null) {
            WebViewPool.getInstance().recycle(webView.getWebView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic_webview, container, false);
    }

    private void setupWebView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            trackPageView();
            if (getView() != null) {
                loadPage();
            } else {
                renderOnResume = true;
            }
        }
    }

    @Override
    public void onReload() {
        Log.d("RELOAD", "ReloadPage");
        loadUrl();
    }

    @Override
    public void loadStaticPage(String url, String viewName) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPullToRefresh() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingCall != null) {
            try {
                pendingCall.cancel();
            } catch (Exception ex) {
                Analytics.logException(ex, "WebView Call Cancel");
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        trackPageView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.basic_webview);
        CustomTextView smartBtnText = view.findViewById(R.id.smartBtnText);
        webContainer = view.findViewById(R.id.fragment_webview);
        progressBar = view.findViewById(R.id.progressBar1);

        progressBar.setVisibility(View.VISIBLE);
        getActivity();

        webView.setZoomControls(this);
        webView.setWebListener(this);
        webView.disableRefresh();
        webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.White));
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primaryColor), PorterDuff.Mode.MULTIPLY);
        url = getArguments().getString("url");
        viewName = getArguments().getString(AnalyticsEvents.KEY_VIEW_NAME);
        pageTitle = getArguments().getString(AnalyticsEvents.KEY_PAGE_TITLE);
        getArguments().getBoolean("iFR");
        if (getArguments().containsKey("renderView")) {
            renderOnResume = getArguments().getBoolean("renderView");
        }
        lang = getArguments().getString("lang");
        // In full-screen mode, URLs on that host get a black container behind the page.
        if (SettingsModel.getInstance().getSettings().isFullScreen() && !TextUtils.isEmpty(url) && url.contains("newsapp.example")) {
            webContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Black));
        }
        if (renderOnResume) {
            loadPage();
            renderOnResume = false;
        }
        setupWebView();

    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (progress >= 50) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (progress >= 70) {
            if (staticLoaded) {
                return;
            } else {
                if (getActivity() instanceof NotificationActivity) {
                    ((NotificationActivity) getActivity()).setAutoAnimate(false);
                }
            }

        }

    }
}
