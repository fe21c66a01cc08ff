package com.garrotor.droid.adwrapper.v2;

/**
 * The app helpers as the flexible-UI parser names them: everything comes from VerveUtils.
 */
public class SdkUtils extends VerveUtils {
}
