package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Builder of storm cells; the as…/is… pairs reach the builder of a cell family.
 */
public interface StormCellBaseBuilder extends GeoObjectBuilder {
    EWSDStormCellBuilder asEWSDStormCellBuilder();

    StormCellBuilder asStormCellBuilder();

    boolean isEWSDStormCellBuilder();

    boolean isStormCellBuilder();

    @Override
    StormCellBaseBuilder reset();

    @Override
    StormCellBaseBuilder setGeoDataType(GeoDataType geoDataType);

    @Override
    StormCellBaseBuilder setPosition(LatLng position);

    StormCellBaseBuilder setDirection(float direction);

    StormCellBaseBuilder setSpeed(float speed);

    StormCellBaseBuilder setStormId(String stormId);

    StormCellBaseBuilder setValidTime(Date validTime);

    @Override
    StormCellBase build();
}
