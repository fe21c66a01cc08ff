package com.garrotor.droid.foxwogx.ads;

import android.view.View;

import java.util.Map;

/**
 * Callbacks from an adapter to its mediation view; each load should end in one of these calls.
 */
public interface MediationAdListener {

    /**
     * Use this method to inform the parent adapter that an ad should now be displayed.
     */
    void onViewReady(View view);

    /**
     * Use this method to inform the parent adapter to continue to the next adapter in the chain, using the returned extras.
     */
    void onAdLoadedWithExtras(Map<String, String> extras);

    /**
     * Use this method to inform the parent adapter to continue to the next adapter in the chain.
     */
    void onAdFailed();

}
