package com.elvania.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * Cuts the part of the song that the user chose into outputPath, the file that the preview
 * screens play and the export mixes in. startTime and endTime are milliseconds, as text. It
 * broadcasts "com.elvania.ffmpeg.FFMPEGBroadcast" with the status "success" or "fail".
 */
public class CutSongForPreview extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String audioUri = intent.getStringExtra("audioUri");
        final String outputPath = intent.getStringExtra("outputPath");
        // FFmpeg takes seconds, so 1500 ms becomes "1.5".
        final String start = Long.parseLong(intent.getStringExtra("startTime")) / 1000.0 + "";
        final String end = Long.parseLong(intent.getStringExtra("endTime")) / 1000.0 + "";
        new Thread(new Runnable() {
            public void run() {
                String[] command = {"-progress", getAudioTextFilePath(), "-i", audioUri, "-ss", start, "-to", end, "-vn", "-y", outputPath};
                Intent broadcast = new Intent("com.elvania.ffmpeg.FFMPEGBroadcast");
                broadcast.putExtra("status", NativeKit.getInstance().process(command) ? "success" : "fail");
                sendBroadcast(broadcast);
                stopSelf();
            }
        }).start();
        // Service.START_NOT_STICKY: a restart would come without the job's extras.
        return 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * FFmpeg's progress for the cut, beside the export's in "Add Audio Video/.temp".
     */
    public static String getAudioTextFilePath() {
        return new File(AddExternalAudio.getAudioProgressTextPath()).getParent() + "/cutprogress.txt";
    }
}
