/*
 * Wraps a Place with an integer type that marks special list entries. For the GPS and add-places
 * types, the Context constructors overwrite the place's address with a string resource, so those
 * rows show a fixed label instead of a real address. Getters and setters pass through to the
 * wrapped Place, which the item shares with whoever created it. equals is lenient: a text field
 * that is null on either side is not compared, but the type must always match.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.garrotor.droid.core.R;

/**
 * A location entry which wraps a {@link Place} together with its type.
 */
public class LocationItem {
    /**
     * Type values for the two special entries; the one-argument constructor leaves type at 0,
     * which matches neither.
     */
    public static final int LOCATION_ITEM_GPS = 1;
    public static final int LOCATION_ITEM_ADD_PLACES = 2;

    private Place place;
    private int type;

    /**
     * Writes the label into the passed Place itself, so the caller's Place object also sees the
     * changed address.
     */
    public LocationItem(Context context, Place place, int type) {
        this.type = type;
        this.place = place;

        // these two types of location get a fixed address label
        if (type == LOCATION_ITEM_GPS)
            this.place.setAddress(context.getResources().getString(R.string.wdt_location_gps));
        else if (type == LOCATION_ITEM_ADD_PLACES)
            this.place.setAddress(context.getResources().getString(R.string.wdt_add_location));
    }

    public LocationItem(Place place) {
        this.place = place;
    }

    public LocationItem(Place place, int type) {
        this.place = place;
        this.type = type;
    }

    /**
     * Creates a new empty Place, whose latitude and longitude are 0.0, and labels it only when
     * type is one of the two constants.
     */
    public LocationItem(Context context, int type) {
        this.type = type;
        this.place = new Place();

        // these two types of locations get a fixed address label
        if (type == LOCATION_ITEM_GPS)
            place.setAddress(context.getResources().getString(R.string.wdt_location_gps));
        else if (type == LOCATION_ITEM_ADD_PLACES)
            place.setAddress(context.getResources().getString(R.string.wdt_add_location));
    }

    public String getAddress() {
        return place.getAddress();
    }

    public LatLng getLatLng() {
        return place.getLatLng();
    }

    public String getDescription() {
        return place.getDescription();
    }

    public String getName() {
        return place.getName();
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        place.setDescription(description);
    }

    public void setAddress(String address) {
        place.setAddress(address);
    }

    public void setName(String name) {
        place.setName(name);
    }

    @Override
    public boolean equals(Object object) {
        // Example: one item named Home and another with a null name, both with equal addresses,
        // descriptions and type, are equal, because a name is compared only when both sides have
        // one.
        boolean isEqual = false;

        if (object instanceof LocationItem) {
            LocationItem locationItem = (LocationItem) object;

            boolean nameOK = true;
            if (locationItem.getName() != null && getName() != null)
                nameOK = getName().equals(locationItem.getName());
            boolean addressOK = true;
            if (locationItem.getAddress() != null && getAddress() != null)
                addressOK = getAddress().equals(locationItem.getAddress());
            boolean descriptionOK = true;
            if (locationItem.getDescription() != null && getDescription() != null)
                descriptionOK = getDescription().equals(locationItem.getDescription());

            // The type is compared unconditionally, so a GPS entry never equals a plain entry with
            // the same texts.
            isEqual = nameOK && addressOK && descriptionOK && type == locationItem.type;
        }
        return isEqual;
    }

    /**
     * Place.getLatLng builds a new LatLng on each call and never returns null, so the result rests
     * on the name and description being set.
     */
    public boolean isComplete() {
        return getName() != null && getLatLng() != null && getDescription() != null;
    }
}
