package com.garrotor.advert.settings;

/**
 * Writes of the NetworkStatistics store, implemented by NetworkStatisticsEditor.
 */
public interface NetworkStatisticsWriter {
}
