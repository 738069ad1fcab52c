/*
 * Lists the device's music from MediaStore and trims a song into a temporary preview file through
 * the CutSongForPreview service, for a song chosen through setSelectedURI. onCreate loads the full
 * song list into a SongsListAdapter, and the query box drives the adapter's filter. setSelectedURI
 * pauses the adapter's player, shows a progress dialog, registers an FFMPEGBroadcast receiver and
 * starts the service with start, end and output path extras. The receiver handles the service's
 * status broadcast: on success a dialog lets the user choose an operation and Done returns
 * audioUri, videoUri and operation with RESULT_OK; on failure the preview file is deleted and the
 * activity finishes. The output path lives in Constant.audioPreviewUri, shared by the service
 * call, the receiver and the result.
 */
package com.dorvoto.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvania.ffmpeg.CutSongForPreview;
import com.elvania.ffmpeg.Settings;
import com.dorvoto.Adapters.SongsListAdapter;
import com.dorvoto.Models.MediaControl;
import com.dorvoto.Models.SongDetail;
import com.dorvoto.Utils.Constant;
import com.facebook.ads.AdView;
import com.videotrimmer.video.trimmer.AdRequestHandler_Fb;
import com.videotrimmer.video.trimmer.R;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class AudioActivity extends AppCompatActivity {

    /**
     * Columns read for each song; getSongsFromCursor looks each column up by name, so their order
     * here does not matter.
     */
    private final String[] projectionSongs = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};
    ArrayList<SongDetail> songDetailsList = new ArrayList<>();
    /**
     * Receiver for the trim service's status broadcast; registered by setSelectedURI and
     * unregistered on the next selection or in onDestroy.
     */
    FFMPEGBroadcast audioBroadcast;
    IntentFilter intentFilter;
    /**
     * File extension of the last selected song, taken from its path; getAudioPath appends it to
     * the preview file name, so it must be set before that call.
     */
    public String extension;
    Context context;
    public int displayWidth;
    public int displayHeight;
    /**
     * Video path from the launching intent, passed both to the trim service and back in the
     * result.
     */
    String videoUri;
    String audioUri;
    public String songName;
    public static AdRequestHandler_Fb adhandler_fb;
    AdView adView;
    com.google.android.gms.ads.AdView adview;
    /**
     * Operation name sent back in the result; set by setSelectedURI and overwritten by the radio
     * buttons of the trim dialog.
     */
    String operation;
    RecyclerView recyclerView;
    EditText editTextQuery;
    RelativeLayout relative_layout_error;
    ProgressDialog progressDialog;

    /**
     * Holds the last query's cursor so closeCrs can close it; getList overwrites it on each call.
     */
    private Cursor cursor = null;

    private SongsListAdapter songsListAdapter;

    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_allsongs);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = getApplicationContext();

        // Clears any preview path left from an earlier run, so no stale path is returned or
        // deleted before a new trim finishes.
        Constant.audioPreviewUri = "";

        ImageView img_back = findViewById(R.id.back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycler_allSongs);
        editTextQuery = findViewById(R.id.edit_query);
        relative_layout_error = findViewById(R.id.relative_layout_error);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Screen size in pixels from the default display, kept in the public display fields.
        Display Screen = getWindowManager().getDefaultDisplay();
        this.displayWidth = Screen.getWidth();
        this.displayHeight = Screen.getHeight();
        // Passed on unchanged, and null if the caller did not add the extra.
        videoUri = getIntent().getStringExtra("videoUri");

        // The All case ignores both the id -1 and the empty filter string.
        songDetailsList = getList(this, -1, MediaControl.SonLoadFor.All, "");

        // With no songs the adapter stays null and only the error layout is shown; the filter call
        // in onTextChanged then throws and the catch swallows it.
        if (songDetailsList.size() > 0) {
            // The field is always null on a fresh onCreate, so the else branch builds the adapter.
            if (songsListAdapter != null) {
                recyclerView.setAdapter(songsListAdapter);
            } else {
                songsListAdapter = new SongsListAdapter(AudioActivity.this, songDetailsList);
                recyclerView.setAdapter(songsListAdapter);
            }
        } else {
            relative_layout_error.setVisibility(View.VISIBLE);
        }

        editTextQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Each keystroke refilters the adapter with the whole current query text.
                    songsListAdapter.getFilter().filter(s.toString());

                } catch (Exception ignored) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops and releases the adapter's player so audio does not outlive the activity;
            // exceptions, including a null adapter, are ignored.
            if (songsListAdapter.mediaPlayer != null) {
                if (songsListAdapter.mediaPlayer.isPlaying()) {
                    songsListAdapter.mediaPlayer.stop();
                }
                songsListAdapter.mediaPlayer.release();
            }
            if (audioBroadcast != null) {
                unregisterReceiver(audioBroadcast);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses only; the player is released in onDestroy.
            if (songsListAdapter.mediaPlayer != null) {
                if (songsListAdapter.mediaPlayer.isPlaying()) {
                    songsListAdapter.mediaPlayer.pause();
                }

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Takes the chosen song's name and path plus trim start and end strings, which pass to the
     * service unchanged. The old receiver is replaced before the service starts, so the status
     * broadcast reaches a fresh receiver. The extension is set before getAudioPath builds the
     * output name.
     */
    public void setSelectedURI(String songName, String selectedUri, String operation, String startTrim, String endTrim) {
        this.operation = operation;
        this.audioUri = selectedUri;
        this.songName = songName;
        // Stops preview playback while the trim runs.
        if (songsListAdapter.mediaPlayer != null) {
            if (songsListAdapter.mediaPlayer.isPlaying()) {
                songsListAdapter.mediaPlayer.pause();
            }
        }
        progressDialog = new ProgressDialog(AudioActivity.this);
        progressDialog.setMessage("Audio Processing...");
        progressDialog.show();
        // Each call registers a fresh receiver in place of the earlier one. Its only_once counter
        // limits that receiver to handling a single broadcast.
        if (audioBroadcast != null) {
            unregisterReceiver(audioBroadcast);
        }
        audioBroadcast = new FFMPEGBroadcast();
        intentFilter = new IntentFilter("com.elvania.ffmpeg.FFMPEGBroadcast");
        registerReceiver(audioBroadcast, intentFilter);
        // Empties the service's text file before a new trim starts.
        freeFile();
        Intent executeService = new Intent(AudioActivity.this, CutSongForPreview.class);
        executeService.putExtra("audioUri", selectedUri);
        executeService.putExtra("videoUri", videoUri);
        // Takes everything after the last dot of the trimmed path, e.g. "/Music/a.b.mp3" gives
        // "mp3"; a path with no dot gives the whole path, since lastIndexOf returns -1.
        extension = selectedUri.trim().substring(selectedUri.trim().lastIndexOf(".") + 1, selectedUri.trim().length());
        // Stored before the service starts so the receiver's failure branch deletes this same
        // file.
        Constant.audioPreviewUri = getAudioPath();

        executeService.putExtra("startTime", startTrim);
        executeService.putExtra("outputPath", Constant.audioPreviewUri);
        executeService.putExtra("endTime", endTrim);
        startService(executeService);
    }

    /**
     * Queries MediaStore for one of four song sets and turns the rows into SongDetail objects. All
     * takes every row with IS_MUSIC non-zero, sorted by TITLE_KEY. Gener reads the members of
     * genre idForQuery, unsorted and unfiltered. Artis and Album match ARTIST_ID or ALBUM_ID to
     * idForQuery with IS_MUSIC equal to 1. filterstr is not read. A null or empty result gives an
     * empty list.
     */
    public ArrayList<SongDetail> getList(Context context, long idForQuery, MediaControl.SonLoadFor loadFor, String filterstr) {
        ArrayList<SongDetail> songDetailsList1 = new ArrayList<>();
        switch (loadFor) {
            case All:
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionSongs, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE_KEY);
                songDetailsList1 = getSongsFromCursor(cursor);
                break;
            case Gener:
                cursor = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", idForQuery), projectionSongs, null, null, null);
                songDetailsList1 = getSongsFromCursor(cursor);
                break;
            case Artis:
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionSongs, MediaStore.Audio.Media.ARTIST_ID + "=" + idForQuery + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE_KEY);
                return getSongsFromCursor(cursor);
            case Album:
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionSongs, MediaStore.Audio.Media.ALBUM_ID + "=" + idForQuery + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE_KEY);
                return getSongsFromCursor(cursor);
        }
        return songDetailsList1;
    }

    public void freeFile() {
        try {
            // PrintWriter on a File creates the file or truncates it to zero length, so printing
            // "" leaves it empty; any failure, such as a missing folder, is ignored.
            PrintWriter pw = new PrintWriter(new File(CutSongForPreview.getAudioTextFilePath()));
            pw.print("");
            pw.close();
        } catch (Exception ignored) {
        }

    }

    /**
     * Reads every row into a SongDetail, looking up column indexes once before the loop. The
     * artist string fills two constructor arguments, and duration is read as a string. If a row
     * throws, the rows read so far are still returned.
     */
    private ArrayList<SongDetail> getSongsFromCursor(Cursor cursor) {
        ArrayList<SongDetail> songDetailsList = new ArrayList<>();

        if (cursor != null) {
            try {
                // An empty cursor yields an empty list.
                if (cursor.getCount() >= 1) {
                    SongDetail songDetail;
                    int id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int album_id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int dispName = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    int duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                    // A fresh cursor starts before the first row, so moveToNext visits every row.
                    while (cursor.moveToNext()) {
                        songDetail = new SongDetail(false, cursor.getInt(id), cursor.getInt(album_id),
                                cursor.getString(artist), cursor.getString(title), cursor.getString(data),
                                cursor.getString(dispName),
                                cursor.getString(duration), cursor.getString(artist)
                        );

                        songDetailsList.add(songDetail);
                    }
                }
            } catch (Exception e) {
                closeCrs();
                e.printStackTrace();
            }
        }
        // Closes the field cursor, which getList has just set to this same cursor; it also runs
        // after the catch block has already closed it.
        closeCrs();

        return songDetailsList;
    }

    /**
     * Closes the cursor field rather than a passed cursor; close errors are only logged.
     */
    private void closeCrs() {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("tmessages", e.toString());
            }
        }
    }

    /**
     * Makes the toolbar the action bar, titled "My Music", with an up arrow that finishes the
     * activity.
     */
    private void setSupportedToolBar() {
        toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Music");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Handles the trim service's broadcast for one selection. Every broadcast first sets the
     * shared Settings success flag to 100. Only the first broadcast then acts, setting the flag to
     * 1 on success or 0 on failure.
     */
    private class FFMPEGBroadcast extends BroadcastReceiver {
        Settings settings;
        public int only_once = 0;

        public FFMPEGBroadcast() {
            only_once = 0;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            settings = Settings.getSettings(context);
            settings.SetSuccessFlagVideo(100);
            if (only_once == 0) {
                only_once++;
                String status = intent.getStringExtra("status");
                // Any status other than "success" counts as failure.
                if (status.equals("success")) {
                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // Opens the operation dialog; the activity stays open until Done is
                        // pressed.
                        setResultForAudio();
                        settings.SetSuccessFlagVideo(1);
                    } catch (Exception e) {

                    }

                } else {
                    // Removes the failed output from disk and MediaStore, and clears the path so
                    // it cannot be returned.
                    deleteMediaFile(Constant.audioPreviewUri);
                    Constant.audioPreviewUri = "";
                    settings.SetSuccessFlagVideo(0);
                    Toast.makeText(context, "There appears to be some issue with this file.\n Please try with another File.", Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    setResultCode(0);
                    finish();
                }
            }
        }
    }

    public void deleteMediaFile(String path) {
        final File file = new File(path);
        // The boolean result is ignored, so a missing file does not stop the MediaStore delete.
        file.delete();
        // Also removes any MediaStore audio row whose DATA equals this path.
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{path});
    }

    private void setResultForAudio() {
        showTrimAudioDialog(songName);
    }

    /**
     * Shows a dialog that cannot be cancelled, naming the song and offering three radio options.
     * Done dismisses it, returns the preview path, videoUri and operation with RESULT_OK, and
     * finishes. Cancel only closes the dialog, leaving the preview file and the activity as they
     * are.
     */
    public void showTrimAudioDialog(String songName) {
        final Dialog dialog = new Dialog(AudioActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_trim_audio);
        final Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        final Button btnDone = dialog.findViewById(R.id.btn_done);
        final TextView textView = dialog.findViewById(R.id.tv_songname);
        textView.setText(songName);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d("chk", "id" + checkedId);
                // The three buttons map to "single", "multiple" and "segment"; if none is touched,
                // operation keeps the value from setSelectedURI.
                if (checkedId == R.id.radioButton1) {
                    operation = "single";
                } else if (checkedId == R.id.radioButton2) {
                    operation = "multiple";
                } else if (checkedId == R.id.radioButton3) {
                    operation = "segment";
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Reuses the intent that started this activity as the result, so its other extras
                // go back too.
                Intent data = getIntent();
                data.putExtra("audioUri", Constant.audioPreviewUri);
                data.putExtra("videoUri", videoUri);
                data.putExtra("operation", operation);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds the preview output path in an "Add Audio Video/.temp" folder, creating the folder
     * when missing. From KITKAT on it is on primary storage. Below that, SECONDARY_STORAGE is used
     * only when set, when it has at least 150,000,000 free bytes and when its folder exists or can
     * be made. The name is "AdToV." plus extension, e.g. ".../.temp/AdToV.mp3", so every trim with
     * the same extension writes to the same file.
     */
    public String getAudioPath() {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video/.temp");
            if (!file.exists()) file.mkdirs();
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/Add Audio Video/.temp");
                // fall back to primary storage when the secondary one is short of space
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < (150000000)) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video/.temp");
                    if (!file.exists()) file.mkdirs();
                } else if (file.exists() || file.mkdirs()) {

                } else {
                    // The secondary folder could not be created, so primary storage is used.
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video/.temp");
                    if (!file.exists()) file.mkdirs();
                }
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video/.temp");
                if (!file.exists()) file.mkdirs();
            }
        }
        return file.getAbsolutePath() + "/AdToV." + extension;

    }
}
