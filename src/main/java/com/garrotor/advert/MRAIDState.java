package com.garrotor.advert;

/**
 * MRAID states of an ad.
 */
public enum MRAIDState {
    DEFAULT, EXPANDED, RESIZED, HIDDEN, LOADING
}
