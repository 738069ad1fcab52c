/*
 * Exercises the gallery and search screens over a fixed media tree, rebuilt before each test.
 * Camera holds a 3 s and a 0.5 s video, with the long one 60 s newer; Clips holds a 2 s video;
 * Music holds a song. The gallery must list only the two video folders and open a folder into a
 * grid. It must start the player with the tapped video's path and refuse any video under one
 * second with a dialog. The search screen lists every video with its length and filters by title
 * regardless of case. Rows appear only after loading, so checks poll with TestMedia.await, which
 * sleeps and advances the main looper for up to a minute.
 */
package com.dorvoto.MyVideoInputGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvoto.Activity.PlayerActivity;
import com.dorvoto.TestMedia;
import com.videotrimmer.video.trimmer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import stubs.device.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private File longVideo;
    private File shortVideo;
    private File party;

    @Before
    public void makeMedia() throws Exception {
        File media = new File(Environment.getExternalStorageDirectory(), "Media");
        longVideo = TestMedia.video(new File(media, "Camera/long.mp4"), 3, 440);
        shortVideo = TestMedia.video(new File(media, "Camera/short.mp4"), 0.5, 440);
        party = TestMedia.video(new File(media, "Clips/party.mp4"), 2, 440);
        // Fixes the order of the two Camera videos: the grid checks below expect the newer, long
        // one in cell 0.
        longVideo.setLastModified(shortVideo.lastModified() + 60000);
        // An audio-only folder, so the checks that only Camera and Clips are listed show that
        // music is left out.
        TestMedia.song(new File(media, "Music/song.mp3"), 1, 880, "Song", "Singer");
        MediaStoreStandIn.install(media);
    }

    /**
     * Sends a down and an up at the child's centre through the parent, so the list's own touch
     * handling sees a tap; getLeft and getTop are in the parent's coordinates, as
     * dispatchTouchEvent expects.
     */
    private static void tap(View parent, View child) {
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Each call takes the next started intent off the queue, so repeated taps are checked one at a
     * time.
     */
    private static void assertOpensPlayer(android.app.Activity from, File video) {
        Intent player = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), player.getStringExtra("path"));
    }

    /**
     * Relies on earlier calls having emptied the intent queue, so null means this tap started
     * nothing.
     */
    private static void assertTooShort(android.app.Activity from) {
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals("Video should be more than 1 second.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static RecyclerView folders(GalleryActivity gallery) throws Exception {
        RecyclerView folders = gallery.recyclerView;
        // Two rows: Camera and Clips.
        TestMedia.await(() -> folders.getChildCount() == 2);
        return folders;
    }

    @Test
    public void startsOnTheVideoFolders() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
        RecyclerView folders = folders(gallery);
        // Compared as sets because the folder order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("Camera", "Clips")),
                new HashSet<>(Arrays.asList(title(folders.getChildAt(0)), title(folders.getChildAt(1)))));
        // Uses the row order to find Camera in mBucketList; its size 2 counts long.mp4 and
        // short.mp4.
        assertEquals(2, gallery.mBucketList.get(title(folders.getChildAt(0)).equals("Camera") ? 0 : 1).getBucketSize());

        gallery.findViewById(R.id.search).performClick();
        assertEquals(SearchVideoActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFolderShowsItsVideosInAGrid() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
        RecyclerView folders = folders(gallery);
        View camera = title(folders.getChildAt(0)).equals("Camera") ? folders.getChildAt(0) : folders.getChildAt(1);
        // A tap rather than performClick, since folder rows respond to touches.
        tap(folders, camera);
        GridView grid = gallery.gridView;
        assertEquals(View.GONE, folders.getVisibility());
        TestMedia.await(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.Iv_details_img).performClick();
        assertOpensPlayer(gallery, longVideo);
        grid.getChildAt(1).findViewById(R.id.Iv_details_img).performClick();
        // short.mp4 lasts 0.5 s, under the one-second limit.
        assertTooShort(gallery);
        // A row that the grid hands back for another position opens that position's video.
        grid.getAdapter().getView(0, grid.getChildAt(1), grid).findViewById(R.id.Iv_details_img).performClick();
        assertOpensPlayer(gallery, longVideo);

        // Back leaves the grid for the folder list instead of closing the screen.
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void searchListsEveryVideoAndNarrowsThemByTitle() throws Exception {
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().visible().get();
        RecyclerView list = search.recyclerView;
        // Three rows: every video from both folders, without the song.
        TestMedia.await(() -> list.getChildCount() == 3);
        HashSet<String> rows = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            rows.add(title(list.getChildAt(i)) + " " + ((TextView) list.getChildAt(i).findViewById(R.id.duration)).getText());
        }
        // Lengths are whole seconds rounded down, so 0.5 s shows 0:00.
        assertEquals(new HashSet<>(Arrays.asList("long.mp4 0:03", "short.mp4 0:00", "party.mp4 0:02")), rows);

        search.editTextSearch.setText("PART");
        // Waits on both the adapter count and the laid-out rows, since the rows catch up with the
        // adapter later.
        TestMedia.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("party.mp4", title(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        assertOpensPlayer(search, party);

        search.editTextSearch.setText("sHoRt");
        TestMedia.await(() -> list.getAdapter().getItemCount() == 1 && title(list.getChildAt(0)).equals("short.mp4"));
        list.getChildAt(0).performClick();
        assertTooShort(search);

        // An empty query brings back all three videos.
        search.editTextSearch.setText("");
        TestMedia.await(() -> list.getAdapter().getItemCount() == 3);
    }
}
