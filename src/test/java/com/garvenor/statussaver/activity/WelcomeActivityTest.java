/*
 * Covers the launch route and the walk-through. SplashActivity reads PrefManager's first-launch
 * flag to choose WelcomeActivity or MainActivity. Leaving the walk-through by Next, or by Skip
 * after confirming, clears that flag and opens MainActivity. The permission steps form a chain,
 * each checked when the activity resumes. Notification access enables the overlay button, overlay
 * permission enables the battery button and Next, and a newly created instance enables Next only
 * once battery optimisation is waived.
 */
package com.garvenor.statussaver.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Button;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the launcher's choice, leaving the walk-through, and its permission steps.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefManager pref = new PrefManager(app);

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen is read exactly
     * once.
     */
    private String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensWalkThroughOnFirstLaunchElseHome() {
        // Fresh preferences count as a first launch, so the walk-through opens and the splash
        // finishes itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        pref.setFirstTimeLaunch(false);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    @Test
    public void nextLeavesAndSkipAsksFirst() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Next alone clears the first-launch flag; no dialog stands in between.
        welcome.findViewById(R.id.btn_next1).performClick();
        assertFalse(pref.isFirstTimeLaunch());
        assertEquals(MainActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());

        pref.setFirstTimeLaunch(true);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_skip1).performClick();
        // The negative answer keeps the flag set and leaves the walk-through open, so Skip can be
        // pressed again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref.isFirstTimeLaunch());
        assertFalse(welcome.isFinishing());

        welcome.findViewById(R.id.btn_skip1).performClick();
        // The positive answer acts like Next: the flag is cleared and MainActivity starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.isFirstTimeLaunch());
        assertEquals(MainActivity.class.getName(), started(welcome));
    }

    @Test
    public void eachStepOpensItsSettingsAndUnlocksTheNextOnReturn() {
        // The controller is kept so pause().resume() can replay returning from each settings page.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        Button overlay = welcome.findViewById(R.id.over_btn);
        Button battery = welcome.findViewById(R.id.bat_btn);
        Button next = welcome.findViewById(R.id.btn_next1);

        welcome.findViewById(R.id.noti_btn).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
        // The click that leaves for system settings also records this flag in preferences.
        assertTrue(pref.wasSecondPaused());
        // Returning without access granted leaves the next step locked.
        controller.pause().resume();
        assertFalse(overlay.isEnabled());
        // Robolectric's secure settings now list the app's listener component, which is what the
        // resume check finds.
        Settings.Secure.putString(welcome.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.garvenor.statussaver.service.NotificationService");
        controller.pause().resume();
        assertTrue(overlay.isEnabled());

        overlay.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(welcome).getNextStartedActivity().getAction());
        // Makes Settings.canDrawOverlays report true, so the next resume unlocks both the battery
        // button and Next.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(battery.isEnabled());
        assertTrue(next.isEnabled());

        battery.performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        // Returning from the battery page to a new instance: Next is enabled only once exempt.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.findViewById(R.id.btn_next1).isEnabled());
        // The PowerManager shadow marks the package as exempt, which is what a newly created
        // instance checks before enabling Next.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.findViewById(R.id.btn_next1).isEnabled());
    }
}
