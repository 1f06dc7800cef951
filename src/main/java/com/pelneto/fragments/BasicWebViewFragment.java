/*
 * Shows a web page inside a fragment. The URL and analytics values come from the fragment
 * arguments, and the page HTML is fetched on a background AsyncTask with OkHttp before it is
 * handed to the custom web view. A bundled error template is shown instead when the device is
 * offline or the fetch fails. Loading is driven by the visibility hint: if the fragment becomes
 * visible before its view exists, a "renderView" flag is stored in the arguments and onViewCreated
 * starts the load once the views are bound. The firstLoad flag limits automatic loading to one
 * fetch, while onReload can start further ones.
 */
package com.pelneto.fragments;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.Settings;
import com.pelneto.listeners.NavigationListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.utils.TemplateManager;
import com.pelneto.util.StringUtils;
import com.pelneto.web.PelnetoWeb;
import com.pelneto.web.WebViewPool;
import com.pelneto.web.jsbridge.BuzzPageCallback;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BasicWebViewFragment extends Fragment implements BuzzPageCallback, NavigationListener {

    PelnetoWeb webView;

    RelativeLayout webContainer;

    ProgressBar progressBar;

    String topicId;

    String url, analyticsKey, analyticsValue, language;

    /**
     * Most recent page fetch. startLoad creates a new one only when none exists or the last one
     * has finished, so overlapping fetches are not started.
     */
    LoadPageTask loadTask;

    /**
     * True until loadContent starts the first network fetch; until then sendAnalytics tracks
     * nothing.
     */
    boolean firstLoad = Boolean.TRUE;

    /**
     * Copied from the arguments in onViewCreated. True means the fragment was made visible before
     * its view existed, so the load waits for view creation.
     */
    boolean renderView = Boolean.FALSE;

    public BasicWebViewFragment() {
    }

    /**
     * Tracks a view only when analyticsKey is set and the first load has begun. The buzz screen
     * key gets the detailed view event with the trailing flag true; any other key gets a plain
     * page view.
     */
    public void sendAnalytics() {
        if (!TextUtils.isEmpty(analyticsKey) && !firstLoad) {
            if (analyticsKey.equalsIgnoreCase(AnalyticsEvents.Screen.mzBuzz.getViewName())) {

                Analytics.getInstance().track(AnalyticsEvents.buildViewLoadDetailParams(analyticsKey, topicId, analyticsValue, null, language, true));

            } else {
                Analytics.getInstance().track(AnalyticsEvents.buildPageViewParams(analyticsKey, topicId, analyticsValue, null, language));
            }
        }
    }

    public void startLoad() {
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadPageTask();
            loadTask.executeOnExecutor(RequestExecutor.getInstance().defaultPool);
            // The bar is shown again for each new fetch; onProgressChanged or loadLocalPage hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the error template with the API base URL as its base, so relative references in the
     * template resolve against that URL.
     */
    public void loadLocalPage() {
        progressBar.setVisibility(View.VISIBLE);
        String BASE_URL = ApiUrls.baseUrl();
        webView.loadDataWithBaseURL(BASE_URL, TemplateManager.getInstance().getErrorTemplate(), "text/html", "UTF-8", null);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Offline, every call loads the error page. Online, only the first call starts a fetch and
     * later calls do nothing; a fetch after that goes through onReload.
     */
    public void loadContent() {
        if(!NetworkStatus.getInstance(getContext()).isConnected()){
            loadLocalPage();
        }else if(firstLoad){
            firstLoad = Boolean.FALSE;
            startLoad();
        }
    }

    /**
     * Hands the wrapped WebView back to WebViewPool, and does nothing when the view was never
     * bound.
     */
    public void recycleWebView() {
        if (webView != null)
            WebViewPool.getInstance().recycle(webView.getWebView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_basic_webview, container, false);

        return v;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showPage(final String html) {
        if (isAdded()) {
            // The HTML arrives from the background task, so the page load is posted to the UI
            // thread, and only while isAdded() holds.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // PelnetoWeb's three-argument loadData takes the page URL along with the
                    // fetched HTML.
                    webView.loadData(url, html, "text/html");
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Boolean visible = isVisibleToUser;

        if(!isVisibleToUser)
            return;

        // With a view already bound the load starts now; otherwise the request is saved in the
        // arguments for onViewCreated to pick up.
        if (getView() != null) {
            loadContent();
        } else {
            getArguments().putBoolean("renderView", true);
        }
    }

    @Override
    public void onReload() {
        Log.d("RELOAD", "ReloadPage");
        startLoad();
    }

    @Override
    public void onPullToRefresh() {

    }

    @Override
    public void onStart() {
        super.onStart();
        sendAnalytics();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (PelnetoWeb) view.findViewById(R.id.basic_webview);
        webContainer = (RelativeLayout) view.findViewById(R.id.fragment_webview);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primaryColorAccent), PorterDuff.Mode.MULTIPLY);

        // Wires the web view to the host activity and to this fragment, which receives progress
        // and reload callbacks through BuzzPageCallback.
        webView.addActivityBridge((AppCompatActivity) getActivity());
        webView.disableRefresh();
        webView.setWebListener(this);

        url = getArguments().getString("url");
        String cookies = AppUtils.getPlaySession();
        // The session string is split on ';' and each piece is set as a cookie on the API base
        // URL, but only for main-site URLs. For example, "a=1;b=2" yields two setCookie calls.
        if (StringUtils.isNotBlank(cookies) && StringUtils.isNotBlank(url) && url.contains("mainsite.example")) {
            String[] arr_cookie = cookies.split(";");
            for (String cookie : arr_cookie) {
                CookieManager.getInstance().setCookie(ApiUrls.baseUrl(), cookie);
            }
        }

        topicId = getArguments().getString("topicId");
        analyticsKey = getArguments().getString(AnalyticsEvents.ANALYTICS_KEY);
        analyticsValue = getArguments().getString(AnalyticsEvents.ANALYTICS_VALUE);
        language = getArguments().getString("lang");
        // Defaults to false when the arguments never received the visibility flag.
        renderView = getArguments().getBoolean("renderView", Boolean.FALSE);

        Settings settings = SettingsModel.getInstance().getSettings();

        // In full-screen mode, pages from the listed hosts get a black container background.
        if (settings.isFullScreen() && !TextUtils.isEmpty(url) && (url.contains("mainsite.example") || url.contains("secondsite.example") || url.contains("thirdsite.example") || url.contains("mobile.mainsite.example"))) {
            webContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Black));
        }

        if (renderView) {
            loadContent();
            // Resetting the flag after loading keeps this deferred start to one per view creation.
            renderView = Boolean.FALSE;
        }

    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Hiding the bar at 50 percent reveals content before the load completes; INVISIBLE keeps
        // the bar's space in the layout.
        if(progress >=50){
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadStaticPage(String pageName, String pageContent) {

    }

    @Override
    public void onPageLoaded() {

    }

    /**
     * Fetches url with the headers from RequestParams. doInBackground returns the body only for
     * HTTP 200 and null for any other code or any exception, and onPostExecute then picks showPage
     * or the error page.
     */
    public class LoadPageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            Request.Builder httpRequestBuilder = null;
            try {
                String result = null;
                httpRequestBuilder = new Request.Builder();
                httpRequestBuilder.url(url);

                RequestParams requestParams = new RequestParams();
                Map<String, String> httpHeaders = requestParams.buildHeaders();
                // Headers are added only when the map is non-null and non-empty.
                if (httpHeaders != null && httpHeaders.size() > 0) {
                    for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                        httpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }

                Request okHttpRequest = httpRequestBuilder.build();

                OkHttpClient client = RequestExecutor.getClient();
                Response response = client.newCall(okHttpRequest).execute();
                if (response != null && response.code() == 200) {

                    result = response.body().string();
                } else {
                    Log.d("responce code ", response.code() + "");
                }

                return result;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                showPage(result);
            } else {
                loadLocalPage();
            }


        }
    }
}
