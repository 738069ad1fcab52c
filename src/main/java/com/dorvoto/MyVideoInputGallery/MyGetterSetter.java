/*
 * Reads and writes app settings in the private SharedPreferences file videosettings through one
 * shared instance. Only the view type has a setter; the ad and request values are read with fixed
 * defaults.
 */
package com.dorvoto.MyVideoInputGallery;

import android.content.Context;
import android.content.SharedPreferences;

public class MyGetterSetter {
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private static MyGetterSetter settings;
    private String VIDEO_TEXT_SETTINGS = "videosettings";
    private String galleryMultyAds = "galleryMultyAds";
    private String galleryMultyAdsCounter = "galleryMultyAdsCounter";
    private String galleryMultyAdsInside = "galleryMultyAdsInside";
    private String galleryMultyAdsCounterInside = "galleryMultyAdsCounterInside";
    private String viewType = "viewType";

    private String fbRequestCounter = "fbRequestCounter";

    private String outputMultyAds = "outputMultyAds";
    private String outputMultyAdsCounter = "outputMultyAdsCounter";

    public MyGetterSetter(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so the
     * Context passed first decides whose preferences every caller uses.
     */
    public static MyGetterSetter getSettings(Context context) {
        if (settings == null) {
            settings = new MyGetterSetter(context);
        }
        return settings;
    }

    public void setViewType(int nu) {
        // commit writes synchronously before it returns, and the same editor is reused across
        // calls.
        prefsEditor.putInt(viewType, nu).commit();
    }
    public int getViewType() {
        // Returns 1 when nothing has been stored yet.
        return appSharedPrefs.getInt(viewType, 1);
    }

    public boolean get_Multy_ads() {
        return appSharedPrefs.getBoolean(galleryMultyAds, false);
    }
    public int get_Multy_ads_counter_parse() {
        return appSharedPrefs.getInt(galleryMultyAdsCounter, -1);
    }


    public boolean get_Multy_ads_Inside() {
        // Unlike the gallery flag, this one defaults to true, and its counter defaults to 20.
        return appSharedPrefs.getBoolean(galleryMultyAdsInside, true);
    }
    public int get_Multy_ads_counter_parse_Inside() {
        return appSharedPrefs.getInt(galleryMultyAdsCounterInside, 20);
    }

    public int get_Fb_request_Counter() {
        return appSharedPrefs.getInt(fbRequestCounter, 1);
    }


}
