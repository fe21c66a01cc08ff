package com.belrivia.activities.measurement;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.belrivia.activities.AdViewActivity;
import com.belrivia.banner.BannerAdView;

/**
 * Observes system settings changes and reports the current volume to the ad.
 */
public class VolumeObserver extends ContentObserver {
    private AdViewActivity activity;
    private BannerAdView jsBridge;
    private AudioManager audioManager;

    /**
     * Create an observer tied to the activity
     * @param handler the handler to observe on
     * @param activity the activity to report updates back to
     */
    public VolumeObserver(Handler handler, AdViewActivity activity) {
        super(handler);
        this.activity = activity;
        audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Create an observer tied to the js bridge
     * @param handler the handler to observe on
     * @param jsBridge the bridge/webview to report updates back to
     */
    public VolumeObserver(Handler handler, BannerAdView jsBridge) {
        super(handler);
        this.jsBridge = jsBridge;
        audioManager = (AudioManager)jsBridge.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Converts the music stream volume from 0 - max volume to a value from 0.0 - 1.0.
     */
    public float getVolumeLevel() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    /**
     * Register the observer to start observing
     */
    public void register() {
        if (activity != null) {
            activity.getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI,
                            true,
                            this);
        } else if (jsBridge != null) {
            jsBridge.getContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI,
                            true,
                            this);
        }
    }

    /**
     * Unregister the observer to stop observing
     */
    public void unregister() {
        if (activity != null) {
            activity.getApplicationContext().getContentResolver().unregisterContentObserver(this);
        } else if (jsBridge != null) {
            jsBridge.getContext().getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (activity != null) {
            activity.setVolume(getVolumeLevel());
        } else if (jsBridge != null) {
            jsBridge.setVolumeForJS(getVolumeLevel());
        }
    }



}
