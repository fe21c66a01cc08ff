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
        // Any failure from Moat leaves tracker null, so onStop and trackPositionAt do nothing for
        // this instance.
        try {
            tracker = MoatFactory.create().createCustomTracker(new ReactiveVideoTrackerPlugin(videoId));
        } catch (Throwable e) {
            // Do nothing
        }
    }

    @Override
    protected void onStop() {
        if(tracker != null) {
            tracker.stopTracking();
            // Clearing the reference makes a second onStop a no-op and stops all later events from
            // reaching a stopped tracker.
            tracker = null;
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    void trackPositionAt(int percent, float playerVolume) {
        if (tracker == null) {
            return;
        }

        // The percent values here are event codes, not progress percentages. Codes not listed,
        // such as 2, 5, 8, 9 and 12, are ignored.
        switch (percent) {
            case 0:
                // The duration source is also the player view
                //noinspection ResourceType
                tracker.trackVideoAd(adId, (int) source.getDuration(), (View) source);
                break;
            case 1:
                // Positions are truncated to int before being dispatched.
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, (int) source.getCurrentPosition()));
                break;
            case 3:
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_START, (int) source.getCurrentPosition()));
                break;
            case 4:
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, (int) source.getCurrentPosition()));
                break;
            case 6:
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, (int) source.getCurrentPosition()));
                break;
            case 7:
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, (int) source.getCurrentPosition()));
                break;
            case 10:
                tracker.setPlayerVolume(MoatAdEvent.VOLUME_MUTED);
                break;
            case 11:
                tracker.setPlayerVolume(MoatAdEvent.VOLUME_UNMUTED);
                break;
            case 13:
                tracker.setPlayerVolume((double) playerVolume);
                break;
            case 14:
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, (int) source.getCurrentPosition()));
                break;
            case 15:
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, (int) source.getCurrentPosition()));
                break;
            case 16:
                tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, (int) source.getCurrentPosition()));
                break;
            default:
                break;
        }
    }
}
