/*
 * Runs one audio-to-video ffmpeg job inside a foreground service. onStartCommand shows an ongoing
 * notification whose tap opens one of three preview screens, records a pid, and checks whether the
 * source video already has an audio track. It then copies the intent extras into static fields and
 * calls addAudio. addAudio picks one ffmpeg argument list from that audio check, the output
 * extension and the mode flag, and runs it on a new thread through
 * NativeKit.getInstance().process. The boolean result becomes a status broadcast, after which
 * sendBroadcast stops the service and kills the recorded process, so the process ends with each
 * job.
 */
package com.elvania.ffmpeg;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorvoto.Activity.PreviewAddSelectedAudioActivity;
import com.dorvoto.Activity.PreviewOriginalPlusSelectedAudioActivity;
import com.dorvoto.Activity.SegmentActivity;
import com.videotrimmer.video.trimmer.R;

import java.io.File;
import java.util.List;

/**
 * The service is only started, never bound. Most job settings live in static fields, so values
 * such as starttime, endtime and audioVolume keep whatever an earlier start set when a later
 * intent does not supply them.
 */
public class AddExternalAudio extends Service {
    MediaPlayer mp;
    private static final int MY_NOTIFICATION_ID = 1;
    NotificationManager notificationManager;
    Notification myNotification;
    /**
     * Output file passed to ffmpeg as its last argument; it is also added to the success
     * broadcast.
     */
    public static String outputpath;

    public static long videomax;
    public static long audiomax;
    /**
     * Segment bounds as whole-number strings. Both default to "0" and are replaced only by a start
     * whose flag is "segments".
     */
    public static String starttime = "0";
    public static String endtime = "0";
    /**
     * Mode chosen by the caller. In the has-audio path, addAudio acts only on "single", "multiple"
     * and "segments" (case ignored). Any other value starts no thread and sends no broadcast.
     */
    static String flag;
    /**
     * Progress file path handed to ffmpeg's -progress option; it is reset at the start of every
     * addAudio call.
     */
    private static String Progpath;
    public static int counter = 1;
    public static String counters;
    /**
     * Notification channel id, used on Android O and later, where a channel must exist before the
     * notification is posted.
     */
    String CHANNEL_ID = "my_channel_01";
    public static String audioString = "";
    /**
     * Mix levels as decimal strings for the volume filter; in "multiple" mode addAudio sets
     * videoVolume to 1.0 minus audioVolume.
     */
    public static String videoVolume = "0";
    public static String audioVolume = "0";
    /**
     * Pid of a running service whose process name contains "addAudio". It stays 0 when none
     * matches, and it is the process killed after the job reports.
     */
    private int processid;
    public static String path;
    /**
     * Raw HAS_AUDIO metadata value. Null means the video has no audio track; anything else,
     * including the "" set when metadata reading fails, sends addAudio down the replace/mix/splice
     * path.
     */
    public static String flag_check_video_mute_or_not;
    public static String audext;
    /**
     * Output extension. For "mp4" most commands copy the video stream; other extensions leave
     * video encoding to ffmpeg at quality 5.
     */
    public static String extension = "";

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Posts the foreground notification before any work, then starts the job. openActivityFlag
     * must be "singleAudio", "multiAudio" or "segment" (case ignored); with any other value i
     * stays null and the addFlags call throws a NullPointerException.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CHANNEL_ID = "my_channel_01";
        String openActivityFlag = intent.getStringExtra("openActivityFlag");
        Intent i = null;
        if (openActivityFlag.equalsIgnoreCase("singleAudio")) {
            i = new Intent(this, PreviewAddSelectedAudioActivity.class);
        } else if (openActivityFlag.equalsIgnoreCase("multiAudio")) {
            i = new Intent(this, PreviewOriginalPlusSelectedAudioActivity.class);
        } else if (openActivityFlag.equalsIgnoreCase("segment")) {
            i = new Intent(this, SegmentActivity.class);
        }

