package com.garrotor.capi;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A data structure that represents a single category keyword.
 */
public class CategoryKeyword implements Parcelable, Cloneable
{
	private static final String nameKey = "name";

	/**
	 * Retrieves the name of this keyword.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of this keyword.
	 * @param value The new name, expressed as a string.
	 */
	public void setName(String value) {
		name = value;
	}

	public CategoryKeyword() {

	}

	public CategoryKeyword(String name) {
		this.name = name;
	}

	/**
	 * A missing name key leaves name null; writeToValues stores the name under the same key.
	 */
	void loadFrom(KeyValueSource source) {
		name = source.getString(nameKey, null);
	}

	void writeToValues(ContentValues values) {
		values.put(nameKey, name);
	}

	private String name;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the name is written. Any field added here must be read at the same position in
	 * CategoryKeyword(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

	protected CategoryKeyword(Parcel in) {
		this.name = in.readString();
	}

	public static final Parcelable.Creator<CategoryKeyword> CREATOR = new Parcelable.Creator<CategoryKeyword>() {
		@Override
		public CategoryKeyword createFromParcel(Parcel source) {
			return new CategoryKeyword(source);
		}

		@Override
		public CategoryKeyword[] newArray(int size) {
			return new CategoryKeyword[size];
		}
	};
}
