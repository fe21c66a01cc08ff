package com.garrotor.droid.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;

import java.util.Collections;
import java.util.List;

/**
 * Default publisher that looks up fragment classes by the URI path.
 */

public class DefaultPublisher implements Publisher {

    /**
     * Maps path segments to a class in this package: "/section/top" gives
     * com.garrotor.droid.core.SectionTopFragment. Only the first character of each segment is
     * upper-cased. An empty path gives com.garrotor.droid.core.Fragment.
     */
    @Override
    public BaseFragment createFragment(Uri uri) {
        StringBuilder className = new StringBuilder(DefaultPublisher.class.getPackage().getName());
        className.append(".");
        List<String> pathSegments = uri.getPathSegments();
        for (String ps : pathSegments) {
            if (ps.length() >= 1) {
              className.append(Character.toUpperCase(ps.charAt(0)));
              className.append(ps.substring(1));
            }
        }
        className.append("Fragment");
        
        String fClassName = className.toString();
        VerveApplication.getInstance().getLogger().logDebug("Configuration", "Looking for fragment: , for Uri: " + uri);

        BaseFragment ret = null;
        try {
            Class<?> fragmentClass = Class.forName(fClassName);
            ret = (BaseFragment)fragmentClass.newInstance();
        } catch (Exception e) {
            VerveApplication.getInstance().getLogger().logError("Configuration", "Could not create custom fragment. Missing publisher customization?: " + e.getMessage());
        }
        return ret;
    }

    @Override
    public List<View> getOverlayViews(Context context) {
        return Collections.emptyList();
    }

    @Override
    public void onRelease() {
        // Intentionally empty.
    }
}
