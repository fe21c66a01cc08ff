/*
 * Exposes a request's settings to this package through accessors over fields inherited from
 * VideoRequest. It also adds package-private setters for autoplay, audio on start and the MIME
 * list. It holds no state of its own, so parcelling is left entirely to the superclass.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.garrotor.advert.VideoRequest;

import java.util.ArrayList;
import java.util.List;

public final class VideoAdRequest extends VideoRequest {
	/***
	 * Creates request with default values.
	 */
	public VideoAdRequest() {
	}

	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	void setAudioOnStart(boolean audioOnStart) {
		this.audioOnStart = audioOnStart;
	}

	Integer getMinDuration() {
		return minDuration;
	}
	Integer getMaxDuration() {
		return maxDuration;
	}
	boolean isSkip() {
		return skip;
	}

	int getDeliveryType() {
		return deliveryType;
	}

	@Nullable
	List<Integer> getVideoMimes(){
		return videoMimes;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only superclass state is written, matching the Parcel constructor, which just calls
		// super(in).
		super.writeToParcel(dest, flags);
	}

	protected VideoAdRequest(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<VideoAdRequest> CREATOR = new Parcelable.Creator<VideoAdRequest>() {
		@Override
		public VideoAdRequest createFromParcel(Parcel source) {return new VideoAdRequest(source);}

		@Override
		public VideoAdRequest[] newArray(int size) {return new VideoAdRequest[size];}
	};

	/**
	 * Ignores -1 and skips values already present, so each MIME type is listed once. The list stays
	 * null until the first accepted value.
	 */
	void addVideoMime(@androidx.annotation.IntRange(from = 0, to = 1) int videoMime) {
		if (videoMime != -1) {
			if (videoMimes == null) {
				videoMimes = new ArrayList<>();
			}
			// contains compares boxed Integers with equals, so adding 1 twice still leaves a
			// single entry.
			if (!videoMimes.contains(videoMime)) {
				videoMimes.add(videoMime);
			}
		}
	}

	Integer getDuration() {
		return duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
