package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class PressureCenterBuilderImpl extends AbstractGeoObjectBuilder implements PressureCenterBuilder {
    private PressureCenterType mType = PressureCenterType.NONE;
    private int mPressureMillibars;
    private String mSource;
    private String mValidTimeStr;

    @Override
    public PressureCenterBuilder setType(PressureCenterType type) {
        mType = type;
        return this;
    }

    @Override
    public PressureCenterBuilder setPressureMillibars(int pressureMillibars) {
        mPressureMillibars = pressureMillibars;
        return this;
    }

    @Override
    public PressureCenterBuilder setSource(String source) {
        mSource = source;
        return this;
    }

    @Override
    public PressureCenterBuilder setValidTimeStr(String validTimeStr) {
        mValidTimeStr = validTimeStr;
        return this;
    }

    @Override
    public PressureCenterBuilder setGeoDataType(GeoDataType geoDataType) {
        super.setGeoDataType(geoDataType);
        return this;
    }

    @Override
    public PressureCenterBuilder reset() {
        super.reset();
        mType = PressureCenterType.NONE;
        mPressureMillibars = 0;
        mSource = null;
        mValidTimeStr = null;
        return this;
    }

    @Override
    public PressureCenter build() {
        return new PressureCenterImpl(position, geoDataType, mType, mPressureMillibars, mSource, mValidTimeStr);
    }
}
