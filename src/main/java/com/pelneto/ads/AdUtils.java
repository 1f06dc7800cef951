/*
 * Reads ad details from a Post and turns them into ad sizes and cache keys. The post's first media
 * item carries the ad: its URL is the ad unit id and its width and height give the creative size.
 * The post's level gives the slot and its priority the type. Sizes are built for both the Facebook
 * Audience Network and Google Mobile Ads libraries, and getPostMapKey picks which kind of size
 * feeds the key.
 */
package com.pelneto.ads;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.AdSize;
import com.pelneto.activities.ui.snap.AlignedSnapHelper;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.views.NativeAdCardView;

import java.util.List;

public class AdUtils {
    private static final String logTag = "com.pelneto.c.a";

    static String getUserKey() {
        return AppUtils.getDeviceId();
    }

    /**
     * Width stays -1 unless a positive width is given. Outside slot 1, width and height are
     * returned as they are.
     */
    static AdSize createFacebookAdSize(Context context, int adWidth, int adHeight, int adSlot) {
        int width = -1;
        int height = adHeight;

        if(adWidth > 0) {
            width = adWidth;
        }

        if(adSlot == 1) {
            DimenUtils.getInstance(context).getScreenWidth();
            int maxAdWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            // Height -1 means no creative height. Short screens, at most the snap helper's base
            // height, and TVs fall back to 300x250. Other screens get the full width, with a
            // height capped both by the space left under the offset, the header paddings and 30,
            // and by 480/320 of the width.
            if(height == -1) {
                if(DeviceProfile.getInstance().getHeightDp() <= AlignedSnapHelper.Companion.getDefaultBaseHeight() || DeviceProfile.getInstance().isTv()) {
                    width = 300;
                    height = 250;
                } else {
                    int height1 = AlignedSnapHelper.Companion.getOffsetDp() + (NativeAdCardView.headerPadding * 2) + 30;
                    height1 = Math.min((int) DeviceProfile.getInstance().getHeightDp() - height1, (maxAdWidth * 480)/320);
                    return new AdSize(maxAdWidth, height1);
                }
            }

            // Rescales to the full pixel width and keeps the ratio; for example, 300x250 on a
            // 1080-pixel screen gives 1080x900.
            int adHeight1 = (height * maxAdWidth)/width;
            return new AdSize(maxAdWidth, adHeight1);
        }

        return new AdSize(width, height);
    }

    /**
     * Returns null when the post is null or its item list is missing or empty; otherwise returns
     * the first item.
     */
    public static MediaItem getFirstAdData(Post post) {
        if(post == null) {
            return null;
        }

        List<MediaItem> mediaItems = post.getItems();
        if(ListUtils.isEmpty(mediaItems)) {
            return null;
        }

        return mediaItems.get(0);
    }

    /**
     * Makes the same choices as createFacebookAdSize, with two differences: the tall-screen case
     * uses the device width in dp, and 300x250 and creative sizes pass through unscaled. A width
     * of -1 is the library's full-width value.
     */
    static com.google.android.gms.ads.AdSize createAdMobSize(Context context, int adWidth, int adHeight, int adSlot) {
        int width = -1;
        int height = adHeight;

        if(adWidth > 0) {
            width = adWidth;
        }

        if(adSlot == 1) {
            DimenUtils.getInstance(context).getScreenWidth();
            int maxAdWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int deviceWidth = (int) DeviceProfile.getInstance().getWidthDp();

            if(height == -1) {
                if(DeviceProfile.getInstance().getHeightDp() <= AlignedSnapHelper.Companion.getDefaultBaseHeight() || DeviceProfile.getInstance().isTv()) {
                    width = 300;
                    height = 250;
                } else {
                    int height1 = AlignedSnapHelper.Companion.getOffsetDp() + (NativeAdCardView.headerPadding * 2) + 30;
                    // For example, a 400x800 dp device gets min(800 minus the offsets, 400*480/320
                    // = 600).
                    height1 = Math.min((int) DeviceProfile.getInstance().getHeightDp() - height1, (deviceWidth * 480)/320);
                    return new com.google.android.gms.ads.AdSize(deviceWidth, height1);
                }
            }

            return new com.google.android.gms.ads.AdSize(width, height);
        }

        return new com.google.android.gms.ads.AdSize(width, height);
    }

