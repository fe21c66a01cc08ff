/*
 * Fixed creative sizes that travel in a Parcel as an ordinal followed by their dimension string,
 * width and height. toString gives the constant's name except for FULLSCREEN, which falls to the
 * default case and gives an empty string; this matches getSupportedNames, which lists every size
 * except FULLSCREEN.
 */
package com.belrivia.ad;

import android.os.Parcel;
import android.os.Parcelable;

public enum AdSize implements Parcelable {
	/**
	 * 320x50
	 */
	BANNER("320x50", 320, 50),
	/**
	 * 728x90
	 */
	TABLET_BANNER("728x90", 728, 90),
	/**
	 * 300x250
	 */
	@Deprecated
	TABLET_RECTANGLE("300x250", 300, 250),
	/**
	 * 300x250
	 */
	MEDIUM_RECTANGLE("300x250", 300, 250),
	/**
	 * Screen sized
	 */
	FULLSCREEN("", 0, 0);

	/**
	 * Not final, because createFromParcel writes into these fields.
	 */
	private String	dimensions;
	private int		width;
	private int		height;

	private AdSize(String dimensions, int width, int height) {
		this.dimensions = dimensions;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		switch (this) {
		default:
			return "";
		case BANNER:
			return "BANNER";
		case TABLET_BANNER:
			return "TABLET_BANNER";
		case TABLET_RECTANGLE:
			return "TABLET_RECTANGLE";
		case MEDIUM_RECTANGLE:
			return "MEDIUM_RECTANGLE";
		}
	}

	public static final Parcelable.Creator<AdSize>	CREATOR	= new Parcelable.Creator<AdSize>() {
																@Override
																public AdSize createFromParcel(Parcel source) {
																	// Reads in the order writeToParcel writes. The
																	// ordinal selects the shared enum constant, and the
																	// values read are stored into that constant, which
																	// changes it for every user in the process.
																	// Reordering the constants changes which size an
																	// ordinal means; at present 3 is MEDIUM_RECTANGLE.
																	AdSize size = AdSize.values()[source.readInt()];
																	size.dimensions = source.readString();
																	size.width = source.readInt();
																	size.height = source.readInt();

																	return size;
																}

																@Override
																public AdSize[] newArray(int size) {
																	return new AdSize[size];
																}
															};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ordinal());
		dest.writeString(dimensions);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getDimensions() {
		return dimensions;
	}

	public static String[] getSupportedNames() {
		return new String[] { "BANNER", "TABLET_BANNER", "TABLET_RECTANGLE", "MEDIUM_RECTANGLE" };
	}
}
