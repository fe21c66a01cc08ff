/*
 * Describes one media file chosen from a parsed ad. Package-private setters fill in its delivery,
 * format, bitrate, size and flags, and public getters expose them to playback, where VideoAdView
 * derives the player's aspect ratio from width and height. The parent BaseUriId's id and URI start
 * as null here. Because the object is a Parcelable, writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

class MediaFile extends BaseUriId {
	private int delivery;
	private String mimeType;
	private int maxBitrate;
	private int width;
	private int height;
	/**
	 * Defaults to true, so a file whose scalable value is never set counts as scalable.
	 */
	private boolean scalable = true;
	private boolean maintainAspectRatio;
	private String apiFramework;

	MediaFile() {
		super(null, null);
	}

	public int getWidth() {return width;}

	public int getHeight() {return height;}

	public boolean isScalable() {return scalable;}

	public String getApiFramework() {
		return apiFramework;
	}

	void setDelivery(int delivery) {
		this.delivery = delivery;
	}

	void setMaxBitrate(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}

	void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	void setHeight(int height) {
		this.height = height;
	}

	void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	void setMaintainAspectRatio(boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}

	void setWidth(int width) {
		this.width = width;
	}

	void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass state is written first, matching super(in) in the Parcel constructor. A new
		// field has to be added at the same position in both methods.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.delivery);
		dest.writeString(this.mimeType);
		dest.writeInt(this.maxBitrate);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeByte(this.scalable ? (byte) 1 : (byte) 0);
		dest.writeByte(this.maintainAspectRatio ? (byte) 1 : (byte) 0);
		dest.writeString(this.apiFramework);
	}

	protected MediaFile(Parcel in) {
		super(in);
		this.delivery = in.readInt();
		this.mimeType = in.readString();
		this.maxBitrate = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
		this.scalable = in.readByte() != 0;
		this.maintainAspectRatio = in.readByte() != 0;
		this.apiFramework = in.readString();
	}

	public int getDelivery() {return delivery;}

	public String getMimeType() {return mimeType;}

	public int getMaxBitrate() {return maxBitrate;}

	public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
		@Override
		public MediaFile createFromParcel(Parcel source) {return new MediaFile(source);}

		@Override
		public MediaFile[] newArray(int size) {return new MediaFile[size];}
	};
}
