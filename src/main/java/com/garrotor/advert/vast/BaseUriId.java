/*
 * Holds an id and a URL that can travel inside a Parcel. writeToParcel and the Parcel constructor
 * handle the two strings in the same order, id then URL.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of an id and a URL.
 */
public class BaseUriId implements Parcelable {
	BaseUriId(final String id, final String url) {
		this.id = id;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them; changing the order on either side
	 * would swap the id and the URL.
	 */
	protected BaseUriId(final Parcel in) {
		id = in.readString();
		url = in.readString();
	}

	private String id;
	private String url;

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
