package com.garrotor.droid.adwrapper.v2;

/**
 * The app helpers under a short name: everything comes from VerveUtils.
 */
public class Utils extends VerveUtils {
}
