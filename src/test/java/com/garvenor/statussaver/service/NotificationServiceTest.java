package com.garvenor.statussaver.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.MainActivity;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 (capture) and the sending side of job 12 (SMS alerts), through onNotificationPosted.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
    private final SQLiteHelper db = new SQLiteHelper(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void post(String pkg, String title, String text, int flags) {
        Notification n = new Notification();
        n.flags = flags;
        n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        n.extras.putParcelable(Notification.EXTRA_LARGE_ICON, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
    }

    @Test
    public void storesMessagePerSenderWithPictureAndNotifies() {
        post("com.whatsapp", "Ann", "hi", 0);
        post("com.whatsapp", "Alice @ Family", "hello all", 0);

        assertEquals("hi", db.getChatDetails("Ann").get(0).getChatText());
        assertNotNull(db.getPicture("Ann"));
        assertEquals("[Family, Ann]", db.getSenderDetails().toString());
        assertTrue(db.getGroupFlag("Family"));
        assertFalse(db.getGroupFlag("Ann"));

        Intent open = shadowOf(shadowOf(nm).getNotification(420).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("noti", open.getStringExtra("from"));
    }

    @Test
    public void skipsRepeatsSummariesOtherAppsAndNoticeWhenSwitchedOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.notifications_key_new_message), false).commit();
        post("com.whatsapp", "Ann", "hi", 0);
        post("com.whatsapp", "Ann", "hi", 0);
        post("com.whatsapp", "Ann", "2 new messages", Notification.FLAG_GROUP_SUMMARY);
        post("com.other", "Ann", "other app", 0);

        assertEquals(1, db.getChatDetails("Ann").size());
        assertNull(shadowOf(nm).getNotification(420));
    }

    @Test
    public void sendsSmsAlertsForChosenSendersUpToTheLimit() {
        PrefManager prefs = new PrefManager(app);
        prefs.setPhoneNumber("5550100");
        prefs.setSmsLimit(2);
        prefs.setListPhoneNumber("Bob");
        prefs.setListPhoneNumber("Ann");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // SmsManager.getDefault() outlives a test, with what earlier tests sent.
        sms.clearLastSentTextMessageParams();

        post("com.whatsapp", "Carl", "not chosen", 0);
        assertNull(sms.getLastSentTextMessageParams());

        post("com.whatsapp", "Ann", "hi", 0);
        assertEquals("5550100", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(new CommonMethods().buildMessage("Ann", "hi"), sms.getLastSentTextMessageParams().getText());
        assertEquals(1, prefs.getNumberSmsSent());

        prefs.setIsAllChecked(true);
        post("com.whatsapp", "Carl", "all contacts", 0);
        assertEquals(2, prefs.getNumberSmsSent());

        sms.clearLastSentTextMessageParams();
        post("com.whatsapp", "Ann", "over the limit", 0);
        assertNull(sms.getLastSentTextMessageParams());
    }
}
