/*
 * Shows one photo story inside a fragment. onCreateView inflates the layout, applies night-mode
 * colours and reads the story id, referrer and offline flag from the arguments. onViewCreated then
 * loads the Post, either from the local Couchbase copy or from StoryRepository, and fills in the
 * image, caption, source row and relative time. Taps on the image, share, save and source views
 * all go to the single onClick, which opens the full-screen image, a share chooser, the favourites
 * save or a source link, and logs analytics for most of these. setUserVisibleHint records a screen
 * view when the page becomes visible.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.ShareIntentModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.FavouriteFeed;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.StoryStore;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.CardType;
import com.pelneto.data.JarItem;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.json.ArticleConverter;
import com.pelneto.images.GlideApi;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.SearchTask;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.TimeUtils2;
import com.pelneto.util.ToastUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class PhotoViewFragment extends Fragment implements View.OnClickListener {

    ImageView image;
    CustomTextView textView;
    ImageView sourceImage;
    CustomTextView sourceName;
    CustomTextView sourceAuthor;
    CustomTextView timeView;
    CustomTextView shareLabel;
    CustomTextView saveLabel;

    /**
     * The story on show. It is set in onViewCreated and read by shareArticle and by every
     * non-default onClick branch, so those handlers rely on onViewCreated having run first.
     */
    Post article;
    SwipeRefreshLayout swipeLayout;
    LinearLayout shareLayout;
    LinearLayout saveLayout;
    LinearLayout bottomBar;
    LinearLayout sourceWrapper;
    ScrollView scrollView;
    Settings settings;
    private Activity activity;
    /**
     * Passed to StoryRepository together with storyId when the post is looked up.
     */
    private String sourceKey;
    private String referrer;
    private String storyId;
    /**
     * Mirrors the last setUserVisibleHint value; trackPageView sends an event only while this is
     * true.
     */
    boolean visible = false;
    /**
     * Read from the "iFPC" argument. When true, onViewCreated rebuilds the post from local storage
     * instead of asking StoryRepository.
     */
    private boolean offlineMode = false;


    /**
     * Pull-to-refresh handler that only hides the spinner straight away; no content is reloaded.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            swipeLayout.setRefreshing(false);

        }
    };

    /**
     * Builds the share text from the category, a fixed label and the share URL from
     * ShareIntentModel, then launches a chooser from the host activity. Any exception, including
     * one from a null article, is printed and swallowed.
     */
    private void shareArticle() {
        try {
            ShareIntentModel shareIntentModel = ShareIntentModel.getInstance(getContext());

            String url = shareIntentModel.getShareUrl(article);

            String shareText = article.getCategory() + " | via NewsPlus \n" + url;

            String shareTitle = article.getCategory();

            Intent shareIntent = ShareIntentModel.getInstance(getContext()).createShareChooser("Share with", shareTitle, shareText, url);

            activity.startActivity(shareIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackPageView() {
        // Both conditions matter: referrer is only filled in onCreateView, so a visibility hint
        // that arrives before the view exists sends nothing.
        if (visible && !TextUtils.isEmpty(referrer)) {

            Analytics.getInstance().track(
                    AnalyticsEvents
                            .screenViewEvent(referrer, null, storyId, null)
            );


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);

        // Settings are read once per view creation, so a night-mode change shows only when the
        // view is rebuilt.
        settings = SettingsModel.getInstance().getSettings();
        activity = getActivity();

        scrollView = (ScrollView) rootView.findViewById(R.id.photo_scrollview);

        sourceImage = (ImageView) rootView.findViewById(R.id.photo_source_image);
        sourceName = (CustomTextView) rootView.findViewById(R.id.photo_source_name);
        sourceAuthor = (CustomTextView) rootView.findViewById(R.id.photo_source_auther);
        timeView = (CustomTextView) rootView.findViewById(R.id.photo_time);
        image = (ImageView) rootView.findViewById(R.id.photo_image);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        textView = (CustomTextView) rootView.findViewById(R.id.photo_text);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.photo_share);
        shareLabel = (CustomTextView) rootView.findViewById(R.id.photo_share_btn_text);
        saveLayout = (LinearLayout) rootView.findViewById(R.id.photo_save);
        saveLabel = (CustomTextView) rootView.findViewById(R.id.photo_save_btn_text);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_btns_bar);
        sourceWrapper = (LinearLayout) rootView.findViewById(R.id.source_wrapper);

        bottomBar.setVisibility(View.GONE);

        // Night mode switches the background, bottom bar, divider and text to the dark palette; in
        // day mode the layout's own colours stay.
        if (settings.isNightMode()) {

            int white = androidx.core.content.ContextCompat.getColor(getContext(), R.color.White);
            int divider_color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.list_divider_dark);
            rootView.findViewById(R.id.bottom_bar_divider).setBackgroundColor(divider_color);
            scrollView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.recycle_bg_dark));
            bottomBar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.toolbar_default_dark));
            textView.setTextColor(white);
            shareLabel.setTextColor(white);
            saveLabel.setTextColor(white);

        }

        // getArguments() must be non-null: the fragment has to be created with a Bundle holding
        // the story id and referrer.
        Bundle args = getArguments();

        args.getString("url");
        referrer = args.getString(AnalyticsEvents.REFERRER);
        args.getString("type");
        storyId = args.getString(AnalyticsEvents.STORY_ID);
        // Defaults to false when the flag is absent, so the normal repository path is used.
        offlineMode = args.getBoolean("iFPC", false);

        return rootView;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        // The flag is stored before tracking so trackPageView sees the new value; hiding the page
        // only clears the flag and sends nothing.
        visible = isVisibleToUser;

        trackPageView();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.photo_image:

                // Uses the first media item's URL as it is, without the ":medium" stripping that
                // onViewCreated applies to the displayed image.
                String url = article.getItems().get(0).getUrl();

                // The viewer title falls back to a fixed label when the post has no publisher.
                String title = "Image View";

                if (article.getPublisher() != null) {

                    title = article.getPublisher().getName();

                }

                ImageViewActivity.start(activity, storyId, url, article.getCategory(), title);

                Analytics.getInstance().track(
                        AnalyticsEvents
                                .imageOpenEvent(storyId, referrer, article.getLanguage())
                );

                break;
            case R.id.photo_share:

                shareArticle();

                Analytics.getInstance().track(
                        AnalyticsEvents
                                .shareEvent(storyId, referrer, article.getLanguage())
                );

                break;

            case R.id.photo_save:

                // Saving is refused offline with a toast, and the early return also skips the save
                // analytics event.
                if (!NetworkStatus.getInstance(getContext()).isConnected()) {

                    ToastUtils.showSimpleToast(getContext(),
                            ResourceUtils.getString(getContext(), R.string.dialog_title_offline));

                    return;

                }

                try {
                    FeedRequest request
                            = new FeedRequest();
                    // A request typed "favourite" is used to get the feed from StoryStore, and the
                    // result is cast to FavouriteFeed to save the post.
                    request.setType("favourite");

                    FavouriteFeed feed
                            = (FavouriteFeed) StoryStore.getFeed(request);

                    feed.saveStory(article);

                    ToastUtils.showSimpleToast(getContext(),
                            ResourceUtils.getString(getContext(), R.string.story_saved));


                    // Only a partial post with an empty body also starts a SearchTask for storyId
                    // on the shared request pool.
                    if (article != null && article.isPartial() && TextUtils.isEmpty(article.getBody())) {
                        new SearchTask(null).executeOnExecutor(RequestExecutor.defaultPool, (storyId));

                    }

                    Analytics.getInstance().track(
                            AnalyticsEvents
                                    .buildSaveParams(storyId, referrer, article.getLanguage())
                    );

                } catch (Exception e) {

                    e.printStackTrace();

                }

                break;

            case R.id.photo_source_name:

                // The post's group value is parsed as a URI and opened with ACTION_VIEW in a new
                // task.
                String uri = article.getGroup();

                Intent sourceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                sourceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(sourceIntent);

                break;

            case R.id.photo_source_auther:

                // Opens the feed source URL the same way. This view gets a listener only when a
                // non-empty feed source name was found.
                String auther = article.getFeedSource().getUrl();

                Intent autherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(auther));
                autherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(autherIntent);

                break;


            default:
                break;

        }


    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        shareLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);


        // Offline path: the stored JSON for storyId is parsed into a JarItem and copied field by
        // field into a new Post with one media item, so the code below handles both paths the same
        // way.
        if (offlineMode) {

            // rebuild the post from the locally stored copy
            final String storyKey = JarItem.buildKey(storyId);

            final JarItem favouriteItem =
                    ArticleConverter
                            .parse(new JSONObject(CouchbaseStore.getInstance().get(storyKey)));

            article = new Post();
            article.setId(favouriteItem.getId());
            article.setText(favouriteItem.getText());
            // The single media item is typed "photo" so the loop below picks up its url.
            article.setType(CardType.JRN_PHOTO.name());
            article.setTimestamp(favouriteItem.getTimestamp());

            MediaItem mediaItem = new MediaItem();
            mediaItem.setType("photo");
            mediaItem.setUrl(favouriteItem.getImageUrl());

            article.setItems(Arrays.asList(mediaItem));

        } else  {

            // Online path: the post comes from StoryRepository and may be null, which the check
            // below handles.
            article = StoryRepository.getInstance().getStoryForPage(storyId, sourceKey, null);

        }

        String auther = null;
        String name = null;
        String imgurlsource = null;

        // Author, publisher name and logo URL are each collected only when the post and the object
        // they come from exist; otherwise they stay null.
        if (article != null && article.getFeedSource() != null) {
            auther = article.getFeedSource().getName();
        }
        if (article != null && article.getPublisher() != null) {
            name = article.getPublisher().getName();
        }
        if (article != null && article.getFeedSource() != null) {
            imgurlsource = article.getFeedSource().getLogo().getUrl();
        }

        // Without a post, the views stay unfilled and no image click listener or refresh listener
        // is attached.
        if (article == null) {
            return;
        }

        final String text = article.getCategory();
        final List<MediaItem> mediaItemList = article.getItems();
        String url = null;

        // The last item typed "photo" wins, with ":medium" removed; for example, "a/b.jpg:medium"
        // becomes "a/b.jpg".
        if (mediaItemList != null && mediaItemList.size() > 0) {

            for (MediaItem mediaElement : mediaItemList) {

                if (mediaElement.getType().equalsIgnoreCase("photo")) {
                    url = mediaElement.getUrl().replace(":medium", "");
                }

            }

        }

        // sourceWrapper visibility is set three times below. The publisher-name check runs last
        // and sets it in both branches, so that check alone decides the final state.
        if (!TextUtils.isEmpty(imgurlsource)) {

            // While the logo loads, and if it fails to load, the generic source icon is shown.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_news_source_icon)
                    .error(R.drawable.ic_news_source_icon);
            GlideApi.with(sourceImage.getContext()).load(imgurlsource)
                    .apply(options)
                    .into(sourceImage);
            sourceWrapper.setVisibility(View.VISIBLE);
        } else {

            sourceWrapper.setVisibility(View.GONE);

        }

        if (!TextUtils.isEmpty(url)) {

            // With no photo URL, the image view keeps whatever the layout shows.
            GlideApi.with(getContext()).load(url).into(image);

        }

        if (!TextUtils.isEmpty(auther)) {
            sourceAuthor.setText(auther);
            sourceAuthor.setOnClickListener(this);
            sourceWrapper.setVisibility(View.VISIBLE);
        } else {

            sourceWrapper.setVisibility(View.GONE);

        }
        if (!TextUtils.isEmpty(name)) {
            sourceName.setText(name);
            sourceName.setOnClickListener(this);
            sourceWrapper.setVisibility(View.VISIBLE);
        } else {
            sourceWrapper.setVisibility(View.GONE);
        }

        image.setOnClickListener(this);

        if (!TextUtils.isEmpty(text)) {
            // The category is rendered as HTML and used as the caption text.
            textView.setText(Html.fromHtml(text));
        }

        // The post timestamp is turned into relative text for the time label.
        String timeText = TimeUtils2.formatRelativeTime(article.getTimestamp(), getContext());

        timeView.setText(timeText);

        // The refresh listener is attached only once the content has been bound.
        swipeLayout.setOnRefreshListener(refreshListener);

    }

}
