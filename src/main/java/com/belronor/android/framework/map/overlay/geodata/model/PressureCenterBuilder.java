package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface PressureCenterBuilder extends GeoObjectBuilder {
    PressureCenterBuilder setType(PressureCenterType type);

    PressureCenterBuilder setPressureMillibars(int pressureMillibars);

    PressureCenterBuilder setSource(String source);

    PressureCenterBuilder setValidTimeStr(String validTimeStr);

    @Override
    PressureCenterBuilder setGeoDataType(GeoDataType geoDataType);

    @Override
    PressureCenterBuilder reset();

    @Override
    PressureCenter build();
}
