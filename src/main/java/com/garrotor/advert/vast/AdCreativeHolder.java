package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

/**
 * Holds the information about ad creative.
 */
class AdCreativeHolder {
    private Linear linear;
    private String clickUrl;
    private String mediaUrl;

    void setLinear(Linear linear)
    {
        this.linear = linear;
    }

    void setAdId(String clickUrl)
    {
        this.clickUrl = clickUrl;
    }

    void setId(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Returns null until setLinear() is called. clickUrl and mediaUrl are only written in this
     * class.
     */
    @Nullable
    public Linear getLinear()
    {
        return linear;
    }

}
