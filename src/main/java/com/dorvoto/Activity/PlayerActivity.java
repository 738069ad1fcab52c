/*
 * Plays the video whose file path arrives in the "path" intent extra, using a VideoView with a
 * seek bar, two time labels and two play/pause images that are switched as a pair. A Handler on
 * the main thread polls the player every 100 ms to move the seek bar and refresh the labels, while
 * user drags on the bar seek the video. onPause stores the playback offset and onResume seeks back
 * to it. The audio button pauses playback and opens AudioActivity for a result, then routes the
 * returned video and audio to one of three follow-up screens and closes this one.
 */
package com.dorvoto.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvoto.Utils.Utilities;
import com.videotrimmer.video.trimmer.AdRequestHandler_Fb;
import com.videotrimmer.video.trimmer.R;

import java.io.File;

// VideoPlayer Activity
public class PlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request code that onActivityResult matches to recognise the answer from the AudioActivity
     * launched in AudioClickListener.
     */
    private static final int AudioSelected = 627;
    /**
     * Set to the application context in onCreate; convertToDp and scanMediaCard read it, so they
     * depend on onCreate having run first.
     */
    public static Context context;
    /**
     * Text after the last dot of the trimmed path, e.g. "/sdcard/clip.mp4" gives "mp4"; with no
     * dot, lastIndexOf returns -1 and the whole trimmed path is taken.
     */
    static public String extension;
    static public boolean CheckRepeatFlagTrue = true;
    public static AdRequestHandler_Fb adhandler_fb;
    ImageView Play_pause;
    TextView TextUri;
    Button dialogcanCel;
    Dialog dialog;
    Button dialogOk;
    /**
     * Length of the video in milliseconds, filled in once the player is prepared.
     */
    long duration;
    Button cancel_btn;
    LinearLayout playerLayout;
    Toolbar toolbar;
    String musicstarttime, musicendtime;
    Button btnPlay;
    SeekBar musicSeekBar;
    TextView musicInfo, musicSeekInfo;
    RadioButton btnRadioOrignalAudio;
    RadioButton btnRadioSelectAudio;
    RadioButton btnRadioMuteAudio;
    LinearLayout musicInfoLayout;
    String outpath;
    ImageView btnAudio;
    MediaPlayer amp;
    String Audioextension;
    int id, id3;
    String viewSources;
    Button btnOk;
    Button btnCancel;
    Button btnDialogok;
    Button btnDialogCancel;
    Utilities utils;
    String audiouri;
    View mediacontrollerview;
    VideoView videoview;
    TextView maxpos;
    TextView cuurenpos;
    ImageView play;
    Dialog waitingdialog;
    Dialog dialogcutingaudio;
    String flag = "single";
    private boolean isMemoryAvailable = false;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, which
     * lets SeekBarUpdater touch views directly.
     */
    private Handler mHandler = new Handler();
    private SeekBar seekbar;
    int musicPosition = 0;
    /**
     * Playback offset in milliseconds, stored by onPause and sought back to in onResume.
     */
    private int position = 0;
    Runnable updateSeekBar = new SeekBarUpdater();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = getApplicationContext();
        // Built with the application context and this activity, then asked to make its request at
        // once; AudioClickListener later calls showInterstitial on the same instance.
        adhandler_fb = new AdRequestHandler_Fb(context, this);
        adhandler_fb.requestIntrestial_handler(context);


        utils = new Utilities();
        ImageView back=findViewById(com.trimmer.videotrimmer.R.id.back);

        // If the "path" extra is missing, trim throws and the exception is swallowed, leaving
        // viewSources null and extension holding whatever static value it already had.
        try {
            viewSources = getIntent().getStringExtra("path");
            extension = viewSources.trim().substring(viewSources.trim().lastIndexOf(".") + 1, viewSources.trim().length());
        } catch (Exception e) {

        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoview = findViewById(R.id.videoView1);
        videoview.setVideoPath(viewSources);
        Play_pause = findViewById(R.id.play_pause);
        seekbar = findViewById(R.id.mplayer_seekbar);
        btnAudio = findViewById(R.id.linear_add_audio);
        cuurenpos = findViewById(R.id.mplayer_curpos);
        maxpos = findViewById(R.id.mplayer_maxpos);
        seekbar.setOnSeekBarChangeListener(this);

        // Preparation is asynchronous, so the real duration only becomes known in this listener.
        videoview.setOnPreparedListener(new PreparedListener());

        // Called before preparation finishes; VideoView keeps the request and starts playing once
        // the video is ready.
        videoview.start();


        play = findViewById(R.id.play);
        videoview.setOnErrorListener(new ErrorListener());


        // These labels are filled before the video is prepared; PreparedListener and
        // SeekBarUpdater overwrite them with real values afterwards.
        maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));

        cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));

        // Starts the 100 ms polling loop, which keeps going until onDestroy removes it.
        updateProgressBar();

        /**
         * Listener to play button that toggles video playback
         * */
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The two images always change together, with pausee/play when pausing and
                // playty/pause when starting; PlayPauseClickListener, onPause, CompletionListener
                // and AudioClickListener use the same pairing, so change them all together.
                if (videoview.isPlaying()) {
                    play.setImageResource(R.drawable.pausee);
                    Play_pause.setImageResource(R.drawable.play);
                    videoview.pause();

                } else {
                    play.setImageResource(R.drawable.playty);

                    Play_pause.setImageResource(com.trimmer.videotrimmer.R.drawable.pause);

                    videoview.start();
                }

            }
        });

        Play_pause.setOnClickListener(new PlayPauseClickListener());
        videoview.setOnCompletionListener(new CompletionListener());
        btnAudio.setOnClickListener(new AudioClickListener());
    }

    /**
     * Makes the toolbar the action bar with an up arrow whose tap finishes the activity;
     * getSupportActionBar is non-null only after setSupportActionBar has run.
     */
    private void setSupportedToolBar() {
        toolbar = findViewById(com.trimmer.videotrimmer.R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (videoview != null) {
                Play_pause.setImageResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                // The offset is read before pausing so onResume can return to the same frame.
                position = videoview.getCurrentPosition();
                videoview.pause();
            }
        } catch (Exception ignored) {
        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only drags by the user seek; the setProgress calls in SeekBarUpdater arrive with
        // fromUser false, so polling does not cause seeks. The max is reset to the duration so
        // progress counts milliseconds, e.g. dragging to 30000 seeks to 30 s.
        if (fromUser) {
            seekbar.setMax(videoview.getDuration());
            videoview.seekTo(seekbar.getProgress());

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Seeking does not restart playback, so the video stays paused until the user taps
            // play.
            if (videoview != null)
                videoview.seekTo(position);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the updater would keep reposting itself after the activity is destroyed.
        mHandler.removeCallbacks(updateSeekBar);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false here.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Scales by screen density and rounds to the nearest pixel by adding 0.5 before truncating,
     * e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private static int convertToDp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Compares the fully qualified class name with each running service reported by
     * ActivityManager and returns true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; both of its buttons close the dialog
     * and finish the activity.
     */
    public void memoryAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                PlayerActivity.this);

        alert.setTitle("Warning");
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setCancelable(false);
        alert.setMessage("Low Memory.\n"
                + "Please create more space in your device and retry.");
        alert.setPositiveButton("Exit App!", new ExitClickListener());
        alert.setNegativeButton("Cancel", new CancelClickListener());
        AlertDialog a = alert.create();
        a.show();
    }


    /**
     * The first update runs after 100 ms; from then on SeekBarUpdater reposts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(updateSeekBar, 100);
    }

    /**
     * From KitKat on, the folder is always VidsAudio on primary external storage; on older
     * versions a SECONDARY_STORAGE volume is chosen when that variable is set, with a fallback to
     * primary storage. The file name is "VidAud." followed by the current Audioextension value.
     */
    public String getAudioPath() {
        File outPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            outPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidsAudio");
            if (!outPath.exists()) {
                outPath.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            outPath = new File(System.getenv("SECONDARY_STORAGE") + "/VidsAudio");

            File f = new File(System.getenv("SECONDARY_STORAGE"));
            // getFreeSpace counts bytes, so a secondary volume with less than 150,000,000 bytes
            // free is passed over for primary storage.
            if (f.getFreeSpace() < 150000000) {
                outPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidsAudio");
                if (!outPath.exists()) {
                    outPath.mkdirs();
                }
            } else {
                if (!outPath.exists()) {
                    // mkdirs returns false when the folder cannot be created, which also triggers
                    // the fallback to primary storage.
                    if (!outPath.mkdirs()) {
                        outPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidsAudio");
                        if (!outPath.exists()) {
                            outPath.mkdirs();
                        }
                    }
                }
            }
        } else {
            outPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidsAudio");
            if (!outPath.exists()) {
                outPath.mkdirs();
            }
        }
        return outPath.getAbsolutePath() + "/VidAud." + Audioextension;
    }

    /**
     * Asks the media scanner to index the file so other apps can list it; the completion callback
     * does nothing and any exception is ignored.
     */
    private static void scanMediaCard(String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a RESULT_OK answer to AudioSelected is handled. The "operation" extra is compared
     * without regard to case: "single", "multiple" and "segment" each open a different screen with
     * the same two URIs, and finish runs even if none of them match.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PlayerActivity.AudioSelected) {
            if (resultCode == Activity.RESULT_OK) {
                String videoUri = data.getStringExtra("videoUri");
                String audioUri = data.getStringExtra("audioUri");
                String operation = data.getStringExtra("operation");
                if (operation.equalsIgnoreCase("single")) {
                    Intent intent = new Intent(this, PreviewAddSelectedAudioActivity.class);
                    intent.putExtra("videoUri", videoUri);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                } else if (operation.equalsIgnoreCase("multiple")) {
                    Intent intent = new Intent(this, PreviewOriginalPlusSelectedAudioActivity.class);
                    intent.putExtra("videoUri", videoUri);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                } else if (operation.equalsIgnoreCase("segment")) {
                    Intent intent = new Intent(this, SegmentActivity.class);
                    intent.putExtra("videoUri", videoUri);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                }
                finish();
            }

        }

    }

    /**
     * Each run sets the bar's max and progress in milliseconds, rewrites both labels, and reposts
     * itself 100 ms later, so it also runs while the video is paused.
     */
    class SeekBarUpdater implements Runnable {
        @Override
        public void run() {
            seekbar.setMax(videoview.getDuration());
            seekbar.setProgress(videoview.getCurrentPosition());

            maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));

            cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));

            mHandler.postDelayed(this, 100);
        }
    }

    /**
     * Both buttons of memoryAlert behave the same: dismiss the dialog, then finish the activity.
     */
    class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The interstitial is shown before the video is paused; exceptions from pausing or
            // launching are swallowed, so a failure leaves the screen unchanged.
            adhandler_fb.showInterstitial();
            try {
                videoview.pause();
                Play_pause.setImageResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                Intent i = new Intent(PlayerActivity.this, AudioActivity.class);
                i.putExtra("videoUri", viewSources);
                // The current video path travels as "videoUri", and AudioActivity's answer comes
                // back through onActivityResult with the same request code.
                startActivityForResult(i, PlayerActivity.AudioSelected);
            } catch (Exception ignored) {
            }
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Stored as a long, in milliseconds.
            duration = mp.getDuration();

            maxpos.setText("" + utils.milliSecondsToTimer(duration));

            try {
                // Any exception from dismissing the waiting dialog is ignored, so preparation
                // still updates the label.
                waitingdialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Play_pause.setImageResource(R.drawable.play);
            play.setImageResource(R.drawable.pausee);
        }
    }

    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (videoview.isPlaying()) {
                Play_pause.setImageResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                videoview.pause();
            } else {

                Play_pause.setImageResource(com.trimmer.videotrimmer.R.drawable.pause);
                play.setImageResource(R.drawable.playty);
                videoview.start();
            }
        }
    }

    class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called.
            videoview.pause();
            videoview.stopPlayback();
            return true;
        }
    }
}
