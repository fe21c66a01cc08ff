package com.garrotor.advert;

/**
 * Told of MRAID state changes of an ad.
 */
public interface MRAIDListener {
    void onClose(MRAIDState state);

    void onStateChange(MRAIDState state);
}
