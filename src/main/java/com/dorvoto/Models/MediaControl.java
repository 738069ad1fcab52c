package com.dorvoto.Models;

public class MediaControl {
    /**
     * Which songs AudioActivity.getList loads: all music, or one genre, artist or album.
     */
    public enum SonLoadFor {
        All, Gener, Artis, Album
    }
}
