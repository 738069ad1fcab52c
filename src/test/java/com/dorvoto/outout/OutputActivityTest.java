/*
 * Checks the screen that lists finished videos. Two 1 s clips go into "Add Audio Video", beside a
 * hidden .temp folder holding progress.txt, and the screen opens with that folder as bucketName.
 * Its Displayvideo adapter must hold exactly the two video paths, leaving out the .temp file.
 * Tapping a cell's thumbnail must start the player with that cell's path, recycled cells included.
 */
package com.dorvoto.outout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dorvoto.Activity.PlayerActivity;
import com.dorvoto.Displayvideo;
import com.dorvoto.TestMedia;
import com.videotrimmer.video.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import stubs.device.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class OutputActivityTest {

    @Test
    public void listsTheCreatedVideosAndPlaysOne() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Add Audio Video");
        File first = TestMedia.video(new File(folder, "addAduiotoVideo1.mp4"), 1, 440);
        File second = TestMedia.video(new File(folder, "addAduiotoVideo2.mp4"), 1, 880);
        new File(folder, ".temp").mkdirs();
        new File(folder, ".temp/progress.txt").createNewFile();
        MediaStoreStandIn.install(folder);

        OutputActivity output = Robolectric.buildActivity(OutputActivity.class,
                new Intent().putExtra("bucketName", "Add Audio Video")).setup().visible().get();
        // The grid has no id here, so it is taken as the root of the content view.
        GridView grid = (GridView) ((ViewGroup) output.findViewById(android.R.id.content)).getChildAt(0);
        Displayvideo videos = (Displayvideo) grid.getAdapter();
        // Compared as sets because the adapter's order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())),
                new HashSet<>(videos.data));

        TestMedia.await(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.Iv_details_img).performClick();
        Intent player = shadowOf(output).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Checked against the adapter's own order, which the set check above leaves open.
        assertEquals(videos.data.get(1), player.getStringExtra("path"));
        assertTrue(new File(player.getStringExtra("path")).isFile());

        // A cell that the grid hands back for another position opens that position's video.
        videos.getView(0, grid.getChildAt(1), grid).findViewById(R.id.Iv_details_img).performClick();
        // The recycled cell, rebound for position 0, must open the first path and not the one it
        // showed before.
        assertEquals(videos.data.get(0), shadowOf(output).getNextStartedActivity().getStringExtra("path"));
    }
}
