/*
 * Checks what a tap on a media message in ChatScreen does. setUp stores a photo message and an
 * audio message from Ann at TIME and makes AsyncTasks run as soon as they start. file() writes
 * files under public external storage with modified times relative to TIME. tap() opens ChatScreen
 * for Ann, taps a row (0 photo, 1 audio), commits the pop-up fragment and idles. The tests check
 * which WhatsApp files are copied into Recover_message and recorded, which copies the pop-up lists
 * around the message time, the storage-permission path before set-up, and playback state in
 * AudioAdapter and AudioPlay.
 */
package com.garvenor.statussaver.frags;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.garvenor.statussaver.StoredChats;
import com.garvenor.statussaver.activity.ChatScreen;
import com.garvenor.statussaver.adapter.AudioAdapter;
import com.garvenor.statussaver.adapter.MediaAdapter;
import com.garvenor.statussaver.common.AudioPlay;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.MediaEntity;
import com.garvenor.statussaver.entity.StatusImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a tap on a media message in ChatScreen, the copy into Recover_message and the pop-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaPopUpFragTest.AtNames.class)
public class MediaPopUpFragTest {
    /** Android (10+) resolves "@drawable/name" in getIdentifier, as AudioAdapter asks; Robolectric gives 0. */
    @Implements(AssetManager.class)
    public static class AtNames extends ShadowArscAssetManager14 {
        @Implementation
        protected static int nativeGetResourceIdentifier(long ptr, String name, String type, String pkg) {
            // Strips one leading "@" and then uses the stock lookup, so "@drawable/name" resolves
            // to the same id as "drawable/name".
            return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, name.replaceFirst("^@", ""), type, pkg);
        }
    }

    /** A noon-hour time, as the capture stores it. */
    private static final String TIME = "05/03/2024 12:30:00";
    /**
     * TIME parsed in the default time zone with the same pattern, so every file time below is a
     * plain millisecond offset from the message.
     */
    private long time;
    private SQLiteHelper db;
    private PrefManager prefs;
    private ChatScreen screen;

    @Before
    public void setUp() throws Exception {
        time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(TIME).getTime();
        db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // The pop-ups copy and list through an AsyncTask; here it runs as it is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stored in this order, the photo message is row 0 and the audio message row 1.
        for (String text : new String[]{"\ud83d\udcf7 Photo", "\ud83c\udfb5 Audio (0:05)"}) {
            StoredChats.store("Ann", text, TIME, null);
        }
    }

    static File file(String dir, String name, long modified) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Each file holds its own name as content, so no file is empty.
            out.write(name.getBytes());
        }
        // The modified time decides a file's fate: which source files are copied, and which copies
        // fall inside the pop-up's window.
        f.setLastModified(modified);
        return f;
    }

    private void tap(int position) {
        // A new ChatScreen is built on each tap, so state from an earlier tap does not carry over.
        screen = Robolectric.buildActivity(ChatScreen.class, new Intent().putExtra("senderName", "Ann")).setup().get();
        screen.listView.performItemClick(null, position, position);
        // Commits the pop-up fragment so it can be found by tag; idle then runs work posted to the
        // main looper.
        screen.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> paths(ArrayList<StatusImage> images) {
        List<String> paths = new ArrayList<>();
        for (StatusImage image : images) paths.add(image.getPath());
        return paths;
    }

    private void ready() {
        // Marks set-up as done and old-media clearing as off, so a tap goes straight to copying
        // and listing.
        prefs.setReadyToRecover(true);
        prefs.setClearOldMedia(false);
    }

    @Test
    public void photoTapCopiesNewMediaAndHintWidensWindow() throws Exception {
        ready();
        // new.jpg is 3 s after the message and gets copied. blocked.jpg is 30 min after, and a
        // directory stands at its copy path; the assertion shows that a failed copy is not
        // recorded. seen.jpg is already in the media table. old.jpg, 2 s before, is not copied.
        file("WhatsApp/Media/WhatsApp Images", "new.jpg", time + 3000);
        file("WhatsApp/Media/WhatsApp Images", "blocked.jpg", time + 1_800_000);
        Environment.getExternalStoragePublicDirectory("Recover_message/.Images/blocked.jpg").mkdirs();
        file("WhatsApp/Media/WhatsApp Images", "seen.jpg", time - 1000);
        file("WhatsApp/Media/WhatsApp Images", "old.jpg", time - 2000);
        MediaEntity seen = new MediaEntity();
        seen.setMediaName("/seen.jpg");
        db.insertMediaRecord(seen);
        // Copies already present: near at +5 s and later at +50 s.
        File near = file("Recover_message/.Images", "near.jpg", time + 5000);
        File later = file("Recover_message/.Images", "later.jpg", time + 50_000);

        tap(0);
        MediaPopUpFrag frag = (MediaPopUpFrag) screen.getFragmentManager().findFragmentByTag("Media Fragment");
        File copies = Environment.getExternalStoragePublicDirectory("Recover_message/.Images");
        assertTrue(new File(copies, "new.jpg").exists());
        assertFalse(new File(copies, "old.jpg").exists());
        assertTrue(db.isMediaAlreadyThere("/new.jpg"));
        assertFalse(db.isMediaAlreadyThere("/blocked.jpg"));
        // The copy keeps the original's time, so it is found near the message.
        String copy = new File(copies, "new.jpg").getPath();
        // The first window holds near (+5 s) and the new copy (+3 s), newest first. later (+50 s)
        // lies outside it.
        assertEquals(Arrays.asList(near.getPath(), copy), paths(((MediaAdapter) frag.recyclerView.getAdapter()).galleryList));

        frag.moreHint.performClick();
        // The hint widens the window, so later (+50 s) joins at the head, still newest first.
        assertEquals(Arrays.asList(later.getPath(), near.getPath(), copy), paths(((MediaAdapter) frag.recyclerView.getAdapter()).galleryList));
    }

    @Test
    public void tapBeforeSetUpAsksForStorageThenRecordsAllMedia() throws Exception {
        // ready() is not called, so the tap meets the set-up path and a stale copy is already
        // present.
        file("WhatsApp/Media/WhatsApp Audio", "a.opus", time);
        file("WhatsApp/Media/WhatsApp Images", "b.jpg", time);
        File stale = file("Recover_message/.Images", "stale.jpg", time);

        tap(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Until storage is granted, only the dialog appears and nothing is recorded.
        assertFalse(db.isMediaAlreadyThere("/b.jpg"));
        // Denied once before: Ok still asks.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(204, shadowOf(screen).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Once storage is granted, the same tap records every WhatsApp file regardless of time. It
        // deletes the stale copy and leaves set-up done with old-media clearing off.
        screen.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.isMediaAlreadyThere("/a.opus"));
        assertTrue(db.isMediaAlreadyThere("/b.jpg"));
        assertFalse(stale.exists());
        assertTrue(prefs.getReadyToRecover());
        assertFalse(prefs.getClearOldMedia());
    }

    @Test
    public void audioTapWithNoFileOpensEmptyWithHint() {
        ready();
        tap(1);
        AudioPopUpFrag frag = (AudioPopUpFrag) screen.getFragmentManager().findFragmentByTag("Audio Fragment");
        // No audio copy exists, so the list is empty and the hint offers "Not here?".
        assertEquals(0, frag.recyclerView.getAdapter().getItemCount());
        assertEquals("Not here?", frag.moreHint.getText().toString());
    }

    @Test
    public void audioTapCopiesOffTheMainThreadThenShowsTheList() throws Exception {
        ready();
        // The source file is an hour after the message, so its copy falls outside the window; only
        // near (+5 s) will be listed.
        file("WhatsApp/Media/WhatsApp Audio", "new.opus", time + 3_600_000);
        File near = file("Recover_message/.Audio", "near.opus", time + 5000);
        List<Runnable> work = new ArrayList<>();
        // Tasks are only collected here, so nothing is copied during the tap itself.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        tap(1);
        File copy = new File(near.getParentFile(), "new.opus");
        assertFalse(copy.exists());

        // Runs the collected tasks on another thread to prove the copy does not need the main
        // thread. Idling the looper afterwards delivers the result that fills the list.
        Thread worker = new Thread(() -> work.forEach(Runnable::run));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        AudioPopUpFrag frag = (AudioPopUpFrag) screen.getFragmentManager().findFragmentByTag("Audio Fragment");
        assertTrue(copy.exists());
        assertEquals(Arrays.asList(near.getPath()), paths(((AudioAdapter) frag.recyclerView.getAdapter()).galleryList));
    }

    @Test
    public void audioTapShowsAudioPopUpWhosePlayButtonToggles() throws Exception {
        ready();
        File voice = file("Recover_message/.Audio", "voice.opus", time + 5000);
        // ShadowMediaPlayer needs info for a source before it can be prepared: a length of 1000 ms
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        tap(1);
        AudioPopUpFrag frag = (AudioPopUpFrag) screen.getFragmentManager().findFragmentByTag("Audio Fragment");
        assertEquals(Arrays.asList(voice.getPath()), paths(((AudioAdapter) frag.recyclerView.getAdapter()).galleryList));
        AudioAdapter.ViewHolder row = (AudioAdapter.ViewHolder) frag.recyclerView.findViewHolderForAdapterPosition(0);

        // Play swaps the row's icons and sets the static isplayingAudio. Pause swaps the icons
        // back.
        row.playIcon.performClick();
        assertEquals(View.GONE, row.playIcon.getVisibility());
        assertEquals(View.VISIBLE, row.pauseIcon.getVisibility());
        assertTrue(AudioPlay.isplayingAudio);
        row.pauseIcon.performClick();
        assertEquals(View.VISIBLE, row.playIcon.getVisibility());
        assertEquals(View.GONE, row.pauseIcon.getVisibility());
    }

    /** Registers a playable audio source of one second. */
    private static String audio(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    @Test
    public void reusedAudioRowShowsPlayForItsNewItem() {
        ArrayList<StatusImage> list = new ArrayList<>();
        for (String path : new String[]{audio("/a.opus"), audio("/b.opus")}) {
            StatusImage image = new StatusImage();
            image.setPath(path);
            list.add(image);
        }
        AudioAdapter adapter = new AudioAdapter(RuntimeEnvironment.getApplication(), list);
        // A FrameLayout serves only as the parent for inflating the row; the view type is 0.
        AudioAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        row.playIcon.performClick();
        assertEquals(View.VISIBLE, row.pauseIcon.getVisibility());

        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.playIcon.getVisibility());
        assertEquals(View.GONE, row.pauseIcon.getVisibility());
        // Stops the shared static player the click started.
        AudioPlay.stopAudio();
    }

    @Test
    public void playAudioReleasesTheEarlierPlayerAndStopAudioMayRepeat() {
        AudioPlay.playAudio(audio("/a.opus"));
        MediaPlayer first = AudioPlay.mediaPlayer;
        AudioPlay.playAudio(audio("/b.opus"));
        // Starting a second source releases the first player, whose shadow ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // EMULATE makes the shadow act as a real player would when called in the wrong state.
        // Calling stopAudio twice then proves that repeating it is accepted and leaves
        // isplayingAudio false.
        shadowOf(AudioPlay.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        AudioPlay.stopAudio();
        AudioPlay.stopAudio();
        assertFalse(AudioPlay.isplayingAudio);
    }
}
