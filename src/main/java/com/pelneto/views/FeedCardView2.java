/*
 * Renders one feed post as a card. It inflates either the top-news layout or the standard list
 * layout, chosen by the view type, and then binds the title, summary, image, likes, tag, counts,
 * author headers and bottom buttons onto the found child views. bindPost is the entry point: it
 * stores the post and position, registers this view as the click listener, and runs the bind steps
 * in a fixed order. onClick forwards each tap to the feed actions handler with that stored post
 * and position. Several values carry over between binds: the computed image height, the own-post
 * flag that header binding sets and bindPost reads right after, and the Glide request recorded by
 * the image target. setItems works apart from binding and preloads images into Glide at the sizes
 * getCardType selects.
 */
package com.pelneto.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelneto.R;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.FadingIconAnimator;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.DataSaver;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.feed.StoryStore;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.CardType;
import com.pelneto.data.ContextAuthor;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Language;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.data.StoryItem;
import com.pelneto.data.UserProfile;
import com.pelneto.images.CropResizeTransform;
import com.pelneto.images.GlideApp;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.TimeUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener: every child registered in setClickListeners routes to onClick,
 * which dispatches on the view id.
 */
public class FeedCardView2 extends FeedCardView implements View.OnClickListener {

    private LinearLayout whatsappWrapper;
    private ImageView whatsappIcon;

    private View actionHeaderDivider;

    private ConstraintLayout followedHeaderWrapper;

    private FeedCardView cardRoot;

    private LinearLayout contentWrapper;
    private LinearLayout summaryContainer;
    private LinearLayout shareWrapper;

    /**
     * A value of 1 selects the top-news layout. It also changes image sizing, which image URL is
     * used, the header margins and what a content tap does. Any other value uses the standard list
     * layout.
     */
    private int viewType = 0;
    /**
     * Card image height in pixels. applyCardProperties writes it from the stored card properties,
     * and updateImageHeight writes it for standard cards.
     */
    private int imageHeight;

    private CustomTextView tagText;
    private LinearLayout tagWrapper;
    private LinearLayout overflowWrapper;
    private LinearLayout addWrapper;

    private LinearLayout commentWrapper;
    private LinearLayout commentLayout;
    private ImageView commentIcon;
    private CustomTextView commentCount;

    private LinearLayout viewCountWrapper;
    private ImageView viewCountIcon;
    private CustomTextView viewCountText;

    private ImageView contextAuthorImage;
    private CustomTextView contextAuthorName;
    private CustomTextView contextBuzzTime;
    private CustomTextView contextMagazineName;
    private LinearLayout contextWrapper;
    private ImageView contextAddImg;
    private ImageView addedToImg;

    private LinearLayout followWrapper;
    private ImageView followingIcon;
    private CustomTextView followButton;

    /**
     * Cap on the image height computed by updateImageHeight, in dp before that method converts it.
     * updateImageHeight raises it to 500 for view type 1, and nothing in this class lowers it
     * again.
     */
    private int maxImageHeight = 90;

    private ConstraintLayout bottomBtnsBar;
    private CustomTextView titleText;
    private CustomTextView summaryText;
    private CustomTextView metadataText;

    private CustomTextView nameText;
    private CustomTextView metaText;
    private CircleImageView metaAuthorImage;

    private CustomTextView authorNameText;

    private LinearLayout imageWrapper;
    private ARImageView cardImage;
    private View dividerView;

    private LinearLayout card360Wrapper;
    private LinearLayout likesWrapper;
    private LinearLayout unLikesWrapper;
    private TextView likesCount;
    private TextView unLikesCount;
    private ImageView unLikesIcon;
    private ImageView likesIcon;


    private ImageView card360Icon;

    private CustomTextView card360IconText;

    private ImageView shareIcon;

    private CustomTextView shareIconText;
    private ImageView addIcon;
    private CircleImageView authorImage;
    private ImageView overflowIcon;
    private CustomTextView descriptionText;
    private CustomTextView timeText;


    /**
     * Set by bindTitleStyle, which bindFollowedHeader calls for cards whose header it shows.
     * bindPost reads it right after to choose between the context header and the author image.
     */
    private boolean isOwnPost = false;

    /**
     * Shared by every target that createImageTarget builds for this card, so each new target
     * reports the request recorded by the one before it.
     */
    private Request imageRequest;

    /**
     * When true, findViews hides the bottom button bar and skips the content margins. bindImage
     * then takes the fixed-size crop path, and bindPost never shows the context header.
     */
    boolean isImageless = false;

