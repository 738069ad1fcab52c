/*
 * Previews a video with its own sound muted while a separately chosen audio file loops alongside
 * it. On Done it hands both paths to the AddExternalAudio service to merge them into a new file. A
 * VideoView plays the picture and a MediaPlayer plays the selected track, and the play/pause,
 * seek, completion and lifecycle handlers drive both players together so they stay in step. Done
 * registers FFMPEGBroadcast, starts the service and launches a worker thread that polls a progress
 * text file and turns its out_time_ms value into a percentage in the dialog.
 * Constant.audioOutputUri and the Settings success flag are the state shared between the click
 * handler, the receiver and the polling thread.
 */
package com.dorvoto.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvania.ffmpeg.AddExternalAudio;
import com.elvania.ffmpeg.Settings;
import com.dorvoto.Utils.Constant;
import com.dorvoto.Utils.Utilities;
import com.dorvoto.outout.OutputActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.trimmer.Util;
import com.videotrimmer.video.trimmer.AdRequestHandler_Fb;
import com.videotrimmer.video.trimmer.R;

import java.io.File;
import java.io.PrintWriter;
import java.util.Scanner;

/**
 * The activity's own onPrepared does nothing; the video is muted through PreparedListener, and
 * this class mainly serves as the SeekBar listener.
 */
public class PreviewAddSelectedAudioActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    public static Context context;
    /**
     * Request code passed to AudioActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int AudioSelected = 627;
    VideoView videoview;
    Button btnAudio, Play_pause;
    ImageView btnDone;
    MediaPlayer mediaPlayer;
    TextView cuurenpos, maxpos;
    ImageView play;
    String viewSources;
    Utilities utils;
    private IntentFilter intentFilter;
    private FFMPEGBroadcast audioBroadcast;
    AdRequestHandler_Fb adhandler_fb;
    /**
     * Static, so the loaded ad outlives this activity instance; a newly loaded ad destroys the
     * previous one before replacing it.
     */
    public static UnifiedNativeAd nativeAd;
    FrameLayout native_adcontainer1;
    private Dialog progressDialog;
    TextView textViewProgress;
    private int mProgressStatus;
    UnifiedNativeAdView adView_native1;
    private int progress;
    ProgressBar progressBar;
    private Settings settings;
    private Handler progressHanler;
    /**
     * Set by readFile on the UI-update path when the progress file reports progress=end; the
     * polling loop reads it to stop.
     */
    private boolean flag_complete;
    private SeekBar seekbar;
    /**
     * Video length in milliseconds read from metadata when Done is pressed; progresscal divides by
     * it.
     */
    private int totalTime;
    private Handler handler;
    private boolean isMemoryAvailable = false;
    /**
     * Created when the activity is constructed and drives the 100 ms seek bar refresh loop on the
     * main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Playback position in milliseconds saved in onPause and applied to both players in onResume.
     */
    private int position = 0;
    String audioUri;
    /**
     * Latest out_time_ms value, kept as text; it starts as "0" so progresscal yields 0 % before
     * the first reading.
     */
    private String substring = "0";
    Runnable updateSeekBar = new UpdateSeekBarRunnable();
    Toolbar toolbar;
    public String extension;
    long duration;
    /**
     * Stays true unless loading fails; Done attaches the ad view only while this is true and a
     * view has been inflated.
     */
    public boolean adloaded = true;

    /**
     * Loads one native ad in the background; on success the populated view is kept in
     * adView_native1 until DoneClickListener places it in the progress dialog.
     */
    public void shownative_add() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The static ad from an earlier load is released before the reference is
                // overwritten, so only one is held.
                if (PreviewAddSelectedAudioActivity.nativeAd != null) {
                    PreviewAddSelectedAudioActivity.nativeAd.destroy();
                }
                PreviewAddSelectedAudioActivity.nativeAd = nativeAd;

                adView_native1 = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativedialog, null);

                populateUnifiedNativeAdView(nativeAd, adView_native1);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only marks the failure; Done then shows the dialog without an ad.
                adloaded = false;
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the headline, call-to-action, icon and advertiser views to the ad's assets and hides
     * each optional view whose asset is null.
     */
    @SuppressLint("WrongConstant")
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                            UnifiedNativeAdView adView) {
        TextView name = adView.findViewById(R.id.ad_headline);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        TextView adAdvertis = adView.findViewById(R.id.ad_advertiser);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon()
                    .getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd
                    .getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Registering the ad comes after all asset views are set, so the SDK can see which views
        // belong to the ad.
        adView.setNativeAd(nativeAd);
        nativeAd.getVideoController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the video and audio paths, starts the looping audio, and then starts the video so
        // both play from the first moment; the ad load runs last.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_selected_audio_only);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView imgBack=findViewById(com.trimmer.videotrimmer.R.id.back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        utils = new Utilities();
        substring = "0";
        settings = Settings.getSettings(this);
        progressHanler = new Handler();
        flag_complete = false;
        try {
            viewSources = getIntent().getStringExtra("videoUri");
            audioUri = getIntent().getStringExtra("audioUri");
            // Takes the text after the last dot, e.g. "/sdcard/clip.mkv" gives "mkv"; with no dot,
            // lastIndexOf returns -1 and the whole trimmed path is used. An exception here leaves
            // the fields unset.
            extension = viewSources.trim().substring(viewSources.trim().lastIndexOf(".") + 1, viewSources.trim().length());
        } catch (Exception e) {
        }

        play = findViewById(R.id.play);
        videoview = findViewById(R.id.videoView1);
        videoview.setVideoPath(viewSources);

        Play_pause = findViewById(R.id.play_pause);
        seekbar = findViewById(R.id.mplayer_seekbar);
        btnAudio = findViewById(R.id.btn_edit);
        btnDone = findViewById(R.id.btn_done);
        cuurenpos = findViewById(R.id.mplayer_curpos);
        maxpos = findViewById(R.id.mplayer_maxpos);
        seekbar.setOnSeekBarChangeListener(this);
        mediaPlayer = new MediaPlayer();

        // Clears any output path left in the shared constant from an earlier merge.
        Constant.audioOutputUri = "";

        try {
            mediaPlayer.setDataSource(audioUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // prepare is synchronous, so the track is ready before start; on failure the exception is
        // only printed and no audio plays.
        try {
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The prepared listener mutes the video's own sound and fills in the real duration label.
        videoview.setOnPreparedListener(new PreparedListener());
        videoview.start();
        videoview.setOnErrorListener(new ErrorListener());
        // Initial labels only; PreparedListener and the refresh runnable replace them once the
        // video reports its duration.
        maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));
        cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));
        updateProgressBar();

        Play_pause.setOnClickListener(new PlayPauseClickListener());
        // Both controls share one toggle, so either button pauses or resumes both players.
        play.setOnClickListener(new PlayPauseClickListener());

        btnDone.setOnClickListener(new DoneClickListener());

        videoview.setOnCompletionListener(new CompletionListener());
        btnAudio.setOnClickListener(new AudioEditClickListener());
        shownative_add();
    }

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
                Play_pause.setBackgroundResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                position = videoview.getCurrentPosition();
                videoview.pause();
                if (mediaPlayer != null)
                    mediaPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * Only user drags seek; the same millisecond value goes to both players, e.g. a drag to 15000
     * moves video and audio to 15 s together.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekbar.setMax(videoview.getDuration());
            videoview.seekTo(seekbar.getProgress());
            if (mediaPlayer != null)
                mediaPlayer.seekTo(seekbar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (videoview != null) {
                videoview.seekTo(position);
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (audioBroadcast != null) {
                unregisterReceiver(audioBroadcast);
            }
            mHandler.removeCallbacks(updateSeekBar);
            if (mediaPlayer != null)
                mediaPlayer.release();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when there is an active network and it reports connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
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
     * Removing pending posts first keeps a single refresh loop even when this is called again,
     * e.g. from onActivityResult.
     */
    public void updateProgressBar() {
        mHandler.removeCallbacks(updateSeekBar);
        mHandler.postDelayed(updateSeekBar, 100);
    }

    /**
     * Resets the seek bar maximum on every tick because the video duration is only known after the
     * VideoView prepares.
     */
    class UpdateSeekBarRunnable implements Runnable {
        @Override
        public void run() {
            seekbar.setMax(videoview.getDuration());
            seekbar.setProgress(videoview.getCurrentPosition());
            maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));
            cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));
            // The runnable reschedules itself, so the seek bar and time labels refresh every 100
            // ms until onDestroy removes the callback.
            mHandler.postDelayed(this, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AudioSelected) {
            if (resultCode == RESULT_OK) {
                String tempVideoUrl = data.getStringExtra("videoUri");
                audioUri = data.getStringExtra("audioUri");
                String operation = data.getStringExtra("operation");

                if (operation.equalsIgnoreCase("single")) {
                    try {
                        if (videoview != null) {
                            videoview.seekTo(0);
                            videoview.start();
                            Play_pause.setBackgroundResource(com.trimmer.videotrimmer.R.drawable.pause);
                            play.setImageResource(R.drawable.playty);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A used MediaPlayer must be reset before a new data source can be set.
                    try {
                        if (mediaPlayer != null)
                            mediaPlayer.reset();
                        mediaPlayer.setDataSource(audioUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setLooping(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateProgressBar();
                } else if (operation.equalsIgnoreCase("multiple")) {
                    Intent intent = new Intent(this, PreviewOriginalPlusSelectedAudioActivity.class);
                    intent.putExtra("videoUri", tempVideoUrl);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                    finish();
                } else if (operation.equalsIgnoreCase("segment")) {
                    Intent intent = new Intent(this, SegmentActivity.class);
                    intent.putExtra("videoUri", tempVideoUrl);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                    finish();
                }
            }
            // Cancelling the audio picker closes this preview as well.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * When the video ends, the audio player is reloaded and prepared but not started, so the next
     * play tap starts the track from its beginning along with the video.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer player) {
            Play_pause.setBackgroundResource(R.drawable.play);
            play.setImageResource(R.drawable.pausee);

            if (mediaPlayer != null) {
                mediaPlayer.reset();

                try {
                    mediaPlayer.setDataSource(audioUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops both players on a video error; returning true marks the error handled, so VideoView
     * shows no error dialog of its own.
     */
    class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            videoview.pause();
            videoview.stopPlayback();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            return true;
        }
    }

    /**
     * Sets the volume on the video's own MediaPlayer to zero so only the selected track is heard,
     * and records the real duration for the label.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setVolume(0, 0);
            duration = mp.getDuration();
            maxpos.setText("" + utils.milliSecondsToTimer(duration));
        }
    }

    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Decides by the video's state alone; the audio player simply follows, pausing or starting
     * with it.
     */
    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (videoview.isPlaying()) {
                Play_pause.setBackgroundResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                videoview.pause();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                return;
            }
            Play_pause.setBackgroundResource(com.trimmer.videotrimmer.R.drawable.pause);
            play.setImageResource(R.drawable.playty);
            videoview.start();
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Pauses both players and opens AudioActivity with the current video path; the choice returns
     * through onActivityResult under AudioSelected.
     */
    class AudioEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                videoview.pause();

                if (mediaPlayer != null)
                    mediaPlayer.pause();

                Play_pause.setBackgroundResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);

                videoview.pause();

                Intent intent = new Intent(PreviewAddSelectedAudioActivity.this, AudioActivity.class);
                intent.putExtra("videoUri", viewSources);
                startActivityForResult(intent, AudioSelected);

            } catch (Exception e) {
            }
        }
    }

    /**
     * The order matters: the dialog and duration are set up, the receiver is registered and the
     * flag is reset before the service starts, and the progress thread starts last once handler
     * exists.
     */
    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Play_pause.setBackgroundResource(R.drawable.play);
            play.setImageResource(R.drawable.pausee);

            videoview.pause();

            if (mediaPlayer != null)
                mediaPlayer.pause();

            // The dialog is not cancelable, so the user waits until the receiver or FinishRunnable
            // ends the merge.
            progressDialog = new Dialog(PreviewAddSelectedAudioActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            native_adcontainer1 = progressDialog.findViewById(R.id.native_container1);
            native_adcontainer1.removeAllViews();
            if (adloaded && adView_native1 != null) {
                // A view can have only one parent, so the ad view is detached from any earlier
                // dialog before being added again.
                if (adView_native1.getParent() != null) {
                    ((ViewGroup) adView_native1.getParent()).removeView(adView_native1);
                }

                native_adcontainer1.addView(adView_native1);
            }
            progressDialog.setCancelable(false);
            textViewProgress = progressDialog.findViewById(R.id.textprogress);
            progressBar = progressDialog.findViewById(R.id.progressBar);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(viewSources);
                String sOriginalLength = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // METADATA_KEY_DURATION is in milliseconds; if parsing fails totalTime keeps its
                // previous value.
                totalTime = Integer.parseInt(sOriginalLength);
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
            }
            audioBroadcast = new FFMPEGBroadcast();
            intentFilter = new IntentFilter("com.elvania.ffmpeg.FFMPEGBroadcast");
            // Registered before the service starts so a quick result broadcast is not missed.
            registerReceiver(audioBroadcast, intentFilter);
            // Any value other than 1 or 0 keeps ProgressRunnable's loop running until the receiver
            // writes one of those.
            settings.SetSuccessFlagVideo(200);

            // Empties the progress file so lines from an earlier run are not read as this run's
            // progress.
            freeFile();

            Intent intent = new Intent(PreviewAddSelectedAudioActivity.this, AddExternalAudio.class);
            intent.putExtra("videoUri", viewSources);
            intent.putExtra("audioUri", audioUri);
            intent.putExtra("extension", extension);
            intent.putExtra("openActivityFlag", "singleAudio");
            // Stored in the shared constant so the receiver and FinishRunnable act on the same
            // output file.
            Constant.audioOutputUri = getAudioPath();
            intent.putExtra("ouputPath", Constant.audioOutputUri);
            intent.putExtra("flag", "single");
            // From Android O onward, a service started while the app may be in the background has
            // to be started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            handler = new Handler();

            showProgress();
        }
    }

    /**
     * On KitKat and later the folder is always under primary external storage; below that,
     * secondary storage is used when it exists, has at least 150,000,000 bytes free and the folder
     * can be made. The file name carries a millisecond timestamp so each run gets a new file.
     */
    @SuppressLint({"NewApi"})
    public String getAudioPath() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                dir = new File(System.getenv("SECONDARY_STORAGE") + "/Add Audio Video");
                File filesdir = new File(System.getenv("SECONDARY_STORAGE"));
                // fall back to primary storage when the secondary one is nearly full
                if (filesdir.getFreeSpace() < 150000000) {
                    dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                }
            } else {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }

        return dir.getAbsolutePath() + "/addAduiotoVideo" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Removes both the file and its media store row, matched by the _data column path.
     */
    public void deleteMediaFile(String path) {
        File file = new File(path);
        file.delete();
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }


    /**
     * Acts on the first broadcast only; only_once ignores later ones. Success dismisses the
     * dialog, sets the flag to 1 and scans the file, and failure deletes the partial output and
     * sets the flag to 0.
     */
    private class FFMPEGBroadcast extends BroadcastReceiver {
        Settings settings;
        public int only_once = 0;

        public FFMPEGBroadcast() {
            only_once = 0;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            settings = Settings.getSettings(context);

            if (only_once == 0) {
                only_once++;
                String status = intent.getStringExtra("status");
                if (status.equals("success")) {

                    try {

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // Flag 1 ends the polling loop, and FinishRunnable then opens
                        // OutputActivity.
                        settings.SetSuccessFlagVideo(1);
                        saveVideo();
                    } catch (Exception ignored) {
                    }
                } else {
                    deleteMediaFile(Constant.audioOutputUri);
                    Constant.audioOutputUri = "";
                    // Flag 0 ends the polling loop as well, but FinishRunnable then just finishes
                    // without opening the output screen.
                    settings.SetSuccessFlagVideo(0);
                    Toast.makeText(context, "There appears to be some issue with this file.\n Please try with another File.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Clears the progress file and asks the media scanner to index the output, repeating the
     * request four times.
     */
    private void saveVideo() {
        freeFile();
        for (int i = 0; i < 4; i++) {
            scanMediaCard(Constant.audioOutputUri);
        }
    }

    /**
     * Runs on a worker thread: every 100 ms it reads the progress file and posts a UI update
     * through handler, which was created on the main thread. It exits on progress=end or when the
     * flag becomes 1 or 0, then posts FinishRunnable to the main thread.
     */
    class ProgressRunnable implements Runnable {
        public void run() {

            while (!flag_complete && settings.getSuccessFlagVideo() != 1 && settings.getSuccessFlagVideo() != 0) {
                Log.e("progressActivity", "progressshowActivity thread is running");
                try {
                    readFile(AddExternalAudio.getAudioProgressTextPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new ProgressTextRunnable());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                progressHanler.post(new FinishRunnable());
            } catch (Exception ignored) {
            }
        }

        class FinishRunnable implements Runnable {
            public void run() {

                // Flag 0 means the merge failed, so the scan and the output screen are skipped and
                // the activity simply closes.
                if (settings.getSuccessFlagVideo() != 0) {
                    for (int i = 0; i < 4; i++) {
                        scanMediaCard(Constant.audioOutputUri);
                    }

                    // Drops pending UI updates so none run after the activity starts closing.
                    handler.removeCallbacksAndMessages(null);
                    progressHanler.removeCallbacksAndMessages(null);

                    Intent intent = new Intent(PreviewAddSelectedAudioActivity.this, OutputActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("bucketName", "Add Audio Video");
                    // Clears the shared Util mode flags before showing the output list.
                    Util.cutVideo = false;
                    Util.audiotovideo = false;
                    startActivity(intent);
                }
                freeFile();
                finish();
            }
        }

        class ProgressTextRunnable implements Runnable {
            public void run() {
                // Runs on the main thread, so the progress bar and text are changed only there.
                progress = (int) progresscal();
                progressBar.setProgress(progress);
                mProgressStatus = progressBar.getProgress();
                textViewProgress.setText(progressBar.getProgress() + " %");
            }
        }
    }

    /**
     * DoneClickListener sets handler before calling this, so ProgressRunnable can post to it.
     */
    public void showProgress() {
        if (handler != null)
            Log.e("progressActivity", "progressshowActivity mhandler is not null");
        new Thread(new ProgressRunnable()).start();
    }

    /**
     * Deletes depth-first, children before their directory, because a non-empty directory cannot
     * be deleted.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Opening a PrintWriter on the file truncates it, so writing nothing leaves it empty; errors
     * are ignored.
     */
    public void freeFile() {
        try {
            PrintWriter writer;
            writer = new PrintWriter(new File(AddExternalAudio.getAudioProgressTextPath()));
            writer.print("");
            writer.close();
        } catch (Exception ignored) {

        }
    }

    /**
     * Requests indexing with no MIME type; the completion callback does nothing.
     */
    private void scanMediaCard(final String file) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{file}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the last line read and the last out_time_ms value, e.g. "out_time_ms=5000000" splits
     * into ["out_time_ms", "5000000"]. It then empties the file so the next poll sees only new
     * lines. If no out_time_ms line was read, time[1] throws, and the catch leaves substring, the
     * file and flag_complete as they were.
     */
    public void readFile(String file) {

        try {
            String progress = "";
            String[] time = {""};
            Scanner scanner = new Scanner(new File(file));
            while (scanner.hasNextLine()) {
                progress = scanner.nextLine();
                Log.d("string ==", progress);
                if (progress.contains("out_time_ms")) {
                    time = progress.split("=");
                }
            }
            scanner.close();
            substring = time[1];
            Progressing(substring); // this is progress Text
            freeFile();

            // Only the final line is checked, so the end marker has to be the last line of that
            // read.
            if (progress.contains("progress=end"))
                flag_complete = true;

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the value readFile last stored, whatever argument is passed.
     */
    public String Progressing(String sub) {
        return substring;
    }

    // out_time_ms is in microseconds, totalTime in milliseconds
    public double progresscal() {
        try {
            double current = Double.parseDouble(Progressing("return"));
            // Example: out_time_ms 5,000,000 µs with totalTime 20,000 ms gives 5e6 / 20000 * 100 /
            // 1000 = 25 %. A value that cannot be parsed returns 0.
            return current / totalTime * 100 / 1000;
        } catch (Exception ignored) {
        }
        return 0.0;
    }
}
