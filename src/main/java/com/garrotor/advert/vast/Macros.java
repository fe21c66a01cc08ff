/*
 * Holds the values for the error-code, cache-busting, content-playhead and asset-URI placeholders
 * and substitutes them into tracking URLs. The values can be copied to a new instance or
 * parcelled.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.internal.DeviceUtils;

class Macros implements Parcelable {
	/**
	 * Copies all four values, including the cache buster, so the copy expands URLs with the same
	 * number.
	 */
	Macros(@NonNull final Macros macros) {
		errorCode = macros.errorCode;
		contentPlayhead = macros.contentPlayhead;
		cacheBuster = macros.cacheBuster;
		assetUri = macros.assetUri;
	}

	void setAssetUri(final String assetUri) {
		this.assetUri = assetUri;
	}

	String expandMacros(@NonNull final String url) {
		// Unset values fall back: the error code to 900, and the playhead and asset URI to empty
		// strings. Only the playhead and asset URI are URL-encoded. Example:
		// "e?c=[ERRORCODE]&cb=[CACHEBUSTING]" with no error code and cache buster 12345678 becomes
		// "e?c=900&cb=12345678".
		final String errorCode = !TextUtils.isEmpty(this.errorCode) ? this.errorCode : DEFAULT_ERROR_CODE;
		final String assetUri = !TextUtils.isEmpty(this.assetUri) ? DeviceUtils.urlEncode(this.assetUri) : "";
		final String contentPlayhead = !TextUtils.isEmpty(this.contentPlayhead) ? DeviceUtils.urlEncode(this.contentPlayhead) : "";

		return url.replace(CACHE_BUSTING, cacheBuster)
				.replace(ERROR_CODE, errorCode)
				.replace(CONTENT_PLAYHEAD, contentPlayhead)
				.replace(ASSET_URI, assetUri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(errorCode);
		dest.writeString(contentPlayhead);
		dest.writeString(cacheBuster);
		dest.writeString(assetUri);
	}

	public void setErrorCode(final int errorCode) {
		this.errorCode = String.valueOf(errorCode);
	}

	void setContentPlayhead(final long contentPlayhead) {
		// Stored already formatted by VastUtils.formatDuration, so expansion only has to encode
		// it.
		this.contentPlayhead = VastUtils.formatDuration(contentPlayhead);
	}

	@VisibleForTesting
	String generateCacheBuster() {
		// Math.random() is in [0, 1), so the result lies in [10000000, 99999999] and always has
		// eight digits.
		return String.valueOf((int) (Math.random() * 90000000 + 10000000));
	}

	/**
	 * Each new instance draws its cache buster once, and this instance then uses it for every
	 * expansion.
	 */
	Macros() {
		cacheBuster = generateCacheBuster();
	}

	protected Macros(final Parcel in) {
		errorCode = in.readString();
		contentPlayhead = in.readString();
		cacheBuster = in.readString();
		assetUri = in.readString();
	}

	private String cacheBuster;
	private String contentPlayhead;
	private String errorCode;
	private String assetUri;

	private static final String ERROR_CODE = "[ERRORCODE]";
	private static final String DEFAULT_ERROR_CODE = "900";
	private static final String CACHE_BUSTING = "[CACHEBUSTING]";
	private static final String CONTENT_PLAYHEAD = "[CONTENTPLAYHEAD]";
	private static final String ASSET_URI = "[ASSETURI]";

	public static final Creator<Macros> CREATOR = new Creator<Macros>() {
		@Override
		public Macros createFromParcel(final Parcel source) {
			return new Macros(source);
		}

		@Override
		public Macros[] newArray(final int size) {
			return new Macros[size];
		}
	};
}
