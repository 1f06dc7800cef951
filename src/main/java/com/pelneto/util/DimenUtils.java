/*
 * Serves two roles. The first is an application-context singleton that answers screen questions
 * from the current Resources on each call. The second is a set of static factories that pick and
 * size feed card views for a Post. The createCard overloads differ by their third argument: only
 * the two-argument one looks at the post's type, and the others choose by the caller's feed.
 * getCardProperties fills CardProperties from the display metrics and the media size, then relies
 * on its initialize() for the scaled image size.
 */
package com.pelneto.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.pelneto.cards.CardProperties;
import com.pelneto.data.CardType;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.views.AdCardView;
import com.pelneto.views.BuzzCardView;
import com.pelneto.views.ChangeCityCardView;
import com.pelneto.views.FeedCardView;
import com.pelneto.views.FeedCardView2;
import com.pelneto.views.MessageCardView;
import com.pelneto.views.MessageCardView6;
import com.pelneto.views.NativeAdCardView;
import com.pelneto.views.NotificationCardView;
import com.pelneto.views.PhotoCardView;
import com.pelneto.views.RecommendationsCard;
import com.pelneto.views.RewardedCardView;
import com.pelneto.views.ShareMessageCardView;
import com.pelneto.views.VideoPostCardView;
import com.pelneto.views.WebCardView;

/**
 * Screen and card dimensions: dp to pixel conversion, and what kind of screen the app runs on
 * (getInstance(context)).
 */
public class DimenUtils {

    private static DimenUtils instance;

    private final Context context;

    private DimenUtils(Context context) {
        // The singleton holds the application context, never an Activity; the first caller's
        // context fixes the instance for the whole process.
        this.context = context.getApplicationContext();
    }

