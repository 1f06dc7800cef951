/*
 * Binds one feed post to a card showing author, linked text, an image or video thumbnail, like and
 * share controls and an optional activity header, and plays video inline in a VideoView or a
 * YouTube player view. Construction inflates one of three layouts by cardType and wires views,
 * theme and player once. bindPost then resets per-post flags, unwraps a retweet, picks YouTube,
 * news or plain media and runs the bind helpers in order. onClick forwards taps by view id to the
 * feed actions handler or drives playback. Playback state sits in videoStarted, countDownTimer,
 * elapsedSeconds and durationSeconds, while mute and playing position are shared through
 * AppPreferences.
 */
package com.pelneto.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.FadingIconAnimator;
import com.pelneto.activities.ui.VideoPanel;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.ShareIntentModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.CardType;
import com.pelneto.data.FeedSource;
import com.pelneto.data.MediaItem;
import com.pelneto.data.UserProfile;
import com.pelneto.data.Post;
import com.pelneto.images.CropResizeTransform;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.LinkHandler;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Relies on inherited accessors for the bound post, position, parent post, page type and actions
 * handler, and is itself the click listener for nearly every tappable child view.
 */
public class BuzzCardView extends FeedCardView implements View.OnClickListener {

    /**
     * HTTPS form of the first media image URL, written by bindBuzzImage or bindListImage; bindPost
     * clears it before every bind so a value only exists if a bind helper set it for the current
     * post.
     */
    private String imageUrl;
    private ConstraintLayout buzzHeaderWrapper, mzHeaderWrapper;
    private TextView likesCount, unLikesCount;
    private CustomTextView authorName, buzzTimeText, mzAuthorName, mzName, mzMetaText, mzDescriptionText, listVideoTitle, retweetText;
    private CustomTextView mzTime;
    private TextView timerText;
    private CircleImageView mzAuthorImage;
    private ImageView buzzSourceImage, authorImage, buzzPlayIcon, youtubePlayIcon, buzzStackIcon, likesImage, unLikesImage, overflowIcon, shareIcon, addedToIcon, commentIcon, audioIcon, followingIcon, retweetImage,whatsappIcon;
    private CustomTextView shareIconText, buzzDescriptionText, followButton, retweetUserName,commentCount,viewCount;
    private ARImageView cardImage;
    private FrameLayout buzzNewsBlock;
    private VideoView videoView;
    ProgressBar progressBar;
    private LinearLayout cardShareWrapper, cardAudioWrapper, overflowWrapper, cardAddWrapper, likesWrapper, unLikesWrapper, actionHeaderWrapper, followWrapper, commentWrapper, whatsappWrapper,viewCountWrapper;
    private View cardDivider, actionHeaderDivider;
    private FeedCardView cardView;
    private ConstraintLayout bottomBarWrapper;
    ViewSwitcher simpleSwitcher,youtubeSwitcher;
    /**
     * True from the moment inline playback starts until stopVideo or resetVideo runs; onClick
     * reads it to decide whether an image tap starts playback or hands the clip to
     * VideoViewActivity.
     */
    private boolean videoStarted = false;
    /**
     * The running countdown that writes the remaining time into timerText during VideoView
     * playback; stopVideo cancels it and sets it to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the seconds still remaining, as written by the countdown's onTick; stopVideo reports
     * durationSeconds minus this value, so a 30 second clip stopped while 12 seconds remain
     * reports 18.
     */
    private long elapsedSeconds = 0;
    /**
     * Clip length in whole seconds, taken from MediaPlayer.getDuration() divided by 1000 when the
     * clip is prepared and again when it completes.
     */
    private long durationSeconds = 0;
    /**
     * Image height read from the card properties in applyCardProperties and applied to the image
     * view.
     */
    private int cardHeight;
    /**
     * Selects the layout in init: 1 inflates twitter_buzz_card, 4 inflates jrn_photo_card, any
     * other value inflates instagram_buzz_card; bindMzHeader also gives type 1 its own header
     * margins.
     */
    private int cardType = 0;
    /**
     * compactLayout hides the bottom button bar and the activity header; muted is the flag the
     * audio toggle flips on each tap.
     */
    boolean compactLayout = false,muted=false;
    /**
     * Per-post mode flags reset at the start of every bindPost; isYoutube and isNews are then
     * derived from the embedded post and steer which views bindBuzzContent shows and which player
     * playVideo uses, while hasRetweet routes like taps to the parent post.
     */
    public boolean isYoutube = false, isNews = false,hasRetweet=false;
    /**
     * Created in the YouTube player's onReady callback and null until that callback runs, so every
     * use checks it first.
     */
    VideoPanel youtubeController = null;
    /**
     * YouTube video id parsed by loadYoutubeId and passed to loadOrCueVideo in playYoutube; it
     * keeps its previous value if parsing throws.
     */
    String videoId;
    private YouTubePlayerView playerView;
    private ImageView viewCountIcon;

    /**
     * Height in pixels of the most recently bound thumbnail, written by bindBuzzImage and
     * bindListImage; playVideo sizes the VideoView to it so playback covers the same area as the
     * image.
     */
    private int imageHeight;

    /**
     * Passes no attributes and style 0 to init, which swallows any exception; if inflation fails
     * cardView stays null and every later bindPost returns at once.
     */
    public BuzzCardView(Context context, int cardType, boolean compact) {
        super(context);
        this.cardType = cardType;
        init(context, null, 0, compact);
    }

    /**
     * Does nothing; bindBuzzImage calls it right before returning when the post has no media item
     * or no image URL.
     */
    public void r() {
    }

    /**
     * If the header wrapper is missing, binding stops early. In compact mode
     * the header is always hidden.
     */
    private void bindMzHeader(Post buzzPost) {
        if (mzHeaderWrapper == null || compactLayout) {
            if (mzHeaderWrapper != null) {
                mzHeaderWrapper.setVisibility(View.GONE);
            }
            return;
        }
        // Without an article post or a user name there is no action to show, so only the action
        // header row and follow row are hidden and mzHeaderWrapper keeps whatever visibility it
        // had from the previous bind.
        if (buzzPost.getArticlePost() == null || StringUtils.isEmpty(buzzPost.getArticlePost().getUserName())) {
            actionHeaderWrapper.setVisibility(View.GONE);
            followWrapper.setVisibility(View.GONE);
            return;
        }
        mzAuthorImage.setVisibility(View.GONE);
        // On the favourite page a logged-in user sees the header only for posts they own; a post
        // whose owner id differs hides every header part and stops. getUser() is read without a
        // null check, so it must be set whenever isLoggedIn() is true.
        if (getPageType().equalsIgnoreCase(
            "favourite") && SessionManager.getInstance().isLoggedIn()) {
            if (buzzPost.getOwner() != null && !SessionManager.getInstance().getUser().getId().equals(buzzPost.getOwner().getId())) {
                mzName.setVisibility(View.GONE);
                mzAuthorName.setVisibility(View.GONE);
                mzMetaText.setVisibility(View.GONE);
                addedToIcon.setVisibility(View.GONE);
                mzHeaderWrapper.setVisibility(View.GONE);
                return;
            }
        }
        mzHeaderWrapper.setVisibility(View.VISIBLE);
        // Type 1 cards get new params with full width, wrap-content height and margins of 0 left,
        // 15dp top, 10dp right and 15dp bottom; LinearLayout params assume the header sits in a
        // LinearLayout.
        if (cardType == 1) {
            LinearLayout.LayoutParams headerWrapperParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            headerWrapperParams.setMargins(0, DimenUtils.dpToPx(getContext(), 15), DimenUtils.dpToPx(getContext(), 10), DimenUtils.dpToPx(getContext(), 15));
            mzHeaderWrapper.setLayoutParams(headerWrapperParams);
        }
        // bindMzLikes makes the final visibility decision and hides the header again unless the
        // article action is "liked".
        bindMzLikes(buzzPost);
    }

