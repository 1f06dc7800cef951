/*
 * Loading waits until the page is both created and visible: setUserVisibleHint calls
 * loadPageIfOnline when a view exists, and otherwise records pendingLoad, which onViewCreated acts
 * on once. firstLoad lets only the first visible moment start a PageFetchTask, while offline
 * visits show the error template each time. The task runs on RequestExecutor's default pool,
 * replaces url with the final request URL and hands the HTML to showFetchedContent. The
 * PageListener navigation callbacks delegate to ActivityLauncher.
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
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.base.ActivityLauncher;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicSourcesModel;
import com.pelneto.util.ApiUrls;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Settings;
import com.pelneto.listeners.NavigationListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.utils.TemplateManager;
import com.pelneto.web.PelnetoWeb;
import com.pelneto.web.jsbridge.PageListener;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the page at url on a background pool and renders the returned HTML in a PelnetoWeb. The
 * error template is shown when offline or when the fetch fails.
 */
public class WebPageFragment extends Fragment implements NavigationListener, PageListener {

    PelnetoWeb webView;
    ProgressBar progressBar;
    /**
     * url starts from the arguments and is overwritten by PageFetchTask with the URL of the final
     * request.
     */
    String url, topicId, viewName, analyticsSource;
    PageFetchTask loadTask;
    /**
     * firstLoad flips to false on the first online visible load; pendingLoad remembers a
     * visibility hint that arrived before the view existed.
     */
    boolean firstLoad = true, pendingLoad = false;

    /**
     * Requires arguments to have been set on the fragment; a key that is absent leaves its field
     * null.
     */
    private void readArguments() {
        url = this.getArguments().getString("url");
        topicId = this.getArguments().getString("topicId");
        viewName = this.getArguments().getString("viewName");
        analyticsSource = this.getArguments().getString(AnalyticsEvents.KEY_SOURCE);
    }

    private void bindViews(View rootView) {
        webView = (PelnetoWeb) rootView.findViewById(R.id.basic_webview);
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basic_webview, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Tracks a page view only after the first load has begun and when a viewName was supplied;
     * onStart calls it too, so coming back to the fragment after that load counts again.
     */
    public void trackPageView() {
        if (!TextUtils.isEmpty(viewName) && !firstLoad) {
            Analytics.getInstance().track(
                    AnalyticsEvents.buildPageViewParams(viewName, topicId, analyticsSource, null));
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The progress bar is hidden once the page is half loaded, without waiting for 100.
        if (newProgress >= 50) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts a fetch only when none exists or the previous one has finished, so repeated calls
     * while a fetch runs do nothing.
     */
    public void startLoad() {
        if (loadTask == null || loadTask.getStatus() == PageFetchTask.Status.FINISHED) {
            loadTask = new PageFetchTask();
            loadTask.executeOnExecutor(RequestExecutor.getInstance().defaultPool);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders the error template against the base API URL; the progress bar is shown and hidden
     * within the same call.
     */
    public void loadOfflinePage() {
        progressBar.setVisibility(View.VISIBLE);
        String offlineURl = ApiUrls.baseUrl();
        webView.loadDataWithBaseURL(offlineURl, TemplateManager.getInstance().getErrorTemplate(), "text/html", "UTF-8", null);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Offline, the error page is shown on every call; online, only the first call fetches, and
     * firstLoad is cleared before trackPageView so that first view is tracked.
     */
    public void loadPageIfOnline() {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            loadOfflinePage();
        } else if (firstLoad) {
            firstLoad = false;
            trackPageView();
            startLoad();
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void checkForUpdates() {
        ActivityLauncher.checkForUpdates(getActivity());
    }

    /**
     * Checks isAdded because the fetch may finish after the fragment is detached, when getActivity
     * would return null.
     */
    public void showFetchedContent(final String html) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadData(url, html, "text/html");
                }
            });
        }
    }

    /**
     * The hint can arrive before onCreateView; a false hint at that point clears any earlier
     * pending load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            if (isVisibleToUser) {
                loadPageIfOnline();
            }
        } else {
            pendingLoad = isVisibleToUser;
        }
    }

    @Override
    public void openExternalWeb(String url) {
        ActivityLauncher.openUrl(getActivity(), url);
    }

    @Override
    public void openGooglePlayStore() {
        ActivityLauncher.openPlayStore(getActivity());
    }

    @Override
    public void startAddInterestsActivity(int whichTab) {
        ActivityLauncher.openTopicsSources(getActivity(), whichTab, null);
    }

    @Override
    public void startDetailStoryActivity(String hID, int index) {
        ActivityLauncher.openTextWebRelBuzz(getActivity(), hID, index, false);
    }

    @Override
    public void startHomeActivity(int whichIndex) {
        ActivityLauncher.openHome(getActivity(), false, false, false, true, whichIndex, false, false);
    }

    @Override
    public void startSourceActivity(String keyword) {
        TopicSourcesModel model = TopicSourcesModel.getInstance(null);
        FeedItem item = model.getSource(keyword);
        ActivityLauncher.openSource(getActivity(), item.getFeedId(), true, null);
    }

    @Override
    public void startTopicActivity(String keyword, int index) {
        ActivityLauncher.openTopic(getActivity(), keyword, index, null);
    }

    @Override
    public void startWebActivity(String url, String source, String preFetch) {
        ActivityLauncher.openWeb(getActivity(), url, source, preFetch);
    }

    @Override
    public void onStart() {
        super.onStart();
        trackPageView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read and views bound before anything else uses them. A black background is
        // set for full-screen settings only when url contains the checked host substring. A load
        // deferred by setUserVisibleHint runs here once and is then cleared.
        super.onViewCreated(view, savedInstanceState);
        this.readArguments();
        this.bindViews(view);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.primaryColorAccent),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        webView.disableRefresh();
        webView.setWebListener(this);
        webView.addFragmentBridge(this);
        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.fragment_webview);
        SettingsModel settingsModel = SettingsModel.getInstance();
        Settings settings = settingsModel.getSettings();
        if (settings.isFullScreen() && !TextUtils.isEmpty(url) && url.contains("newsportal.example")) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Black));
        }
        if (pendingLoad) {
            loadPageIfOnline();
            pendingLoad = false;
        }
    }

    /**
     * Runs one GET with the app user agent; a 200 response returns the body, while any other code
     * or an exception returns null, which onPostExecute turns into the offline page.
     */
    public class PageFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Request.Builder mRequestBuilder = new Request.Builder().url(url);
                mRequestBuilder.addHeader("User-Agent", Application.getUserAgent());
                final Response response = RequestExecutor.getClient().newCall(mRequestBuilder.build()).execute();
                if (response != null && response.code() == 200) {
                    Request req = response.request();
                    // OkHttp's response.request() is the last request after redirects, so url now
                    // holds the final address used by later loads.
                    url = req.url().toString();
                    return response.body().string();
                } else {
                    Log.d("responce code ", response.code() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the fetch completes.
            if (result != null) {
                showFetchedContent(result);
            } else {
                loadOfflinePage();
            }
        }
    }
}
