/*
 * Plays a video and lets the user pick an audio file through AudioActivity and mark a time range
 * on a windowed range bar. The chosen audio plays only while the video position lies inside that
 * range, and the video's own sound is restored outside it. Playback state lives in shared fields:
 * the VideoView's own player, a separate audio player, and the range bounds in milliseconds. The
 * range bar writes those bounds, and a 200 ms polling loop and the Done button read them. Done
 * hands the video, audio, range in whole seconds and an output path to the AddExternalAudio
 * service, registers a receiver for its result, and starts a thread that reads the service's
 * progress file to drive a percentage dialog. A native ad is requested at start and shown inside
 * that dialog if one has arrived.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elvania.ffmpeg.AddExternalAudio;
import com.elvania.ffmpeg.Settings;
import com.dorvoto.Utils.Constant;
import com.dorvoto.Utils.Utilities;
import com.dorvoto.outout.OutputActivity;
import com.dorvoto.rangeseekbar.MediaSeek;
import com.dorvoto.rangeseekbar.WindowedSeekBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videotrimmer.video.trimmer.AdRequestHandler_Fb;
import com.videotrimmer.video.trimmer.R;

import java.io.File;
import java.io.PrintWriter;
import java.util.Scanner;

public class SegmentActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request code for AudioActivity; onActivityResult acts only on results carrying this code.
     */
    private static final int AudioSelected = 627;
    public static Context context;
    /**
     * Static, so it outlives this activity; onCreate fills it from the video path and the Done
     * button forwards it to the service.
     */
    public static String extension;
    /**
     * Held statically across instances of this screen; each newly loaded ad destroys the one
     * stored before it.
     */
    public static UnifiedNativeAd nativeAd;
    Button Play_pause, btnAudio;
    ImageView play, btnDone;
    TextView textViewProgress;
    String viewSources, audioUri;
    VideoView videoview;
    /**
     * Main-thread handler and runnable that repeat runTimeAudioControl: each pass of that method
     * posts this runnable again 200 ms later, and onDestroy removes pending runs.
     */
    private Handler audio_control_handler = new Handler();
    /**
     * Scale of the range bar in milliseconds, so a thumb at 100 maps to this value. It starts at
     * 100 and becomes the video duration on the first prepare.
     */
    private double ceiling1 = 100;
    /**
     * Keeps the range bar from being built twice if the VideoView calls onPrepared more than once.
     */
    boolean first_prepare = true;
    private Runnable control_selected_audio = new Runnable() {
        @Override
        public void run() {
            runTimeAudioControl();
        }
    };
    FrameLayout native_adcontainer1;

    /**
     * Requests one native ad. On load it replaces the static ad and prepares an inflated view for
     * the progress dialog; on failure it only clears adloaded.
     */
    public void shownative_add() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (SegmentActivity.nativeAd != null) {
                    SegmentActivity.nativeAd.destroy();
                }
                SegmentActivity.nativeAd = unifiedNativeAd;
                // Kept in a field so the Done button can place it in the progress dialog later.
                adView_native1 = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativedialog, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView_native1);
            }
        });
        builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                // adloaded starts true, so before any callback arrives the Done button still needs
                // adView_native1 to be non-null before it shows an ad.
                adloaded = false;
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, and hides the
     * call-to-action, icon and advertiser views when the ad lacks that asset.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        TextView textView = adView.findViewById(R.id.ad_advertiser);
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Binds the ad only after all asset views have been registered and filled.
        adView.setNativeAd(unifiedNativeAd);
        unifiedNativeAd.getVideoController();
    }

    private Dialog progressDialog;
    Toolbar toolbar;
    private SeekBar seekbar;
    TextView cuurenpos, maxpos;
    Utilities utils;
    MediaPlayer mediaPlayer;
    long duration;
    /**
     * Video length in ms, read by the Done button from file metadata; progresscal divides by it.
     */
    private int totalTime;
    private Handler handler;
    private int displayWidth;
    private int displayHeight;
    /**
     * Segment bounds in ms of video time; the range bar writes them on flag 2, and
     * runTimeAudioControl and the Done button read them.
     */
    private long startAudioTime;
    private long endAudioTime;
    ProgressBar progressBar;
    private Settings settings;
    private FFMPEGBroadcast audioBroadcast;
    private IntentFilter intentFilter;
    private LinearLayout seekbar_container;
    private TextView videorage_leftthum_time, videorage_rightthum_time;
    private TextView start_time1, end_time1;
    /**
     * The VideoView's internal player, captured in onPrepared so the video's own sound can be
     * muted and restored apart from the added audio.
     */
    private MediaPlayer videoAudioInstance;
    UnifiedNativeAdView adView_native1;
    AdRequestHandler_Fb adhandler_fb;
    private boolean isMemoryAvailable = false;
    /**
     * Drives the updateSeekBar polling chain.
     */
    private Handler mHandler = new Handler();

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the extras, wires both players and every control, starts seek-bar polling and requests
     * the ad; the range bar itself is built later, once the video reports its duration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_segment_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        play = findViewById(R.id.play);
        Display display = getWindowManager().getDefaultDisplay();
        // Width in pixels; viewCreation1 sizes the range bar from it.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        utils = new Utilities();
        // The progress text starts at "0" so progresscal gives 0 until the service writes.
        substring = "0";
        // Settings holds a success flag shared with the service side: the Done button sets 200
        // while work runs, and the receiver sets 1 on success or 0 on failure.
        settings = Settings.getSettings(this);
        progressHanler = new Handler();
        flag_complete = false;
        // The text after the last dot is taken, so /x/clip.mp4 gives mp4; with no dot, lastIndexOf
        // returns -1 and the whole trimmed path is kept. A missing videoUri throws here, and the
        // empty catch leaves extension at any earlier value.
        try {
            viewSources = getIntent().getStringExtra("videoUri");
            audioUri = getIntent().getStringExtra("audioUri");
            extension = viewSources.trim().substring(viewSources.trim().lastIndexOf(".") + 1, viewSources.trim().length());
        } catch (Exception e) {
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        videoview = findViewById(R.id.videoView1);
        videoview.setVideoPath(viewSources);
        Play_pause = findViewById(R.id.play_pause);
        seekbar = findViewById(R.id.mplayer_seekbar);
        btnAudio = findViewById(R.id.btn_edit);
        cuurenpos = findViewById(R.id.mplayer_curpos);
        maxpos = findViewById(R.id.mplayer_maxpos);
        seekbar.setOnSeekBarChangeListener(this);
        btnDone = findViewById(R.id.btn_done);
        // Mutes the video's own sound on every prepare; only runTimeAudioControl turns it back on.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoAudioInstance = mp;
                videoAudioInstance.setVolume(0f, 0f);
                duration = mp.getDuration();
                maxpos.setText("" + utils.milliSecondsToTimer(duration));
                // Only on the first prepare does the bar scale become the duration and the range
                // bar get built.
                if (first_prepare) {
                    ceiling1 = duration;
                    first_prepare = false;
                    MediaSeek mediaSeek = new MediaSeek("name-", 0, 100, 0, ceiling1);
                    seekbar_container = findViewById(R.id.linearbottem);
                    // viewCreation1 assigns videorage_leftthum_time and videorage_rightthum_time,
                    // so it must run before those two labels are set just below.
                    seekbar_container.addView(viewCreation1(SegmentActivity.this,
                            mediaSeek.getLv(),
                            mediaSeek.getRv(), 0));
                    videorage_leftthum_time.setText("" + utils.milliSecondsToTimer((int) mediaSeek.getLv()));
                    videorage_rightthum_time.setText("" + utils.milliSecondsToTimer((int) mediaSeek.getRv()));
                    // Until a thumb is let go, the segment is the whole range that the bar shows.
                    startAudioTime = (long) mediaSeek.getLv();
                    endAudioTime = (long) mediaSeek.getRv();
                }
            }
        });
        // Stops both players. Returning true marks the error as handled, so VideoView neither
        // shows its own error dialog nor calls the completion listener.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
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
        });
        // The video is not prepared yet here; the prepare callback and the updateSeekBar loop
        // overwrite these labels.
        maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));
        cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));
        updateProgressBar();
        // runTimeAudioControl runs before the toggle, so it sees the old state. When starting from
        // pause, each of its branches needs a playing video and does nothing, but the run it posts
        // 200 ms later sees the video playing.
        Play_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SegmentActivity.this.runTimeAudioControl();
                if (SegmentActivity.this.videoview.isPlaying()) {
                    Play_pause.setBackgroundResource(R.drawable.play);
                    play.setImageResource(R.drawable.pausee);
                    videoview.pause();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } else {
                    Play_pause.setBackgroundResource(R.drawable.pause);
                    play.setImageResource(R.drawable.playty);
                    videoview.start();
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }

            }
        });
        // Same toggle as the Play_pause button, so the two controls always leave the same state.
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SegmentActivity.this.runTimeAudioControl();
                if (SegmentActivity.this.videoview.isPlaying()) {
                    Play_pause.setBackgroundResource(R.drawable.play);
                    play.setImageResource(R.drawable.pausee);
                    videoview.pause();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } else {
                    Play_pause.setBackgroundResource(R.drawable.pause);
                    play.setImageResource(R.drawable.playty);
                    videoview.start();
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }

            }
        });
        // On completion an existing audio player is reset and prepared again from audioUri, with
        // looping on but not started, so the next play press starts it from its beginning. Errors
        // in either step are only logged.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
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
        });
        // Pauses playback, shows a non-cancelable progress dialog, then starts the service and the
        // progress thread. The receiver is registered and the flag set before the service starts,
        // so neither the result broadcast nor the loop condition in showProgress is missed.
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Play_pause.setBackgroundResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                videoview.pause();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                progressDialog = new Dialog(SegmentActivity.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.dialog_progress);
                progressDialog.setCancelable(false);
                native_adcontainer1 = progressDialog.findViewById(R.id.native_container1);
                native_adcontainer1.removeAllViews();
                if (adloaded && adView_native1 != null) {
                    // A view may have only one parent, and addView would throw if the ad were
                    // still attached to the container of an earlier dialog.
                    if (adView_native1.getParent() != null) {
                        ((ViewGroup) adView_native1.getParent()).removeView(adView_native1);
                    }
                    native_adcontainer1.addView(adView_native1);
                }
                textViewProgress = progressDialog.findViewById(R.id.textprogress);
                progressBar = progressDialog.findViewById(R.id.progressBar);
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressDialog.show();
                // If the metadata cannot be read, totalTime keeps its earlier value, which is 0 on
                // the first press.
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(SegmentActivity.this.viewSources);
                    SegmentActivity.this.totalTime = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    mmr.release();
                } catch (Exception e) {
                }
                SegmentActivity.this.audioBroadcast = new FFMPEGBroadcast();
                SegmentActivity.this.intentFilter = new IntentFilter("com.elvania.ffmpeg.FFMPEGBroadcast");
                ContextCompat.registerReceiver(SegmentActivity.this, SegmentActivity.this.audioBroadcast, SegmentActivity.this.intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                // 200 is neither 0 nor 1, so the loop in showProgress keeps running until the
                // receiver sets one of those.
                SegmentActivity.this.settings.SetSuccessFlagVideo(200);
                // Empties the progress file so lines left from an earlier run are not read as this
                // run's progress.
                SegmentActivity.this.freeFile();
                Intent intent = new Intent(SegmentActivity.this, AddExternalAudio.class);
                intent.putExtra("videoUri", viewSources);
                intent.putExtra("audioUri", audioUri);
                intent.putExtra("extension", extension);
                intent.putExtra("openActivityFlag", "segment");
                // Stored in Constant so the receiver and the finishing step in showProgress act on
                // the same output file.
                Constant.audioOutputUri = getAudioPath();
                intent.putExtra("ouputPath", Constant.audioOutputUri);
                // Times are sent in whole seconds by integer division, so 12,750 ms becomes "12".
                // Both values cover the whole video until the range bar reports a change with
                // flag 2.
                intent.putExtra("mintime", "" + (startAudioTime / 1000));
                intent.putExtra("maxvalue", "" + (endAudioTime / 1000));
                intent.putExtra("flag", "segments");
                // From API 26 the service is started as a foreground service, which obliges it to
                // call startForeground shortly after starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    SegmentActivity.this.startForegroundService(intent);
                } else {
                    SegmentActivity.this.startService(intent);
                }
                // Created here on the main thread; the progress thread posts its UI updates to it,
                // so it must exist before showProgress runs.
                handler = new Handler();
                showProgress();
            }
        });
        // Pauses both players and opens AudioActivity for a result under AudioSelected;
        // onActivityResult handles the answer.
        btnAudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    videoview.pause();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    Play_pause.setBackgroundResource(R.drawable.play);
                    play.setImageResource(R.drawable.pausee);
                    Intent intent = new Intent(SegmentActivity.this, AudioActivity.class);
                    intent.putExtra("videoUri", viewSources);
                    SegmentActivity.this.startActivityForResult(intent, AudioSelected);
                } catch (Exception e) {
                }
            }
        });
        shownative_add();

    }

    /**
     * Makes the toolbar the action bar with an up arrow whose press finishes the activity.
     */
    private void setSupportedToolBar() {
        toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SegmentActivity.this.finish();
            }
        });
    }


    /**
     * Saves the video position before pausing so that onResume can seek both players back to it.
     */
    protected void onPause() {
        super.onPause();
        try {
            if (videoview != null) {
                Play_pause.setBackgroundResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                position = videoview.getCurrentPosition();
                videoview.pause();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; updateSeekBar's own setProgress calls arrive with fromUser false.
        // Progress is a ms position, and the audio player moves to the same absolute ms, so
        // dragging to 30,000 also puts the audio at 30 s.
        if (fromUser) {
            seekbar.setMax(videoview.getDuration());
            videoview.seekTo(seekbar.getProgress());
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(seekbar.getProgress());
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks both players to the saved position without starting them; position is 0 on the first
     * resume.
     */
    public void onResume() {
        super.onResume();
        try {
            if (videoview != null) {
                videoview.seekTo(position);
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(position);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the result receiver and removes both polling runnables before releasing the
     * audio player, so no later pass reaches a released player.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (this.audioBroadcast != null) {
                unregisterReceiver(audioBroadcast);
            }
            audio_control_handler.removeCallbacks(control_selected_audio);
            mHandler.removeCallbacks(updateSeekBar);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }
    }


    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return false;
        }
        return true;
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    Runnable updateSeekBar = new Runnable() {
        public void run() {
            // The max is set again on every tick because the duration is known only once the video
            // has been prepared.
            seekbar.setMax(videoview.getDuration());
            seekbar.setProgress(videoview.getCurrentPosition());
            maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));
            cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));
            // Reschedules itself every 100 ms until onDestroy removes it. updateProgressBar
            // restarts the one chain instead of adding another.
            mHandler.postDelayed(this, 100);
        }
    };

    public void updateProgressBar() {
        mHandler.removeCallbacks(updateSeekBar);
        // The first tick runs 100 ms after this call.
        mHandler.postDelayed(updateSeekBar, 100);
    }

    private int mProgressStatus;
    /**
     * Set by readFile when the last progress line reports progress=end; it ends the loop in
     * showProgress.
     */
    private boolean flag_complete;
    /**
     * Starts true and becomes false only when the ad fails to load.
     */
    public boolean adloaded = true;
    /**
     * Main-thread handler for the finishing step posted when the progress loop ends.
     */
    private Handler progressHanler;
    private int progress;

    /**
     * "single" and "multiple" pass the returned video and audio on to preview screens and close
     * this one. "segment" stays here, restarts the video from 0 and loads the new audio, which
     * starts at once and loops. A cancelled pick closes this screen as well.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AudioSelected) {
            if (resultCode == RESULT_OK) {
                String videoPath = data.getStringExtra("videoUri");
                audioUri = data.getStringExtra("audioUri");
                String operation = data.getStringExtra("operation");
                if (operation.equalsIgnoreCase("single")) {
                    Intent intent = new Intent(SegmentActivity.this, PreviewAddSelectedAudioActivity.class);
                    intent.putExtra("videoUri", videoPath);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                    finish();
                } else if (operation.equalsIgnoreCase("multiple")) {
                    Intent intent = new Intent(SegmentActivity.this, PreviewOriginalPlusSelectedAudioActivity.class);
                    intent.putExtra("videoUri", videoPath);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                    finish();
                } else if (operation.equalsIgnoreCase("segment")) {
                    // This branch does not call runTimeAudioControl; range checks apply only once
                    // its loop is running, which a play press starts.
                    try {
                        if (videoview != null) {
                            videoview.seekTo(0);
                            videoview.start();
                            Play_pause.setBackgroundResource(R.drawable.pause);
                            play.setImageResource(R.drawable.playty);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // An existing player is reset so a new data source may be set on it;
                        // otherwise a new one is created.
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                        } else {
                            mediaPlayer = new MediaPlayer();
                        }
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
                }
            }
            if (resultCode == RESULT_CANCELED)
                finish();
        }
    }

    /**
     * Inflates the range bar and stores its two time labels in fields, which onPrepared relies on.
     * The listener converts thumb positions on a 0–100 scale into ms of video time.
     */
    public View viewCreation1(final Context context1, double leftValue, double rightValue, final int index) {
        View inflate = LayoutInflater.from(context1).inflate(R.layout.videorange_seekbar_view, null);
        videorage_leftthum_time = inflate.findViewById(R.id.videorage_leftthumb_time);
        videorage_rightthum_time = inflate.findViewById(R.id.videorage_rightthumb_time);
        final WindowedSeekBar windowedSeekBar = inflate.findViewById(R.id.windowedseekbar);
        // The bar is 25 dp narrower than the screen: at 480 dpi that is 75 px, so a 1080 px wide
        // screen gives a 1005 px bar.
        windowedSeekBar.setViewWidth(displayWidth - ((int) dpToPx(context1, 25)));
        windowedSeekBar.getLayoutParams().width = windowedSeekBar.getViewWidth();
        windowedSeekBar.invalidate();
        windowedSeekBar.initThumbs();
        // Converts milliseconds to a 0–100 thumb position: with ceiling1 at 60,000, a leftValue
        // of 15,000 gives 25.
        windowedSeekBar.setLeftThumb((leftValue * 100.0d) / ceiling1);
        windowedSeekBar.setRightThumb((rightValue * 100.0d) / ceiling1);
        start_time1 = inflate.findViewById(R.id.videorage_leftthumb_time);
        end_time1 = inflate.findViewById(R.id.videorage_rightthumb_time);
        // The index is stored as a tag on the bar and its delete button; the only call passes 0.
        inflate.findViewById(R.id.btnDeleteView).setTag(index);
        windowedSeekBar.setTag(index);
        windowedSeekBar.setSeekBarChangeListener(new WindowedSeekBar.SeekBarChangeListener() {
            // Scratch values kept between calls of this listener.
            double highval, span, lowval;

            @Override
            public void SeekBarValueChanged(int leftThumb, int leftBound, int rightThumb, int rightBound, int progress, int flag) {
                // floor1 is 0, so span equals ceiling1 and each thumb unit is 1% of the video:
                // with ceiling1 at 60,000, a right thumb at 80 gives 48,000 ms.
                span = SegmentActivity.this.ceiling1 - SegmentActivity.this.floor1;
                lowval = floor1 + ((span / 100) * leftThumb);
                highval = floor1 + ((span / 100) * rightThumb);
                videorage_leftthum_time.setText("" + utils.milliSecondsToTimer((int) lowval));
                videorage_rightthum_time.setText("" + utils.milliSecondsToTimer((int) highval));
                // The labels follow every change, but only flag 2 updates the bounds that playback
                // and export use.
                if (flag == 2) {
                    startAudioTime = (long) lowval;
                    endAudioTime = (long) highval;
                    Log.e("seekbar", "sss=" + startAudioTime);
                    Log.e("seekbar", "eee=" + endAudioTime);
                }


            }

            public void SeekBarStop(int value) {
            }
        });
        return inflate;
    }

    /**
     * Lower end of the bar scale in ms; at 0, thumb 0 maps to the video start.
     */
    private double floor1 = 0;

    /**
     * Inside the segment while the video plays, a missing audio player is created and started from
     * the audio's own beginning. At or past either bound while the video plays, a playing audio
     * player is released and the video's sound restored. With bounds 10,000 and 20,000, a player
     * starts at 15,000 and is released at 20,400.
     */
    private void runTimeAudioControl() {
        Log.e("MediaPlayer", "runTime calling ....");
        Log.e("MediaPlayer", "v c d=" + videoview.getCurrentPosition());
        Log.e("MediaPlayer", "audio s=" + startAudioTime);
        Log.e("MediaPlayer", "audio e" + endAudioTime);
        // A position exactly equal to a bound passes this test and also one of the teardown tests
        // below. A player created here can therefore be reset in the same pass.
        if (videoview.getCurrentPosition() >= startAudioTime && videoview.getCurrentPosition() <= endAudioTime) {
            // Nothing starts while the video is paused, and an existing player, paused or not, is
            // left as it is.
            if (videoview.isPlaying()) {
                if (mediaPlayer == null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(audioUri);
                        mediaPlayer.prepare();
                        mediaPlayer.setLooping(true);

                        mediaPlayer.start();
                        Log.e("MediaPlayer", "start11");
                        if (videoAudioInstance != null) {
                            videoAudioInstance.setVolume(0f, 0f);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (videoview.getCurrentPosition() >= endAudioTime) {
            if (videoview.isPlaying()) {
                // Only a playing audio player is released; a paused one stays referenced.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.pause();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                // At full volume, the video's own sound plays outside the segment.
                if (videoAudioInstance != null) {
                    videoAudioInstance.setVolume(1f, 1f);
                }
                Log.e("MediaPlayer", "start22");
            }
        }
        if (videoview.getCurrentPosition() <= startAudioTime) {
            if (videoview.isPlaying()) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                if (videoAudioInstance != null) {
                    videoAudioInstance.setVolume(1f, 1f);
                }
                Log.e("MediaPlayer", "start33");
            }
        }

        // Posted after every pass, whether the call came from a button or from the runnable.
        audio_control_handler.postDelayed(control_selected_audio, 200);
    }

    public float dpToPx(Context context, int dp) {
        // densityDpi over the default of 160 gives the scale: 25 dp at 320 dpi is 50 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds a new output path in an "Add Audio Video" folder, creating the folder when it is
     * absent; the current time in ms in the name makes each call's file name new.
     */
    public String getAudioPath() {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            file = new File(System.getenv("SECONDARY_STORAGE") + "/Add Audio Video");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else if (!file.exists() && !file.mkdirs()) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file.getAbsolutePath() + "/addAduiotoVideo" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Removes the file and the MediaStore video row whose _data column equals the path, so no
     * gallery entry points at a missing file.
     */
    public void deleteMediaFile(String path) {
        new File(path).delete();
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }

    /**
     * Runs on success from the receiver: clears the progress file, asks the media scanner four
     * times to index the output, and closes the screen.
     */
    private void saveVideo() {
        freeFile();
        for (int i = 0; i < 4; i++) {
            scanMediaCard(Constant.audioOutputUri);
        }
        finish();
    }


    /**
     * A background thread reads the service's progress file every 100 ms and posts each percentage
     * to the main thread, then posts a finishing step once the work ends.
     */
    public void showProgress() {
        if (handler != null) {
            Log.e("progressActivity", "progressshowActivity mhandler is not null");
        }
        new Thread(new Runnable() {
            public void run() {
                // The loop ends when readFile sees progress=end or the receiver sets the flag to 1
                // or 0.
                while (!SegmentActivity.this.flag_complete && SegmentActivity.this.settings.getSuccessFlagVideo() != 1 && SegmentActivity.this.settings.getSuccessFlagVideo() != 0) {
                    Log.e("progressActivity", "progressshowActivity thread is running");
                    try {
                        SegmentActivity.this.readFile(AddExternalAudio.getAudioProgressTextPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // UI work must run on the main thread, hence the post to the handler the Done
                    // button made.
                    SegmentActivity.this.handler.post(new Runnable() {
                        public void run() {
                            progress = (int) SegmentActivity.this.progresscal();
                            progressBar.setProgress(progress);
                            mProgressStatus = SegmentActivity.this.progressBar.getProgress();
                            textViewProgress.setText(SegmentActivity.this.progressBar.getProgress() + " %");
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The finishing step runs on the main thread. Unless the flag is 0, meaning
                // success or progress=end while it is still 200, the output is scanned, pending
                // posts are cleared and OutputActivity opens on the "Add Audio Video" bucket. In
                // every case the progress file is cleared and the screen closed.
                try {
                    SegmentActivity.this.progressHanler.post(new Runnable() {
                        public void run() {
                            if (SegmentActivity.this.settings.getSuccessFlagVideo() != 0) {
                                for (int i = 0; i < 4; i++) {
                                    SegmentActivity.this.scanMediaCard(Constant.audioOutputUri);
                                }
                                SegmentActivity.this.handler.removeCallbacksAndMessages(null);
                                SegmentActivity.this.progressHanler.removeCallbacksAndMessages(null);
                                Intent intent = new Intent(SegmentActivity.this, OutputActivity.class);
                                intent.putExtra("bucketName", "Add Audio Video");
                                SegmentActivity.this.startActivity(intent);
                            }
                            SegmentActivity.this.freeFile();
                            SegmentActivity.this.finish();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Children are deleted first because File.delete fails on a directory that still has entries.
     */
    static void DeleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                DeleteRecursive(child);
            }
        }
        file.delete();
    }

    public void freeFile() {
        try {
            // A PrintWriter opened on a File creates or truncates it, so writing "" leaves it
            // empty; any error is ignored.
            PrintWriter printWriter = new PrintWriter(new File(AddExternalAudio.getAudioProgressTextPath()));
            printWriter.print("");
            printWriter.close();
        } catch (Exception e) {
        }
    }

    private void scanMediaCard(final String path) {
        try {
            // Asks the media scanner to index the file so other apps can list it; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video position in ms, saved by onPause.
     */
    private int position = 0;
    /**
     * Text of the latest out_time_ms value, read back through Progressing.
     */
    private String substring = "0";

    /**
     * Reads the whole progress file, keeps the last out_time_ms value, empties the file and flags
     * completion. A missing file returns at once, and any other failure is swallowed.
     */
    public void readFile(String pathProgress) {
        try {
            Scanner scanner;
            String line = "";
            String[] time = {""};
            File file = new File(pathProgress);
            try {
                scanner = new Scanner(file);
            } catch (Exception e) {
                return;
            }
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                Log.d("string ==", line);
                // Each matching line overwrites time, so the last value wins:
                // "out_time_ms=5000000" gives "5000000".
                if (line.contains("out_time_ms")) {
                    time = line.split("=");
                }
            }
            scanner.close();
            // If no line matched, time still has one element, time[1] throws, and the catch skips
            // the rest, so substring keeps its previous value.
            this.substring = time[1];
            Progressing(substring);
            // Because the file is emptied after each read, the next read sees only lines written
            // since.
            freeFile();
            // line holds the last line read, so completion is seen only when progress=end is the
            // file's final line.
            if (line.contains("progress=end")) {
                flag_complete = true;
            }
        } catch (Exception e) {
        }
    }

    public String Progressing(String str) {
        // The argument is ignored; the latest stored value is returned.
        return this.substring;
    }

    // Percentage of the video processed so far
    public double progresscal() {
        // The file value counts 1000 units per ms of totalTime: 5,000,000 over a totalTime of
        // 20,000 gives 250, times 100 is 25,000, over 1000 is 25%. A value that does not parse
        // returns 0.
        double d = 0.0d;
        try {
            d = Double.parseDouble(Progressing("return"));
            return (d / this.totalTime) * 100.0d / 1000.0d;
        } catch (Exception e) {
            return d;
        }
    }

    /**
     * Receives the service's result broadcast. Only the first one acts: success dismisses the
     * dialog, sets flag 1 and saves; anything else deletes the output, clears its path, sets flag
     * 0 and shows a toast.
     */
    private class FFMPEGBroadcast extends BroadcastReceiver {
        Settings settings;
        public int only_once = 0;

        public FFMPEGBroadcast() {
            this.only_once = 0;
        }

        public void onReceive(Context context, Intent intent) {
            this.settings = Settings.getSettings(context);
            // only_once lets just the first broadcast through; later ones to this receiver are
            // ignored.
            if (this.only_once == 0) {
                this.only_once++;
                if (intent.getStringExtra("status").equals("success")) {
                    try {
                        if (SegmentActivity.this.progressDialog != null) {
                            SegmentActivity.this.progressDialog.dismiss();
                        }
                        // Flag 1 ends the progress loop in showProgress.
                        this.settings.SetSuccessFlagVideo(1);
                        SegmentActivity.this.saveVideo();
                    } catch (Exception e) {
                    }
                } else {
                    SegmentActivity.this.deleteMediaFile(Constant.audioOutputUri);
                    Constant.audioOutputUri = "";
                    // Flag 0 ends the progress loop, and its finishing step then only clears the
                    // file and closes the screen.
                    this.settings.SetSuccessFlagVideo(0);
                    Toast.makeText(context, "There appears to be some issue with this file.\n Please try with another File.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
