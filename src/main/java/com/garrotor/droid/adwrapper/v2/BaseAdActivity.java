package com.garrotor.droid.adwrapper.v2;

import android.graphics.Point;
import android.os.AsyncTask;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.foxwogx.v2.videoplayer.cast.CastManager;

/**
 * Base for screens that show ads. Subclasses supply the ad unit, content URL, sizing and keyword
 * used for ad requests.
 */
public abstract class BaseAdActivity extends BaseActivity {

    // Whether or not we're registered.
    private boolean mListening;
    
    /**
     * Registers this activity as a listener of the configuration manager, once.
     */
    public void registerListener() {
        // The flag makes repeated calls add this activity to the configuration manager only once.
        if (!mListening) {
            VerveApplication config = VerveApplication.getInstance();
            config.getConfigManager().addListener(this);
            mListening = true;
        }
    }
    
    /**
     * Removes this activity from the configuration manager listeners.
     */
    public void unregisterListener() {
        // Removal and the flag reset happen even if the activity was never registered.
        VerveApplication.getInstance().getConfigManager().removeListener(this);
        mListening = false;
    }

    /**
     * Attach this activity to the configuration manager.
     */
    public void attachListener() {
        // Attach and detach are separate from addListener and removeListener and do not change
        // mListening.
        VerveApplication.getInstance().getConfigManager().attachListener(this);
    }

    /**
     * Detach this activity from the configuration manager.
     */
    public void detachListener() {
        VerveApplication.getInstance().getConfigManager().detachListener(this);
    }

    /**
     * Check if listening.
     * 
     * @return true, if is listening
     */
    public boolean isListening() {
        return mListening;
    }

    
    public void onManagerEvent(PageViewTracker.VideoPlayEvent event) {
        handleManagerEvent(event);
    }    
    
    protected abstract void handleManagerEvent(PageViewTracker.VideoPlayEvent event);

    /**
     * Is publisher content url.
     * 
     * @return the publisher content url
     */
    public abstract String getContentUrl(); 
    
    /**
     * Get ad unit id.
     * 
     * @return ad unit id string
     */
    public abstract String getAdUnitId();    
    
    /**
     * Is video full screen.
     * 
     * @return true, if is full screen
     */
    public abstract boolean isFullScreen(); 
    
    
    /**
     * Is landscape.
     * 
     * @return true, if is landscape
     */
    public abstract boolean isLandscape();
    
    
    /**
     * Gets the max size.
     * 
     * @return the max size of the video
     */
    public abstract Point getMaxSize();
    

    public abstract Point getMinSize();
    
    public abstract float getVerticalRatio();
    
    public abstract float getHorizontalRatio();
    
    public abstract String getAdKeyword();

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // The cast manager sees key events first. Events it consumes never reach the activity.
        return CastManager.getInstance().onKeyEvent(event) ? true : super.dispatchKeyEvent(event);
    }

    protected void startTask(AdIdTask.AdIdCallback callback) {
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the serial executor.
        new AdIdTask(this, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    

}
