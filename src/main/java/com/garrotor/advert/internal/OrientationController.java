package com.garrotor.advert.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import com.garrotor.advert.internal.properties.OrientationListener;
import com.garrotor.advert.internal.properties.OrientationProperties;
import com.garrotor.advert.internal.properties.OrientationProperties.Orientation;

import java.lang.ref.WeakReference;

/**
 * Registers with the bridge only through a WeakReference, so the bridge does not keep this
 * controller alive. The creator must hold it for orientation updates to keep arriving.
 */
public class OrientationController implements OrientationHandler, OrientationListener {

    private final Activity activity;
    private final MraidController bridge;

    /**
     * An {@link OrientationHandler} implementation that enforces orientation based on
     * {@link OrientationProperties}.
     *
     * @param activity The hosting activity.
     */
    public OrientationController(Activity activity, MraidController bridge) {
        this.activity = activity;
        this.bridge = bridge;

        bridge.setOrientationListener(new WeakReference<OrientationListener>(this));

    }

    /*
     * Locks the orientation of the activity to reverse portrait.
     */
    @SuppressLint("InlinedApi")
    private void lockSensorPortrait() {

        setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }

    /*
     * Locks the orientation of the activity to reverse landscape.
     */
    @SuppressLint("InlinedApi")
    private void lockSensorLandscape() {

        setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /**
     * Applies the forced orientation of the current orientation properties.
     */
    @Override
    public void applyOrientation() {

        Orientation forceOrientation = bridge.getOrientationProperties().getForceOrientation();


        switch (forceOrientation) {
            case LANDSCAPE:

                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;


            case PORTRAIT:

                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;



            case NONE:
                // Handled in onStateChanged.
                break;
        }
    }

    /**
     * Changes the orientation of the activity when the MRAID
     * creative issues the orientation properties.
     */
    @Override
    public void onStateChanged(OrientationProperties orientationProperties) {

        // A forced orientation takes precedence; allowOrientationChange matters only when it is
        // NONE.
        if (orientationProperties.getForceOrientation() != Orientation.NONE) {

            applyOrientation();

        } else if (orientationProperties.isAllowOrientationChange()) {
            // Orientation change allowed: the orientation of the activity is left unspecified.
            setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } else {
            // Orientation change not allowed: the orientation of the activity is set
            // depending on its current rotation and configuration.

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Locks to the current orientation. In portrait configuration, ROTATION_0 or
            // ROTATION_90 map to portrait and any other rotation to reverse portrait. The
            // landscape branch maps the same rotations to landscape and reverse landscape.
            applyRotation(rotation, Surface.ROTATION_90);

            // Apply again if the rotation changed in the meantime.
            if (activity.getWindowManager().getDefaultDisplay().getRotation() != rotation) {
                // The second pass reuses the rotation read before the first request, but treats
                // ROTATION_270 instead of ROTATION_90 as non-reversed. In portrait, a stored
                // ROTATION_90 now yields reverse portrait.
                applyRotation(rotation, Surface.ROTATION_270);
            }
        }
    }

    /*
     * Set the Activity's requested orientation using the rotation and
     * reverseOrientation specified.
     */
    private void applyRotation(int rotation, int reverseOrientation) {

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == reverseOrientation) {

                // Portrait
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {

                // Reverse portrait
                lockSensorPortrait();
            }
        } else {

            if (rotation == Surface.ROTATION_0 || rotation == reverseOrientation) {

                // Landscape
                setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {

                // Reverse landscape
                lockSensorLandscape();
            }
        }
    }

    /**
     * Any exception is swallowed, leaving the previous orientation in place, so an orientation
     * request never aborts the caller.
     */
    private void setOrientation(Activity activity, int orientation) {
        try {

            activity.setRequestedOrientation(orientation);

        } catch (Exception ignore) {
        }
    }
}
