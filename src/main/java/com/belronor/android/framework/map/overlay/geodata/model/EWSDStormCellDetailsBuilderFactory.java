package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Makes builders of storm cell details.
 */
public final class EWSDStormCellDetailsBuilderFactory {
    private EWSDStormCellDetailsBuilderFactory() {
    }

    public static EWSDStormCellDetailsBuilder createEWSDStormCellDetailsBuilder() {
        return new EWSDStormCellDetailsBuilder();
    }
}
