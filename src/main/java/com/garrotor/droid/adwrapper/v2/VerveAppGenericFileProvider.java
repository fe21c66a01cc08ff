package com.garrotor.droid.adwrapper.v2;

/**
 * Verve application specific file provider.
 */
public class VerveAppGenericFileProvider extends androidx.core.content.FileProvider {

    /**
     * Suffix, starting with a dot, for this provider's authority string.
     */
    public static final String AUTHORITY_SUFFIX = ".verveappfileprovider";
}
