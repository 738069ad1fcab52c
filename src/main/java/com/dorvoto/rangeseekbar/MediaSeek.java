/*
 * Holds a nullable URL together with two independent pairs of doubles: left and right thumb
 * positions (seekleftThumb, seekrightThumb) and left and right values (myleftVal, myrightVal). The
 * constructor fills all five fields, and the accessors read or overwrite them with no checks.
 */
package com.dorvoto.rangeseekbar;

import androidx.annotation.Nullable;

public class MediaSeek {
    public double myleftVal = 0.0;
    public double myrightVal = 0.0;
    public double seekleftThumb = 0.0;
    public double seekrightThumb = 0.0;
    @Nullable
    public String url = null;

    /**
     * Argument order is url, both thumbs, then both values; the thumb pair is what the seek*
     * accessors read and write.
     */
    public MediaSeek(String url, double leftThumb, double rightThumb, double leftval, double rightval) {

        this.url = url;
        this.seekleftThumb = leftThumb;
        this.seekrightThumb = rightThumb;
        this.myleftVal = leftval;
        this.myrightVal = rightval;


    }


    public double seekgetLv() {
        return seekleftThumb;
    }

    public void seeksetLv(double leftval) {
        this.seekleftThumb = leftval;
    }

    public double seekgetRv() {
        return seekrightThumb;
    }

    public void seeksetRv(double rightval) {
        this.seekrightThumb = rightval;
    }

    public double getLv() {
        return myleftVal;
    }

    public void setLv(double leftval) {
        this.myleftVal = leftval;
    }

    public double getRv() {
        return myrightVal;
    }

    public void setRv(double rightval) {
        this.myrightVal = rightval;
    }


}
