package com.belrivia.config;

/**
 * Central source of truth for SDK version information.
 */
public class SdkVersion {
    
    /**
     * Version number (4.0.0)
     */
    public static final String VERSION = "4.0.0";
    
    /**
     * Build version number (002)
     */
    public static final String BUILD_VERSION = "002";
    
    /**
     * Full version string including build number (4.0.0.002)
     */
    public static final String FULL_VERSION = VERSION + "." + BUILD_VERSION;
}
