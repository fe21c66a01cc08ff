package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * An EWSD storm cell; the icon tells its severity (0 none to 5 tornado debris).
 */
public interface EWSDStormCell extends StormCellBase {
    int getIcon();

    int getType();
}
