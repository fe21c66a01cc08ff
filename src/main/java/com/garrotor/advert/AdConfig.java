/*
 * Mutable holder for a VAST video ad, an integer mode and position, and a tag string, filled and
 * read back through plain accessors that do no validation.
 */
package com.garrotor.advert;

import com.garrotor.advert.vast.VideoAd;

public class AdConfig {

    public VideoAd getVideoAd() {
        return videoAd;
    }

    public void setVideoAd(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    public int getMode() {
        return mode;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Sets the ad position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets the ad mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private VideoAd videoAd;

    /**
     * Mode starts at 1 and position at 0 until a setter overrides them, and the setters accept any
     * int.
     */
    private int mode = 1;
    private int position = 0;

    private String tag;

    private boolean enabled = true;

}
