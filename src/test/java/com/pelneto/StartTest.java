/*
 * Robolectric check that a first launch of SplashScreenActivity leads to OnBoardActivity, whose
 * topic_tilas list exists and already has an adapter. The splash is set up and the main looper
 * drained through Screens.idle before Screens.followNext fetches the started activity, so work the
 * splash posts has run first.
 */
package com.pelneto;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.activities.OnBoardActivity;
import com.pelneto.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: the launcher activity routes a first run to the language choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensLanguageChoice() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Screens.idle();
        Activity next = Screens.followNext(splash);
        assertTrue("first run should open OnBoardActivity, got " + next, next instanceof OnBoardActivity);
        // The adapter is asserted separately, since the list view can exist before anything fills
        // it.
        RecyclerView tiles = next.findViewById(R.id.topic_tilas);
        assertNotNull(tiles);
        assertNotNull(tiles.getAdapter());
    }
}
