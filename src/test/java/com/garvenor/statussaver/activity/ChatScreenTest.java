package com.garvenor.statussaver.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.garvenor.statussaver.FakeContacts;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.StoredChats;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the chat screen, its reply paths, call and delete, and the media markers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SQLiteHelper db = new SQLiteHelper(app);

    private ChatScreen open(String sender, boolean group) {
        Intent intent = new Intent(app, ChatScreen.class).putExtra("senderName", sender).putExtra("groupFlag", group);
        return Robolectric.buildActivity(ChatScreen.class, intent).setup().get();
    }

    private void store(String sender, String text) {
        StoredChats.store(sender, text, "15/12/2026 10:45:30", null);
    }

    /** Types the draft, taps send and delivers the granted contacts permission. */
    private ChatScreen reply(String sender, String draft) {
        ChatScreen screen = open(sender, false);
        ((EditText) screen.findViewById(R.id.message)).setText(draft);
        screen.findViewById(R.id.send).performClick();
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        return screen;
    }

    private void assertSent(String jid, String text) {
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(jid, send.getStringExtra("jid"));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsTheSendersMessagesAndGroupCannotBeTyped() {
        store("Ann", "first");
        store("Ann", "second");
        ChatScreen screen = open("Ann", false);
        ListView list = screen.findViewById(R.id.chatListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", ((ChatMessage) list.getAdapter().getItem(0)).message);
        assertTrue(screen.findViewById(R.id.message).isEnabled());
        assertFalse(open("Family", true).findViewById(R.id.message).isEnabled());
    }

    @Test
    public void replyUsesStoredOrMatchedNumber() {
        FakeContacts.install(new String[]{"Bob", "98765 43210"}, new String[]{"Cara", "111", "222"});
        db.insertContactRecord("Ann", "+44 20 7946");
        reply("Ann", "hello");
        assertSent("44207946@s.whatsapp.net", "hello");

        reply("Bob", "");
        assertEquals("9876543210", db.getNumberByName("Bob"));
        assertSent("919876543210@s.whatsapp.net", " ");

        reply("Cara", "hi");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("222", db.getNumberByName("Cara"));
        assertSent("91222@s.whatsapp.net", "hi");

        reply("Dan", "hi");
        assertEquals("This Contact can not be replied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesChatAndFlagsTheList() {
        store("Ann", "hi");
        ChatScreen screen = open("Ann", false);
        shadowOf(screen).clickMenuItem(R.id.action_delete);

        assertTrue(db.getChatDetails("Ann").isEmpty());
        assertTrue(new PrefManager(app).getFlagSetUpFrag());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callWithOneMatchDials() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        FakeContacts.install(new String[]{"Bob", "98765 43210"});
        shadowOf(open("Bob", false)).clickMenuItem(R.id.action_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());
    }

    @Test
    public void callNeedsEveryGrantAndSendAsksAgainAfterADenial() {
        FakeContacts.install(new String[]{"Bob", "98765 43210"});
        ChatScreen screen = open("Bob", false);
        screen.onRequestPermissionsResult(420, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        screen.findViewById(R.id.send).performClick();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void mediaTypeFromMarkers() {
        ChatScreen screen = open("Ann", false);
        assertEquals("WhatsApp Images", screen.getMediaType("\ud83d\udcf7 Photo"));
        assertEquals("WhatsApp Video", screen.getMediaType("\ud83c\udfa5 Video (0:12)"));
        assertEquals("WhatsApp Audio", screen.getMediaType("\ud83c\udfb5 Audio (1:02)"));
        assertEquals("WhatsApp Animated Gifs", screen.getMediaType("\ud83d\udc7e GIF"));
        assertEquals("WhatsApp Voice Notes", screen.getMediaType("\ud83c\udfa4 Voice message (0:05)"));
        assertEquals("Text", screen.getMediaType("Photo of the day"));
    }
}
