/*
 * Singleton that drives casting: it watches media routes through MediaRouter, shows a route button
 * only while matching receivers exist, and, once a route is selected, connects a GoogleApiClient
 * with the Cast API, launches or rejoins the receiver application and attaches a
 * RemoteMediaPlayer. Play, pause, seek and load requests go through that player, and their results
 * and the receiver's status updates are pushed into a shared PlaybackState. Session id, route id
 * and Wi-Fi SSID are kept in CastPreferences so an interrupted session can be rejoined, and the
 * STARTED state keeps a Wi-Fi receiver registered. initialize must run before getInstance, and a
 * load requested before the media channel is attached is queued and replayed once it is.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.garrotor.advert.AppBackgroundListener;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.AppBackgroundMonitor;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.videoplayer.PlaybackListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with AppBackgroundMonitor in its constructor, so the background callback starts
 * and stops route discovery for the single instance.
 */
public class CastManager implements AppBackgroundListener {
    
    /**
     * Preference keys under which the persisted connection data is stored in CastPreferences.
     */
    private static final String KEY_SSID = "ssid";
    static final String KEY_ROUTE_ID = "route-id";
    /**
     * Bit flags for clearPersistedConnectionInfo; they can be combined with OR, and CLEAR_ALL,
     * being zero, is treated as every flag at once.
     */
    private static final int CLEAR_ALL = 0;
    private static final int CLEAR_ROUTE = 1;
    private static final int CLEAR_SSID = 2;
    private static final int CLEAR_SESSION = 4;
    /**
     * Volume change per key press on the 0.0 to 1.0 cast volume scale, so twenty presses move
     * across the whole range.
     */
    private static final double VOLUME_STEP = 0.05;
    private static final boolean IS_ENABLED = true;
    private static CastManager instance;
    private static final String KEY_SESSION_ID = "session-id";

    private CastDevice selectedDevice;
    private MediaRouteButton mediaRouteButton;
    private GoogleApiClient apiClient;
    private WifiReceiver wifiReceiver;
    /**
     * True between startRouteDiscovery and stopRouteDiscovery; the restart posted by refreshRoutes
     * and the route reselection after a rejoin both check it.
     */
    private boolean routeDiscoveryActive;
    /**
     * Set when the API connection is suspended and cleared on the next onConnected or
     * onConnectionFailed; while set, disconnectDevice keeps the persisted connection data.
     */
    private boolean connectionSuspended;
    private String sessionId;
    /**
     * Copied from connectionSuspended when a connection fails, so disconnectDevice moves the state
     * to STARTED and keeps the Wi-Fi receiver registered.
     */
    private boolean reconnectPending;
    private RemoteMediaPlayer mediaChannel;
    /**
     * True only after the receiver answered a status request or the channel was re-registered
     * after a reconnect; loadMedia queues its media while this is false.
     */
    private boolean mediaChannelAttached;
    /**
     * Only the most recent load callback is held, so a load issued later can cancel the one before
     * it.
     */
    private CancelableResultCallback<RemoteMediaPlayer.MediaChannelResult> loadCallback;
    private Handler retryHandler;
    private RetryTask retryTask;
    /**
     * Media waiting for the channel to attach; it also keeps the last media loaded directly, so a
     * later attach passes it through loadMedia again.
     */
    private CastMedia pendingLoad;
    /**
     * Target of an unfinished seek, reported by getPosition instead of the stream position until
     * the seek result arrives.
     */
    private Integer pendingSeekPosition;
    /**
     * Remembered separately from the button so the visibility can be applied when a button is set
     * later.
     */
    private boolean routeButtonVisible;
    final private PlaybackState playbackState = new PlaybackState();
    private CastState state = CastState.INACTIVE;
    /**
     * Weak references, so a listener that is no longer referenced elsewhere is pruned by
     * notifyListeners instead of being kept alive.
     */
    private List<WeakReference<StateListener>> listeners = new ArrayList<>();
    /**
     * Created on the thread that builds the manager; the deferred position, status and discovery
     * updates are posted to it.
     */
    private final Handler mainHandler = new Handler();
    private Context appContext;
    private CastPreferences persistence;
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    private MediaRouterCallback routerCallback;

