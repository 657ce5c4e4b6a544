/*
 * Opens AdminSettingsActivity and checks its MainPreferenceFragment. open() idles the main looper
 * so the fragment is attached before it is looked up in R.id.container. pref() finds an entry by
 * its string-resource key, and click() fires that entry's listener and returns the next started
 * intent. The tests cover which entries show, where they lead, and how the SMS alerts entry
 * gathers contact names and asks for contacts and SMS permissions before opening SmsNotiActivity.
 */
package com.garvenor.statussaver.frags;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;

import com.garvenor.statussaver.FakeContacts;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.AdminSettingsActivity;
import com.garvenor.statussaver.activity.FaqActivity;
import com.garvenor.statussaver.activity.SmsNotiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the settings screen inside AdminSettingsActivity, and its way to the SMS alerts (job 12).
 */
@RunWith(RobolectricTestRunner.class)
public class MainPreferenceFragmentTest {
    private AdminSettingsActivity activity;
    private MainPreferenceFragment fragment;

    private void open() {
        activity = Robolectric.buildActivity(AdminSettingsActivity.class).setup().get();
        // The fragment is not there until the looper runs, so findFragmentById would return null
        // without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MainPreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private Preference pref(int key) {
        return fragment.findPreference(activity.getString(key));
    }

    private Intent click(int key) {
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsSettingsWithAutoStartOnlyForListedMakers() {
        open();
        // More than five rows means the preference list was actually loaded.
        assertTrue(fragment.getListView().getAdapter().getCount() > 5);
        // The auto-start entry is left out for the default manufacturer and appears once the
        // manufacturer is "xiaomi".
        assertNull(pref(R.string.pref_key_auto_start_settings));

        ShadowBuild.setManufacturer("xiaomi");
        open();
        assertNotNull(pref(R.string.pref_key_auto_start_settings));
    }

    @Test
    public void entriesOpenFaqAndNotificationAccess() {
        open();
        assertEquals(FaqActivity.class.getName(), click(R.string.key_faq).getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                click(R.string.pref_key_notification_access_settings).getAction());
    }

    @Test
    public void smsAlertsOpenWithContactNamesWhenPermitted() {
        // Zoe has one number, Cy none and Ann two. The extra holds Ann then Zoe, so a contact
        // without a number is left out.
        FakeContacts.install(new String[]{"Zoe", "111"}, new String[]{"Cy"}, new String[]{"Ann", "98765 43210", "222"});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        open();
        Intent sms = click(R.string.key_sms_alerts);
        assertEquals(SmsNotiActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals(Arrays.asList("Ann", "Zoe"), sms.getStringArrayListExtra("phoneList"));
    }

    @Test
    public void smsAlertsAskForPermissionsThenOpenOnGrant() {
        FakeContacts.install(new String[]{"Ann", "111"});
        open();
        // Without the permissions the click does not open the screen. It asks for both through the
        // framework's permission request, which Robolectric records as a started-for-result
        // intent.
        pref(R.string.key_sms_alerts).getOnPreferenceClickListener().onPreferenceClick(pref(R.string.key_sms_alerts));
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());

        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS), Arrays.asList(asked));
        // Answering the request as granted with code 420 makes the fragment open SmsNotiActivity.
        fragment.onRequestPermissionsResult(420, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SmsNotiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
