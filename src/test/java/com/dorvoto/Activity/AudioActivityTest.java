/*
 * Robolectric tests that drive AudioActivity as the player opens it. The song list is read through
 * MediaStoreStandIn from files under external storage's Media folder; a test filters it, expands a
 * row to play and trim a song, cuts the chosen part with CutSongForPreview and answers the mode
 * dialog. The helpers must run in that order: tapSong needs the shown list, and runCut needs the
 * service intent that the row's add button started.
 */
package com.dorvoto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvoto.Adapters.SongsListAdapter;
import com.dorvoto.TestMedia;
import com.dorvoto.Utils.Constant;
import com.elvania.ffmpeg.CutSongForPreview;
import com.videotrimmer.video.trimmer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.device.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    private File media;
    private File clip;

    /**
     * Runs before each test, so every test starts with the same clip and two songs; each test
     * calls MediaStoreStandIn.install itself, so it can choose which folder is indexed.
     */
    @Before
    public void makeMedia() throws Exception {
        media = new File(Environment.getExternalStorageDirectory(), "Media");
        clip = TestMedia.video(new File(media, "Movies/clip.mp4"), 3, 440);
        TestMedia.song(new File(media, "Music/alpha.mp3"), 4, 880, "Alpha Song", "Ann");
        TestMedia.song(new File(media, "Music/beta.mp3"), 4, 660, "Beta Tune", "Bob");
    }


    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the song list the way the player does, and returns it with the player. */
    private AudioActivity openSongs(PlayerActivity player) {
        player.findViewById(R.id.linear_add_audio).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the player's own intent and made visible, so the rows and the range bar are
        // laid out with real sizes.
        return Robolectric.buildActivity(AudioActivity.class, intent).setup().visible().get();
    }

    /** Taps a song row and returns it, expanded. */
    private static View tapSong(AudioActivity songs, int position) throws Exception {
        RecyclerView list = songs.recyclerView;
        // Waits, because the row may not be bound yet right after the activity opens.
        TestMedia.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.inflate_allsong_row).performClick();
        TestMedia.await(() -> list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.linear_seek).getVisibility() == View.VISIBLE);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Does the system's part for the service that "add" started, and waits for its answer. */
    private static void runCut(AudioActivity songs) throws Exception {
        Intent cut = shadowOf(songs).getNextStartedService();
        assertEquals(CutSongForPreview.class.getName(), cut.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is started here; the
        // service then runs FFmpeg on its own thread and broadcasts its status.
        Robolectric.buildService(CutSongForPreview.class, cut).create().startCommand(0, 1);
        // Ends when the activity finishes, as after a failed cut, or when the latest dialog is no
        // longer its progress dialog, as when the mode dialog follows.
        TestMedia.await(() -> songs.isFinishing() || !(ShadowDialog.getLatestDialog() == songs.progressDialog));
    }

    @Test
    public void picksAPartOfASongAndHandsItBackForTheChosenMode() throws Exception {
        MediaStoreStandIn.install(media);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("path", clip.getAbsolutePath())).setup().get();
        AudioActivity songs = openSongs(player);
        RecyclerView list = songs.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha Song", text(list.getChildAt(0), R.id.inflate_allsong_textsongname));
        assertEquals("Ann", text(list.getChildAt(0), R.id.inflate_allsong_textsongArtisName));

        songs.editTextQuery.setText("BOB");
        // "BOB" keeps only Bob's song, so the match ignores case; an empty query brings both songs
        // back.
        TestMedia.await(() -> list.getAdapter().getItemCount() == 1);
        songs.editTextQuery.setText("");
        TestMedia.await(() -> list.getAdapter().getItemCount() == 2);

        View row = tapSong(songs, 0);
        // A newly expanded row spans the whole 4-second song, so the start, end and length read
        // 0:00, 0:04 and 0:04.
        assertEquals("0:00", text(row, R.id.tv_min));
        assertEquals("0:04", text(row, R.id.tv_max));
        assertEquals("0:04", text(row, R.id.tv_diff));
        SongsListAdapter adapter = (SongsListAdapter) list.getAdapter();
        assertTrue(adapter.mediaPlayer.isPlaying());
        row.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(adapter.mediaPlayer.isPlaying());
        row.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(adapter.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_seek).getVisibility());
        View rangeBar = row.findViewById(R.id.rangeSeekbar);
        // The test takes the track to start and end one radius, a quarter of the bar's height,
        // from each edge.
        float radius = rangeBar.getHeight() / 4f;
        float track = rangeBar.getWidth() - 2 * radius;
        // Moving the left thumb to a quarter and the right thumb to three quarters of 4 s gives 1
        // s and 3 s, so the length reads 0:02.
        TestMedia.drag(rangeBar, radius, radius + track / 4);
        TestMedia.drag(rangeBar, radius + track, radius + track * 3 / 4);
        assertEquals("0:01", text(row, R.id.tv_min));
        assertEquals("0:03", text(row, R.id.tv_max));
        assertEquals("0:02", text(row, R.id.tv_diff));
        // Once the main looper has run, playback stands at the new start, within 20 ms of 1000.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, adapter.mediaPlayer.getCurrentPosition(), 20);

        row.findViewById(R.id.linear_add_audio).performClick();
        runCut(songs);
        // A range of 1 s to 3 s reaches FFmpeg as "1.0" and "3.0", because CutSongForPreview
        // divides the milliseconds by 1000.0; this gives a preview of about 2 s.
        File preview = new File(Constant.audioPreviewUri);
        assertEquals(2.0, TestMedia.seconds(preview), 0.1);
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals("Alpha Song", ((TextView) modes.findViewById(R.id.tv_songname)).getText().toString());
        // The second radio button picks the mix, which comes back as operation "multiple", with
        // the preview's path as audioUri.
        modes.findViewById(R.id.radioButton2).performClick();
        modes.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        Intent result = shadowOf(songs).getResultIntent();
        assertEquals("multiple", result.getStringExtra("operation"));
        assertEquals(preview.getAbsolutePath(), result.getStringExtra("audioUri"));

        // Given that result, the player opens the mix preview with the clip and the preview, and
        // finishes itself.
        shadowOf(player).receiveResult(new Intent(player, AudioActivity.class), Activity.RESULT_OK, result);
        Intent mix = shadowOf(player).getNextStartedActivity();
        assertEquals(PreviewOriginalPlusSelectedAudioActivity.class.getName(), mix.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), mix.getStringExtra("videoUri"));
        assertEquals(preview.getAbsolutePath(), mix.getStringExtra("audioUri"));
        assertTrue(player.isFinishing());
        PreviewOriginalPlusSelectedAudioActivity screen =
                Robolectric.buildActivity(PreviewOriginalPlusSelectedAudioActivity.class, mix).setup().get();
        assertTrue(screen.mediaPlayer.isPlaying());
    }

    @Test
    public void aSongThatFfmpegRejectsShowsTheFailureAndLeavesNoPreview() throws Exception {
        // Written before MediaStoreStandIn.install, so the broken file is listed too, third after
        // the two songs.
        TestMedia.broken(new File(media, "Music/broken.mp3"));
        MediaStoreStandIn.install(media);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("path", clip.getAbsolutePath())).setup().get();
        AudioActivity songs = openSongs(player);
        assertEquals(3, songs.recyclerView.getAdapter().getItemCount());
        View row = tapSong(songs, 2);
        assertEquals("broken", text(row, R.id.inflate_allsong_textsongname));

        // The preview of an earlier cut is still there.
        File preview = new File(Environment.getExternalStorageDirectory(), "Add Audio Video/.temp/AdToV.mp3");
        // A file already at the preview path shows that a failed cut removes it instead of leaving
        // an earlier result behind.
        TestMedia.song(preview, 1, 880, "Earlier", "Cut");
        row.findViewById(R.id.linear_add_audio).performClick();
        // The preview path is set when add is pressed, before the service runs.
        assertEquals(preview.getAbsolutePath(), Constant.audioPreviewUri);
        runCut(songs);
        assertEquals("There appears to be some issue with this file.\n Please try with another File.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(preview.exists());
        assertTrue(songs.isFinishing());
    }

    @Test
    public void withoutMusicTheErrorPanelShows() throws Exception {
        // Only the Movies folder is indexed, so no song is found.
        MediaStoreStandIn.install(new File(media, "Movies"));
        AudioActivity songs = Robolectric.buildActivity(AudioActivity.class,
                new Intent().putExtra("videoUri", clip.getAbsolutePath())).setup().get();
        assertEquals(View.VISIBLE, songs.relative_layout_error.getVisibility());
    }
}
