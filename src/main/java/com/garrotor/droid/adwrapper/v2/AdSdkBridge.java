/*
 * Reaches non-public members of the ad SDK singleton and of ad objects through reflection. Most
 * helpers follow one pattern: fetch VerveAdSDK.instance(), do nothing if it is null, look up a
 * method declared on the instance's runtime class by name and parameter types, make it accessible
 * and invoke it, logging and swallowing any exception so callers get a default value instead. The
 * three request methods differ: they act on the ad object passed in and let reflection errors
 * reach the caller.
 */
package com.garrotor.droid.adwrapper.v2;

import android.content.Context;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdView;
import com.garrotor.advert.AppBackgroundListener;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.SplashAdView;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.droid.ads.common.VerveLogger;

import java.lang.reflect.Method;

/**
 * Reflection bridge to internal Ad SDK methods
 */
public class AdSdkBridge {

    /**
     * Forwards the endpoint string to setDiagnosticConfigEndpoint on the SDK instance; a missing
     * method or SDK only produces a log line.
     */
    static void setDiagnosticsEndpoint(String endpoint) {

        try {

            VerveAdSDK adSDK = VerveAdSDK.instance();
            if (null != adSDK) {
                // getDeclaredMethod matches only methods declared directly on that class, not
                // inherited ones, so the name and parameter types must match the runtime class
                // exactly.
                Method mx = adSDK.getClass().getDeclaredMethod("setDiagnosticConfigEndpoint", String.class);
                mx.setAccessible(true);
                mx.invoke(adSDK, endpoint);
            }
        } catch ( Exception e ) {
            VerveLogger.log( "setDiagnosticsConfigEndpoint, error: " + e.getMessage() );
        }
    }

    static void forceDeliver() {

        try {
            VerveAdSDK adSDK = VerveAdSDK.instance();
            if (null != adSDK) {
                Method mx = adSDK.getClass().getDeclaredMethod("hhjkgfayuio");
                mx.setAccessible(true);
                mx.invoke(adSDK);
            }

        } catch ( Exception e ) {

            VerveLogger.log( "forceDeliver, error: " + e.getMessage() );
        }
    }

    static void requestConfiguration() {

        try {
            VerveAdSDK adSDK = VerveAdSDK.instance();
            if (null != adSDK) {

                Method mx = adSDK.getClass().getDeclaredMethod("h45kl6");
                mx.setAccessible(true);
                mx.invoke(adSDK);
            }
        } catch( Exception e ) {
            VerveLogger.log( "requestConfiguration, error: " + e.getMessage() );
        }
    }

    /**
     * Returns the string produced by al33zg, or an empty string when the SDK is null or the call
     * throws; a null returned by the method passes through as null.
     */
    static String getDefaultConfig() {

        String defaultConfig = "";
        try {

            VerveAdSDK adSDK = VerveAdSDK.instance();
            if (null != adSDK) {

                Method mx = adSDK.getClass().getDeclaredMethod("al33zg");
                mx.setAccessible(true);

                defaultConfig = (String)mx.invoke(adSDK);
            }
        } catch( Exception e ) {
            VerveLogger.log( "getDefaultConfig, error: " + e.getMessage() );
        }
        return defaultConfig;
    }

    /**
     * The declared signature of zzza takes a primitive boolean, so the lookup uses boolean.class
     * rather than Boolean.class.
     */
    static void setAdLogging(Context context, boolean enabled) {
        try {
            VerveAdSDK adSDK = VerveAdSDK.instance();
            if (null != adSDK) {
                Method mx = adSDK.getClass().getDeclaredMethod("zzza", Context.class, boolean.class);
                mx.setAccessible(true);
                mx.invoke(adSDK, context, enabled);
            }
        } catch ( Exception e ) {
            VerveLogger.log("setAdLogging, error: " + e.getMessage());
        }
    }

    /**
     * Returns false when the SDK is null or the call fails; a null result from zzzb also ends as
     * false, because unboxing it throws inside the try and the catch leaves the default.
     */
    static boolean isAdLoggingEnabled(Context context) {

        boolean loggingEnabled = false;
        try {

            VerveAdSDK adSDK = VerveAdSDK.instance();
            if (null != adSDK) {

                Method mx = adSDK.getClass().getDeclaredMethod("zzzb", Context.class);
                mx.setAccessible(true);

                loggingEnabled = (Boolean)mx.invoke(adSDK, context);
            }

        } catch ( Exception e ) {
            VerveLogger.log( "isAdLoggingEnabled, error: " + e.getMessage() );
        }
        return loggingEnabled;
    }

