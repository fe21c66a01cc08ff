package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * How fast a radar's sweep arm turns.
 */
public enum SweepArmSpeed {
    SLOW,
    NORMAL,
    FAST
}
