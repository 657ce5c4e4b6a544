/*
 * Runs a real SQLiteHelper on Robolectric's SQLite against the queries the screens use. store()
 * writes a chat row through the StoredChats helper and adds a 2x2 picture for that sender, so chat
 * and picture tables can be checked together. The assertions assume each test starts with no rows.
 */
package com.garvenor.statussaver.common;

import android.graphics.Bitmap;

import com.garvenor.statussaver.StoredChats;
import com.garvenor.statussaver.entity.MediaEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The queries the chat list, chat screen, clipboard overlay and media pop-ups rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {
    private final SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());

    private void store(String sender, String text, String groupFlag) {
        StoredChats.store(sender, text, null, groupFlag);
        // Called once per message, so Ann gets a picture insert for each of her messages. The
        // deletion test then shows her picture is gone either way.
        db.insertPicture(sender, DbBitmapUtility.getBytes(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void chatQueries() {
        store("Ann", "hello there", null);
        store("Bob", "see you", "Y");
        store("Ann", "bye", null);

        // Ann's two messages still give one sender entry.
        assertEquals("[Ann, Bob]", db.getSenderDetails().toString());
        // Messages of one sender come back in the order stored.
        assertEquals("hello there", db.getChatDetails("Ann").get(0).getChatText());
        assertEquals("bye", db.getChatDetails("Ann").get(1).getChatText());
        // Matches a substring of the text, so "llo" finds only "hello there".
        assertEquals("[Ann]", db.getSenderNamesByChat("llo").toString());
        // The "Y" group flag reads back as true, and a null flag as false.
        assertTrue(db.getGroupFlag("Bob"));
        assertFalse(db.getGroupFlag("Ann"));
    }

    @Test
    public void deleteOneChatOrAll() {
        store("Ann", "a", null);
        store("Bob", "b", null);
        // Deleting one sender removes both their chats and their picture, and leaves Bob's
        // untouched.
        db.deleteChatEntity("Ann");
        assertEquals("[Bob]", db.getSenderDetails().toString());
        assertNull(db.getPicture("Ann"));
        assertNotNull(db.getPicture("Bob"));

        // clearAllRecords empties the chat and picture tables together.
        db.clearAllRecords();
        assertTrue(db.getSenderDetails().isEmpty());
        assertTrue(db.getPicMap().isEmpty());
    }

    @Test
    public void defaultNumbers() {
        // A sender's default number is inserted once and then updated in place. Asking for an
        // unknown name gives null, not "".
        assertFalse(db.isNoAlreadyThere("Ann"));
        db.insertContactRecord("Ann", "111");
        assertTrue(db.isNoAlreadyThere("Ann"));
        db.updateContactRecord("Ann", "222");
        assertEquals("222", db.getNumberByName("Ann"));
        assertNull(db.getNumberByName("Bob"));
    }

    @Test
    public void mediaAlreadyThere() {
        MediaEntity media = new MediaEntity();
        // Names carry the leading slash the media copy records with, and lookup is by exact name.
        media.setMediaName("/IMG-1.jpg");
        db.insertMediaRecord(media);
        assertTrue(db.isMediaAlreadyThere("/IMG-1.jpg"));
        assertFalse(db.isMediaAlreadyThere("/IMG-2.jpg"));
    }
}
