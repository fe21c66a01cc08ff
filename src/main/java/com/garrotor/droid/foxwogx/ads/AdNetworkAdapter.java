/*
 * Contract for one ad network in an interstitial chain: load a fullscreen ad that reports to a
 * MediationListener, show it and destroy it.
 */
package com.garrotor.droid.foxwogx.ads;

import android.app.Activity;

import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.capi.DisplayBlock;

public interface AdNetworkAdapter {
    public abstract void loadAd(MediationListener adListener, Activity context, FullscreenAdSize adSize, DisplayBlock displayBlock);

    public abstract void destroy();

    public abstract void show();

}