    /**
     * Loads the source avatar into authorImage through Glide with ic_user_no_image as placeholder
     * and error image; without a source or source image the view keeps the picture it already had.
     */
    private void bindAuthorImage(Post buzzPost) {

        if (buzzPost.getSource() == null || buzzPost.getSource().getImage() == null) {
            return;
        }

        String authorImage1 = buzzPost.getSource().getImage().getUrl();
        if (StringUtils.isNotEmpty(authorImage1)) {
            authorImage1 = authorImage1.replace("http:", "https:");
            GlideApi.with(authorImage.getContext())
                    .load(authorImage1)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_user_no_image)
                            .error(R.drawable.ic_user_no_image).centerInside())
                    .into(authorImage);
        }
    }

    /**
     * Fills the text block, shows the media views that fit the post type and sets the source
     * badge; it reads isYoutube and isNews, so bindPost must set those flags before calling it.
     */
    private void bindBuzzContent(Post buzzPost) {

        if (StringUtils.isNotEmpty(buzzPost.getText())) {
            buzzDescriptionText.setVisibility(View.VISIBLE);
            buzzDescriptionText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_color));
            String description = buzzPost.getText();
            if (StringUtils.isNotEmpty(description)) {
                // A single non-overlapping pass: two newlines become one, and a run of three
                // becomes two because only the first pair in the run is matched.
                description = description.replace("\n\n", "\n");
            }

            buzzDescriptionText.setText(description);
            // Padding is 10dp on the left, top and right and none at the bottom; text is 14sp on
            // tablets and 13sp otherwise.
            int padding = DimenUtils.dpToPx(getContext(), 10);
            buzzDescriptionText.setPadding(padding, padding, padding, 0);

            if (DimenUtils.getInstance(getContext()).isTablet()) {
                buzzDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                buzzDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }

            // Linkify.ALL turns every link kind Linkify knows into tappable spans, whose taps and
            // long presses go to the LinkHandler listeners set here.
            LinkHandler linkHandler = LinkHandler.attach(Linkify.ALL, buzzDescriptionText);
            linkHandler.setOnLinkClickListener((view, tappedUrl) -> {
                // open the full URL of the media item whose short link was tapped
                List<MediaItem> mediaItems = buzzPost.getItems();
                String url = tappedUrl;
                if (ListUtils.isNotEmpty(mediaItems)) {
                    for (MediaItem item : mediaItems) {
                        String matchUrl = url.replaceAll("http://", "");
                        String itemUrl = item.getDisplayUrl();
                        if (StringUtils.isNotEmpty(itemUrl) && (itemUrl.startsWith(matchUrl))) {
                            url = item.getExpandedUrl();
                            break;
                        }
                    }
                }
                ActivityNavigator.openUrl(getActivity(), Uri.parse(url), 0);
                return true;
            });
            linkHandler.setOnLinkLongClickListener((view, url) -> true);
        } else {
            buzzDescriptionText.setVisibility(View.GONE);
        }

        // Hidden first; only the YouTube and plain-video branches below show the audio toggle
        // again.
        cardAudioWrapper.setVisibility(View.GONE);

        // Types are compared case-insensitively with enum names. A type outside this chain leaves
        // all these media views as the previous bind left them, which matters because the same
        // card is bound to many posts.
        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ.name())) {
            cardImage.setVisibility(View.GONE);
            buzzPlayIcon.setVisibility(View.GONE);
            youtubePlayIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            buzzStackIcon.setVisibility(View.GONE);
            buzzNewsBlock.setVisibility(View.GONE);
            listVideoTitle.setVisibility(View.GONE);
            cardAudioWrapper.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);

        } else if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_IMAGE.name())) {
            cardImage.setVisibility(View.VISIBLE);
            buzzPlayIcon.setVisibility(View.GONE);
            youtubePlayIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            buzzStackIcon.setVisibility(View.GONE);
            buzzNewsBlock.setVisibility(View.GONE);
            listVideoTitle.setVisibility(View.GONE);
            cardAudioWrapper.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);

        } else if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())) {
            // Three video shapes: a YouTube embed shows the YouTube switcher, news block, timer
            // and audio toggle; a news embed shows both switchers, the thumbnail and the title; a
            // plain clip shows the thumbnail switcher with play icon, timer and audio toggle.
            progressBar.setVisibility(View.GONE);
            buzzStackIcon.setVisibility(View.GONE);
            if (isYoutube) {
                buzzPlayIcon.setVisibility(View.GONE);
                simpleSwitcher.setVisibility(View.GONE);
                youtubeSwitcher.setVisibility(View.VISIBLE);
                youtubePlayIcon.setVisibility(View.VISIBLE);
                listVideoTitle.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                cardImage.setVisibility(View.GONE);
                buzzNewsBlock.setVisibility(View.VISIBLE);
                cardAudioWrapper.setVisibility(View.VISIBLE);
            } else if (isNews) {
                buzzPlayIcon.setVisibility(View.GONE);
                simpleSwitcher.setVisibility(View.VISIBLE);
                youtubeSwitcher.setVisibility(View.VISIBLE);
                youtubePlayIcon.setVisibility(View.GONE);
                listVideoTitle.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
                cardImage.setVisibility(View.VISIBLE);
                buzzNewsBlock.setVisibility(View.VISIBLE);
                cardAudioWrapper.setVisibility(View.GONE);

            } else {
                buzzPlayIcon.setVisibility(View.VISIBLE);
                youtubePlayIcon.setVisibility(View.GONE);
                simpleSwitcher.setVisibility(View.VISIBLE);
                youtubeSwitcher.setVisibility(View.GONE);
                listVideoTitle.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                cardImage.setVisibility(View.VISIBLE);
                buzzNewsBlock.setVisibility(View.GONE);
                cardAudioWrapper.setVisibility(View.VISIBLE);
            }
        } else if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_CAROUSEL.name())) {
            cardImage.setVisibility(View.VISIBLE);
            buzzPlayIcon.setVisibility(View.GONE);
            youtubePlayIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            buzzStackIcon.setVisibility(View.VISIBLE);
            buzzNewsBlock.setVisibility(View.GONE);
            listVideoTitle.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            cardAudioWrapper.setVisibility(View.GONE);
        } else if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_NEWS.name())) {
            cardImage.setVisibility(View.GONE);
            buzzPlayIcon.setVisibility(View.GONE);
            youtubePlayIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            buzzStackIcon.setVisibility(View.GONE);
            listVideoTitle.setVisibility(View.GONE);
            buzzNewsBlock.setVisibility(View.VISIBLE);
            cardAudioWrapper.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        } else if (buzzPost.getType().equalsIgnoreCase(CardType.JRN_PHOTO.name())) {
            cardImage.setVisibility(View.VISIBLE);
            buzzPlayIcon.setVisibility(View.GONE);
            youtubePlayIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            buzzStackIcon.setVisibility(View.GONE);
            buzzNewsBlock.setVisibility(View.GONE);
            listVideoTitle.setVisibility(View.GONE);
            cardAudioWrapper.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        }
        // Every branch hides followWrapper; the page type only changes what is prepared for the
        // follow controls and source badge.
        if (getPageType().equalsIgnoreCase("followingmzfeed")) {
            //check in user profile following list, else follow/following
            if (getPelnetoPost().getSource() == null || !StringUtils.isNotEmpty(getPelnetoPost().getSource().getId())) {
                followWrapper.setVisibility(View.GONE);

                // Hashes starting with "tw" get the ic_twitter vector tinted with twitter_bg;
                // others get instagram_tiny with the color filter cleared, so a tint left from a
                // previous post does not carry over.
                if (getPelnetoPost().getHash().startsWith("tw")) {
                    androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_twitter, null);
                    buzzSourceImage.setImageDrawable(drawable);
                    PorterDuffColorFilter bg = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.twitter_bg), PorterDuff.Mode.SRC_ATOP);
                    buzzSourceImage.setColorFilter(bg);
                } else {
                    buzzSourceImage.setImageResource(R.drawable.instagram_tiny);
                    buzzSourceImage.setColorFilter(null);
                }

            } else {
                followWrapper.setVisibility(View.GONE);
                buzzSourceImage.setVisibility(View.VISIBLE);
                // Reads the signed-in user's profile to get the ids they follow, which needs a
                // logged-in user since getUser().getId() is called without a check; an empty
                // lookup leaves the list empty and the user counts as not following.
                List<UserProfile> list = new UserDataMapper().getProfiles(Arrays.asList(SessionManager.getInstance().getUser().getId()));
                List<String> following = new ArrayList<>();
                if (ListUtils.isNotEmpty(list)) {
                    UserProfile userprofile = list.get(0);
                    if (userprofile != null)
                        following = userprofile.getFollowing();

                }
                boolean isFollowingUser = false;
                if (ListUtils.isNotEmpty(following) && StringUtils.isNotEmpty(getPelnetoPost().getSource().getId()))
                    isFollowingUser = following.contains(getPelnetoPost().getSource().getId());

                if (isFollowingUser) {
                    followButton.setVisibility(View.GONE);
                    followingIcon.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.GONE);
                    followingIcon.setVisibility(View.GONE);
                }
                int fontColor;
                int other;
                // Night mode uses white for text and icon tint and sets the night follow
                // background; day mode uses primaryColor text and a black icon tint and leaves the
                // follow background as it was.
                if (SettingsModel.getInstance().getSettings().isNightMode()) {
                    fontColor = ContextCompat.getColor(getContext(), R.color.White);
                    other = ContextCompat.getColor(getContext(), R.color.White);
                    followButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.follow_white_night_button));
                } else {
                    fontColor = ContextCompat.getColor(getContext(), R.color.primaryColor);
                    other = ContextCompat.getColor(getContext(), R.color.Black);
                }
                PorterDuffColorFilter bg = new PorterDuffColorFilter(other, PorterDuff.Mode.SRC_ATOP);
                followingIcon.setColorFilter(bg);
                followButton.setTextColor(fontColor);
                if (getPelnetoPost().getHash().startsWith("tw")) {
                    androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_twitter, null);
                    buzzSourceImage.setImageDrawable(drawable);
                    PorterDuffColorFilter bg1 = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.twitter_bg), PorterDuff.Mode.SRC_ATOP);
                    buzzSourceImage.setColorFilter(bg1);

                } else {
                    buzzSourceImage.setImageResource(R.drawable.instagram_tiny);
                    buzzSourceImage.setColorFilter(null);
                }
            }
        } else {
            followWrapper.setVisibility(View.GONE);
            if (getPelnetoPost().getHash().startsWith("tw")) {
                androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_twitter, null);
                buzzSourceImage.setImageDrawable(drawable);
                PorterDuffColorFilter bg = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.twitter_bg), PorterDuff.Mode.SRC_ATOP);
                buzzSourceImage.setColorFilter(bg);
            } else {
                buzzSourceImage.setImageResource(R.drawable.instagram_tiny);
                buzzSourceImage.setColorFilter(null);
            }
        }
    }

    /**
     * onAttach and onDetach both go through this, so the icon one sets up is the icon the other
     * animates, in either mode.
     */
    private View getShareIconView() {
        if (isCompact()) {
            return whatsappIcon;
        } else {
            return shareIcon;
        }
    }

    /**
     * Shows either the WhatsApp button or the generic share button, and pins the visible one to
     * the start, top and bottom of the bottom bar.
     */
    private void bindShareButtons(Post buzzPost) {
        if (isCompact()) {
            //visible whatsapp
            whatsappWrapper.setVisibility(View.VISIBLE);
            // clone copies the bar's current constraints so only the three connections below
            // change; applyTo then writes the whole set back to the bar.
            androidx.constraintlayout.widget.ConstraintSet set1 = new androidx.constraintlayout.widget.ConstraintSet();
            set1.clone(bottomBarWrapper);
            set1.connect(whatsappWrapper.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            set1.connect(whatsappWrapper.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set1.connect(whatsappWrapper.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set1.applyTo(bottomBarWrapper);
            overflowWrapper.setPadding(DimenUtils.dpToPx(getContext(), 30), 0, 0, 0);
            cardShareWrapper.setVisibility(View.GONE);
        } else {
            whatsappWrapper.setVisibility(View.GONE);
            cardShareWrapper.setVisibility(View.VISIBLE);
            androidx.constraintlayout.widget.ConstraintSet set1 = new androidx.constraintlayout.widget.ConstraintSet();
            set1.clone(bottomBarWrapper);
            set1.connect(cardShareWrapper.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            set1.connect(cardShareWrapper.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set1.connect(cardShareWrapper.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set1.applyTo(bottomBarWrapper);

        }
        // The add button is always hidden, and the overflow button is always shown with a new
        // FeedOverflowMenuListener built with this card on every bind.
        cardAddWrapper.setVisibility(View.GONE);
        overflowWrapper.setVisibility(View.VISIBLE);
        overflowWrapper.setOnClickListener(new FeedOverflowMenuListener(getContext(), this));
        // Runs after either branch, so the 30dp start padding set in compact mode is replaced and
        // the overflow ends with 8dp in both modes.
        overflowWrapper.setPadding(DimenUtils.dpToPx(getContext(), 8), 0, 0, 0);

    }

    /**
     * Loads the first media image into cardImage at a size derived from the card properties and
     * records that size for inline video; when the item or its image URL is missing it returns
     * through r() and the view keeps its old image.
     */
    private void bindBuzzImage(Post buzzPost) {

        int placeholderColor = Color.parseColor("#eaeaea");

        // For a video post with an embedded post, the embedded post supplies the image and the
        // placeholder turns black; the later BUZZ_VIDEO checks then test the embedded post's type,
        // not the outer one.
        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) && buzzPost.getEmbeddedPost() != null) {
            buzzPost = buzzPost.getEmbeddedPost();
            placeholderColor = Color.parseColor("#000000");
        }

        List<MediaItem> items = buzzPost.getItems();
        if (ListUtils.isEmpty(items)) {
            r();
            return;
        }

        MediaItem item = items.get(0);
        String imageUrl = item.getImageUrl();
        if (imageUrl == null) {
            r();
            return;
        }

        this.imageUrl = imageUrl.replace("http:", "https:");

        // Night mode overrides either placeholder color with list_news_night_image_bg.
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            placeholderColor = ContextCompat.getColor(getContext(), R.color.list_news_night_image_bg);
        }

        // The same color drawable is shown at once and serves as Glide's placeholder and error
        // image, so a failed load also shows the flat color.
        ColorDrawable cd = new ColorDrawable(placeholderColor);
        cardImage.setImageDrawable(cd);

        boolean tablet = DimenUtils.getInstance(getContext()).isTablet();

        CardProperties cardProperties = DimenUtils
                .getCardProperties(getContext(), item, 0);

        int imageWidth = cardProperties.width;
        int imageHeight = cardProperties.height;

        // Video thumbnails use the full card width from properties computed without an item,
        // center-crop scaling and a fixed 200dp height.
        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())) {
            imageWidth = DimenUtils.getCardProperties(getContext(), null, 0).width;
            cardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageHeight = DimenUtils.dpToPx(getContext(), 200);
        }

        // Caps height at width so no image is taller than square: 1080 by 1350 becomes 1080 by
        // 1080. The zero check runs after, so a width of 0 first forces height to 0 and then to
        // the 200dp default.
        if (imageHeight > imageWidth) {
            imageHeight = imageWidth;
        }

        // fall back to a default height when none is known
        if (imageHeight == 0) {
            imageHeight = DimenUtils.dpToPx(getContext(), 200);
        }

        // Width and height overrides, maximum and minimum height all take the same value so the
        // view holds the slot size before the bitmap arrives.
        cardImage.setWidthOverride(imageWidth);
        cardImage.setHeightOverride(imageHeight);
        cardImage.setMaxHeight(imageHeight);
        cardImage.setMinimumHeight(imageHeight);
        // The thumbnail and video switcher gets the same height so switching to the VideoView does
        // not resize the card.
        simpleSwitcher.getLayoutParams().height = imageHeight;
        this.imageHeight = imageHeight;

        // Glide decodes at exactly the slot size, crops to it with CropResizeTransform and
        // cross-fades over the placeholder.
        GlideApi
                .with(cardImage.getContext())
                .load(this.imageUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(cd)
                        .error(cd)
                        .override(imageWidth, imageHeight))
                .transform(CropResizeTransform.of(getContext(), imageWidth, imageHeight))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(cardImage);

        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())) {
            showVideoDuration(buzzPost);
        }
    }

    /**
     * Reads like state from the cached story, not from the post passed in, so a post missing from
     * StoryRepository leaves both buttons as the previous bind left them.
     */
    private void bindLikes(Post buzzPost) {
        String hash = buzzPost.getHash();
        Post cachedPost = StoryRepository.getInstance().getStory(hash);
        if (cachedPost == null) {
            return;
        }
        // an already liked post shows the unlike button instead
        if (StoryStore.getInstance(cachedPost.getLanguage(), null).isLiked(hash)) {
            likesWrapper.setVisibility(View.GONE);
            unLikesWrapper.setVisibility(View.VISIBLE);
            likesCount.setVisibility(View.VISIBLE);
            unLikesCount.setText(AppUtils.formatCount(cachedPost.getLikesCount().longValue(), 0));
        } else {
            likesWrapper.setVisibility(View.VISIBLE);
            unLikesWrapper.setVisibility(View.GONE);
            // Zero or negative counts use INVISIBLE rather than GONE, so the count keeps its space
            // in the button row.
            if (cachedPost.getLikesCount() <= 0) {
                likesCount.setVisibility(View.INVISIBLE);
            } else {
                likesCount.setVisibility(View.VISIBLE);
            }
            likesCount.setText(AppUtils.formatCount(cachedPost.getLikesCount().longValue(), 0));
        }
    }

    /**
     * Takes the name from the post source and falls back to the video source; with neither, or a
     * null name, an empty string is shown.
     */
    private void bindAuthorAndTime(Post buzzPost) {
        String time = TimeUtils2.formatRelativeTime(buzzPost.getTimestamp(), getContext());
        FeedSource source = buzzPost.getSource();
        String userName = "";
        if (source != null) {
            userName = source.getName();
        }
        FeedSource video_source = buzzPost.getVideoSource();
        if (TextUtils.isEmpty(userName) && video_source != null) {
            userName = video_source.getName();
        }
        userName = userName == null ? "" : userName;
        // Prefixes the relative time with a middle dot and adds a trailing space, so a value such
        // as "5m" is shown as "· 5m ".
        time = String.format("%s %s ", "·", time);
        authorName.setText(userName);
        buzzTimeText.setText(time);
        if (DimenUtils.getInstance(getContext()).isTablet()) {
            authorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            buzzTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            authorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            buzzTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
    }

    /**
     * The retweeting post's source is read without a check, so a retweet post must carry a source.
     */
    private void bindRetweet(Post buzzPost) {
        if (retweetUserName != null) {
            retweetUserName.setText(buzzPost.getSource().getName());
            // hasRetweet is set true only here, bindPost calls this only for retweets and clears
            // it for every post. onClick uses it to send likes to the parent post.
            hasRetweet = true;
        } else {
            hasRetweet = false;
        }

    }

    /**
     * Sets header text to 14sp on tablets and 13sp otherwise, then shows the header only for a
     * "liked" action.
     */
    private void bindMzLikes(Post buzzpost) {
        if (DimenUtils.getInstance(getContext()).isTablet()) {

            mzName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mzAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mzMetaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mzDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mzTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            mzName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mzAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mzMetaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mzDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mzTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        ArticlePost ap = buzzpost.getArticlePost();
        // getAction() is compared without a null check, so an article post must carry an action. A
        // liked action shows the user name, with no width cap, followed by " liked"; anything else
        // hides every header part.
        if (ap != null && ap.getAction().equalsIgnoreCase("liked")) {
            mzHeaderWrapper.setVisibility(View.VISIBLE);
            actionHeaderWrapper.setVisibility(View.VISIBLE);
            addedToIcon.setVisibility(View.GONE);
            mzName.setVisibility(View.GONE);
            mzTime.setVisibility(View.GONE);
            mzAuthorName.setVisibility(View.VISIBLE);
            mzAuthorName.setText(ap.getUserName());
            mzAuthorName.setMaxWidth(Integer.MAX_VALUE);
            mzDescriptionText.setVisibility(View.GONE);
            commentWrapper.setVisibility(View.GONE);
            mzMetaText.setVisibility(View.VISIBLE);
            mzMetaText.setText(" liked");
        } else {
            mzHeaderWrapper.setVisibility(View.GONE);
            actionHeaderWrapper.setVisibility(View.GONE);
            mzName.setVisibility(View.GONE);
            mzMetaText.setVisibility(View.GONE);
            addedToIcon.setVisibility(View.GONE);
            mzAuthorName.setVisibility(View.GONE);
            mzDescriptionText.setVisibility(View.GONE);
            mzTime.setVisibility(View.GONE);
            if (ap != null) {
                commentWrapper.setVisibility(View.GONE);
            } else {
                commentWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routes every tap to onClick; the retweet views may be null, so they are checked. bindPost
     * calls this on each bind, which only sets the same listener again.
     */
    private void setClickListeners() {
        likesWrapper.setOnClickListener(this);
        unLikesWrapper.setOnClickListener(this);
        cardShareWrapper.setOnClickListener(this);
        cardImage.setOnClickListener(this);
        mzAuthorName.setOnClickListener(this);

        if (retweetImage != null) {
            retweetImage.setOnClickListener(this);
        }

        if (retweetText != null) {
            retweetText.setOnClickListener(this);
        }

        if (retweetUserName != null) {
            retweetUserName.setOnClickListener(this);
        }

        buzzSourceImage.setOnClickListener(this);
        buzzDescriptionText.setOnClickListener(this);

        authorName.setOnClickListener(this);
        authorImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followingIcon.setOnClickListener(this);
        whatsappWrapper.setOnClickListener(this);
        commentWrapper.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        commentCount.setOnClickListener(this);
    }

    /**
     * New LinearLayout params at full width assume the image's parent is a LinearLayout; the
     * height is also stored back in the card properties.
     */
    private void setImageViewHeight(int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        cardImage.setLayoutParams(params);
        cardImage.setHeightOverride(height);
        getCVProperties().setImageHeight(height);
    }

    /**
     * Starts the on-screen countdown for the prepared clip's length in milliseconds; a null player
     * is ignored.
     */
    private void setTimeControl(MediaPlayer mediaPlayer) {

        if (mediaPlayer == null) {
            return;
        }

        int duration = mediaPlayer.getDuration();
        startTimer(duration);
    }

    /**
     * Replaces the audio wrapper's listener with one bound to this player. Each tap flips mute and
     * stores the choice under "muteVideo". Trace from a muted start, where onPrepared left pref
     * true and muted false: the tap takes the else branch, sets volume 1, pref false, muted true;
     * the next tap meets pref false and muted true and mutes again.
     */
    private void setVolumeControl(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }

        cardAudioWrapper.setOnClickListener(v -> {
            try {
                if (!AppPreferences.getInstance().getBoolean("muteVideo", true) && muted) {
                    audioIcon.setImageResource(R.drawable.video_mute_icon);
                    AppPreferences.getInstance().putBoolean("muteVideo", true);
                    mediaPlayer.setVolume(0, 0);
                } else {
                    audioIcon.setImageResource(R.drawable.video_unmute_icon);
                    AppPreferences.getInstance().putBoolean("muteVideo", false);
                    mediaPlayer.setVolume(1, 1);
                }

                muted = !muted;
            } catch (Exception exp) {
                // If the player throws, the icon and preference may already be changed while muted
                // is not flipped; the exception is printed and swallowed.
                exp.printStackTrace();
            }
        });
    }

    /**
     * Resolves every child view once after inflation. Retweet and view count views may be null,
     * which later code checks for; buzzTimeText starts hidden and nothing in this class shows it
     * again.
     */
    private void findViews() {
        buzzHeaderWrapper = findViewById(R.id.buzz_header_wrapper);
        cardShareWrapper = findViewById(R.id.card_share_wrapper);
        cardAudioWrapper = findViewById(R.id.card_audio_wrapper);
        overflowWrapper = findViewById(R.id.list_card_overflow_wrapper);
        LinearLayout bottomBar = findViewById(R.id.bottombar);
        buzzNewsBlock = findViewById(R.id.buzz_news_block);
        cardAddWrapper = findViewById(R.id.card_add_wrapper);
        likesWrapper = findViewById(R.id.likesWrapper);
        unLikesWrapper = findViewById(R.id.unLikesWrapper);
        actionHeaderWrapper = findViewById(R.id.action_header_wrapper);
        authorName = findViewById(R.id.author_name);
        buzzTimeText = findViewById(R.id.buzz_time);
        buzzTimeText.setVisibility(View.GONE);
        likesCount = findViewById(R.id.likes_count);
        unLikesCount = findViewById(R.id.unLikes_count);

        listVideoTitle = findViewById(R.id.list_video_title);
        cardImage = findViewById(R.id.list_card_image);
        videoView = findViewById(R.id.video_view);
        buzzSourceImage = findViewById(R.id.buzz_source_image);
        buzzPlayIcon = findViewById(R.id.buzz_play_icon);
        youtubePlayIcon = findViewById(R.id.youtube_play_icon);
        progressBar = findViewById(R.id.progress_bar);
        buzzStackIcon = findViewById(R.id.buzz_stack_icon);
        cardDivider = findViewById(R.id.list_card_divider);
        likesImage = findViewById(R.id.likesImage);
        unLikesImage = findViewById(R.id.unLikesImage);

        timerText = findViewById(R.id.timer);
        authorImage = findViewById(R.id.author_image);
        overflowIcon = findViewById(R.id.list_card_overflow);
        buzzDescriptionText = findViewById(R.id.buzz_description_text);
        shareIcon = findViewById(R.id.share_icon);
        shareIconText = findViewById(R.id.share_icon_text);

        mzHeaderWrapper = findViewById(R.id.mz_followed_article_header_wrapper);
        mzAuthorName = findViewById(R.id.mz_author_name);
        mzAuthorImage = findViewById(R.id.mz_author_image);
        mzName = findViewById(R.id.mz_name);
        mzMetaText = findViewById(R.id.mz_meta_text);
        addedToIcon = findViewById(R.id.added_to_img);
        followingIcon = findViewById(R.id.following);
        mzDescriptionText = findViewById(R.id.mz_description_text);
        followButton = findViewById(R.id.follow);
        LinearLayout commentLayout = findViewById(R.id.comment_layout);
        followWrapper = findViewById(R.id.followWrapper);
        mzTime = findViewById(R.id.mz_time);
        actionHeaderDivider = findViewById(R.id.action_header_divider);
        whatsappWrapper = findViewById(R.id.whatsapp_wrapper);
        whatsappIcon = findViewById(R.id.whatsapp_icon);
        commentWrapper = findViewById(R.id.comment_wrapper);
        commentIcon = findViewById(R.id.comment_icon);
        commentCount = findViewById(R.id.comment_count);
        bottomBarWrapper = findViewById(R.id.bottom_btns_bar);
        retweetText = findViewById(R.id.retweet_text);
        retweetUserName = findViewById(R.id.retweet_user_name);
        retweetImage = findViewById(R.id.retweet_image1);
        simpleSwitcher = findViewById(R.id.simpleViewSwitcher);
        youtubeSwitcher = findViewById(R.id.youtubeviewSwitcher);
        viewCountWrapper= findViewById(R.id.view_count_wrapper);
        viewCount= findViewById(R.id.view_count);
        viewCountIcon= findViewById(R.id.view_count_icon);
        audioIcon = findViewById(R.id.audio_icon);
        playerView = findViewById(R.id.player_view);
        // Full cards get side margins from list_card_margin_sides and a bottom margin from
        // list_card_margin_top, with _hdp variants on tablets, and show the bottom bar; compact
        // cards hide it.
        if (!compactLayout) {
            LinearLayout.LayoutParams headerwrapperParams = (LinearLayout.LayoutParams) buzzHeaderWrapper.getLayoutParams();
            int sideMargin = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides);
            int marginTop = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top);
            if (DimenUtils.getInstance(getContext()).isTablet()) {
                sideMargin = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_sides_hdp);
                marginTop = (int) getContext().getResources().getDimension(R.dimen.list_card_margin_top_hdp);
            }
            headerwrapperParams.setMargins(sideMargin, 0, sideMargin, marginTop);
            buzzHeaderWrapper.setLayoutParams(headerwrapperParams);
            bottomBarWrapper.setVisibility(View.VISIBLE);
        } else {
            bottomBarWrapper.setVisibility(View.GONE);
        }
        // Entering full screen is turned into a hand-off: the player is paused, full screen is
        // left at once, inline state is reset through stopVideo and onVideoClicked takes the post.
        // Before the player is ready nothing happens.
        playerView.addFullScreenListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                if (youtubePlayer != null) {
                    youtubePlayer.pause();
                    playerView.exitFullScreen();
                    stopVideo(null);
                    getFeedActionsHandler().onVideoClicked(getPelnetoPost(), getPosition());
                }
            }
            @Override
            public void onYouTubePlayerExitFullScreen() {
            }

        });
    }

    /**
     * Assigned only in the player's onReady callback and null before that.
     */
    public com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youtubePlayer;
    /**
     * Finds the id from the embedded post's first item video URL, falling back to the embedded
     * post's own URL. Any failure, such as a missing embedded post or URL, is logged and videoId
     * keeps its previous value.
     */
    private void loadYoutubeId() {
        try {
            Post postData = getPelnetoPost().getEmbeddedPost();
            String url = null;
            if (ListUtils.isNotEmpty(postData.getItems())) {
               url = postData.getItems().get(0).getVideoUrl();
            }
            if (StringUtils.isEmpty(url)) {
                url = postData.getUrl();
            }

            // Everything from the first "&list" on is dropped; a URL that contains "list" but not
            // "&list" comes back whole from the split.
            if (url.contains("list")) {
                url = url.split("&list")[0];
            }

            if (url.contains("autoplay")) {
                String[] videoUrlArr = url.split("\\?")[0].split("/");
                videoId = videoUrlArr[videoUrlArr.length - 1];
            } else if (url.contains("=")) {
                String[] videoUrlArr = url.split("[?&]v=");
                if (videoUrlArr.length < 2) {
                    videoUrlArr = url.split("=");
                }
                videoId = videoUrlArr[videoUrlArr.length - 1];
                videoId = videoId.split("[?&#]")[0];
            } else {
                String[] videoUrlArr = url.split("/");
                videoId = videoUrlArr[videoUrlArr.length - 1];
            }
        } catch (Exception e) {
            Log.d("Video", "Unable to load video");
        }
    }

    /**
     * Applies the stored image height only when card properties exist and are valid; refresh() is
     * called on them before the height is read and passed to setImageViewHeight.
     */
    private void applyCardProperties() {
        CardProperties cp = getCVProperties();
        if (cp == null || !cp.isValid()) {
            return;
        }
        Log.d(String.format("LNCV - %s", getPelnetoPost().getHash()), String.format("Setting card types from card properties"));
        CardProperties props = getCVProperties();
        props.refresh();
        cardHeight = props.getImageHeight();
        setImageViewHeight(cardHeight);
    }

    /**
     * Picks day or night resource ids and tints text, dividers and icons; init calls it once and
     * bindPost does not call it again.
     */
    private void applyTheme() {
        int summaryColorRes;
        int divider;
        int textColor;
        int bottomBtnColor;
        Drawable bg;
        int whatsappColor;
        if (isNightMode()) {
            summaryColorRes = R.color.list_summary_dark;
            divider = R.color.list_divider_dark;
            textColor = R.color.comment_of_article_night;
            bottomBtnColor = R.color.bottom_btn_color_dark;
            bg = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_night);
            whatsappColor = R.color.bottom_btn_color_dark;
        } else {
            summaryColorRes = R.color.list_summary_light;
            textColor = R.color.comment_of_article;
            divider = R.color.list_divider_light;
            bottomBtnColor = R.color.bottom_btn_color_light;
            bg = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_day);
            whatsappColor = R.color.whatsapp_color_light;

        }

        buzzHeaderWrapper.setBackground(bg);
        cardDivider.setBackgroundColor(ContextCompat.getColor(getContext(), divider));
        likesCount.setTextColor(ContextCompat.getColor(getContext(), bottomBtnColor));
        unLikesCount.setTextColor(ContextCompat.getColor(getContext(), bottomBtnColor));
        shareIconText.setTextColor(ContextCompat.getColor(getContext(), bottomBtnColor));
        buzzDescriptionText.setTextColor(ContextCompat.getColor(getContext(), textColor));
        authorName.setTextColor(ContextCompat.getColor(getContext(), summaryColorRes));
        buzzTimeText.setTextColor(ContextCompat.getColor(getContext(), summaryColorRes));
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), bottomBtnColor), PorterDuff.Mode.SRC_ATOP);
        // The whatsapp icon gets its own color in day mode but the same bottom button color as the
        // other icons at night.
        PorterDuffColorFilter filter1 = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), whatsappColor), PorterDuff.Mode.SRC_ATOP);

        likesImage.setColorFilter(filter);
        audioIcon.setColorFilter(filter);
        unLikesImage.setColorFilter(filter);
        overflowIcon.setColorFilter(filter);
        shareIcon.setColorFilter(filter);
        whatsappIcon.setColorFilter(filter1);
        commentIcon.setColorFilter(filter);
        // The retweet views may be null; when present they use the description text color.
        if (retweetImage != null) {
            PorterDuffColorFilter filter2 = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), textColor), PorterDuff.Mode.SRC_ATOP);
            retweetImage.setColorFilter(filter2);
        }
        if (retweetUserName != null) {
            retweetUserName.setTextColor(ContextCompat.getColor(getContext(), textColor));
        }
        if (retweetText != null) {
            retweetText.setTextColor(ContextCompat.getColor(getContext(), textColor));
        }
        commentCount.setTextColor(ContextCompat.getColor(getContext(), bottomBtnColor));
        mzAuthorName.setTextColor(ContextCompat.getColor(getContext(), summaryColorRes));
        mzMetaText.setTextColor(ContextCompat.getColor(getContext(), summaryColorRes));
        mzName.setTextColor(ContextCompat.getColor(getContext(), summaryColorRes));
        mzTime.setTextColor(ContextCompat.getColor(getContext(), summaryColorRes));
        actionHeaderDivider.setBackgroundColor(ContextCompat.getColor(getContext(), divider));

        if (viewCountIcon != null) {
            viewCountIcon.setColorFilter(filter);
        }
        if (viewCount != null) {
            viewCount.setTextColor(ContextCompat.getColor(getContext(), bottomBtnColor));
        }

    }

    /**
     * Builds a Glide Target that writes every load stage straight into cardImage. It always
     * reports a size of 250 by 250, keeps no request since getRequest returns null and setRequest
     * ignores its argument, and does nothing on lifecycle calls.
     */
    public com.bumptech.glide.request.target.Target getTarget() {
        return new com.bumptech.glide.request.target.Target<Drawable>() {
            @Override
            public void onLoadFailed(Drawable drawable) {
                cardImage.setImageDrawable(drawable);
            }

            @Override
            public void onLoadStarted(Drawable drawable) {
                cardImage.setImageDrawable(drawable);
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if (resource != null)
                    Log.d("NEWSCARD", "widht: " + resource.getIntrinsicWidth() + " height: " + resource.getIntrinsicHeight());
                // When the transition does not run, it returns false and the drawable is set
                // directly.
                if (!transition.transition(resource, new com.bumptech.glide.request.target.DrawableImageViewTarget(cardImage))) {
                    cardImage.setImageDrawable(resource);
                }
            }

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                cb.onSizeReady(250, 250);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
                cardImage.setImageDrawable(drawable);
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {
            }

            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

        };

    }

    private void clearImageUrl() {
        imageUrl = null;
    }

    /**
     * Sets the share icon for the current mode: compact cards show the whatsapp icon tinted
     * whatsapp_color_light in both themes, full cards the share icon tinted with the day or night
     * bottom button color. bindPost calls it at the end of each bind.
     */
    @Override
    public void onAttach() {
        int shareIconRes;
        int light;
        if (isCompact()) {
            shareIconRes = R.drawable.whatsapp_icon;
            light = R.color.whatsapp_color_light;
        } else {
            shareIconRes = R.drawable.ic_action_share_with_friends;
            if (SettingsModel.getInstance().getSettings().isNightMode()) {
                light = R.color.bottom_btn_color_dark;
            } else {
                light = R.color.bottom_btn_color_light;
            }
        }
        ImageView shareView = (ImageView) getShareIconView();
        Drawable drawable = ContextCompat.getDrawable(getContext(), shareIconRes);
        shareView.setImageDrawable(drawable);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), light), PorterDuff.Mode.SRC_ATOP);
        (shareView).setColorFilter(filter);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no actions handler is set.
        int id = v.getId();
        if (getFeedActionsHandler() == null) {
            return;
        }

        switch (id) {

            case R.id.likesWrapper: {
                // For a retweet the parent post receives the like, and bindLikes is re-run on that
                // same post right after the handler call.
                if (hasRetweet) {
                    getFeedActionsHandler().onLikeClicked(getParentPost(), getPosition());
                    bindLikes(getParentPost());
                } else {
                    getFeedActionsHandler().onLikeClicked(getPelnetoPost(), getPosition());
                    bindLikes(getPelnetoPost());
                }
            }
            break;

            case R.id.unLikesWrapper: {
                if (hasRetweet) {
                    getFeedActionsHandler().onUnlikeClicked(getParentPost(), getPosition());
                    bindLikes(getParentPost());
                } else {
                    getFeedActionsHandler().onUnlikeClicked(getPelnetoPost(), getPosition());
                    bindLikes(getPelnetoPost());
                }
            }
            break;

            case R.id.buzz_header_wrapper: {
                getFeedActionsHandler().onPostClicked(getPelnetoPost(),
                        getPosition());
            }
            break;

            case R.id.card_share_wrapper: {
                getFeedActionsHandler().onShareClicked(getPelnetoPost(), getPosition());

            }
            break;

            case R.id.card_360_wrapper: {
                getFeedActionsHandler().on360Clicked(getPelnetoPost(), getPosition());
            }
            break;

            case R.id.card_add_wrapper: {
                getFeedActionsHandler().onAddClicked(getPelnetoPost(), getPosition());
            }
            break;

            // Taps on the source badge or the text open the post itself.
            case R.id.buzz_source_image:
            case R.id.buzz_description_text: {
                getFeedActionsHandler().onPostClicked(getPelnetoPost(),
                        getPosition());
                break;
            }

            // The preview block opens the embedded post.
            case R.id.list_buzzcard_wrapper:
                getFeedActionsHandler().onPostClicked(getPelnetoPost().getEmbeddedPost(),
                        getPosition());
                break;

            case R.id.list_video_title:
            case R.id.list_card_image: {
                // Decision order: an embedded VIDEO post goes to onVideoClicked; a native
                // BUZZ_IMAGE with items opens the image viewer; a native BUZZ_VIDEO opens its URL
                // or plays inline; any other native type opens its URL; a non-native post reacts
                // only when it is JRN_PHOTO.
                if (getPelnetoPost().getEmbeddedPost() != null && getPelnetoPost().getEmbeddedPost().getType().
                    equalsIgnoreCase(CardType.VIDEO.name())) {
                    getFeedActionsHandler().onVideoClicked(getPelnetoPost().getEmbeddedPost(), getPosition());
                } else if (getPelnetoPost() != null && getPelnetoPost().isNativeBuzz()) {
                    if (getPelnetoPost().getType().equalsIgnoreCase(CardType.BUZZ_IMAGE.name())) {
                        if (!getPelnetoPost().getItems().isEmpty())
                            getFeedActionsHandler().onImageClicked(getPelnetoPost(), getPosition());
                    } else if (getPelnetoPost().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())) {
                        // With external video enabled the clip opens by URL, using the share URL
                        // when the post has none, and no inline playback or tap tracking happens.
                        if (getPelnetoPost() != null && StringUtils.isNotEmpty(getPelnetoPost().getHash())
                            && DeviceProfile.getInstance().isExternalVideoEnabled()) {

                            String url = getPelnetoPost().getUrl();
                            if (StringUtils.isEmpty(url) || url == null) {
                                ShareIntentModel shareIntentModel = ShareIntentModel.getInstance(getContext());
                                url = shareIntentModel.getShareUrl(getPelnetoPost());
                            }
                            ActivityNavigator.openUrl(getActivity(), Uri.parse(url), 0);
                            return;
                        }
                        Analytics.getInstance().track(
                            AnalyticsEvents.buildInlineVideoTapParams(getPelnetoPost().getUrl(), "nativebuzz", getPelnetoPost().getCategory(), getPosition()));

                        // Posts whose hash starts with "in-" are tracked but still open by URL
                        // instead of playing inline.
                        if (getPelnetoPost() != null && StringUtils.isNotEmpty(getPelnetoPost().getHash()) && getPelnetoPost().getHash().startsWith("in-")) {
                            String url = getPelnetoPost().getUrl();
                            if (StringUtils.isEmpty(url) || url == null) {
                                ShareIntentModel shareIntentModel = ShareIntentModel.getInstance(getContext());
                                url = shareIntentModel.getShareUrl(getPelnetoPost());
                            }
                            ActivityNavigator.openUrl(getActivity(), Uri.parse(url), 0);
                            return;
                        }

                        // The first tap plays inline. A tap while playing hands the clip to
                        // VideoViewActivity in portrait and resets this card to its thumbnail.
                        if (videoStarted) {
                            // VideoViewActivity receives the URL, the hash, orientation 1 and a
                            // title from the source name, or "video" when there is no source.
                            Intent i = new Intent(getActivity(), VideoViewActivity.class);
                            i.putExtra("url", getPelnetoPost().getUrl());
                            i.putExtra("hash", getPelnetoPost().getHash());
                            i.putExtra("orientation", 1);
                            FeedSource source = getPelnetoPost().getSource();
                            i.putExtra("title", (source != null) ? source.getName() : "video");
                            getActivity().startActivity(i);
                            // stopVideo runs after the activity starts, so it cancels the
                            // countdown and sends the stopped event for the inline play before the
                            // flag and spinner are cleared.
                            simpleSwitcher.setDisplayedChild(0);
                            buzzPlayIcon.setVisibility(View.VISIBLE);
                            stopVideo(null);
                            videoStarted = false;
                            progressBar.setVisibility(View.GONE);
                        } else {
                            playVideo(null);
                        }

                    } else {
                        ActivityNavigator.openUrl(getActivity(), Uri.parse(getPelnetoPost().getUrl()), 0);
                    }
                } else {
                    if (getPelnetoPost().getType().equalsIgnoreCase(CardType.JRN_PHOTO.name())) {
                        getFeedActionsHandler().onImageClicked(getPelnetoPost(), getPosition());
                    }
                }

                break;
            }
            case R.id.comment_icon:
            case R.id.comment_wrapper: {
                getFeedActionsHandler().onCommentClicked(getPelnetoPost(), getPosition());
                break;
            }

            case R.id.author_image:
            case R.id.author_name: {
                // Source id first, then video source id; with neither, the post's profile opens.
                if (getPelnetoPost().getSource() != null && StringUtils.isNotEmpty(getPelnetoPost().getSource().getId())) {
                    getFeedActionsHandler().onSourceClicked(getPelnetoPost().getSource().getId(), getPosition());
                } else if (getPelnetoPost().getVideoSource() != null && StringUtils.isNotEmpty(getPelnetoPost().getVideoSource().getId())) {
                    getFeedActionsHandler().onSourceClicked(getPelnetoPost().getVideoSource().getId(), getPosition());
                } else {
                    getFeedActionsHandler().onProfileClicked(getPelnetoPost(), getPosition());
                }
                break;
            }

            case R.id.retweet_image:
            case R.id.retweet_user_name:
            case R.id.retweet_text: {
                // Same lookup as the author case, but on the retweeting parent post.
                if (getParentPost().getSource() != null && StringUtils.isNotEmpty(getParentPost().getSource().getId())) {
                    getFeedActionsHandler().onSourceClicked(getParentPost().getSource().getId(), getPosition());
                } else if (getParentPost().getVideoSource() != null && StringUtils.isNotEmpty(getParentPost().getVideoSource().getId())) {
                    getFeedActionsHandler().onSourceClicked(getParentPost().getVideoSource().getId(), getPosition());
                } else {
                    getFeedActionsHandler().onProfileClicked(getParentPost(), getPosition());
                }
                break;
            }

            case R.id.mz_author_image:
            case R.id.mz_author_name: {
                // An article post or an owner opens a profile; otherwise the post's metadata
                // opens.
                if (getPelnetoPost().getArticlePost() != null || getPelnetoPost().getOwner() != null) {
                    getFeedActionsHandler().onProfileClicked(getPelnetoPost(), getPosition());
                } else {
                    getFeedActionsHandler().onMetadataClicked(getPelnetoPost(), getPosition());
                }
                break;
            }

            // A default label may sit anywhere in a switch; every case label is still tested
            // first, so the cases below it are reached.
            default: {
                break;
            }
            case R.id.follow: {
                if (getPelnetoPost().getSource() != null && StringUtils.isNotEmpty(getPelnetoPost().getSource().getId())) {
                    getFeedActionsHandler().onFollowClicked(getPelnetoPost().getSource().getId(), getPosition());
                } else if (getPelnetoPost().getVideoSource() != null && StringUtils.isNotEmpty(getPelnetoPost().getVideoSource().getId())) {
                    getFeedActionsHandler().onFollowClicked(getPelnetoPost().getVideoSource().getId(), getPosition());
                }
                // The swap to the following icon is made locally at once, even when neither source
                // has an id and no handler call was made.
                followButton.setVisibility(View.GONE);
                followingIcon.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.following: {
                if (getPelnetoPost().getSource() != null && StringUtils.isNotEmpty(getPelnetoPost().getSource().getId())) {
                    getFeedActionsHandler().onUnfollowClicked(getPelnetoPost().getSource().getId(), getPosition());
                } else if (getPelnetoPost().getVideoSource() != null && StringUtils.isNotEmpty(getPelnetoPost().getVideoSource().getId())) {
                    getFeedActionsHandler().onUnfollowClicked(getPelnetoPost().getVideoSource().getId(), getPosition());
                }
                // Unfollow mirrors follow: the follow button comes back at once whatever the
                // handler call did.
                followButton.setVisibility(View.VISIBLE);
                followingIcon.setVisibility(View.GONE);
                break;
            }

            case R.id.whatsapp_wrapper:
                getFeedActionsHandler().onWhatsappClicked(getPelnetoPost(), getPosition());
                break;

            case R.id.list_card_metadata: {
                getFeedActionsHandler().onMetadataClicked(getPelnetoPost(), getPosition());
                break;
            }

        }
    }

    /**
     * Plays the fading animation on the share icon onAttach set up, filled in compact mode; on the
     * "foryou" page it also stores this post's hash through setLvh. bindPost schedules it for the
     * card at position 0.
     */
    @Override
    public void onDetach() {
        FadingIconAnimator anim = new FadingIconAnimator(getContext(), getShareIconView());
        anim.setFilled(isCompact());
        anim.start();
        if (StringUtils.isNotEmpty(getPageType()) && getPageType().equalsIgnoreCase("foryou")) {
            AppPreferences.getInstance().setLvh(getPelnetoPost().getHash());
        }
    }

    /**
     * Takes the YouTube path when isYoutube is set; otherwise only a BUZZ_VIDEO post that is
     * neither YouTube nor news plays in the VideoView, and every other case does nothing. source
     * is only passed on to analytics and preferences.
     */
    private void playVideo(String source) {
        if (isYoutube) {
            playYoutube(source);
        } else if (getPelnetoPost().getType()
            .equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) && !isYoutube &&
                !isNews) {
            // The card enters the playing state first: spinner on, switcher to the VideoView
            // child, timer hidden until the clip is prepared.
            videoStarted = true;
            progressBar.setVisibility(View.VISIBLE);
            simpleSwitcher.setDisplayedChild(1);
            timerText.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.parse(getPelnetoPost().getUrl()));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    // The stored mute choice, defaulting to muted, sets the volume; muted is set
                    // to the opposite of the real state, which the audio toggle's first tap relies
                    // on.
                    if (AppPreferences.getInstance().getBoolean("muteVideo", true)) {
                        audioIcon.setImageResource(R.drawable.video_mute_icon);
                        mediaPlayer.setVolume(0, 0);
                        AppPreferences.getInstance().putBoolean("muteVideo", true);
                        muted = false;
                    } else {
                        audioIcon.setImageResource(R.drawable.video_unmute_icon);
                        mediaPlayer.setVolume(1, 1);
                        AppPreferences.getInstance().putBoolean("muteVideo", false);
                        muted = true;
                    }
                    progressBar.setVisibility(View.GONE);
                    setVolumeControl(mediaPlayer);
                    setTimeControl(mediaPlayer);
                    // Duration is taken in whole seconds, so 45500 ms gives 45, and is sent with
                    // the autoplay start event.
                    int duration = 0;
                    if (mediaPlayer != null) {
                        duration = mediaPlayer.getDuration() / 1000;
                        durationSeconds = duration;
                    }
                    Analytics.getInstance().track(
                        AnalyticsEvents.buildAutoplayStartedParams(
                            getPelnetoPost().getHash(),
                            String.valueOf(duration),
                            source
                        )
                    );
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the play icon returns and stopVideo restores the thumbnail and
                    // sends the stopped event before the completed event is sent.
                    int duration = 0;
                    if (mp != null) {
                        duration = mp.getDuration() / 1000;
                        durationSeconds = duration;
                    }
                    buzzPlayIcon.setVisibility(View.VISIBLE);
                    stopVideo(source);
                    Analytics.getInstance().track(
                        AnalyticsEvents.buildAutoplayCompletedParams(
                            getPelnetoPost().getHash(),
                            String.valueOf(duration),
                            source
                        )
                    );
                    elapsedSeconds = 0;

                }
            });

            simpleSwitcher.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Black));
            videoView.requestFocus();
            buzzPlayIcon.setVisibility(View.GONE);
            startTimer(videoView.getDuration());
            // The VideoView takes the thumbnail's stored height and is centered, so playback fills
            // the same area as the image.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
            params.gravity = Gravity.CENTER;
            videoView.setLayoutParams(params);
            videoView.setMinimumHeight(imageHeight);
            videoView.start();
            // Records under "positionvideo", "videoPlaying" and "videoPlayinginView" which card is
            // playing and the source tag it was started with.
            AppPreferences.getInstance().putInt("positionvideo", getPosition());
            AppPreferences.getInstance().putBoolean("videoPlaying", true);
            AppPreferences.getInstance().putString("videoPlayinginView", source);

        }
    }

    /**
     * A post without a duration string leaves timerText as it was; a YouTube controller, when
     * present, also refreshes its timer.
     */
    public void showVideoDuration(Post buzzPost) {
        String duration = buzzPost.getDuration();
        if (!TextUtils.isEmpty(duration)) {
            timerText.setText(duration);
        }
        if (youtubeController != null) {
            youtubeController.updateTimerText(true);
        }
    }

    /**
     * YouTube cards go to resetVideo. VideoView cards cancel the countdown, show the thumbnail and
     * report watched seconds as durationSeconds minus the seconds left at the last tick: a 30
     * second clip with 12 left reports 18. With no tick recorded, elapsedSeconds is set to
     * durationSeconds, so the report is 0.
     */
    public void stopVideo(String source) {
        if (isYoutube) {
            resetVideo(source);
        } else {

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            simpleSwitcher.setDisplayedChild(0);
            timerText.setVisibility(View.VISIBLE);

            if (elapsedSeconds == 0) {
                elapsedSeconds = durationSeconds;
            }

            Analytics.getInstance().track(
                AnalyticsEvents.buildAutoplayStoppedParams(
                getPelnetoPost().getHash(),
                durationSeconds - elapsedSeconds,
                source
                )
            );
            // Counters and the flag are cleared and the timer shows the post's duration again, or
            // "00:00" when the post has none.
            elapsedSeconds = 0;
            videoStarted = false;
            if (getPelnetoPost() != null && getPelnetoPost().getDuration() != null)
                timerText.setText(getPelnetoPost().getDuration());
            else
                timerText.setText("00:00");
        }
    }

    /**
     * Inflates into this view; with a non-null root inflate returns that root, so cardView is this
     * card and serves as the marker bindPost checks. compactLayout must be set before findViews,
     * which reads it. The YouTube player is set up here with no post or source, and any exception
     * is swallowed, leaving later steps undone.
     */
    private void init(Context context, AttributeSet attrs, int defaultStyle, boolean compact) {
        try {
            if (cardType == 1) {
                cardView = (FeedCardView) LinearLayout.inflate(context, R.layout.twitter_buzz_card, this);
            } else if (cardType == 4) {
                cardView = (FeedCardView) LinearLayout.inflate(context, R.layout.jrn_photo_card, this);
            } else {
                cardView = (FeedCardView) LinearLayout.inflate(context, R.layout.instagram_buzz_card, this);
            }
            compactLayout = compact;
            findViews();
            setNightMode(SettingsModel.getInstance().getSettings().isNightMode());
            applyTheme();
            initYoutubePlayer(null, null);
        } catch (Exception ee) {
        }
    }

    /**
     * Returns the YouTube switcher to its first child, pauses the player if it is ready, clears
     * videoStarted and lets the controller stop its timer and report.
     */
    public void resetVideo(String source) {
        if (youtubeSwitcher != null) {
            youtubeSwitcher.setDisplayedChild(0);
            timerText.setVisibility(View.VISIBLE);
        }

        if (youtubePlayer != null) {
            youtubePlayer.pause();
        }
        videoStarted = false;
        if (youtubeController != null) {
            youtubeController.stopTimerAndReport();
        }
    }

    /**
     * Rebinds this reused card to a post; a null post or a failed inflation returns without
     * changing anything.
     */
    @Override
    public void bindPost(Post buzzPost, int position) {

        if (cardView == null) {
            return;
        }

        if (buzzPost == null) {
            return;
        }

        // Per-post flags and the image URL are cleared first because the same view is bound to
        // many posts.
        isYoutube = false;
        isNews = false;
        hasRetweet = false;
        clearImageUrl();

        // A retweet shows its retweet row, keeps the outer post as parent and from here on binds
        // the embedded post, which must be non-null.
        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name())) {

            if (retweetImage != null)
                retweetImage.setVisibility(View.VISIBLE);

            if (retweetText != null)
                retweetText.setVisibility(View.VISIBLE);

            if (retweetUserName != null)
                retweetUserName.setVisibility(View.VISIBLE);

            setParentPost(buzzPost);
            bindRetweet(buzzPost);

            buzzPost = buzzPost.getEmbeddedPost();

        } else {
            if (retweetImage != null)
                retweetImage.setVisibility(View.GONE);

            if (retweetText != null)
                retweetText.setVisibility(View.GONE);

            if (retweetUserName != null)
                retweetUserName.setVisibility(View.GONE);
        }

        setPelnetoPost(buzzPost);
        setPosition(position);
        // The video slot is reset to the thumbnail child, with fade animations set for later
        // switches.
        simpleSwitcher.setDisplayedChild(0);
        timerText.setVisibility(View.VISIBLE);
        simpleSwitcher.setInAnimation(getContext(), R.anim.video_fade_in);
        simpleSwitcher.setOutAnimation(getContext(), R.anim.video_fade_out);

        if (buzzPost.getEmbeddedPost() != null) {
            Post postData = getPelnetoPost().getEmbeddedPost();
            String youtubeUrl = null;
            if (ListUtils.isNotEmpty(postData.getItems())) {
                youtubeUrl = postData.getItems().get(0).getVideoUrl();
            }

            if (StringUtils.isNotEmpty(youtubeUrl) && youtubeUrl.contains("www.youtube.com")) {
                isYoutube = true;
            } else if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_NEWS.name())) {
                isNews = true;
            }
        }
        // The bind helpers run in this order, and later ones may override visibility set by
        // earlier ones, as bindMzHeader does for the header rows after bindBuzzContent.
        setClickListeners();
        applyCardProperties();
        bindAuthorAndTime(buzzPost);
        bindLikes(buzzPost);
        bindBuzzContent(buzzPost);
        bindAuthorImage(buzzPost);
        bindShareButtons(buzzPost);
        // YouTube cards bind the embedded preview and parse the video id; news cards bind the main
        // image and then the preview, so imageHeight ends as the preview's; other cards bind only
        // the main image.
        if (isYoutube) {
            bindListBuzzCard(buzzPost.getEmbeddedPost());
            loadYoutubeId();
        } else if (isNews) {
            bindBuzzImage(buzzPost);
            bindListBuzzCard(buzzPost.getEmbeddedPost());
        } else {
            bindBuzzImage(buzzPost);
        }
        bindMzHeader(buzzPost);
        bindViewCount(buzzPost);

        // Both branches hide the comment icon and wrapper; only the mzP and followingmzfeed pages
        // show a comment count, and only when it is above zero.
        if (getPageType().equalsIgnoreCase("mzP") || getPageType().equalsIgnoreCase("followingmzfeed")) {

            commentIcon.setVisibility(View.GONE);
            commentWrapper.setVisibility(View.GONE);
            bindCommentCount(buzzPost);
        } else {
            commentIcon.setVisibility(View.GONE);
            commentWrapper.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
        }

        onAttach();

        // Only the card at position 0 runs onDetach, after a delay of "shareAnimationTime" seconds
        // converted to milliseconds.
        if (getPosition() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDetach();
                }
            }, TimeUnit.SECONDS.toMillis(AppPreferences.getInstance().getInt("shareAnimationTime")));
        }
    }

    /**
     * Drops the bitmap so a reused card does not show the old image.
     */
    @Override
    public void onRecycle() {
        cardImage.setImageBitmap(null);
    }

    /**
     * Does nothing; this card shows a single post.
     */
    @Override
    public void setItems(List<Post> items, boolean showProfile, boolean compact, boolean compact3) {

    }

    /**
     * Binds the embedded post into the preview block: its text into both title views, its image, a
     * click listener on the block and its duration. getText() is read before the null check, so
     * the post must be non-null; the title view gets a click listener only when there is text.
     */
    public void bindListBuzzCard(Post buzzPost) {
        LinearLayout listbuzzcard_wrapper = findViewById(R.id.list_buzzcard_wrapper);
        LinearLayout listcardtitlecontainer = findViewById(R.id.list_card_title_container);
        CustomTextView listbuzzcardtitle = findViewById(R.id.list_buzzcard_title);
        ARImageView listbuzzcardimage = findViewById(R.id.list_buzzcard_image);

        listbuzzcardtitle.setText(buzzPost.getText());
        listVideoTitle.setText(buzzPost.getText());
        if (buzzPost != null && StringUtils.isNotEmpty(buzzPost.getText())) {
            listVideoTitle.setOnClickListener(this);
        }

        bindListImage(buzzPost, listcardtitlecontainer, listbuzzcardimage);
        listbuzzcard_wrapper.setOnClickListener(this);
        showVideoDuration(buzzPost);

        int textColorRes = R.color.list_text_color_light;
        if (isNightMode()) {
            textColorRes = R.color.list_text_color_dark;
        }
        listbuzzcardtitle.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        listVideoTitle.setTextColor(ContextCompat.getColor(getContext(), textColorRes));

        // Both titles are 22sp on tablets and 20sp otherwise.
        if (DimenUtils.getInstance(getContext()).isTablet()) {
            listbuzzcardtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            listVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            listbuzzcardtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            listVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // YouTube previews start on the thumbnail child with the same fades as the video switcher.
        if (isYoutube) {
            youtubeSwitcher.setDisplayedChild(0);
            timerText.setVisibility(View.VISIBLE);
            youtubeSwitcher.setInAnimation(getContext(), R.anim.video_fade_in);
            youtubeSwitcher.setOutAnimation(getContext(), R.anim.video_fade_out);
        }
    }

    /**
     * Shows the player child and marks playback as started; without a player yet, it sets one up
     * for the embedded post.
     */
    private void playYoutube(String source) {
        if (youtubeSwitcher == null) return;
        youtubeSwitcher.setDisplayedChild(1);
        timerText.setVisibility(View.GONE);
        videoStarted = true;
        if (youtubePlayer == null) {
            initYoutubePlayer(getPelnetoPost().getEmbeddedPost(), source);
        }
        if (youtubeController != null) {
            youtubeController.updateTimerText(true);
        }
        // youtubePlayer is assigned only inside onReady; until that callback has run the method
        // stops here without loading a video, leaving the player child shown.
        if (youtubePlayer == null) return;
        // Applies the stored mute choice, defaulting to muted, as volume 0 or 100.
        if (AppPreferences.getInstance().getBoolean("muteVideo", true)) {
            audioIcon.setImageResource(R.drawable.video_mute_icon);
            youtubePlayer.setVolume(0);
            AppPreferences.getInstance().putBoolean("muteVideo", true);
        } else {
            audioIcon.setImageResource(R.drawable.video_unmute_icon);
            youtubePlayer.setVolume(100);
            AppPreferences.getInstance().putBoolean("muteVideo", false);
        }
        // loadOrCueVideo plays at once when the activity lifecycle is resumed and only cues the
        // video otherwise, starting from 0 seconds.
        com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils.loadOrCueVideo(youtubePlayer, getActivity().getLifecycle(), videoId,
            0.0F);
        AppPreferences.getInstance().putInt("positionvideo", getPosition());
        AppPreferences.getInstance().putBoolean("videoPlaying", true);
        AppPreferences.getInstance().putString("videoPlayinginView", source);

        // Only a HomeActivity host is asked to schedule ad removal.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).scheduleAdRemoval();
        }

    }

    /**
     * Shows the formatted view count only on the "myStories" page and only when it is above zero;
     * elsewhere the row is hidden.
     */
    public void bindViewCount(Post buzzPost) {
        if (getPageType() != null && getPageType().equalsIgnoreCase("myStories")) {
            if (buzzPost.getViewCount() > 0) {
                if (viewCountWrapper != null) {
                    viewCountWrapper.setVisibility(View.VISIBLE);
                    if (viewCount != null)
                        viewCount.setText(AppUtils.formatCount(buzzPost.getViewCount(), 0));
                }
            } else {
                if (viewCountWrapper != null) {
                    viewCountWrapper.setVisibility(View.GONE);
                }
            }
        } else {
            if (viewCountWrapper != null) {
                viewCountWrapper.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Plays only when this card holds a post and is still at the requested position, and always
     * through the YouTube path.
     */
    public void playVideoAtPosition(final int position, String source) {
        if (getPelnetoPost() != null && getPosition() == position) {
            playYoutube(source);
        }
    }

    /**
     * A null post or a count of zero or less hides the label.
     */
    public void bindCommentCount(Post buzzPost) {
        if (buzzPost != null && buzzPost.getCommentCount() > 0) {
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(AppUtils.formatCount(buzzPost.getCommentCount().longValue(), 0));
        } else {
            commentCount.setVisibility(View.GONE);
        }
    }

    /**
     * Counts down the given duration in milliseconds on timerText.
     */
    private void startTimer(int duration) {
        startCountdown(duration, timerText);
    }

    /**
     * The text is hidden at the start; ticks every second write the remaining time into it and
     * onFinish shows it again with the post's duration. Assigns countDownTimer so stopVideo can
     * cancel it.
     */
    public void startCountdown(int duration, final TextView timerText) {
        timerText.setVisibility(View.GONE);
        countDownTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division. 3725000 ms left gives 3725 s: 1 hour, 62 -
                // 60 = 2 minutes and 5 seconds, shown as "01:02:05"; 95000 ms gives "01:35"
                // because zero hours drop the hour field.
                int seconds = (int) millisUntilFinished / 1000;
                // Stores the seconds left, which stopVideo subtracts from durationSeconds.
                elapsedSeconds = seconds;
                int hours = seconds / 3600;
                int minutes = seconds / 60 - hours * 60;
                seconds = seconds - hours * 3600 - minutes * 60;
                String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                if (hours <= 0) {
                    time = String.format("%02d:%02d", minutes, seconds);
                }
                timerText.setText(time);
            }

            public void onFinish() {
                // With no post duration the text becomes "00:00" but stays hidden.
                if (getPelnetoPost() != null && getPelnetoPost().getDuration() != null) {
                    timerText.setText(getPelnetoPost().getDuration());
                    timerText.setVisibility(View.VISIBLE);
                } else {
                    timerText.setText("00:00");
                }
            }
        }.start();
    }

    /**
     * After 600 ms, a YouTube BUZZ_VIDEO card plays if it is still at the requested position;
     * otherwise a BUZZ_VIDEO, or a BUZZ_RETWEET embedding one, plays in the VideoView only at that
     * position and only when its hash starts with "tw-". Exceptions while posting are swallowed.
     */
    public void scheduleAutoPlay(final int position, final String source) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getPelnetoPost() != null && getPelnetoPost().getType()
                        .equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) && isYoutube) {
                        playVideoAtPosition(position, source);
                    } else if (getPelnetoPost() != null &&
                            (getPelnetoPost().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())
                                    ||
                                    (getPelnetoPost().getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name()) &&
                                            (getPelnetoPost().getEmbeddedPost() != null && getPelnetoPost().getEmbeddedPost().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))
                            )
                            && getPosition() == position && getPelnetoPost().getHash().startsWith("tw-")) {
                        playVideo(source);
                    }
                }
            }, 600);
        } catch (Exception eae) {
        }
    }

    /**
     * Same sizing as bindBuzzImage but for the preview image, without the crop transform or the
     * switcher height. It overwrites imageUrl and imageHeight, so whichever of the two runs last
     * decides what playVideo uses.
     */
    private void bindListImage(Post buzzPost, LinearLayout listcardtitlecontainer, ARImageView listbuzzcardimage) {
        int placeholderColor = Color.parseColor("#eaeaea");
        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) && buzzPost.getEmbeddedPost() != null) {
            buzzPost = buzzPost.getEmbeddedPost();
            placeholderColor = Color.parseColor("#000000");
        }
        List<MediaItem> items = buzzPost.getItems();
        if (ListUtils.isEmpty(items)) {
            return;
        }
        MediaItem item = items.get(0);

        String imageUrl = item.getImageUrl();
        if (imageUrl == null) {
            return;
        }

        this.imageUrl = imageUrl.replace("http:", "https:");
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            placeholderColor = ContextCompat.getColor(getContext(), R.color.list_news_night_image_bg);
        }

        ColorDrawable cd = new ColorDrawable(placeholderColor);
        listbuzzcardimage.setImageDrawable(cd);

        boolean tablet = DimenUtils.getInstance(getContext()).isTablet();

        CardProperties cardProperties = DimenUtils.getCardProperties(getContext(), item, 0);
        int imageWidth = cardProperties.width;
        int imageHeight = cardProperties.height;

        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())) {
            imageWidth = DimenUtils.getCardProperties(getContext(), null, 0).width;
            listbuzzcardimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageHeight = DimenUtils.dpToPx(getContext(), 200);
        }
        // Height is capped at width and a zero height falls back to 200dp, as in bindBuzzImage.
        if (imageHeight > imageWidth) {
            imageHeight = imageWidth;
        }

        // fall back to a default height when none is known
        if (imageHeight == 0) {
            imageHeight = DimenUtils.dpToPx(getContext(), 200);
        }

        listbuzzcardimage.setWidthOverride(imageWidth);
        listbuzzcardimage.setHeightOverride(imageHeight);
        listbuzzcardimage.setMaxHeight(imageHeight);
        listbuzzcardimage.setMinimumHeight(imageHeight);
        this.imageHeight = imageHeight;


        GlideApi
                .with(listbuzzcardimage.getContext())
                .load(this.imageUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(cd)
                        .error(cd)
                        .override(imageWidth, imageHeight))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(listbuzzcardimage);

        if (buzzPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())) {
            showVideoDuration(buzzPost);
        }
    }

    /**
     * Inflates the custom player controls and registers a listener. When the player reports ready,
     * a VideoPanel is built with this card, the player, the given post and source, attached as
     * player and full screen listener, the stored mute choice is applied, and only then is
     * youtubePlayer set.
     */
    private void initYoutubePlayer(Post buzzPost, String source) {
        final View playerUi = playerView.inflateCustomPlayerUi(R.layout.custom_player_ui);

        playerView.addYouTubePlayerListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
            @Override
            public void onReady(final com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer initializedYouTubePlayer) {
                youtubeController = new VideoPanel(getContext(), playerUi, BuzzCardView.this, initializedYouTubePlayer, playerView, buzzPost, source);
                initializedYouTubePlayer.addListener(youtubeController);
                playerView.addFullScreenListener(youtubeController);

                if (AppPreferences.getInstance().getBoolean("muteVideo", true)) {
                    audioIcon.setImageResource(R.drawable.video_mute_icon);
                    initializedYouTubePlayer.setVolume(0);
                    AppPreferences.getInstance().putBoolean("muteVideo", true);
                } else {
                    audioIcon.setImageResource(R.drawable.video_unmute_icon);
                    initializedYouTubePlayer.setVolume(100);
                    AppPreferences.getInstance().putBoolean("muteVideo", false);
                }
                youtubePlayer = initializedYouTubePlayer;
            }

        });
    }
}
