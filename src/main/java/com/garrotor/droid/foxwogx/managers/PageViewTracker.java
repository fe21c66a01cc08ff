package com.garrotor.droid.foxwogx.managers;

import android.app.Application;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.Tracker;

/**
 * An analytics reporter. AppConfig creates each one named in config.properties through its public
 * no-arg constructor; ContentApiManager then calls init once and forwards every event to it.
 */
public interface PageViewTracker {

    /**
     * Player events; reporters count a play at VIDEO_START.
     */
    enum VideoPlayEvent {VIDEO_START, PREROLL_AD_START}

    /**
     * The user's answer to the location permission dialog.
     */
    enum LocationDialogResult {ALLOW_LOCATION, DISALLOW_LOCATION, CANCELED}

    /**
     * The user's answer to the rate-app dialog: rate now, ask later, or give feedback instead.
     */
    enum RateAppResult {POSITIVE, NEUTRAL, NEGATIVE}

    void init(Application application, Tracker api);

    void setHierarchy(DisplayBlock rootBlock);

    void reset();

    void reportAllowLocationDialog(LocationDialogResult locationDialogResult);

    void reportComment(DisplayBlock block, ContentItem item);

    void reportCustomPageview(String className, Integer tabIdx, Integer position);

    void reportInterstitialAdRequest(boolean amp);

    void reportLiveStreamingTapped();

    void reportMediaThumbsView(DisplayBlock blockWithGallery, ContentItem item);

    void reportMediaView(DisplayBlock blockWithGallery, ContentItem contentItem, MediaItem mediaItem, boolean fromStory, int position, boolean amp);

    void reportMenuOpen();

    void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean single, DisplayBlock parentBlock, AppPreferences.LayoutMode mode);

    void reportRateApp(RateAppResult rateAppResult);

    void reportSavePhoto(DisplayBlock blockWithGallery, ContentItem contentItem, MediaItem mediaItem, int position);

    void reportSaveStory(DisplayBlock blockWithGallery, ContentItem contentItem);

    void reportSaveVideo(DisplayBlock blockWithGallery, ContentItem contentItem, int position);

    void reportShare(DisplayBlock blockWithGallery, ContentItem contentItem, String shareType);

    void reportSplashAdRequest();

    void reportStaticLink(DisplayBlock block, ContentItem item, String url, DisplayBlock parentBlock);

    void reportTappingBreakingNewsBar(DisplayBlock blockWithGallery, ContentItem item);

    void reportTappingPushNotification();

    void reportVideoPlay(String screenName, DisplayBlock blockWithGallery, ContentItem contentItem, MediaItem mediaItem, boolean fromStory, int position, VideoPlayEvent action);

    void reportWeatherIconTapped();
}
