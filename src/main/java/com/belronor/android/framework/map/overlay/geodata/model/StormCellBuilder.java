package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Builder of the plain storm cell family, which has no fields beyond the shared ones.
 */
public interface StormCellBuilder extends StormCellBaseBuilder {
}
