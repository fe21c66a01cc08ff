package com.garrotor.advert.vast;

import android.view.KeyEvent;

/**
 * Receives the key events the activity passes on to the video.
 */
interface ControlsListener {
    void onKeyEventPassed(KeyEvent event);
}
