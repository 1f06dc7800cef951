/*
 * Shows one photo story in a PelnetoWeb view and handles the actions its page sends back.
 * onCreateView reads the url, view name, type and hash from the fragment arguments and, for photo
 * types, loads the photo HTML template with the url as base URL. The page calls back through
 * JSPhotoHandler into the PhotoActionsHandular methods. onJsLoaded looks up the post for the
 * stored hash, and renderJs sends it to the page through evaluateJS. Tap callbacks parse a JSON
 * string with a "hash" key, log an Analytics event and then act. UI work is posted to the UI
 * thread through mActivity, which onCreateView sets.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ImageViewActivity;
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
import com.pelneto.utils.TemplateManager;
import com.pelneto.utils.Utils;
import com.pelneto.utils.WebViewManager;
import com.pelneto.web.PelnetoWeb;
import com.pelneto.web.jshandler.JSPhotoHandler;
import com.pelneto.web.jshandler.PhotoActionsHandular;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoFragment extends Fragment implements PhotoActionsHandular {

	/**
	 * Wraps the WebView and its pull-to-refresh layout; created in onCreateView and null before
	 * it.
	 */
	PelnetoWeb myveoozWeb;
	/**
	 * Base URL for the template load, used both on first load and on pull to refresh.
	 */
	String url;
	String viewName = null;
	/**
	 * Last value passed to setUserVisibleHint; view-load events are only logged while it is true.
	 */
	boolean isVisibleToUser = false;
	/**
	 * The hash field is what onJsLoaded renders; the tap handlers use their own local hash parsed
	 * from the page's JSON instead.
	 */
	String type, hash;

	private NetworkManager networkModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		networkModel = Application.getNetworkState();
		// Kept so the JS callbacks, which are not on the UI thread, can post work with
		// runOnUiThread.
		mActivity = getActivity();

		View view = inflater.inflate(R.layout.fragment_photo, container, false);

		// In night mode the container behind the web page is painted black.
		if (SettingsModel.getInstance().getSettings().isNightMode()) {
			RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.photo_container);
			baseLayout.setBackgroundColor(ContextCompat.getColor(Application.getContext(),R.color.black));
		}

		myveoozWeb = (PelnetoWeb) view.findViewById(R.id.fragment_photo_web_view);
        // The bridge is added before any content is loaded, so callbacks from the first page load
        // reach this fragment.
        myveoozWeb.addJSPhotoInterface(new JSPhotoHandler(this));

		myveoozWeb.addRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner started here is stopped by onPageLoaded through hideProgress once
				// the reloaded template finishes.
				showProgress();
				// pull to refresh
				myveoozWeb.loadDataWithBaseURL(url, TemplateManager.getInstance().getPhotoTemplate(), "text/html");
			}
        });

		Utils.syncCache(getActivity());

		// getArguments() must not be null here, or onCreateView throws.
		url = getArguments().getString("url");
		viewName = getArguments().getString(EventUtils.ParamKeys.VIEW_NAME.getValue());
		type = getArguments().getString("type");
		hash = getArguments().getString(EventUtils.ParamKeys.HASH.getValue());

        // The match ignores case, so "PhotoDetail" loads the template, while a null or other type
        // such as "video" leaves the view empty until the user pulls to refresh.
        if((type != null) && (type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("photodetail"))){
            myveoozWeb.loadDataWithBaseURL(url, TemplateManager.getInstance().getPhotoTemplate(), "text/html");
        }
        return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The flag is stored before addAnalyticsEvent reads it; reversing the two lines would log
		// using the previous visibility.
		this.isVisibleToUser = isVisibleToUser;
		addAnalyticsEvent();
	}

    public void showProgress(){
		// The checks skip the call when the fragment has no activity or view yet, or is detached,
		// so it does nothing instead of throwing.
		if(mActivity != null && isAdded() && myveoozWeb != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myveoozWeb.startRefreshing();
				}
			});
		}
	}

    public void hideProgress(){
		if(mActivity != null && isAdded() && myveoozWeb != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myveoozWeb.stopRefreshing();
				}
			});
		}
	}

	public void stopWebViewLoading(){
		if(myveoozWeb!=null){
			// Hands the inner WebView to WebViewManager; the view is only passed on when it
			// exists.
			WebViewManager.getInstance().pushWebView(myveoozWeb.getWebView());
		}
	}

	public void addAnalyticsEvent() {
		// A view-load event needs both visibility and a non-empty view name. This method runs from
		// setUserVisibleHint and onStart, and each call that meets both conditions adds one event.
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
	public void onEntityLinkTap(String jsonObj) {
		// The same JSON is parsed again in onEntityLinkClick. A missing "hash" or "media" key
		// throws here, before anything is opened or logged.
		try {
			JSONObject jsonObject = new JSONObject(jsonObj);

			String hash = jsonObject.getString("hash");
			JSONObject mediaJson = jsonObject.getJSONObject("media");
			PelnetoMedia media = PelnetoMediaConverter.fromJsonObject(mediaJson);

			String expUrl = media.getExpandedUrl();
			// onEntityLinkClick catches its own exceptions, so the tap event below is still logged
			// if opening the link fails.
			onEntityLinkClick(jsonObj);

			Analytics.addEvent(EventUtils.getEntityLinkTapEvent(viewName, hash, expUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onEntityLinkClick(String jsonObj) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObj);

			String hash = jsonObject.getString("hash");
			JSONObject mediaJson = jsonObject.getJSONObject("media");
			PelnetoMedia media = PelnetoMediaConverter.fromJsonObject(mediaJson);

			String expUrl = media.getExpandedUrl();

			// Opens the media's expanded URL with any app that handles ACTION_VIEW. NEW_TASK is
			// needed because the activity is started from the application context, not from an
			// activity.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(expUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Application.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShareTap(String jsonObject) {
		try {
			JSONObject json = new JSONObject(jsonObject);
			String hash = json.getString("hash");
			// The share event is logged before the chooser opens, so it is recorded even if
			// building the share fails.
			Analytics.getInstance().addEvent(EventUtils.getShareEvent(hash));
			onShareClick(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShareClick(String jsonObject) {
		try {
			JSONObject json = new JSONObject(jsonObject);
			String hash = json.getString("hash");
			// The post comes from the in-memory model by hash. A null result makes getShareUrl or
			// getTitle fail, and the catch below drops the share.
			PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
			String shareUrl = ShareIntentModel.getInstance(mActivity).getShareUrl(post);
			// Example: title "Rain" and URL u give "Rain | via Pelneto \nu".
			String shareText = post.getTitle() + " | via Pelneto \n" + shareUrl;

			mActivity.startActivity(ShareIntentModel.getInstance(mActivity)
					.createShareChooser("Share with", post.getTitle(),
							shareText, shareUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onSaveStoryTap(String jsonObject) {
        // Without a network the user only sees a toast, and nothing is saved or logged.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(
                    Application.getContext(),
                    Application.getContext().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject json = new JSONObject(jsonObject);
                String hash = json.getString("hash");
                PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);

                FeedProperties feedProperties = new FeedProperties();
                feedProperties.setPageType("favourite");
                // The page type "favourite" selects the saved-stories feed; the cast assumes
                // FeedManager returns that model for it.
                SavedStoriesFeedModel savedStoriesFeedModel = (SavedStoriesFeedModel) FeedManager.getFeedModel(feedProperties);
                savedStoriesFeedModel.addSavedStory(post);

				// A background job to fetch the full text is queued only when the post says a full
				// story exists and it has no tagged text yet.
				if(post!=null && post.getMetaInfo().isFullStoryAvailable() && TextUtils.isEmpty(post.getTaggedText())){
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
        // Same network check as saving; offline, a toast is shown and the story is kept.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(
                    Application.getContext(),
                    Application.getContext().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject json = new JSONObject(jsonObject);
                String hash = json.getString("hash");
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
	public void onPhotoTap(String jsonObject) {
		try {
			JSONObject json = new JSONObject(jsonObject);
			String hash = json.getString("hash");
			// The tap is logged first; onPhotoClick then makes its own network check.
			Analytics.getInstance().addEvent(EventUtils.getPhotoTapEvent(hash));
			onPhotoClick(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEnableViewPTR(String data){
		// Posted to the UI thread because the call comes from the JS bridge.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myveoozWeb.enableRefresh();
			}
		});
	}

	@Override
	public void onDisableViewPTR(String data){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myveoozWeb.disableRefresh();
			}
		});
	}

	/**
	 * Offline, a toast is shown. Online, the hash is parsed, and a bad hash, an unknown post or a
	 * post with no media opens nothing. Otherwise the first media item's image URL goes to
	 * ImageViewActivity with the post title.
	 */
	public void onPhotoClick(String jsonObject) {
		boolean isActive = Application.getNetworkState().isNetworkAvailable();
		if (!isActive) {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			String hash = null;
			try {
				hash = new JSONObject(jsonObject).getString("hash");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(hash)) {
				PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
				if (post != null && !post.getMedia().isEmpty()) {
					String imageUrl = post.getMedia().get(0).getImgUrl();
					ImageViewActivity.start(mActivity, hash, imageUrl, post.getTitle(), null);
				}
			}
		}
	}

	private Activity mActivity;

	@Override
	public void evaluateJS(final String action, final String jsonObject) {
		// The action is put in single quotes and the JSON is put in as a raw JS literal. For
		// example, action "startRender.photoDetail" with {"a":1} loads
		// javascript:appInterface.appToJs('startRender.photoDetail', {"a":1}).
		if(mActivity != null && isAdded() && myveoozWeb!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myveoozWeb.loadUrl(String.format("javascript:appInterface.appToJs('%s', %s)",  action, jsonObject));
				}
			});
		}
	}

	@Override
	/**
	 * Once the JS app is loaded, render the story
	 *
	 * @param jsonObject
	 */
	public void onJsLoaded(String jsonObject) {
		// Uses the hash from the arguments, not the callback's JSON. Only posts whose language is
		// "en" are rendered; a null post throws and is caught, leaving the page unrendered.
		try {
			PelnetoPost post = PelnetoPostModel.getInstance().getPelnetoPost(hash);
			if ("en".equalsIgnoreCase(post.getLang())) {
				renderJs(post);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Render JS template with veoozposts
	 *
	 *
	 * @param post
	 */
	public void renderJs(PelnetoPost post) {
		// Builds {"messages":{saveStory,deleteStory,shareStory,web},"data":[post]}, with localized
		// button labels and a one-element array holding the converted post.
		try {
			JSONObject storyJson = new JSONObject();
			JSONObject msgJson = new JSONObject();


			msgJson.put("saveStory", getString(R.string.save_story));
			msgJson.put("deleteStory", getString(R.string.delete_story));
			msgJson.put("shareStory", getString(R.string.share_story));
			msgJson.put("web", getString(R.string.web));

			storyJson.put("messages", msgJson);
			/**JSonArray Objects**/
			JSONArray dataJson = new JSONArray();
			dataJson.put(PelnetoPostConverter.toJsonObject(post));

			storyJson.put("data", dataJson);

			evaluateJS("startRender.photoDetail", storyJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageLoaded() {
		// Stops the refresh spinner started on pull to refresh, using the same guards as
		// showProgress.
		hideProgress();
	}
}
