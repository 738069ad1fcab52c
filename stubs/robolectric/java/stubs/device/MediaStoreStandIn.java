package stubs.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store and media metadata, which Robolectric, the app's host
 * here, does not have. Pointed at a folder of media files, it indexes them (videos and songs told
 * apart by their extension; each one's length, title, artist and whether it has sound read with
 * ffprobe), answers the app's MediaStore queries on Video.Media and Audio.Media from an in-memory
 * SQLite table in place of Robolectric's empty provider, and tells Robolectric's
 * MediaMetadataRetriever and MediaPlayer shadows each file's length and whether it has sound.
 * Its shadows {@link Player} and {@link Retriever}, bound for every run in robolectric.properties,
 * read any file that the app opens with ffprobe each time it is opened, so files made while the
 * app runs are known too.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
    private static File folder;
    private static SQLiteDatabase db;

    /**
     * Puts the stand-in in place of the media provider, indexing the files under mediaFolder.
     */
    public static void install(File mediaFolder) {
        folder = mediaFolder;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " duration INTEGER, date_added INTEGER, _size INTEGER, bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                + " duration INTEGER, is_music INTEGER)");
        index(folder);
        return true;
    }

    private void index(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                index(file);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            Map<String, String> tags = register(file);
            String title = tags.getOrDefault("title", name.substring(0, Math.max(0, name.lastIndexOf('.'))));
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", title);
            row.put("duration", tags.get("duration"));
            if (VIDEO.contains(extension)) {
                row.put("date_added", file.lastModified() / 1000);
                row.put("_size", file.length());
                row.put("bucket_display_name", dir.getName());
                db.insert("video", null, row);
            } else if (AUDIO.contains(extension)) {
                row.put("title_key", title.toLowerCase());
                row.put("artist", tags.getOrDefault("artist", "<unknown>"));
                row.put("album", tags.getOrDefault("album", dir.getName()));
                row.put("is_music", 1);
                db.insert("audio", null, row);
            }
        }
    }

    /**
     * Reads a file with ffprobe and tells the MediaMetadataRetriever and MediaPlayer shadows its
     * length in milliseconds and whether it has sound; the retriever knows no length of a file that
     * ffprobe can't read. Returns what it read: "duration", and the file's "title", "artist" and "album" tags.
     */
    static Map<String, String> register(File file) {
        Map<String, String> tags = new HashMap<>();
        boolean hasAudio = false;
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=title,artist,album:stream=codec_type", "-of", "default=nw=1",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ffprobe.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] pair = line.replace("TAG:", "").split("=", 2);
                if (line.equals("codec_type=audio")) {
                    hasAudio = true;
                } else if (pair[0].equals("duration") && pair[1].matches("[0-9.]+")) {
                    tags.put("duration", "" + Math.round(Double.parseDouble(pair[1]) * 1000));
                } else if (pair.length == 2 && line.startsWith("TAG:")) {
                    tags.put(pair[0].toLowerCase(), pair[1]);
                }
            }
            ffprobe.waitFor();
        } catch (Exception e) {
            throw new IllegalStateException("ffprobe could not run", e);
        }
        String path = file.getAbsolutePath();
        String duration = tags.get("duration");
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        if (hasAudio) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        // A player on a file that can't be read has nothing to play: its length is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(duration == null ? 0 : Integer.parseInt(duration), 0));
        return tags;
    }

    /** The MediaPlayer shadow, which reads each file that it is given before it opens it. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            register(new File(path));
            super.setDataSource(path);
        }
    }

    /** The MediaMetadataRetriever shadow, which reads each file that it is given before it opens it. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            register(new File(path));
            super.setDataSource(path);
        }
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
