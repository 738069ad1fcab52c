package com.trimmer;

/**
 * Flags of the trimming flow, which the preview screens reset when an export is done.
 */
public class Util {
    public static boolean cutVideo = false;
    public static boolean audiotovideo = false;
}
