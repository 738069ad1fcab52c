package com.elvania.ffmpeg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The export's status flag, kept in the "ffmpegsettings" preferences: the screens set 200 before
 * a job, their broadcast receivers set 1 on success and 0 on failure, and their progress threads
 * poll it.
 */
public class Settings {
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private static Settings settings;
    private String FFMPEG_SETTINGS = "ffmpegsettings";
    private String successFlagVideo = "successFlagVideo";

    public Settings(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(FFMPEG_SETTINGS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    public static Settings getSettings(Context context) {
        if (settings == null) {
            settings = new Settings(context);
        }
        return settings;
    }

    public void SetSuccessFlagVideo(int flag) {
        prefsEditor.putInt(successFlagVideo, flag).commit();
    }

    public int getSuccessFlagVideo() {
        return appSharedPrefs.getInt(successFlagVideo, 0);
    }
}
