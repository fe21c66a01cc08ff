package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

/**
 * Builder of EWSD storm cells.
 */
public interface EWSDStormCellBuilder extends StormCellBaseBuilder {
    EWSDStormCellBuilder setIcon(int icon);

    EWSDStormCellBuilder setType(int type);

    @Override
    EWSDStormCellBuilder reset();

    @Override
    EWSDStormCellBuilder setGeoDataType(GeoDataType geoDataType);

    @Override
    EWSDStormCellBuilder setPosition(LatLng position);

    @Override
    EWSDStormCell build();
}
