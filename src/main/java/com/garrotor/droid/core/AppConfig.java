/*
 * Reads config.properties from the app's assets and, by key prefix, instantiates the classes named
 * in the values through reflection: page-view trackers, playback listeners and one Publisher. The
 * handler lists start empty and publisher stays null until loadConfig runs, so the getters reflect
 * the configuration only after that call. When no usable publisher results, loadConfig falls back
 * to DefaultPublisher.
 */
package com.garrotor.droid.core;

import android.content.Context;

import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.videoplayer.PlaybackListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppConfig {

    private Publisher publisher;
    /**
     * The getters return these objects directly, so callers see and can change the live lists and
     * properties.
     */
    private Properties properties; // Values loaded from config.properties.
    private List<PageViewTracker> pageViewHandlers;
    private List<PlaybackListener> videoPlayHandlers;
    private AppLogger logger;
    
    public AppConfig() {
        this.properties = new Properties();
        this.pageViewHandlers = new ArrayList<PageViewTracker>();
        this.videoPlayHandlers = new ArrayList<PlaybackListener>();
        this.logger = VerveApplication.getInstance().getLogger();
    }
    
    public List<PageViewTracker> getPageViewHandlers() {
        return pageViewHandlers;
    }
    
    public Properties getProperties() {
        return this.properties;
    }
    
    public Publisher getPublisher() {
        return publisher;
    }
    
    public List<PlaybackListener> getVideoPlayHandlers() {
        return videoPlayHandlers;
    }

    /**
     * Each handler needs a public no-argument constructor; a missing class is skipped without
     * logging, and access or instantiation errors are logged and the handler is not added.
     */
    private void addVideoPlayHandler(String className) {
        Class<?> handlerClass;
        try {
            handlerClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        PlaybackListener handler = null;
        try {
            // A class that is not a PlaybackListener throws ClassCastException here, and that is
            // not caught.
            handler = (PlaybackListener)handlerClass.newInstance();
        } catch (IllegalAccessException e) {
            logger.logWarning("Configuration", "Cannot create an instance o: " + className);
        } catch (InstantiationException e) {
            logger.logWarning("Configuration", "Cannot create an instance o: " + className);
        }
        if (handler != null) {
            videoPlayHandlers.add(handler);
        }
    }
    
    public void loadConfig(Context context) throws Exception {
        InputStream fis;

        // Use our config assets files to set dynamic objects.
        fis = context.getAssets().open("config.properties");
        // The asset stream is closed even if parsing throws.
        try {
            properties.load(fis);
        } finally {
            fis.close();
        }
        
        // Properties is a hash table, so keys arrive in hash order rather than file order; handler
        // list order, and which publisher wins when several publisher keys exist, do not follow
        // the file.
        for (Object key : properties.keySet()) {
            String keyStr = key.toString();
            String value = properties.getProperty(keyStr);
            logger.logInfo("Configuration", "Config[" + keyStr + "] = '" + properties.getProperty(keyStr) + "'");
            // Only the prefix is checked, and the rest of the key merely keeps entries distinct,
            // e.g. pageviewhandler.1=com.x.Tracker calls addPageViewHandler("com.x.Tracker").
            if (keyStr.startsWith("pageviewhandler.")) {
            	addPageViewHandler(value);
            }
            else if (keyStr.startsWith("videoplayhandler.")) {
                addVideoPlayHandler(value);
            }
            else if (keyStr.startsWith("publisher.")) {
                loadPublisher(value);
            }
        }
        // Covers both a missing publisher key and a last publisher load that left the field null.
        if (publisher == null) {
            publisher = new DefaultPublisher();
        }
    }

    /**
     * Replaces the current publisher; a class that cannot be found keeps the existing one.
     */
    public void loadPublisher(String publisherClassName) {
        Class<?> publisherClass;
        try {
            publisherClass = Class.forName(publisherClassName);
        } catch (ClassNotFoundException e) {
            VerveLogger.warnMessage("Failed to load publisher with classname: "+publisherClassName);
            return;
        }
        Publisher publisher = null;
        try {
            publisher = (Publisher)publisherClass.newInstance();
        } catch (IllegalAccessException e) {
            logger.logInfo("Configuration",  "Cannot create an instance of: " + publisherClassName);
        } catch (InstantiationException e) {
            logger.logInfo("Configuration",  "Cannot create an instance of: " + publisherClassName);
        }
        // When instantiation failed this assigns null, and loadConfig then substitutes
        // DefaultPublisher.
        this.publisher = publisher;
    }

    /**
     * Uses the same lookup as addVideoPlayHandler: an unknown class is ignored, construction
     * failures are logged and a wrong type throws ClassCastException.
     */
    public void addPageViewHandler(String className) {
        Class<?> handlerClass;
        PageViewTracker handler = null;
        try {
            handlerClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }

        try {
            handler = (PageViewTracker)handlerClass.newInstance();
        } catch (IllegalAccessException e) {
            logger.logWarning("Configuration", "Cannot create an instance of: " + className);
        } catch (InstantiationException e) {
            logger.logWarning("Configuration",  "Cannot create an instance of: " + className);
        }
        if (handler != null) {
            pageViewHandlers.add(handler);
        }
    }
}
