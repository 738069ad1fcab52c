/*
 * Robolectric tests that open each preview screen on a clip and the cut song, press Done and check
 * the file that FFmpeg writes. makeMedia must run first, because it sets song, which start reads
 * for the audioUri extra. export then runs the recorded AddExternalAudio job, keeps the service
 * for the notification test and waits for the screen to finish; after that, assertExported reads
 * the job's output path, and assertTone compares the tone levels in it. Other tests cover the
 * screens' sliders, the switch of mode after an edit, the lifecycle and a failure in FFmpeg.
 */
package com.dorvoto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvoto.TestMedia;
import com.dorvoto.outout.OutputActivity;
import com.dorvoto.rangeseekbar.WindowedSeekBar;
import com.elvania.ffmpeg.AddExternalAudio;
import com.videotrimmer.video.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import stubs.device.MediaStoreStandIn;

/**
 * The three exports, each from its screen's Done button through AddExternalAudio and FFmpeg, on a
 * test-pattern video carrying a 440 Hz tone and a song of 880 Hz.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Clips go under its Movies folder, the only one indexed, and the song goes under "Add Audio
     * Video/.temp".
     */
    private final File media = new File(Environment.getExternalStorageDirectory(), "Media");
    private File song;
    /**
     * Set by export to the started service, so a test can read its foreground notification
     * afterwards.
     */
    private AddExternalAudio service;

    /** Puts the clip in the media store beside the cut song that AudioActivity hands on. */
    private File makeMedia(String name, double seconds, int videoHz) throws Exception {
        File clip = TestMedia.video(new File(media, "Movies/" + name), seconds, videoHz);
        // The song lies outside the indexed Movies folder and reaches the screens only through the
        // audioUri extra; it is made as long as the clip.
        song = TestMedia.song(new File(media, "Add Audio Video/.temp/AdToV.mp3"), seconds, 880, "Song", "Singer");
        MediaStoreStandIn.install(new File(media, "Movies"));
        return clip;
    }

    /**
     * Returns the controller, so a test can drive pause, stop and destroy itself.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> screen, File clip) {
        return Robolectric.buildActivity(screen, new Intent()
                .putExtra("videoUri", clip.getAbsolutePath())
                .putExtra("audioUri", song.getAbsolutePath())).setup();
    }

    /**
     * Made visible, so the sliders and range bars have widths for the drags.
     */
    private <T extends Activity> T open(Class<T> screen, File clip) {
        return start(screen, clip).visible().get();
    }

    /**
     * Presses Done and does the system's part for the export that it starts: runs the recorded
     * service, then lets the screen read FFmpeg's last progress and take the answer. Returns the
     * job that the screen sent.
     */
    private Intent export(Activity screen, View done, String flag) throws Exception {
        done.performClick();
        // Robolectric records the startService call instead of running it, so the job is taken
        // from the application and started here.
        Intent job = shadowOf(getApplication()).getNextStartedService();
        // The flag is each screen's mode: "single" replaces the sound, "multiple" mixes, and
        // "segments" puts the song over a segment, as the tests below pair them.
        assertEquals(flag, job.getStringExtra("flag"));
        service = Robolectric.buildService(AddExternalAudio.class, job).create().startCommand(0, 1).get();
        File progress = new File(AddExternalAudio.getAudioProgressTextPath());
        long end = System.currentTimeMillis() + 60000;
        // Waits while no broadcast has been sent or while the progress file still has content, for
        // up to 60 s; File.length gives 0 for a missing file, so a removed file also ends the
        // wait.
        while ((shadowOf(getApplication()).getBroadcastIntents().isEmpty() || progress.length() > 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        TestMedia.await(screen::isFinishing);
        return job;
    }

    /** The export, its streams and length, with the dialog's percentage and the screen after it. */
    private static File assertExported(Intent job, double seconds) throws Exception {
        // The job's ouputPath extra names the exported file.
        File out = new File(job.getStringExtra("ouputPath"));
        assertEquals("video,audio", TestMedia.streams(out));
        assertEquals(seconds, TestMedia.seconds(out), 0.2);
        String percent = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textprogress)).getText().toString();
        // Accepts "90 %" up to "100 %"; for example, "97 %" matches, while "89 %" and "100%" do
        // not.
        assertTrue(percent, percent.matches("(9[0-9]|100) %"));
        // A finished export opens OutputActivity on "Add Audio Video", the folder it lists under
        // external storage.
        Intent created = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(OutputActivity.class.getName(), created.getComponent().getClassName());
        assertEquals("Add Audio Video", created.getStringExtra("bucketName"));
        return out;
    }

    /** Between the two times, the first tone sounds and the second does not. */
    private static void assertTone(File out, double from, double to, int heard, int silent) throws Exception {
        // Levels are compared in dB over the given window, and the heard tone must lead by more
        // than 20.
        assertTrue(TestMedia.level(out, from, to, heard) > TestMedia.level(out, from, to, silent) + 20);
    }

    @Test
    public void replaceExportsTheSongInPlaceOfTheSound() throws Exception {
        File clip = makeMedia("clip.mp4", 3, 440);
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        MediaPlayer videoSound = TestMedia.prepare(screen.videoview, clip.getAbsolutePath());
        // The replace screen mutes the video's own sound and leaves the song looping.
        assertEquals(0f, shadowOf(videoSound).getLeftVolume(), 0);
        assertTrue(screen.mediaPlayer.isPlaying());
        assertTrue(screen.mediaPlayer.isLooping());

        Intent job = export(screen, screen.btnDone, "single");
        // Checked from 0.2 s to 2.8 s of the 3 s output, away from its ends.
        assertTone(assertExported(job, 3), 0.2, 2.8, 880, 440);
    }

    @Test
    public void theExportsNotificationLeadsBackToItsScreen() throws Exception {
        File clip = makeMedia("clip.mp4", 1, 440);
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        export(screen, screen.btnDone, "single");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Add Audio To Video", shadowOf(notification).getContentTitle());
        // Cleared, so the next started activity is the one that the notification's intent opens.
        shadowOf(getApplication()).clearNextStartedActivities();
        notification.contentIntent.send();
        assertEquals(PreviewAddSelectedAudioActivity.class.getName(),
                shadowOf(getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A single top screen takes the tap itself instead of opening another of it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(getApplication(), PreviewAddSelectedAudioActivity.class), 0).launchMode);
    }

    @Test
    public void editingTheSongCanSwitchToAnotherMode() throws Exception {
        File clip = makeMedia("clip.mp4", 1, 440);
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        screen.findViewById(R.id.btn_edit).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), pick.getComponent().getClassName());
        // When an edit is answered with operation "segment", the screen opens SegmentActivity and
        // finishes.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("videoUri", clip.getAbsolutePath())
                .putExtra("audioUri", song.getAbsolutePath()).putExtra("operation", "segment"));
        assertEquals(SegmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mixExportsBothSoundsAtTheSlidersVolume() throws Exception {
        File clip = makeMedia("clip.mp4", 3, 440);
        PreviewOriginalPlusSelectedAudioActivity screen = open(PreviewOriginalPlusSelectedAudioActivity.class, clip);
        MediaPlayer videoSound = TestMedia.prepare(screen.videoview, clip.getAbsolutePath());
        SeekBar volume = screen.volumeSeekBar;
        // At the video's end of the slider the song is silent and the video at full volume.
        TestMedia.drag(volume, volume.getWidth(), volume.getWidth());
        assertEquals(100, volume.getProgress());
        assertEquals(0f, shadowOf(screen.mediaPlayer).getLeftVolume(), 0);
        assertEquals(1f, shadowOf(videoSound).getLeftVolume(), 0);
        // Takes 80 % of the content width past the left padding; since the right end gave 100, the
        // progress lands on 80.
        float x = volume.getPaddingLeft() + (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()) * 0.8f;
        TestMedia.drag(volume, x, x);
        assertEquals(80, volume.getProgress());
        // The song takes the rest: at 80, the labels read 20% for the song and 80% for the video.
        assertEquals("20%", screen.textViewAudioVolume.getText().toString());
        assertEquals("80%", screen.textViewVideoVolume.getText().toString());
        assertTrue(shadowOf(screen.mediaPlayer).getLeftVolume() < shadowOf(videoSound).getLeftVolume());

        Intent job = export(screen, screen.btnDone, "multiple");
        // The job carries the song's volume as text: (100 - 80) / 100 = 0.2.
        assertEquals("0.2", job.getStringExtra("value"));
        File out = assertExported(job, 3);
        // The song at 0.2 and the video's sound at 0.8: 12 dB apart.
        assertEquals(12, TestMedia.level(out, 0.2, 2.8, 440) - TestMedia.level(out, 0.2, 2.8, 880), 4);
    }


    @Test
    public void segmentExportsTheSongOverTheChosenSegment() throws Exception {
        File clip = makeMedia("clip.mp4", 6, 440);
        SegmentActivity screen = open(SegmentActivity.class, clip);
        TestMedia.prepare(screen.videoview, clip.getAbsolutePath());
        WindowedSeekBar rangeBar = screen.findViewById(R.id.windowedseekbar);
        int thumb = BitmapFactory.decodeResource(screen.getResources(), R.drawable.previous).getWidth();
        // The track is the view's width less one thumb width at each end, with the thumb's width
        // taken from the "previous" drawable.
        int track = rangeBar.getViewWidth() - 2 * thumb;
        // Each thumb is taken by its inner edge: the left one to 35 % of the track, the right one to 68 %.
        TestMedia.drag(rangeBar, thumb, thumb + track * 0.35f);
        TestMedia.drag(rangeBar, rangeBar.getViewWidth() - thumb, thumb + track * 0.68f);
        // On a 6 s clip, 35 % is 2.1 s and 68 % is 4.08 s, shown as 0:02 and 0:04.
        assertEquals("0:02", ((TextView) screen.findViewById(R.id.videorage_leftthumb_time)).getText().toString());
        assertEquals("0:04", ((TextView) screen.findViewById(R.id.videorage_rightthumb_time)).getText().toString());

        Intent job = export(screen, screen.btnDone, "segments");
        // The job carries whole seconds, "2" and "4".
        assertEquals("2", job.getStringExtra("mintime"));
        assertEquals("4", job.getStringExtra("maxvalue"));
        File out = assertExported(job, 6);
        // Each window keeps 0.3 s away from 0, 2, 4 and 6 s; the video's tone is checked outside
        // the segment and the song's tone inside it.
        assertTone(out, 0.3, 1.7, 440, 880);
        assertTone(out, 2.3, 3.7, 880, 440);
        assertTone(out, 4.3, 5.7, 440, 880);
    }

    @Test
    public void aSegmentLeftAsItOpensIsTheWholeVideo() throws Exception {
        File clip = makeMedia("clip.mp4", 2, 440);
        SegmentActivity screen = open(SegmentActivity.class, clip);
        TestMedia.prepare(screen.videoview, clip.getAbsolutePath());
        Intent job = export(screen, screen.btnDone, "segments");
        // Untouched thumbs give the whole clip, 0 to 2 s.
        assertEquals("0", job.getStringExtra("mintime"));
        assertEquals("2", job.getStringExtra("maxvalue"));
        assertTone(assertExported(job, 2), 0.2, 1.8, 880, 440);

        // A thumb set to the middle stands at the middle of the track.
        WindowedSeekBar rangeBar = screen.findViewById(R.id.windowedseekbar);
        rangeBar.setLeftThumb(50);
        // Half of the 2 s clip reads 0:01.
        assertEquals("0:01", ((TextView) screen.findViewById(R.id.videorage_leftthumb_time)).getText().toString());
    }

    /** Each preview screen's song player, made here for the segment screen by picking a song. */
    private static MediaPlayer songPlayer(Activity screen) {
        if (screen instanceof PreviewAddSelectedAudioActivity) {
            return ((PreviewAddSelectedAudioActivity) screen).mediaPlayer;
        } else if (screen instanceof PreviewOriginalPlusSelectedAudioActivity) {
            return ((PreviewOriginalPlusSelectedAudioActivity) screen).mediaPlayer;
        }
        SegmentActivity segment = (SegmentActivity) screen;
        // The segment screen has no song player until a song is picked, so the pick is answered
        // here with operation "segment" and the screen's own viewSources and audioUri.
        segment.btnAudio.performClick();
        shadowOf(segment).receiveResult(shadowOf(segment).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("videoUri", segment.viewSources).putExtra("audioUri", segment.audioUri).putExtra("operation", "segment"));
        return segment.mediaPlayer;
    }

    @Test
    public void leavingAPreviewStopsItsClockAndReleasesItsSongPlayer() throws Exception {
        File clip = makeMedia("clip.mp4", 1, 440);
        for (Class<? extends Activity> kind : Arrays.asList(PreviewAddSelectedAudioActivity.class,
                PreviewOriginalPlusSelectedAudioActivity.class, SegmentActivity.class)) {
            ActivityController<? extends Activity> controller = start(kind, clip);
            MediaPlayer player = songPlayer(controller.get());
            assertTrue(kind.getName(), player.isPlaying());
            TextView total = controller.get().findViewById(R.id.mplayer_maxpos);
            // The label is overwritten after destroy; a clock still running during the next 300 ms
            // of the main looper would write it back.
            controller.pause().stop().destroy();
            total.setText("-");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(kind.getName(), "-", total.getText().toString());
            // END is the shadow's state after release.
            assertEquals(kind.getName(), ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void aVideoWithoutSoundGetsTheSongAsItsOnlySound() throws Exception {
        // Uses 0 as the clip's tone, the case this test names a video without sound; the export
        // must still have video and audio streams, with the song's tone in them.
        File clip = makeMedia("clip.mp4", 3, 0);
        PreviewOriginalPlusSelectedAudioActivity screen = open(PreviewOriginalPlusSelectedAudioActivity.class, clip);
        Intent job = export(screen, screen.btnDone, "multiple");
        assertTone(assertExported(job, 3), 0.2, 2.8, 880, 440);
    }

    @Test
    public void aVideoThatIsNotMp4IsEncodedAgain() throws Exception {
        // An mkv clip must still give a 3 s output with video and audio that carries the song.
        File clip = makeMedia("clip.mkv", 3, 440);
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        Intent job = export(screen, screen.btnDone, "single");
        assertTone(assertExported(job, 3), 0.2, 2.8, 880, 440);
    }

    @Test
    public void aFileThatFfmpegRejectsShowsTheFailureAndLeavesNothing() throws Exception {
        makeMedia("clip.mp4", 1, 440);
        // makeMedia runs first, for the song; the clip passed to the screen is the broken file.
        File clip = TestMedia.broken(new File(media, "Movies/broken.mp4"));
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        Intent job = export(screen, screen.btnDone, "single");
        assertEquals("There appears to be some issue with this file.\n Please try with another File.",
                ShadowToast.getTextOfLatestToast());
        // Nothing is left at the output path, and no OutputActivity is started.
        assertFalse(new File(job.getStringExtra("ouputPath")).exists());
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
    }
}
