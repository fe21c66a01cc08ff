package com.belronor.android.framework.map.settings.measurementunits;

import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

/**
 * The units the map shows measurements in.
 */
public interface WSIMapMeasurementUnitsSettings extends WSIMapSettings {
    MeasurementUnitsSystem getMeasurementUnitsSystem();
}
