/*
 * Checks the home feed's server-sent special cards and the rewarded ad flow under Robolectric.
 * cards lays the feed out on a very tall screen so that every card is bound as a child, then
 * unwraps each child to the card view inside it, and card picks the first of a given class. The
 * share card test follows a tap to the share sheet and then to the event recorded in the shared
 * store. The rewarded ad test reads RewardedAdManager's private callback by reflection and calls
 * it in the order the ad SDK would, then checks the reward flag, the toast and the stored
 * "rewardedAds.shownAt" time.
 */
package com.pelneto;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.views.NativeAdCardView;
import com.pelneto.views.RecommendationsCard;
import com.pelneto.views.ShareMessageCardView;

import android.content.Intent;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.pelneto.activities.TransperentActivity;
import com.pelneto.ads.RewardedAdManager;
import com.pelneto.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;
import static com.pelneto.Screens.await;

/** Special cards and ads in the feed. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The card views the feed shows now, after laying it out on a tall screen. */
    private static List<View> cards(RecyclerView feed) {
        // A height of 20000 px makes the RecyclerView lay out every card instead of only the ones
        // a normal screen fits; only cards laid out this way are returned.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 20000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View v = feed.getChildAt(i);
            // Unwraps containers that have exactly one child until it reaches a FeedCardView or a
            // view with several children, so card can match on the card's own class.
            while (v instanceof android.view.ViewGroup && !(v instanceof com.pelneto.views.FeedCardView)
                    && ((android.view.ViewGroup) v).getChildCount() == 1)
                v = ((android.view.ViewGroup) v).getChildAt(0);
            cards.add(v);
        }
        return cards;
    }

    /**
     * Returns the first card of the type, or null when none is shown.
     */
    private static <T> T card(List<View> cards, Class<T> type) {
        for (View v : cards) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    @Test
    public void serverSpecialCardsShowAndShareAnswerReachesServer() throws Exception {
        Activity home = Screens.home();
        RecyclerView feed = Screens.homeFeed(home);
        assertNotNull("home should show its feed", feed);
        // The feed comes from the server asynchronously, so the test waits for the share card
        // before reading anything.
        await("the feed should show the server's share card", () -> card(cards(feed), ShareMessageCardView.class) != null);
        List<View> shown = cards(feed);
        ShareMessageCardView share = card(shown, ShareMessageCardView.class);
        assertEquals("Enjoying your news?", ((TextView) share.findViewById(R.id.list_mc_title)).getText().toString());
        assertNotNull("the recommended topics card should show", card(shown, RecommendationsCard.class));
        // the native ad can't load here: the code leaves its slot out of the feed
        assertTrue("a failed native ad should leave no ad card", card(shown, NativeAdCardView.class) == null);

        share.findViewById(R.id.message_card_button1).performClick();
        Screens.idle();
        // the card's action offers the app's link in the share sheet
        com.pelneto.fragments.ShareSheet sheet = null;
        // Scans the activity's fragments for the share sheet; if there are several, the last one
        // listed is used.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (f instanceof com.pelneto.fragments.ShareSheet) sheet = (com.pelneto.fragments.ShareSheet) f;
        assertNotNull("sharing the app should open the share sheet", sheet);
        assertTrue(sheet.getArguments().getString("shareUrl").endsWith("/get"));
        await("the share card's answer should reach the server", () -> {
            synchronized (store()) {
                // The answer is recorded as a card event whose "uh" field is "vsc_share_app"; it
                // reaches the store asynchronously, hence the poll.
                for (Map<String, Object> e : store().cardEvents)
                    if ("vsc_share_app".equals(e.get("uh"))) return true;
                return false;
            }
        });
        // After the answer, a fresh layout must contain no share card.
        assertTrue("the answered card should leave the feed", card(cards(feed), ShareMessageCardView.class) == null);
    }

    /** What the ad SDK calls while its rewarded ad plays; the test says how far the user watched. */
    private static RewardedAdCallback playing(RewardedAdManager manager) throws Exception {
        // Reads the private field rewardedAdCallback by name, so renaming it makes this throw
        // NoSuchFieldException; the field must already be set when the ad screen is built.
        java.lang.reflect.Field f = RewardedAdManager.class.getDeclaredField("rewardedAdCallback");
        f.setAccessible(true);
        return (RewardedAdCallback) f.get(manager);
    }

    @Test
    public void rewardedAdRewardsOnlyWhenWatchedToTheEnd() throws Exception {
        Activity home = Screens.home();
        RewardedAdManager manager = RewardedAdManager.getInstance(home);
        // the ad screen as the rewarded card opens it (type 5); an ad closed early earns nothing
        Activity ad = Robolectric.buildActivity(TransperentActivity.class,
                new Intent().putExtra("type", 5)).setup().get();
        playing(manager).onRewardedAdOpened();
        // Opened and then closed with no reward callback in between, which counts as closed early.
        playing(manager).onRewardedAdClosed();
        assertTrue("closing the ad should close its screen", ad.isFinishing());
        assertFalse("an ad closed early must not reward", manager.isRewardEarned());
        // Zero means no reward time was ever stored under "rewardedAds.shownAt".
        assertEquals(0L, AppPreferences.getInstance().getLong("rewardedAds.shownAt"));

        // watched to the end: the reward starts the ad-free window, which holds on the next check
        ad = Robolectric.buildActivity(TransperentActivity.class, new Intent().putExtra("type", 5)).setup().get();
        playing(manager).onRewardedAdOpened();
        // The reward carries type "day" and amount 1; it arrives before the close, as it would
        // when the ad is watched to the end.
        playing(manager).onUserEarnedReward(new RewardItem() {
            public String getType() {
                return "day";
            }

            public int getAmount() {
                return 1;
            }
        });
        playing(manager).onRewardedAdClosed();
        assertTrue(manager.isRewardEarned());
        assertEquals(home.getString(R.string.rewarded_ad_earned), ShadowToast.getTextOfLatestToast());
        // Runs the eligibility check again; the stored time keeps the reward earned.
        manager.updateRewardEligibility();
        assertTrue("the ad-free window should hold after the reward", manager.isRewardEarned());
        assertTrue(AppPreferences.getInstance().getLong("rewardedAds.shownAt") > 0);
    }
}
