package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of a base URI and an id.
 */
public class BaseUriId implements Parcelable {
	BaseUriId(final String baseUri, final String uriId) {
		this.baseUri = baseUri;
		this.uriId = uriId;
	}

	public String getUriId() {
		return uriId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The write order must match the read order in the Parcel constructor.
		dest.writeString(baseUri);
		dest.writeString(uriId);
	}

	public void setBaseUri(final String baseUri) {
		this.baseUri = baseUri;
	}

	public void setUriId(final String uriId) {
		this.uriId = uriId;
	}

	protected BaseUriId(final Parcel in) {
		baseUri = in.readString();
		uriId = in.readString();
	}

	private String baseUri;
	private String uriId;

	public static final Creator<BaseUriId> CREATOR = new Creator<BaseUriId>() {
		@Override
		public BaseUriId createFromParcel(final Parcel source) {
			return new BaseUriId(source);
		}

		@Override
		public BaseUriId[] newArray(final int size) {
			return new BaseUriId[size];
		}
	};
}
