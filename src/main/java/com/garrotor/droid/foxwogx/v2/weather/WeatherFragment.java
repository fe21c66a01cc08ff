/*
 * Abstract base for each provider's forecast fragment, and a WeatherDataListener so that
 * subclasses can receive data callbacks. It keeps orientation flags, an optional custom location
 * and a primary/secondary view pair used for cross-fading. onCreateHook creates the
 * LocationDialogHandler that onResumeHook and onActivityResultNormal use, so those two depend on
 * it having run first. createContentView only restores saved state and returns null; subclasses
 * build the views.
 */
package com.garrotor.droid.foxwogx.v2.weather;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.LocationDialogHandler;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;

/**
 * Weather Fragment
 */

public abstract class WeatherFragment extends BaseFragment implements WeatherDataListener {
    private static final String KEY_CUSTOM_LOCATION = "SAVED_STATE_CUSTOM_LOCATION";
    private static final String KEY_ORIENTATION_PORTRAIT = "orientation_portrait";
    protected boolean paused = false;
    protected boolean isPortrait;
    /**
     * Stays false on a fresh start because it is set only when saved state exists; otherwise it
     * holds the saved orientation, or the current one when the key is absent.
     */
    protected boolean savedPortrait;
    /**
     * Starts true, so a first crossFadeViews(true) call returns without changing anything.
     */
    protected boolean showingPrimary = true;
    protected ScrollView scrollView = null;
    protected View primaryView;
    protected View secondaryView;

    /**
     * Starts at 0, so setLayoutMode(0) on a new instance does not call applyLayoutMode.
     */
    protected int layoutMode = 0;
    protected String customLocation = null;
    LocationDialogHandler tracker;

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        tracker.handleLocation(getActivity());
    }

    @Override
    public void onActivityResultNormal(int requestCode, int resultCode, Intent data) {
        // The location handler sees the result before the base class handles it.
        tracker.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResultNormal(requestCode, resultCode, data);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current orientation is read before the restore so that it can serve as the fallback
        // for savedPortrait.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_ORIENTATION_PORTRAIT)) {
                savedPortrait = savedInstanceState.getBoolean(KEY_ORIENTATION_PORTRAIT);
            } else {
                savedPortrait = isPortrait;
            }
            if (savedInstanceState.containsKey(KEY_CUSTOM_LOCATION)) {
                customLocation = savedInstanceState.getString(KEY_CUSTOM_LOCATION);
            }
        }
        return null;
    }

    public View getScrollView() {
        return scrollView;
    }

    protected boolean hasCustomLocation() {
        // Both null and an empty string count as having no custom location.
        return !TextUtils.isEmpty(customLocation);
    }

    public void setCustomLocation(String url) {
        customLocation = url;
    }

    protected abstract void setupViews();

    public abstract void refreshContent();

    public void setLayoutMode(int layoutMode) {
        // Example: with layoutMode 1, setLayoutMode(1) does nothing, while setLayoutMode(2) stores
        // 2 and calls applyLayoutMode(2) once.
        if (layoutMode != this.layoutMode) {
            this.layoutMode = layoutMode;
            applyLayoutMode(layoutMode);
        }
    }

    protected abstract void applyLayoutMode(int layoutMode);

    protected abstract void loadForecast(boolean forceRefresh);

    @Override
    public void onCreateHook(Bundle outState) {
        super.onCreateHook(outState);
        tracker = new LocationDialogHandler();
    }

    @Override
    public void onSaveInstanceStateHook(Bundle outState) {
        super.onSaveInstanceStateHook(outState);
        outState.putBoolean(KEY_ORIENTATION_PORTRAIT, isPortrait);
        // The custom location is written even when null, and createContentView reads it back under
        // the same key.
        outState.putString(KEY_CUSTOM_LOCATION, customLocation);
    }

    /**
     * Passing true fades primaryView out and hides it, then fades secondaryView in; passing false
     * does the reverse. showingPrimary records the last argument, so calling again with the same
     * value does nothing, and a null view is skipped.
     */
    protected void crossFadeViews(boolean primaryViewVisible) {
        if (showingPrimary == primaryViewVisible) {
            // no need to change anything
            return;
        }

        showingPrimary = primaryViewVisible;

        if (primaryViewVisible) {
            if (primaryView != null) {
                primaryView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
                primaryView.setVisibility(View.GONE);
            }
            if (secondaryView != null) {
                secondaryView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
                secondaryView.setVisibility(View.VISIBLE);
            }
        } else {
            if (primaryView != null) {
                primaryView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
                primaryView.setVisibility(View.VISIBLE);
            }
            if (secondaryView != null) {
                secondaryView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
                secondaryView.setVisibility(View.GONE);
            }
        }
    }
}
