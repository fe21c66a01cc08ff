package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface GeoDataCollectionBuilder {
    GeoDataCollectionBuilder setGeoDataType(GeoDataType geoDataType);

    GeoDataCollectionBuilder setShouldAlwaysUpdateOverlays(boolean shouldAlwaysUpdateOverlays);

    GeoDataCollectionBuilder addGeoObject(GeoObject geoObject);

    GeoDataCollectionBuilder reset();

    GeoDataCollection build();
}
