/*
 * Checks the video player screen under Robolectric with a real 3-second clip that carries a 440 Hz
 * tone, written to Movies before the screen opens on its path. The test prepares the screen's
 * VideoView itself, as the host would. It then toggles playback through the two play buttons and
 * checks the icon on each after every toggle. Next it moves the seek bar to 2000 ms and reads the
 * two time labels. Last, it shows that once the screen is destroyed its timer no longer rewrites
 * those labels.
 */
package com.dorvoto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvoto.TestMedia;
import com.videotrimmer.video.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import stubs.device.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Reads the resource id that the shown drawable was made from, via its shadow, so icons can be
     * compared with R.drawable ids; this only works for images set from a resource.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesAndShowsTimes() throws Exception {
        File media = new File(Environment.getExternalStorageDirectory(), "Movies");
        File clip = TestMedia.video(new File(media, "clip.mp4"), 3, 440);
        MediaStoreStandIn.install(media);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("path", clip.getAbsolutePath())).setup();
        PlayerActivity player = controller.get();
        // Must follow setup(), which creates the VideoView; the assertion below shows that being
        // prepared starts playback.
        TestMedia.prepare(player.videoview, clip.getAbsolutePath());
        ImageView play = player.findViewById(R.id.play);
        ImageView playPause = player.findViewById(R.id.play_pause);
        assertTrue(player.videoview.isPlaying());

        // Each button toggles the same playback state and both icons follow it: paused shows
        // pausee and play, playing shows playty and pause.
        play.performClick();
        assertFalse(player.videoview.isPlaying());
        assertEquals(R.drawable.pausee, imageOf(play));
        assertEquals(R.drawable.play, imageOf(playPause));

        // The second button resumes, proving it drives the same state as the first.
        playPause.performClick();
        assertTrue(player.videoview.isPlaying());
        assertEquals(R.drawable.playty, imageOf(play));
        assertEquals(R.drawable.pause, imageOf(playPause));

        playPause.performClick();
        assertFalse(player.videoview.isPlaying());
        assertEquals(R.drawable.pausee, imageOf(play));
        assertEquals(R.drawable.play, imageOf(playPause));

        // The user drags the seek bar to 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SeekBar seekBar = player.findViewById(R.id.mplayer_seekbar);
        seekBar.setProgress(2000);
        // setProgress alone reports fromUser as false, so the listener is called directly with
        // true to act as a user's drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        // Lets the screen's timed label updates run on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 2000 ms shows as 0:02, and the 3000 ms duration set in prepare shows as 0:03.
        assertEquals("0:02", ((TextView) player.findViewById(R.id.mplayer_curpos)).getText().toString());
        assertEquals("0:03", ((TextView) player.findViewById(R.id.mplayer_maxpos)).getText().toString());
        assertEquals(2000, seekBar.getProgress());

        // Once the screen is left, its clock no longer touches the labels.
        controller.pause().stop().destroy();
        // A marker text that the still-running update loop would overwrite within the 300 ms idled
        // below.
        TextView total = player.findViewById(R.id.mplayer_maxpos);
        total.setText("-");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("-", total.getText().toString());
    }
}
