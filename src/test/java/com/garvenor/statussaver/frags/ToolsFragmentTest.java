package com.garvenor.statussaver.frags;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.AdminSettingsActivity;
import com.garvenor.statussaver.activity.MainActivity;
import com.garvenor.statussaver.activity.SplashActivity;
import com.garvenor.statussaver.activity.StatusSaverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the Tools tab's cards and the every-third-tap gate. */
@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {
    private Activity activity;

    @Before
    public void setUp() {
        SplashActivity.counter = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void gatedCardsOpenAtOnceThenThirdTapWaitsForOverlay() {
        activity.findViewById(R.id.settigscv).performClick();
        assertEquals(AdminSettingsActivity.class.getName(), next());
        activity.findViewById(R.id.statussavercv).performClick();
        assertEquals(StatusSaverActivity.class.getName(), next());

        activity.findViewById(R.id.statussavercv).performClick();
        View overlay = activity.findViewById(R.id.linearlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(StatusSaverActivity.class.getName(), next());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void thirdTapThenLeavingWithinOverlayOpensNothing() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) home.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity.counter = 2;
        home.get().findViewById(R.id.settigscv).performClick();
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void downloadsCardOpensPopUpWithoutCounting() {
        activity.findViewById(R.id.downloadscv).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Media Fragment"));
        assertEquals(0, SplashActivity.counter);
    }
}
