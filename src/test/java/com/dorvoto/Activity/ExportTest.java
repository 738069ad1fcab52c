package com.dorvoto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvoto.TestMedia;
import com.dorvoto.outout.OutputActivity;
import com.elvania.ffmpeg.AddExternalAudio;
import com.videotrimmer.video.trimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.device.MediaStoreStandIn;

/**
 * The three exports, each from its screen's Done button through AddExternalAudio and FFmpeg, on a
 * test-pattern video carrying a 440 Hz tone and a song of 880 Hz.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final File media = new File(Environment.getExternalStorageDirectory(), "Media");
    private File song;

    /** The clip in the media store, and the cut song that AudioActivity would hand on. */
    private File makeMedia(double seconds, int videoHz) throws Exception {
        File clip = TestMedia.video(new File(media, "Movies/clip.mp4"), seconds, videoHz);
        song = TestMedia.song(new File(media, "Add Audio Video/.temp/AdToV.mp3"), seconds, 880, "Song", "Singer");
        MediaStoreStandIn.install(new File(media, "Movies"));
        MediaStoreStandIn.register(song);
        return clip;
    }

    private <T extends Activity> T open(Class<T> screen, File clip) throws Exception {
        T activity = Robolectric.buildActivity(screen, new Intent()
                .putExtra("videoUri", clip.getAbsolutePath())
                .putExtra("audioUri", song.getAbsolutePath())).setup().visible().get();
        return activity;
    }

    /**
     * Does the system's part for the export that Done started: runs the recorded service, then
     * lets the screen read FFmpeg's last progress and take the answer. Returns the service.
     */
    private AddExternalAudio export(Activity screen, String flag) throws Exception {
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(flag, job.getStringExtra("flag"));
        AddExternalAudio service = Robolectric.buildService(AddExternalAudio.class, job).create().startCommand(0, 1).get();
        File progress = new File(AddExternalAudio.getAudioProgressTextPath());
        long end = System.currentTimeMillis() + 60000;
        while ((shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty() || progress.length() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        TestMedia.await(screen::isFinishing);
        return service;
    }

    private static File output(Intent job) {
        return new File(job.getStringExtra("ouputPath"));
    }

    private void assertCreatedVideosOpen() {
        Intent created = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OutputActivity.class.getName(), created.getComponent().getClassName());
        assertEquals("Add Audio Video", created.getStringExtra("bucketName"));
    }

    /** The progress dialog's percentage, from FFmpeg's progress file: the whole video. */
    private static void assertProgressDone() {
        String percent = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textprogress)).getText().toString();
        assertTrue(percent, percent.matches("(9[0-9]|100) %"));
    }

    @Test
    public void replaceExportsTheSongInPlaceOfTheSound() throws Exception {
        File clip = makeMedia(3, 440);
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        MediaPlayer videoSound = TestMedia.prepare(screen.videoview, clip.getAbsolutePath());
        assertEquals(0f, shadowOf(videoSound).getLeftVolume(), 0);
        assertTrue(screen.mediaPlayer.isPlaying());
        assertTrue(screen.mediaPlayer.isLooping());

        screen.btnDone.performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        AddExternalAudio service = export(screen, "single");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Add Audio To Video", shadowOf(notification).getContentTitle());
        notification.contentIntent.send();
        assertEquals(PreviewAddSelectedAudioActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), PreviewAddSelectedAudioActivity.class), 0).launchMode);

        File out = output(job);
        assertEquals("video,audio", TestMedia.streams(out));
        assertEquals(3, TestMedia.seconds(out), 0.2);
        assertTrue(TestMedia.level(out, 0.2, 2.8, 880) > TestMedia.level(out, 0.2, 2.8, 440) + 20);
        assertProgressDone();
        assertCreatedVideosOpen();
    }

    @Test
    public void editingTheSongCanSwitchToAnotherMode() throws Exception {
        File clip = makeMedia(3, 440);
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        screen.findViewById(R.id.btn_edit).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("videoUri", clip.getAbsolutePath())
                .putExtra("audioUri", song.getAbsolutePath()).putExtra("operation", "segment"));
        assertEquals(SegmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mixExportsBothSoundsAtTheSlidersVolume() throws Exception {
        File clip = makeMedia(3, 440);
        PreviewOriginalPlusSelectedAudioActivity screen = open(PreviewOriginalPlusSelectedAudioActivity.class, clip);
        TestMedia.prepare(screen.videoview, clip.getAbsolutePath());
        SeekBar volume = screen.volumeSeekBar;
        float x = volume.getPaddingLeft() + (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()) * 0.8f;
        long now = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, volume.getHeight() / 2f, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, volume.getHeight() / 2f, 0));
        assertEquals(80, volume.getProgress());
        assertEquals("20%", screen.textViewAudioVolume.getText().toString());
        assertEquals("80%", screen.textViewVideoVolume.getText().toString());

        screen.btnDone.performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("0.8", job.getStringExtra("value"));
        export(screen, "multiple");
        File out = output(job);
        assertEquals("video,audio", TestMedia.streams(out));
        double songLevel = TestMedia.level(out, 0.2, 2.8, 880);
        double videoLevel = TestMedia.level(out, 0.2, 2.8, 440);
        // 0.8 against 0.2 is 12 dB.
        assertEquals(12, songLevel - videoLevel, 4);
        assertProgressDone();
        assertCreatedVideosOpen();
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void segmentExportsTheSongOverTheChosenSegment() throws Exception {
        File clip = makeMedia(6, 440);
        SegmentActivity screen = open(SegmentActivity.class, clip);
        TestMedia.prepare(screen.videoview, clip.getAbsolutePath());
        View rangeBar = screen.findViewById(R.id.windowedseekbar);
        int thumb = 16;
        int width = ((com.dorvoto.rangeseekbar.WindowedSeekBar) rangeBar).getWidth1();
        int track = width - 2 * thumb;
        // Each thumb is taken by its inner edge: the left one to 35 % of the track, the right one to 68 %.
        drag(rangeBar, thumb, thumb + track * 0.35f);
        drag(rangeBar, width - thumb, thumb + track * 0.68f);
        assertEquals("0:02", ((TextView) screen.findViewById(R.id.videorage_leftthumb_time)).getText().toString());
        assertEquals("0:04", ((TextView) screen.findViewById(R.id.videorage_rightthumb_time)).getText().toString());

        screen.btnDone.performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("2", job.getStringExtra("mintime"));
        assertEquals("4", job.getStringExtra("maxvalue"));
        export(screen, "segments");
        File out = output(job);
        assertEquals(6, TestMedia.seconds(out), 0.2);
        assertTrue(TestMedia.level(out, 0.3, 1.7, 440) > TestMedia.level(out, 0.3, 1.7, 880) + 20);
        assertTrue(TestMedia.level(out, 2.3, 3.7, 880) > TestMedia.level(out, 2.3, 3.7, 440) + 20);
        assertTrue(TestMedia.level(out, 4.3, 5.7, 440) > TestMedia.level(out, 4.3, 5.7, 880) + 20);
        assertProgressDone();
        assertCreatedVideosOpen();
    }

    @Test
    public void aVideoWithoutSoundGetsTheSongAsItsOnlySound() throws Exception {
        File clip = makeMedia(3, 0);
        PreviewOriginalPlusSelectedAudioActivity screen = open(PreviewOriginalPlusSelectedAudioActivity.class, clip);
        screen.btnDone.performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        export(screen, "multiple");
        File out = output(job);
        assertEquals("video,audio", TestMedia.streams(out));
        assertTrue(TestMedia.level(out, 0.2, 2.8, 880) > TestMedia.level(out, 0.2, 2.8, 440) + 20);
        assertCreatedVideosOpen();
    }

    @Test
    public void aFileThatFfmpegRejectsShowsTheFailureAndLeavesNothing() throws Exception {
        makeMedia(3, 440);
        File clip = TestMedia.broken(new File(media, "Movies/broken.mp4"));
        PreviewAddSelectedAudioActivity screen = open(PreviewAddSelectedAudioActivity.class, clip);
        screen.btnDone.performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        export(screen, "single");
        assertEquals("There appears to be some issue with this file.\n Please try with another File.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(output(job).exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
