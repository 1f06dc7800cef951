package com.pelneto.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.pelneto.views.MessageCardView6;

/**
 * Screen and card dimensions: dp to pixel conversion, and what kind of screen the app runs on
 * (getInstance(context)).
 */
public class DimenUtils {

    private static DimenUtils instance;

    private final Context context;

    private DimenUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DimenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DimenUtils(context);
        }
        return instance;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private DisplayMetrics metrics() {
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
}
