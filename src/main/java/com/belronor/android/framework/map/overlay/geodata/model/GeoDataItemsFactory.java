package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Makes the builders of the geo data model.
 */
public final class GeoDataItemsFactory {
    private GeoDataItemsFactory() {
    }

    public static EWSDStormCellBuilder createEWSDStromCellBuilder() {
        return (EWSDStormCellBuilder) new EWSDStormCellBuilderImpl().reset();
    }

    public static LightningBuilder createLightingBuilder() {
        return new LightningBuilderImpl();
    }

    public static WeatherFrontBuilder createWeatherFrontBuilder() {
        return new WeatherFrontBuilderImpl();
    }

    public static PressureCenterBuilder createPressureCenterBuilder() {
        return new PressureCenterBuilderImpl();
    }

    public static TropicalModelTrackBuilder createTropicalModelBuilder() {
        return new TropicalModelTrackBuilderImpl();
    }

    public static GeoDataCollectionBuilder createGeoDataCollectionBuilder() {
        return new GeoDataCollectionBuilderImpl();
    }
}