    public static void setPartnerKeyword( String keyword ) {

        try {

            VerveAdSDK adSDK = VerveAdSDK.instance();
            if ( null != adSDK ) {
                Method m = adSDK.getClass().getDeclaredMethod("setPartnerKeywordInternal", String.class );
                m.setAccessible( true );
                m.invoke( adSDK, keyword );
            }
        } catch ( Exception e ) {
            VerveLogger.log( "setPartnerKeyword, error: " + e.getMessage() );
        }
    }

    /**
     * Shorthand that registers the listener with priority 0 through the two-argument overload.
     */
    public static void addBackgroundListener( AppBackgroundListener listener ) {
        addBackgroundListener(listener, 0);
    }

    public static void addBackgroundListener( AppBackgroundListener listener, int priority ) {

        try {

            VerveAdSDK adSDK = VerveAdSDK.instance();
            if ( null != adSDK ) {

                Method m = adSDK.getClass().getDeclaredMethod( "addBackgroundStateListener",
                       AppBackgroundListener.class,
                        int.class
                );

                m.setAccessible( true );
                m.invoke( adSDK, listener, priority );
            }
        } catch ( Exception e ) {
            VerveLogger.log( "addBackgroundStateListener, error: " + e.getMessage() );
        }
    }

    public static void removeBackgroundListener( AppBackgroundListener listener ) {

        try {

            VerveAdSDK adSDK = VerveAdSDK.instance();
            if ( null != adSDK ) {

                Method m = adSDK.getClass().getDeclaredMethod( "removeBackgroundStateListener",
                        AppBackgroundListener.class
                );

                m.setAccessible( true );
                m.invoke( adSDK, listener );
            }
        } catch ( Exception e ) {
            VerveLogger.log( "removeBackgroundStateListener, error: " + e.getMessage() );
        }
    }


    /**
     * Unlike the SDK helpers, reflection failures here are not caught: NoSuchMethodException,
     * IllegalAccessException, or an InvocationTargetException wrapping the ad's own error reach
     * the caller.
     */
    public static void requestBannerAd(AdView adView, AdRequest request, boolean preferTop) throws Exception {
        Method m = adView.getClass().getDeclaredMethod("requestAd", AdRequest.class, boolean.class );
        m.setAccessible( true );
        m.invoke( adView, request, preferTop );
    }

    /**
     * Same lookup as requestBannerAd, applied to the interstitial's runtime class, so a subclass
     * that does not itself declare requestAd fails with NoSuchMethodException.
     */
    public static void requestInterstitial( InterstitialAd interstitial, AdRequest request, boolean preferTop) throws Exception {
        Method m = interstitial.getClass().getDeclaredMethod("requestAd", AdRequest.class, boolean.class );
        m.setAccessible( true );
        m.invoke( interstitial, request, preferTop );
    }

    /**
     * Accepts either a SplashAdView or a SplashAd and rejects anything else with
     * IllegalArgumentException before any reflection happens.
     */
    public static void requestSplashAd(Object object, AdRequest request, boolean preferTop) throws Exception {

        boolean isView = object instanceof SplashAdView;
        boolean isAd = object instanceof SplashAd;

        if ( !isView && !isAd ) {
            throw new IllegalArgumentException( "No Splash Ad input!" );
        } else {
            // For a view the search starts one level above its runtime class; for an ad it starts
            // at the class itself, and findRequestMethod then climbs until it finds a match. An
            // object of both types follows the view rule, because isView is tested first.
            Method m = findRequestMethod(isView ? object.getClass().getSuperclass() : object.getClass(), "requestAd" );
            m.setAccessible( true );
            m.invoke( object, request, preferTop );
        }
    }

    /**
     * Walks recursively from clz toward Object, returning the first method with the given name and
     * (AdRequest, boolean) parameters; reaching Object without a match throws a new
     * NoSuchMethodException.
     */
    private static Method findRequestMethod( Class<?> clz, String name ) throws NoSuchMethodException {

        try {
            return clz.getDeclaredMethod(name, AdRequest.class, boolean.class );
        } catch ( NoSuchMethodException e ) {
            if ( clz == Object.class) {
                throw new NoSuchMethodException();
            } else {
                return findRequestMethod( clz.getSuperclass(), name );
            }
        }
    }
}
