package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' native ad. The stand-in AdLoader never loads one, so nothing
 * implements it; the preview screens only read these members of a loaded ad.
 */
public abstract class UnifiedNativeAd extends NativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getAdvertiser();

    public abstract Object getVideoController();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
