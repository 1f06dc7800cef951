/*
 * Shows one video post inside a PelnetoWeb view that renders the app's video HTML template and
 * talks to the app through a JSVideoHandler bridge. onCreateView reads url, type, view name and
 * hash from the arguments, and it loads the template only for the video types. The page then calls
 * back through the VideoActionsHandular methods. When its script is ready, onJsLoaded looks up the
 * post by the stored hash and pushes it back as JSON through evaluateJS, and onPageLoaded stops
 * the refresh spinner. Taps from the page arrive as JSON strings whose "hash" is resolved to a
 * cached post, and UI work is moved onto the main thread through mActivity.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.data.PelnetoMedia;
import com.pelneto.data.PelnetoPost;
import com.pelneto.data.converters.PelnetoMediaConverter;
import com.pelneto.data.converters.PelnetoPostConverter;
import com.pelneto.downloader.VeoozpostWithFullTextUpdater;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.ShareIntentModel;
import com.pelneto.model.PelnetoPostModel;
import com.pelneto.model.feed.FeedManager;
import com.pelneto.model.feed.FeedProperties;
import com.pelneto.model.feed.SavedStoriesFeedModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.NetworkManager;
import com.pelneto.utils.Properties;
import com.pelneto.utils.TemplateManager;
import com.pelneto.utils.Utils;
import com.pelneto.utils.WebViewManager;
import com.pelneto.web.PelnetoWeb;
import com.pelneto.web.jshandler.JSVideoHandler;
import com.pelneto.web.jshandler.VideoActionsHandular;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives bridge callbacks from the page, so its methods can run off the main thread and at any
 * point in the fragment's life.
 */
