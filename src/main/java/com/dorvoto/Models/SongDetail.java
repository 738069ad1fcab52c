/*
 * A plain holder for one song's MediaStore values, filled once through the constructor and read
 * back through its getters; nothing in it changes after construction.
 */
package com.dorvoto.Models;

/**
 * One song of the device's music, as AudioActivity reads it from MediaStore.
 */
public class SongDetail {
    private boolean selected;
    private int id;
    private int album_id;
    private String artist;
    private String title;
    private String path;
    private String display_name;
    private String duration;
    private String album_name;

    /**
     * Stores each argument as given, with no checks, so a null title, artist, album name or path
     * comes back unchanged from its getter.
     */
    public SongDetail(boolean selected, int id, int album_id, String artist, String title, String path,
                      String display_name, String duration, String album_name) {
        this.selected = selected;
        this.id = id;
        this.album_id = album_id;
        this.artist = artist;
        this.title = title;
        this.path = path;
        this.display_name = display_name;
        this.duration = duration;
        this.album_name = album_name;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getPath() {
        return path;
    }
}
