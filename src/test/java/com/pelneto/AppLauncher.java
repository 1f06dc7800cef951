/*
 * Runs the app from SplashScreenActivity at a fixed 411x891dp xhdpi screen with native graphics,
 * so the PNGs hold real pixels. It walks up to five screens: each one is captured by
 * Screens.shoot, then Screens.followNext moves to whatever activity it started. The walk stops
 * early when no further activity follows.
 */
package com.pelneto;

import android.app.Activity;

import com.pelneto.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app from its launcher activity under Robolectric,
 * against the backend stand-in, follows the screens the app opens and writes a PNG of each into
 * target/screens/. Not a test: surefire runs it only when named (-Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().visible().get();
        Screens.idle();
        // Counting from 1 gives file names such as 1-SplashScreenActivity; a null activity from
        // followNext ends the loop before the fifth screen.
        for (int i = 1; activity != null && i <= 5; i++) {
            System.out.println("screen " + i + ": " + activity.getClass().getSimpleName()
                    + " -> " + Screens.shoot(activity, i + "-" + activity.getClass().getSimpleName()));
            activity = Screens.followNext(activity);
        }
    }
}
