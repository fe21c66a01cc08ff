package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PathEffect;
import android.text.TextUtils;

import com.belronor.android.framework.utils.UnitsConvertor;

/**
 * Front kinds as the fronts feed names them (ignoring case); any other text is NONE.
 */
public enum WeatherFrontType {
    COLD("(?i)cold"),
    WARM("(?i)warm"),
    STATIONARY("(?i)stationary"),
    OCCLUDED("(?i)occluded"),
    DRY_LINE("(?i)dry[ _]?line"),
    NONE(null);

    private final String mStrPtrn;

    WeatherFrontType(String strPtrn) {
        mStrPtrn = strPtrn;
    }

    public static WeatherFrontType getWeatherFrontTypeForStr(String str) {
        if (!TextUtils.isEmpty(str)) {
            String text = str.trim();
            for (WeatherFrontType type : values()) {
                if (type.mStrPtrn != null && text.matches(type.mStrPtrn)) {
                    return type;
                }
            }
        }
        return NONE;
    }

    /** Length of one token (one repeat of the front's symbol) along the line, in pixels. */
    public double getEtalonLength() {
        return UnitsConvertor.convertDipToPx(ETALON_LENGTH_DIP);
    }

    /** Length of the base of a token's symbol (triangle or half circle), in pixels. */
    public double getAdditionalGeometrySegmentLength() {
        return UnitsConvertor.convertDipToPx(ADDITIONAL_GEOMETRY_SEGMENT_LENGTH_DIP);
    }

    public GeoOverlayItemRegionMatcher getRegionMatcher() {
        switch (this) {
            case COLD:
                return ColdWeatherFrontGeoOverlayItemRegionMatcherImpl.instance;
            case WARM:
                return WarmWeatherFrontGeoOverlayItemRegionMatcherImpl.instance;
            case STATIONARY:
                return StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl.instance;
            case DRY_LINE:
                return DryLineWeatherFrontGeoOverlayItemRegionMatcherImpl.instance;
            default:
                return null;
        }
    }

    public GeoOverlayItemDrawer getDrawer() {
        switch (this) {
            case COLD:
                return ColdWeatherFrontGeoOverlayItemDrawerImpl.instance;
            case WARM:
                return WarmWeatherFrontGeoOverlayItemDrawerImpl.instance;
            case STATIONARY:
                return StationaryWeatherFrontGeoOverlayItemDrawerImpl.instance;
            case DRY_LINE:
                return DryLineWeatherFrontGeoOverlayItemDrawerImpl.instance;
            default:
                return null;
        }
    }

    public int getLineColor(Context context) {
        switch (this) {
            case COLD:
                return Color.BLUE;
            case WARM:
            case STATIONARY:
                return Color.RED;
            case OCCLUDED:
                return Color.MAGENTA;
            case DRY_LINE:
                return Color.rgb(0xB0, 0x60, 0x20);
            default:
                return Color.GRAY;
        }
    }

    public PathEffect getLineEffect() {
        return null;
    }

    private static final double ETALON_LENGTH_DIP = 40.0;
    private static final double ADDITIONAL_GEOMETRY_SEGMENT_LENGTH_DIP = 12.0;
}