    public FeedCardView2(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * viewType is assigned before init because init picks the layout to inflate from it.
     */
    public FeedCardView2(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
        init(context, null, 0);
    }
    /**
     * isImageless goes through init rather than being set here, and init stores it before
     * findViews reads it.
     */
    public FeedCardView2(Context context, int viewType, boolean isImageless) {
        super(context);
        this.viewType = viewType;
        init(context, null, 0 ,isImageless);
    }

    /**
     * Cleared by resetExpanded at the start of every bindPost. bindBottomButtons and bindImage
     * branch on it through isExpanded.
     */
    boolean isExpanded = false;

    /**
     * Warms Glide's cache with the top image of each post without binding anything. A post is
     * skipped when it has no media, no scaled URL, a card type of -1, or a target size that is not
     * positive. Card type 1 preloads at the image-card size computed from the top media item.
     * Other types use the thumbnail size, and news posts among them switch to the large URL, which
     * is the URL bindImage loads for standard cards.
     */
    @Override
    public void setItems(List<Post> pelnetoPost, boolean isStoryChanged, boolean clearCache, boolean purgeExtra) {
        Context context = this.getContext();
        for (Post item : pelnetoPost) {
            List<MediaItem> medias = item.getItems();
            if (ListUtils.isEmpty(medias)) {
                continue;
            }
            MediaItem topItem = medias.get(0);
            String url = topItem.getScaledUrl();
            if (url == null) {
                continue;
            }

            // Video posts are preloaded at the medium-quality thumbnail, made by replacing the
            // hqdefault segment of the URL with mqdefault.
            if (item.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
                url = url.replace("hqdefault", "mqdefault");
            }


            int targetHeight;
            int targetWidth;
            boolean isLandscape = DimenUtils.getInstance(context).isTablet();
            // getCardType returns 1 for large image cards, 0 or 2 for thumbnail cards, and -1 for
            // post types this card does not size.
            int cardType = getCardType(item, getPageType(), isStoryChanged, clearCache, purgeExtra);
            if (cardType == -1) {
                continue;
            }
            if (cardType == 1) {
                CardProperties properties = DimenUtils.getCardProperties(context, topItem, 0);
                targetWidth = properties.imageCardWidth;
                targetHeight = properties.imageCardHeight;
            } else {
                CardProperties properties = DimenUtils.getCardProperties(context, null, 0);
                targetWidth = properties.thumbWidth;
                targetHeight = properties.thumbHeight;

                if (item.getType().equalsIgnoreCase(CardType.NEWS.name())) {
                    url = topItem.getLargeUrl();
                }
            }
            if (targetWidth <= 0 || targetHeight <= 0) {
                continue;
            }

            // Starts a background load at targetWidth by targetHeight; nothing is shown on screen.
            GlideApp.with(context).load(url).preload(targetWidth, targetHeight);
        }
    }

    /**
     * Delegates with isImageless false, so the one- and two-argument constructors always build a
     * card with the bottom bar.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        init(context, attrs, defStyle, false);
    }
    /**
     * Inflating with this view as the root attaches the layout and returns this view itself, which
     * is why the result can be cast and kept as cardRoot. The order is required: isImageless must
     * be stored before findViews reads it, and findViews must fill the fields before applyTheme
     * colors them.
     */
    private void init(Context context, AttributeSet attrs, int defStyle, boolean isImageless) {
        if(viewType == 1) {
            cardRoot = (FeedCardView) LinearLayout.inflate(context, R.layout.list_top_news_card_view, this);
        } else {
            cardRoot = (FeedCardView) LinearLayout.inflate(context, R.layout.list_news_card_view, this);
        }
        this.isImageless = isImageless;
        findViews();
        SettingsModel settings = SettingsModel.getInstance();
        // The night mode flag is taken from the global settings once, at construction.
        setNightMode(settings.getSettings().isNightModeEnabled());
        applyTheme();
    }

    private String getAuthorImageUrl(Post post) {
        StoryItem storyItemImage = post.getRelated();
        if(storyItemImage == null) return null;
        String authorImage = storyItemImage.getSubtitle();
        if(TextUtils.isEmpty(authorImage)) return null;
        if(storyItemImage.getImageUrl().startsWith("fb")) {
            if(!authorImage.startsWith("https")) {
                authorImage = "https:" + authorImage;
            }
            authorImage = authorImage + "?type=large";
        }
        return authorImage;
    }

    /**
     * Follows the same rules as getAuthorImageUrl but reads the action article: the section holds
     * the image and the source URL is checked for the fb prefix. When there is no action, it falls
     * back to the scaled URL of the source's parent, and to null when the source or its parent is
     * missing.
     */
    private String getContextImageUrl(Post post) {
        ArticlePost storyItemImage = post.getAction();
        if(storyItemImage == null) {
            if(post.getSource() != null && post.getSource().getParent() != null) {
                return post.getSource().getParent().getScaledUrl();
            } else return null;
        }
        String authorImage = storyItemImage.getSection();
        if(TextUtils.isEmpty(authorImage)) return null;
        if(storyItemImage.getSourceUrl().startsWith("fb")) {
            if(!authorImage.startsWith("https")) {
                authorImage = "https:" + authorImage;
            }
            authorImage = authorImage + "?type=large";
        }
        return authorImage;
    }

    /**
     * Chooses the avatar by page type: the context image on the following-magazine feed, the
     * related author image on mzP and favourite, and nothing on other pages. A null or blank URL
     * still goes through Glide with the no-image drawable set as fallback and error image. That
     * way an avatar left from an earlier post on this recycled view is replaced rather than kept.
     */
    private void loadAuthorImage(Post post) {
        String authorImageUrl = null;
        if (getPageType().equalsIgnoreCase("followingmzfeed")) {
            authorImageUrl = getContextImageUrl(post);
        }else if(getPageType().equalsIgnoreCase("mzP") || getPageType().equalsIgnoreCase("favourite") ){
            authorImageUrl = getAuthorImageUrl(post);
        }

        if (StringUtils.isNotBlank(authorImageUrl)) {
            GlideApp.with(authorImage.getContext()).load(authorImageUrl).
                    apply(new RequestOptions().placeholder(R.drawable.ic_user_no_image)
                            .error(R.drawable.ic_user_no_image).centerCrop())
                    .transition(DrawableTransitionOptions.withCrossFade(300)).into(authorImage);
        }else{
            GlideApp.with(authorImage.getContext()).load(authorImageUrl).
                    apply(new RequestOptions().placeholder(R.drawable.ic_user_no_image)
                            .fallback(R.drawable.ic_user_no_image)
                            .error(R.drawable.ic_user_no_image)).transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(authorImage);
        }

    }

    /**
     * Fills the context row from the post's language info, which must be non-null; bindPost calls
     * this only when it is. The time reads as a middle dot followed by the relative time and a
     * trailing space. On every path through the name and author checks, the magazine name, the add
     * image and the follow wrapper end hidden, while the author name shows whenever it is not
     * blank.
     */
    private void bindContextHeader(Post post) {
        ContextAuthor languageInfo = post.getLanguageInfo();
        loadContextAuthorImage(languageInfo);
        contextWrapper.setVisibility(VISIBLE);

        String formattedTime = TimeUtils2.formatRelativeTime(post.getRank(), getContext());
        String contextMagzineName = languageInfo.getMagazineName();
        String contextAuthor = languageInfo.getAuthorName();
        String mBuzzCreatedTimeText = String.format("%s %s ", "\u00b7", formattedTime);
        contextAuthorName.setText(contextAuthor);
        contextBuzzTime.setText(mBuzzCreatedTimeText);

        contextMagazineName.setText(contextMagzineName);

        if (StringUtils.isBlank(contextMagzineName) || contextMagzineName.equalsIgnoreCase("posts")) {
            contextMagazineName.setVisibility(GONE);
            contextAddImg.setVisibility(GONE);
            followWrapper.setVisibility(GONE);
        } else {
            contextMagazineName.setVisibility(GONE);
        }

        if(StringUtils.isBlank(contextAuthor)) {
            contextAuthorName.setVisibility(GONE);
            contextAddImg.setVisibility(GONE);
            followWrapper.setVisibility(GONE);
        } else {
            contextAuthorName.setVisibility(VISIBLE);
        }
        
        if(StringUtils.isNotBlank(contextMagzineName) &&
                !contextMagzineName.equalsIgnoreCase("posts") &&
                StringUtils.isNotBlank(contextAuthor)) {
            contextAddImg.setVisibility(GONE);
            followWrapper.setVisibility(GONE);
        } else {
            contextAddImg.setVisibility(GONE);
            followWrapper.setVisibility(GONE);
        }

        // The user store is queried with a one-element id list for the logged-in user, and only
        // the first profile returned is used. When logged out, or when no profile is found, the
        // followed-id list stays empty.
        UserDataMapper userDataMapper = new UserDataMapper();
        List<String> subscribedUserIds = new ArrayList<>();
        if (SessionManager.getInstance().isLoggedIn()) {
            List<UserProfile> subscribedUsers = userDataMapper.getUsers(
                    Arrays.asList(SessionManager.getInstance().getUser().getUserId()));
            if (ListUtils.isNotEmpty(subscribedUsers)) {
                UserProfile profile = subscribedUsers.get(0);
                if (profile != null) {
                    subscribedUserIds = profile.getFollowingIds();
                }
            }
        }

        // For following ids [a, b] and a thumb id of b, isFollowed is true. With an empty list, or
        // with a missing post, thumb or thumb id, the ternary yields false without calling
        // contains.
        boolean isFollowed = ListUtils.isNotEmpty(subscribedUserIds)
                && getPelnetoPost() != null && getPelnetoPost().getThumb() != null
                && StringUtils.isNotBlank(getPelnetoPost().getThumb().getId())
                ? subscribedUserIds.contains(getPelnetoPost().getThumb().getId()) : false;

        // Following shows the following icon and hides the button; not following does the reverse.
        // onClick swaps the same pair when the user taps.
        if (isFollowed) {
            followButton.setVisibility(GONE);
            followingIcon.setVisibility(VISIBLE);
        } else {
            followButton.setVisibility(VISIBLE);
            followingIcon.setVisibility(GONE);
        }

        // Tablets use 14 sp for the author, magazine and time texts, and phones use 13 sp.
        boolean isLandscape = DimenUtils.getInstance(getContext()).isTablet();
        if(isLandscape) {
            contextAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            contextMagazineName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            contextBuzzTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            contextAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contextMagazineName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contextBuzzTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

    }

    /**
     * Compact cards share through the whatsapp icon and other cards through the generic share
     * icon. updateShareIcon and onDetach both act on whichever icon this returns.
     */
    private View getShareIconView() {
        if(isCompact())
            return whatsappIcon;
        else return shareIcon;
    }

    /**
     * Highlighted cards never show the 360 button. Otherwise the left padding is 80 dp on
     * non-compact cards and 10 dp on compact ones, with 12 dp on the right in both cases. The
     * button then shows only for news posts.
     */
    private void bindCard360(Post post) {
        if(cardRoot.isHighlighted()) {
            card360Wrapper.setVisibility(GONE);
            return;
        }

        if(!isCompact()) {
            card360Wrapper.setPadding(DimenUtils.dpToPx(getContext(), 80), 0, DimenUtils.dpToPx(getContext(), 12), 0);
        } else {
            card360Wrapper.setPadding(DimenUtils.dpToPx(getContext(), 10), 0, DimenUtils.dpToPx(getContext(), 12), 0);
        }

        if (post.isNews()) {
            card360Wrapper.setVisibility(View.VISIBLE);
        } else {
            card360Wrapper.setVisibility(View.GONE);
        }

    }

    /**
     * Applies a pixel height in three places: new layout params, the image view's own height
     * override, and the stored card properties. A later applyCardProperties reads that stored
     * value back. The fresh params also reset any margins the image had to zero.
     */
    private void setImageViewHeight(int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        cardImage.setLayoutParams(layoutParams);
        cardImage.setHeightOverride(height);
        getCVProperties().setImageHeight(height);
    }

    /**
     * Returns at once for a layout without the followed header. On the favourite page, when a
     * logged-in user sees a post related to a different user id, the header and its texts are
     * hidden. In every other case the header shows and bindTitleStyle fills it. For view type 1
     * the header gets margins of 15 dp at the top and bottom and 10 dp on the right.
     */
    private void bindFollowedHeader(Post post) {
        if(followedHeaderWrapper == null) return;
        if (getPageType().equalsIgnoreCase("favourite")
                && SessionManager.getInstance().isLoggedIn()
                && post.getRelated() != null && !SessionManager.getInstance().getUser().getUserId().equals(post.getRelated().getImageUrl())
                ) {

            nameText.setVisibility(View.GONE);
            authorNameText.setVisibility(GONE);
            metaText.setVisibility(GONE);
            addedToImg.setVisibility(GONE);
            followedHeaderWrapper.setVisibility(GONE);
        } else {
            followedHeaderWrapper.setVisibility(VISIBLE);
            if(viewType == 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DimenUtils.dpToPx(getContext(), 15),
                        DimenUtils.dpToPx(getContext(), 10), DimenUtils.dpToPx(getContext(), 15));
                followedHeaderWrapper.setLayoutParams(layoutParams);
            }
            bindTitleStyle(post);
        }
    }

    /**
     * Compact cards show only the whatsapp button and other cards only the share button. A new
     * overflow menu listener is built on each bind and told whether push notifications are on,
     * which needs a logged-in user with notifications enabled. In both expanded states the comment
     * wrapper ends hidden, and the add button stays visible only when the card is not expanded.
     */
    private void bindBottomButtons(Post post) {

        if (isCompact()) {
            whatsappWrapper.setVisibility(View.VISIBLE);
            shareWrapper.setVisibility(View.GONE);
        } else {
            whatsappWrapper.setVisibility(View.GONE);
            shareWrapper.setVisibility(View.VISIBLE);
        }

        overflowWrapper.setVisibility(View.VISIBLE);
        FeedOverflowMenuListener menuListener =
                new FeedOverflowMenuListener(getContext(), this);
        if(SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser().isNotificationsEnabled()){
            menuListener.setPushNotificationEnabled(true);
        }else{
            menuListener.setPushNotificationEnabled(false);
        }
        overflowWrapper.setOnClickListener(menuListener);


        addWrapper.setVisibility(View.VISIBLE);
        if(isExpanded()) {
            commentIcon.setVisibility(View.GONE);
            bindCommentCount(post);
            commentWrapper.setVisibility(View.GONE);
            addWrapper.setVisibility(View.GONE);

        } else {
            commentIcon.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
            commentWrapper.setVisibility(View.GONE);
            addWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the top media image or collapses the image area. The summary weight is set back to
     * 0.54 first because collapseImage, on an earlier bind of this recycled view, may have raised
     * it to 1.0. With no media or no URL, the image is collapsed and the summary is bound as
     * imageless, which limits it to three lines.
     */
    private void bindImage(Post post) {
        List<MediaItem> medias = post.getItems();
        imageWrapper.setVisibility(VISIBLE);
        if(summaryContainer != null) {
            LinearLayout.LayoutParams summeryLayoutParam = (LinearLayout.LayoutParams) summaryContainer.getLayoutParams();
            summeryLayoutParam.weight = 0.54f;
        }
        if (ListUtils.isEmpty(medias)) {
            collapseImage();
            bindSummary(post, false);
            return;
        }
        MediaItem topItem = medias.get(0);
        // Standard cards load the large URL and top-news cards the scaled URL.
        String mediaUrl = topItem.getLargeUrl();
        if(viewType == 1) {
            mediaUrl = topItem.getScaledUrl();
        }
        if (mediaUrl == null) {
            collapseImage();
            bindSummary(post, false);
            return;
        }
        int placeholder = Color.parseColor("#eaeaea");
        if (SettingsModel.getInstance().getSettings().isNightModeEnabled()) {
            placeholder = ContextCompat.getColor(getContext(), R.color.list_news_night_image_bg);
        }

        try {
            if (StringUtils.isNotBlank(topItem.getCopyright())) {
                placeholder = Color.parseColor(topItem.getCopyright());
            }
        }catch (Exception e){
            Log.e("Color error" , "" + topItem.getCopyright());
            e.printStackTrace();
        }

        int height = 0;
        int width = 0;
        ColorDrawable drawable = new ColorDrawable(placeholder);
        cardImage.setImageDrawable(drawable);
        boolean isLandscape = DimenUtils.getInstance(getContext()).isTablet();

         // Top-news cards take their size from the image-card properties and clamp the height to
         // the width, so 300 by 450 becomes 300 by 300. Standard cards compute imageHeight for the
         // view's height override but ask Glide for the thumbnail size.
         if(viewType == 1) {
             CardProperties properties = DimenUtils.getCardProperties(getContext(), topItem, 0);
             width = properties.imageCardWidth;
             height = properties.imageCardHeight;
             if (height > width) height = width;
             cardImage.setWidthOverride(width);
             cardImage.setHeightOverride(height);
         } else {
             updateImageHeight(post);
             cardImage.setHeightOverride(imageHeight);
             CardProperties properties = DimenUtils.getCardProperties(getContext(), null, 0);
             width  = properties.thumbWidth;
             height = properties.thumbHeight;
         }
        cardImage.setImageDrawable(drawable);


        // Top-news and imageless cards request exactly width by height and crop to it. Standard
        // cards skip override, but the target's getSize reports the same width and height, so
        // Glide still decodes at that size.
        if(viewType == 1 || isImageless) {
            if(isExpanded() ) {
                GlideApp.with(getContext())
                        .load(mediaUrl)
                        .apply(new RequestOptions().placeholder(drawable).error(drawable).
                                override(width, height)
                                .transform(CropResizeTransform.of(getContext(), width, height)))
                        .into(createImageTarget(width, height));
                // Returning here skips the summary step below for expanded cards.
                return;
            } else if (isImageless) {
                GlideApp.with(getContext())
                        .load(mediaUrl)
                        .apply(new RequestOptions().placeholder(drawable).error(drawable).
                                override(width, height).transform(new Transformation[]{CropResizeTransform.of(getContext(),
                                width, height)}))
                        .into(createImageTarget(width, height));
            } else {
                GlideApp.with(getContext()).load(mediaUrl)
                        .placeholder(drawable).error(drawable).override(width, height).transform(
                        CropResizeTransform.of(getContext(), width, height))
                        .into(createImageTarget(width, height));
            }
        } else {
            GlideApp.with(getContext())
                    .load(mediaUrl)
                    .apply(new RequestOptions().placeholder(drawable).error(drawable)
                            .transform(new Transformation[]{CropResizeTransform.of(getContext(), width, height)}))
                    .into(createImageTarget(width, height));
        }
        // Standard cards bind the summary as having an image, which sets no line limit. Top-news
        // cards hide the summary.
        if(viewType != 1) {
            bindSummary(post, true);
        } else {
            summaryText.setVisibility(GONE);
        }
    }

    /**
     * Reads the liked state from the StoryStore for the post's language. A liked post shows the
     * unlike button with the count. An unliked post shows the like button and makes its count
     * invisible, though it still takes space, when the count is zero or below. onClick calls this
     * after each like or unlike so the buttons are redrawn from the store once the handler has
     * run.
     */
    private void bindLikes(Post post) {
        String postId = post.getPostId();
        if(post== null)
            return;
        if(StoryStore.getInstance(post.getLanguage(), null).isLiked(postId)) {
            likesWrapper.setVisibility(View.GONE);
            unLikesWrapper.setVisibility(View.VISIBLE);
            likesCount.setVisibility(View.VISIBLE);
            unLikesCount.setText(AppUtils.formatCount(post.getCount(), 0));
        } else {
            likesWrapper.setVisibility(View.VISIBLE);
            unLikesWrapper.setVisibility(View.GONE);
            if(post.getCount() <= 0) {
                likesCount.setVisibility(View.INVISIBLE);
            } else {
                likesCount.setVisibility(View.VISIBLE);
            }

            likesCount.setText(AppUtils.formatCount(post.getCount(), 0));
        }
    }

    /**
     * Builds the metadata label from the thumb's icon text, falls back to the source's icon when
     * the thumb gives none, and upper-cases the result, with null becoming empty. Only hidden
     * cards and the app notifications page append a middle dot and the relative time, for example
     * SPORTS followed by the dot and the time. The author avatar URL comes from the thumb parent's
     * scaled URL.
     */
    private void bindAuthorBlock(Post post) {
        String formattedTime = TimeUtils2.formatRelativeTime(post.getRank(), getContext());
        FeedSource thumb = post.getThumb();
        String category = "";
        String author = "";

        if (thumb != null) {
            category = thumb.getIcon();
            if (thumb.getParent() != null) {
                author = thumb.getParent().getScaledUrl();
            }
        }

        FeedSource source = post.getSource();
        if (TextUtils.isEmpty(category) && source != null) {
            category = source.getIcon();
        }

        category = category == null ? "" : category;
        category = category.toUpperCase();

        String mCategoryText = category;

        if (isHidden()
                || (StringUtils.isNotBlank(getPageType()) && getPageType().equalsIgnoreCase("appnotifications"))) {
            mCategoryText = String.format("%s %s %s ", category, "\u00b7", formattedTime);
        }
        SpannableString span = new SpannableString(mCategoryText);

        metadataText.setText(span);
        metadataText.setAllCaps(false);


        // Tablets use 11 sp for the metadata and 12 sp for the tag, and phones use 10 sp and 11
        // sp.
        boolean isLandscape = DimenUtils.getInstance(getContext()).isTablet();
        if(isLandscape) {
            metadataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            metadataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        // The small avatar shows only when there is a thumb icon and the page is not one of the
        // three magazine-style pages. On those pages, loadAuthorImage fills the larger author
        // image instead.
        if(thumb != null
                && StringUtils.isNotBlank(thumb.getIcon())
                && StringUtils.isNotBlank(getPageType())
                && !getPageType().equalsIgnoreCase("followingmzfeed")
                && !getPageType().equalsIgnoreCase("mzP")
                && !getPageType().equalsIgnoreCase("favourite")){
            metaAuthorImage.setVisibility(VISIBLE);
        }else{
            metaAuthorImage.setVisibility(GONE);
        }

        if (StringUtils.isNotBlank(author)) {
            // Avatar URLs using http are switched to https before loading. Without a URL, the
            // no-image drawable is set directly so a recycled view does not keep the previous
            // avatar.
            author = author.replace("http:", "https:");
            GlideApp.with(metaAuthorImage.getContext()).load(author).
                    apply(new RequestOptions().placeholder(R.drawable.ic_user_no_image).
                            error(R.drawable.ic_user_no_image).
                            centerInside()).
                    into(metaAuthorImage);
        }else{
            metaAuthorImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_user_no_image));
        }

    }

    /**
     * Fills the followed header: author name, an optional action word, magazine name, description
     * and the own-post flag. The content id is the related item's image URL field when there is a
     * related item, and otherwise the action's source URL. isOwnPost is true when that id equals
     * the language info's author id. When the related item lacks a display name but has an id, the
     * name, avatar and description are fetched from the user store and written back into the item,
     * so later binds of the same post skip the lookup.
     */
    private void bindTitleStyle(Post post) {
        if (nameText == null) return;
        SettingsModel settings = SettingsModel.getInstance();
        settings.getSettings().isNightModeEnabled();

        // Tablets use 14 sp for all five header texts, and phones use 13 sp.
        boolean isLandscape = DimenUtils.getInstance(getContext()).isTablet();
        if(isLandscape) {
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            authorNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            metaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            authorNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            metaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }


        ArticlePost articlePost = post.getAction();
        StoryItem storyItem = post.getRelated();


        String subscribeContentId = "";
        if(storyItem != null) {
                subscribeContentId = storyItem.getImageUrl();
        } else if(articlePost != null) {
            subscribeContentId = articlePost.getSourceUrl();
        }

        // isOwnPost is set on every bind, so no value from an earlier bind on this recycled view
        // is kept.
        if(post.getLanguageInfo() == null) {
            isOwnPost = false;
        } else if(StringUtils.isNotBlank(subscribeContentId) && post.getLanguageInfo().getAuthorId().equals(subscribeContentId)){
            isOwnPost = true;
        } else {
            isOwnPost = false;
        }


        if(storyItem != null) {
            // The setter calls fix the field meanings: thumb URL holds the display name, subtitle
            // the avatar URL and category the description.
            if(StringUtils.isBlank(storyItem.getThumbUrl()) && StringUtils.isNotBlank(storyItem.getImageUrl())){
                List<UserProfile> subscribedUsers = new UserDataMapper().getUsers(
                        Arrays.asList(storyItem.getImageUrl()));
                if (ListUtils.isNotEmpty(subscribedUsers)) {
                    UserProfile profile = subscribedUsers.get(0);
                    if (profile != null) {
                        storyItem.setThumbUrl(profile.getName());
                        storyItem.setSubtitle(profile.getImageUrl());
                        storyItem.setCategory(profile.getDescription());
                    }
                }
            }
            if(StringUtils.isNotBlank(storyItem.getThumbUrl())) {
                authorNameText.setVisibility(VISIBLE);
                // The action slug picks the wording. The source URL plus -post shows only the
                // summary as the name. The slugs published and liked add that verb in metaText.
                // Any other action shows the summary and stores the title in nameText while
                // keeping it hidden. No action shows the related item's name. For a source URL of
                // abc, the slug ABC-post matches the first case because the comparison ignores
                // case.
                if (articlePost != null && articlePost.getSlug().equalsIgnoreCase(articlePost.getSourceUrl() + "-post")) {
                    authorNameText.setText(articlePost.getSummary());
                    metaText.setVisibility(GONE);
                    addedToImg.setVisibility(GONE);
                    authorNameText.setMaxWidth(Integer.MAX_VALUE);
                    nameText.setVisibility(GONE);
                    commentWrapper.setVisibility(GONE);
                } else if (articlePost != null && articlePost.getSlug().equalsIgnoreCase("published")) {
                    authorNameText.setText(articlePost.getSummary());
                    metaText.setVisibility(VISIBLE);
                    metaText.setText(" published");
                    addedToImg.setVisibility(GONE);
                    nameText.setVisibility(GONE);
                    authorNameText.setMaxWidth(Integer.MAX_VALUE);
                    commentWrapper.setVisibility(GONE);
                } else if (articlePost != null && articlePost.getSlug().equalsIgnoreCase("liked")) {
                    authorNameText.setText(articlePost.getSummary());
                    metaText.setVisibility(VISIBLE);
                    metaText.setText(" liked");
                    addedToImg.setVisibility(GONE);
                    nameText.setVisibility(GONE);
                    authorNameText.setMaxWidth(Integer.MAX_VALUE);
                    commentWrapper.setVisibility(GONE);
                } else if (articlePost != null) {
                    authorNameText.setText(articlePost.getSummary());
                    metaText.setVisibility(GONE);
                    addedToImg.setVisibility(GONE);
                    nameText.setVisibility(GONE);
                    nameText.setText(articlePost.getTitle());
                    CardProperties dimens = DimenUtils.getCardProperties(getContext(), null, 0);
                    // maxNameWidth from the shared card properties bounds the magazine name, while
                    // the other branches lift the cap on the author name with Integer.MAX_VALUE.
                    nameText.setMaxWidth(dimens.maxNameWidth);
                    commentWrapper.setVisibility(GONE);
                } else {
                    nameText.setVisibility(GONE);
                    metaText.setVisibility(GONE);
                    authorNameText.setMaxWidth(Integer.MAX_VALUE);
                    authorNameText.setText(storyItem.getThumbUrl());
                    if (getPageType().equalsIgnoreCase("mzP")) {
                        commentWrapper.setVisibility(View.GONE);
                    } else {
                       commentWrapper.setVisibility(View.GONE);
                    }

                    if(getPageType().equalsIgnoreCase("foryou")) {
                        metaText.setVisibility(GONE);
                        addedToImg.setVisibility(GONE);
                        nameText.setVisibility(GONE);
                        authorNameText.setMaxWidth(Integer.MAX_VALUE);
                        commentWrapper.setVisibility(GONE);
                    }
                }

                timeText.setVisibility(GONE);
                descriptionText.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
                // The related item's title becomes the description. When the title is blank, the
                // description and its comment layout are both hidden.
                if (StringUtils.isNotBlank(storyItem.getTitle())) {

                    SpannableString span = new SpannableString(storyItem.getTitle());
                    descriptionText.setText(TextUtils.concat(span));

                } else {
                    descriptionText.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                }

                // On mzP and favourite pages the header always ends with only the author name
                // showing, whatever the slug branch set.
                if (getPageType().equalsIgnoreCase("mzP")
                        || getPageType().equalsIgnoreCase("favourite")) {
                    nameText.setVisibility(GONE);
                    authorNameText.setMaxWidth(Integer.MAX_VALUE);
                    metaText.setVisibility(GONE);
                    addedToImg.setVisibility(GONE);
                }

            }
        } else {

            // Without a related item, the description, comment layout and time start hidden, and
            // the same slug rules apply. With no action on the following-magazine feed, the
            // source's icon text becomes the author name. With neither, the whole followed header
            // is hidden, and only the mzP page shows the comment wrapper.
            descriptionText.setVisibility(GONE);
            commentLayout.setVisibility(View.GONE);
            timeText.setVisibility(GONE);
            if (articlePost != null && articlePost.getSlug().equalsIgnoreCase(articlePost.getSourceUrl() + "-post")) {
                authorNameText.setText(articlePost.getSummary());
                metaText.setVisibility(GONE);
                addedToImg.setVisibility(GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                nameText.setVisibility(GONE);
                commentWrapper.setVisibility(GONE);
            } else if (articlePost != null && articlePost.getSlug().equalsIgnoreCase("published")) {
                authorNameText.setText(articlePost.getSummary());
                metaText.setVisibility(VISIBLE);
                metaText.setText(" published");
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                addedToImg.setVisibility(GONE);
                nameText.setVisibility(GONE);
                commentWrapper.setVisibility(GONE);
            } else if (articlePost != null && articlePost.getSlug().equalsIgnoreCase("liked")) {
                authorNameText.setText(articlePost.getSummary());
                metaText.setVisibility(VISIBLE);
                metaText.setText(" liked");
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                addedToImg.setVisibility(GONE);
                nameText.setVisibility(GONE);
                commentWrapper.setVisibility(GONE);
            } else if (articlePost != null) {
                authorNameText.setText(articlePost.getSummary());
                metaText.setVisibility(GONE);
                addedToImg.setVisibility(GONE);
                nameText.setVisibility(GONE);
                nameText.setText(articlePost.getTitle());
                commentWrapper.setVisibility(GONE);
                CardProperties dimens = DimenUtils.getCardProperties(getContext(), null, 0);
                nameText.setMaxWidth(dimens.maxNameWidth);
            } else if(getPageType().equalsIgnoreCase("followingmzfeed") && post.getSource() != null) {
                authorNameText.setText(post.getSource().getIcon());
                nameText.setVisibility(GONE);
                metaText.setVisibility(GONE);
                addedToImg.setVisibility(GONE);
                descriptionText.setVisibility(GONE);
                commentLayout.setVisibility(GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                commentWrapper.setVisibility(GONE);
            } else {
                if (getPageType().equalsIgnoreCase("mzP")) {
                    commentWrapper.setVisibility(View.VISIBLE);
                } else {
                    commentWrapper.setVisibility(View.GONE);
                }

                followedHeaderWrapper.setVisibility(View.GONE);
            }
            if (getPageType().equalsIgnoreCase("mzP")
                    || getPageType().equalsIgnoreCase("favourite")) {
                nameText.setVisibility(GONE);
                authorNameText.setMaxWidth(Integer.MAX_VALUE);
                metaText.setVisibility(GONE);
                addedToImg.setVisibility(GONE);
            }
        }

    }

    /**
     * The label is the first tag's icon text. onClick reads the same first tag, and hiding the
     * wrapper for an empty list means a gone view cannot receive that tap.
     */
    private void bindTagLabel(Post post) {
        if (ListUtils.isNotEmpty(post.getTags())) {
            // Only the first tag is shown.
            FeedSource tag = post.getTags().get(0);
            tagWrapper.setVisibility(View.VISIBLE);
            tagText.setText(tag.getIcon());
        } else {
            tagWrapper.setVisibility(View.GONE);
        }
    }

    private void bindTitle(Post post) {
        // Malayalam and Tamil titles use sizes 2 sp smaller than other languages, and tablets add
        // 2 sp. The night theme uses the normal style and the day theme bold.
        titleText.setTypeface(post.getLanguage());
        titleText.setText(post.getCategory());
        boolean isLandscape = DimenUtils.getInstance(getContext()).isTablet();
        if (post.getLanguage().equalsIgnoreCase(Language.MALAYALAM.getCode())
                || post.getLanguage().equalsIgnoreCase(Language.TAMIL.getCode())) {
            // The mzP branch and the default branch set the same sizes, so the page does not
            // change the result: a Tamil title on a phone is 18 sp on every page, and an English
            // one on a tablet is 22 sp.
            if (StringUtils.isNotBlank(getPageType()) && getPageType().equals("mzP")) {
                if(isLandscape) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            } else {
                if (isLandscape) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            }
        } else {
            if (StringUtils.isNotBlank(getPageType()) && getPageType().equals("mzP")) {
                if(isLandscape) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            } else {
                if(isLandscape) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }
        }
        // Night mode sets the normal weight and day mode the bold weight, each with the language's
        // font.
        if (isNightMode()) {
            titleText.setFont(post.getLanguage(), Typeface.NORMAL);
        } else {
            titleText.setFont(post.getLanguage(), Typeface.BOLD);
        }
    }

    /**
     * Registers this view as the click listener for every tappable child on each bind.
     * setOnClickListener replaces any earlier listener, so repeated binds do not stack listeners.
     */
    private void setClickListeners() {
        contentWrapper.setOnClickListener(this);
        card360Wrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
        likesWrapper.setOnClickListener(this);
        unLikesWrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
        addWrapper.setOnClickListener(this);
        authorImage.setOnClickListener(this);
        authorNameText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        contextAuthorName.setOnClickListener(this);
        contextAuthorImage.setOnClickListener(this);
        contextMagazineName.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followingIcon.setOnClickListener(this);
        whatsappWrapper.setOnClickListener(this);
        tagWrapper.setOnClickListener(this);
        commentWrapper.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        commentCount.setOnClickListener(this);
        metadataText.setOnClickListener(this);
        metaAuthorImage.setOnClickListener(this);
        bottomBtnsBar.setOnClickListener(this);
    }

    /**
     * Looks up every child by id in the inflated layout. The followed header, the summary
     * container and the view-count views are null-checked at their uses.
     */
    private void findViews() {
        contentWrapper = findViewById(R.id.list_card_content_wrapper);
        LinearLayout textWrapper = findViewById(R.id.list_card_text_wrapper);
        summaryContainer = findViewById(R.id.list_card_summary_container);

        shareWrapper = findViewById(R.id.card_share_wrapper);
        whatsappWrapper = findViewById(R.id.whatsapp_wrapper);

        tagWrapper = findViewById(R.id.list_card_tag_wrapper);
        overflowWrapper = findViewById(R.id.list_card_overflow_wrapper);
        addWrapper = findViewById(R.id.card_add_wrapper);

        likesWrapper = findViewById(R.id.likesWrapper);
        unLikesWrapper = findViewById(R.id.unLikesWrapper);

        followedHeaderWrapper = findViewById(R.id.mz_followed_article_header_wrapper);

        titleText = findViewById(R.id.list_card_title);
        summaryText = findViewById(R.id.list_card_summary);
        metadataText = findViewById(R.id.list_card_metadata);
        authorNameText = findViewById(R.id.mz_author_name);

        tagText = findViewById(R.id.list_card_tag_text);
        nameText = findViewById(R.id.mz_name);
        metaText = findViewById(R.id.mz_meta_text);
        addedToImg = findViewById(R.id.added_to_img);
        likesCount = findViewById(R.id.likes_count);

        unLikesCount = findViewById(R.id.unLikes_count);

        imageWrapper = findViewById(R.id.list_card_image_wrapper);
        cardImage = findViewById(R.id.list_card_image);
        dividerView = findViewById(R.id.list_card_divider);

        card360Wrapper = findViewById(R.id.card_360_wrapper);

        commentWrapper = findViewById(R.id.comment_wrapper);
        commentIcon = findViewById(R.id.comment_icon);
        commentCount = findViewById(R.id.comment_count);

        whatsappIcon = findViewById(R.id.whatsapp_icon);

        likesIcon = findViewById(R.id.likesImage);
        unLikesIcon = findViewById(R.id.unLikesImage);

        card360Icon = findViewById(R.id.card_360_icon);
        card360IconText = findViewById(R.id.card_360_icon_text);

        shareIcon = findViewById(R.id.share_icon);

        shareIconText = findViewById(R.id.share_icon_text);
        addIcon = findViewById(R.id.add_icon);
        authorImage = findViewById(R.id.mz_author_image);
        overflowIcon = findViewById(R.id.list_card_overflow);

        descriptionText = (CustomTextView) findViewById(R.id.mz_description_text);
        timeText = (CustomTextView) findViewById(R.id.mz_time);

        commentLayout = findViewById(R.id.comment_layout);

        contextAuthorImage = findViewById(R.id.context_author_image);
        contextAuthorName = findViewById(R.id.context_author_name);
        contextBuzzTime = findViewById(R.id.context_buzz_time);
        contextWrapper = findViewById(R.id.context_wrapper);
        contextAddImg = findViewById(R.id.context_add_img);
        contextMagazineName = findViewById(R.id.context_magazine_name);

        followWrapper = findViewById(R.id.followWrapper);
        followingIcon = findViewById(R.id.following);
        followButton = findViewById(R.id.follow);

        actionHeaderDivider = findViewById(R.id.action_header_divider);
        metaAuthorImage = findViewById(R.id.meta_author_image);
        bottomBtnsBar = findViewById(R.id.bottom_btns_bar);
        viewCountWrapper = findViewById(R.id.view_count_wrapper);
        viewCountText = findViewById(R.id.view_count);
        viewCountIcon = findViewById(R.id.view_count_icon);

        // Cards with the bottom bar get side and bottom margins from dimension resources, with
        // tablet values in place of the phone ones. setMargins takes left, top, right and bottom,
        // so the list_card_margin_top value is set as the bottom margin. getDimension returns
        // pixels as a float and the cast truncates, so 12.75 becomes 12.
        if(!isImageless) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentWrapper.getLayoutParams();

            int margin = (int) getContext().getResources()
                    .getDimension(R.dimen.list_card_margin_sides);
            int topMargin = (int) getContext().getResources()
                    .getDimension(R.dimen.list_card_margin_top);
            boolean tileView = DimenUtils.getInstance(getContext()).isTablet();
            if (tileView) {
                margin = (int) getContext().getResources()
                        .getDimension(R.dimen.list_card_margin_sides_hdp);
                topMargin = (int) getContext().getResources()
                        .getDimension(R.dimen.list_card_margin_top_hdp);
            }
            layoutParams.setMargins(margin, 0, margin, topMargin);
            bottomBtnsBar.setVisibility(View.VISIBLE);
        } else {
            bottomBtnsBar.setVisibility(GONE);
        }
        // The magazine name starts hidden, and bindContextHeader hides it again on every call.
        contextMagazineName.setVisibility(GONE);
    }

    /**
     * Acts only when the card properties exist and are initialized: it recomputes the card types,
     * reads the stored image height back and applies it through setImageViewHeight. The log tag
     * includes the post id, so the post must already be set, which bindPost does before calling
     * this.
     */
    private void applyCardProperties() {

        CardProperties properties = getCVProperties();
        if (properties != null && properties.isInitialized()) {
            Log.d(String.format("LNCV - %s", getPelnetoPost().getPostId()), String.format("Setting card types from card properties"));
            getCVProperties().setCardTypes();
            imageHeight = getCVProperties().getImageHeight();
            setImageViewHeight(imageHeight);
        }
    }


    /**
     * Chooses day or night colors and drawables, then applies them to the backgrounds, texts and
     * icon tints. The title keeps the light text color in day mode, and the metadata keeps the
     * dark button color in night mode, from the initial values above. The method is private and
     * called only from init, so it runs once per card, not on each bind.
     */
    private void applyTheme() {
        int backgroundColor;
        int titleColor = R.color.list_text_color_light;
        int summaryColor;
        int metaDataColor = R.color.bottom_btn_color_dark;
        int dividerColor;
        int tagIconColor;
        int unLikesIconColor;
        Drawable bgDrawable;
        Drawable corners;
        int commentTextColor;
        int whatsappTextColor;

        boolean isNightMode = isNightMode();

        if (isNightMode) {
            backgroundColor = R.color.recycle_bg_dark;
            titleColor = R.color.list_text_color_dark;
            summaryColor = R.color.list_summary_dark;
            dividerColor = R.color.list_divider_dark;
            bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_night);
            corners = ContextCompat.getDrawable(getContext(), R.drawable.tag_dotted_bg_dark);
            VectorDrawableCompat card360IconDrawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_action_360_list_dark, null);
            card360Icon.setImageDrawable(card360IconDrawable);
            tagIconColor = R.color.bottom_btn_color_dark;
            whatsappTextColor = R.color.bottom_btn_color_dark;
            commentTextColor = R.color.comment_of_article_night;
            unLikesIconColor = R.color.bottom_btn_color_dark;

        } else{

            backgroundColor = R.color.recycle_bg_light;
            summaryColor = R.color.list_summary_light;
            dividerColor = R.color.list_divider_light;
            metaDataColor = R.color.list_source_text_light;
            bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.feed_background_day);
            corners = ContextCompat.getDrawable(getContext(), R.drawable.tag_dotted_bg_light);
            VectorDrawableCompat card360IconDrawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_action_360_list, null);
            card360Icon.setImageDrawable(card360IconDrawable);
            whatsappTextColor = R.color.whatsapp_color_light;
            tagIconColor = R.color.list_text_color_light;
            commentTextColor = R.color.comment_of_article;
            unLikesIconColor = R.color.bottom_btn_color_light;

        }

