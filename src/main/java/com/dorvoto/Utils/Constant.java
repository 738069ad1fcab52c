package com.dorvoto.Utils;

/**
 * Paths that AudioActivity and the preview screens hand to each other: the cut song that is
 * previewed, and the video that the running export writes.
 */
public class Constant {
    public static String audioPreviewUri = "";
    public static String audioOutputUri = "";
}
