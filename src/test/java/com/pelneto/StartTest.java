/*
 * Drives an app's first run on a Robolectric device and checks every screen it reaches. The test
 * starts the splash activity, taps a control with touch, and takes the activity the tap led to
 * from Screens.followNext, asserting its class. Both touch and the check in assertUsable place
 * views in window coordinates from getLocationInWindow, so a tap lands where a control is drawn
 * and bounds are compared with the decor view's size. findFaults walks the view tree and gathers
 * messages in a set, which assertUsable reports all at once.
 */
package com.pelneto;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.OnBoardActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: the launcher activity routes a first run to the language choice, and on to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A user's first taps on a phone of 360 by 740 dp: the language, each of Home's tabs, a story.
     * Every control and text each screen shows has a size and lies on the screen (or in a list
     * that scrolls), and each tap, made where the control is drawn, reaches it.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void firstRunOpensLanguageChoiceAndFirstTapsReachUsableScreens() {
        // setup drives the activity to resumed and visible attaches its window, which gives the
        // decor view the size assertUsable measures against.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().visible().get();
        Screens.idle();
        Activity board = Screens.followNext(splash);
        assertTrue("first run should open OnBoardActivity, got " + board, board instanceof OnBoardActivity);
        assertUsable(board);
        RecyclerView tiles = board.findViewById(R.id.topic_tilas);
        touch(board, tiles.getChildAt(0).findViewById(R.id.languageCard));
        // The cast fails the test if the tap opened some other activity, while a null result
        // reaches the assertion below.
        HomeActivity home = (HomeActivity) Screens.followNext(board);
        assertNotNull("the language tile's tap opened nothing", home);

        TabLayout tabs = home.findViewById(R.id.toolbar_tabs);
        // Going from the last tab down ends the loop with tab 0 selected, leaving Home on its
        // first tab for the feed search below.
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            touch(home, tabs.getTabAt(i).view);
            assertEquals("a tap on Home's tab " + i, i, tabs.getSelectedTabPosition());
            assertUsable(home);
        }
        // A one-slot array lets the lambda store the list it found, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] feed = new RecyclerView[1];
        Screens.await("Home shows no stories", () -> (feed[0] = shownFeed(home.getWindow().getDecorView())) != null);
        assertUsable(home);
        touch(home, feed[0].getChildAt(0).findViewById(R.id.list_card_title));
        Activity story = Screens.followNext(home);
        assertTrue("a tap on the first story's title opened " + story, story instanceof TextWebRelBuzzActivity);
        assertUsable(story);
    }

    /** The story list that shows on the screen, once it has stories. */
    private static RecyclerView shownFeed(View view) {
        // Requiring a left edge at x 0 skips lists laid out beside the shown one, such as a page
        // sitting one screen width to the right.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getId() == R.id.recycle_list && at[0] == 0 && ((RecyclerView) view).getChildCount() > 0)
            return (RecyclerView) view;
        // Depth-first, in child order, so the first matching list wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView feed = shownFeed(((ViewGroup) view).getChildAt(i));
            if (feed != null)
                return feed;
        }
        return null;
    }

    /** Taps the view where it is drawn, through the window, as a finger would. */
    private static void touch(Activity activity, View view) {
        Screens.idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view, e.g. a 100 by 48 px view at (16, 200) is tapped at (66, 224).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Dispatching through the decor view lets parents intercept and overlapping views take the
        // touch, as for a finger, unlike calling performClick.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, so it reads as a tap rather than a
        // drag.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards lets whatever the click posted run before the caller looks for its
        // result.
        Screens.idle();
    }

    private static void assertUsable(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The TreeSet drops repeated messages and sorts them, giving a stable failure text.
        Set<String> faults = new TreeSet<>();
        findFaults(window, window.getWidth(), window.getHeight(), false, faults);
        assertTrue(activity.getClass().getSimpleName() + ": " + faults, faults.isEmpty());
    }

    private static void findFaults(View view, int width, int height, boolean scrolls, Set<String> faults) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // An empty TextView is checked only if it is clickable.
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (view.isClickable() || text) {
            // Views without an id are named by class, so identical faults of unnamed views merge
            // into one message.
            String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (view.getWidth() == 0 || view.getHeight() == 0)
                faults.add(name + " is 0 px");
            else if (!scrolls && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > width || at[1] + view.getHeight() > height))
                faults.add(name + " is off the screen");
        }
        if (view instanceof ViewGroup) {
            // Once the walk passes a scrolling container, its descendants are exempt from the
            // bounds check but still must have a size; the container itself was checked above.
            scrolls |= view instanceof ScrollingView || view instanceof ScrollView
                    || view instanceof HorizontalScrollView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findFaults(((ViewGroup) view).getChildAt(i), width, height, scrolls, faults);
        }
    }
}
