/*
 * Renders one video post as a feed card and plays it inline through an embedded YouTube player
 * view. The constructors pick a layout mode and a compact flag, then call initCard, which inflates
 * the layout, looks up child views, applies the day or night theme and registers a player
 * listener. bindPost is the per-post entry point. It stores the post and position, derives videoId
 * from the post's URL, and fills the title, metadata, thumbnail, likes, counts, author header and
 * action bar, then resets the flipper to the thumbnail child. Clicking the content area or calling
 * playVideo goes to startPlayback, which waits for the player's onReady when no player exists yet;
 * stopVideo flips back and pauses. Playback state lives in the fields isPlaying, youTubePlayer,
 * videoController and playRequested, and in the preference keys "muteVideo", "positionvideo",
 * "videoPlaying" and "videoPlayinginView".
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.FadingIconAnimator;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.ContextAuthor;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Language;
import com.pelneto.data.Post;
import com.pelneto.data.CardType;
import com.pelneto.data.StoryItem;
import com.pelneto.data.UserProfile;
import com.pelneto.images.CropResizeTransform;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoPostCardView extends FeedCardView implements View.OnClickListener {

    /**
     * Written by parseVideoId on each bind; startPlayback passes this field, not its own argument,
     * to loadOrCueVideo, so a bind must run before playback can load the right video.
     */
    String videoId;
    /**
     * Set once in initCard before findViews; it decides the card margins and bottom bar visibility
     * there, and whether loadThumbnail applies the crop-resize transform.
     */
    boolean compactLayout = false;
    private LinearLayout likesWrapper;
    private LinearLayout unLikesWrapper;
    private LinearLayout addWrapper;
    private LinearLayout overflowWrapper;
    private LinearLayout contentWrapper;
    private LinearLayout shareWrapper;
    private LinearLayout threeSixtyWrapper;
    private FeedCardView inflatedView;
    private ImageView overflowIcon;
    private TextView durationText;
    private CustomTextView titleText;
    private ARImageView cardImage;
    private TextView likesCountText;
    private TextView unLikesCountText;
    private ImageView likesIcon;
    private ImageView unLikesIcon;
    private ImageView shareIcon;
    private ImageView addIcon;
    private ImageView sourceImage;
    private ImageView playIcon;
    private View dividerView;
    private CustomTextView metadataText;
    private ConstraintLayout followedHeaderWrapper;
    private CircleImageView authorImage;
    private CustomTextView descriptionText, timeText;
    private ImageView threeSixtyIcon;
    private CustomTextView threeSixtyIconText;
    private ImageView addedToIcon;
    private CustomTextView metaText;
    private CustomTextView shareIconText;
    private CustomTextView authorNameText, sourceNameText;
    private LinearLayout commentLayout;
    private ImageView contextAuthorImage;
    private CustomTextView contextAuthorNameText;
    private CustomTextView contextBuzzTimeText;
    private LinearLayout followWrapper;
    private View actionHeaderDivider;
    private LinearLayout contextWrapper;
    private CustomTextView contextMagazineNameText;
    private ImageView contextAddIcon;
    private ImageView followingIcon;
    private ImageView whatsappIcon;
    private CustomTextView followButton, commentCountText;
    private LinearLayout whatsappWrapper, audioWrapper, commentWrapper;
    private ImageView commentIcon, audioIcon;
    /**
     * Recomputed by bindTitle, which runs only when bindFollowedHeader reaches it; bindPost reads
     * it right afterwards to choose between the context header and the author image.
     */
    private boolean isSameAuthor = false;
    /**
     * Stays null until the player listener's onReady delivers a player; startPlayback and the
     * full-screen listener test it to decide whether they can act yet.
     */
    public YouTubePlayer youTubePlayer;
    private ViewSwitcher videoFlipper;
    private ConstraintLayout bottomButtonsBar;
    private LinearLayout viewCountWrapper;
    private CustomTextView viewCountText;
    private ImageView viewCountIcon;
    /**
     * Only the boolean constructor can clear this; updatePlayIcon reads it on each bind and can
     * only hide the play icon, never show it again.
     */
    private boolean showPlayIcon = true;
    /**
     * Set true by startPlayback and false by stopVideo; onClick on the content wrapper uses it to
     * toggle between pausing and starting playback.
     */
    private boolean isPlaying = false;
    private YouTubePlayerView playerView;
    /**
     * A value of 1 selects the big video layout; initCard sets it back to 0 when that layout fails
     * to inflate, so that later checks in loadThumbnail, bindTitleStyle and bindFollowedHeader
     * match the layout actually shown.
     */
    private int layoutMode = 0;
    /**
     * Built in onReady with the custom player UI; it listens to the player and to full-screen
     * changes, and bind and playback code update its timer text only once it exists.
     */
    com.pelneto.activities.ui.VideoPanel videoController = null;
    /**
     * Marks that playback was asked for before the player was ready; onReady checks it and then
     * calls playVideo, so a click made while loading still starts the video.
     */
    boolean playRequested = false;

    /**
     * Uses layout mode 0, a non-compact card and a visible play icon.
     */
    public VideoPostCardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Non-compact card in the given layout mode; the mode has to be stored before init because
     * initCard reads it to choose which layout to inflate.
     */
    public VideoPostCardView(Context context, int layoutMode) {
        super(context);
        this.layoutMode = layoutMode;
        init(context, null, 0);
    }

    /**
     * The only constructor that passes a compact flag through to initCard.
     */
    public VideoPostCardView(Context context, int layoutMode, boolean compact) {
        super(context);
        this.layoutMode = layoutMode;
        initCard(context, null, 0, compact);
    }

    /**
     * Stores the flag before init; it takes effect at bind time through updatePlayIcon.
     */
    public VideoPostCardView(Context context, boolean showPlayIcon) {
        super(context);
        this.showPlayIcon = showPlayIcon;
        init(context, null, 0);
    }

    /**
     * Does nothing when the inflated layout has no player_view. Each call inflates the custom
     * player UI again and adds another ready listener. initCard calls it with a null id, and
     * startPlayback calls it again while no player has arrived.
     */
    private void initPlayer(final String videoId) {
        if (playerView == null) {
            return;
        }
        View playerUi = playerView.inflateCustomPlayerUi(R.layout.custom_player_ui);
        playerView.addYouTubePlayerListener(
                new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(final YouTubePlayer youTubePlayer) {
                        // The controller receives the videoId captured when initPlayer was called,
                        // which is null for the call made from initCard, and the post bound at the
                        // moment the player becomes ready.
                        videoController = new com.pelneto.activities.ui.VideoPanel(getContext(), playerUi, VideoPostCardView.this, youTubePlayer, playerView, getPelnetoPost(), videoId);
                        youTubePlayer.addListener(videoController);
                        playerView.addFullScreenListener(videoController);
                        // The mute preference defaults to true, so a first run starts muted; the
                        // chosen value is then written back so the key is always stored
                        // explicitly, and the audio icon is set to match the volume.
                        if (AppPreferences.getInstance().getBoolean("muteVideo", true)) {
                            audioIcon.setImageResource(R.drawable.video_mute_icon);
                            youTubePlayer.setVolume(0);
                            AppPreferences.getInstance().putBoolean("muteVideo", true);
                        } else {
                            audioIcon.setImageResource(R.drawable.video_unmute_icon);
                            youTubePlayer.setVolume(100);
                            AppPreferences.getInstance().putBoolean("muteVideo", false);
                        }
                        // The player is stored only after the controller is attached; from here on
                        // startPlayback gets past its null check and loads the video directly.
                        VideoPostCardView.this.youTubePlayer = youTubePlayer;
                        // A play request made before readiness is replayed here; playVideo reaches
                        // startPlayback again, which now finds a non-null player.
                        if(playRequested) {
                            VideoPostCardView.this.playVideo(videoId);
                        }
                    }
                });

    }


    private String getAuthorImageUrl(com.pelneto.data.Post post) {
        com.pelneto.data.ArticlePost action = post.getAction();
        String imageUrl;
        if (action == null) {
            FeedSource t = post.getThumb();
            if (t != null && t.getParent() != null) {
                // Without an action, the source parent's image URL is used, and "" is used when
                // there is no parent.
                imageUrl = t.getParent().getImageUrl();
            } else {
                imageUrl = "";
            }
        } else {
            imageUrl = action.getSection();
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            }
            // getSourceUrl must not be null here, since startsWith is called on it directly.
            String provider = action.getSourceUrl();
            if (!provider.startsWith("fb")) {
                return imageUrl;
            }
            if (!imageUrl.startsWith("https")) {
                imageUrl = "https:" + imageUrl;
            }
            imageUrl = imageUrl + "?type=large";
        }
        return imageUrl;
    }

    /**
     * The page type chooses the image source. "followingmzfeed" uses the post's action or thumb,
     * "mzP" and "favourite" use the related owner, and any other page leaves the URL null.
     * getPageType must be non-null. Both branches load into authorImage with the default user
     * drawable as placeholder and error.
     */
    private void loadAuthorImage(com.pelneto.data.Post post) {

        String authorImageUrl = null;
        if (getPageType().equalsIgnoreCase("followingmzfeed")) {
            authorImageUrl = getAuthorImageUrl(post);
        } else if (getPageType().equalsIgnoreCase("mzP") || getPageType().equalsIgnoreCase("favourite")) {
            authorImageUrl = getOwnerImageUrl(post);
        }

        if (StringUtils.isNotBlank(authorImageUrl)) {
            GlideApi.getRequestManager(authorImage.getContext())
                    .load(authorImageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_action_default_user)
                            .error(R.drawable.ic_action_default_user)
                    )
                    .into(authorImage);
        } else {
            // A blank or null URL still goes through Glide; the fallback drawable added here is
            // what Glide shows when the model is null, so the default user image replaces any
            // earlier picture on this recycled card.
            GlideApi.getRequestManager(authorImage.getContext())
                    .load(authorImageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_action_default_user)
                            .fallback(R.drawable.ic_action_default_user)
                            .error(R.drawable.ic_action_default_user)
                    )
                    .into(authorImage);
        }
    }

    /**
     * Mirrors the action branch of getAuthorImageUrl but reads the related StoryItem. Its userId
     * decides the "fb" handling: "https:" is prefixed when missing and "?type=large" is appended.
     * Returns null when there is no related item or its image URL is empty.
     */
    private String getOwnerImageUrl(com.pelneto.data.Post post) {
        StoryItem ownerFeedAction = post.getRelated();
        if (ownerFeedAction == null) {
            return null;
        }
        String imageUrl = ownerFeedAction.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        String provider = ownerFeedAction.getUserId();
        if (!provider.startsWith("fb")) {
            return imageUrl;
        }
        if (!imageUrl.startsWith("https")) {
            imageUrl = "https:" + imageUrl;
        }
        imageUrl = imageUrl + "?type=large";
        return imageUrl;
    }

    /**
     * Called from bindPost only for non-compact "followingmzfeed" cards whose context author
     * differs from the post author; languageInfo is non-null there. It fills the name, the time
     * and the magazine line, and sets follow state from the logged-in user's profile tags.
     */
    private void bindContextHeader(com.pelneto.data.Post post) {
        ContextAuthor languageInfo = post.getLanguageInfo();
        loadContextImage(languageInfo);
        this.contextWrapper.setVisibility(View.VISIBLE);
        // The post's rank value is passed as the timestamp that formatRelativeTime turns into the
        // relative time text.
        final String relativeTimeSpanString = TimeUtils2.formatRelativeTime(post.getRank(), getContext());
        final String authorSource = languageInfo.getMagazineName();
        final String authorName = languageInfo.getName();
        // Produces a middle dot, a space, the relative time and a trailing space, so the time
        // reads as a suffix after the author name.
        final String format = String.format("%s %s ", "\u00b7", relativeTimeSpanString);
        this.contextAuthorNameText.setText(authorName);
        this.contextBuzzTimeText.setText(format);
        this.contextMagazineNameText.setText(authorSource);
        if (StringUtils.isBlank(authorSource) || authorSource.equalsIgnoreCase("posts")) {
            this.contextMagazineNameText.setVisibility(View.GONE);
            this.contextAddIcon.setVisibility(View.GONE);
            this.followWrapper.setVisibility(View.GONE);
        } else {
            this.contextMagazineNameText.setVisibility(View.GONE);
        }
        // A blank author name hides the name text together with the add icon and the follow
        // wrapper.
        if (StringUtils.isBlank(authorName)) {
            this.contextAuthorNameText.setVisibility(View.GONE);
            this.contextAddIcon.setVisibility(View.GONE);
            this.followWrapper.setVisibility(View.GONE);
        } else {
            this.contextAuthorNameText.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isNotBlank(authorSource) || authorSource.equalsIgnoreCase("posts") || !StringUtils.isNotBlank(authorName)) {
            this.contextAddIcon.setVisibility(View.GONE);
            this.followWrapper.setVisibility(View.GONE);
        } else {
            this.contextAddIcon.setVisibility(View.GONE);
            this.followWrapper.setVisibility(View.GONE);
        }
        // Requires a logged-in session user, because getUser().getUserId() is called without a
        // null check; only the first returned profile is read for its tags.
        UserDataMapper fPresenter = new UserDataMapper();
        final List<UserProfile> userProfile = fPresenter.getProfiles(Arrays.asList(new String[]{SessionManager.getInstance().getUser().getUserId()}));
        List<String> tagsList = new ArrayList<>();
        if (ListUtils.isNotEmpty(userProfile) && userProfile.get(0) != null) {
            tagsList = userProfile.get(0).getTags();
        }
        boolean isFollowing = false;
        // The card counts as followed only when the user's tags contain the thumb's name; with no
        // tags, no thumb or a blank thumb name, the follow button is shown.
        if (ListUtils.isNotEmpty(tagsList) && getPelnetoPost() != null && getPelnetoPost().getThumb() != null && StringUtils.isNotBlank(getPelnetoPost().getThumb().getName())) {
            isFollowing = tagsList.contains(getPelnetoPost().getThumb().getName());
        }
        if (isFollowing) {
            this.followButton.setVisibility(View.GONE);
            this.followingIcon.setVisibility(View.VISIBLE);
        } else {
            this.followButton.setVisibility(View.VISIBLE);
            this.followingIcon.setVisibility(View.GONE);
        }
        // Large screens get 14sp for the three context texts and other screens 13sp.
        if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
            this.contextAuthorNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            this.contextMagazineNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            this.contextBuzzTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        } else {
            this.contextAuthorNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            this.contextMagazineNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            this.contextBuzzTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }
    }


    /**
     * Compact cards share through the whatsapp icon and regular cards through the share icon;
     * onAttach and onDetach style and animate whichever one this returns.
     */
    private View getShareIconView() {
        if (isCompact()) {
            return whatsappIcon;
        } else {
            return shareIcon;
        }
    }

    /**
     * Returns early when the layout has no header wrapper. It can hide the header, or make it
     * visible and delegate the content to bindTitle, which may hide it again when a post has
     * neither author nor action.
     */
    private void bindFollowedHeader(com.pelneto.data.Post post) {
        if (followedHeaderWrapper == null)
            return;

        if (getPageType().equalsIgnoreCase("favourite")) {

            // On "favourite" pages, a logged-in user viewing a post whose related owner is someone
            // else gets the whole header hidden. The return here also skips bindTitle, so
            // isSameAuthor keeps its previous value.
            if (SessionManager.getInstance().isLoggedIn() && post.getRelated() != null && !SessionManager.getInstance().getUser().getUserId().equals(post.getRelated().getUserId())) {
                sourceNameText.setVisibility(View.GONE);
                authorNameText.setVisibility(View.GONE);
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
                followedHeaderWrapper.setVisibility(View.GONE);
                return;
            }
        }
        followedHeaderWrapper.setVisibility(View.VISIBLE);
        // The big layout replaces the header's layout params with full width, 15dp top and bottom
        // margins and a 10dp right margin; this assumes the header sits in a LinearLayout parent.
        if (layoutMode == 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DimenUtils.dpToPx(getContext(), 15), DimenUtils.dpToPx(getContext(), 10), DimenUtils.dpToPx(getContext(), 15));
            followedHeaderWrapper.setLayoutParams(lp);
        }
        bindTitle(post);

    }


    /**
     * Compact cards show the whatsapp button in place of the share button. The overflow, add and
     * audio buttons are always shown, and the 360 button only for news posts.
     */
    private void bindActions(com.pelneto.data.Post post) {

        if (isCompact()) {
            whatsappWrapper.setVisibility(View.VISIBLE);
            shareWrapper.setVisibility(View.GONE);
        } else {
            whatsappWrapper.setVisibility(View.GONE);
            shareWrapper.setVisibility(View.VISIBLE);
        }
        overflowWrapper.setVisibility(View.VISIBLE);
        // A new overflow listener is built on each bind. It replaces the previous one on
        // overflowWrapper, so the push option always reflects the current session.
        FeedOverflowMenuListener feedOverflowListener = new FeedOverflowMenuListener(getContext(), this);

        // Push notifications are enabled in the overflow menu only when a user is logged in and
        // verified.
        if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser().isVerified()) {
            feedOverflowListener.setPushNotificationEnabled(true);
        } else {
            feedOverflowListener.setPushNotificationEnabled(false);
        }
        overflowWrapper.setOnClickListener(feedOverflowListener);
        addWrapper.setVisibility(View.VISIBLE);

        audioWrapper.setVisibility(View.VISIBLE);

        if (post.isNews()) {
            threeSixtyWrapper.setVisibility(View.VISIBLE);
        } else {
            threeSixtyWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the first media item only and returns without touching the image when there are no
     * items or no usable URL. Layout mode 0 prefers the thumbnail URL and falls back to the image
     * URL; the big layout uses the image URL directly.
     */
    private void loadThumbnail(com.pelneto.data.Post post) {
        List<com.pelneto.data.MediaItem> items = post.getItems();
        if (ListUtils.isEmpty(items)) {
            return;
        }
        com.pelneto.data.MediaItem item = items.get(0);
        String imageUrl = item.getImageUrl();
        if (layoutMode == 0) {
            imageUrl = item.getThumbnailUrl();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = item.getImageUrl();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Every occurrence of "hqdefault" in the URL is replaced with "mqdefault" before loading.
        imageUrl = imageUrl.replace("hqdefault", "mqdefault");
        // A plain black drawable serves as both placeholder and error image, and is set right away
        // so the previous post's image disappears before the load finishes.
        int bg = ContextCompat.getColor(getContext(), R.color.Black);
        final ColorDrawable bgImg = new ColorDrawable(bg);
        boolean isLarge = DimenUtils.getInstance(getContext()).isLargeScreen();
        isLarge = compactLayout;
        cardImage.setImageDrawable(bgImg);
        // The big layout has three paths. Compact cards crop-resize to the card's width and height
        // with a crossfade. "followingmzfeed" and "mzP" pages load straight into cardImage, so
        // Glide sizes the load from the view. All other pages go through getTarget.
        if (layoutMode == 1) {
            if (compactLayout) {
                CardProperties c = DimenUtils.getCardProperties(getContext(), null, 0);
                int dstW = c.width;
                int dstH = c.height;
                GlideApi.getRequestManager(getContext()).load(imageUrl).apply(new RequestOptions().placeholder(bgImg).error(bgImg).transform(CropResizeTransform.of(getContext(), dstW, dstH))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(getTarget());
            } else {
                if (StringUtils.isNotBlank(getPageType()) && (getPageType().equalsIgnoreCase("followingmzfeed") || getPageType().equalsIgnoreCase("mzP"))) {
                    GlideApi.getRequestManager(getContext()).load(imageUrl).apply(new RequestOptions().placeholder(bgImg).error(bgImg)).into(cardImage);
                } else {
                    GlideApi.getRequestManager(getContext()).load(imageUrl).apply(new RequestOptions().placeholder(bgImg).error(bgImg)).into(getTarget());
                }
            }
        } else {
            // Resolve the correct properties based on device
            CardProperties c = DimenUtils.getCardProperties(getContext(), null, 0);
            // Layout mode 0 copies the override size into cardImage's overrides before loading;
            // compact cards also crop-resize the bitmap to that same size.
            int dstW = c.overrideWidth;
            int dstH = c.overrideHeight;
            cardImage.setWidthOverride(dstW);
            cardImage.setHeightOverride(dstH);
            if (compactLayout) {
                GlideApi.getRequestManager(getContext()).load(imageUrl).apply(new RequestOptions().placeholder(bgImg).error(bgImg).transform(CropResizeTransform.of(getContext(), dstW, dstH))).into(getTarget());
            } else {
                GlideApi.getRequestManager(getContext()).load(imageUrl).apply(new RequestOptions().placeholder(bgImg).error(bgImg)).into(getTarget());
            }
        }
    }

    /**
     * Reads the stored copy of the story by id, not the bound post; if the repository has none, it
     * returns and leaves the like views as the previous bind set them. onClick calls it again
     * after like and unlike so the buttons reflect the updated store.
     */
    private void bindLikes(final com.pelneto.data.Post post) {
        final String storyId = post.getPostId();

        final com.pelneto.data.Post feedRecord = StoryRepository.getInstance().getStory(storyId);
        if (feedRecord == null) {
            return;
        }
        // The story's language picks which StoryStore to ask; a null language uses the default
        // source from settings.
        String language = feedRecord.getLanguage();
        if (language == null) {
            // Fall back to the default source
            language = SettingsModel.getInstance().getSettings().getDefaultSource();
        }

        likesWrapper.setVisibility(View.GONE);
        unLikesWrapper.setVisibility(View.GONE);
        final StoryStore storyStore = StoryStore.forFeed(language, null);
        // A story that is not saved in the store shows the like button with its count. A saved
        // story shows the unlike button, and its count goes into unLikesCountText.
        boolean passed = storyStore.isSaved(storyId);
        if (!passed) {
            likesWrapper.setVisibility(View.VISIBLE);
            unLikesWrapper.setVisibility(View.GONE);

            // If the number of likes is 0, hide the count
            if (feedRecord.getLikes() <= 0) {
                // INVISIBLE rather than GONE keeps the count's space, so the like icon does not
                // shift when the count goes from 0 to 1.
                likesCountText.setVisibility(View.INVISIBLE);
            } else {
                likesCountText.setVisibility(View.VISIBLE);
            }

            likesCountText.setText(AppUtils.formatCount(feedRecord.getLikes(), 0));

        } else {
            likesWrapper.setVisibility(View.GONE);
            unLikesWrapper.setVisibility(View.VISIBLE);
            likesCountText.setVisibility(View.VISIBLE);
            unLikesCountText.setText(AppUtils.formatCount(feedRecord.getLikes(), 0));
        }
    }

    /**
     * The metadata line is the thumb's icon text in upper case. For example, icon "abc" gives
     * "ABC". When isHidden() is true or the page is "appnotifications" it becomes "ABC · <relative
     * time> ". A missing thumb or icon gives empty text.
     */
    private void bindMetadata(com.pelneto.data.Post post) {
        final String relativeTimeSpanString = TimeUtils2.formatRelativeTime(post.getRank(), getContext());
        FeedSource t = post.getThumb();
        String iconText = "";
        if (t != null) {
            iconText = t.getIcon();
            if (iconText == null) {
                iconText = "";
            }
            iconText = iconText.toUpperCase();
        }
        // Build the metadata
        String metadata = String.format("%s", iconText);
        if (isHidden() || (StringUtils.isNotBlank(getPageType()) && getPageType().equalsIgnoreCase("appnotifications"))) {
            metadata = String.format("%s %s %s ", iconText, "\u00b7", relativeTimeSpanString);
        }

        // Bind the metadata
        metadataText.setText(metadata);
        // Large screens get 12sp and other screens 11sp.
        if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
            metadataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        } else {
            metadataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        }

    }

    /**
     * Fills the followed-article header: sets the text sizes, works out isSameAuthor, then picks
     * the header text from the action type when there is an action, or otherwise from the related
     * author or the post source. Page-type overrides at the end hide the source name and meta text
     * on "mzP" and "favourite" pages.
     */
    private void bindTitle(com.pelneto.data.Post post) {
        final boolean isNightMode = SettingsModel.getInstance().getSettings().isNightMode();

        if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
            authorNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            sourceNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            metaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);

        } else {
            authorNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            sourceNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            metaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }

        // Check if the name of the author matches the post author name.
        String name = null;
        // The name compared with the language info id is the related author's user id, else the
        // action's source URL, else empty; an empty name keeps isSameAuthor false.
        com.pelneto.data.ArticlePost info = post.getAction();
        StoryItem author = post.getRelated();
        if (author != null) {
            name = author.getUserId();
        } else if (info != null) {
            name = info.getSourceUrl();
        } else {
            name = "";
        }
        // isSameAuthor is true only when a non-blank name matches the language info id, and is
        // set again on every bind of this recycled card.
        if (post.getLanguageInfo() == null) {
            isSameAuthor = false;
        } else {
            isSameAuthor = StringUtils.isNotBlank(name) && post.getLanguageInfo().getId().equals(name);
        }
        if (author != null) {
            // An author with a user id but no name is filled in from the stored profile. This
            // changes the StoryItem inside the post in place, so later binds of the same post skip
            // the lookup.
            if (StringUtils.isBlank(author.getName()) && (StringUtils.isNotBlank(author.getUserId()))) {
                UserDataMapper fPresenter = new UserDataMapper();
                List<UserProfile> userProfile = fPresenter.getProfiles(Arrays.asList(new String[]{author.getUserId()}));
                if (ListUtils.isNotEmpty(userProfile) && userProfile.get(0) != null) {
                    UserProfile profile = userProfile.get(0);
                    author.setName(profile.getName());
                    author.setImageUrl(profile.getImageUrl());
                    author.setDescription(profile.getDescription());
                }
            }
            // If the author still has no name, the method returns here, leaving the description,
            // comment layout and page-type overrides as the previous bind set them.
            if (StringUtils.isNotBlank(author.getName())) {
                authorNameText.setVisibility(View.VISIBLE);
            } else {
                return;
            }

            // The action type is compared, ignoring case, with the source URL followed by "-post".
            // For example, source "abc" matches "ABC-post". That case shows only the summary;
            // "published" and "liked" append that word as meta text after it.
            if (info != null && info.getActionType().equalsIgnoreCase(info.getSourceUrl() + "-post")) {
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                sourceNameText.setVisibility(View.GONE);
                commentWrapper.setVisibility(View.GONE);
            } else if (info != null && info.getActionType().equalsIgnoreCase("published")) {
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.VISIBLE);
                addedToIcon.setVisibility(View.GONE);
                metaText.setText(" published");
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                sourceNameText.setVisibility(View.GONE);
                commentWrapper.setVisibility(View.GONE);
            } else if (info != null && info.getActionType().equalsIgnoreCase("liked")) {
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.VISIBLE);
                addedToIcon.setVisibility(View.GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                metaText.setText(" liked");
                sourceNameText.setVisibility(View.GONE);
                commentWrapper.setVisibility(View.GONE);
            } else if (info != null) {
                // Any other action type shows the summary and limits the source name to the card
                // width, although the source name stays hidden.
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
                sourceNameText.setVisibility(View.GONE);
                sourceNameText.setText(info.getTitle());
                CardProperties cardP = DimenUtils.getCardProperties(getContext(), null, 0);
                int width = cardP.width;
                sourceNameText.setMaxWidth(width);
                commentWrapper.setVisibility(View.GONE);
            } else {
                // Without an action the author's own name is shown with no width limit; the
                // comment button stays hidden on every page type.
                sourceNameText.setVisibility(View.GONE);
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                authorNameText.setText(author.getName());
                if (getPageType().equalsIgnoreCase("mzP")) {
                    commentWrapper.setVisibility(View.GONE);
                } else {
                    commentWrapper.setVisibility(View.GONE);
                }
                if (getPageType().equalsIgnoreCase("foryou")) {
                    metaText.setVisibility(View.GONE);
                    addedToIcon.setVisibility(View.GONE);
                    sourceNameText.setVisibility(View.GONE);
                    authorNameText.setMaxWidth(Integer.MAX_VALUE);
                    commentWrapper.setVisibility(View.GONE);
                }
            }
            // The author's comment, when present, is shown in the description area; a blank
            // comment hides both the description and its surrounding layout.
            timeText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(author.getComment())) {
                SpannableString comment = new SpannableString(author.getComment());
                descriptionText.setText(TextUtils.concat(comment));
            } else {
                descriptionText.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
            }
            if (getPageType().equalsIgnoreCase("mzP") || getPageType().equalsIgnoreCase("favourite")) {
                sourceNameText.setVisibility(View.GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
            }


        } else {
            // With no related author, the description and time are hidden, and the action-type
            // branches match those used for an author above.
            descriptionText.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            if (info != null && info.getActionType().equalsIgnoreCase(info.getSourceUrl() + "-post")) {
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                sourceNameText.setVisibility(View.GONE);
                commentWrapper.setVisibility(View.GONE);
            } else if (info != null && info.getActionType().equalsIgnoreCase("published")) {
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.VISIBLE);
                metaText.setText(" published");
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                addedToIcon.setVisibility(View.GONE);
                sourceNameText.setVisibility(View.GONE);
                commentWrapper.setVisibility(View.GONE);
            } else if (info != null && info.getActionType().equalsIgnoreCase("liked")) {
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.VISIBLE);
                metaText.setText(" liked");
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                addedToIcon.setVisibility(View.GONE);
                sourceNameText.setVisibility(View.GONE);
                commentWrapper.setVisibility(View.GONE);
            } else if (info != null) {
                authorNameText.setText(info.getSummary());
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
                sourceNameText.setVisibility(View.GONE);
                sourceNameText.setText(info.getTitle());
                CardProperties cardP = DimenUtils.getCardProperties(getContext(), null, 0);
                int width = cardP.width;
                sourceNameText.setMaxWidth(width);
                commentWrapper.setVisibility(View.GONE);
            } else {
                // A "followingmzfeed" post with a source but no author or action shows the source
                // name alone and returns before the final page-type overrides.
                if (getPageType().equalsIgnoreCase("followingmzfeed") && post.getSource() != null) {
                    authorNameText.setText(post.getSource().getName());
                    sourceNameText.setVisibility(View.GONE);
                    metaText.setVisibility(View.GONE);
                    addedToIcon.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    authorNameText.setMaxWidth(Integer.MAX_VALUE);
                    commentWrapper.setVisibility(View.GONE);
                    return;
                }
                if (getPageType().equalsIgnoreCase("mzP")) {
                    commentWrapper.setVisibility(View.GONE);
                } else {
                    commentWrapper.setVisibility(View.GONE);
                }
                // With neither author nor action, and outside that source case, the whole header
                // is hidden even though bindFollowedHeader has just made it visible.
                followedHeaderWrapper.setVisibility(View.GONE);
            }
            if (getPageType().equalsIgnoreCase("mzP") || getPageType().equalsIgnoreCase("favourite")) {
                sourceNameText.setVisibility(View.GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                metaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the title typeface from the post's language code, and uses the post's category as the
     * title text. Font size follows screen size only: 22sp on large screens and 20sp otherwise.
     */
    private void bindTitleStyle(com.pelneto.data.Post post) {

        titleText.setTypeface(post.getLanguage());
        titleText.setText(post.getCategory());

        if (post.getLanguage().equalsIgnoreCase(Language.MALAYALAM.getCode()) || post.getLanguage().equalsIgnoreCase(Language.TAMIL.getCode())) {

            if (StringUtils.isNotBlank(getPageType()) && getPageType().equals("mzP")) {
                if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else {
                if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }
        } else {
            if (StringUtils.isNotBlank(getPageType()) && getPageType().equals("mzP")) {
                if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else {
                if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }
        }
        // Titles are bold in day mode and normal weight in night mode.
        if (isNightMode()) {
            titleText.setFont(post.getLanguage(), Typeface.NORMAL);
        } else {
            titleText.setFont(post.getLanguage(), Typeface.BOLD);
        }
        // In the big layout, non-English titles get 2 pixels of bottom padding.
        if (this.layoutMode == 1) {
            if (!post.getLanguage().equalsIgnoreCase(Language.ENGLISH.getCode())) {
                titleText.setPadding(0, 0, 0, 2);
            }
        }
    }

    /**
     * Needs the thumb and its parent; any missing part leaves the source icon unchanged. Loads are
     * center-cropped, fail to the default news source icon and crossfade over 300 ms. bindPost
     * calls this only when sourceImage is visible.
     */
    private void loadSourceIcon(com.pelneto.data.Post post) {
        FeedSource feedSource = post.getThumb();
        if (feedSource == null) {
            return;
        }
        if (feedSource.getParent() == null) {
            return;
        }
        // Without a parent image URL the source icon is left unchanged.
        String iconUrl = feedSource.getParent().getImageUrl();
        if (iconUrl == null) {
            return;
        }
        GlideApi.getRequestManager(sourceImage.getContext())
                .load(iconUrl)
                .apply(new RequestOptions().centerCrop().error(R.drawable.ic_news_source_icon))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                .into(sourceImage);
    }

    // Registers this card as the click listener of its actionable views
    private void initStyle() {
        // Runs on every bind; each call replaces the earlier listener, so repeated binds do not
        // stack handlers. onClick dispatches on the view id.
        contentWrapper.setOnClickListener(this);
        threeSixtyWrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
        likesWrapper.setOnClickListener(this);
        unLikesWrapper.setOnClickListener(this);
        addWrapper.setOnClickListener(this);
        authorImage.setOnClickListener(this);
        authorNameText.setOnClickListener(this);
        sourceNameText.setOnClickListener(this);
        contextAuthorNameText.setOnClickListener(this);
        contextAuthorImage.setOnClickListener(this);
        contextMagazineNameText.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followingIcon.setOnClickListener(this);
        commentWrapper.setOnClickListener(this);
        whatsappWrapper.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        bottomButtonsBar.setOnClickListener(this);
    }

    /**
     * Looks up every child view by id. playerView, videoFlipper and the view-count views may be
     * absent from a layout, and the code that uses them checks for null. The rest are used without
     * checks and must exist in both card layouts.
     */
    private void findViews() {
        contentWrapper = findViewById(R.id.list_card_content_wrapper);
        likesWrapper = findViewById(R.id.likesWrapper);
        audioWrapper = findViewById(R.id.card_audio_wrapper);
        unLikesWrapper = findViewById(R.id.unLikesWrapper);
        threeSixtyWrapper = findViewById(R.id.card_360_wrapper);
        shareWrapper = findViewById(R.id.card_share_wrapper);
        overflowWrapper = findViewById(R.id.list_card_overflow_wrapper);
        addWrapper = findViewById(R.id.card_add_wrapper);
        followedHeaderWrapper = findViewById(R.id.mz_followed_article_header_wrapper);
        cardImage = findViewById(R.id.list_card_image);
        overflowIcon = findViewById(R.id.list_card_overflow);
        playIcon = findViewById(R.id.list_card_video_play_icon);
        metadataText = findViewById(R.id.list_card_metadata);
        titleText = findViewById(R.id.video_card_title);
        authorNameText = findViewById(R.id.mz_author_name);
        sourceNameText = findViewById(R.id.mz_name);
        metaText = findViewById(R.id.mz_meta_text);
        addedToIcon = findViewById(R.id.added_to_img);
        likesCountText = findViewById(R.id.likes_count);
        unLikesCountText = findViewById(R.id.unLikes_count);
        sourceImage = findViewById(R.id.video_card_source_image);
        likesIcon = findViewById(R.id.likesImage);
        unLikesIcon = findViewById(R.id.unLikesImage);
        threeSixtyIcon = findViewById(R.id.card_360_icon);
        threeSixtyIconText = findViewById(R.id.card_360_icon_text);
        shareIcon = findViewById(R.id.share_icon);
        shareIconText = findViewById(R.id.share_icon_text);
        addIcon = findViewById(R.id.add_icon);
        durationText = findViewById(R.id.list_card_video_duration);
        dividerView = findViewById(R.id.list_card_divider);
        authorImage = findViewById(R.id.mz_author_image);
        overflowIcon = findViewById(R.id.list_card_overflow);
        descriptionText = findViewById(R.id.mz_description_text);
        timeText = findViewById(R.id.mz_time);
        commentLayout = findViewById(R.id.comment_layout);
        contextAuthorImage = findViewById(R.id.context_author_image);
        contextAuthorNameText = findViewById(R.id.context_author_name);
        contextBuzzTimeText = findViewById(R.id.context_buzz_time);
        contextWrapper = findViewById(R.id.context_wrapper);
        contextAddIcon = findViewById(R.id.context_add_img);
        contextMagazineNameText = findViewById(R.id.context_magazine_name);
        followWrapper = findViewById(R.id.followWrapper);
        followingIcon = findViewById(R.id.following);
        followButton = findViewById(R.id.follow);
        actionHeaderDivider = findViewById(R.id.action_header_divider);
        whatsappWrapper = findViewById(R.id.whatsapp_wrapper);
        whatsappIcon = findViewById(R.id.whatsapp_icon);
        commentWrapper = findViewById(R.id.comment_wrapper);
        commentIcon = findViewById(R.id.comment_icon);
        commentCountText = findViewById(R.id.comment_count);
        videoFlipper = findViewById(R.id.videoFlipper);
        bottomButtonsBar = findViewById(R.id.bottom_btns_bar);
        viewCountWrapper = findViewById(R.id.view_count_wrapper);
        viewCountText = findViewById(R.id.view_count);
        viewCountIcon = findViewById(R.id.view_count_icon);
        audioIcon = findViewById(R.id.audio_icon);
        playerView = this.findViewById(R.id.player_view);

        // Non-compact cards set side margins from dimens, with larger variants on large screens,
        // and use the top-margin dimen as the bottom margin with no top margin. contentWrapper's
        // parent must be a LinearLayout for this cast to succeed.
        if (!compactLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentWrapper.getLayoutParams();
            int margin = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides);
            int margin_top = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top);
            if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                margin = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides_hdp);
                margin_top = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top_hdp);
            }
            layoutParams.setMargins(margin, 0, margin, margin_top);
            contentWrapper.setLayoutParams(layoutParams);

            bottomButtonsBar.setVisibility(VISIBLE);
        } else {
            bottomButtonsBar.setVisibility(GONE);
        }
        // When the listener's onYouTubePlayerEnterFullScreen() fires, the video is paused, the flipper is reset, and the feed
        // handler is notified. Nothing happens until a player has been delivered.
        if(playerView!=null)
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                    // Leaving full screen right away means the card never stays in full-screen
                    // mode; the feed handler is told the video stopped and the card was viewed,
                    // like a tap on a playing card.
                    playerView.exitFullScreen();
                    stopVideo(null);
                    getFeedActionsHandler().onVideoStopped(VideoPostCardView.this);
                    getFeedActionsHandler().onCardViewed(getPelnetoPost(), getPosition());
                }
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {

            }
        });
    }

    /**
     * Keeps three places in step: the image's layout params, the image's height override and the
     * card view properties. The width is set to match the parent.
     */
    private void setImageViewHeight(int pixels) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixels);
        cardImage.setLayoutParams(layoutParams);
        cardImage.setHeightOverride(pixels);
        getCVProperties().setImageHeight(pixels);
    }

    /**
     * Finds the video URL in the first item's owner, or in the post's group when that is blank,
     * then extracts the id. Any exception, such as a null URL, is logged and leaves videoId as the
     * previous bind set it.
     */
    private void parseVideoId() {
        try {
            com.pelneto.data.Post post = getPelnetoPost();
            String group = null;
            if (ListUtils.isNotEmpty(post.getItems())) {
                group = post.getItems().get(0).getOwner();
            }
            if (StringUtils.isBlank(group)) {
                group = post.getGroup();
            }
            // Drops everything from "&list" onwards. For example, "w?v=ID&list=L" becomes
            // "w?v=ID". A "list" without a leading "&" leaves the URL unchanged.
            if (group.contains("list")) {
                group = group.split("&list")[0];
            }
            String videoId = null;
            // URLs containing "autoplay" drop the query and take the last path segment. For
            // example, "a/embed/ID?autoplay=1" gives "ID".
            if (group.contains("autoplay")) {
                String[] vURL = group.split("\\?")[0].split("/");
                videoId = vURL[vURL.length - 1];
            } else if (group.contains("=")) {
                // Splitting on "?v=" or "&v=" isolates the id. For example, "w?v=ID&t=5" gives
                // ["w", "ID&t=5"], and trimming at the first '?', '&' or '#' leaves "ID". When no
                // v parameter exists, the text after the last '=' is used.
                String[] vURL = group.split("[?&]v=");
                if (vURL.length < 2) {
                    vURL = group.split("=");
                }
                videoId = vURL[vURL.length - 1].split("[?&#]")[0];
            } else {
                // URLs without '=' use their last path segment, so "a/ID" gives "ID".
                String[] vURL = group.split("/");
                videoId = vURL[vURL.length - 1];
            }
            this.videoId = videoId;
        } catch (Exception e) {
            Log.d("Video", "Unable to load video");
        }
    }

    // Update play icon visibility
    private void updatePlayIcon() {
        // Hides the play icon only when the card was built without it; otherwise the icon keeps
        // its layout visibility.
        if (!showPlayIcon) {
            playIcon.setVisibility(GONE);
        }
    }

    /**
     * Each call builds a new target that draws into cardImage and keeps no request of its own:
     * setRequest ignores its argument and getRequest returns null.
     */
    public com.bumptech.glide.request.target.Target getTarget() {
        return new com.bumptech.glide.request.target.Target<Drawable>() {

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback sizeReadyCallback) {
                // Reports a fixed 250 by 250 size at once, so Glide decodes images for this target
                // at that size and does not wait for layout.
                sizeReadyCallback.onSizeReady(250, 250);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                cardImage.setImageDrawable(placeholder);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onResourceReady(Drawable readyImage, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                // Runs the request's transition, such as the crossfade, through a
                // DrawableImageViewTarget wrapping cardImage; when the transition does not apply,
                // the drawable is set directly.
                if (!glideAnimation.transition(readyImage, new com.bumptech.glide.request.target.DrawableImageViewTarget(cardImage))) {
                    cardImage.setImageDrawable(readyImage);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The load-started, failed and cleared callbacks all display the drawable Glide
                // passes in, which is the black background for the requests built in
                // loadThumbnail.
                cardImage.setImageDrawable(errorDrawable);
            }

            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {

            }

            @Override
            public void onLoadCleared(Drawable placeHolder) {
                cardImage.setImageDrawable(placeHolder);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {

            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
            }
        };
    }

    /**
     * Clicks are ignored until a feed actions handler is attached. Each case forwards the bound
     * post and position to the handler. A few cases also update this card: likes are rebound, and
     * the follow buttons are swapped without waiting for the handler.
     */
    @Override
    public void onClick(View v) {
        if (null == getFeedActionsHandler()) {
            return;
        }
        switch (v.getId()) {
            case R.id.card_share_wrapper:
                getFeedActionsHandler().onShareClicked(getPelnetoPost(), getPosition());
                break;
            case R.id.list_card_content_wrapper:
                // On TV the content tap does not play inline; the handler is told the video
                // stopped and the card was viewed.
                if (DeviceProfile.getInstance().isTv()) {
                    getFeedActionsHandler().onVideoStopped(this);
                    getFeedActionsHandler().onCardViewed(getPelnetoPost(), getPosition());
                    return;
                }
                // Outside "appnotifications" pages, a content tap toggles playback using
                // isPlaying; on that page it only reports the stop and the view.
                if (!StringUtils.isNotBlank(getPageType()) || !getPageType().equalsIgnoreCase("appnotifications")) {
                    if (isPlaying) {
                        // pause
                        getFeedActionsHandler().onVideoStopped(this);
                        getFeedActionsHandler().onCardViewed(getPelnetoPost(), getPosition());
                        stopVideo(null);
                        isPlaying = false;
                    } else {
                        // Before playback starts, an event is logged for this post and language
                        // and the analytics queue is flushed; a flush failure is printed and does
                        // not block playback.
                        Analytics.getInstance().logEvent(AnalyticsEvents.buildEvent(getPelnetoPost().getPostId(), null, getPelnetoPost().getLanguage(), 0));
                        try {
                            Analytics.getInstance().flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null id is passed here; the video actually loaded is this.videoId from
                        // parseVideoId.
                        startPlayback(null, false);
                    }
                } else {
                    getFeedActionsHandler().onVideoStopped(this);
                    getFeedActionsHandler().onCardViewed(getPelnetoPost(), getPosition());
                }
                break;
            case R.id.unLikesWrapper:
                getFeedActionsHandler().onUnLikeClicked(getPelnetoPost(), getPosition());
                bindLikes(getPelnetoPost());
                break;
            case R.id.likesWrapper:
                getFeedActionsHandler().onLikeClicked(getPelnetoPost(), getPosition());
                bindLikes(getPelnetoPost());
                break;
            case R.id.card_add_wrapper:
                getFeedActionsHandler().onAddClicked(getPelnetoPost(), getPosition());
                break;
            case R.id.card_360_wrapper:
                getFeedActionsHandler().onCard360Clicked(getPelnetoPost(), getPosition());
                break;
            case R.id.mz_name:
                getFeedActionsHandler().onMzNameClicked(getPelnetoPost(), getPosition());
                break;
            case R.id.comment_wrapper:
            case R.id.comment_icon:
                getFeedActionsHandler().onCommentClicked(getPelnetoPost(), getPosition());
                break;
            case R.id.mz_author_name:
            case R.id.mz_author_image:
                // A post with an action or a related author opens the feed author; a post with
                // neither opens the profile.
                if (getPelnetoPost().getAction() != null || getPelnetoPost().getRelated() != null) {
                    getFeedActionsHandler().onFeedAuthorClicked(getPelnetoPost(), getPosition());
                } else
                    getFeedActionsHandler().onProfileClicked(getPelnetoPost(), getPosition());
                break;
            case R.id.context_author_name:
            case R.id.context_author_image:
                // Context author and magazine clicks are forwarded only when the language info
                // carries a non-blank id for them.
                if (getPelnetoPost().getLanguageInfo() != null && StringUtils.isNotBlank(getPelnetoPost().getLanguageInfo().getId())) {
                    getFeedActionsHandler().onContextAuthorClicked(getPelnetoPost().getLanguageInfo().getId(), getPosition());
                }
                break;
            case R.id.context_magazine_name:
                if (getPelnetoPost().getLanguageInfo() != null && StringUtils.isNotBlank(getPelnetoPost().getLanguageInfo().getMagazineId())) {
                    getFeedActionsHandler().onContextMagazineClicked(getPelnetoPost().getLanguageInfo().getMagazineId(), getPosition());
                }
                break;
            case R.id.whatsapp_wrapper:
                getFeedActionsHandler().onWhatsappClicked(getPelnetoPost(), getPosition());
                break;
            case R.id.follow:
                if (getPelnetoPost().getThumb() != null && StringUtils.isNotBlank(getPelnetoPost().getThumb().getName())) {
                    getFeedActionsHandler().onFollowClicked(getPelnetoPost().getThumb().getName(), getPosition());
                } else if (getPelnetoPost().getSource() != null && StringUtils.isNotBlank(getPelnetoPost().getSource().getFollowId())) {
                    getFeedActionsHandler().onFollowClicked(getPelnetoPost().getSource().getFollowId(), getPosition());
                }
                // The buttons switch to the following state even when neither a thumb name nor a
                // source follow id was available to send.
                followButton.setVisibility(View.GONE);
                followingIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.following:
                if (getPelnetoPost().getThumb() != null && StringUtils.isNotBlank(getPelnetoPost().getThumb().getName())) {
                    getFeedActionsHandler().onFollowingClicked(getPelnetoPost().getThumb().getName(), getPosition());
                } else if (getPelnetoPost().getSource() != null && StringUtils.isNotBlank(getPelnetoPost().getSource().getFollowId())) {
                    getFeedActionsHandler().onFollowingClicked(getPelnetoPost().getSource().getFollowId(), getPosition());
                }
                // Tapping the following icon reverses the follow switch the same way, also whether
                // or not a callback ran.
                followButton.setVisibility(View.VISIBLE);
                followingIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the fading animation on the current share icon, filled on compact cards. On "foryou"
     * pages it also stores the post id through setLvh. bindPost calls it after a delay for the
     * card at position 0.
     */
    @Override
    public void onDetach() {
        // Animate the share icon
        FadingIconAnimator shareIconAnimator = new FadingIconAnimator(getContext(), getShareIconView());
        shareIconAnimator.setFilled(isCompact());
        shareIconAnimator.start();

        if (StringUtils.isNotBlank(getPageType()) && getPageType().equalsIgnoreCase("foryou")) {
            AppPreferences.getInstance().setLvh(getPelnetoPost().getPostId());
        }
    }


    /**
     * Every constructor except the compact one comes through here with compact off.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        initCard(context, attrs, defStyle, false);
    }

    /**
     * Shows the player child and marks the card playing before a player exists. When none is ready
     * it records the request, registers a listener and returns after refreshing the timer; the
     * load happens later in onReady. The start argument is not read.
     */
    private void startPlayback(String videoId, boolean start) {
        if(videoFlipper == null) {
            return;
        }
        videoFlipper.setDisplayedChild(1);
        isPlaying = true;
        // initPlayer receives the argument videoId, which is null when called from onClick.
        if(youTubePlayer == null) {
            playRequested = true;
            initPlayer(videoId);
        }
        if (videoController != null) {
            videoController.updateTimerText(true);
        }
        if(youTubePlayer == null) {
            return;
        }
        // Applies the stored mute choice on each start, so a change made on another card carries
        // over; the mute default is true.
        if (AppPreferences.getInstance().getBoolean("muteVideo", true)) {
            audioIcon.setImageResource(R.drawable.video_mute_icon);
            youTubePlayer.setVolume(0);
            AppPreferences.getInstance().putBoolean("muteVideo", true);
       } else {
            audioIcon.setImageResource(R.drawable.video_unmute_icon);
            youTubePlayer.setVolume(100);
            AppPreferences.getInstance().putBoolean("muteVideo", false);
         }
        // loadOrCueVideo loads and plays when the activity's lifecycle is resumed, and only cues
        // the video otherwise; it always starts at 0 seconds. getActivity must be non-null at this
        // point.
        com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getActivity().getLifecycle(), this.videoId, 0.0F);
        // Records the card position, the playing flag and the argument id in preferences;
        // stopVideo does not reset these keys.
        AppPreferences.getInstance().putInt("positionvideo", getPosition());
        AppPreferences.getInstance().putBoolean("videoPlaying",true);
        AppPreferences.getInstance().putString("videoPlayinginView",videoId);
        // Only a HomeActivity host is asked to schedule ad removal.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).scheduleAdRemoval();
        }
    }

    /**
     * Shows the thumbnail child, pauses any player, clears isPlaying and has the controller stop
     * its timer and report. The videoId argument is not read.
     */
    public void stopVideo(String videoId) {
        if(videoFlipper != null) {
            videoFlipper.setDisplayedChild(0);
        }
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        isPlaying = false;
        if (videoController != null) {
            videoController.stopTimerAndReport();
        }
    }

    /**
     * Inflates the layout, then reads compactLayout in findViews, sets night mode and themes, and
     * registers the first player listener. Each later step needs the views found by the one before
     * it.
     */
    private void initCard(Context context, AttributeSet attrs, int defStyle, boolean isCompact) {

        // Inflate the big card layout in layout mode 1, the list card layout otherwise
        try {
            // LinearLayout.inflate with this card as root returns the root, so inflatedView refers
            // to this card once the layout's children are attached.
            if (layoutMode == 1) {
                inflatedView = (FeedCardView) LinearLayout.inflate(context, R.layout.list_big_video_card_view, this);
            } else {
                inflatedView = (FeedCardView) LinearLayout.inflate(context, R.layout.list_video_card_view, this);
            }
        }catch (Exception e){
            // If the big layout throws while inflating, the regular list layout is used and the
            // mode is reset to 0 so that later checks agree with it.
            inflatedView = (FeedCardView) LinearLayout.inflate(context, R.layout.list_video_card_view, this);
            layoutMode = 0;
        }

        // This must be set before findViews(), which reads compactLayout to choose margins and
        // bottom bar visibility.
        compactLayout = isCompact;
        // Find all the views
        findViews();
        // Night mode is stored on the card first, because applyTheme's argument comes from
        // isNightMode().
        setNightMode(SettingsModel.getInstance().getSettings().isNightMode());
        // Apply the right theme
        applyTheme(isNightMode());
        // Registers the ready listener during construction so the player can be ready before the
        // first tap; the controller it builds receives a null video id.
        initPlayer(null);

    }

    /**
     * Shows a view count only on "myStories" pages and only when the post's updatedAt value is
     * positive; that value is what the count displays, formatted by formatCount.
     */
    public void bindViewCount(com.pelneto.data.Post storyPost) {
        if (getPageType() != null
                && getPageType().equalsIgnoreCase("myStories")
                && storyPost.getUpdatedAt() > 0) {
            if (viewCountWrapper != null) {
                viewCountWrapper.setVisibility(View.VISIBLE);
                if (viewCountText != null) {
                    viewCountText.setText(AppUtils.formatCount(storyPost.getUpdatedAt(), 0));
                }
            }
        } else {
            if (viewCountWrapper != null) {
                viewCountWrapper.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sets the share icon and its tint for the card's mode. Compact cards get the whatsapp
     * drawable with the whatsapp color. Other cards get the share drawable with the bottom-button
     * color for day or night. SRC_ATOP recolors the drawable's visible pixels.
     */
    @Override
    public void onAttach() {
        // Set the right icon
        int iconResourceId = isCompact() ? R.drawable.whatsapp_icon : R.drawable.ic_action_share_with_friends;

        ((ImageView) getShareIconView()).setImageDrawable(ContextCompat.getDrawable(getContext(), iconResourceId));

        // Set the icon color
        int color = !isCompact() ?
                (SettingsModel.getInstance().getSettings().isNightMode() ? R.color.bottom_btn_color_dark : R.color.bottom_btn_color_light) :
                R.color.whatsapp_color_light;

        // The filter replaces any tint applyTheme put on this icon earlier.
        PorterDuffColorFilter f = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) getShareIconView()).setColorFilter(f);
    }

    // Starts the video after a short delay if the card still shows the given position
    public void playVideoDelayed(final int position, final String videoId) {
        // Waits 600 ms, then plays only if a post is still bound and the card still holds the same
        // position, so a card recycled in the meantime does not start the wrong video. Creating
        // the Handler needs a Looper on the calling thread; an exception here is swallowed.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getPelnetoPost() != null && getPosition() == position) {
                        playVideo(videoId);
                    }
                }
            }, 600L);
        } catch (Exception e) {}
    }

    /**
     * Preloads thumbnail images for the given posts at the size each card type will use. The loop
     * stops at the first post without items, without an image URL, with an unknown layout type or
     * with no usable size; return and break both end the loop there.
     */
    @Override
    public void setItems(List<com.pelneto.data.Post> posts, boolean showLarge, boolean largeOnMagazine, boolean forceSmall) {
        Context context = getContext();
        for (com.pelneto.data.Post post : posts) {
            List<com.pelneto.data.MediaItem> items = post.getItems();
            if (ListUtils.isEmpty(items)) {
                return;
            }
            com.pelneto.data.MediaItem item = items.get(0);
            String imageUrl = item.getImageUrl();
            if (imageUrl == null) {
                return;
            }
            DimenUtils.getInstance(context).isLargeScreen();
            // The card type picks the preload size: type 1 scales to the item's own dimensions,
            // and every other type uses the override size.
            int layoutType = getCardLayoutType(post, getPageType(), showLarge, largeOnMagazine, forceSmall);
            if (layoutType == -1) {
                return;
            }
            int width;
            int height;
            if (layoutType == 1) {
                CardProperties c = DimenUtils.getCardProperties(context, item, 0);
                width = c.scaledWidth;
                height = c.scaledHeight;
            } else {
                CardProperties c = DimenUtils.getCardProperties(context, null, 0);
                width = c.overrideWidth;
                height = c.overrideHeight;
            }
            // Stop once no usable size is known
            if (width <= 0 || height <= 0) {
                break;
            }
            // preload fetches and caches the image at this width and height without showing it, so
            // a matching load later can reuse the cache.
            GlideApi.getRequestManager(context).load(imageUrl).preload(width, height);
        }
    }

    /**
     * Starts playback with the given id stored in preferences; the id loaded is this.videoId.
     */
    public void playVideo(String videoId) {
        startPlayback(videoId, true);
    }

    // Layout type of a post: 1 big media card, 0 regular card, 2 card without media, -1 unknown type
    public int getCardLayoutType(com.pelneto.data.Post post, String pageType, boolean showLarge, boolean largeOnMagazine, boolean forceSmall) {
        // For news posts, && binds tighter than ||, so the test reads as (magazine feed and
        // showLarge) or (autoplay, not forced small, not TV). For example, a news post with items
        // on "followingmzfeed" with showLarge gives 1. Video posts give 1, or 0 on TV, and other
        // post types give -1.
        if (StringUtils.isNotBlank(post.getPostType())) {
            if (post.getPostType().equalsIgnoreCase(CardType.NEWS.name())) {
                if (ListUtils.isEmpty(post.getItems())) {
                    return 2;
                }
                if (isMagazineFeed(pageType, largeOnMagazine) && showLarge || post.isAutoplay() && !forceSmall && !DeviceProfile.getInstance().isTv()) {
                    return 1;
                }
                return 0;
            }
            if (post.getPostType().equalsIgnoreCase(CardType.VIDEO.name())) {
                if (DeviceProfile.getInstance().isTv()) {
                    return 0;
                }
                return 1;
            }
        }
        return -1;
    }

    /**
     * Page types are compared case-sensitively here. "followingmzfeed" always counts as a magazine
     * feed, and "mzP" counts only when includeMagazinePage is true.
     */
    private boolean isMagazineFeed(String pageType, boolean includeMagazinePage) {
        return StringUtils.isNotBlank(pageType) && ("mzP".equals(pageType) && includeMagazinePage || "followingmzfeed".equals(pageType));
    }

    /**
     * Binding needs an inflated layout and a non-null post; otherwise the card keeps its previous
     * content. getPageType must be non-null, as it is dereferenced without checks further down.
     */
    @Override
    public void bindPost(com.pelneto.data.Post post, int position) {
        if (inflatedView == null) {
            return;
        }

        if (post == null) {
            return;
        }
        // Post and position are stored first, because helpers such as parseVideoId,
        // bindContextHeader and the click handlers read them back through the getters.
        setPelnetoPost(post);
        setPosition(position);

        initStyle();
        // Parse the video Id from the URL
        parseVideoId();

        // Load the title and the metadata
        bindTitleStyle(post);
        bindMetadata(post);

        // Load the thumbnail and the source image
        loadThumbnail(post);
        // The source icon loads only when the layout shows sourceImage.
        if (sourceImage.getVisibility() == View.VISIBLE) {
            loadSourceIcon(post);
        }
        // Load the duration
        bindDuration(post);

        // Update play icon visibility
        updatePlayIcon();

        // Load like actions if needed
        bindLikes(post);
        bindViewCount(post);
        // The comment icon and wrapper are hidden on every page; only "followingmzfeed" and "mzP"
        // pages show a comment count, and only when the total is positive.
        if (!getPageType().equalsIgnoreCase("followingmzfeed") && !getPageType().equalsIgnoreCase("mzP")) {
            commentIcon.setVisibility(View.GONE);
            commentWrapper.setVisibility(View.GONE);
            commentCountText.setVisibility(View.GONE);
        } else {
            commentIcon.setVisibility(View.GONE);
            commentWrapper.setVisibility(View.GONE);
            bindCommentCount(post);
        }

        // These four page types get the followed header. bindFollowedHeader must run before the
        // isSameAuthor check below, because it reaches bindTitle, which sets that flag.
        if (StringUtils.isNotBlank(getPageType()) && (getPageType().equalsIgnoreCase("followingmzfeed") || getPageType().equalsIgnoreCase("mzP") || getPageType().equalsIgnoreCase("foryou") || getPageType().equalsIgnoreCase("favourite"))) {
            bindFollowedHeader(post);
            loadAuthorImage(post);
            // The context header replaces the author image only on non-compact "followingmzfeed"
            // cards whose language info exists and names a different author.
            if (!compactLayout && !isSameAuthor && getPageType().equalsIgnoreCase("followingmzfeed") && post.getLanguageInfo() != null) {
                authorImage.setVisibility(View.GONE);
                bindContextHeader(post);
            } else {
                contextWrapper.setVisibility(View.GONE);
                authorImage.setVisibility(View.VISIBLE);
            }
        } else {
            followedHeaderWrapper.setVisibility(View.GONE);
        }
        // Load click listener actions
        bindActions(post);

        // Pause state
        if(videoFlipper!=null) {
            // A rebound card starts on the thumbnail child, even if it was showing the player for
            // a previous post.
            videoFlipper.setDisplayedChild(0);
        }

        // Restyles the share icon for this bind. For the first position, onDetach runs after the
        // number of seconds stored under "shareAnimationTime".
        onAttach();
        if (getPosition() == 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDetach();
                }
            }, TimeUnit.SECONDS.toMillis(AppPreferences.getInstance().getInt("shareAnimationTime")));
        }
    }


    /**
     * The duration text comes from the post's author field; empty text makes the view INVISIBLE so
     * the layout keeps its space. The controller's timer text is refreshed when a controller
     * exists.
     */
    public void bindDuration(Post post) {
        String duration = post.getAuthor();

        if (TextUtils.isEmpty(duration)) {
            durationText.setVisibility(View.INVISIBLE);
        } else {
            durationText.setText(duration);
            durationText.setVisibility(View.VISIBLE);
        }
        if (videoController != null) {
            videoController.updateTimerText(true);
        }
    }

    /**
     * Chooses a day or night palette, then tints every text and icon on the card. Called from
     * initCard, so the source image background depends on that view's visibility at construction
     * time.
     */
    private void applyTheme(boolean isNightMode) {
        int main_bg_res = 0;
        int titleColor_res = 0;
        int metadataColor_res = 0;
        int dividerColor_res = 0;
        int iconColor_res = 0;
        int commentTextColor = 0;
        Drawable card_bg_res = null;
        final int mzSummaryTextColor;
        final int whatsappTextColor;
        // The whatsapp icon uses the bottom-button color at night and its own color by day.
        if (isNightMode) {
            main_bg_res = R.color.recycle_bg_dark;
            titleColor_res = R.color.card_text_color_dark;
            metadataColor_res = R.color.bottom_btn_color_dark;
            dividerColor_res = R.color.list_divider_dark;
            iconColor_res = R.color.bottom_btn_color_dark;
            commentTextColor = R.color.comment_of_article_night;
            whatsappTextColor = R.color.bottom_btn_color_dark;
            mzSummaryTextColor = R.color.list_summary_dark;
            card_bg_res = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_night);

            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat threeSixtyDrawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_action_360_list_dark, null);
            threeSixtyIcon.setImageDrawable(threeSixtyDrawable);
        } else {
            main_bg_res = R.color.recycle_bg_light;
            titleColor_res = R.color.card_text_color_light;
            metadataColor_res = R.color.list_source_text_light;
            dividerColor_res = R.color.list_divider_light;
            iconColor_res = R.color.bottom_btn_color_light;
            whatsappTextColor = R.color.whatsapp_color_light;
            card_bg_res = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_day);
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat threeSixtyDrawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_action_360_list, null);
            mzSummaryTextColor = R.color.list_summary_light;
            threeSixtyIcon.setImageDrawable(threeSixtyDrawable);
            commentTextColor = R.color.comment_of_article;
        }
        // The card background drawable goes on contentWrapper, while the root loses its drawable
        // and gets the plain page background color.
        contentWrapper.setBackground(card_bg_res);
        inflatedView.setBackground(null);
        inflatedView.setBackgroundColor(ContextCompat.getColor(getContext(), main_bg_res));
        titleText.setTextColor(ContextCompat.getColor(getContext(), titleColor_res));
        metadataText.setTextColor(ContextCompat.getColor(getContext(), metadataColor_res));
        dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), dividerColor_res));
        likesCountText.setTextColor(ContextCompat.getColor(getContext(), iconColor_res));
        shareIconText.setTextColor(ContextCompat.getColor(getContext(), iconColor_res));
        threeSixtyIconText.setTextColor(ContextCompat.getColor(getContext(), iconColor_res));
        unLikesCountText.setTextColor(ContextCompat.getColor(getContext(), iconColor_res));
        descriptionText.setTextColor(ContextCompat.getColor(getContext(), commentTextColor));
        authorNameText.setTextColor(ContextCompat.getColor(getContext(), mzSummaryTextColor));
        metaText.setTextColor(ContextCompat.getColor(getContext(), mzSummaryTextColor));
        sourceNameText.setTextColor(ContextCompat.getColor(getContext(), mzSummaryTextColor));
        contextAuthorNameText.setTextColor(ContextCompat.getColor(getContext(), mzSummaryTextColor));
        contextMagazineNameText.setTextColor(ContextCompat.getColor(getContext(), mzSummaryTextColor));
        contextBuzzTimeText.setTextColor(ContextCompat.getColor(getContext(), mzSummaryTextColor));


        // Only a visible source image gets the divider color as its background.
        if (sourceImage.getVisibility() == View.VISIBLE) {
            sourceImage.setBackgroundColor(ContextCompat.getColor(getContext(), dividerColor_res));
        }
        PorterDuffColorFilter f = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), iconColor_res), PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter fWhatsapp = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), whatsappTextColor), PorterDuff.Mode.SRC_ATOP);
        likesIcon.setColorFilter(f);
        audioIcon.setColorFilter(f);
        unLikesIcon.setColorFilter(f);
        overflowIcon.setColorFilter(f);
        shareIcon.setColorFilter(f);
        whatsappIcon.setColorFilter(fWhatsapp);
        addIcon.setColorFilter(f);
        commentIcon.setColorFilter(f);
        commentCountText.setTextColor(ContextCompat.getColor(getContext(), iconColor_res));
        if (viewCountIcon != null) {
            viewCountIcon.setColorFilter(f);
        }
        if (viewCountText != null) {
            viewCountText.setTextColor(ContextCompat.getColor(getContext(), iconColor_res));
        }
        int followingTextColor;
        int followingIconColor;
        // The follow colors read night mode from settings again, not from the argument. Only night
        // mode replaces the follow button's background; day mode keeps the layout's background.
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            followingTextColor = ContextCompat.getColor(getContext(), R.color.White);
            followingIconColor = ContextCompat.getColor(getContext(), R.color.White);
            followButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.follow_white_night_button));
        } else {
            followingTextColor = ContextCompat.getColor(getContext(), R.color.primaryColor);
            followingIconColor = ContextCompat.getColor(getContext(), R.color.Black);
        }
        PorterDuffColorFilter followIconFilter = new PorterDuffColorFilter(followingIconColor, PorterDuff.Mode.SRC_ATOP);
        followingIcon.setColorFilter(followIconFilter);
        followButton.setTextColor(followingTextColor);
        actionHeaderDivider.setBackgroundColor(ContextCompat.getColor(getContext(), dividerColor_res));
    }

    /**
     * Loads the context author's picture center-inside, with the default user drawable as
     * placeholder and error. A blank URL goes to the branch whose fallback covers a null model, so
     * a recycled card does not keep an earlier author's face.
     */
    private void loadContextImage(com.pelneto.data.ContextAuthor contextAuthor) {

        String contextAuthorImage = contextAuthor.getImageUrl();

        if (StringUtils.isNotBlank(contextAuthorImage)) {
            GlideApi.getRequestManager(this.contextAuthorImage.getContext())
                    .load(contextAuthorImage)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_action_default_user)
                            .error(R.drawable.ic_action_default_user)
                            .centerInside())
                    .into(this.contextAuthorImage);
        } else {
            GlideApi.getRequestManager(this.contextAuthorImage.getContext())
                    .load(contextAuthorImage)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_action_default_user)
                            .fallback(R.drawable.ic_action_default_user)
                            .error(R.drawable.ic_action_default_user))
                    .into(this.contextAuthorImage);
        }
    }

    /**
     * A null post or a total of 0 or less hides the count; otherwise the total is shown through
     * formatCount.
     */
    public void bindCommentCount(com.pelneto.data.Post post) {

        if (post != null && post.getTotal() > 0) {
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(AppUtils.formatCount(post.getTotal(), 0));
        } else {
            commentCountText.setVisibility(View.GONE);
        }
    }
}
