package com.videotrimmer.video.trimmer;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app's interstitial ad helper (Facebook Audience Network), which can't be had
 * here. Ads are not rebuilt: a request never brings an ad, so showInterstitial shows nothing and
 * the caller goes straight on.
 */
public class AdRequestHandler_Fb {

    public AdRequestHandler_Fb(Context context, Activity activity) {
    }

    public void requestIntrestial_handler(Context context) {
    }

    public void showInterstitial() {
    }
}
