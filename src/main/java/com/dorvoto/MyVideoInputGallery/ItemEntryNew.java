/*
 * Pairs a VideoModel with a flag that SearchVideoAdapter reads to choose a row's view type.
 */
package com.dorvoto.MyVideoInputGallery;

public class ItemEntryNew {
     VideoModel mVideoModel;
    boolean flag;

    public ItemEntryNew(VideoModel mVideoModel,boolean flag) {
        this.mVideoModel=mVideoModel;
        this.flag=flag;
    }

    /**
     * Stores only the flag, so getVideoModel returns null for entries built this way.
     */
    public ItemEntryNew(com.dorvoto.Models.VideoModel strImage,boolean flag) {
        this.flag=flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public VideoModel getVideoModel() {
        return mVideoModel;
    }

}
