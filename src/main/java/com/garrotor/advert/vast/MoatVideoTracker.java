package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.moat.analytics.mobile.vrv.MoatAdEvent;
import com.moat.analytics.mobile.vrv.MoatAdEventType;
import com.moat.analytics.mobile.vrv.MoatFactory;
import com.moat.analytics.mobile.vrv.ReactiveVideoTracker;
import com.moat.analytics.mobile.vrv.ReactiveVideoTrackerPlugin;

/**
 * This class wraps Moat's {@link ReactiveVideoTracker}. Errors thrown by Moat while creating
 * the tracker are ignored.
 */
class MoatVideoTracker extends BaseVastTracker<ReactiveVideoTracker, BaseVastTracker.DurationSource> {

    /**
     * Creates a tracker based on Moat's {@link ReactiveVideoTracker}.
     *
     * @param durationSource The source of the current and total duration.
     * @param videoId The ID associated with this video.
     */
    protected MoatVideoTracker(@NonNull DurationSource durationSource, String videoId) {
        super(durationSource, videoId);
    }

    @Override
    protected void init() {
        // Any failure from Moat leaves tracker null, so onStop and trackEvent do nothing for
        // this instance.
        try {
            source = MoatFactory.create().createCustomTracker(new ReactiveVideoTrackerPlugin(adId));
        } catch (Throwable e) {
            // Do nothing
        }
    }

    @Override
    protected void onStop() {
        if(source != null) {
            source.stopTracking();
            // Clearing the reference makes a second onStop a no-op and stops all later events from
            // reaching a stopped source.
            source = null;
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    void trackEvent(int event, float playerVolume) {
        if (source == null) {
            return;
        }

        // Codes not listed, such as 2, 5, 8, 9 and 12, are ignored.
        switch (event) {
            case 0:
                // The duration source is also the player view
                //noinspection ResourceType
                source.trackVideoAd(adId, (int) control.getDuration(), (View) control);
                break;
            case 1:
                // Positions are truncated to int before being dispatched.
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, (int) control.getPosition()));
                break;
            case 3:
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_START, (int) control.getPosition()));
                break;
            case 4:
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, (int) control.getPosition()));
                break;
            case 6:
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, (int) control.getPosition()));
                break;
            case 7:
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, (int) control.getPosition()));
                break;
            case 10:
                source.setPlayerVolume(MoatAdEvent.VOLUME_MUTED);
                break;
            case 11:
                source.setPlayerVolume(MoatAdEvent.VOLUME_UNMUTED);
                break;
            case 13:
                source.setPlayerVolume(playerVolume);
                break;
            case 14:
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, (int) control.getPosition()));
                break;
            case 15:
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, (int) control.getPosition()));
                break;
            case 16:
                source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, (int) control.getPosition()));
                break;
            default:
                break;
        }
    }
}
