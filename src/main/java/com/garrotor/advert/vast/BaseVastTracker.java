/*
 * Base class for viewability trackers that follow video ad playback through a PlaybackControl kept
 * in control. The static create reads the viewability config and picks a tracker subclass by which
 * sub-interface the control implements, and subclasses supply init, onStop and trackEvent.
 * setParameters stores the names and rebuilds parameters from the config and adId, and release
 * calls onStop before dropping the control.
 */
package com.garrotor.advert.vast;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.config.MoatConfig;
import com.garrotor.advert.internal.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class BaseVastTracker<T, I extends BaseVastTracker.PlaybackControl> {

    /**
     * Callbacks and queries a tracker uses; which of the two sub-interfaces below a control
     * implements decides the class create builds.
     */
    interface PlaybackControl {
        void onProgressUpdate(float pos, int duration, @Nullable Boolean mute);

        long getPosition();

        void release();

        void buildParameters();
    }

    interface DurationSource extends PlaybackControl {
        long getDuration();
    }

    interface MediaPlayerSource extends PlaybackControl {
        MediaPlayer getPlayer();
    }

    protected String adId;
    protected I control;
    protected T source;
    protected HashMap<String, String> parameters;

    private List<String> parameterNames;

    /**
     * init runs from here, so it executes before the subclass constructor body and its field
     * initializers, and any subclass field it reads still holds its default value.
     */
    protected BaseVastTracker(@NonNull I playerHolder, String adId) {
        this.control = playerHolder;
        this.adId = adId;
        this.init();
    }

    /**
     * Returns null when video viewability is off in the config; a control that is not a
     * MediaPlayerSource is cast to DurationSource, so it must implement one of the two.
     */
    @Nullable
    static <I extends PlaybackControl> BaseVastTracker create(@NonNull I playbackControl) {
        MoatConfig analyticsConfig = SdkLoader.loadConfig().getViewabilityConfig();
        if (analyticsConfig.isVideoViewability()) {
            if (playbackControl instanceof MediaPlayerSource) {
                return new MoatVideoTracker2(((MediaPlayerSource) playbackControl), analyticsConfig.getVideoPartnerCode());
            } else {
                return new MoatVideoTracker((DurationSource) playbackControl, analyticsConfig.getVideoPartnerCode());
            }
        }
        return null;
    }

    /**
     * Always replaces parameters with a new map, which stays empty unless names were set and the
     * vendor id is not blank; otherwise parsed values become level1, level2, … and slicer1,
     * slicer2, …, numbered from 1 in list order.
     */
    private void buildParameters() {
        MoatConfig analyticsConfig = SdkLoader.loadConfig().getViewabilityConfig();
        String domain = analyticsConfig.getVendorId();
        parameters = new HashMap<>();
        if (parameterNames != null && !parameterNames.isEmpty() && !DeviceUtils.isBlank(domain)) {
            List<String> extractParams = analyticsConfig.getLevelKeys();
            // Null key lists from the config are treated as empty.
            if (extractParams == null) {
                extractParams = new ArrayList<>();
            }
            List<String> slicerParams = analyticsConfig.getSlicerKeys();
            if (slicerParams == null) {
                slicerParams = new ArrayList<>();
            }
            try {
                VerificationParser parser = new VerificationParser(domain, adId);
                List<String> extractedVerifications = parser.extractVerifications(parameterNames, extractParams);
                List<String> collectedVerifications = parser.collectVerifications(parameterNames, slicerParams);
                for (int i = 0; i < extractedVerifications.size(); i++) {
                    parameters.put("level" + String.valueOf(i + 1), extractedVerifications.get(i));
                }
                for (int i = 0; i < collectedVerifications.size(); i++) {
                    parameters.put("slicer" + String.valueOf(i + 1), collectedVerifications.get(i));
                }
                if (!parser.getVerificationUrls().isEmpty()) {
                    StringBuilder vastUrls = new StringBuilder();
                    for (String url : parser.getVerificationUrls()) {
                        // Each url is followed by a semicolon, so urls u1 and u2 give "u1;u2;".
                        vastUrls.append(url).append(";");
                    }
                    parameters.put("zMoatVASTIDs", vastUrls.toString());
                }
            } catch (Exception err) {
                // A failure stops the build and keeps whatever entries were put before it.
                return;
            }
        }
    }

    void release() {
        // onStop runs first, while control is still set.
        onStop();
        control = null;
    }

    protected abstract void init();

    protected abstract void onStop();

    abstract void trackEvent(int event, float volume);

    void trackEvent(int event) {
        // Passes -1 as the volume.
        trackEvent(event, -1);
    }

    void setParameters(List<String> parameterNames) {
        // Names must be set before parameters can hold any entries, and each call rebuilds the map
        // from scratch.
        this.parameterNames = parameterNames;
        buildParameters();
    }
}
