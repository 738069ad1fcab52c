/*
 * Holds one album row for FolderViewAdapter. Each row has an album name, an image path that is
 * loaded as its thumbnail, a flag that marks the row as the ad view type, and a bucket size.
 */
package com.dorvoto.MyVideoInputGallery;

public class BucketEntryNew {
    String album;
    String image;
    boolean flag;
    int bucketSize;

    /**
     * The constructors leave the fields they don't take at their defaults, so image may be null
     * and bucketSize may be zero.
     */
    public BucketEntryNew(String strAlbum,boolean flag) {
        this.album = strAlbum;
        this.flag=flag;
    }

    public BucketEntryNew(String strAlbum, String strImage,boolean flag) {
        this.album = strAlbum;
        this.image = strImage;
        this.flag=flag;
    }

    public BucketEntryNew(String strAlbum, String strImage,boolean flag,int bucketSize) {
        this.album = strAlbum;
        this.image = strImage;
        this.flag=flag;
        this.bucketSize=bucketSize;
    }

    public BucketEntryNew(boolean flag) {
        this.flag=flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getalbum() {
        return album;
    }

    public String getImage() {
        return image;
    }

    public int getBucketSize() {
        return bucketSize;
    }
}
