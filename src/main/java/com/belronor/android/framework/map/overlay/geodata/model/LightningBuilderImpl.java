/*
 * Builds Lightning objects from only the inherited position and geo data type, with each setter
 * returning this builder so calls chain.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class LightningBuilderImpl extends AbstractGeoObjectBuilder implements LightningBuilder
{
    @Override
    public Lightning build()
    {
        // There are no lightning-specific fields; whatever position and type were last set, or
        // left by reset, go into the new object.
        return new LightningImpl(position, geoDataType);
    }

    @Override
    public LightningBuilder reset()
    {
        super.reset();
        return this;
    }

    @Override
    public LightningBuilder setGeoDataType(final GeoDataType geoDataType)
    {
        super.setGeoDataType(geoDataType);
        return this;
    }

    @Override
    public LightningBuilder setPosition(final LatLng centerPosition)
    {
        super.setPosition(centerPosition);
        return this;
    }
}
