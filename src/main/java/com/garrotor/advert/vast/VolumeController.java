/*
 * Tracks the music stream volume both as a whole step and as a 0 to 1 level, and turns hardware
 * volume key presses into volume changes on the system stream and on a PlaybackControl listener.
 * Raising the volume while muted first unmutes; lowering it to zero mutes. Each change goes to the
 * listener through onProgressUpdate and then to AudioManager, only while unmuted and before
 * release().
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper class to control volume in VAST renderer.
 */
class VolumeController<T extends BaseVastTracker.PlaybackControl> {

    private Context appContext;
    private T listener;
    private float volumeStep;

    private float volumeLevel;
    private int currentVolume;
    private int maxVolume;
    /**
     * Starts muted, so the first volume-up unmutes.
     */
    private boolean muted = true;

    VolumeController(@NonNull Context context, T listener)
    {
        appContext = context;
        this.listener = listener;
        // Volume is read once here and tracked locally after that.
        readVolume();
    }

    private void readVolume()
    {
        AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Level is the current step as a fraction of the maximum; e.g. max 15 and current 5
            // give a step of about 0.0667 and a level of about 0.333.
            volumeStep = (1.0f / maxVolume);
            volumeLevel = volumeStep * currentVolume;
        }
    }

    /**
     * Triggers when the volume control key pressed.
     *
     * @param keyCode {@link KeyEvent#KEYCODE_VOLUME_UP} or {@link KeyEvent#KEYCODE_VOLUME_DOWN}
     * @return true for volume up, false for volume down, null if the key was not handled
     */
    @Nullable
    Boolean onKeyEvent(int keyCode)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            increaseVolume();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            decreaseVolume();
            return false;
        }
        return null;
    }

    private void increaseVolume()
    {
        // Calls listener.release() before unmuting; unmute() changes state only while a listener
        // is still set.
        if (muted) {
            if (listener != null)
                listener.release();
            unmute();
        }

        // At maxVolume the press has no further effect.
        if (currentVolume < maxVolume) {
            volumeLevel += volumeStep;
            ++currentVolume;
            applyVolume(volumeLevel, currentVolume);
        }
    }

    private void decreaseVolume()
    {
        if (currentVolume > 0) {
            volumeLevel -= volumeStep;

            if (currentVolume == 1) { // just to cover float rounding errors
                volumeLevel = 0;
            }

            --currentVolume;
            applyVolume(volumeLevel, currentVolume);
            // Reaching 0 while unmuted calls buildParameters on the listener and then mutes;
            // applyVolume above already ran while still unmuted.
            if (currentVolume == 0 && !muted) {
                if (listener != null) listener.buildParameters();
                mute();
            }
        }
    }

    /**
     * Mutes player.
     */
    void mute()
    {
        if (!muted && listener != null) {
            muted = true;
            // Reports level and step 0 with true as the third argument.
            listener.onProgressUpdate(0, 0, true);
        }
    }

    /**
     * Un-mutes player.
     */
    void unmute()
    {
        if (muted && listener != null) {
            muted = false;
            // Reports the stored level and step with false, restoring the pre-mute volume to the
            // listener.
            listener.onProgressUpdate(volumeLevel, currentVolume, false);
        }
    }

    boolean isMuted()
    {
        return muted;
    }

    /**
     * After release, mute, unmute and applyVolume do nothing because the listener is null.
     */
    void release()
    {
        appContext = null;
        listener = null;
    }

    /**
     * The second parameter is the step index, used as the stream volume; FLAG_SHOW_UI shows the
     * system volume panel.
     */
    private void applyVolume(float volumeLevel, int volumeStep)
    {
        if (!muted && listener != null) {
            listener.onProgressUpdate(volumeLevel, volumeStep, null);

            AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeStep, AudioManager.FLAG_SHOW_UI);
        }
    }
}
