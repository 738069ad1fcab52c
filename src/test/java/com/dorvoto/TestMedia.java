package com.dorvoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media made by FFmpeg for the tests, FFmpeg's measures of what the app wrote, and the host's part
 * that Robolectric does not play: a VideoView that gets prepared, and time that passes.
 */
public class TestMedia {

    /** Runs a program to its end and returns what it printed. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    /** A test-pattern video of the given length carrying a tone, or no sound for 0 Hz. */
    public static File video(File file, double seconds, int hz) throws Exception {
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds));
        if (hz > 0) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds));
        }
        command.addAll(Arrays.asList("-c:v", "mpeg4", "-y", file.getAbsolutePath()));
        run(command.toArray(new String[0]));
        return file;
    }

    /** A song: a tone of the given pitch, with its title and artist tags. */
    public static File song(File file, double seconds, int hz, String title, String artist) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds,
                "-metadata", "title=" + title, "-metadata", "artist=" + artist, "-y", file.getAbsolutePath());
        return file;
    }

    /** A file with a media extension that no decoder reads. */
    public static File broken(File file) throws Exception {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "not a media file".getBytes());
        return file;
    }

    /** The file's length in seconds, as ffprobe reads it. */
    public static double seconds(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    /** The kinds of the file's streams, as ffprobe reads them: "video", "audio". */
    public static String streams(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getAbsolutePath()).trim().replace('\n', ',');
    }

    /**
     * The mean level in dB of the file's sound between two times, through a narrow band-pass at
     * the given pitch: high where that tone sounds, far lower where it does not.
     */
    public static double level(File file, double from, double to, int hz) throws Exception {
        String out = run("ffmpeg", "-nostats", "-ss", "" + from, "-to", "" + to, "-i", file.getAbsolutePath(),
                "-vn", "-af", "bandpass=f=" + hz + ":width_type=q:width=20,volumedetect", "-f", "null", "-");
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        return m.find() ? Double.parseDouble(m.group(1)) : -200;
    }

    /** A finger that presses on the view at one x, moves to another and lets go there. */
    public static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** What the host does when the video is ready: the VideoView's player is prepared on it. */
    public static MediaPlayer prepare(VideoView videoView, String path) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        ShadowVideoView shadow = shadowOf(videoView);
        shadow.setDuration(player.getDuration());
        shadow.getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Lets the main looper and its clock run until the condition holds, for at most a minute. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