        // Both branches build the same notification; only the O-and-later branch creates the
        // channel and sets its id, because earlier releases have no channels.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            // The tap intent is launched from a service rather than an activity, so it needs a new
            // task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Add Audio To Video")
                    .setContentText("Video generation in Progress...")
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(this, 0, i, 0))
                    .setAutoCancel(false)
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(com.videotrimmer.video.trimmer.R.mipmap.ic_launcher)
                    .build();
            // Id 2000 identifies the ongoing notification, and setAutoCancel(false) keeps it shown
            // after a tap.
            startForeground(2000, myNotification);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("Add Audio To Video")
                    .setContentText("Video generation in Progress...")
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(this, 0, i, 0))
                    .setAutoCancel(false)
                    .setSmallIcon(com.videotrimmer.video.trimmer.R.mipmap.ic_launcher)
                    .build();
            startForeground(2000, myNotification);
        }
        // getRunningServices returns at most 1000 entries; if several process names match, the pid
        // of the last one is kept.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(1000);

        for (int i1 = 0; i1 < runningServiceInfos.size(); i1++) {
            if (runningServiceInfos.get(i1).process.contains("addAudio")) {
                processid = runningServiceInfos.get(i1).pid;
            }
        }
        String videoUri = intent.getStringExtra("videoUri");
        // HAS_AUDIO yields "yes" when an audio track exists and null otherwise. A failure to open
        // the source is mapped to "", so such a video is handled as one with audio.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoUri);
            flag_check_video_mute_or_not = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            retriever.release();
        } catch (Exception e) {
            flag_check_video_mute_or_not = "";
        }
        String audioUri = intent.getStringExtra("audioUri");
        // Extras are read by these exact keys. flag and extension must be present, because later
        // code calls methods on both.
        outputpath = intent.getStringExtra("ouputPath");
        extension = intent.getStringExtra("extension");

        flag = intent.getStringExtra("flag");
        // Only the matching mode overwrites its static inputs: "value" feeds the mix level, and
        // "mintime" and "maxvalue" set the segment bounds.
        if (flag.equalsIgnoreCase("multiple")) {
            audioVolume = intent.getStringExtra("value");
        } else if (flag.equalsIgnoreCase("segments")) {
            starttime = intent.getStringExtra("mintime");
            endtime = intent.getStringExtra("maxvalue");

        }
        // Returns at once; the ffmpeg work runs on a thread started inside addAudio.
        addAudio(videoUri, audioUri, AddExternalAudio.this);


        // The system does not recreate this service after its process is killed. A restart would
        // otherwise arrive with a null intent, and every getStringExtra call above would fail on
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Picks one ffmpeg argument list and runs it on a new thread, and every variant reports
     * through sendBroadcast. It reads the static fields filled by onStartCommand, so it must be
     * called after they are set.
     */
    public void addAudio(String videoUri, String audioUri, Context context) {
        // Resolving the path also creates the .temp folder that ffmpeg writes progress into.
        Progpath = getAudioProgressTextPath();
        // A null "has audio" value means the source video carries no audio track
        if (flag_check_video_mute_or_not == null) {
            // With no original audio there is nothing to mix or splice, so every mode maps the
            // first video stream of the video and the first audio stream of the audio file.
            // -shortest ends the output at the shorter of the two.
            if (extension.equals("mp4")) {
                new Thread(new Runnable() {
                    public void run() {
                        // -c:v copy keeps the video stream unchanged, and -y overwrites an
                        // existing output file without asking.
                        String[] command = {"-progress", Progpath, "-i", videoUri, "-i",
                                audioUri, "-strict", "experimental", "-c:v", "copy", "-map", "0:v:0", "-map", "1:a:0", "-shortest", "-y", outputpath};
                        if (NativeKit.getInstance().process(command)) {
                            sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                        } else {
                            sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                        }
                    }
                }).start();

            } else {


                new Thread(new Runnable() {
                    public void run() {
                        // Without stream copy, ffmpeg re-encodes the video at quality 5 and the
                        // audio at 32 kbit/s.
                        String[] command = {"-progress", Progpath, "-i", videoUri, "-i",
                                audioUri, "-strict", "experimental", "-map", "0:v:0", "-map", "1:a:0", "-b:a", "32k", "-qscale:v", "5", "-shortest", "-y", outputpath};
                        if (NativeKit.getInstance().process(command)) {
                            sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                        } else {
                            sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                        }
                    }
                }).start();


            }
        } else {
            // The video has, or is assumed to have, an audio track; the flag decides whether that
            // track is replaced, mixed or spliced.
            if (extension.equals("mp4")) {

                if (flag.equalsIgnoreCase("single")) {


                    if (extension.equals("3gp")) {
                        new Thread(new Runnable() {
                            public void run() {
                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i",
                                        audioUri, "-strict", "experimental", "-map", "0:v:0", "-map", "1:a:0", "-q:v", "5", "-b:a", "32k", "-shortest", "-y", outputpath};
                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    } else {
                        // Single mode for mp4 replaces the original audio with the new track while
                        // copying the video stream.
                        new Thread(new Runnable() {
                            public void run() {
                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i",
                                        audioUri, "-strict", "experimental", "-q:v", "5", "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-shortest", "-y", outputpath};
                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    }
                } else if (flag.equalsIgnoreCase("multiple")) {

                    // Mix levels are complementary: for example, audioVolume "0.25" gives
                    // videoVolume "0.75". A non-numeric "value" extra makes parseFloat throw here,
                    // before any thread starts.
                    videoVolume = "" + (1.0 - Float.parseFloat(audioVolume));


                    new Thread(new Runnable() {
                        public void run() {

                            // The input order is swapped here: input 0 is the audio file and input
                            // 1 the video, so the picture is mapped as 1:v. aformat brings both
                            // tracks to float planar 44.1 kHz stereo so that amerge can join them
                            // into four channels. pan then folds them back to stereo, with left =
                            // c0+c2 and right = c1+c3.
                            String[] command = {"-progress", Progpath, "-i", audioUri, "-i", videoUri,
                                    "-q:v", "5", "-strict", "experimental", "-filter_complex", "[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + audioVolume + "[a1];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + videoVolume + "[a2];[a1][a2]amerge,pan=stereo|c0<c0+c2|c1<c1+c3[out]", "-map", "1:v", "-map", "[out]",
                                    "-ac", "2", "-c:v", "copy", "-shortest", "-y", outputpath};
                            if (NativeKit.getInstance().process(command)) {
                                sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                            } else {
                                sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                            }
                        }
                    }).start();
                } else if (flag.equalsIgnoreCase("segments")) {

                    // Segments replace the original audio between starttime and endtime. With
                    // starttime "5" and endtime "12", end is "7": original audio up to second 5,
                    // then the first 7 seconds of the new file, then original audio from second 12
                    // on, joined by concat. Long.parseLong accepts whole numbers only.
                    long time1 = Long.parseLong(starttime);
                    long time2 = Long.parseLong(endtime);
                    long totaltime = time2 - time1;
                    String end = totaltime + "";
                    if (extension.equals("mp4")) {
                        new Thread(new Runnable() {
                            public void run() {
                                // asetpts=PTS-STARTPTS resets each trimmed piece to start at zero,
                                // so concat can place the three pieces end to end.
                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i", audioUri, "-strict", "experimental", "-filter_complex", "[0:a]atrim=end=" + starttime + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=0:" + end + ",asetpts=PTS-STARTPTS[aud2];[0:a]atrim=start=" + endtime + ",asetpts=PTS-STARTPTS[aud3];[aud1][aud2][aud3]concat=n=3:v=0:a=1[aout]", "-map", "0:v", "-map", "[aout]", "-c:v", "copy", "-q:v", "5", "-shortest", "-y", outputpath};

                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    } else {

                        new Thread(new Runnable() {
                            public void run() {
                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i", audioUri, "-strict", "experimental", "-filter_complex", "[0:a]atrim=end=" + starttime + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=0:" + end + ",asetpts=PTS-STARTPTS[aud2];[0:a]atrim=start=" + endtime + ",asetpts=PTS-STARTPTS[aud3];[aud1][aud2][aud3]concat=n=3:v=0:a=1[aout]", "-map", "0:v", "-map", "[aout]", "-b:a", "32k", "-q:v", "5", "-shortest", "-y", outputpath};

                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    }
                }
            } else {

                // Non-mp4 output supports the same three modes, but no command has -c:v copy, so
                // the video is always re-encoded.
                if (flag.equalsIgnoreCase("single")) {


                    // 3gp and other non-mp4 extensions get the same mapping, quality 5 and 32
                    // kbit/s audio; the two commands differ only in spelling the quality as -q:v
                    // or -qscale:v.
                    if (extension.equals("3gp")) {
                        new Thread(new Runnable() {
                            public void run() {

                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i",
                                        audioUri, "-strict", "experimental", "-q:v", "5", "-map", "0:v:0", "-map", "1:a:0", "-b:a", "32k", "-shortest", "-y", outputpath};
                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i",
                                        audioUri, "-strict", "experimental", "-map", "0:v:0", "-map", "1:a:0", "-b:a", "32k", "-qscale:v", "5", "-shortest", "-y", outputpath};

                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    }
                } else if (flag.equalsIgnoreCase("multiple")) {

                    // Same complementary levels as the mp4 mix; only the video handling differs.
                    videoVolume = "" + (1.0 - Float.parseFloat(audioVolume));


                    new Thread(new Runnable() {
                        public void run() {
                            // Same filter graph and input order as the mp4 mix, without stream
                            // copy.
                            String[] command = {"-progress", Progpath, "-i", audioUri, "-i", videoUri,
                                    "-strict", "experimental", "-filter_complex", "[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + audioVolume + "[a1];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + videoVolume + "[a2];[a1][a2]amerge,pan=stereo|c0<c0+c2|c1<c1+c3[out]", "-map", "1:v", "-map", "[out]",
                                    "-ac", "2", "-q:v", "5", "-shortest", "-y", outputpath};
                            if (NativeKit.getInstance().process(command)) {
                                sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                            } else {
                                sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                            }
                        }
                    }).start();
                } else if (flag.equalsIgnoreCase("segments")) {

                    // Same segment arithmetic as the mp4 branch.
                    long time1 = Long.parseLong(starttime);
                    long time2 = Long.parseLong(endtime);
                    long totaltime = time2 - time1;
                    String end = totaltime + "";
                    if (extension.equals("mp4")) {

                        new Thread(new Runnable() {
                            public void run() {


                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i", audioUri, "-strict", "experimental", "-filter_complex", "[0:a]atrim=end=" + starttime + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=0:" + end + ",asetpts=PTS-STARTPTS[aud2];[0:a]atrim=start=" + endtime + ",asetpts=PTS-STARTPTS[aud3];[aud1][aud2][aud3]concat=n=3:v=0:a=1[aout]", "-map", "0:v", "-map", "[aout]", "-q:v", "5", "-shortest", "-y", outputpath};

                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    } else {

                        // The non-mp4 segment splice re-encodes the video at quality 5 and the
                        // audio at 32 kbit/s.
                        new Thread(new Runnable() {
                            public void run() {
                                String[] command = {"-progress", Progpath, "-i", videoUri, "-i", audioUri, "-strict", "experimental", "-filter_complex", "[0:a]atrim=end=" + starttime + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=0:" + end + ",asetpts=PTS-STARTPTS[aud2];[0:a]atrim=start=" + endtime + ",asetpts=PTS-STARTPTS[aud3];[aud1][aud2][aud3]concat=n=3:v=0:a=1[aout]", "-map", "0:v", "-map", "[aout]", "-q:v", "5", "-b:a", "32k", "-shortest", "-y", outputpath};
                                if (NativeKit.getInstance().process(command)) {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "success", context);
                                } else {
                                    sendBroadcast("com.elvania.ffmpeg.FFMPEGBroadcast", "fail", context);
                                }
                            }
                        }).start();


                    }
                }


            }
        }
    }

    /**
     * Called on the worker thread once ffmpeg returns. Sends the status broadcast with the given
     * action, then stops the service and kills the process whose pid onStartCommand recorded.
     */
    private void sendBroadcast
            (String
                     actionTag, String
                     status, Context context) {
        // Only "success" carries the outputpath extra; a "fail" broadcast has the status alone.
        if (status.equals("success")) {
            Intent intent = new Intent();
            intent.setAction(actionTag);
            intent.putExtra("status", status);
            intent.putExtra("outputpath", outputpath);
            context.sendBroadcast(intent);

            stopSelf();
            android.os.Process.killProcess(processid);

        } else {
            Intent intent = new Intent();
            intent.setAction(actionTag);
            intent.putExtra("status", status);

            context.sendBroadcast(intent);

            stopSelf();
            android.os.Process.killProcess(processid);
        }
    }


    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent
                                  intent) {
        return null;
    }

    private static void
    scanMediaCardClient(Context
                                context, File
                                store) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{
                            store.getAbsolutePath()},
                    null, new
                            MediaScannerConnection.OnScanCompletedListener() {
                                public void
                                onScanCompleted
                                        (String
                                                 path, Uri uri) {
                                }
                            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds the progress file path under an "Add Audio Video/.temp" folder and creates the folder
     * if it is missing; the file itself is not created here. From KitKat on, primary external
     * storage is always used. Below KitKat, SECONDARY_STORAGE is preferred when it is set and has
     * enough free space.
     */
    public static String getAudioProgressTextPath() {


        File filepath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            filepath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Add Audio Video" + "/" + ".temp");
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            filepath = new File(System.getenv("SECONDARY_STORAGE") + "/" + "Add Audio Video" + "/" + ".temp");

            File file = new File(System.getenv("SECONDARY_STORAGE"));

            // getFreeSpace reports bytes, so the fallback to primary storage applies below
            // 150,000,000 free bytes.
            long freesize = file.getFreeSpace();
            // Fall back to primary storage when the secondary one is low on space
            if (freesize < 150000000)
            {
                filepath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Add Audio Video" + "/" + ".temp");
                if (!filepath.exists()) {
                    filepath.mkdirs();
                }
            } else {
                // If the secondary folder cannot be created, the path switches to primary storage
                // and creation is tried there.
                if (!filepath.exists()) {
                    if (!filepath.mkdirs())
                        filepath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Add Audio Video" + "/" + ".temp");
                    if (!filepath.exists()) {
                        filepath.mkdirs();
                    }
                }
            }

        } else {
            filepath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Add Audio Video" + "/" + ".temp");
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
        }
        // progress.txt is appended to whichever folder was chosen above.
        return filepath.getAbsolutePath() + "/" + "progress.txt";
    }


}
