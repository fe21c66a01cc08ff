package com.garrotor.droid.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;

import java.util.List;

/**
 * Supplies publisher specific fragments and views.
 */

public interface Publisher {

    /**
     * Creates the fragment for the given URI.
     */
    public BaseFragment createFragment(Uri uri);

    /**
     * Allows publishers to supply overlay views.
     */
    public List<View> getOverlayViews(Context context);

    /**
     * Releases publisher resources.
     */
    public void onRelease();
}
