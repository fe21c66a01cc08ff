package com.garrotor.advert.internal;

import com.garrotor.advert.AdClickedListener;

/**
 * Something that reports ad clicks and takes the AdView's current click listener.
 */
public interface AdClickNotifier {
    void setAdClickedListener(AdClickedListener listener);
}
