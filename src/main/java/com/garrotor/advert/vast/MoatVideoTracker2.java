/*
 * Forwards player event codes to the analytics library's native video tracker for one ad id. init
 * creates that tracker and leaves source null if creation throws, which turns every later call
 * into a no-op. trackEvent turns codes into volume updates, the start of tracking and a completion
 * event, and onStop stops tracking and drops the tracker.
 */
package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.moat.analytics.mobile.vrv.MoatAdEvent;
import com.moat.analytics.mobile.vrv.MoatAdEventType;
import com.moat.analytics.mobile.vrv.MoatFactory;
import com.moat.analytics.mobile.vrv.NativeVideoTracker;

class MoatVideoTracker2 extends BaseVastTracker<NativeVideoTracker, BaseVastTracker.MediaPlayerSource>
{
	protected MoatVideoTracker2(@NonNull BaseVastTracker.MediaPlayerSource control, String adId)
	{
		super(control, adId);
	}

	@Override
	protected void init()
	{
		try
		{
			this.source = MoatFactory.create().createNativeVideoTracker(adId);
		}
		catch (Throwable ignored)
		{
		}
	}

	@Override
	protected void onStop()
	{
		if (source != null)
		{
			source.stopTracking();
			source = null;
		}
	}

	@SuppressLint("SwitchIntDef")
	@Override
	void trackEvent(int event, float volume)
	{
		if (source != null)
			switch (event)
			{
				case 10:
					source.setPlayerVolume(MoatAdEvent.VOLUME_MUTED);
					break;
				case 11:
					source.setPlayerVolume(MoatAdEvent.VOLUME_UNMUTED);
					break;
				case 13:
					source.setPlayerVolume(volume);
					break;
				case 0:
					// Code 0 is sent when the media player is prepared. The cast needs the source
					// to be a View, which NativeVideoPlayer2 is.
					source.trackVideoAd(adId, control.getPlayer(), (View) control);
					break;
				case 1:
					source.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, (int) control.getPosition()));
					break;
			}
	}
}
