package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GeoDataCollectionBuilderImpl implements GeoDataCollectionBuilder {
    private GeoDataType mGeoDataType;
    private boolean mShouldAlwaysUpdateOverlays;
    private List<GeoObject> mGeoObjects = new ArrayList<>();

    @Override
    public GeoDataCollectionBuilder setGeoDataType(GeoDataType geoDataType) {
        mGeoDataType = geoDataType;
        return this;
    }

    @Override
    public GeoDataCollectionBuilder setShouldAlwaysUpdateOverlays(boolean shouldAlwaysUpdateOverlays) {
        mShouldAlwaysUpdateOverlays = shouldAlwaysUpdateOverlays;
        return this;
    }

    @Override
    public GeoDataCollectionBuilder addGeoObject(GeoObject geoObject) {
        if (geoObject != null) {
            mGeoObjects.add(geoObject);
        }
        return this;
    }

    @Override
    public GeoDataCollectionBuilder reset() {
        mGeoDataType = null;
        mShouldAlwaysUpdateOverlays = false;
        mGeoObjects = new ArrayList<>();
        return this;
    }

    /** The objects are sorted by their own order, the most important first. */
    @Override
    public GeoDataCollection build() {
        final List<GeoObject> objects = new ArrayList<>(mGeoObjects);
        Collections.sort(objects);
        final GeoDataType type = mGeoDataType;
        final boolean always = mShouldAlwaysUpdateOverlays;
        final List<GeoObject> sorted = Collections.unmodifiableList(objects);
        return new GeoDataCollection() {
            @Override
            public GeoDataType getGeoDataType() {
                return type;
            }

            @Override
            public List<GeoObject> getGeoObjects() {
                return sorted;
            }

            @Override
            public boolean shouldAlwaysUpdateOverlays() {
                return always;
            }
        };
    }
}
