package com.garrotor.advert.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.integralads.avid.library.verve.session.AvidAdSessionManager;
import com.integralads.avid.library.verve.session.AvidManagedVideoAdSession;
import com.integralads.avid.library.verve.session.ExternalAvidAdSessionContext;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.webview.AvidAdEventForwarder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a Video View with support for Google IMA Ad Video SDK integration.
 * <p/>
 * Responsible for:
 * <ul>
 * <li>Logic responsible for synchronizing video playback, with video ad loading and playback.</li>
 * <li>Configuring the Google IMA Ad Video SDK.</li>
 * <li>Pausing/resuming the video playback based on the status of the video ad.</li>
 * <li>Handle user gestures during video ads playback</li>
 * </ul>
 */
public class AdVideoView extends AspectRatioFrameLayout {

    private static final String TAG = AdVideoView.class.getSimpleName();

    /**
     * Callbacks for video ad events and when needed errors occur.
     */
    public interface OnAdEvent {

        /**
         * Callback for AdEvents
         *
         * @param event Event
         */
        void onAdEvent(AdEvent event);

        /**
         * Callback for Errors that might happen during ad loading or playback
         * Implementing this method is only usefull if you want to actively handle problems that might occur during ad loading or playback, as internally the {@link AdVideoView} has a default error handling.
         *
         * @param errorEvent Error Event
         */
        void onAdError(AdErrorEvent errorEvent);

        /**
         * Callback in case no network is available
         */
        void onAdNoNetwork();

        /**
         * Callback when no ad was received in the timeout count specified in {@link AdVideoView#getAdTimeout()}.
         */
        void onAdTimeout();
    }

    /**
     * Callback for content completion.
     */
    public interface OnContentCompleteListener {

        /**
         * Callback that gets invoked when the content has completed (when no more content is available on the stream).
         */
        void onContentComplete();
    }

    /**
     * Callbacks that IMA registers through videoAdPlayer; player events are forwarded to them only
     * while an ad plays.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adPlayerCallbacks = new ArrayList<>(1);

    private String adTagUrl;
    private ContentProgressProvider contentProgressProvider;
    private String contentVideoPath;

    /**
     * Content position in milliseconds, reset to 0 whenever the player is rebuilt.
     */
    private int savedPosition;
    private FrameLayout adUiContainer;

