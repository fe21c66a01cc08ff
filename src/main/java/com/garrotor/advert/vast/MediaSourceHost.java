package com.garrotor.advert.vast;

/**
 * A video surface that can paint a black fill while no frame is shown.
 */
interface MediaSourceHost {
    void setDrawingEnabled(boolean enabled);
}
