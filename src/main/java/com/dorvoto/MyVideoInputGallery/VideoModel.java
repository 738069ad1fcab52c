package com.dorvoto.MyVideoInputGallery;

/**
 * One device video as SearchVideoActivity reads it from MediaStore. Duration, date and size stay
 * the text of their columns; duration is in milliseconds.
 */
public class VideoModel {
    private String path;
    private String title;
    private String date;
    private String duration;
    private String size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
