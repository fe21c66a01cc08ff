/*
 * Collects everything parsed for one ad. The add methods merge parser output into lazily created
 * lists and maps, and setMediaFile records the chosen file and passes its URL to the macros.
 * VideoAdView reads the result through the getters when it builds a presenter and attaches
 * viewable URLs to the player. Tracking and click URLs are bucketed by their integer event or
 * click type, and the whole object is parcelled field by field, so write order and read order must
 * stay aligned.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parsed ad handed to VideoAdView for playback. The impression, tracking, click, error and viewable
 * collections stay null until a non-empty value is added, so their getters can return null. The
 * ad id list starts empty.
 */
public class VideoAd implements Parcelable {
	Macros macros;
	/**
	 * Autoplay starts on and audio on start starts off until setAutoPlay and setAudioOnStart
	 * overwrite them.
	 */
	private boolean autoPlay = true;
	private boolean audioOnStart = false;

	private ArrayList<String> adIds = new ArrayList<>();
	private List<BaseUriId> impressions;
	private HashMap<Integer, List<String>> trackingEvents;
	private HashMap<Integer, List<String>> clickTrackings;
	private Linear linear;
	private MediaFile mediaFile;
	private List<String> errorUrls;
	private List<String> viewableUrls;

	VideoAd() {
		macros = new Macros();
	}

	boolean isAutoPlay() {
		return autoPlay;
	}

	boolean isAudioOnStart() {
		return audioOnStart;
	}

	public Linear getLinear() {
		return linear;
	}

	@NonNull
	String getAdIdsJoined() {
		return StringUtils.join(adIds);
	}

	public MediaFile getMediaFile() {
		return mediaFile;
	}

	@Nullable
	public HashMap<Integer, List<String>> getTrackingEvents() {
		return trackingEvents;
	}

	@Nullable
	public HashMap<Integer, List<String>> getClickTrackings() {
		return clickTrackings;
	}

	@Nullable
	public List<BaseUriId> getImpressions() {
		return impressions;
	}

	@Nullable
	public List<String> getErrorUrls() {
		return errorUrls;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.impressions);
		dest.writeStringList(this.errorUrls);
		dest.writeSerializable(this.trackingEvents);
		dest.writeSerializable(this.clickTrackings);
		dest.writeParcelable(this.linear, flags);
		dest.writeParcelable(this.mediaFile, flags);
		dest.writeParcelable(this.macros, flags);
		dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
		dest.writeByte(this.audioOnStart ? (byte) 1 : (byte) 0);
		dest.writeStringList(this.adIds);
		dest.writeStringList(this.viewableUrls);
	}

	void setAutoPlay(Boolean autoPlay) {
		// The Boolean argument is unboxed here, so passing null throws NullPointerException.
		this.autoPlay = autoPlay;
	}

	void setAudioOnStart(Boolean audioOnStart) {
		this.audioOnStart = audioOnStart;
	}

	void addTrackings(@Nullable List<Tracking> trackings) {
		// Null or empty input leaves trackingEvents untouched, so the map stays null if nothing is
		// ever added.
		if (trackings != null && !trackings.isEmpty()) {
			if (this.trackingEvents == null) this.trackingEvents = new HashMap<>();

			for (Tracking next : trackings) {
				if (next != null) {
					int key = next.getEvent();
					// URLs for one event collect in a single list in arrival order, duplicates
					// included. For example, two Trackings with event 3 give key 3 the list [urlA,
					// urlB]. The put stores a newly created list and simply re-stores an existing
					// one.
					List<String> urls = this.trackingEvents.get(key);
					if (urls == null) urls = new ArrayList<>();
					urls.add(next.getUrl());
					this.trackingEvents.put(key, urls);
				}
			}

		}
	}

	void addClickTrackings(@Nullable List<VideoClick> clicksResource) {
		if (clicksResource != null && !clicksResource.isEmpty()) {
			// Same bucketing as addTrackings, keyed by VideoClick.getClickType.
			if (this.clickTrackings == null) this.clickTrackings = new HashMap<>();

			for (VideoClick next : clicksResource) {
				if (next != null) {
					int key = next.getClickType();
					List<String> urls = this.clickTrackings.get(key);
					if (urls == null) urls = new ArrayList<>();
					urls.add(next.getUrl());
					this.clickTrackings.put(next.getClickType(), urls);
				}
			}

		}
	}

	void setLinear(Linear linear) {
		this.linear = linear;
	}

	void addImpressions(@Nullable List<BaseUriId> impressions) {
		if (impressions != null && !impressions.isEmpty()) {
			// Repeated calls append rather than replace.
			if (this.impressions == null) this.impressions = new ArrayList<>();
			this.impressions.addAll(impressions);
		}
	}

	void addAdId(@NonNull String adId) {
		this.adIds.add(adId);
	}

	void setMediaFile(@NonNull MediaFile mediaFile) {
		this.mediaFile = mediaFile;
		// Keeps the macros' asset URI in step with the selected file, so replacing the file also
		// replaces the URI.
		macros.setAssetUri(mediaFile.getUrl());
	}

	protected VideoAd(Parcel in) {
		this.impressions = in.createTypedArrayList(BaseUriId.CREATOR);
		this.errorUrls = in.createStringArrayList();
		this.trackingEvents = (HashMap<Integer, List<String>>) in.readSerializable();
		this.clickTrackings = (HashMap<Integer, List<String>>) in.readSerializable();
		this.linear = in.readParcelable(Linear.class.getClassLoader());
		this.mediaFile = in.readParcelable(MediaFile.class.getClassLoader());
		this.macros = in.readParcelable(Macros.class.getClassLoader());
		this.autoPlay = in.readByte() != 0;
		this.audioOnStart = in.readByte() != 0;
		this.adIds = in.createStringArrayList();
		this.viewableUrls = in.createStringArrayList();
	}

	public static final Creator<VideoAd> CREATOR = new Creator<VideoAd>() {
		@Override
		public VideoAd createFromParcel(Parcel source) {return new VideoAd(source);}

		@Override
		public VideoAd[] newArray(int size) {return new VideoAd[size];}
	};

	void addViewableUrls(List<String> viewableFiles) {
		if (viewableFiles != null && !viewableFiles.isEmpty()) {
			if (this.viewableUrls == null) this.viewableUrls = new ArrayList<>();
			this.viewableUrls.addAll(viewableFiles);
		}
	}

	@Nullable
	public List<String> getViewableUrls() {
		return viewableUrls;
	}

	void addErrorUrl(@Nullable String error) {
		// Null or empty strings are dropped, so the list is created only when a real URL arrives.
		if (!TextUtils.isEmpty(error)) {
			if (errorUrls == null) {
				errorUrls = new ArrayList<>();
			}
			errorUrls.add(error);
		}
	}
}
