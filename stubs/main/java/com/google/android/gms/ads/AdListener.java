package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the stand-in AdLoader calls onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
