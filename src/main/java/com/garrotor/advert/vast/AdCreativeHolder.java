package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

/**
 * Holds the information about ad creative.
 */
class AdCreativeHolder {
    private Linear linear;
    private String adId;
    private String id;

    void setLinear(Linear linear)
    {
        this.linear = linear;
    }

    void setAdId(String adId)
    {
        this.adId = adId;
    }

    void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns null until setLinear() is called. adId and id are only written in this
     * class.
     */
    @Nullable
    public Linear getLinear()
    {
        return linear;
    }

}
