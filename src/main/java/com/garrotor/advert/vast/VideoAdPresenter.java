package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.InternalBrowserActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoAdPresenter extends WeakHolder<VideoAdView> implements PlaybackListener {

    /**
     * Ping notification handler
     */
    private static class QuartilePingHandler implements ProgressTracker.QuartileListener {

        private Map<Integer, List<String>> eventUrls;
        private ProgressTracker tracker;
        private WeakReference<AdFinishedListener> listenerRef;
        private Macros macros;

        QuartilePingHandler(@NonNull PlaybackSource player, long durationMillis, @NonNull Map<Integer, List<String>> events,
                            Macros macros, AdFinishedListener listener) {
            eventUrls = events;
            tracker = new ProgressTracker(player, durationMillis, this);
            listenerRef = new WeakReference<>(listener);
            this.macros = new Macros(macros);
        }

        @Override
        public void onTick() {
            fireEvent(1);
        }

        @Override
        public void onFirstQuartile() {
            fireEvent(2);
        }

        @Override
        public void onMidpoint() {
            fireEvent(3);
        }

        @Override
        public void onThirdQuartile() {
            fireEvent(4);
        }

        @Override
        public void onPause() {
            fireEvent(5);
            // The finished listener is still called after the handler has released itself.
            AdFinishedListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAdFinished();
            }
        }

        @Override
        public void onSeek() {
            AdLog.logWarning("VAST duration differs from the actual video duration.");
        }

        void release() {
            if (tracker != null) {
                tracker.detach();
                tracker = null;
            }

            if (eventUrls != null) {
                eventUrls.clear();
                eventUrls = null;
            }
        }

        /**
         * Fires the requested even type. If it's the last event that fires - the cleanup/release is also performed.
         *
         * @param eventType Type of the event to fire.
         */
        private void fireEvent(@IntRange(from = 1, to = 5) int eventType) {
            if (eventUrls != null) {
                // The URLs are taken with remove rather than get, so each event fires at most once
                // even if the tracker reports it again.
                List<String> urls = eventUrls.remove(eventType);
                if (urls != null) {
                    // We need to set the progress every time - just manually, instead of relying on the controller.
                    macros.setContentPlayhead(tracker.currentPosition());
                    TrackingUrlFirer.firePingStrings(urls, macros, null);
                }
                // If this is the last request - release us.
                if (eventUrls.isEmpty()) {
                    release();
                }
            }
        }

    }

    /**
     * Callback from ping notification handler when the ad has finished.
     */
    @SuppressWarnings("WeakerAccess")
    interface AdFinishedListener {
        void onAdFinished();
    }

    /**
     * This callback informs us of successful video start.
     */
    interface VideoStartListener extends AdFinishedListener {

        void onVideoStartSuccess();

    }

    private VideoAd ad;
    private QuartilePingHandler tracker;
    private boolean startSent;
    private boolean autoplayStarted;
    private boolean finished;
    private boolean endSent;
    private WeakReference<VideoStartListener> viewRef;
    @Nullable
    private List<String> startUrls;
    @Nullable
    private List<String> leaveUrls;

    /**
     * @param view    Instance of view to bind to
     * @param videoAd Instance of video to present
     */
    VideoAdPresenter(VideoAdView view, @NonNull VideoAd videoAd) {
        super(view);
        ad = videoAd;
        viewRef = new WeakReference<>(view);

        HashMap<Integer, List<String>> clickEvents = videoAd.getClickTrackings();
        if (clickEvents != null) {
            // Key 1 feeds sendStartUrls and key 0 feeds the click-through. Either stays null when
            // absent.
            startUrls = clickEvents.get(1);
            leaveUrls = clickEvents.get(0);
        }
    }

    /**
     * @return Map with the event-list of URLs to be sent at those events.
     */
    @Nullable
    private Map<Integer, List<String>> filterTrackingEvents(@Nullable Map<Integer, List<String>> events) {
        // Keeps only keys 1 to 5, the ones fireEvent handles. Returns an empty map, not null, when
        // the ad has tracking events but none of these keys.
        Map<Integer, List<String>> filteredEvents = null;

        if (events != null) {
            filteredEvents = new HashMap<>();
            List<String> trackers = events.get(1);
            if (trackers != null) {
                filteredEvents.put(1, trackers);
            }

            trackers = events.get(5);
            if (trackers != null) {
                filteredEvents.put(5, trackers);
            }

            trackers = events.get(2);
            if (trackers != null) {
                filteredEvents.put(2, trackers);
            }

            trackers = events.get(3);
            if (trackers != null) {
                filteredEvents.put(3, trackers);
            }

            trackers = events.get(4);
            if (trackers != null) {
                filteredEvents.put(4, trackers);
            }
        }

        return filteredEvents;
    }

    /**
     * Buffering has ended. Hides the progress indicator.
     */
    @Override
    public void onBufferingEnd() {
        setViewVisible(false);
    }

    /**
     * Rendering has started. Fires the start pings once and hides the progress indicator.
     */
    @Override
    public void onRenderStart() {
        if (!startSent) {
            if (ad != null) {
                if (ad.getImpressions() != null && !ad.getImpressions().isEmpty()) {
                    TrackingUrlFirer.firePings(ad.getImpressions(), buildMacros(), null);
                    // Clearing the ad's own list keeps these pings from firing again for the same
                    // ad.
                    ad.getImpressions().clear();
                }
            }

            // Inform SDK Client that the Video has started correctly
            VideoStartListener viewListener = viewRef.get();
            if (viewListener != null) {
                viewListener.onVideoStartSuccess();
            }

            // This is set even if no start listener is attached. start() resets it.
            startSent = true;
        }

        setViewVisible(false);
    }

    /**
     * The video was muted.
     */
    @Override
    public void onMuted() {
        trackMute();
    }

    /**
     * The video was unmuted.
     */
    @Override
    public void onUnmuted() {
        trackUnmute();
    }

    /**
     * The video was paused.
     */
    @Override
    public void onPaused() {
        trackPause();
    }

    /**
     * The video was resumed.
     */
    @Override
    public void onResumed() {
        trackResume();
    }

    @Override
    public void onPlaybackCompleted() { }

    @Override
    public void onPlaybackStarted() { }

    /**
     * Buffering has started. Shows the progress indicator.
     */
    @Override
    public void onBufferingStart() {
        setViewVisible(true);
    }

    @Override
    public void onPlaybackStopped() { }

    /**
     * Configures the player with the ad's media and tracking, and starts playback if autoplay is set.
     */
    @SuppressLint("ClickableViewAccessibility")
    void start() {
        startSent = false;
        VideoAdView view = referent.get();
        if (view != null && ad != null) {
            PlaybackSource player = view.getVideoPlayerController();
            if (player != null) {
                // Configure the player controller before the preparation.
                player.buildParameters();

                Map<Integer, List<String>> trackerEvents = filterTrackingEvents(ad.getTrackingEvents());
                if (trackerEvents != null) {
                    // The view is held only weakly through the handler. Without tracking events,
                    // no handler is created.
                    tracker = new QuartilePingHandler(player, ad.getLinear().getDuration(), trackerEvents, ad.macros,
                            viewRef.get());
                }

                // The flag is true unless the ad asks for audio on start. The player reads it on
                // reaching READY to decide whether to mute.
                player.setAudioEnabled(!ad.isAudioOnStart());
                // Start the player - with all the above configured.
                player.setVideoSource(ad.getMediaFile().getUrl());

                if (ad.isAutoPlay()) {
                    player.startPlayback();
                    autoplayStarted = true;
                }
            }
        }
    }

    boolean isStarted() {
        return startSent;
    }

    boolean isAutoplayStarted() {
        return autoplayStarted;
    }

    boolean isFinished() {
        return finished;
    }

    public void release() {
        if (tracker != null) {
            tracker.release();
            tracker = null;
        }
    }

    /**
     * Fires the end tracking event once.
     */
    void markEnded() {
        // End (16) fires once. After it, pause pings are suppressed.
        if (!endSent) {
            sendEventUrls(16);
            endSent = true;
        }
    }

    /**
     * Fires the click tracking URLs and opens the click-through URL.
     */
    void onAdEnd() {
        sendStartUrls();
        openLeaveUrl();
    }

    /**
     * Playback failed. Reports the error and notifies the finished listener.
     */
    @Override
    public void onError(@NonNull VastError error) {
        // finished is set before the error ping and the listener callback.
        finished = true;
        if (ad != null) {
            TrackingUrlFirer.fireAdEvent(ad, error.getCode());
        }
        AdFinishedListener viewListener = viewRef.get();
        if (viewListener != null) {
            viewListener.onAdFinished();
        }
    }

    /**
     * @return Pre-configured macros object
     */
    @NonNull
    private Macros buildMacros() {
        VideoAdView view = referent.get();
        // The position is 0 when the view is gone. The playhead is written into the ad's shared
        // macros, so every ping built afterwards carries it.
        long position = view != null ? view.getVideoPlayerController().getPosition() : 0;
        ad.macros.setContentPlayhead(position);
        return ad.macros;
    }

    private void setViewVisible(boolean visible) {
        VideoAdView view = referent.get();
        if (view != null) {
            view.setProgressVisible(visible);
        }
    }

    /**
     * Fires the pause event pings unless the end event was already sent.
     */
    private void trackPause() {
        if (!endSent) {
            sendEventUrls(8);
        }
    }

    private void trackResume() {
        sendEventUrls(10);
    }

    private void trackMute() {
        sendEventUrls(6);
    }

    private void trackUnmute() {
        sendEventUrls(7);
    }

    private void sendEventUrls(int event) {
        if (ad != null) {
            Map<Integer, List<String>> events = ad.getTrackingEvents();
            if (events != null) {
                TrackingUrlFirer.firePingStrings(events.get(event), buildMacros(), null);
            }
        }
    }

    /**
     * Fires the click tracking URLs.
     */
    private void sendStartUrls() {
        VideoAdView view = referent.get();
        if (view != null && startUrls != null) {
            TrackingUrlFirer.firePingStrings(startUrls, buildMacros(), null);
        }
    }

    /**
     * Opens the click thru URL
     */
    private void openLeaveUrl() {
        VideoAdView view = referent.get();
        if (view != null) {
            if (leaveUrls != null && !leaveUrls.isEmpty()) {
                String url = leaveUrls.get(leaveUrls.size() - 1);
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    // The leave listener fires only if the browser launch reports success.
                    if (InternalBrowserActivity.launch(view.getContext(), url)) {
                        if (view.leaveAppListener != null) {
                            // Call listener onLeaveApplication
                            view.leaveAppListener.onLeaveApplication();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resizes the player to the reported video size unless the media file is scalable.
     *
     * @param width  Width to set to the player
     * @param height Height to set to the player
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
        MediaFile file = ad.getMediaFile();

        if (!file.isScalable()) {
            VideoAdView view = referent.get();
            if (view != null) {
                view.resizePlayer(width, height);
            }

            // A size mismatch is only logged. The player has already been resized to the reported
            // size.
            if (width != file.getWidth() || height != file.getHeight()) {
                AdLog.logWarning("VAST - Video player expecting different size.");
            }
        }
    }
}
