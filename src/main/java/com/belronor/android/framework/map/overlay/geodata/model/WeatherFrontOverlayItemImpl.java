/*
 * Shows a weather front on the map as a polyline whose colour, dash effect, drawer and region
 * matcher are all taken from the front's type on every call, through
 * getGeoObject().asWeatherFront().getType(). Only the line width is fixed. An instance is built
 * from a WeatherFront or rebuilt from a Parcel, and both constructors hand their argument straight
 * to the superclass.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PathEffect;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.UnitsConvertor;

/**
 * Class extends {@link com.belronor.android.framework.map.overlay.geodata.model.AbstractPolylineGeoOverlayItem}.
 * Represents {@link WeatherFront} at Map
 */

class WeatherFrontOverlayItemImpl extends AbstractPolylineGeoOverlayItem {

    /**
     * Android needs this creator to rebuild instances from a Parcel, and it uses the private
     * parcel constructor to do so.
     */
    public static final Parcelable.Creator<WeatherFrontOverlayItemImpl> CREATOR = new Parcelable.Creator<WeatherFrontOverlayItemImpl>() {
        @Override
        public WeatherFrontOverlayItemImpl createFromParcel(Parcel in) {
            return new WeatherFrontOverlayItemImpl(in);
        }

        @Override
        public WeatherFrontOverlayItemImpl[] newArray(int size) {
            return new WeatherFrontOverlayItemImpl[size];
        }
    };

    /**
     * The pixel width is worked out once from 4 dip when the class loads, so getLineWidth ignores
     * its Resources argument.
     */
    private static final float PX_WEATHER_FRONT_LINE_WIDTH = UnitsConvertor
            .convertDipToPx(4.0);

    private WeatherFrontOverlayItemImpl(final Parcel parcel) {
        super(parcel);
    }

    WeatherFrontOverlayItemImpl(final WeatherFront weatherFront) {
        super(weatherFront);
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        return getGeoObject().asWeatherFront().getType().getRegionMatcher();
    }

    @Override
    public String getDescription(final WSIMapSettingsHolder settings, final Context context) {
        // A weather front has no description text, so callers must handle a null result.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineColor(final Context context) {
        return getGeoObject().asWeatherFront().getType().getLineColor(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PathEffect getLineEffect() {
        return getGeoObject().asWeatherFront().getType().getLineEffect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getLineWidth(final Resources resources) {
        return PX_WEATHER_FRONT_LINE_WIDTH;
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        return getGeoObject().asWeatherFront().getType().getDrawer();
    }
}
