package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest, which the stand-in AdLoader takes and ignores.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
