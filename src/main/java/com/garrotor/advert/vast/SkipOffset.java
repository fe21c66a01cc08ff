/*
 * Holds when a skip control may appear, either as a time in milliseconds or as a percentage of the
 * ad, with -1 in either field meaning unset. isValid accepts the object if either form is usable,
 * and the two fields are parcelled as a long and then an int.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

class SkipOffset implements Parcelable {
	private long timeOffsetMillis = -1;
	@androidx.annotation.IntRange(from = -1, to = 99)
	private int percentOffset = -1;

	public SkipOffset() {
	}

	public void setTimeOffsetMillis(long timeOffsetMillis) {
		this.timeOffsetMillis = timeOffsetMillis;
	}

	public void setPercentOffset(@androidx.annotation.IntRange(from = 1, to = 99) int percentOffset) {
		this.percentOffset = percentOffset;
	}

	public boolean isValid() {
		// For example, percent 0 with time -1 is invalid, while percent -1 with time 5000 is
		// valid.
		return (percentOffset >= 1 && percentOffset <= 99) || timeOffsetMillis >= 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.timeOffsetMillis);
		dest.writeInt(this.percentOffset);
	}

	protected SkipOffset(Parcel in) {
		this.timeOffsetMillis = in.readLong();
		this.percentOffset = in.readInt();
	}

	public static final Creator<SkipOffset> CREATOR = new Creator<SkipOffset>() {
		@Override
		public SkipOffset createFromParcel(Parcel source) {return new SkipOffset(source);}

		@Override
		public SkipOffset[] newArray(int size) {return new SkipOffset[size];}
	};
}
