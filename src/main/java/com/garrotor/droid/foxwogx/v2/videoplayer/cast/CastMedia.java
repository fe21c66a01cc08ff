package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

/**
 * A video to load on the cast receiver.
 */
public class CastMedia {
    final String url;
    final String title;
    final String contentType;
    final boolean live;

    public CastMedia(String url, String title, String contentType, boolean live) {
        this.url = url;
        this.title = title;
        this.contentType = contentType;
        this.live = live;
    }
}
