/*
 * Checks where the splash leads: the guide on the first launch and the main screen after it,
 * nothing when back is pressed during it, and the main screen from the enter button on the guide's
 * last page. Within one test, the launches share app state, so a second splash can behave
 * differently from the first.
 */
package com.prirovio.bee;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.prirovio.bee.activity.GuideActivity;
import com.prirovio.bee.activity.MainActivity;
import com.prirovio.bee.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds a fresh splash and checks that its version label reads 1.0. It then advances the
     * clock two seconds so its delayed start fires, and returns the started activity's class name;
     * it throws if nothing was started.
     */
    private static String nextAfterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.version_name)).getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheGuideOnFirstLaunchThenMain() {
        // The two calls must stay in this order: the first launch is what makes the second one go
        // to the main screen.
        assertEquals(GuideActivity.class.getName(), nextAfterSplash());
        assertEquals(MainActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is torn down after back, and only then is the clock advanced, so a delayed
        // start that outlived the activity would still show up as a started intent.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void enterOnTheLastGuidePageOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2, false);
        // The pager was moved without animation to index 2, the third page; running the main
        // looper settles it before the click.
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.tv_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
