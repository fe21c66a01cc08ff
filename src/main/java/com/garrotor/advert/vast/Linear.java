/*
 * Carries the linear part of a VAST ad so it can cross a Parcel: its duration, tracking events, ad
 * parameters, skip offset, video clicks and media files. Package-private setters fill it and
 * public getters read it.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class Linear implements Parcelable {
	Linear() {
	}

	@Nullable
	public List<Tracking> getTrackingEvents() {
		return trackingEvents;
	}

	@Nullable
	public List<VideoClick> getVideoClicks() {
		return videoClicks;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the Parcel constructor field for field.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(duration);
		// Null lists survive the round trip: writeTypedList writes a count of -1 for null, and
		// createTypedArrayList then returns null, so the list getters can return null.
		dest.writeTypedList(trackingEvents);
		dest.writeString(adParameters);
		dest.writeParcelable(skipOffset, flags);
		dest.writeTypedList(videoClicks);
		dest.writeTypedList(mediaFiles);
	}

	protected Linear(final Parcel in) {
		duration = in.readLong();
		trackingEvents = in.createTypedArrayList(Tracking.CREATOR);
		adParameters = in.readString();
		// The skip offset is read with its own class's loader so the nested Parcelable can be
		// rebuilt.
		skipOffset = in.readParcelable(SkipOffset.class.getClassLoader());
		videoClicks = in.createTypedArrayList(VideoClick.CREATOR);
		mediaFiles = in.createTypedArrayList(MediaFile.CREATOR);
	}

	void setDuration(final long duration) {
		this.duration = duration;
	}

	void setAdParameters(final String parameters) {
		this.adParameters = parameters;
	}

	@Nullable
	public SkipOffset getSkipOffset() {
		return skipOffset;
	}

	@Nullable
	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	void setMediaFiles(@NonNull final List<MediaFile> mediaFiles) {
		this.mediaFiles = mediaFiles;
	}

	void setTrackingEvents(@Nullable final List<Tracking> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}

	void setVideoClicks(final List<VideoClick> videoClicks) {
		this.videoClicks = videoClicks;
	}

	public static final Creator<Linear> CREATOR = new Creator<Linear>() {
		@Override
		public Linear createFromParcel(final Parcel source) {
			return new Linear(source);
		}

		@Override
		public Linear[] newArray(final int size) {
			return new Linear[size];
		}
	};

	void setSkipOffset(final SkipOffset skipOffset) {
		this.skipOffset = skipOffset;
	}

	public long getDuration() {
		return duration;
	}

	private long duration;
	private List<Tracking> trackingEvents;
	private String adParameters;
	private SkipOffset skipOffset;
	private List<VideoClick> videoClicks;
	private List<MediaFile> mediaFiles;
}
