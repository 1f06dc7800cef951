/*
 * Shows one video story as a preview page. onCreateView inflates the layout, applies night-mode
 * colours and reads the story id and referrer from the arguments. onViewCreated then loads the
 * Post from StoryRepository and fills in the thumbnail, caption, source row and relative time. All
 * taps go to the single onClick, which starts playback, shares, saves to the default feed or opens
 * a source link, logging analytics for most of these. setUserVisibleHint records a screen view
 * while the page is visible.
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
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.ShareIntentModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.FeedSource;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.SearchTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.TimeUtils2;
import com.pelneto.util.ToastUtils;
import com.pelneto.util.ResourceUtils;

import java.util.List;

public class VideoViewFragment extends Fragment implements View.OnClickListener {

    ARImageView image;
    CustomTextView textView;
    ImageView sourceImage;
    CustomTextView sourceName;
    CustomTextView sourceAuthor;
    CustomTextView timeView;
    CustomTextView shareLabel;
    CustomTextView saveLabel;

    /**
     * The story on show. It is set in onViewCreated and fetched again by the play branch of
     * onClick.
     */
    Post video;

    SwipeRefreshLayout swipeLayout;
    LinearLayout shareLayout;
    LinearLayout saveLayout;
    LinearLayout bottomBar;
    ScrollView scrollView;
    Settings settings;
    private Activity activity;
    /**
     * Passed to StoryRepository together with storyId each time the post is looked up.
     */
    private String sourceKey;
    private String referrer;
    private String storyId;
    /**
     * Last setUserVisibleHint value; trackPageView sends an event only while this is true.
     */
    boolean visible = false;


    /**
     * Pull-to-refresh handler that only hides the spinner straight away; nothing is reloaded.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            swipeLayout.setRefreshing(false);

        }
    };

    /**
     * Share text is the category, a fixed label and the share URL from ShareIntentModel. Any
     * exception, including one from a null video, is printed and swallowed.
     */
    private void shareVideo() {
        try {
            ShareIntentModel shareIntentModel = ShareIntentModel.getInstance(getContext());

            String url = shareIntentModel.getShareUrl(video);

            String shareText = video.getCategory() + " | via NewsPlus \n" + url;

            String shareTitle = video.getCategory();

            Intent shareIntent = ShareIntentModel.getInstance(getContext()).createShareChooser("Share with", shareTitle, shareText, url);

            activity.startActivity(shareIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackPageView() {
        // referrer is filled only in onCreateView, so a hint that arrives before then sends
        // nothing.
        if (visible && !TextUtils.isEmpty(referrer)) {

            Analytics.getInstance().track(
                    AnalyticsEvents
                            .screenViewEvent(referrer, null, storyId, null)
            );


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_view, container, false);

        settings = SettingsModel.getInstance().getSettings();
        activity = getActivity();

        scrollView = (ScrollView) rootView.findViewById(R.id.video_scrollview);

        sourceImage = (ImageView) rootView.findViewById(R.id.video_source_image);
        sourceName = (CustomTextView) rootView.findViewById(R.id.video_source_name);
        sourceAuthor = (CustomTextView) rootView.findViewById(R.id.video_source_auther);
        timeView = (CustomTextView) rootView.findViewById(R.id.video_time);
        image = (ARImageView) rootView.findViewById(R.id.video_image);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        textView = (CustomTextView) rootView.findViewById(R.id.video_text);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.video_share);
        shareLabel = (CustomTextView) rootView.findViewById(R.id.video_share_btn_text);
        saveLayout = (LinearLayout) rootView.findViewById(R.id.video_save);
        saveLabel = (CustomTextView) rootView.findViewById(R.id.video_save_btn_text);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_btns_bar);

        bottomBar.setVisibility(View.GONE);

        // Night mode switches the background, bottom bar, divider and text to the dark palette.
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

        // getArguments() must be non-null: the fragment needs a Bundle holding the story id and
        // referrer.
        Bundle args = getArguments();

        args.getString("url");
        referrer = args.getString(AnalyticsEvents.REFERRER);
        args.getString("type");
        storyId = args.getString(AnalyticsEvents.STORY_ID);

        return rootView;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The flag is stored before tracking so trackPageView sees the new visibility.
        visible = isVisibleToUser;
        trackPageView();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.video_image:
                try {
                    // The play event is logged with 0 as its last argument and then flushed. A
                    // failed flush is caught on its own, so playback still goes ahead.
                    Analytics.getInstance().track(
                            AnalyticsEvents
                                    .videoPlayEvent(storyId, referrer, video.getLanguage(), 0)
                    );

                    try {

                        Analytics.getInstance().flush();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    // The post is fetched again rather than reusing the field. A null result or
                    // any other failure in this branch is caught by the outer handler and only
                    // printed.
                    video = StoryRepository.getInstance().getStoryForPage(storyId, sourceKey, null);
                    if (!video.getItems().isEmpty()) {
                        String link = video.getGroup();
                        String type = video.getType();
                        // Only posts whose type matches ApiUrls.video play. On a TV device the
                        // group link goes to ActivityNavigator.openUrl; elsewhere it goes to
                        // VideoViewActivity along with the story id and language.
                        if (ApiUrls.video.equalsIgnoreCase(type)) {
                            if (DeviceProfile.getInstance().isTv()) {
                                ActivityNavigator.openUrl(getActivity(), Uri.parse(link), 0);
                            } else {
                                VideoViewActivity.start(activity, link, storyId, video.getLanguage());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.video_share:

                shareVideo();

                Analytics.getInstance().track(
                        AnalyticsEvents
                                .shareEvent(storyId, referrer, video.getLanguage())
                );

                break;

            case R.id.video_save:
                // Saving is refused offline with a toast, and the early return also skips the save
                // analytics event.
                if (!NetworkStatus.getInstance(getContext()).isConnected()) {
                    ToastUtils.showSimpleToast(getContext(), ResourceUtils.getString(getContext(), R.string.dialog_title_offline));
                    return;
                }

                try {

                    // The post is saved by adding it to StoryStore's default feed.
                    StoryStore.getDefaultFeed().add(video);

                    ToastUtils.showSimpleToast(getContext(),
                            ResourceUtils.getString(getContext(), R.string.story_saved));

                    // Only a partial post with an empty body also starts a SearchTask for storyId
                    // on the shared request pool.
                    if (video != null && video.isPartial() && TextUtils.isEmpty(video.getBody())) {
                        new SearchTask(null).executeOnExecutor(RequestExecutor.getInstance().defaultPool, (storyId));
                    }
                    Analytics.getInstance().track(
                            AnalyticsEvents
                                    .buildSaveParams(storyId, referrer, video.getLanguage())
                    );

                } catch (Exception e) {

                    e.printStackTrace();

                }

                break;

            case R.id.video_source_name:


                // The post's group value is parsed as a URI and opened with ACTION_VIEW in a new
                // task.
                String uri = video.getGroup();

                Intent sourceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                sourceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(sourceIntent);


                break;

            case R.id.video_source_auther:

                // This null guard covers only the author branch; the other branches use video
                // directly.
                if (video == null) {
                    break;
                }
                String auther = video.getFeedSource().getUrl();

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


        // The post comes from StoryRepository and may be null, in which case nothing is bound.
        video = StoryRepository.getInstance().getStoryForPage(storyId, sourceKey, null);

        // A missing feed source is replaced with an empty FeedSource, so the getFeedSource() calls
        // below always have an object to read.
        if (video != null && video.getFeedSource()  == null) {
            video.setFeedSource(new FeedSource());
        }

        if (video == null) {
            return;
        }

        String auther = video.getFeedSource().getName();
        String name = video.getPublisher().getName();
        String imgurlsource = video.getFeedSource().getLogo().getUrl();
        final String text = video.getCategory();
        final List<MediaItem> mediaItemList = video.getItems();
        String url = null;

        // The last item typed "video" wins, with ":medium" removed; for example, "v/t.jpg:medium"
        // becomes "v/t.jpg".
        if (mediaItemList != null && mediaItemList.size() > 0) {

            for (MediaItem mediaElement : mediaItemList) {

                if (mediaElement.getType().equalsIgnoreCase("video")) {
                    url = mediaElement.getUrl().replace(":medium", "");
                }

            }

        }

        if (!TextUtils.isEmpty(imgurlsource)) {

            // While the logo loads, and if it fails to load, the generic source icon is shown.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_news_source_icon)
                    .error(R.drawable.ic_news_source_icon);
            GlideApi.with(sourceImage.getContext()).load(imgurlsource)
                    .apply(options)
                    .into(sourceImage);
        }

        if (!TextUtils.isEmpty(url)) {

            // The thumbnail is centre-cropped into the ARImageView.
            GlideApi.with(image.getContext()).load(url).apply(new RequestOptions().centerCrop())
                    .into(image);
        }

        // Author and publisher views get click listeners only when they have non-empty text, so
        // empty ones never open a link.
        if (!TextUtils.isEmpty(auther)) {
            sourceAuthor.setText(auther);
            sourceAuthor.setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(name)) {
            sourceName.setText(name);
            sourceName.setOnClickListener(this);
        }

        // The image listener starts playback, and it is set only when a post was found.
        image.setOnClickListener(this);

        if (!TextUtils.isEmpty(text)) {
            textView.setText(Html.fromHtml(text));
        }

        // The post timestamp is turned into relative text for the time label.
        String timeText = TimeUtils2.formatRelativeTime(video.getTimestamp(), getContext());

        timeView.setText(timeText);

        // The refresh listener is attached only once the content has been bound.
        swipeLayout.setOnRefreshListener(refreshListener);

    }

}