    public static synchronized DimenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DimenUtils(context);
        }
        return instance;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private DisplayMetrics metrics() {
        // Metrics are read fresh on each call, so the width follows rotation.
        return context.getResources().getDisplayMetrics();
    }

    /** Width of the screen in pixels, in the current orientation. */
    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** Smallest side of at least 600 dp (a 7" tablet or larger). */
    public boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Longer side at least 768 dp and shorter side at least 600 dp, as cards.DeviceProfile judges it. */
    public boolean isLargeScreen() {
        Configuration config = context.getResources().getConfiguration();
        // Taking max and min gives the same answer in portrait and landscape: 800x1280 dp gives
        // max 1280 and min 800, so true; 360x740 gives false.
        int max = Math.max(config.screenWidthDp, config.screenHeightDp);
        int min = Math.min(config.screenWidthDp, config.screenHeightDp);
        return max >= 768 && min >= 600;
    }

    /** The user chose a font scale above normal. */
    public boolean isLargeText() {
        return context.getResources().getConfiguration().fontScale > 1.0f;
    }

    /** hdpi or denser. */
    public boolean isHighDensity() {
        return metrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    /** A message card (empty list, error, retry) with a title, a text and an icon (key or server path). */
    public static MessageCardView6 createMessageCard(Context context, MessageCardView6.CardType type,
                                                     String title, String text, String imageKey) {
        MessageCardView6 card = new MessageCardView6(context, title, text, imageKey);
        card.setType(type);
        return card;
    }

    /** A message card that can also offer to write a story; the fragment gets that request. */
    public static MessageCardView6 createMessageCard(Context context, MessageCardView6.CardType type,
                                                     String title, String text, String imageKey,
                                                     boolean showAddStoryButton, Fragment fragment) {
        MessageCardView6 card = new MessageCardView6(context, title, text, imageKey, showAddStoryButton, fragment);
        card.setType(type);
        return card;
    }

    /** The card that shows a post of this type; news and unknown types get the list card. */
    public static FeedCardView createCard(Context context, Post post) {
        CardType type;
        try {
            // String.valueOf turns a null type into "null" and toUpperCase into "NULL", which
            // matches no constant, so null and any unknown name fall back to NEWS instead of
            // throwing.
            type = CardType.valueOf(String.valueOf(post.getType()).toUpperCase());
        } catch (IllegalArgumentException e) {
            type = CardType.NEWS;
        }
        switch (type) {
            case ADVERTISEMENT:
                // Slot 5 is the rewarded ad's card (AdsManager hands it out with no cached ad).
                return post.getLevel() == 5 ? new RewardedCardView(context) : new NativeAdCardView(context);
            case SPONSORED:
                return new AdCardView(context);
            case VIDEO:
                return new VideoPostCardView(context);
            case BUZZ:
            case BUZZ_IMAGE:
            case BUZZ_VIDEO:
            case BUZZ_CAROUSEL:
            case BUZZ_NEWS:
            case BUZZ_RETWEET:
                // All six buzz types share one card view, created with the same fixed arguments.
                return new BuzzCardView(context, 0, false);
            case PHOTO:
            case JRN_PHOTO:
                return new PhotoCardView(context);
            case WEB_CARD:
                return new WebCardView(context);
            case ACTION:
                return new NotificationCardView(context);
            case RECOMMENDATIONS:
                return new RecommendationsCard(context);
            case SHARING:
                return new ShareMessageCardView(context);
            case MESSAGE:
                return new MessageCardView(context);
            default:
                return new FeedCardView2(context);
        }
    }

    /**
     * The list card in the given layout (1: top-news layout, others: the normal list layout); a city
     * feed's change-city placeholder (PlaceholderCards) gets its own card.
     */
    public static FeedCardView createCard(Context context, Post post, int viewType) {
        // The match is on the post id; every other post gets FeedCardView2 in the requested
        // layout, whatever its type.
        if ("changeCityCard".equals(post.getPostId())) return new ChangeCityCardView(context);
        return new FeedCardView2(context, viewType);
    }

    /** The card of a video feed (top videos), with its play icon. */
    public static FeedCardView createCard(Context context, Post post, boolean showPlayIcon) {
        // The post is not read here; every call returns a video card.
        return new VideoPostCardView(context, showPlayIcon);
    }

    /** The card of a post in the notifications and shared-with-me feeds. */
    public static FeedCardView createCard(Context context, Post post, String feedType) {
        // Neither the post nor feedType changes the result.
        return new NotificationCardView(context);
    }

    /**
     * The sizes of a feed card on this screen, in pixels: the card spans the screen width less
     * marginDp on each side; its image is the media's size scaled to the card width (16:9 when the
     * media or its size is unknown), which is also the size of the big image card and of the
     * overrides; a thumbnail is a third of the card wide at 4:3; a header name may take half the
     * card.
     */
    public static CardProperties getCardProperties(Context context, MediaItem item, int marginDp) {
        CardProperties p = new CardProperties();
        p.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        p.extraMargin = dpToPx(context, marginDp);
        // Margins come off both sides: a 1080 px screen with 8 dp at density 3 leaves 1080 - 2*24
        // = 1032 px.
        p.cardWidth = p.screenWidth - 2 * p.extraMargin;
        // Both sides must be positive; media with a zero or missing dimension uses 16 by 9 as its
        // size, which keeps the ratio.
        if (item != null && item.getWidth() > 0 && item.getHeight() > 0) {
            p.imageWidth = item.getWidth();
            p.imageHeight = item.getHeight();
        } else {
            p.imageWidth = 16;
            p.imageHeight = 9;
        }
        // Runs after cardWidth and the image size are set; scaledWidth and scaledHeight are read
        // only after this call.
        p.initialize();
        p.width = p.cardWidth;
        p.imageCardWidth = p.overrideWidth = p.scaledWidth;
        p.imageCardHeight = p.overrideHeight = p.scaledHeight;
        // Uses integer division: a 1032 px card gives a 344 x 258 thumbnail and a 516 px name
        // limit.
        p.thumbWidth = p.cardWidth / 3;
        p.thumbHeight = p.thumbWidth * 3 / 4;
        p.maxNameWidth = p.cardWidth / 2;
        return p;
    }
}