    public static AdSize createFacebookAdSizeForPost(Context context, MediaItem mediaItem,
                                                     int adSlot) {
        if(mediaItem == null) {
            return createFacebookAdSize(context, 0, 0, adSlot);
        }

        return createFacebookAdSize(context, mediaItem.getWidth(), mediaItem.getHeight(), adSlot);
    }

    public static com.google.android.gms.ads.AdSize createAdMobSizeForPost(Context context, MediaItem mediaItem,
                                                                           int adSlot) {
        if(mediaItem == null) {
            return createAdMobSize(context, 0, 0, adSlot);
        }

        return createAdMobSize(context, mediaItem.getWidth(), mediaItem.getHeight(), adSlot);
    }

    /**
     * The post's level serves as the ad slot; a null post gives 0.
     */
    public static int getAdSlot(Post post) {
        if(post == null) {
            return 0;
        }

        return post.getLevel();
    }

    /**
     * Type 4 posts are keyed from their Facebook size and all other types from their AdMob size.
     * Both keys have the form unitId_width_height.
     */
    static String getPostMapKey(Context context, Post post) {
        if(post == null) {
            return null;
        }

        MediaItem adMediaItemData = getFirstAdData(post);
        String adUnitId = getAdUnitId(adMediaItemData);
        int postType = getPostType(post);

        if(postType == 4) {
            return createPostMapKey(context, post);
        }

        return buildAdMobMapKey(context, adUnitId, createAdMobSizeForPost(context, adMediaItemData, getAdSlot(post)));
    }

    public static int getPostType(Post post) {
        if(post == null) {
            return 0;
        }

        return post.getPriority();
    }

    public static String getAdUnitId(MediaItem adMediaItemData) {
        if(adMediaItemData == null) {
            return null;
        }

        return adMediaItemData.getUrl();
    }

    /**
     * A null or empty id becomes empty text, and a missing size or context gives 0 and 0, so the
     * key is never null; with nothing known the key is _0_0. Sizes are measured in pixels for the
     * given context.
     */
    static String buildAdMobMapKey(Context context, String adUnitId, com.google.android.gms.ads.AdSize adSize) {
        if(TextUtils.isEmpty(adUnitId)) {
            adUnitId = "";
        }

        int width = 0;
        int height = 0;

        if(adSize != null && context != null) {
            width = adSize.getWidthInPixels(context);
            height = adSize.getHeightInPixels(context);
        }

        String key = String.format("%s_%s_%s", adUnitId, width, height);
        Log.d(logTag, String.format("Map key is %s", key));

        return key;
    }

    /**
     * In this Facebook overload, width and height are used as stored and no context is needed; for
     * example, id u1 at 1080x900 gives u1_1080_900.
     */
    static String buildAdMobMapKey(Context context, String adUnitId, AdSize adSize) {
        if(TextUtils.isEmpty(adUnitId)) {
            adUnitId = "";
        }

        int width = 0;
        int height = 0;

        if(adSize != null) {
            width = adSize.getWidth();
            height = adSize.getHeight();
        }

        String key = String.format("%s_%s_%s", adUnitId, width, height);
        Log.d(logTag, String.format("Map key is %s", key));

        return key;
    }

    static String createPostMapKey(Context context, Post post) {
        if(post == null) {
            return null;
        }

        MediaItem adMediaItemData = getFirstAdData(post);
        String adUnitId = AdUtils.getAdUnitId(adMediaItemData);
        return buildAdMobMapKey(context, adUnitId, createFacebookAdSizeForPost(context, adMediaItemData, AdUtils.getAdSlot(post)));
    }
}
