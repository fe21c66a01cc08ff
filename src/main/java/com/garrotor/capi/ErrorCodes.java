/*
 * Holds negative integer codes, each equal to minus the number in its field name, e.g. code301 is
 * -301.
 */
package com.garrotor.capi;

// Numeric error codes.
public final class ErrorCodes {

    public static int code301 = -301;
    public static int code302 = -302;
    public static int code303 = -303;
    public static int code304 = -304;
    public static int code305 = -305;
    public static int code306 = -306;
    public static int code310 = -310;
    public static int code311 = -311;
    public static int code312 = -312;


}
