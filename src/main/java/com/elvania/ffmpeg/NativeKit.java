package com.elvania.ffmpeg;

import java.io.File;

/**
 * Runs FFmpeg. The command is FFmpeg's command line without the program's name; here the program
 * is the ffmpeg found on the PATH.
 */
public class NativeKit {
    private static NativeKit instance;

    public static synchronized NativeKit getInstance() {
        if (instance == null) {
            instance = new NativeKit();
        }
        return instance;
    }

    /**
     * Blocks until FFmpeg ends, so callers run it on a worker thread. True when it exited with 0.
     */
    public boolean process(String[] command) {
        String[] line = new String[command.length + 1];
        line[0] = "ffmpeg";
        System.arraycopy(command, 0, line, 1, command.length);
        try {
            Process ffmpeg = new ProcessBuilder(line)
                    .redirectErrorStream(true)
                    .redirectOutput(new File("/dev/null"))
                    .start();
            return ffmpeg.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