    private boolean adsCompleted;
    /**
     * Routes player events and progress to either the ad or the content side.
     */
    private boolean adPlaying;
    /**
     * True from CONTENT_PAUSE_REQUESTED until content resumes, whether or not the ad is paused.
     */
    private boolean inAdBreak;
    /**
     * Timeout in milliseconds; the default is 10000, and -1 disables it.
     */
    private int adTimeout = 10 * 1000;
    private final Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handleAdTimeout();
        }
    };
    private VideoPlayer videoPlayer;
    private VideoPlayer.PlayerCallback playerCallback;
    //Ad Views
    private VideoAdPlayer videoAdPlayer;
    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;
    private AdDisplayContainer adDisplayContainer;
    private AdsManager adsManager;

    private AdErrorHandler adErrorHandler;
    private OnAdEvent adEventCallback;
    private AdEventHandler adEventHandler;

    private OnContentCompleteListener contentCompleteListener;

    private String language;

    /**
     * Non-null only while an ad timeout is pending.
     */
    private Handler timeoutHandler;

    private boolean userAdPauseEnabled = true;
    private View touchView;

    //Avid stuff
    private boolean avidEnabled;
    private ExternalAvidAdSessionContext avidSessionContext;
    private AvidManagedVideoAdSession avidAdSession;
    private AvidAdEventForwarder avidAdapter;

    /**
     * Returns whether all ads have completed or were skipped.
     *
     * @return true if no more ads are left to play
     */
    public boolean adsFinished() {
        return adsCompleted;
    }

    /**
     * Destroys the {@link AdVideoView} instance. You should call this method when the {@link AdVideoView} is being destroyed.
     */
    public void destroy() {
        if (avidAdSession != null) {
            avidAdSession.endSession();
            avidAdSession = null;
        }
        removeAllViews();
        cancelTimeout();
        adUiContainer = null;

        if (videoPlayer != null) {
            videoPlayer.removePlayerCallback(playerCallback);
            playerCallback = null;
        }

        // The player is detached from the display container, so the container no longer refers to
        // this view's player.
        if (adDisplayContainer != null) {
            adDisplayContainer.setPlayer(null);
            adDisplayContainer = null;
        }

        videoAdPlayer = null;
        videoPlayer = null;
        contentProgressProvider = null;
        adEventCallback = null;
        contentCompleteListener = null;
        if (adsManager != null) {
            if (adErrorHandler != null) {
                adsManager.removeAdErrorListener(adErrorHandler);
                adErrorHandler = null;
            }
            if (adEventHandler != null) {
                adsManager.removeAdEventListener(adEventHandler);
                adEventHandler = null;
            }
            if (avidAdapter != null) {
                adsManager.removeAdEventListener(avidAdapter);
                adsManager.removeAdErrorListener(avidAdapter);
            }
            // Listeners are removed before destroy(), so nothing emitted during teardown reaches
            // this view's handlers.
            adsManager.destroy();
            adsManager = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        //If we're in edit in Edit Mode, display some label
        if (isInEditMode()) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextSize(40.0f);
            // The text is centred horizontally by its measured width. The baseline is shifted by
            // half of |ascent + descent|; for example, an ascent of -30 and a descent of 8 put it
            // 11 px below the middle.
            canvas.drawText("Video will appear here", (getMeasuredWidth() - paint.measureText("Video will appear here")) / 2, getMeasuredHeight() / 2.0f + Math.abs(paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Returns the number of milliseconds that will pass in case the ad is not received before the view automatically resumes playing the content.
     *
     * @return Time in milliseconds
     */
    public int getAdTimeout() {
        return adTimeout;
    }

    /**
     * Returns the {@link ViewGroup} used as ad container of the {@link AdDisplayContainer}.
     * During the execution of the Ad loading and presentation flow, this {@link ViewGroup} contains controls related with the Ad.
     * <p/>
     * It is the same one as in {@link #getChildAt(int)} at index 1.
     *
     * @return {@link ViewGroup} used for {@link AdDisplayContainer}
     */
    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    /**
     * Returns the assigned {@link ContentProgressProvider} instance.
     *
     * @return {@link ContentProgressProvider} instance.
     */
    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    /**
     * Language used for the Ad loading and playback
     * @return Language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Retrieves the {@link VideoAdPlayer} configured with the {@link VideoPlayer}. This same player is used to playback the content and the ads.
     *
     * @return Assigned player
     */
    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    /**
     * Returns if the user touch can be used for pausing/resuming video ads
     * @return boolean indicating whether or not the ad pause is enabled.
     */
    public boolean isUserAdPauseEnabled() {
        return userAdPauseEnabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Loads and plays an ad on the current {@link AdVideoView}.
     */
    public void requestAndPlayAds() {

        //Check if there connection to the network if there's no network, directly notify the ad event listener
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            // Without network only the callback fires; content playback is not started here.
            if (adEventCallback != null) {
                adEventCallback.onAdNoNetwork();
            }
            return;
        }

        //Do not request ad if the content path is not specified
        if (TextUtils.isEmpty(contentVideoPath)) {
            // Nothing is requested without a content path, because every ad flow ends by resuming
            // content.
            return;
        }

        // Since we're switching to a new video, tell the SDK the previous video is finished.
        if (adsManager != null) {
            adsManager.destroy();
        }

        adsLoader.contentComplete();

        // An empty tag URL skips the ad request and the timeout, and goes straight to content.
        if (TextUtils.isEmpty(adTagUrl)) {
            resumeContent();
        } else {

            // Create a container object for the ad display
            adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
            adDisplayContainer.setPlayer(getVideoAdPlayer());
            adDisplayContainer.setAdContainer(getAdUiContainer());

            // Create an AdsRequest object to request ads
            AdsRequest request = imaSdkFactory.createAdsRequest();
            request.setAdTagUrl(adTagUrl);
            request.setAdDisplayContainer(adDisplayContainer);
            request.setContentProgressProvider(getContentProgressProvider());

            adsLoader.requestAds(request);
            // Any earlier pending timeout is dropped first, so at most one timeout runnable is
            // ever queued.
            cancelTimeout();
            // Only positive values schedule a timer. setAdTimeout rejects 0 and anything below -1,
            // and -1 means no timeout. The timer runs on the main looper and, if no ad event or
            // error arrives first, resumes the content.
            if (adTimeout != -1 && adTimeout > 0) {
                timeoutHandler = new Handler(Looper.getMainLooper());
                timeoutHandler.postDelayed(adTimeoutRunnable, adTimeout);
            }
        }

    }

    /**
     * Restores the Video Player position based on the previous saved state, if any. Understands as previous state, the period of time saved using {@link #savePosition()}.
     * <p/>
     * Useful to restore the content position.
     */
    public void restorePosition() {
        if (videoPlayer != null) {
            videoPlayer.seekTo(savedPosition);
        }
    }

    /**
     * Resumes the video playback. If an ad is pending and not playing, the ad manager is resumed.
     * Otherwise the content is resumed via {@link VideoPlayer#play()}.
     */
    public void resume() {
        //When resuming content restore the saved position first
        if (!inAdBreak) {
            restorePosition();
        }

        //If there's a ad Manager and if the ad was paused just now, resume the video playback.
        if (inAdBreak && !adPlaying && !adsCompleted && adsManager != null) {
            adPlaying = true;
            adsManager.resume();
        } else if (videoPlayer != null) {
            videoPlayer.play();
        }
    }

    /**
     * Resumes ad playback through the ad manager, unless all ads have completed.
     */
    public void resumeAd() {
        // This requires a loaded ads manager. Once all ads complete, adsCompleted prevents calls
        // on the destroyed manager.
        if (!adsCompleted) {
            adsManager.resume();
        }
    }

    /**
     * Saves the current video position. Useful before playing a new stream to save the current content position.
     */
    public void savePosition() {
        // A position of 0 is never saved. This keeps a stopped or freshly loaded player from
        // overwriting the content position. For example, content stopped at 42000 ms stays at
        // 42000 even if the player later reports 0.
        if (videoPlayer != null && !inAdBreak && videoPlayer.getCurrentPosition() > 0) {
            savedPosition = videoPlayer.getCurrentPosition();
        }
    }

    /**
     * Set a new Url for video ads.
     * NOTE: Calling this method does not invoke requestAds.
     *
     * @param adTagUrl Url tag to be used for video ads
     */
    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    /**
     * Number of milliseconds to wait for an ad before giving up and return control to the content player.
     * By default this value is set to 10s. You can disable this timeout by using -1.
     *
     * @param adTimeout Number of milliseconds to wait for an ad or -1 to disable this validation.
     * @throws IllegalArgumentException in case you set it to a zero or negative value (other than -1)
     */
    public void setAdTimeout(int adTimeout) throws IllegalArgumentException {
        // Only -1 or a positive number of milliseconds is accepted.
        if (adTimeout < -1 || adTimeout == 0) {
            throw new IllegalArgumentException("Invalid timeout value. To disable timeout use -1, otherwise a positive number representing milliseconds");
        }

        this.adTimeout = adTimeout;
    }

    /**
     * Sets the file path for the video content
     *
     * @param contentVideoPath String with the path of the file.
     */
    public void setContentVideoPath(String contentVideoPath) {
        this.contentVideoPath = contentVideoPath;
    }

    /**
     * Allows the programmer to define a custom implementation for the video player. In case this is not called a default {@link DefaultVideoPlayer} gets created inside the layout.
     *
     * @param playerView  View which displays the video.
     * @param videoPlayer The {@link VideoPlayer} instance associated with the {@link View} that displays the video.
     */
    public void setCustomVideoPlayer(View playerView, VideoPlayer videoPlayer) {
        setupVideoPlayer(getContext(), playerView, videoPlayer);
    }

    /**
     * Allows overriding the default behavior of allowing the user to pause and play the video content or ad.
     *
     * @param userAdPauseEnabled true to enable pause/play of the ad or content (default). False to disable pause/play.
     */
    public void setEnableUserAdPause(boolean userAdPauseEnabled) {
        this.userAdPauseEnabled = userAdPauseEnabled;
        // Any current listener is removed here. When enabled, a new one is added at the next
        // CONTENT_PAUSE_REQUESTED, so the change applies from the next ad break.
        removeTouchListener();
    }

    /**
     * In some cases it is required to pass a language for ads loaded via {@link #requestAndPlayAds()}.
     * The language is passed via a string, like for example "en", "de", etc.
     * <p/>
     * In case, the value remains null, the IMA SDK tries to guess the language based on the device language.
     *
     * @param language String with the language ID for the ads.
     */
    public void setLanguage(String language) {
        this.language = language;
        setupAdsLoader(language);
    }

    /**
     * Specifies an event listener to be used while handling ad playback.
     *
     * @param adEventCallback Ad Event Listener
     */
    public void setOnAdEventListener(OnAdEvent adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    /**
     * Sets the {@link OnContentCompleteListener} listener.
     * The listener is called when the underlying video of the {@link AdVideoView} finished playing.
     * Understands by video finished playing, when no more content and no more ads to play.
     *
     * @param contentCompleteListener {@link OnContentCompleteListener} listener.
     */
    public void setOnContentCompleteListener(OnContentCompleteListener contentCompleteListener) {
        this.contentCompleteListener = contentCompleteListener;
    }

    private void pauseForAd() {
        stopPlayback();
        // Content is stopped (and its position saved) before the ad is marked as playing. Touch
        // pausing is added only when the user is allowed to pause.
        adPlaying = true;
        inAdBreak = true;
        if (userAdPauseEnabled) {
            addTouchListener();
        }
    }

    private void resumeContent() {
        // adPlaying is cleared before the content restarts, so the player callbacks it triggers
        // are not forwarded to IMA.
        adPlaying = false;
        inAdBreak = false;
        startContentPlayback();
        removeTouchListener();
    }

    private void stopPlayback() {
        if (videoPlayer != null) {
            videoPlayer.disablePlaybackControls();
            // The content position is captured before the player is stopped, so
            // startContentPlayback can seek back to it through restorePosition.
            savePosition();
            videoPlayer.stopPlayback();
        }
    }

    private void startContentPlayback() {
        // Without a content path nothing is restarted, and the view stays stopped after the ad.
        if (TextUtils.isEmpty(contentVideoPath)) {
            return;
        }

        adPlaying = false;
        if (videoPlayer != null) {
            videoPlayer.setVideoPath(contentVideoPath);
            videoPlayer.enablePlaybackControls();
            // The seek runs after setVideoPath, so it applies to the content stream that was just
            // loaded and not to the previous ad.
            restorePosition();
            videoPlayer.play();
        }
    }

    /**
     * touchView is assigned only in setupPlayback, which runs outside edit mode.
     */
    private void removeTouchListener() {
        touchView.setOnTouchListener(null);
    }

    private void addTouchListener() {
        // Only ACTION_DOWN toggles pause and resume; it is consumed so the rest of that gesture
        // reaches this listener. adPlaying itself is flipped by the PAUSED and RESUMED events, not
        // here. The listener is installed only from CONTENT_PAUSE_REQUESTED, after a manager has
        // been loaded.
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adPlaying) {
                        adsManager.pause();
                    } else {
                        adsManager.resume();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Content resumes before the caller is notified, so the onAdTimeout listener sees the content
     * already playing.
     */
    private void handleAdTimeout() {
        resumeContent();
        if (adEventCallback != null) {
            adEventCallback.onAdTimeout();
        }
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(adTimeoutRunnable);
            timeoutHandler = null;
        }
    }

    private void setupPlayback() {
        //Touches on this view pause and resume the ads
        touchView = this;

        setupAdsLoader(language);

        // A listener set by the caller is kept. Otherwise the default reports content completion
        // to the loader.
        if (contentCompleteListener == null) {
            setOnContentCompleteListener(new OnContentCompleteListener() {
                @Override
                public void onContentComplete() {
                    adsLoader.contentComplete();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    public AdVideoView(Context context) {
        super(context);
        setupVideoPlayer(context, null, null);
    }

    /**
     * {@inheritDoc}
     */
    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupVideoPlayer(context, null, null);
    }

    /**
     * {@inheritDoc}
     */
    public AdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupVideoPlayer(context, null, null);
    }

    private class AdErrorHandler implements AdErrorEvent.AdErrorListener {

        @Override
        public void onAdError(AdErrorEvent event) {
            // This is the default error handling: the timeout is cancelled, the caller is
            // notified, and the content always resumes, whether or not a callback is set.
            cancelTimeout();
            if (adEventCallback != null) {
                adEventCallback.onAdError(event);
            }
            resumeContent();
        }
    }


    private class AdEventHandler implements AdEvent.AdEventListener {

        @Override
        public void onAdEvent(AdEvent event) {
            // Every ad event cancels the timeout. The caller's callback runs before the switch
            // below, so inside it adsFinished() and the playing state still reflect the previous
            // event.
            cancelTimeout();

            if (adEventCallback != null) {
                adEventCallback.onAdEvent(event);
            }

            switch (event.getType()) {
                // adsCompleted is cleared for the new ads, so resume() and resumeAd() can act on
                // this manager again.
                case LOADED:
                    adsCompleted = false;
                    // AdEvent.LOADED will be fired when an ad has been loaded.
                    adsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    // AdEvent.CONTENT_PAUSE_REQUESTED will be fired when video ad playback should start.
                    pauseForAd();
                    break;
                case CONTENT_RESUME_REQUESTED:
                    // AdEvent.CONTENT_RESUME_REQUESTED will be fired when video ad playback has completed.
                    resumeContent();
                    break;
                case PAUSED:
                    adPlaying = false;
                    break;
                case RESUMED:
                    adPlaying = true;
                    break;
                // The manager is destroyed and nulled here. Setting adsCompleted keeps resume()
                // and resumeAd() from calling it afterwards.
                case ALL_ADS_COMPLETED:
                    if (adsManager != null) {
                        adsManager.destroy();
                        adsManager = null;
                    }
                    adPlaying = false;
                    adsCompleted = true;
                    break;
                // A skip is treated as the end of ads, so resume() then plays the content instead
                // of resuming the manager.
                case SKIPPED:
                    adPlaying = false;
                    adsCompleted = true;
                    break;
            }

        }

    }


    private class AdsLoadedHandler implements AdsLoader.AdsLoadedListener {

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            adsManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.
            if (adErrorHandler != null) {
                adsManager.removeAdErrorListener(adErrorHandler);
            }
            adErrorHandler = new AdErrorHandler();
            adsManager.addAdErrorListener(adErrorHandler);

            if (adEventHandler != null) {
                adsManager.removeAdEventListener(adEventHandler);
            }

            if (avidAdapter != null){
                adsManager.removeAdErrorListener(avidAdapter);
                adsManager.removeAdEventListener(avidAdapter);
            }

            if (avidAdSession != null) {
                avidAdapter =new AvidAdEventForwarder(avidAdSession.getAvidVideoPlaybackListener());
                adsManager.addAdErrorListener(avidAdapter);
                adsManager.addAdEventListener(avidAdapter);
            }

            adEventHandler = new AdEventHandler();
            adsManager.addAdEventListener(adEventHandler);

            // init() is called last, so every listener is already registered before the manager
            // emits its first event.
            adsManager.init();
        }
    }

    private void startAvidSession() {
        if (avidEnabled) {
            if (avidSessionContext == null) {
                avidSessionContext = new ExternalAvidAdSessionContext("3.8.1", false);
            }

            // Each call starts a new session while reusing the same session context.
            if (avidAdSession != null) {
                avidAdSession.endSession();
            }
            avidAdSession = AvidAdSessionManager.startAvidManagedVideoAdSession(getContext(), avidSessionContext);

            avidAdSession.registerAdView(this, (Activity) getContext());
        }
    }

    @SuppressLint("NewApi")
    private void setupVideoPlayer(Context context, View defaultVideoPlayer, VideoPlayer customVideoPlayer) {

        if (isInEditMode()) {
            //If we're in edit mode, load some dummy view instead
            View dummyView = new View(context);
            // The edit-mode placeholder is 50 dp high.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPixels(getContext(), 50));

            setBackgroundColor(Color.WHITE);
            addView(dummyView, layoutParams);
        } else {
            // Children are rebuilt in a fixed order: the video at index 0 and the ad UI container
            // at index 1. Because FrameLayout draws later children on top, IMA controls appear
            // over the video.
            removeAllViews();

            this.adPlaying = false;
            this.savedPosition = 0;

            // This container is where the ad assets will be displayed.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

            if (defaultVideoPlayer == null) {
                // Create and setup the video player
                DefaultVideoPlayer videoPlayer = new DefaultVideoPlayer(context);
                videoPlayer.setId(R.id.sample_video_player);
                addView(videoPlayer, 0, layoutParams);
                this.videoPlayer = videoPlayer;
            } else {
                defaultVideoPlayer.setId(R.id.sample_video_player);
                addView(defaultVideoPlayer, 0, layoutParams);
                // The displayed view and the VideoPlayer are separate objects. The view is placed
                // in the layout, while playback and callbacks go through customVideoPlayer.
                this.videoPlayer = customVideoPlayer;
            }

            // Create the video ad container
            adUiContainer = new FrameLayout(context);
            adUiContainer.setId(R.id.video_ad_ui_container);
            addView(adUiContainer, 1, layoutParams);

            // Setup the VideoAdPlayer and ContentProgresProvider
            videoAdPlayer = new VideoAdPlayer() {

                @Override
                public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                    adPlayerCallbacks.add(videoAdPlayerCallback);
                }

                @Override
                public VideoProgressUpdate getAdProgress() {

                    // Ad progress is reported only while adPlaying is true and the duration is
                    // known (greater than 0). contentProgressProvider uses the opposite adPlaying
                    // test, so IMA never sees the same position as both ad and content time.
                    if (videoPlayer != null && adPlaying && videoPlayer.getDuration() > 0) {
                        return new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
                    }
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                @Override
                public void loadAd(String url) {
                    // adPlaying is set before the path is swapped, so player callbacks raised
                    // while the ad loads are forwarded to IMA instead of being treated as content
                    // events.
                    adPlaying = true;
                    if (videoPlayer != null) {
                        videoPlayer.setVideoPath(url);
                    }
                }

                @Override
                public void pauseAd() {
                    if (videoPlayer != null) {
                        videoPlayer.pause();
                    }
                }

                @Override
                public void playAd() {
                    adPlaying = true;
                    if (videoPlayer != null) {
                        videoPlayer.play();
                    }
                }

                @Override
                public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                    adPlayerCallbacks.remove(videoAdPlayerCallback);
                }

                @Override
                public void resumeAd() {
                    playAd();
                }

                @Override
                public void stopAd() {
                    if (videoPlayer != null) {
                        videoPlayer.stopPlayback();
                    }
                }
            };

            contentProgressProvider = new ContentProgressProvider() {
                @Override
                public VideoProgressUpdate getContentProgress() {
                    if (videoPlayer == null || adPlaying || videoPlayer.getDuration() <= 0) {
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    }
                    return new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
                }
            };

            // Set up callbacks for video playback events:
            playerCallback = new VideoPlayer.PlayerCallback() {

                @Override
                public void onCompleted() {

                    // The same player plays both ads and content, so adPlaying decides where a
                    // completion goes: to IMA's registered callbacks as the end of an ad, or to
                    // the content path. Content completion is reported only while a listener is
                    // set; setupPlayback installs a default one.
                    if (adPlaying) {
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                            callback.onEnded();
                        }
                    } else if (contentCompleteListener != null) {
                        // The loader is told the content ended before the listener runs, so
                        // anything the listener does sees the loader already in its
                        // content-complete state.
                        adsLoader.contentComplete();
                        contentCompleteListener.onContentComplete();
                    }
                }

                @Override
                public void onError() {
                    if (adPlaying) {
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                            callback.onError();
                        }
                    }
                }

                @Override
                public void onPause() {
                    if (adPlaying) {
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                            callback.onPause();
                        }

                    }
                }

                @Override
                public void onPlay() {
                    if (adPlaying) {
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                            callback.onPlay();
                        }
                    }
                }

                @Override
                public void onResume() {
                    if (adPlaying) {
                        for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                            callback.onResume();
                        }
                    }
                }

            };

            if (videoPlayer != null) {
                videoPlayer.addPlayerCallback(playerCallback);
            }

            setupPlayback();
        }

        // AVID is configured in edit mode as well. startAvidSession casts the context to Activity,
        // so with AVID enabled this view must be created from an Activity context.
        avidEnabled = getConfiguration().getViewabilityConfig().isIasEnabled();
        startAvidSession();
    }

    @NonNull
    private AdConfig getConfiguration() {
        // This never returns null: any failure of the reflective lookup or call falls back to a
        // default built configuration.
        try {
            Class[] methodArgs;
            Method method;
            methodArgs = new Class[]{Context.class};
            method = VerveAdSDK.class.getDeclaredMethod("or8sd", methodArgs);
            method.setAccessible(true);
            return (AdConfig) method.invoke(null, DeviceUtils.getSdkContext());
        } catch (Exception e) {
            //if there's an exception we should still have some config
            //so let's return default values
        }
        return new ConfigLoader2().loadDefaultConfig();
    }

    private void setupAdsLoader(String language) {

        // Imasdk settings
        ImaSdkSettings imaSdkSettings = new ImaSdkSettings();
        // Both callers pass the value of the language field, so testing the parameter and reading
        // the field agree. With null, IMA picks the language itself.
        if (language != null) {
            imaSdkSettings.setLanguage(this.language);
        }

        // Every call replaces the loader with a new one with fresh listeners, so the language must
        // be set before requestAndPlayAds.
        imaSdkFactory = ImaSdkFactory.getInstance();
        adsLoader = imaSdkFactory.createAdsLoader(getContext(), imaSdkSettings);
        // Add listeners for when ads are loaded and for errors.

        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                cancelTimeout();
                if (adEventCallback != null) {
                    adEventCallback.onAdError(adErrorEvent);
                }
                resumeContent();
            }
        });
        adsLoader.addAdsLoadedListener(new AdsLoadedHandler());

    }
}
