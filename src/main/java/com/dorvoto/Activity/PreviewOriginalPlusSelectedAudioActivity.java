/*
 * Previews a video while a separately chosen audio file loops alongside it in its own MediaPlayer,
 * and lets one seek bar trade the loudness of the video's sound against the added track. Play,
 * pause, seeking and lifecycle pauses are applied to both players together, and a 100 ms handler
 * loop keeps the position bar and time labels current. Pressing done starts the AddExternalAudio
 * service to mix the two, then a background thread polls that service's progress text file and
 * shows a percentage in a dialog. A Settings success flag (set to 200 before starting, 1 on
 * success, 0 on failure by the broadcast receiver), the static Constant.audioOutputUri and the
 * progress file are the state shared between this screen, the receiver and the polling thread.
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

public class PreviewOriginalPlusSelectedAudioActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Request code passed to startActivityForResult for AudioActivity and matched again in
     * onActivityResult.
     */
    private static final int AudioSelected = 627;
    public static Context context;
    /**
     * Static, so it outlives this activity; a newly loaded ad destroys the previous one before
     * replacing it.
     */
    public static UnifiedNativeAd nativeAd;
    Button Play_pause;
    UnifiedNativeAdView adView_native1;
    AdRequestHandler_Fb adhandler_fb;
    /**
     * Receiver for the mixing service's result, created and registered in the done handler and
     * unregistered in onDestroy.
     */
    private FFMPEGBroadcast audioBroadcast;
    String audioUri;
    Button btnAudio;
    ImageView btnDone;
    TextView cuurenpos;
    /**
     * Video length in milliseconds, filled in once the VideoView's player is prepared.
     */
    long duration;
    public String extension;
    /**
     * Set by readFile when the last line of the progress file contains "progress=end"; it ends the
     * polling loop in showProgress.
     */
    private boolean flag_complete;
    private Handler handler;
    private IntentFilter intentFilter;
    private int mProgressStatus;
    TextView maxpos;
    MediaPlayer mediaPlayer;
    FrameLayout native_adcontainer1;
    ImageView play;
    /**
     * Whole-number percentage from progresscal, pushed into progressBar on the main thread.
     */
    private int progress;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private Handler progressHanler;
    private SeekBar seekbar;
    private Settings settings;
    TextView textViewAudioVolume;
    private TextView textViewProgress;
    TextView textViewVideoVolume;
    Toolbar toolbar;
    /**
     * Video duration in milliseconds read from metadata when done is pressed; progresscal divides
     * by it.
     */
    private int totalTime;
    Utilities utils;
    /**
     * The MediaPlayer inside the VideoView, captured in onPrepared; while it is null, volume
     * changes only reach the added audio.
     */
    private MediaPlayer videoViewAudioplayer;
    VideoView videoview;
    String viewSources;
    SeekBar volumeSeekBar;
    /**
     * Stays true unless the native ad fails to load; it gates attaching the ad view to the
     * progress dialog.
     */
    public boolean adloaded = true;
    private boolean isMemoryAvailable = false;
    private Handler mHandler = new Handler();
    /**
     * Playback position in milliseconds saved in onPause and sought back to in onResume; 0 before
     * the first pause.
     */
    private int position = 0;
    /**
     * Latest out_time_ms value read from the progress file; starting at "0" makes progresscal
     * report 0 % before the first read.
     */
    private String substring = "0";
    /**
     * Posted on mHandler, so it runs on the main thread and can touch the views directly.
     */
    Runnable updateSeekBar = new Runnable() {
        public void run() {

            // The max is reset on every tick because the video duration may not be known on the
            // first runs. The runnable reposts itself every 100 ms until onDestroy removes it.
            seekbar.setMax(videoview.getDuration());
            seekbar.setProgress(videoview.getCurrentPosition());

            maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));
            cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));
            mHandler.postDelayed(this, 100);
        }
    };
    /**
     * Level for the added audio sent to the mixing service as the "value" extra, in the range 0 to
     * 1.
     */
    private float volume = 0.5f;

    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake during preview and during the export, which can run for a while
        // with the dialog up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_multivolume);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The back arrow calls onBackPressed, which here just finishes the activity like the
        // default.
        ImageView iv= findViewById(com.trimmer.videotrimmer.R.id.back);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        utils = new Utilities();

        settings = Settings.getSettings(this);
        progressHanler = new Handler();
        // Cleared on entry so a path left in the static field by an earlier export is not reused;
        // the done handler sets a fresh one.
        Constant.audioOutputUri = "";
        try {
            this.viewSources = getIntent().getStringExtra("videoUri");
            this.audioUri = getIntent().getStringExtra("audioUri");
            // Text after the last dot of the trimmed path, e.g. "/a/clip.mp4" gives "mp4"; with no
            // dot, lastIndexOf returns -1 and the whole path is taken. A missing video extra
            // throws here and is swallowed, leaving extension null.
            this.extension = this.viewSources.trim().substring(this.viewSources.trim().lastIndexOf(".") + 1, this.viewSources.trim().length());
        } catch (Exception e) {
        }
        this.play = findViewById(R.id.play);
        // Toggles the video and the added audio together so the two stay aligned; the same logic
        // is repeated on Play_pause.
        this.play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    Play_pause.setBackgroundResource(R.drawable.play);
                    play.setImageResource(R.drawable.pausee);
                    videoview.pause();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } else {
                    Play_pause.setBackgroundResource(com.trimmer.videotrimmer.R.drawable.pause);
                    play.setImageResource(R.drawable.playty);
                    videoview.start();
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            }
        });
        this.videoview = findViewById(R.id.videoView1);

        videoview.setVideoPath(viewSources);

        Play_pause = findViewById(R.id.play_pause);
        seekbar = findViewById(R.id.mplayer_seekbar);
        volumeSeekBar = findViewById(R.id.volume_seek);
        btnAudio = findViewById(R.id.btn_edit);
        cuurenpos = findViewById(R.id.mplayer_curpos);
        maxpos = findViewById(R.id.mplayer_maxpos);
        textViewAudioVolume = findViewById(R.id.audio_volume);
        textViewVideoVolume = findViewById(R.id.video_volume);
        seekbar.setOnSeekBarChangeListener(this);
        // The added audio is prepared synchronously and starts looping at once, before the video
        // is prepared, so both begin at roughly the same time. If setDataSource fails, prepare
        // throws and is caught, leaving a player that cannot play.
        mediaPlayer = new MediaPlayer();
        try {

            mediaPlayer.setDataSource(this.audioUri);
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

        btnDone = findViewById(R.id.btn_done);
        // Pauses both players, shows a non-cancelable progress dialog, then starts the mixing
        // service and the polling thread; the steps below must stay in this order.
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Play_pause.setBackgroundResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                videoview.pause();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }

                progressDialog = new Dialog(PreviewOriginalPlusSelectedAudioActivity.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                progressDialog.setContentView(R.layout.dialog_progress);
                progressDialog.setCancelable(false);

                // An ad view may still belong to the dialog from an earlier press, so it is
                // detached from its old parent first; adding a view that already has a parent
                // throws IllegalStateException.
                native_adcontainer1 = progressDialog.findViewById(R.id.native_container1);
                native_adcontainer1.removeAllViews();
                if (adloaded) {

                    if (adView_native1 != null) {
                        if (adView_native1.getParent() != null) {
                            ((ViewGroup) adView_native1.getParent()).removeView(adView_native1);
                        }
                        native_adcontainer1.addView(adView_native1);
                    }
                }

                textViewProgress = progressDialog.findViewById(R.id.textprogress);
                progressBar = progressDialog.findViewById(R.id.progressBar);


                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressDialog.show();

                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(viewSources);
                    // The duration is in milliseconds. On failure totalTime keeps its previous
                    // value, which is 0 on first use.
                    totalTime = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                }

                // Registered before the service is started so its result broadcast cannot arrive
                // before anyone is listening.
                audioBroadcast = new FFMPEGBroadcast();
                intentFilter = new IntentFilter("com.elvania.ffmpeg.FFMPEGBroadcast");
                registerReceiver(audioBroadcast, intentFilter);


                // 200 marks the export as running: it is neither 1 (success) nor 0 (failure),
                // which keeps the polling loop in showProgress going until the receiver or
                // readFile changes the state.
                settings.SetSuccessFlagVideo(200);
                // Empties the progress file so an out_time_ms line left from an earlier export is
                // not read as progress for this one.
                freeFile();

                Intent intent = new Intent(PreviewOriginalPlusSelectedAudioActivity.this, AddExternalAudio.class);
                intent.putExtra("videoUri", viewSources);
                intent.putExtra("audioUri", audioUri);
                intent.putExtra("extension", extension);
                intent.putExtra("openActivityFlag", "multiAudio");
                // A new timestamped output path per export, kept in the static field so the
                // receiver, deleteMediaFile and the completion code all use the same file.
                Constant.audioOutputUri = getAudioPath();
                intent.putExtra("ouputPath", Constant.audioOutputUri);
                intent.putExtra("flag", "multiple");
                // Sent as text, e.g. 0.35f becomes "0.35".
                intent.putExtra("value", volume + "");
                // From Android O on, a service started from here must be started as a foreground
                // service, which requires it to call startForeground soon after starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // Created on the main thread before showProgress, because the polling thread posts
                // its UI updates through this handler.
                handler = new Handler();
                showProgress();
            }
        });


        // Keeps the VideoView's own player so the volume seek bar can set the original sound's
        // level.
        this.videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoViewAudioplayer = mp;
                duration = mp.getDuration();
                maxpos.setText("" + utils.milliSecondsToTimer(duration));
            }
        });
        // Starts the video right away; the added audio was already started above.
        videoview.start();


        // Stops the video and pauses the added audio; returning true marks the error handled, so
        // VideoView shows no error dialog of its own.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoview.pause();
                videoview.stopPlayback();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }


                return true;
            }
        });

        maxpos.setText("" + utils.milliSecondsToTimer(videoview.getDuration()));
        cuurenpos.setText("" + utils.milliSecondsToTimer(videoview.getCurrentPosition()));
        // Starts the 100 ms refresh chain that keeps the position bar and labels current.
        updateProgressBar();//for seek change video position this function call
        Play_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    Play_pause.setBackgroundResource(R.drawable.play);
                    play.setImageResource(R.drawable.pausee);
                    videoview.pause();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } else {
                    Play_pause.setBackgroundResource(com.trimmer.videotrimmer.R.drawable.pause);
                    play.setImageResource(R.drawable.playty);
                    videoview.start();
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            }
        });

        // Resets and re-prepares the added audio without starting it, so it is back at its
        // beginning and the next play press starts both from the start together.
        this.videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Play_pause.setBackgroundResource(R.drawable.play);
                play.setImageResource(R.drawable.pausee);
                if (mediaPlayer != null) {
                    mediaPlayer.reset();//to stop audio after video completed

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

        // Pauses playback and opens AudioActivity to pick another track; the choice comes back in
        // onActivityResult.
        btnAudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    videoview.pause();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    Play_pause.setBackgroundResource(R.drawable.play);
                    play.setImageResource(R.drawable.pausee);
                    videoview.pause();
                    Intent intent = new Intent(PreviewOriginalPlusSelectedAudioActivity.this, AudioActivity.class);
                    intent.putExtra("videoUri", viewSources);
                    startActivityForResult(intent, AudioSelected);
                } catch (Exception e) {
                }
            }
        });

        // Progress is the video's share in percent and 100 − progress the added audio's, so one
        // bar moves both in opposite directions.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The export gets the added audio's linear 0–1 value, 100 − progress, taken only
                // when the thumb is released. This differs from the log curve used for preview. It
                // stays at 0.5 if the bar is never touched.
                volume = (100 - seekBar.getProgress()) / 100f;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewAudioVolume.setText((100 - progress) + "%");   // used for display the volume of audio or video  when adjest the volume
                textViewVideoVolume.setText(progress + "%");

                // Log curve over a label's percentage p: 1 − ln(101 − p)/ln101, so 0 % gives 0,
                // 50 % about 0.15 and 100 % gives 1.
                final float vol = (float) (1 - (Math.log(101 - (100 - progress)) / Math.log(101)));
                // For progress 30 the audio label is 70 %, giving 1 − ln31/ln101 ≈ 1 − 3.434/4.615
                // ≈ 0.26; the try guards calls on a player that may already be released.
                try {
                    // added audio volume follows the inverse of the seek bar position
                    mediaPlayer.setVolume(vol, vol);
                } catch (Exception e) {
                }


                // The video's percentage is progress itself.
                final float vol1 = (float) (1 - (Math.log(101 - progress) / Math.log(101)));

                // original video sound follows the seek bar position
                if (videoViewAudioplayer != null) {
                    videoViewAudioplayer.setVolume(vol1, vol1);
                }
            }
        });

        shownative_add();
    }

    /**
     * Uses the layout's toolbar as the action bar with an up arrow that finishes the activity; the
     * layout must contain htab_toolbar.
     */
    private void setSupportedToolBar() {
        toolbar = findViewById(com.trimmer.videotrimmer.R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Requests one native ad; on success the static ad is swapped and a fresh ad view is inflated
     * and filled, on failure adloaded becomes false. The view only appears if it has loaded by the
     * time done is pressed.
     */
    public void shownative_add() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                adView_native1 = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativedialog, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView_native1);
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                adloaded = false;
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());


    }

    @SuppressLint({"WrongConstant"})
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        TextView textView=adView.findViewById(R.id.ad_headline);


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        TextView textView2=adView.findViewById(R.id.ad_advertiser);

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
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeAd);

        nativeAd.getVideoController();

    }

    /**
     * Saves the position and pauses both players, so leaving the screen stops the audio as well as
     * the video.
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

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only drags by the user seek; the bar's max is the video duration, so progress is in
     * milliseconds and both players jump to the same time.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {

            seekbar.setMax(videoview.getDuration());
            videoview.seekTo(seekbar.getProgress());
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(seekbar.getProgress());
            }
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns both players to the saved position but does not restart them; the user presses play
     * to continue.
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
     * Unregisters the receiver, stops the refresh chain so it no longer touches views, and frees
     * the added-audio player.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (audioBroadcast != null) {
            unregisterReceiver(audioBroadcast);
        }
        mHandler.removeCallbacks(updateSeekBar);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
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

    /**
     * Removing pending posts first ensures only one refresh chain runs, even when this is called
     * again after choosing new audio.
     */
    public void updateProgressBar() {
        mHandler.removeCallbacks(updateSeekBar);
        mHandler.postDelayed(updateSeekBar, 100);
    }

    public void onPrepared(MediaPlayer player) {
    }

    /**
     * Routes AudioActivity's result: "single" and "segment" hand off to other screens and close
     * this one, "multiple" reloads the new audio here. A cancelled pick also closes this screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AudioSelected) {

            // data and its "operation" extra must be non-null here.
            if (resultCode == RESULT_OK) {

                // This local shadows the field, so the returned video path is forwarded onward
                // while the field keeps the path this screen was opened with.
                String viewSources = data.getStringExtra("videoUri");
                this.audioUri = data.getStringExtra("audioUri");
                String operation = data.getStringExtra("operation");
                if (operation.equalsIgnoreCase("single")) {
                    Intent intent = new Intent(PreviewOriginalPlusSelectedAudioActivity.this, PreviewAddSelectedAudioActivity.class);
                    intent.putExtra("videoUri", viewSources);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                    finish();
                } else if (operation.equalsIgnoreCase("multiple")) {
                    try {
                        if (videoview != null) {
                            videoview.seekTo(0);
                            videoview.start();
                            Play_pause.setBackgroundResource(com.trimmer.videotrimmer.R.drawable.pause);
                            play.setImageResource(R.drawable.playty);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        if (mediaPlayer != null) {
                            // Reset returns the player to its idle state, which setDataSource
                            // requires.
                            mediaPlayer.reset();
                        }
                        mediaPlayer.setDataSource(this.audioUri);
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
                    // Restarts the refresh chain for the restarted video.
                    updateProgressBar();//for seek change video position this function call

                } else if (operation.equalsIgnoreCase("segment")) {
                    Intent intent = new Intent(PreviewOriginalPlusSelectedAudioActivity.this, SegmentActivity.class);
                    intent.putExtra("videoUri", viewSources);
                    intent.putExtra("audioUri", audioUri);
                    startActivity(intent);
                    finish();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * From KitKat on the folder is always on primary external storage; before that,
     * SECONDARY_STORAGE is used only if it has at least 150,000,000 bytes free and the folder
     * exists or can be made, otherwise primary storage.
     */
    public String getAudioPath() {
        File mediaStorageDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            mediaStorageDir = new File(System.getenv("SECONDARY_STORAGE") + "/Add Audio Video");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
            } else if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                // secondary storage not writable, fall back to primary storage
                mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
            }
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Add Audio Video");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }
        // A timestamp in milliseconds makes each name distinct, e.g. 123 gives ".../Add Audio
        // Video/addAduiotoVideo123.mp4".
        return mediaStorageDir.getAbsolutePath() + "/addAduiotoVideo" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Removes the file on disk and any MediaStore video row whose _data column equals the same
     * path.
     */
    public void deleteMediaFile(String path) {
        new File(path).delete();
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }

    /**
     * Called by the receiver on success: empties the progress file, asks the media scanner four
     * times to index the output, then closes the screen.
     */
    private void saveVideo() {
        freeFile();
        for (int i = 0; i < 4; i++) {
            scanMediaCard(Constant.audioOutputUri);
        }
        finish();
    }

    /**
     * The background thread reads the progress file about every 100 ms and posts the percentage to
     * the dialog through handler. When the loop ends it posts the wrap-up to progressHanler:
     * unless the flag is 0 it scans the output and opens OutputActivity, and in every case it
     * empties the progress file and finishes.
     */
    public void showProgress() {
        if (handler != null) {
            Log.e("progressActivity", "progressshowActivity mhandler is not null");
        }
        new Thread(new Runnable() {
            public void run() {
                // Stops once readFile sees "progress=end" or the receiver sets the flag to 1 or 0.
                while (!flag_complete && settings.getSuccessFlagVideo() != 1 && settings.getSuccessFlagVideo() != 0) {
                    try {
                        // readFile also empties the file after a successful read, so each pass
                        // sees only lines written since the previous one.
                        readFile(AddExternalAudio.getAudioProgressTextPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            progress = (int) progresscal();
                            progressBar.setProgress(progress);
                            mProgressStatus = progressBar.getProgress();
                            textViewProgress.setText(progressBar.getProgress() + " %");
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    PreviewOriginalPlusSelectedAudioActivity.this.progressHanler.post(new Runnable() {
                        public void run() {
                            // A flag of 0 means the receiver reported failure. A loop ended by
                            // "progress=end" while the flag is still 200 also opens
                            // OutputActivity.
                            if (PreviewOriginalPlusSelectedAudioActivity.this.settings.getSuccessFlagVideo() != 0) {
                                int k = 0;
                                while (k < 4) {
                                    k++;
                                    PreviewOriginalPlusSelectedAudioActivity.this.scanMediaCard(Constant.audioOutputUri);
                                }
                                // Pending progress updates are dropped so none run against the
                                // dialog after the screen moves on.
                                PreviewOriginalPlusSelectedAudioActivity.this.handler.removeCallbacksAndMessages(null);
                                PreviewOriginalPlusSelectedAudioActivity.this.progressHanler.removeCallbacksAndMessages(null);
                                Intent playVideo = new Intent(PreviewOriginalPlusSelectedAudioActivity.this, OutputActivity.class);
                                playVideo.putExtra("bucketName", "Add Audio Video");
                                playVideo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Clears both static Util flags before opening OutputActivity.
                                Util.cutVideo = false;
                                Util.audiotovideo = false;
                                PreviewOriginalPlusSelectedAudioActivity.this.startActivity(playVideo);
                            }
                            PreviewOriginalPlusSelectedAudioActivity.this.freeFile();
                            PreviewOriginalPlusSelectedAudioActivity.this.finish();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete only removes
     * empty directories.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Opening a PrintWriter on the path truncates the file, so writing nothing leaves it empty;
     * any failure is ignored.
     */
    public void freeFile() {
        try {
            PrintWriter writer = new PrintWriter(new File(AddExternalAudio.getAudioProgressTextPath()));
            writer.print("");
            writer.close();
        } catch (Exception e) {
        }
    }
    /**
     * Asks the media scanner to index the output so galleries can list it; the completion callback
     * does nothing.
     */
    private void scanMediaCard(String outPath) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{outPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the last line containing out_time_ms, split on "=", so "out_time_ms=5000000" gives
     * "5000000"; myLine ends as the file's last line, which is checked for "progress=end". With no
     * out_time_ms line, index 1 of {""} throws and is caught, so substring is unchanged, the file
     * is not emptied and the end marker is not checked.
     */
    public void readFile(String audioProgressTextPath) {
        try {
            String myLine = "";
            String[] sourceArrayTemp = new String[]{""};

            Scanner s = new Scanner(new File(audioProgressTextPath));

            while (s.hasNextLine()) {
                myLine = s.nextLine();
                if (myLine.contains("out_time_ms")) {
                    sourceArrayTemp = myLine.split("=");
                }
            }
            s.close();

            this.substring = sourceArrayTemp[1];
            Progressing(this.substring);
            freeFile();
            if (myLine.contains("progress=end")) {
                this.flag_complete = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ignores its argument and returns the cached out_time_ms value.
     */
    public String Progressing(String string) {
        return this.substring;
    }

    public double progresscal() {
        double percentage;
        try {
            // Divides by totalTime, scales to percent, then divides by 1000, e.g. "15000000" with
            // totalTime 30000: 15000000/30000 = 500, ×100 = 50000, /1000 = 50 %. A non-numeric
            // value throws and gives 0.
            percentage = ((Double.parseDouble(Progressing("return")) / this.totalTime) * 100.0d) / 1000.0d;
            return percentage;
        } catch (Exception e) {
            percentage = 0.0d;
        }
        return percentage;
    }

    /**
     * Reacts to the mixing service's result broadcast. On success it dismisses the dialog, sets
     * the flag to 1 and calls saveVideo; otherwise it deletes the partial output, clears the
     * shared path, sets the flag to 0 and shows a toast. Either flag value ends the polling loop.
     */
    private class FFMPEGBroadcast extends BroadcastReceiver {
        Settings settings;
        public int only_once = 0;

        public FFMPEGBroadcast() {
            this.only_once = 0;
        }

        public void onReceive(Context context, Intent intent) {
            this.settings = Settings.getSettings(context);
            // Only the first broadcast to this receiver instance is handled; later ones are
            // ignored.
            if (this.only_once == 0) {
                this.only_once++;
                // The broadcast must carry a non-null "status" extra; any value other than
                // "success" counts as failure.
                if (intent.getStringExtra("status").equals("success")) {
                    try {
                        if (PreviewOriginalPlusSelectedAudioActivity.this.progressDialog != null) {
                            PreviewOriginalPlusSelectedAudioActivity.this.progressDialog.dismiss();
                        }
                        this.settings.SetSuccessFlagVideo(1);
                        PreviewOriginalPlusSelectedAudioActivity.this.saveVideo();
                    } catch (Exception e) {
                    }
                } else {
                    PreviewOriginalPlusSelectedAudioActivity.this.deleteMediaFile(Constant.audioOutputUri);
                    Constant.audioOutputUri = "";
                    this.settings.SetSuccessFlagVideo(0);
                    Toast.makeText(context, "There appears to be some issue with this file.\n Please try with another File.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
