package com.garrotor.droid.foxwogx.v2.accuweather;

import java.util.List;

/**
 * Called on the Handler thread of the AccuWeatherClient that ran the search. onLocationError gets
 * a null error when no list was parsed.
 */
public interface LocationSearchListener {

    /**
     * On received location list.
     * @param locations received location list.
     */
    void onLocationsFound(List<CityLocation> locations);

    /**
     * On location search failure.
     * @param error search exception.
     */
    void onLocationError(Exception error);
}
