/*
 * Steps through a feed's ad slots one at a time. configure builds two parallel lists, feed
 * positions and ad posts, from the config and the server's ad data. prepareNextAd then moves an
 * index through them to set the current post and its feed offset. Requesting, checking and
 * fetching an ad go to the AdCache chosen for the current post, and fetchCurrentAd attaches the
 * popped entry to that post. Pausing, resuming and destroying act on the post that was current
 * before the last advance.
 */
package com.pelneto.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.pelneto.ads.AdCache.AdEntry;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.Post;
import com.pelneto.data.json.FeedItemJson;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AdsManager {
    /**
     * -1 means not started; the first prepareNextAd moves it to 0. It indexes adPositions and
     * adPosts alike.
     */
    private int currentIndex = -1;
    /**
     * Feed index of the current ad slot, with adOffset included; getTotalOffset adds the scroll
     * offset to it.
     */
    private int currentOffset;
    private List<Integer> adPositions;
    private List<Post> adPosts;
    private int adPostCount;
    private Post currentPost;
    private AdDataResponse specialCards;
    private Context context;
    private AdConfig adConfig;
    private int adOffset = 0;
    private Post previousPost;
    private int scrollOffset;
    /**
     * Repeat positions are generated until the last one reaches this value, so set it before
     * configure.
     */
    private int maxPosition = 0;
    private int adPosition;
    private boolean active;
    private int adMode = 1;
    /**
     * Decides whether listeners go into the cache's secondary slot or its primary slot.
     */
    private boolean secondaryPool = false;
    private boolean endReached;
    /**
     * Holds the positions passed to recordAdPosition, kept sorted for the floor and ceiling
     * lookups.
     */
    private TreeSet<Integer> adPositionSet = new TreeSet<>();
    private AdsListener listener = null;

    public AdsManager(Context context, AdDataResponse adData) {
        super();
        setup(context, adData);
    }

    public AdsManager(Context context, AdDataResponse adData, boolean secondaryPool) {
        super();
        this.secondaryPool = secondaryPool;
        setup(context, adData);
    }

    private void setup(Context context, AdDataResponse adData) {
        this.specialCards = adData;
        this.context = context;
    }

    /**
     * Acts on previousPost, the post that was current before the last prepareNextAd. A
     * NativeExpressAdView is destroyed before the entry drops its view.
     */
    public void destroyCurrentAd() {
        if(previousPost == null) {
            return;
        }

        AdEntry adEntry = previousPost.getMedia();
        if(adEntry == null) {
            return;
        }
        View view = adEntry.view;

        if(view != null) {
            if(view instanceof NativeExpressAdView) {
                ((NativeExpressAdView) view).destroy();
            }

            adEntry.destroyView();
        }
    }

    public void start() {
        this.active = true;
    }

    /**
     * Skips the request when there is no current post, the end is reached, a reward has been
     * earned, no cache serves the post, or a request is already running.
     */
    public void requestAd(Activity activity) {
        if(currentPost == null || endReached) {
            Log.i("AdsManager", "RA: Current AdPost is null or endReached, not requesting ad");
            return;
        }

        if(RewardedAdManager.getInstance(context).isRewardEarned()) {
            Log.i("AdsManager", "RA: Current AdPost is null or endReached, not requesting ad");
            return;
        }

        AdCache cache = AdCache.getCache(currentPost);

        if(cache == null) {
            return;
        }

        if(cache.isRequestInProgress(context, currentPost)) {
            Log.i("AdsManager", "RA: Ad request in progress, not requesting ad");
            return;
        }

        if(cache instanceof AdMobPool) {
            cache.requestAd(activity, currentPost);
        } else {
            cache.requestAd(activity, currentPost);
        }
    }

    /**
     * A slot 5 post needs no cached ad and is returned unchanged. Otherwise the cache's entry is
     * popped and set as the post's media, and the post is returned even when nothing was popped.
     */
    public Post fetchCurrentAd() {
        int adType = AdUtils.getAdSlot(currentPost);
        if(adType == 5) {
            return currentPost;
        }

        AdCache cache = AdCache.getCache(currentPost);
        if(cache == null) {
            return null;
        }

        AdEntry adEntry = cache.popEntry(context, currentPost);
        if(adEntry != null) {
            if(currentPost != null) {
                Log.d("AdsManager", "FCAP: Retrieved AdView is not null, setting it to current ad post");
                currentPost.setMedia(adEntry);
            }
        }

        return currentPost;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public List<Integer> getAdPositions() {
        return adPositions;
    }

    public int getAdPostCount() {
        return adPostCount;
    }

    public int getTotalOffset() {
        return this.currentOffset + scrollOffset;
    }

    public Post getCurrentPost() {
        return currentPost;
    }

    /**
     * Returns the position at the current index plus adOffset; for example, position 8 with offset
     * 2 gives 10. Returns -1 when no positions exist. prepareNextAd calls it only after checking
     * that the index is in range.
     */
    public int getCurrentAdIndex() {
        if(ListUtils.isEmpty(adPositions)) {
            return -1;
        }

        return adPositions.get(currentIndex) + adOffset;
    }

    public Post getCurrentAdPost() {
        if(ListUtils.isEmpty(adPosts)) {
            return null;
        }

        return adPosts.get(currentIndex);
    }

    public int getAdPosition() {
        return this.adPosition;
    }

    /**
     * Slot 5 posts always count as ready. Otherwise readiness comes from the post's cache, and it
     * is false when there is no cache.
     */
    public boolean isCurrentAdReady() {
        if(currentPost == null) {
            Log.d("AdsManager", "ICAR: Current AdPost is null, ad not ready");
            return false;
        }

        int adType = AdUtils.getAdSlot(currentPost);
        if(adType == 5) {
            return true;
        }

        AdCache cache = AdCache.getCache(currentPost);
        if(cache != null) {
            boolean adLoaded = cache.isAdLoaded(context, currentPost);
            Log.d("AdsManager", "ICAR: Current AdPost AdView is null, ad ready? " + adLoaded);
            return adLoaded;
        }

        return false;
    }

    public boolean isAdRequestInProgress() {
        if(currentPost == null) {
            Log.d("AdsManager", "ICARIP: Current AdPost is null, ad request not in progress");
            return false;
        }

        AdCache cache = AdCache.getCache(currentPost);

        if(cache != null) {
            boolean adRequestInProgress = cache.isRequestInProgress(context, currentPost);
            Log.d("AdsManager", "ICARIP: Current AdPost AdView is null, ad request in progress? " + adRequestInProgress);
            return adRequestInProgress;
        }

        return false;
    }

    public boolean isInactive() {
        return (!this.active);
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isEndReached() {
        return endReached;
    }

    public void pauseCurrentAd() {
        if(previousPost == null) {
            return;
        }

        AdEntry adEntry = previousPost.getMedia();
        if(adEntry == null) {
            return;
        }
        View adView = adEntry.view;

        if(adView != null) {
            if(adView instanceof NativeExpressAdView) {
                ((NativeExpressAdView) adView).pause();
            }
        }
    }

    /**
     * configure must run first, because adPositions is read without a null check. Returns false
     * only when there is no ad data. Running past the last slot sets endReached but still returns
     * true and keeps the current post.
     */
    public boolean prepareNextAd() {
        if(specialCards == null) {
            Log.d("AdsManager", "PNA: SpecialCards is null, not preparing next ad");
            return false;
        }

        currentIndex++;

        {
            if ((currentIndex) < adPositions.size()) {
                currentOffset = getCurrentAdIndex();
                previousPost = currentPost;
                currentPost = getCurrentAdPost();
            } else {
                Log.d("AdsManager", "PNA: CurrentAdPost is null, setting endReached to true");
                endReached = true;
            }
        }

        return true;
    }

    /**
     * Rewinds to the first slot using the existing lists, which are not rebuilt. adPosition is
     * cleared only once a config has been set.
     */
    public void reset() {
        scrollOffset = 0;
        currentIndex = -1;
        if(adConfig != null) {
            adPosition = -1;
        }
        endReached = false;
        prepareNextAd();
    }

    public void resumeCurrentAd() {
        if(previousPost == null) {
            return;
        }

        AdEntry adEntry = previousPost.getMedia();
        if(adEntry == null) {
            return;
        }
        View adView = adEntry.view;

        if(adView != null) {
            if(adView instanceof NativeExpressAdView) {
                ((NativeExpressAdView) adView).resume();
            }
        }
    }

    public void addOffset(int offset) {
        this.scrollOffset += offset;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
    }

    public void setAdOffset(int offset) {
        this.adOffset = offset;
    }

    public void recordAdPosition(int adPosition) {
        this.adPosition = adPosition;
        adPositionSet.add(adPosition);
    }

    /**
     * The mode must be read before buildAdPositions, which branches on it. The manager is
     * activated and moved to the first slot only if at least one ad post was found.
     */
    public void configure(AdConfig adConfig) {
        this.adConfig = adConfig;
        adPosition = -1;
        adMode = adConfig.getAdMode();
        buildAdPositions();
        if(getAdPostCount() > 0) {
            this.active = true;
            prepareNextAd();
        }
    }

    /**
     * Rebuilds both lists from scratch, so a repeated call discards the earlier slots. Both lists
     * stay empty when the server sends no posts.
     */
    public void buildAdPositions() {
        adPostCount = 0;
        adPositions = new ArrayList<>();
        adPosts = new ArrayList<>();

        List<Post> posts = specialCards.getPosts();
        List<Integer> positions = specialCards.getPositions();

        if (ListUtils.isEmpty(posts)) {
            return;
        }

        // In computed mode, ad posts are taken in feed order until maxAdCount is reached. With a
        // cap of 0 the equality never holds, so every ad post is taken.
        if (adMode != 2) {
            int firstAd = adConfig.getFirstAdIndex();

            int adCount = adConfig.getMaxAdCount(); // MAX ADS ALLOWED IN THE DECK
            int i = 0;
            while (i < posts.size()) {
                Post adPost = posts.get(i);
                if ((adPost != null) && FeedItemJson.isAdvertisement(adPost)) {
                    adPosts.add(adPost);
                    adPostCount++;
                    if (adPostCount == adCount) {
                        break;
                    }
                }

                i++;
            }

            if (adPostCount == 0) {
                return;
            }

            // When there are too few ads, the last ad post is repeated up to the cap; for example,
            // ads A and B with a cap of 5 give A, B, B, B, B.
            if (adPostCount < adCount) {
                Post postWithAd = adPosts.get(adPostCount - 1);
                do {
                    adPosts.add(postWithAd);
                    adPostCount++;
                } while (adPostCount < adCount);
            }

            adPositions.add(firstAd);

            if (adConfig.getSecondAdIndex() > 0) {
                // The second index is inserted at 1 after the first. A third index is appended
                // after whichever entries are present.
                adPositions.add(1, adConfig.getSecondAdIndex());
            }

            if (adConfig.getThirdAdIndex() > 0) {
                adPositions.add(adConfig.getThirdAdIndex());
            }

            // Steps forward from the last fixed position by the interval until maxPosition is
            // passed or maxAdCount entries are held, and the step that passes maxPosition is still
            // added. For example, first 3, second 8, interval 5, max position 20 and cap 5 give 3,
            // 8, 13, 18, 23.
            int lastAdPos = adPositions.get(adPositions.size() - 1);

            while (lastAdPos < this.maxPosition) {
                lastAdPos += adConfig.getRepeatInterval();
                if (adPositions.size() == adCount) {
                    break;
                }
                adPositions.add(lastAdPos);
            }
            // Drops trailing positions that have no ad post, so the two lists keep the same
            // length.
            while (adPositions.size() > adPosts.size()) {
                adPositions.remove(adPositions.size() - 1);
            }
        } else {
            // In server mode, positions come from the list parallel to posts, with no cap and no
            // padding. That list must have at least as many entries as posts.
            for (int i = 0; i < posts.size(); i++) {
                Post adPost = posts.get(i);
                int position = positions.get(i);

                if (FeedItemJson.isAdvertisement(adPost)) {
                    adPostCount++;
                    adPositions.add(position);
                    adPosts.add(adPost);
                }
            }
        }
    }

    /**
     * The cache is found from the current post at call time, as in registerListener. The stored
     * reference is cleared only if it is this listener.
     */
    public void unregisterListener(AdsListener listener) {
        AdCache adCache = AdCache.getCache(getCurrentPost());

        if(adCache == null) {
            return;
        }

        if(secondaryPool) {
            adCache.removeSecondaryListener(listener);
        } else {
            adCache.removePrimaryListener(listener);
        }
        if(this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * TreeSet.ceiling returns null when no recorded position is at or above the argument. Unboxing
     * that null throws, and the catch turns it into -1. For example, with 4 and 10 recorded, 5
     * gives 10 and 11 gives -1.
     */
    public int ceilingAdPosition(int adPosition) {
        try {
            return adPositionSet.ceiling(adPosition);
        } catch (NullPointerException exc) {
            // no recorded position at or above the given one
        }

        return -1;
    }

    public void registerListener(AdsListener listener) {
        AdCache adCache = AdCache.getCache(getCurrentPost());

        if(adCache == null) {
            return;
        }

        if(secondaryPool) {
            adCache.setSecondaryListener(listener);
        } else {
            adCache.setPrimaryListener(listener);
        }

        this.listener = listener;
    }

    /**
     * Works like ceilingAdPosition but looks downward: with 4 and 10 recorded, 5 gives 4 and 3
     * gives -1.
     */
    public int floorAdPosition(int adPosition) {
        try {
            return adPositionSet.floor(adPosition);
        } catch (NullPointerException exc) {
            // no recorded position at or below the given one
        }

        return -1;
    }
}