public class VideoFragment extends Fragment implements VideoActionsHandular {
    private Activity mActivity;
    PelnetoWeb myveoozWeb;
    /**
     * url is the base URL for the template, type decides whether the template loads, and hash
     * names the post that is rendered and reported.
     */
    String url,hash, type;
    private NetworkManager networkModel;
    String viewName = null;
    /**
     * Set by setUserVisibleHint; the view event is recorded only while this is true, so an onStart
     * before the fragment becomes visible records nothing.
     */
    boolean isVisibleToUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // Fragment participates in the creation of options
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        networkModel = Application.getNetworkState();
        // Cached here, so showProgress, hideProgress and evaluateJS drop their calls until the
        // view has been created.
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_video_view_renderer, container, false);

        // changing the background color to black only if app is in night mode
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.base_layout);
            baseLayout.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.black_color));
        }

        myveoozWeb = (PelnetoWeb) view.findViewById(R.id.webview);
        // The handler is given this fragment, so calls from the page are routed to the callback
        // methods below.
        myveoozWeb.addJSVideoInterface(new JSVideoHandler(this));

        // enabling pull to refresh
        myveoozWeb.addRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the whole template against the same base URL; the spinner is
                // stopped later by onPageLoaded through hideProgress.
                showProgress();
                myveoozWeb.loadDataWithBaseURL(url, TemplateManager.getInstance().getVideoTemplate(), "text/html");
            }
        });

        Utils.syncCache(getActivity());
        url = getArguments().getString("url");
        viewName = getArguments().getString(EventUtils.ParamKeys.VIEW_NAME.getValue());
        type = getArguments().getString("type");
        hash = getArguments().getString(EventUtils.ParamKeys.HASH.getValue());
        // The comparison ignores case, so "VideoDetail" also loads; a null or other type leaves
        // the web view empty and no callbacks follow.
        if(type!= null && (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("videodetail"))){
            myveoozWeb.loadDataWithBaseURL(url, TemplateManager.getInstance().getVideoTemplate(), "text/html");
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This can run before onCreateView, while viewName is still null, and addAnalyticsEvent
        // then records nothing.
        addAnalyticsEvent();
    }

    public void showProgress() {
        // Bridge callbacks may come from another thread or after the fragment is detached; these
        // checks drop the call in that case.
        if ((mActivity != null && isAdded()) && myveoozWeb != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myveoozWeb.startRefreshing();
                }
            });
        }
    }
    public void hideProgress() {
        if ((mActivity != null && isAdded()) && myveoozWeb != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myveoozWeb.stopRefreshing();
                }
            });
        }
    }

    public void stopWebViewLoading() {
        if (myveoozWeb != null) {
            // Hands the inner WebView to WebViewManager instead of destroying it, and the fragment
            // keeps its own reference.
            WebViewManager.getInstance().pushWebView(myveoozWeb.getWebView());
        }
    }

    public void addAnalyticsEvent() {
        // Both setUserVisibleHint and onStart call this, so a fragment that is visible and then
        // starts can record the view event twice.
        if (isVisibleToUser && !TextUtils.isEmpty(viewName)) {
            Analytics.getInstance().addEvent(EventUtils.getViewLoadEvent(viewName, null, hash, null));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        addAnalyticsEvent();
    }

    @Override
    public void onShareTap(String jsonObject) {
        try {
            String hash = new JSONObject(jsonObject).getString("hash");
            Analytics.getInstance().addEvent(EventUtils.getShareEvent(hash));
            onShareClick(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareClick(String jsonObject) {
        try {
            String hash = new JSONObject(jsonObject).getString("hash");
            // If the hash is not cached, post is null and the getTitle call below throws, so no
            // chooser opens.
            PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);

            String shareUrl = ShareIntentModel.getInstance(mActivity).getShareUrl(post);
            // For a title "Storm" this gives "Storm | via Pelneto", a newline, then the share URL.
            String shareText = post.getTitle() + " | via Pelneto \n" + shareUrl;

            mActivity.startActivity(ShareIntentModel.getInstance(mActivity).createShareChooser("Share with", post.getTitle(), shareText, shareUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveStoryTap(String jsonObject) {
        // Offline, only a toast is shown and the saved list stays as it was.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String hash = new JSONObject(jsonObject).getString("hash");
                PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
                FeedProperties feedProperties = new FeedProperties();
                feedProperties.setPageType("favourite");
                // FeedManager is asked for the feed of page type "favourite", and the result is
                // cast to SavedStoriesFeedModel.
                SavedStoriesFeedModel savedStoriesFeedModel = (SavedStoriesFeedModel) FeedManager.getFeedModel(feedProperties);
                savedStoriesFeedModel.addSavedStory(post);
                // fetching the full text in the background if it is available but not stored yet
                if (post != null && post.getMetaInfo().isFullStoryAvailable() && TextUtils.isEmpty(post.getTaggedText())) {
                    VeoozpostWithFullTextUpdater veoozpostWithFullTextUpdater = new VeoozpostWithFullTextUpdater(hash);
                    DataManager.getInstance().backgroundQueue.submit(veoozpostWithFullTextUpdater);
                }

                Analytics.getInstance().addEvent(EventUtils.getSaveStoryEvent(hash));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDeleteStoryTap(String jsonObject) {
        // Same network gate as saving: offline, only a toast is shown.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String hash = new JSONObject(jsonObject).getString("hash");
                PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
                FeedProperties feedProperties = new FeedProperties();
                feedProperties.setPageType("favourite");
                SavedStoriesFeedModel savedStoriesFeedModel = (SavedStoriesFeedModel) FeedManager.getFeedModel(feedProperties);
                savedStoriesFeedModel.deleteSavedStory(post);

                Analytics.getInstance().addEvent(EventUtils.getSaveStoryEvent(hash));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void evaluateJS(final String action, final String jsonObject) {
        if ((mActivity != null && isAdded()) && myveoozWeb != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // action goes inside single quotes and jsonObject is inserted unquoted as a
                    // JavaScript literal; for example "startRender.videoDetail" with {"data":[]}
                    // gives javascript:appInterface.appToJs('startRender.videoDetail',
                    // {"data":[]}).
                    myveoozWeb.loadUrl(String.format("javascript:appInterface.appToJs('%s', %s)", action, jsonObject));
                }
            });
        }
    }

    @Override
    public void onVideoTap(String jsonObject) {
        try {
            String hash = new JSONObject(jsonObject).getString("hash");
            // The tap event is recorded before onVideoClick checks the network, so it is counted
            // even when the player does not open.
            Analytics.getInstance().addEvent(EventUtils.getVideoTapEvent(hash));
            onVideoClick(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnableViewPTR(String data) {
        // Unlike showProgress, this runs with no checks, so it needs the fragment attached and the
        // view created.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myveoozWeb.enableRefresh();
            }
        });
    }

    @Override
    public void onDisableViewPTR(String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myveoozWeb.disableRefresh();
            }
        });
    }

    @Override
    public void onEntityLinkTap(String jsonObj) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObj);
            String hash = jsonObject.getString("hash");
            // The media is parsed here only to read the expanded URL for the event.
            // onEntityLinkClick catches its own errors, so the event is recorded even if opening
            // fails.
            PelnetoMedia media = PelnetoMediaConverter.fromJsonObject(jsonObject.getJSONObject("media"));
            String expUrl = media.getExpandedUrl();
            onEntityLinkClick(jsonObj);
            Analytics.addEvent(EventUtils.getEntityLinkTapEvent(viewName, hash, expUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEntityLinkClick(String jsonObj) {
        try {
            Log.d("onEntityLinkClick", jsonObj);
            JSONObject jsonObject = new JSONObject(jsonObj);
            jsonObject.getString("hash");
            PelnetoMedia media = PelnetoMediaConverter.fromJsonObject(jsonObject.getJSONObject("media"));
            String expUrl = media.getExpandedUrl();
            Log.d("onEntityLinkClick", expUrl);
            // Opened from the application context, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is set.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(expUrl));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onVideoClick(String jsonObject) {
        // Reads the network state from Application rather than from the networkModel field.
        if (!Application.getNetworkState().isNetworkAvailable()) {
            Toast.makeText(mActivity, (mActivity.getString(R.string.error_network)), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String hash = new JSONObject(jsonObject).getString("hash");

                PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
                // Only posts with media and a type equal to Properties.VIDEO (ignoring case) open
                // the player; other taps do nothing.
                if (!post.getMedia().isEmpty()) {
                    String srcUrl = post.getUrl();
                    String type = post.getType();

                    if (Properties.VIDEO.equalsIgnoreCase(type)) {
                        Intent storyViewInent = new Intent(mActivity, VideoViewActivity.class);
                        storyViewInent.putExtra("url", srcUrl);
                        storyViewInent.putExtra("text", post.getTitle()); // for story title
                        // The "link" extra carries the post hash, not a URL.
                        storyViewInent.putExtra("link", hash);
                        mActivity.startActivity(storyViewInent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onJsLoaded(String jsonObject) {
        try {
            // Uses the hash from the fragment's arguments, not the payload, so the page always
            // renders the post this fragment was created for.
            PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
            // Only posts whose lang is "en" are rendered; for others the template is left without
            // data.
            if ("en".equalsIgnoreCase(post.getLang())) {
                renderJs(post);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renderJs(PelnetoPost post) {
        try {
            // Builds {"messages":{...},"data":[post]}, with localized labels for the page's save,
            // delete, share and web buttons.
            JSONObject storyJson = new JSONObject();

            JSONObject msgJson = new JSONObject();
            msgJson.put("saveStory", getString(R.string.save_story));
            msgJson.put("deleteStory", getString(R.string.delete_story));
            msgJson.put("shareStory", getString(R.string.share_story));
            msgJson.put("web", getString(R.string.web));

            storyJson.put("messages", msgJson);

            JSONArray dataJson = new JSONArray();
            dataJson.put(PelnetoPostConverter.toJsonObject(post));

            storyJson.put("data", dataJson);
            evaluateJS("startRender.videoDetail", storyJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPageLoaded() {
        // Called by the page once it has loaded; ends the spinner started by pull to refresh.
        hideProgress();
    }
}
