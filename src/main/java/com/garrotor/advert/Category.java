package com.garrotor.advert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content category of an ad request; its id is sent in the "c" parameter.
 */
public enum Category implements Parcelable {
    HOME_PAGE(1),
    INDEX_PAGE(2),
    NEWS_AND_INFORMATION(3),
    SPORTS(4),
    WEATHER(5),
    ENTERTAINMENT(6),
    BUSINESS_AND_FINANCE(7),
    TECHNOLOGY(8),
    HEALTH(9),
    TRAVEL(10),
    LIFESTYLE(11),
    OTHER(12);

    private final int id;

    Category(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the category with this id, or NEWS_AND_INFORMATION when none has it
     */
    public static Category valueOf(int id) {
        for (Category category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return NEWS_AND_INFORMATION;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