    /**
     * Keeps only the application context, so the singleton holds no reference to the caller's
     * activity or other context.
     */
    private CastManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.persistence = new CastPreferences(this.appContext);
        this.mediaRouter = MediaRouter.getInstance(this.appContext);
        this.mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")).build();
        this.routerCallback = new MediaRouterCallback(this);
        AppBackgroundMonitor.addListener(this, 1000);
    }

    /**
     * Each call replaces the instance; getInstance returns null until this has run once.
     */
    public static void initialize(Context context) {
        instance = new CastManager(context);
    }
    
    // Listens for background status
    @Override
    public void onAppBackgroundStateChanged(Activity activity) {
        // A non-null activity turns route discovery on and registers the Wi-Fi receiver for a
        // STARTED session; a null one turns discovery off and drops the receiver unless the
        // session is STARTED.
        if (activity != null) {
            this.startRouteDiscovery();
            
            if (this.state == CastState.STARTED) {
                this.registerWifiReceiver();
            }
        }
        else {
            this.stopRouteDiscovery();
            
            if (this.state != CastState.STARTED) {
                this.unregisterWifiReceiver();
            }
        }
    }
    
    /**
     * Maps the receiver's player state onto playbackState; it runs on status updates from the
     * channel, after a successful load and after a reconnect, and does nothing without a channel.
     */
    private void updatePlaybackState() {
        if (this.mediaChannel == null) {
            return;
        }
        MediaStatus status = this.mediaChannel.getMediaStatus();
        
        int playerState;
        
        if (status != null) {
            playerState = status.getPlayerState();
        }
        else {
            playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
        }
        
        // With no status, playerState is PLAYER_STATE_UNKNOWN and falls to buffering. Idle can
        // only be reached with a non-null status.
        switch (playerState) {
            // playing
            case MediaStatus.PLAYER_STATE_PLAYING:
                this.playbackState.setReady();
                this.playbackState.setPlaying(true);
                break;
                
            // paused
            case MediaStatus.PLAYER_STATE_PAUSED:
                this.playbackState.setReady();
                this.playbackState.setPlaying(false);
                break;
                
            // idle
            case MediaStatus.PLAYER_STATE_IDLE:
                // Idle for any other reason leaves playbackState as it was.
                switch (status.getIdleReason()) {
                    
                    // IDLE_REASON_ERROR
                    case 4:
                        this.playbackState.onError(new Exception("IDLE_REASON_ERROR"));
                        break;
                        
                    // IDLE_REASON_FINISHED
                    case 1:
                        this.playbackState.onCompleted();
                        break;
                }
                break;

            default:
                this.playbackState.setBuffering();
        }
        
    }

    /* Getter for property 'playerStatus'. */
    private int getPlayerStatus() {
        // UNKNOWN stands for both a missing channel and a channel with no status yet, so
        // isBuffering and the idle check in loadMedia treat those cases as neither buffering nor
        // idle.
        if (this.mediaChannel == null) {
            return MediaStatus.PLAYER_STATE_UNKNOWN;
        }
        MediaStatus status = this.mediaChannel.getMediaStatus();
        
        if (status != null) {
            return status.getPlayerState();
        }
        else {
            return MediaStatus.PLAYER_STATE_UNKNOWN;
        }
    }

    private boolean isBuffering() {
        return getPlayerStatus() == MediaStatus.PLAYER_STATE_BUFFERING;
    }
    
    // -- MediaRouter ----------
    
    /**
     * Shows the route button only while matching routes exist and restarts discovery when none are found.
     */
    private void refreshRoutes() {
        
        VerveLogger.warnMessage("refreshRoutes");
        
        // Counts routes the user could pick: the default route and disabled routes are skipped, as
        // are routes that do not match the cast selector.
        int routeCount = 0;
        
        List<MediaRouter.RouteInfo> routes = this.mediaRouter.getRoutes();
        
        if (routes != null) {
            for (MediaRouter.RouteInfo r : routes) {
                if (!r.isDefault() && r.isEnabled() && r.matchesSelector(this.mediaRouteSelector)) {
                    routeCount++;
                }
            }
        }
        
        this.setRouteButtonVisible(routeCount > 0);
        
        // No matching routes while discovery is active: remove the callback and start discovery again
        if (routeCount == 0 && this.routeDiscoveryActive) {
            
            this.mediaRouter.removeCallback(routerCallback);
            
            // The restart is posted rather than run inline and checks the flag again, so a
            // stopRouteDiscovery made in between keeps discovery off.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (CastManager.this.routeDiscoveryActive) {
                        CastManager.this.startRouteDiscovery();
                    }
                }
            });
        }
    }

    /**
     * Sets the flag before adding the callback so refreshRoutes sees discovery as active from this
     * point.
     */
    void startRouteDiscovery() {
        this.routeDiscoveryActive = true;
        this.mediaRouter.addCallback(this.mediaRouteSelector, this.routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    void stopRouteDiscovery() {
        this.routeDiscoveryActive = false;
        this.mediaRouter.removeCallback(this.routerCallback);
    }

    public static CastManager getInstance() {
        return instance;
    }

    /**
     * Registers at most one receiver; a second call while one is registered does nothing.
     */
    private void registerWifiReceiver() {
        VerveLogger.log("CastManager registerWifiReceiver");
        if (this.wifiReceiver == null) {
            this.wifiReceiver = new WifiReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            this.appContext.registerReceiver(this.wifiReceiver, filter);
        }
    }

    /**
     * Clearing the field lets a later registerWifiReceiver register a fresh receiver.
     */
    private void unregisterWifiReceiver() {
        VerveLogger.log("CastManager unregisterWifiReceiver");
        WifiReceiver receiver = this.wifiReceiver;
        if (receiver != null) {
            this.appContext.unregisterReceiver(receiver);
            this.wifiReceiver = null;
        }
    }
    
    /**
     * Handler and task are created lazily; because the task calls refreshRoutes and then this
     * method again, routes are rechecked every 5000 ms until cancelRetry runs.
     */
    private void scheduleRetry() {
        if (this.retryHandler == null) {
            this.retryHandler = new Handler();
        }
        if (this.retryTask == null) {
            this.retryTask = new RetryTask();
        }
        this.retryHandler.postDelayed(this.retryTask, 5000);
    }
    
    /**
     * The flag stops a run that has already been dequeued, removeCallbacks drops the queued one,
     * and clearing both fields makes the next scheduleRetry start with a new task whose flag is
     * true.
     */
    private void cancelRetry() {
        
        if (this.retryTask != null) {
            retryTask.cancel();
        }
        
        if ((this.retryHandler != null) && (retryTask != null)) {
            this.retryHandler.removeCallbacks(retryTask);
        }
        
        this.retryHandler = null;
        this.retryTask = null;
    }
    
    /**
     * The button must be non-null; it gets the cast selector and the remembered visibility, then
     * routes are counted at once and the periodic recheck starts.
     */
    public void setMediaRouteButton(MediaRouteButton button) {
        this.mediaRouteButton = button;
        this.mediaRouteButton.setRouteSelector(this.mediaRouteSelector);
        this.setRouteButtonVisible(this.routeButtonVisible);
        refreshRoutes();
        scheduleRetry();
    }

    public void setRouteButtonVisible(boolean visible) {
        this.routeButtonVisible = visible;
        MediaRouteButton button = this.mediaRouteButton;
        if (button != null) {
            button.setVisibility(this.routeButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clearing the listener also stops the periodic route recheck.
     */
    public void setPlaybackListener(@Nullable PlaybackListener listener) {
        this.playbackState.setListener(listener);
        if (listener == null) {
            cancelRetry();
        }
    }

    String getPersistedSsid() {
        return this.persistence.getString(KEY_SSID);
    }

    CastPreferences getPersistence() {
        return this.persistence;
    }

    CastState getState() {
        return this.state;
    }

    boolean isApiConnected() {
        GoogleApiClient client = this.apiClient;
        return client != null && client.isConnected();
    }

    boolean isApiConnecting() {
        GoogleApiClient client = this.apiClient;
        return client != null && client.isConnecting();
    }

    /**
     * Shared guard for the volume, stop, attach and playback calls; the plain Exception it throws
     * is caught by each caller.
     */
    void requireConnection() throws Exception {
        if (!isApiConnected()) {
            throw new Exception("connection is not available");
        }
    }

    private double getVolume() throws Exception {
        requireConnection();
        return Cast.CastApi.getVolume(this.apiClient);
    }

    /**
     * Clamps into 0.0 to 1.0 before the connection check, so 1.3 is sent as 1.0 and -0.2 as 0.0.
     */
    private void setVolume(double volume) throws Exception {
        if (volume > 1.0d) {
            volume = 1.0d;
        } else if (volume < 0.0d) {
            volume = 0.0d;
        }
        requireConnection();
        Cast.CastApi.setVolume(this.apiClient, volume);
    }

    /**
     * Playback commands need both the API connection and a media channel; either missing throws.
     */
    void ensureConnected() throws Exception {
        requireConnection();
        if (this.mediaChannel == null) {
            throw new Exception("media player not available");
        }
    }

    /**
     * Order of precedence: a pending seek target, then the channel's approximate position, then 0
     * when there is no channel.
     */
    public long getPosition() {
        return this.pendingSeekPosition != null ? this.pendingSeekPosition : this.mediaChannel != null ? this.mediaChannel.getApproximateStreamPosition() : 0;
    }

   
    /**
     * If the request cannot be sent, the callback's updateState runs at once so playbackState
     * matches what the receiver reports.
     */
    public void pause() {
        VerveLogger.log("CastManager pause()");
        PlaybackCallback callback = new PlaybackCallback();
        try {
            ensureConnected();
            this.mediaChannel.pause(this.apiClient).setResultCallback(callback);
        } catch (Exception e) {
            callback.updateState();
        }
    }

    public void play() {
        VerveLogger.log("CastManager play()");
        PlaybackCallback playCallback = new PlaybackCallback();
        try {
            ensureConnected();
            this.mediaChannel.play(this.apiClient).setResultCallback(playCallback);
        } catch (Exception e) {
            playCallback.updateState();
        }
    }

    public void seek(int value) {
        VerveLogger.log("CastManager seek: "+value);
        // Stored before the request so getPosition reports the target while the seek is
        // outstanding, and buffering is shown meanwhile.
        this.pendingSeekPosition = value;
        this.playbackState.setBuffering();
        try {
            ensureConnected();
            this.mediaChannel.seek(this.apiClient, value, 0).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    CastManager.this.pendingSeekPosition = null;
                    // The pending target is already cleared here, so on failure getPosition reads
                    // the channel and the position snaps back to where playback really is.
                    if (!result.getStatus().isSuccess()) {
                        CastManager.this.playbackState.setPosition((int) CastManager.this.getPosition());
                    }
                }
            });
        } catch (Exception e) {
            VerveLogger.log("CastManager seek failed");
            this.pendingSeekPosition = null;
            // With no connection the pending target is dropped and the current position is
            // published from the main handler.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CastManager.this.playbackState.setPosition((int) CastManager.this.getPosition());
                }
            });
        }
    }

    public void loadMedia(CastMedia media) {
        // Until the channel is attached the media is only stored; setMediaChannelAttached(true)
        // replays it.
        if (!this.mediaChannelAttached) {
            // loaded once the media channel is attached
            this.pendingLoad = media;
            return;
        }
        // Kept set after a direct load, so a reconnect that reattaches the channel runs this
        // method again for the same media.
        this.pendingLoad = media;
        this.playbackState.setBuffering();
        MediaInfo info = this.mediaChannel.getMediaInfo();
        // The same content is already loaded and not idle
        if (info != null && media.url.equals(info.getContentId()) && getPlayerStatus() != MediaStatus.PLAYER_STATE_IDLE) {
            this.playbackState.onLoaded(isBuffering());
            return;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(media.url).setStreamType(media.live ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED).setContentType(media.contentType);
        MediaMetadata metadata = new MediaMetadata();
        metadata.putString(MediaMetadata.KEY_TITLE, media.title);
        builder.setMetadata(metadata);
        // The earlier load callback is cancelled so only the newest load can report its result.
        CancelableResultCallback<RemoteMediaPlayer.MediaChannelResult> previousCallback = this.loadCallback;
        if (previousCallback != null) {
            previousCallback.cancel();
        }
        this.loadCallback = new CancelableResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
            @Override
            void handleResult(@NonNull RemoteMediaPlayer.MediaChannelResult result) {
                Status status = result.getStatus();
                if (status.isSuccess()) {
                    CastManager.this.playbackState.onLoaded(true);
                    // The status refresh is posted so it runs after onLoaded has been handled on
                    // the main handler.
                    CastManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CastManager.this.updatePlaybackState();
                        }
                    });
                } else {
                    CastManager.this.playbackState.onError(new Exception(status.getStatusMessage()));
                }
            }
        };
        // Playback starts on the receiver at the current local position, with autoplay on.
        this.mediaChannel.load(this.apiClient, builder.build(), true, this.playbackState.getCurrentPosition()).setResultCallback(this.loadCallback);
    }
    
    /**
     * Shared by play and pause; a successful request is left to the status listener to report.
     */
    private class PlaybackCallback implements ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
            @Override
            public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult result) {
                // only a failed request needs to refresh the playing state
                if (result.getStatus().isSuccess()) {
                    return;
                }
                updateState();
            }

            public void updateState() {
                // Playback counts as playing only when a channel exists and reports PLAYER_STATE_PLAYING.
                // This path also runs when the request could not be sent.
                boolean playing = CastManager.this.mediaChannel != null && CastManager.this.getPlayerStatus() == MediaStatus.PLAYER_STATE_PLAYING;
                CastManager.this.playbackState.setPlaying(playing);
            }
    }

    /**
     * loadMedia runs while pendingLoad is still set and the field is cleared only afterwards, so a
     * media queued before attachment is loaded exactly once here.
     */
    private void setMediaChannelAttached(boolean attachedStatus) {
        this.mediaChannelAttached = attachedStatus;
        if (attachedStatus && this.pendingLoad != null) {
            loadMedia(this.pendingLoad);
            this.pendingLoad = null;
        }
    }

    /**
     * The player and its listeners are created once and reused; the namespace is registered again
     * on every call so incoming messages reach the player, and the channel counts as attached only
     * when requestStatus succeeds.
     */
    private void attachMediaChannel() throws Exception {
        requireConnection();
        VerveLogger.log("CastManager attachMediaChannel()");
        if (this.mediaChannel == null) {
            this.mediaChannel = new RemoteMediaPlayer();
            MediaChannelCallbacks callbacks = new MediaChannelCallbacks();
            this.mediaChannel.setOnStatusUpdatedListener(callbacks);
            this.mediaChannel.setOnMetadataUpdatedListener(callbacks);
            this.mediaChannel.setOnPreloadStatusUpdatedListener(callbacks);
            this.mediaChannel.setOnQueueStatusUpdatedListener(callbacks);
        }
        VerveLogger.log("CastManager Registering MediaChannel namespace");
        Cast.CastApi.setMessageReceivedCallbacks(this.apiClient, this.mediaChannel.getNamespace(), this.mediaChannel);
        requestStatus();
    }

    /**
     * A successful status reply marks the channel attached and replays any pending load; a failure
     * tears the connection down without clearing the persisted data.
     */
    private void requestStatus() {
        this.mediaChannel.requestStatus(this.apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                if (result.getStatus().isSuccess()) {
                    CastManager.this.setMediaChannelAttached(true);
                } else {
                    CastManager.this.handleError(new CastError(CastError.CastErrorType.ATTACH_MEDIA_CHANNEL_FAILED,
                            new Exception("requestStatus failed")), false);
                }
            }
        });
    }

    /**
     * Marks the channel detached first, so loads made during teardown are queued, and clears
     * mediaChannel before removing its callbacks so status reads see no channel while removal is
     * running.
     */
    private void detachMediaChannel() {
        VerveLogger.log("CastManager trying to detach media channel");
        setMediaChannelAttached(false);
        RemoteMediaPlayer channel = this.mediaChannel;
        if (channel != null) {
            String namespace = channel.getNamespace();
            this.mediaChannel = null;
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(this.apiClient, namespace);
            } catch (IOException | IllegalStateException e) {
                handleError(new CastError(CastError.CastErrorType.DETACH_MEDIA_CHANNEL_FAILED, e), true);
            }
        }
    }

    /**
     * Launch failures are only logged here; launchApplication reports its asynchronous failures
     * through its own result callbacks.
     */
    private void onApiConnected() {
        VerveLogger.log("CastManager :: onGoogleApiConnected");
        try {
            launchApplication();
        } catch (Exception e) {
            VerveLogger.log("CastManager :: Could not launch: " + e.getMessage());
        }
    }

    /**
     * After a suspension the existing channel is registered again and the playback state refreshed
     * from its last status.
     */
    private void onApiReconnected() {
        VerveLogger.log("CastManager :: onGoogleApiSuspendedReconnected");

        reattachMediaChannel();
        updatePlaybackState();
    }

    /**
     * Unlike attachMediaChannel this sends no status request and marks the channel attached at
     * once, which replays any pending load.
     */
    private void reattachMediaChannel() {
        if (this.mediaChannel != null && this.apiClient != null) {
            try {
                VerveLogger.log("CastManager Registering MediaChannel namespace");

                Cast.CastApi.setMessageReceivedCallbacks(this.apiClient, this.mediaChannel.getNamespace(), this.mediaChannel);
                setMediaChannelAttached(true);
            }
            catch (IOException | IllegalStateException e) {
                handleError(new CastError(CastError.CastErrorType.REATTACH_MEDIA_CHANNEL_FAILED, e), false);
            }
        }

    }

    private void launchApplication() {
        // Relaunch-if-running restarts the receiver application even when it is already running.
        LaunchOptions options = new LaunchOptions.Builder().setRelaunchIfRunning(true).build();
        if (this.state == CastState.IN_PROGRESS) {
            VerveLogger.log("CastManager Attempting to join a previously interrupted session...");
            // Rejoin uses the session id saved after the last successful attach.
            String persistedSessionId = this.persistence.getString(KEY_SESSION_ID);
            VerveLogger.log("CastManager joinApplication() -> start");
            Cast.CastApi.joinApplication(this.apiClient, "CC1AD845", persistedSessionId).setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                @Override
                public void onResult(Cast.ApplicationConnectionResult result) {
                    if (result.getStatus().isSuccess()) {
                        VerveLogger.log("CastManager joinApplication() -> success");
                        CastManager.this.onApplicationConnected(result.getSessionId(), result.getWasLaunched());
                    } else {
                        // joining failed: forget the session and launch anew
                        VerveLogger.log("CastManager joinApplication() -> failure");
                        // The state is set to INACTIVE before the retry, so the recursive
                        // launchApplication call takes the launch branch instead of joining again.
                        CastManager.this.clearPersistedConnectionInfo(CLEAR_SESSION);
                        CastManager.this.setState(CastState.INACTIVE);
                        CastManager.this.launchApplication();
                    }
                }
            });
        } else {
            VerveLogger.log("CastManager Launching app");
            Cast.CastApi.launchApplication(this.apiClient, "CC1AD845", options).setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                @Override
                public void onResult(Cast.ApplicationConnectionResult result) {
                    if (result.getStatus().isSuccess()) {
                        VerveLogger.log("CastManager launchApplication() -> success result");
                        CastManager.this.onApplicationConnected(result.getSessionId(), result.getWasLaunched());
                    } else {
                        VerveLogger.log("CastManager launchApplication() -> failure result");
                        CastManager.this.onApplicationConnectionFailed(result.getStatus().getStatusCode());
                    }
                }
            });
        }
    }

    /**
     * Stops the session whose id was recorded by onApplicationConnected; a failed stop tears down
     * and clears the persisted data.
     */
    private void stopApplication() throws Exception {
        requireConnection();
        Cast.CastApi.stopApplication(this.apiClient, this.sessionId).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (!status.isSuccess()) {
                    VerveLogger.log("CastManager stopApplication -> onResult: stopping application failed");
                    CastManager.this.handleError(new CastError(CastError.CastErrorType.APPLICATION_STOP_FAILED,
                            new Exception("statusCode: " + status.getStatusCode())), true);
                } else {
                    VerveLogger.log("CastManager stopApplication -> onResult Stopped application successfully");
                }
            }
        });
    }

    /**
     * For a rejoined session (state IN_PROGRESS) the state becomes FINALIZED and the persisted
     * route is selected again; then the channel is attached for every session.
     */
    private void onApplicationConnected(String sessionId, boolean wasLaunched) {
        VerveLogger.log("CastManager onApplicationConnected, wasLaunched: " + wasLaunched);
        this.sessionId = sessionId;
        if (this.state == CastState.IN_PROGRESS) {
            this.state = CastState.FINALIZED;
            // select the route of the rejoined session again
            String persistedRouteId = this.persistence.getString(KEY_ROUTE_ID);
            if (persistedRouteId != null) {
                List<MediaRouter.RouteInfo> routes = this.mediaRouter.getRoutes();
                if (routes != null) {
                    for (MediaRouter.RouteInfo route : routes) {
                        if (persistedRouteId.equals(route.getId())) {
                            this.mediaRouter.selectRoute(route);
                            // When discovery is off, the state drops to INACTIVE, which also
                            // unregisters the Wi-Fi receiver.
                            if (!this.routeDiscoveryActive) {
                                setState(CastState.INACTIVE);
                            }
                            break;
                        }
                    }
                }
            }
        }
        try {
            attachMediaChannel();
            // The session id is persisted only after attachMediaChannel returns without throwing,
            // so a session that could not attach is not offered for rejoin.
            this.persistence.putString(KEY_SESSION_ID, this.sessionId);
        } catch (Exception e) {
            handleError(new CastError(CastError.CastErrorType.ATTACH_MEDIA_CHANNEL_FAILED, e), false);
        }
    }

    protected void onApplicationConnectionFailed(int statusCode) {
        VerveLogger.log("CastManager onApplicationConnectionFailed " + statusCode);
        // 2005: the application to join is no longer running
        if (this.state == CastState.IN_PROGRESS && statusCode == 2005) {
            this.state = CastState.INACTIVE;
        }
        // Persisted data is cleared only when the state ends up INACTIVE: a rejoin answered with
        // 2005 clears it, while a rejoin failing with another code keeps it for a later attempt.
        handleError(new CastError(CastError.CastErrorType.APPLICATION_CONNECT_FAILED,
                new Exception("statusCode: " + statusCode)), this.state == CastState.INACTIVE);
    }

    void onApplicationDisconnected(int errorCode) {
        VerveLogger.log("CastManager onApplicationDisconnected " + errorCode);
        handleError(new CastError(CastError.CastErrorType.APPLICATION_DISCONNECTED,
                new Exception("Error code: " + errorCode)), true);
    }

    /**
     * The client is built on the first selection and reused afterwards; playback shows buffering
     * until the session is ready.
     */
    void onRouteSelected(CastDevice device) {
        VerveLogger.log("CastManager :: onRouteSelected");
        this.selectedDevice = device;
        this.playbackState.setBuffering();
        GoogleApiClient client = this.apiClient;
        if (client == null) {
            VerveLogger.log("CastManager acquiring a connection to Google Play services for "
                    + this.selectedDevice);
            Cast.CastOptions.Builder optionsBuilder = new Cast.CastOptions.Builder(this.selectedDevice, new CastListener(this));
            // verbose cast logging in debug builds
            if (VerveLogger.isDebugEnabled()) {
                optionsBuilder.setVerboseLoggingEnabled(true);
            }
            ApiConnectionCallbacks callbacks = new ApiConnectionCallbacks();
            this.apiClient = new GoogleApiClient.Builder(this.appContext).addApi(Cast.API, optionsBuilder.build())
                    .addConnectionCallbacks(callbacks).addOnConnectionFailedListener(callbacks).build();
            this.apiClient.connect();
        } else if (!client.isConnected() && !this.apiClient.isConnecting()) {
            this.apiClient.connect();
        }
    }

    void onRouteUnselected() {
        VerveLogger.log("CastManager :: onRouteUnselected");
        disconnectDevice(true);
    }

    public final void disconnectDevice(boolean clearPersistedInfo) {
        VerveLogger.log("CastManager disconnectDevice(" + clearPersistedInfo + ")");
        // Checked before the device test, so a failed reconnect moves the state to STARTED even
        // when no device is selected.
        if (this.reconnectPending) {
            setState(CastState.STARTED);
        }
        if (this.selectedDevice == null) {
            return;
        }
        // Cleared before the calls that can report errors, so any nested disconnectDevice reached
        // through handleError returns at the device check.
        this.selectedDevice = null;
        // While suspended the persisted data is kept, so a later reconnect can still rejoin the
        // session.
        if (!this.connectionSuspended && clearPersistedInfo) {
            clearPersistedConnectionInfo(CLEAR_ALL);
        }
        // When the client is only connecting, stopApplication throws in its connection check and
        // the exception is logged.
        if (isApiConnected() || isApiConnecting()) {
            VerveLogger.log("CastManager Calling stopApplication");
            try {
                stopApplication();
            } catch (Exception e) {
                VerveLogger.log("CastManager exception while stoping app: " + e.toString());
            }
        }
        detachMediaChannel();
        GoogleApiClient client = this.apiClient;
        if (client != null) {
            if (client.isConnected() || client.isConnecting()) {
                VerveLogger.log("CastManager Trying to disconnect");
                this.apiClient.disconnect();
            }
            if (this.mediaRouter != null) {
                VerveLogger.log("CastManager disconnectDevice(): Setting route to default");
                MediaRouter router = this.mediaRouter;
                // Selecting the default route moves playback back to the local device.
                router.selectRoute(router.getDefaultRoute());
            }
            this.apiClient = null;
        }
        this.sessionId = null;
        // Session id and playback state are reset last, after the channel and client are gone.
        this.playbackState.reset();
    }

    /**
     * The pending load is dropped and the error reported to playbackState before the device is
     * disconnected.
     */
    private void handleError(CastError error, boolean clearPersistedInfo) {
        this.pendingLoad = null;
        this.playbackState.onCastError(error);
        disconnectDevice(clearPersistedInfo);
    }

    /**
     * The Wi-Fi receiver is tied to the STARTED state: entering it registers the receiver and
     * leaving it unregisters; setting the current state again does nothing.
     */
    void setState(CastState state) {
        VerveLogger.log("CastManager setReconnectionStatus: " + state.toString());
        if (this.state != state) {
            this.state = state;
            if (this.state == CastState.STARTED) {
                registerWifiReceiver();
            } else {
                unregisterWifiReceiver();
            }
        }
    }

    private void clearPersistedConnectionInfo(int what) {
        VerveLogger.log("CastManager clearPersistedConnectionInfo(): Clearing persisted data for "
                + what);
        if (shouldClear(what, CLEAR_SESSION)) {
            this.persistence.putString(KEY_SESSION_ID, null);
        }
        if (shouldClear(what, CLEAR_ROUTE)) {
            this.persistence.putString(KEY_ROUTE_ID, null);
        }
        if (shouldClear(what, CLEAR_SSID)) {
            this.persistence.putString(KEY_SSID, null);
        }
    }

    // CLEAR_ALL clears every flag
    private static boolean shouldClear(int what, int flag) {
        // For example what = CLEAR_SESSION (4): 4 & 1 is 0, so the route stays, and 4 & 4 is 4, so
        // the session id is cleared; what = 0 clears all three.
        return what == CLEAR_ALL || (what & flag) == flag;
    }

    public void notifyListeners() {
        // Iterates backwards so removing a cleared reference by index does not skip the next
        // entry.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            StateListener listener = this.listeners.get(i).get();
            if (listener != null) {
                listener.onStateChanged();
            } else {
                this.listeners.remove(i);
            }
        }
    }

    public boolean onKeyEvent(KeyEvent event) {
        // Only key-down events are handled, and only while connected. Volume up raises the cast
        // volume by VOLUME_STEP and volume down lowers it. Other keys are not consumed.
        if (!this.isApiConnected() || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return adjustVolume(VOLUME_STEP);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return adjustVolume(-VOLUME_STEP);
            default:
                return false;
        }
    }

    /**
     * The result is clamped into 0 to 1: at 0.98 a volume-up press gives 1.03, which is sent as
     * 1.0. Any failure returns false, so the key is not consumed.
     */
    private boolean adjustVolume(double delta) {
        try {
            double volume = this.getVolume() + delta;
            if (volume > 1) {
                volume = 1;
            } else if (volume < 0) {
                volume = 0;
            }
            setVolume(volume);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 without a media channel.
     */
    public long getStreamDuration() {
        if (this.mediaChannel != null) {
            return this.mediaChannel.getStreamDuration();
        }
        return 0;
    }
    
    /**
     * One object handles both success and failure of the API client connection; the suspended flag
     * decides whether onConnected resumes a session or starts one.
     */
    private class ApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionSuspended(int cause) {
            VerveLogger.log("CastManager onConnectionSuspended");
            // Loads requested while suspended are queued until the channel is attached again.
            CastManager.this.setMediaChannelAttached(false);
            CastManager.this.connectionSuspended = true;
            CastManager.this.playbackState.setBuffering();
        }

        /**
         * Called when an error is produced trying to connect to Cast.
         */
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            VerveLogger.log("CastManager onConnectionFailed() reached, error code: " + connectionResult.getErrorCode() + ", reason: " + connectionResult.toString());
            // Set before handleError so its disconnectDevice sees whether the failure followed a
            // suspension and then moves the state to STARTED.
            CastManager.this.reconnectPending = CastManager.this.connectionSuspended;
            
            if (CastManager.this.mediaRouter != null) {
                CastManager.this.mediaRouter.selectRoute(CastManager.this.mediaRouter.getDefaultRoute());
            }
            
            CastManager.this.handleError(new CastError(CastError.CastErrorType.API_CONNECT_FAILED, new Exception(connectionResult.getErrorMessage())), false);
            // Cleared only after handleError, so disconnectDevice still sees the suspension and
            // keeps the persisted data.
            CastManager.this.connectionSuspended = false;
        }

        @Override
        public final void onConnected(Bundle connectionHint) {
            
            // Three cases: after a suspension the session is resumed or dropped, a client
            // reporting not connected cancels a pending rejoin, and otherwise a new connection
            // saves the SSID and launches the application.
            VerveLogger.log("CastManager onConnected() reached with prior suspension: " + CastManager.this.connectionSuspended);
            CastManager.this.reconnectPending = false;
            if (CastManager.this.connectionSuspended) {
                CastManager.this.connectionSuspended = false;
                
                // The connection hint tells whether the receiver application stopped while the
                // connection was suspended; if so the device is disconnected and its persisted
                // data cleared.
                if (connectionHint != null && connectionHint.getBoolean("com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING")) {
                    VerveLogger.log("CastManager onConnected(): App no longer running, so disconnecting");
                    CastManager.this.disconnectDevice(true);
                }
                else {
                    CastManager.this.onApiReconnected();
                }
            }
            else if (!CastManager.this.isApiConnected()) {
                if (CastManager.this.state == CastState.IN_PROGRESS) {
                    CastManager.this.setState(CastState.INACTIVE);
                }
            }
            else {
                // The current SSID is saved before launching, next to the session id saved after
                // attach.
                CastManager.this.persistence.putString(KEY_SSID, VerveUtils.getWifiSsid(CastManager.this.appContext));
                CastManager.this.onApiConnected();
            }
        }
    }

    /**
     * One object is registered for all four channel listener types. Only onStatusUpdated reacts, by refreshing
     * the playback state.
     */
    private class MediaChannelCallbacks implements RemoteMediaPlayer.OnStatusUpdatedListener, RemoteMediaPlayer.OnMetadataUpdatedListener, RemoteMediaPlayer.OnPreloadStatusUpdatedListener, RemoteMediaPlayer.OnQueueStatusUpdatedListener {
        // status updates refresh the playback state
        @Override
        public void onStatusUpdated() {
            updatePlaybackState();
        }

        @Override
        public void onMetadataUpdated() {}

        @Override
        public void onPreloadStatusUpdated() {}

        @Override
        public void onQueueStatusUpdated() {}
    }
    
    /**
     * Runs refreshRoutes and reposts itself while its flag is true.
     */
    private class RetryTask  implements Runnable {
        /**
         * Volatile so a cancel from another thread is seen by the next run.
         */
        private volatile boolean _condition = true;

        @Override
        public void run() {
            if (this._condition) {
                CastManager.this.refreshRoutes();
                CastManager.this.scheduleRetry();
            }
        }

        /*
         * canceling trying without trying anymore
         */
        public void cancel() {
            this._condition = false;
        }
    }
}