        contentWrapper.setBackground(bgDrawable);
        tagText.setBackground(corners);
        // With the background cleared first, setBackgroundColor always creates a new ColorDrawable
        // instead of changing the color of one the layout may have set.
        cardRoot.setBackground(null);
        cardRoot.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));

        titleText.setTextColor(ContextCompat.getColor(getContext(), titleColor));
        summaryText.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        metadataText.setTextColor(ContextCompat.getColor(getContext(), metaDataColor));


        dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), dividerColor));
        likesCount.setTextColor(ContextCompat.getColor(getContext(), unLikesIconColor));
        unLikesCount.setTextColor(ContextCompat.getColor(getContext(), unLikesIconColor));

        shareIconText.setTextColor(ContextCompat.getColor(getContext(), unLikesIconColor));
        card360IconText.setTextColor(ContextCompat.getColor(getContext(), unLikesIconColor));
        descriptionText.setTextColor(ContextCompat.getColor(getContext(), commentTextColor));
        tagText.setTextColor(ContextCompat.getColor(getContext(), tagIconColor));
        authorNameText.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        timeText.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        nameText.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        metaText.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        contextAuthorName.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        contextMagazineName.setTextColor(ContextCompat.getColor(getContext(), summaryColor));
        contextBuzzTime.setTextColor(ContextCompat.getColor(getContext(), summaryColor));

        // SRC_ATOP paints the tint color over the icon wherever the icon has pixels, keeping its
        // shape and alpha. All bottom icons share this one filter, and the whatsapp icon gets its
        // own.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor
                (getContext(), unLikesIconColor), PorterDuff.Mode.SRC_ATOP);

        PorterDuffColorFilter whatsAppfilter = new PorterDuffColorFilter(ContextCompat.getColor
                (getContext(), whatsappTextColor), PorterDuff.Mode.SRC_ATOP);

        likesIcon.setColorFilter(filter);
        unLikesIcon.setColorFilter(filter);
        overflowIcon.setColorFilter(filter);
        shareIcon.setColorFilter(filter);
        whatsappIcon.setColorFilter(whatsAppfilter);
        addIcon.setColorFilter(filter);
        commentIcon.setColorFilter(filter);
        commentCount.setTextColor(ContextCompat.getColor(getContext(), unLikesIconColor));

        if (viewCountIcon != null) {
            viewCountIcon.setColorFilter(filter);
        }

        if (viewCountText != null) {
            viewCountText.setTextColor(ContextCompat.getColor(getContext(), unLikesIconColor));
        }

        // The follow colors read the global night setting directly rather than isNightMode. Only
        // night mode swaps the follow button's background drawable.
        int followMeIcon = 0;
        int followIcon = 0;
        if (SettingsModel.getInstance().getSettings().isNightModeEnabled()) {
            followIcon = ContextCompat.getColor(getContext(), R.color.White);
            followMeIcon = ContextCompat.getColor(getContext(), R.color.White);
            followButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.follow_white_night_button));
        } else {
            followIcon = ContextCompat.getColor(getContext(), R.color.primaryColor);
            followMeIcon = ContextCompat.getColor(getContext(), R.color.Black);
        }

        PorterDuffColorFilter followMeFilter = new PorterDuffColorFilter(followMeIcon, PorterDuff.Mode.SRC_ATOP);
        followingIcon.setColorFilter(followMeFilter);
        followButton.setTextColor(followIcon);

        actionHeaderDivider.setBackgroundColor(ContextCompat.getColor(getContext(), dividerColor));

    }

    /**
     * Shows the formatted comment count only for a non-null post with a positive total, and hides
     * it for zero, a negative total or null.
     */
    public void bindCommentCount(Post item) {
        if(item!=null && item.getTotal()>0){
            commentCount.setVisibility(VISIBLE);
            commentCount.setText(AppUtils.formatCount(item.getTotal(), 0));
        } else commentCount.setVisibility(GONE);
    }

    /**
     * The view count shows only on the myStories page and only when it is positive. The null
     * checks skip the change when the wrapper or text view was not found.
     */
    public void bindViewCount(Post item) {
        if (getPageType() != null && getPageType().equalsIgnoreCase("myStories")
                && item.getViewCount() > 0) {
            if(viewCountWrapper != null) {
                viewCountWrapper.setVisibility(VISIBLE);
                if (viewCountText != null) viewCountText.setText(AppUtils.formatCount(item.getViewCount(), 0));
            }
        } else {
            if(viewCountWrapper != null) viewCountWrapper.setVisibility(GONE);
        }
    }

    /**
     * Ignores taps until a feed actions handler is set, then dispatches on the view id using the
     * post and position stored by bindPost.
     */
    @Override
    public void onClick(View view) {
        if (getFeedActionsHandler() == null) return;
        switch (view.getId()) {
            case R.id.mz_author_image:
            case R.id.mz_author_name:
                // A post with no thumb, action or related item sends the tap to its source; any of
                // the three sends it to the author.
                if (getPelnetoPost().getThumb() == null && getPelnetoPost().getAction() == null && getPelnetoPost().getRelated() == null) {
                    getFeedActionsHandler().onSourceClick(getPelnetoPost(), getPosition());
                } else {
                    getFeedActionsHandler().onAuthorClick(getPelnetoPost(),getPosition());

                }
                break;
            case R.id.context_magazine_name:
                // A magazine tap needs language info with a non-blank magazine id; otherwise
                // nothing happens.
                if(getPelnetoPost().getLanguageInfo() != null && StringUtils.isNotBlank(getPelnetoPost().getLanguageInfo().getMagazineId())) {
                    getFeedActionsHandler().onContextMagazineClick(getPelnetoPost().getLanguageInfo().getMagazineId(), getPosition());
                }
                break;
            case R.id.mz_name:
                getFeedActionsHandler().onMagazineNameClick(getPelnetoPost(),getPosition());
                break;
            case R.id.meta_author_image:
            case R.id.list_card_metadata:
                // Metadata taps open the author when a thumb exists, which matches bindAuthorBlock
                // taking the label and avatar from the thumb first.
                if(getPelnetoPost().getThumb() != null) {
                    getFeedActionsHandler().onAuthorClick(getPelnetoPost(),getPosition());
                } else {
                    getFeedActionsHandler().onSourceClick(getPelnetoPost(), getPosition());
                }
                break;
            case R.id.whatsapp_wrapper:
                getFeedActionsHandler().onWhatsappShareClick(getPelnetoPost(),getPosition());
                break;
            case R.id.list_card_content_wrapper:
                // Top-news cards that are not highlighted open top news. Highlighted top-news
                // cards and all standard cards take the normal card path.
                if (viewType == 1 && !isHighlighted()) {
                    getFeedActionsHandler().onTopNewsClick(getPelnetoPost(),getPosition());
                } else {
                    getFeedActionsHandler().onCardClick(getPelnetoPost(), getPosition());
                }
                break;
            case R.id.list_card_image_wrapper:
                getFeedActionsHandler().onImageClick(getPelnetoPost(), getPosition());
                break;
            case R.id.list_card_tag_wrapper:
                // Uses the first tag, the same one bindTagLabel shows; that method hides this
                // wrapper when the tag list is empty.
                getFeedActionsHandler().onTagClick(getPelnetoPost(), getPelnetoPost().getTags().get(0),getPosition());
                break;
            case R.id.card_360_wrapper:
                getFeedActionsHandler().onCard360Click(getPelnetoPost(),getPosition());
                break;
            case R.id.card_add_wrapper:
                getFeedActionsHandler().onAddClick(getPelnetoPost(),getPosition());
                break;
            case R.id.comment_icon:
            case R.id.comment_count:
            case R.id.comment_wrapper:
                getFeedActionsHandler().onCommentClick(getPelnetoPost(),getPosition());
                break;

            case R.id.card_share_wrapper:
                getFeedActionsHandler().onShareClick(getPelnetoPost(),getPosition());
                break;


            case R.id.likesWrapper:
                getFeedActionsHandler().onLikeClick(getPelnetoPost(),getPosition());
                // bindLikes runs right after the handler so the like and unlike buttons are
                // redrawn from the store.
                bindLikes(getPelnetoPost());
                break;

            case R.id.unLikesWrapper:
                getFeedActionsHandler().onUnlikeClick(getPelnetoPost(),getPosition());
                bindLikes(getPelnetoPost());
                break;

            case R.id.context_author_name:
            case R.id.context_author_image:
                if (getPelnetoPost().getLanguageInfo() != null && StringUtils.isNotBlank(getPelnetoPost().getLanguageInfo().getAuthorId())) {
                    getFeedActionsHandler().onContextAuthorClick(getPelnetoPost().getLanguageInfo().getAuthorId() ,getPosition());
                }
                break;
            case R.id.follow:
                // Follow uses the thumb id and falls back to the source id. The button swaps to
                // the following icon at once, without waiting for the handler, and
                // bindContextHeader recomputes the state from the user profile on the next bind.
                if (getPelnetoPost().getThumb() != null && StringUtils.isNotBlank(getPelnetoPost().getThumb().getId())) {
                    getFeedActionsHandler().onFollowClick(getPelnetoPost().getThumb().getId(), getPosition());
                } else if(getPelnetoPost().getSource() != null && StringUtils.isNotBlank(getPelnetoPost().getSource().getId())){
                    getFeedActionsHandler().onFollowClick(getPelnetoPost().getSource().getId(), getPosition());
                }
                followButton.setVisibility(GONE);
                followingIcon.setVisibility(VISIBLE);
                break;
            case R.id.following:
                // Unfollow tries the ids in the same order as follow and swaps back to the follow
                // button at once.
                if (getPelnetoPost().getThumb() != null && StringUtils.isNotBlank(getPelnetoPost().getThumb().getId())) {
                    getFeedActionsHandler().onUnfollowClick(getPelnetoPost().getThumb().getId(), getPosition());
                } else if(getPelnetoPost().getSource() != null && StringUtils.isNotBlank(getPelnetoPost().getSource().getId())){
                    getFeedActionsHandler().onUnfollowClick(getPelnetoPost().getSource().getId(), getPosition());
                }
                followButton.setVisibility(VISIBLE);
                followingIcon.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * bindPost also schedules this for the card at position 0 after the configured delay. It plays
     * the fading animation on the current share icon, filled on compact cards, and on the foryou
     * page passes the post id to setLvh.
     */
    @Override
    public void onDetach() {
        FadingIconAnimator animator = new FadingIconAnimator(getContext(), getShareIconView());
        animator.setFilled(isCompact());
        animator.start();


        if (StringUtils.isNotBlank(getPageType()) &&
                getPageType().equalsIgnoreCase("foryou")) {
            AppPreferences.getInstance().setLvh(getPelnetoPost().getPostId());
        }


    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Hides the image and gives the summary the full weight of 1.0. bindImage puts 0.54 back on
     * the next bind.
     */
    public void collapseImage() {
        imageWrapper.setVisibility(GONE);
        if(summaryContainer != null) {
            LinearLayout.LayoutParams summeryLayoutParam = (LinearLayout.LayoutParams) summaryContainer.getLayoutParams();
            summeryLayoutParam.weight = 1.0f;
        }

    }

    public void resetExpanded() {
        isExpanded = false;
    }

    /**
     * Sets the icon returned by getShareIconView. Compact cards get the whatsapp art tinted with
     * the whatsapp color; other cards get the share art tinted with the night or day button color
     * from the global settings.
     */
    public void updateShareIcon() {
        int iconRes = isCompact() ? R.drawable.whatsapp_icon : R.drawable.ic_action_share_with_friends;
        ((ImageView) getShareIconView()).setImageDrawable(ContextCompat.getDrawable(getContext(), iconRes));
        // A non-compact card in night mode gets bottom_btn_color_dark, and any compact card gets
        // whatsapp_color_light whatever the night setting.
        int colorRes = !isCompact()
                ? SettingsModel.getInstance().getSettings().isNightModeEnabled() ? R.color.bottom_btn_color_dark
                : R.color.bottom_btn_color_light : R.color.whatsapp_color_light;
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) getShareIconView()).setColorFilter(filter);
    }

    /**
     * Maps a post to the size code setItems uses: -1 for a blank or unknown type and 2 for news
     * without media. News gets 1 on a magazine page with a changed story, or when featured while
     * extras are not purged and data saver is off, and 0 otherwise. Video gets 1 unless data saver
     * is on. Featured news on an ordinary page, with data saver off and purgeExtra false, gives 1.
     */
    public int getCardType(Post post, String pageType, boolean isStoryChanged, boolean clearCache, boolean purgeExtra) {
        if (StringUtils.isNotBlank(post.getType())) {
            if (post.getType().equalsIgnoreCase(CardType.NEWS.name())) {
                if (ListUtils.isEmpty(post.getItems())) {
                    return 2;
                }
                if (isMagazinePage(pageType, clearCache) && isStoryChanged
                        || post.isFeatured() && !purgeExtra && !DataSaver.getInstance().isEnabled()) {
                    return 1;
                }
                return 0;
            }
            if (post.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
                if (DataSaver.getInstance().isEnabled()) {
                    return 0;
                }
                return 1;
            }
        }
        return -1;
    }

    /**
     * True for followingmzfeed always, and for mzP only when includeMagazine is true; setItems
     * passes clearCache as that flag. Because && binds tighter than ||, the mzP case needs both of
     * its conditions.
     */
    private boolean isMagazinePage(String pageType, boolean includeMagazine) {
        return StringUtils.isNotBlank(pageType)
                && ("mzP".equals(pageType) && includeMagazine || "followingmzfeed".equals(pageType));
    }

    /**
     * Returns without binding when the layout was not inflated or the post is null. The order
     * matters. applyCardProperties applies the stored height before bindImage may replace
     * imageHeight for standard cards. bindFollowedHeader must run before the isOwnPost check
     * because bindTitleStyle sets that flag.
     */
    @Override
    public void bindPost(Post post, int position) {
        if (cardRoot == null) {
            return;
        }
        if (post == null) {
            return;
        }
        reset();
        // The post and position must be stored before the click listeners and handlers read them
        // through getPelnetoPost and getPosition.
        setPelnetoPost(post);
        setPosition(position);
        resetExpanded();
        setClickListeners();
        bindCard360(post);
        applyCardProperties();
        bindTitle(post);
        bindAuthorBlock(post);
        bindImage(post);
        bindLikes(post);
        bindTagLabel(post);
        bindViewCount(post);
        if (StringUtils.isNotBlank(getPageType()) && (getPageType().equalsIgnoreCase("followingmzfeed")
                || getPageType().equalsIgnoreCase("mzP") || getPageType().equalsIgnoreCase("favourite")
                || getPageType().equalsIgnoreCase("foryou"))) {
            bindFollowedHeader(post);
            loadAuthorImage(post);
            // The context header replaces the author image only on the following-magazine feed,
            // for cards with an image, with language info, and not marked as the user's own post.
            if (!isImageless && !isOwnPost && getPageType().equalsIgnoreCase("followingmzfeed")
                    && post.getLanguageInfo() != null) {
                authorImage.setVisibility(GONE);
                bindContextHeader(post);
            } else {
                contextWrapper.setVisibility(GONE);
                authorImage.setVisibility(VISIBLE);
            }
        } else {
            followedHeaderWrapper.setVisibility(GONE);
        }
        bindBottomButtons(post);
        updateShareIcon();
        // For the first card only, a handler on the current thread runs onDetach after the
        // shareAnimationTime preference, read as seconds, so 3 becomes 3000 ms. onDetach then
        // reads whatever post the view holds when the delay ends.
        if (getPosition() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FeedCardView2.this.onDetach();
                }
            }, TimeUnit.SECONDS.toMillis(AppPreferences.getInstance().getInt("shareAnimationTime")));
        }
    }

    /**
     * Clears the drawn bitmap so a recycled card does not show the previous post's image.
     */
    @Override
    public void onRecycle() {
        cardImage.setImageBitmap(null);
    }

    /**
     * Follows the same pattern as loadAuthorImage, with centerInside for a present URL. A blank
     * URL still goes through Glide so the fallback replaces an old avatar. contextAuthor must be
     * non-null.
     */
    private void loadContextAuthorImage(ContextAuthor contextAuthor) {
        String imageUrl = contextAuthor.getImageUrl();
        if (StringUtils.isNotBlank(imageUrl)) {
            GlideApp.with(contextAuthorImage.getContext()).load(imageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_user_no_image)
                            .error(R.drawable.ic_user_no_image).centerInside())
                    .transition(DrawableTransitionOptions.withCrossFade(300)).into(contextAuthorImage);
        } else {
            GlideApp.with(contextAuthorImage.getContext()).load(imageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_user_no_image)
                            .fallback(R.drawable.ic_user_no_image)
                            .error(R.drawable.ic_user_no_image))
                    .transition(DrawableTransitionOptions.withCrossFade(300)).into(contextAuthorImage);
        }
    }

    /**
     * Uses the plain summary first, then the HTML summary turned into text with every newline
     * removed, and hides the view when both are blank. Only the imageless case sets a limit of
     * three lines. Tablets use 16 sp for every language, and phones use 14 sp.
     */
    public void bindSummary(Post post, boolean hasImage) {
        summaryText.setVisibility(VISIBLE);
        if (StringUtils.isNotBlank(post.getSummary())) {
            summaryText.setText(post.getSummary());
        } else if (StringUtils.isNotBlank(post.getHtmlSummary())) {
            summaryText.setText(Html.fromHtml(post.getHtmlSummary()).toString().replaceAll("\n", ""));
        } else {
            summaryText.setVisibility(GONE);
        }
        if (!hasImage) {
            summaryText.setMaxLines(3);
        }
        if (DimenUtils.getInstance(getContext()).isTablet()) {
            if (!post.getLanguage().equalsIgnoreCase(Language.TAMIL.getValue())
                    && !post.getLanguage().equalsIgnoreCase(Language.MALAYALAM.getValue())) {
                summaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                summaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } else {
            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Returns a Glide target that draws into cardImage at a fixed size. getSize answers at once
     * with the given width and height, so Glide never waits for layout, and removeCallback has
     * nothing to remove. The lifecycle callbacks are empty.
     */
    public Target createImageTarget(final int width, final int height) {
        return new Target<Drawable>() {
            @Override
            public void onLoadFailed(Drawable drawable) {
                cardImage.setImageDrawable(drawable);
            }

            @Override
            public void onLoadStarted(Drawable drawable) {
                cardImage.setImageDrawable(drawable);
            }

            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                if (drawable != null) {
                    Log.d("NEWSCARD",
                            "widht: " + drawable.getIntrinsicWidth() + " height: " + drawable.getIntrinsicHeight());
                }
                // transition returns false when it did not set the drawable itself, for example
                // when no transition is configured, and the drawable is then set directly. The
                // DrawableImageViewTarget wraps cardImage as the view the transition draws into.
                if (!transition.transition(drawable, new com.bumptech.glide.request.target.DrawableImageViewTarget(cardImage))) {
                    cardImage.setImageDrawable(drawable);
                }
                cardImage.invalidate();
            }

            @Override
            public void getSize(SizeReadyCallback callback) {
                callback.onSizeReady(width, height);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
                // Glide calls this when the request is cleared and its resource may be freed, so
                // the view switches to the given placeholder and stops drawing the old image.
                cardImage.setImageDrawable(drawable);
            }

            @Override
            public Request getRequest() {
                // The request is kept on this card, so a fresh target still lets Glide find and
                // cancel the earlier request.
                return imageRequest;
            }

            @Override
            public void setRequest(Request request) {
                imageRequest = request;
            }

            @Override
            public void removeCallback(SizeReadyCallback callback) {}

            @Override
            public void onDestroy() {}

            @Override
            public void onStart() {}

            @Override
            public void onStop() {}
        };
    }

    /**
     * Computes imageHeight for standard cards by scaling the top item's aspect ratio to a 120 dp
     * width, capping it at maxImageHeight and converting the result to pixels. Without media, or
     * with a zero width or height, it falls back to the cap value with no dp conversion.
     */
    public void updateImageHeight(Post post) {
        if (viewType == 1) {
            // Once set for view type 1, the cap stays at 500 for later binds of this view.
            this.maxImageHeight = 500;
        }
        List<MediaItem> medias = post.getItems();
        if (ListUtils.isEmpty(medias)) {
            this.imageHeight = this.maxImageHeight;
            return;
        }
        MediaItem topItem = medias.get(0);
        if (topItem.getHeight() != 0 && topItem.getWidth() != 0) {
            // A 600 by 900 image gives 600 * 120 / 900 = 80, below the cap of 90, so 80 is kept.
            // Integer division truncates, so 500 by 900 gives 66. A 900 by 600 image gives 180,
            // which the cap cuts to 90.
            this.imageHeight = topItem.getHeight() * 120 / topItem.getWidth();
            this.imageHeight = this.imageHeight > this.maxImageHeight ? this.maxImageHeight : this.imageHeight;
            Resources resources = getResources();
            // The capped height is converted from dp to pixels. At a display density of 2.0, the
            // 80 of the example above becomes 160 px. Integer truncation applies to the cast.
            this.imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.imageHeight,
                    resources.getDisplayMetrics());
            return;
        }
        this.imageHeight = this.maxImageHeight;
    }

    /**
     * Has no body, so the first step of bindPost changes no state.
     */
    private void reset() {}
}
