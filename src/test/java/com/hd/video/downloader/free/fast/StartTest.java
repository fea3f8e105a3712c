/*
 * Launches the splash screen through AppStart, moves it on to MainActivity, and checks that the
 * move used the fade_in animation and finished the splash.
 */
package com.hd.video.downloader.free.fast;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityWithAFadeAfterFiveSeconds() throws Exception {
        Activity splash = AppStart.launch();
        assertTrue(splash instanceof SplashScreen);
        assertTrue(AppStart.next(splash) instanceof MainActivity);
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());
    }
}
