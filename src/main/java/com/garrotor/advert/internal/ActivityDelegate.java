package com.garrotor.advert.internal;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Base for objects that receive an Activity's lifecycle callbacks. Defaults do nothing; subclasses
 * override what they need.
 */
public class ActivityDelegate {

    private Activity activity;
    private Object intentData;

    /**
     * Returns the orientation handler for the delegate.
     */
    public OrientationHandler getOrientationHandler() {
        // The default handler's applyOrientation does nothing.
        return new OrientationHandler() {
            @Override
            public void applyOrientation() {
            }
        };
    }

    /**
     * Subclasses should implement this method to remove what they did in onShow()
     */
    protected void onHide() { };

    /**
     * Subclasses should implement this method to do whatever they need to do when they are showing
     */
    protected void onShow() { };

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    };

    public Object getIntentData() {
        return intentData;
    }

    public void setIntentData(Object intentData) {
        this.intentData = intentData;
    }

    /**
     * Simulate lifecycle events
     */

    public void finish() { }

    public Object getSystemService(String name) {
        return null;
    }

    public void onConfigurationChanged(Configuration configuration) { };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onRestart() { }

    /**
     * Base implementation, enables hardware acceleration of the window on API 21 and higher.
     *
     * @param savedInstanceState bundle from Activity callback
     * @see Activity
     */
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            // setActivity must have been called before onCreate, or getActivity() returns null
            // here.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public void onDestroy() {
        // Drops the reference so the delegate does not hold a destroyed activity. Later callbacks
        // see a null activity.
        activity = null;
    }

    public void onPause() {
        // In multi-window mode a paused activity can still be visible. So there, show and hide
        // follow start and stop, and otherwise they follow resume and pause.
        if ( !DeviceUtils.isInMultiWindow(activity) ) {
            onHide();
        }
    }

    public void onResume() {
        if ( !DeviceUtils.isInMultiWindow(activity) ) {
            onShow();
        }
    }

    public void onSaveInstanceState(Bundle outState) { }

    public void onStart() {
        if ( DeviceUtils.isInMultiWindow(activity) ) {
            onShow();
        }

    }

    public void onStop() {
        if ( DeviceUtils.isInMultiWindow(activity) ) {
            onHide();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
