package com.garvenor.statussaver.frags;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.StatusSaverActivity;
import com.garvenor.statussaver.activity.VideoActivity;
import com.garvenor.statussaver.adapter.MediaAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.garvenor.statussaver.frags.MediaPopUpFragTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the status grid, its slideshow (download, video play), the downloaded pop-up and refresh. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {
    private File older, newer;
    private StatusSaverActivity activity;

    @Before
    public void setUp() throws Exception {
        older = file("WhatsApp/Media/.Statuses", "a.jpg", 1_000_000);
        newer = file("WhatsApp/Media/.Statuses", "b.mp4", 2_000_000);
    }

    private void start() {
        activity = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.imageGallery);
    }

    private static List<String> paths(RecyclerView list) {
        return MediaPopUpFragTest.paths(((MediaAdapter) list.getAdapter()).galleryList);
    }

    /** A real tap on a cell, which reaches the RecyclerTouchListener. */
    private SlideshowDialogFragment tap(RecyclerView list, int position) {
        View cell = list.getLayoutManager().findViewByPosition(position);
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (SlideshowDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow");
    }

    @Test
    public void gridIsNewestFirstAndSlideshowDownloadsAndPlaysVideo() {
        start();
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), paths(grid()));

        SlideshowDialogFragment show = tap(grid(), 0);
        show.getView().findViewById(R.id.download).performClick();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory("Recover_message/Status"), "b.mp4").exists());

        show.getView().findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());

        show.getView().findViewById(R.id.VideoPreviewPlayButton).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(newer.getPath(), video.getStringExtra("path"));
    }

    @Test
    public void downloadedPopUpDeletesAndRefreshFindsNewStatus() throws Exception {
        File saved = file("Recover_message/Status", "s.jpg", 1_500_000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();

        shadowOf(activity).clickMenuItem(R.id.action_downloaded);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPopUpFrag pop = (MediaPopUpFrag) activity.getFragmentManager().findFragmentByTag("Media Fragment");
        assertEquals(Arrays.asList(saved.getPath()), paths(pop.recyclerView));
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.media_popup_width), pop.getDialog().getWindow().getAttributes().width);
        tap(pop.recyclerView, 0).getView().findViewById(R.id.delete).performClick();
        assertFalse(saved.exists());

        File newest = file("WhatsApp/Media/.Statuses", "c.jpg", 3_000_000);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(Arrays.asList(newest.getPath(), newer.getPath(), older.getPath()), paths(grid()));
    }

    @Test
    public void slideshowDownloadOfAStatusGoneSinceShowsNoDownloadedToast() {
        start();
        SlideshowDialogFragment show = tap(grid(), 0);
        newer.delete();
        show.getView().findViewById(R.id.download).performClick();
        assertFalse(new File(Environment.getExternalStoragePublicDirectory("Recover_message/Status"), "b.mp4").exists());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void provideAsksForStorageEvenWhenRationaleIsDue() {
        start();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.action_downloaded);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(420, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
