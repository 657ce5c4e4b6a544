/*
 * Builds MainActivity and checks its Chats tab, which lists senders from SQLiteHelper and opens
 * ChatScreen for a tapped row. items() joins each adapter item's toString with ';', so a whole
 * list compares as one string. The tests cover opening from the notice, the empty state, the
 * profile pop-up and its calls, and clear-all with its delayed reload. They also check that a
 * resume reloads the list when PrefManager's set-up flag is raised, then lowers the flag.
 */
package com.garvenor.statussaver.frags;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.statussaver.FakeContacts;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.StoredChats;
import com.garvenor.statussaver.activity.ChatScreen;
import com.garvenor.statussaver.activity.MainActivity;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the Chats tab inside MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SQLiteHelper db = new SQLiteHelper(app);

    private void store(String sender, String text, String groupFlag) {
        // Only chat rows are written here; no pictures are stored.
        StoredChats.store(sender, text, null, groupFlag);
    }

    private String items(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(list.getAdapter().getItem(i)).append(';');
        }
        return s.toString();
    }

    @Test
    public void listsSendersNewestFirstClearsNoticeAndTapOpensChat() {
        // Ann's last message comes after Bob's, so newest-first order gives "Ann;Bob;".
        store("Ann", "a", null);
        store("Bob", "b", "Y");
        store("Ann", "c", null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted under id 420. Opening MainActivity with from=noti must remove it,
        // as the null check below shows.
        nm.notify(420, new Notification());
        Intent fromNotice = new Intent(app, MainActivity.class).putExtra("from", "noti");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, fromNotice).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals("Ann;Bob;", items(list));
        assertNull(shadowOf(nm).getNotification(420));

        // Position 1 is Bob. His "Y" flag travels to ChatScreen as the boolean extra groupFlag
        // alongside senderName.
        list.performItemClick(null, 1, 1);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals("Bob", chat.getStringExtra("senderName"));
        assertTrue(chat.getBooleanExtra("groupFlag", false));
    }

    @Test
    public void noChatsShowsTextAndTapToasts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Currently No chats are available", ((TextView) activity.findViewById(R.id.tempText)).getText().toString());

        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("Chat history not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowButtonOpensProfileWhoseNumberTapCalls() {
        // Both permissions are granted, so the profile can read contacts and a number tap can
        // place a call. Ann has two numbers, one written with a space.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        FakeContacts.install(new String[]{"Ann", "98765 43210", "111"});
        store("Ann", "a", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The row is built straight from the adapter to reach its profile button. The pop-up goes
        // through the framework fragment manager, so pending transactions are run before it is
        // looked up.
        list.getAdapter().getView(0, null, list).findViewById(R.id.profile_button).performClick();
        activity.getFragmentManager().executePendingTransactions();

        Profilefrag profile = (Profilefrag) activity.getFragmentManager().findFragmentByTag("Sample Fragment");
        ListView numbers = profile.getView().findViewById(R.id.contactListFrag);
        // The space in "98765 43210" is removed in the listed number.
        assertEquals("9876543210;111;", items(numbers));
        numbers.performItemClick(null, 0, 0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent carries the number as a tel: URI.
        assertEquals("tel:9876543210", call.getDataString());
    }

    @Test
    public void clearAllEmptiesListAfterDelay() {
        store("Ann", "a", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_clearall);
        // Clear-all confirms through the custom dialog's okbtn. The list reload and toast are
        // posted with a delay, which idleFor runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tempText).getVisibility());
        assertEquals("Chat messages deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearThenLeavingWithinDelaySkipsReload() {
        store("Ann", "a", null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(home.get()).clickMenuItem(R.id.action_clearall);
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        // Home is destroyed before the delay ends, so the delayed work must neither reload nor
        // toast.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeAfterDeleteReloadsListOfRecreatedHomeAndClearsFlag() {
        store("Ann", "a", null);
        store("Bob", "b", null);
        // recreate() replaces the activity, so the reload must reach the new instance's list and
        // not the old one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        db.deleteChatEntity("Ann");
        PrefManager prefs = new PrefManager(app);
        // The row is deleted behind the screen's back and the flag is raised, which is what the
        // next resume checks before reloading.
        prefs.setFlagSetUpFrag(true);
        controller.pause().resume();

        assertEquals("Bob;", items(controller.get().findViewById(R.id.list)));
        assertFalse(prefs.getFlagSetUpFrag());
    }
}
