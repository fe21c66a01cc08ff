/*
 * Connects an ad creative running in an MraidWebView to its hosting AdView. Script calls arrive in
 * JsBridgeHandler through the ThrottledBridge wrapper registered as the page's JavaScript
 * interface; most handlers post their work to the main thread and answer by loading "javascript:"
 * URLs that run the creative's callback or listener functions. The outer AdJsBridge holds the
 * shared state: a weak reference to the host view, subscriber counts for scroll, visibility and
 * device attribute events, the last scroll JSON, the share progress dialog and any share receiver
 * waiting on a permission result. Host code pushes events in through fitToBounds,
 * sendNewBoundsCallback, updateScrollData and notifyVisibilityChanged. A share with a URL may
 * first request storage permission, then downloads the content behind a progress dialog, and then
 * starts a share intent.
 */
package com.garrotor.advert.internal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrotor.advert.AdView;
import com.garrotor.advert.AdWebBridge;
import com.garrotor.advert.AsyncExecutor;
import com.garrotor.advert.Size;
import com.garrotor.advert.ValueHolder;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.action.DownloadProgress;
import com.garrotor.advert.internal.action.ImageDownloadTask;
import com.garrotor.advert.internal.action.PictureSaver;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.permissions.PermissionType;
import com.garrotor.advert.settings.ApiSettings;
import com.garrotor.advert.settings.ServiceLocator;
import com.garrotor.advert.vrvtypes.ResizeAttributes;
import com.garrotor.advert.vrvtypes.ResizeBounds;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the creative's JavaScript and the hosting AdView.
 */
public class AdJsBridge {
    /**
     * Every answer to the creative is a loadUrl on this view, and each loader checks isDestroyed
     * first. Its Context also serves as getContext() for intents, settings and volume queries.
     */
    private final MraidWebView webView;
    /**
     * The host AdView can be GCed separately from this object
     */
    /*package*/ WeakReference<AdView> hostViewRef = new WeakReference<AdView>(null);
    /**
     * JSON that userLocation returns unchanged when useCachedLocation is true; it is not validated
     * here.
     */
    private final String cachedLocation;
    /**
     * When true, userLocation skips building a fresh location and returns cachedLocation, even
     * when that value is empty.
     */
    private final boolean useCachedLocation;
    /**
     * Raised by subscribeScrollDataListener and lowered by unsubscribeScrollDataListener on the
     * calling thread, not in the posted runnable. onScrollDataEvent forwards scroll JSON only
     * while this is above zero.
     */
    private long scrollSubscriberCount = 0;
    /**
     * Non-null only between registerShareReceiver and unregisterShareReceiver, while a storage
     * permission prompt started by share() is pending; it carries that share's parameters.
     */
    private ShareParams shareReceiver;
    /**
     * Created once in the constructor; it forwards start and stop requests to the host AdView only
     * while the weak reference still resolves.
     */
    private final VisibilityLoopListener visibilityListener;
    /**
     * Counted like scrollSubscriberCount; each subscribe starts the visibility loop, and the loop
     * is stopped once the count drops below one.
     */
    private long visibilitySubscriberCount = 0;
    /**
     * Owns the volume observer; it is registered when the first device attribute subscriber
     * arrives and unregistered when the count returns to zero or releaseDeviceAttributes runs.
     */
    private final VolumeMonitor deviceAttributesHelper;
    /**
     * Package-private count of device attribute subscribers; registration of the volume observer
     * happens only on the transition from zero, and volume events are dropped while it is not
     * above zero.
     */
    long deviceAttributesSubscriberCount = 0;
    /**
     * Most recent position JSON from updateScrollData, kept even with no subscribers so
     * sendScrollDataEvent can answer later; null until the first update, in which case that call
     * returns an error.
     */
    private String lastScrollData = null;

    /**
     * Set by handleDownload while content downloads for a share; cleared by runShareIntent and
     * dismissProgressDialog. onProgress updates it only while it is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Starts and stops the visibility looper of the host view.
     */
    interface VisibilityLoopListener {
        /**
         * Called on every subscribeVisibilityChangeListener, including when the loop is already
         * running.
         */
        public void startVisibilityLoop();

        /**
         * Called from unsubscribeVisibilityChangeListener once the subscriber count is below one.
         */
        public void stopVisibilityLoop();
    }

    /**
     * JavaScript interface exposed to the creative
     */
    final AdWebBridge jsBridge;

    /**
     * Creates the AdJsBridge object with a reference to the hosting AdView
     *
     * @param hostView  Instance of the host AdView
     * @param webView   Instance of the host MraidWebView
     * @param location  JSON snippet representing the user's location
     * @param useCached Indicates whether we've supplied a 'pre-fetched' location
     */
    public AdJsBridge(@NonNull AdView hostView,
                      @NonNull MraidWebView webView,
                      @NonNull String location,
                      boolean useCached) {
        // Weak so the bridge does not keep the view alive; every reader checks both the reference
        // and get() for null.
        hostViewRef = new WeakReference<AdView>(hostView);
        this.webView = webView;

        cachedLocation = location;
        useCachedLocation = useCached;

        // The listener resolves the view on each call rather than capturing it, so a collected
        // view turns start and stop into no-ops.
        visibilityListener = new VisibilityLoopListener() {
            @Override
            public void startVisibilityLoop() {
                if (hostViewRef != null) {
                    AdView adView = hostViewRef.get();
                    if (adView != null) {
                        adView.startVisibilityLooper();
                    }
                }
            }

            @Override
            public void stopVisibilityLoop() {
                if (hostViewRef != null) {
                    AdView adView = hostViewRef.get();
                    if (adView != null) {
                        adView.stopVisibilityLooper();
                    }
                }
            }
        };

        // One monitor per bridge, shared by all device attribute subscribers.
        deviceAttributesHelper = new VolumeMonitor();
        // The handler keeps only a weak reference back to this bridge. Internal calls such as
        // onScrollDataEvent, handleDownload and runShareIntent also go through jsBridge, so they
        // pass the same wrapper as script calls.
        jsBridge = new ThrottledBridge(new JsBridgeHandler(this));
    }


    /**
     * Suppresses the lint warning that addJavascriptInterface exposes Java methods to page script.
     */
    @SuppressLint("AddJavascriptInterface")
    public void attachJavascriptInterface(MraidWebView mraidView) {
         // Registers the throttling wrapper, not the raw handler, under the fixed name the
         // creative's script looks up; it must be attached before the page's script uses that
         // name.
         mraidView.addJavascriptInterface(jsBridge, "inova_android_vrvsdk");
    }

    /**
     * Parses the touch ignore zones JSON snippet into a list of TouchIgnoreZones
     *
     * @param json The JSON to parse
     * @return The list of zones (assuming valid JSON)
     * @throws JSONException Thrown on invalid JSON
     */
    private List<TouchIgnoreZone> parseTouchIgnoreZones(String json) throws JSONException {
        // Parse the JSON into the list of zones
        List<TouchIgnoreZone> zones = new ArrayList<>();
        // Throws JSONException unless the text is a JSON array of objects, each with integer x, y,
        // width and height. For example [{"x":10,"y":20,"width":100,"height":50}] gives one zone
        // at (10,20) of size 100x50; an empty array gives an empty list.
        JSONArray zoneArray = new JSONArray(json);
        for (int count = 0; count < zoneArray.length(); count++) {
            JSONObject zoneJson = zoneArray.getJSONObject(count);
            int xPos = zoneJson.getInt("x");
            int yPos = zoneJson.getInt("y");
            int width = zoneJson.getInt("width");
            int height = zoneJson.getInt("height");
            // The zone's top-left corner in the same units the creative sent, with no conversion
            // here.
            Point location = new Point(xPos, yPos);
            Size size = new Size(width, height);
            TouchIgnoreZone zone = new TouchIgnoreZone(location, size);
            zones.add(zone);
        }
        return zones;
    }

    /**
     * Receives the permission result and keeps the pending share parameters
     */
    abstract class ShareParams extends PermissionReceiver {
        /**
         * The share type (e.g. service, such as email or Facebook)
         */
        protected String shareType;
        /**
         * The share title
         */
        protected String shareTitle;
        /**
         * The share text
         */
        protected String shareText;
        /**
         * The share URL (path the embedded media)
         */
        protected String shareUrl;
        /**
         * The MRAID callback ID
         */
        protected String callbackId;

        /**
         * These setters are filled in by share() right after registerShareReceiver creates the
         * receiver; a second share while one is pending overwrites the stored values.
         */
        public void setShareType(String type) {
            shareType = type;
        }

        public void setShareTitle(String title) {
            shareTitle = title;
        }

        public void setShareText(String text) {
            shareText = text;
        }

        public void setShareUrl(String url) {
            shareUrl = url;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }

    }




    /**
     * Creates and registers the receiver only on API 23 and later, and only if none is registered,
     * so a pending receiver is reused rather than duplicated.
     */
    private void registerShareReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shareReceiver == null) {
                shareReceiver = new ShareParams() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing request code reads as 0, which never matches the write storage
                        // request code used by share().
                        int requestCode = intent.getIntExtra("RequestPermissionActivity.BroadCast.RequestCode", 0);
                        // Request code of the write storage permission request
                        if (requestCode == 60003) {
                            // A missing result reads as false, so the share then continues without
                            // the media.
                            boolean hasPermission = intent.getBooleanExtra("RequestPermissionActivity.BroadCast.Result", false);
                            if (hasPermission) {
                                // With permission the content is downloaded and shared; without it
                                // runShareIntent is called with a null URL, so only type, title
                                // and text are shared.
                                jsBridge.handleDownload(shareType, shareTitle, shareText, shareUrl, callbackId);
                            } else {
                                jsBridge.runShareIntent(shareType, shareTitle, shareText, null, callbackId);
                            }
                        }
                        // Any broadcast on this action ends the wait, even one carrying another
                        // request code, so the stored share is then dropped.
                        unregisterShareReceiver();
                    }
                };
                // Uses the application context's LocalBroadcastManager, so only in-process
                // broadcasts with this action arrive; unregisterShareReceiver uses the same
                // manager instance.
                LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(
                        shareReceiver,
                        new IntentFilter("RequestPermissionActivity.Broadcast")
                );

            }
        }
    }

    /**
     * Does nothing below API 23 or when no receiver is registered, so it is safe to call more than
     * once.
     */
    final void unregisterShareReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shareReceiver != null) {
                LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(
                        shareReceiver
                );
                // Clearing the field lets the next share() register a fresh receiver.
                shareReceiver = null;
            }
        }
    }

    /**
     * Gets the Context of the host view's parent.
     *
     * @return The parent's Context, or null if the host view is gone or not attached
     */
    private Context getAttachedContext() {
        // Stays null when the reference is gone, the view was collected or the view has no parent.
        // share() uses a null result as "not attached to window".
        Context ctx = null;
        if (hostViewRef != null) {
            FrameLayout hostView = hostViewRef.get();
            if (hostView != null) {
                ViewParent parent = hostView.getParent();
                if (parent != null) {
                    // The parent is cast to View to reach its Context, which handleDownload uses
                    // to build the progress dialog.
                    ctx = ((View) parent).getContext();
                }
            }
        }
        return ctx;
    }

    /**
     * Gets the Context from the WebView
     *
     * @return A Context object
     */
    final Context getContext() {
        // Never null here while webView is set, though callers still check the result.
        return webView.getContext();
    }


    /**
     * @return Returns the number of subscribers for the visiblity change event.
     */
    public long getVisibilitySubscriberCount() {
        // The count is never reset here, so after more unsubscribes than subscribes it can be
        // negative.
        return visibilitySubscriberCount;
    }

    /**
     * Cleanup that unregisters the volume observer.
     */
    public void releaseDeviceAttributes() {
        // Unregisters regardless of the subscriber count and leaves
        // deviceAttributesSubscriberCount unchanged.
        deviceAttributesHelper.unregisterObserver(getContext());
    }


    /**
     * This will dismiss our progress dialog if it has been exposed and was created from a share request
     *
     */
    public void dismissProgressDialog() {
        // Cancels only a showing dialog, but the field is cleared in every case so a later
        // onProgress finds nothing to update.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
        progressDialog = null;
    }


    /**
     * Calls fitToBounds in the creative on the main thread.
     *
     * @param bounds Optional bounds to fit. Without them fitToBounds is called with no argument.
     */
    public void fitToBounds(@Nullable final Size bounds) {
        // WebView calls must run on the main thread, so the script call is posted there.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null result from sizeToJson selects the argument-less fitToBounds() form
                // below.
                String json = JsonResults.sizeToJson(bounds);
                if (!webView.isDestroyed()) {
                    if (json == null) {
                        webView.loadUrl("javascript:fitToBounds();");
                    } else {
                        webView.loadUrl(String.format("javascript:fitToBounds(%s);", json));
                    }
                }
            }
        });
    }

    /**
     * Posts to the main thread and calls the creative's new-bounds callback with result, message,
     * bounds JSON and callback id. String.format turns a null message or bounds into the text
     * null, so failure with no bounds for id cb7 produces RequestNewBoundsCallback(false,
     * 'AdResizeCallback not set.', 'null', 'cb7').
     */
    public void sendNewBoundsCallback(final boolean newBoundsResult, @Nullable final String message, @Nullable final ResizeBounds availableBounds, final String mraidCallbackId) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean actualResult = newBoundsResult;
                String actualMessage = message;
                String boundsStr = null;
                ResizeBounds actualBounds = availableBounds;
                // If the bounds cannot be turned into JSON, the call is downgraded to a failure
                // with a fixed message and boundsStr stays null.
                if (actualBounds != null) {
                    try {
                        boundsStr = actualBounds.getJson();
                    } catch (JSONException ex) {
                        actualResult = false;
                        actualMessage = "Could not parse available bounds.";
                    }
                }
                // A destroyed view gets no call, so the creative's callback is then never run.
                if (!webView.isDestroyed()) {
                    webView.loadUrl(String.format("javascript:vrvsdk.executeRequestNewBoundsCallback(%s, '%s', '%s', '%s');", actualResult, actualMessage, boundsStr, mraidCallbackId));
                }
            }
        });
    }

    /**
     * The position JSON is stored before forwarding so sendScrollDataEvent can return it even when
     * nobody has subscribed.
     */
    public void updateScrollData(Point scrollOffset, Size adSize, Size screenSize, Point adOffset,
                                 Point screenOffset, Size contentSize, boolean visiblePercentZero) {
        lastScrollData = JsonResults.buildPositionJson(scrollOffset, adSize, screenSize, adOffset,
            screenOffset, contentSize, visiblePercentZero);

        // Routed through jsBridge to onScrollDataEvent, which drops the data when there are no
        // scroll subscribers.
        jsBridge.onScrollDataEvent(lastScrollData);
    }

    /**
     * Notifies all visibility listeners of the new visibility state.
     *
     * @param isVisible True means the AdView is now visible. False means it is not visible.
     */
    public void notifyVisibilityChanged(final boolean isVisible) {
        // Unlike the scroll path, this is sent whether or not any visibility listeners are
        // subscribed.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String json = JsonResults.buildVisibilityStateJson(isVisible);

                // webView is final and set in the constructor, but the null check keeps a
                // destroyed or missing view from being used.
                if (webView != null && !webView.isDestroyed()) {
                    webView.loadUrl(String.format("javascript:vrvsdk.executeVisibilityChangeListeners('%s');", json));
                }
            }
        });
    }

    /**
     * Is used to append a new notification onto our local data
     */
    @WorkerThread

    final void addNotification(String text, String date) {
        // Collects the stored notifications that are still in the future, then the new one, and
        // replaces the whole stored list.
        JSONArray arr = new JSONArray();
        // Without a service locator nothing is stored and the call returns silently.
        ServiceLocator locator = NotificationStoreProvider.getServiceLocator(getContext());
        if (locator != null) {
            ApiSettings settings = locator.getApiSettings(getContext());
            // With no stored notifications the saved list will contain only the new record.
            if (settings.hasAdNotifications()) {
                String old = settings.getAdNotifications();
                try {
                    Date now = new Date();
                    // The stored value must be an object with a "notifications" array; any parse
                    // failure ends the scan, and the records kept so far stay in arr.
                    JSONObject obj = new JSONObject(old);
                    JSONArray notifications = obj.getJSONArray("notifications");
                    for (int i = 0; i < notifications.length(); i++) {
                        JSONObject record = notifications.getJSONObject(i);
                        String notifDate = record.getString("notifDate");
                        // Each stored date is parsed as an HTTP date, the same format
                        // scheduleLocalNotification accepts.
                        Date theDate = DeviceUtils.parseHttpDate(notifDate);
                        if (theDate != null) {
                            // Only strictly future records survive: with one record dated
                            // yesterday and one tomorrow, only tomorrow's is kept before the new
                            // record is appended.
                            if (theDate.getTime() > now.getTime()) {
                                arr.put(record);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Throw away the old file and create a new one
                }
            }
            // The new record stores the raw date string, not the parsed Date, so later reads parse
            // it again.
            try {
               JSONObject notification = new JSONObject();
                notification.put("notifText", text);
                notification.put("notifDate", date);
                arr.put(notification);

                JSONObject ad_notifications = new JSONObject();
                ad_notifications.put("notifications", arr);
                // Writes {"notifications":[...]} back as a single string through commit, replacing
                // the old value.
                settings.edit(getContext()).setAdNotifications(ad_notifications.toString()).commit();
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Uses the main looper so queued runnables run in posting order on the UI thread, after the
     * caller returns.
     */
    private void runOnMainThread(Runnable runner) {
        new Handler(Looper.getMainLooper()).post(runner);
    }

    /**
     * Handles the calls coming from the creative's JavaScript
     */
    static class JsBridgeHandler implements AdWebBridge {
        /**
         * Weak so script-held references do not keep the outer bridge alive; every method calls
         * getHost() and does nothing once it returns null.
         */
        private final WeakReference<AdJsBridge> hostRef;

        JsBridgeHandler(AdJsBridge host) {
            hostRef = new WeakReference<AdJsBridge>(host);
        }

        /**
         * Checks to see whether we can open a link
         *
         * @param link       A URL to open on the user's device
         * @param mraidId    The unique callback id for this particular interaction
         */
        @Override
        @JavascriptInterface
        public void canOpen(final String link, final String mraidId) {
            // The host is resolved before posting and again inside the runnable, because it can be
            // collected between the two.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            // An empty or null link gets an error callback; otherwise the result
                            // says whether any activity can handle an ACTION_VIEW intent for the
                            // parsed URI.
                            if (!TextUtils.isEmpty(link)) {
                                Context ctx = actualHost.getContext();
                                // With no Context no callback is sent at all.
                                if (ctx != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    boolean checkResult = DeviceUtils.isIntentResolvable(ctx, intent);
                                    runStandardCallback(JsonResults.buildBooleanResultJson(checkResult), mraidId);
                                }
                            } else {
                                runStandardCallback(JsonResults.buildErrorJson("Invalid Scheme/URL."), mraidId);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Gets the default visibility state of the host view.
         *
         * @return True means the host view exists and its default visibility state is set
         */
        @Override
        @JavascriptInterface
        public boolean getDefaultVisibility() {
            // Runs on the caller's thread and returns its value directly to script instead of
            // using a callback.
            AdJsBridge host = getHost();
            boolean result = false;
            if (host != null) {
                if (host.hostViewRef != null && host.hostViewRef.get() != null) {
                    // False whenever the host bridge or view is gone, which script cannot tell
                    // apart from a false state.
                    result = host.hostViewRef.get().getDefaultVisibilityState();
                }
            }
            return result;
        }

        /**
         * Gets the device attributes when the user initiates a call.
         *
         * @param mraidId The MRAID callback id.
         */
        @Override
        @JavascriptInterface
        public void getDeviceAttributes(final String mraidId) {
                // Answers through the callback with the music stream volume, normalized by
                // VolumeMonitor, plus the dark mode flag.
                AdJsBridge host = getHost();
                if (host != null) {
                    host.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AdJsBridge actualHost = getHost();
                            if (actualHost != null) {
                                try {
                                    Context ctx = actualHost.getContext();
                                    if (ctx != null) {

                                        float volume = VolumeMonitor.getNormalizedVolume(ctx, AudioManager.STREAM_MUSIC);
                                        runStandardCallback(JsonResults.buildDeviceAttributesJson(volume, DeviceUtils.isDarkModeEnabled(ctx)), mraidId);
                                    }
                                } catch (VolumeMonitor.VolumeException ex) {
                                    runStandardCallback(JsonResults.buildErrorJson(ex.getFormattedMessage()), mraidId);
                                }
                            }
                        }
                    });
                }
        }

        /**
         * Gets the media placback requires user action status from the bridged AdView instance.
         *
         * @param mraidId The callback to execute when the action is finished.
         */
        @Override
        @JavascriptInterface
        public void getMediaPlaybackRequiresUserAction(final String mraidId) {
            // Asks the host AdView and returns its boolean through the standard callback; if the
            // view has been collected no callback is sent.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            if (actualHost.hostViewRef != null) {
                                AdView view = actualHost.hostViewRef.get();
                                if (view != null) {
                                    boolean result = view.getMediaPlaybackRequiresUserAction();
                                    runStandardCallback(JsonResults.buildBooleanResultJson(result), mraidId);
                                }
                            } else {
                                JsonResults.buildErrorJson("No instance of adView");
                            }
                        }
                    }
                });
            }
        }

        /**
         * Gets the styling data from the JsBridge.
         *
         * @param mraidId The callback to execute when the action is finished.
         */
        @Override
        @JavascriptInterface
        public void getStyling(final String mraidId) {
            // Sends the view's styling metadata as JSON when it is set, an error when it is not,
            // and nothing when the view has been collected.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            if (actualHost.hostViewRef != null) {
                                AdView view = actualHost.hostViewRef.get();
                                if (view != null) {
                                    // isStylingMetadataSet guards getStylingMetadata so the JSON
                                    // builder never sees unset metadata.
                                    if (view.isStylingMetadataSet()) {
                                        runStandardCallback(JsonResults.buildStylingJson(view.getStylingMetadata()), mraidId);
                                    } else {
                                        runStandardCallback(JsonResults.buildErrorJson("No style metadata set."), mraidId);
                                    }
                                }
                            } else {
                                runStandardCallback(JsonResults.buildErrorJson("No instance."), mraidId);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Will attempt to download the shared content into the app's external downloads directory
         *
         * @param shareType  Share Type (String)
         * @param shareTitle Title of the intent
         * @param shareText  Text of the Intent
         * @param shareUrl   URL of the content to download
         * @param mraidCallbackId The MRAID callback identifier
         */
        @Override
        public void handleDownload(final String shareType, final String shareTitle, final String shareText, final String shareUrl, final String mraidCallbackId) {
            // Called by share() and by the permission receiver, not from script directly. It
            // downloads shareUrl into the app's Downloads files directory behind a progress
            // dialog, then hands the result to runShareIntent.
            AdJsBridge host = getHost();
            if (host != null) {
                // Create the base storage location for the picture
                Context context = host.getContext();
                if (context != null) {
                    // Index 0 of getExternalFilesDirs is the primary external storage location.
                    File destination = ContextCompat.getExternalFilesDirs(host.getContext(), Environment.DIRECTORY_DOWNLOADS)[0];
                    // On success the downloaded file path replaces the URL; on error the error
                    // text is passed in the shareUrl position, and the share still runs.
                    final ImageDownloadTask downloadTask = new ImageDownloadTask(shareUrl, destination, new ImageDownloadTask.Callback() {
                        @Override
                        public void onComplete(String picturePath) {
                            runShareIntent(shareType, shareTitle, shareText, picturePath, mraidCallbackId);
                        }

                        @Override
                        public void onError(final String error) {
                            runShareIntent(shareType, shareTitle, shareText, error, mraidCallbackId);
                        }

                        @Override
                        public void onProgress(DownloadProgress progress) {
                            // Progress is applied only while the host exists and its dialog is
                            // showing, so it stops once runShareIntent or dismissProgressDialog
                            // clears the field.
                            AdJsBridge host = getHost();
                            if (host != null) {
                                if (host.progressDialog != null && host.progressDialog.isShowing()) {
                                    double downloadProgress = progress.getDownloaded();
                                    double totalAmount = progress.getTotal();
                                    // A negative downloaded or total amount means the size is
                                    // unknown, so the bar switches to indeterminate.
                                    if (downloadProgress < 0 || totalAmount < 0) {
                                        host.progressDialog.setIndeterminate(true);
                                    } else {
                                        // Downloaded is clamped to total before scaling to 0..100:
                                        // 300 of 1200 gives 25 and 1500 of 1200 gives 100. With
                                        // total 0 the ratio is NaN, and the int cast makes it 0.
                                        double actualProgress = Math.min(downloadProgress, totalAmount);
                                        int percent = (int) ((actualProgress / totalAmount) * 100);
                                        host.progressDialog.setIndeterminate(false);
                                        host.progressDialog.setProgress(percent);
                                        host.progressDialog.setMax(100);
                                    }
                                }
                            }
                        }
                    });
                    // Dialog and download start only when the host view has a parent; otherwise
                    // nothing happens and no callback is sent.
                    Context attachedContext = host.getAttachedContext();
                    if (attachedContext != null) {
                        host.progressDialog = PictureSaver.createProgressDialog(attachedContext, new PictureSaver.ProgressDialogListener() {
                            @Override
                            public void onCancel() {
                                // Cancelling the dialog asks the download task to stop without
                                // interrupting it, and none of the task's callbacks is forced
                                // here.
                                downloadTask.cancel(false);
                            }
                        }, "Preparing content. Please wait...", "Cancel");
                        // The dialog is shown before execute so the first progress update finds it
                        // showing.
                        host.progressDialog.show();
                        downloadTask.execute();
                    }

                }
            }
        }

        /**
         * Gets the visible state from the JsBridge.
         *
         * @return True means the instance is visible. False means otherwise.
         */
        @Override
        @JavascriptInterface
        public boolean isVisible() {
            // Like getDefaultVisibility, this is a synchronous answer on the caller's thread; it
            // reports the host view's last recorded state, or false when the view is gone.
            AdJsBridge host = getHost();
            boolean result = false;
            if (host != null) {
                if (host.hostViewRef != null && host.hostViewRef.get() != null) {
                    result = host.hostViewRef.get().getLastVisibleState();
                }
            }
            return result;
        }

        @Override
        public void onScrollDataEvent(final String scrollData) {
            // The count is read on the calling thread; with no scroll subscribers nothing is
            // posted.
            AdJsBridge host = getHost();
            if (host != null) {
                if (host.scrollSubscriberCount > 0) {
                    host.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyScrollListeners(scrollData);
                        }
                    });
                }
            }
        }

        /*
         * Registers a Creative by its creative ID ("ctg")
         * @param data
         * @param mraidId The MRAID callback identifier
         */
        @Override
        @JavascriptInterface
        public void registerCreative(final String data, final String mraidId) {
            // Without a callback id no result could be reported, so the call returns with no
            // effect.
            if (TextUtils.isEmpty(mraidId)) {
                // There's no point in registering the creative, because we won't be able to make a callback!
                return;
            }

            AdJsBridge host = getHost();
            // Nothing is reported when the bridge or view is gone, not even an error.
            if (host != null && host.hostViewRef != null) {
                if (host.hostViewRef.get() != null) {
                    String error = null;
                    try {
                        // data must be a JSON object with a non-empty "ctg"; a missing key reads
                        // as "" and produces the required-field error.
                        JSONObject obj = new JSONObject(data);
                        final String ctg = obj.optString("ctg");
                        if (TextUtils.isEmpty(ctg)) {
                            error = "The Creative ID (\\\"ctg\\\") is required for registration.";
                        } else {
                            // The creative ID is wrapped in a ValueHolder, the type
                            // setRegistrationAttributes takes.
                            final ValueHolder creativeId = new ValueHolder();
                            creativeId.setValue(ctg);

                            // Registration and the success callback run together on the main
                            // thread; success is reported even if the view was collected before
                            // the runnable ran.
                            host.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    AdJsBridge actualHost = getHost();
                                    if (actualHost != null) {
                                        if (actualHost.hostViewRef != null) {
                                            final AdView view = actualHost.hostViewRef.get();
                                            if (view != null) {
                                                view.setRegistrationAttributes(creativeId);
                                            }
                                        }
                                        runStandardCallback(JsonResults.buildSuccessJson(), mraidId);
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // A malformed JSON string ends here, and the parser's message becomes the
                        // error text.
                        error = ex.getMessage();
                    }
                    // The error callback is posted separately, so it can only run after the caller
                    // returns.
                    if (error != null) {
                        final String fError = error;
                        host.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                runStandardCallback(JsonResults.buildErrorJson(fError), mraidId);
                            }
                        });
                    }
                }
            }
        }

        /*
         * Passes the requested bounds to the AdView's resize callback
         * @param positionAttributes  JSON with the requested bounds
         * @param sizingAttributes    JSON with the resize attributes
         * @param mraidId             The id of the callback to run when we get a result
         */
        @Override
        @JavascriptInterface
        public void requestNewBounds(String positionAttributes, String sizingAttributes, final String mraidId) {
            // Without a callback id the request is ignored, since no answer could reach the
            // creative.
            if (TextUtils.isEmpty(mraidId)) return;

            AdJsBridge host = getHost();
            if (host != null) {
                if (host.hostViewRef != null && host.hostViewRef.get() != null) {
                    final AdView view = host.hostViewRef.get();
                    // Every failure is reported through sendNewBoundsCallback with a fixed message
                    // and null bounds before returning.
                    if (!view.isAdResizeCallbackSet()) {
                        host.sendNewBoundsCallback(false, "AdResizeCallback not set.", null, mraidId);
                        return;
                    }

                    final ResizeBounds bounds = new ResizeBounds();
                    final ResizeAttributes attributes = new ResizeAttributes();
                    // Both JSON strings must parse; any Throwable, including a null argument,
                    // produces a single combined parse failure.
                    try {
                        bounds.parseFromJson(positionAttributes);
                        attributes.parseFromJson(sizingAttributes);
                    } catch (Throwable e) {
                        host.sendNewBoundsCallback(false, "Could not parse bounds or attributes.", null, mraidId);
                        return;
                    }

                    // Runs on the caller's thread, not the main thread, and passes the callback id
                    // to the AdView's resize callback along with the parsed bounds and the
                    // animation flag.
                    view.invokeAdResizeCallback(bounds, attributes.isResizeAnimation(), mraidId);
                } else {
                    // Reached when the view reference is null or its view was collected.
                    host.sendNewBoundsCallback(false, "AdView instance lost.", null, mraidId);
                }
            }
        }

        /**
         * Runs the custom sharing logic
         *
         * @param shareType     Share Type (String)
         * @param shareTitle    Title of the intent
         * @param shareText     Text of the Intent
         * @param shareUrl      URL or path of the shared content
         * @param mraidCallback The MRAID callback identifier
         */
        @Override
        public void runShareIntent(String shareType, String shareTitle, String shareText, String shareUrl, String mraidCallback) {
            // Closes any download progress dialog first, because this method ends both the direct
            // and the download share paths.
            AdJsBridge host = getHost();
            if (host != null) {
                if (host.progressDialog != null && host.progressDialog.isShowing()) {
                    host.progressDialog.dismiss();
                }
                host.progressDialog = null;
                Context ctx = host.getContext();
                if (ctx != null) {
                    Intent intent;
                    // Types match case-insensitively, so "MAIL" selects the mail intent. The
                    // facebook intent is built without the title.
                    if ("text".equalsIgnoreCase(shareType)) {
                        intent = ShareIntents.createTextShareIntent(ctx, shareTitle, shareText, shareUrl);
                    } else if ("mail".equalsIgnoreCase(shareType)) {
                        intent = ShareIntents.createMailShareIntent(ctx, shareTitle, shareText, shareUrl);
                    } else if ("twitter".equalsIgnoreCase(shareType)) {
                        intent = ShareIntents.createTwitterShareIntent(ctx, shareTitle, shareText, shareUrl);
                    } else if ("facebook".equalsIgnoreCase(shareType)) {
                        intent = ShareIntents.createFacebookShareIntent(ctx, shareText, shareUrl);
                    } else {
                        // An unrecognized non-null type is rejected, while a null type falls back
                        // to the generic share intent.
                        if (shareType != null) {
                            runStandardCallback(JsonResults.buildErrorJson("Service unknown."), mraidCallback);
                            return;
                        } else {
                            intent = ShareIntents.createGenericShareIntent(shareTitle, shareText, shareUrl);
                        }
                    }
                    // Success means the activity started, not that the user completed the share; a
                    // failure to start reports "Service unavailable."
                    try {
                        ctx.startActivity(intent);
                        runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                    } catch (Exception ex) {
                        runStandardCallback(JsonResults.buildErrorJson("Service unavailable."), mraidCallback);
                    }
                }
            }
        }

        /**
         * Validates on the main thread: missing text is checked first, then the date, each
         * reported as its own error.
         */
        @Override
        @JavascriptInterface
        public void scheduleLocalNotification(final String text, final String encodedDate, final String mraidCallback) {
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            if (TextUtils.isEmpty(text)) {
                                runStandardCallback(JsonResults.buildErrorJson("Notification text missing."), mraidCallback);
                                return;
                            }
                            // The date must be an HTTP date string; null or unparsable input
                            // yields null and an error callback.
                            Date dateTime = DeviceUtils.parseHttpDate(encodedDate);
                            if (dateTime == null) {
                                runStandardCallback(JsonResults.buildErrorJson("Notification date missing or invalid."), mraidCallback);
                                return;
                            }
                            Context ctx = actualHost.getContext();
                            if (ctx != null) {
                                // The notification is stored asynchronously. scheduleLocalNotification and the
                                // success callback do not wait for it.
                                new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
                                    // The record is stored with the raw encodedDate, which
                                    // addNotification filters later against the current time.
                                    @Override
                                    public void onResult(Void value) {
                                        if (actualHost != null) {
                                            actualHost.addNotification(text, encodedDate);
                                        }
                                    }
                                });
                                // Scheduling and the success callback do not wait for the stored
                                // record, and with no Context neither runs nor is any callback
                                // sent.
                                DeviceUtils.scheduleLocalNotification(ctx, text, dateTime);
                                runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Sends the last scroll data state to the given callback
         *
         * @param mraidCallback MRAIDCallback to execute when the call is finished
         */
        @Override
        @JavascriptInterface
        public void sendScrollDataEvent(final String mraidCallback) {
            // Returns the stored scroll JSON as-is as the callback parameters, or an error if
            // updateScrollData has not run yet.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {

                            if (actualHost.lastScrollData != null) {
                                runStandardCallback(actualHost.lastScrollData, mraidCallback);
                            } else {
                                runStandardCallback(JsonResults.buildErrorJson("No last scroll state."), mraidCallback);
                            }
                        }
                    }
                });
            }
        }

        /**
         * @param touchIgnoreZones  The touch ignore zones being set from the bridged AdView
         * @param mraidCallback     The MRAID callback to execute when the action is finished
         */
        @Override
        @JavascriptInterface
        public void setTouchIgnoreZones(final String touchIgnoreZones, final String mraidCallback) {
            // Parses and applies the zones on the main thread; nothing is sent if the view was
            // collected.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            if (actualHost.hostViewRef != null) {
                                AdView view = actualHost.hostViewRef.get();
                                if (view != null) {
                                    try {

                                        // Valid input replaces the view's zones and reports true.
                                        List<TouchIgnoreZone> zones = actualHost.parseTouchIgnoreZones(touchIgnoreZones);
                                        view.setTouchIgnoreZones(zones);
                                        runStandardCallback(JsonResults.buildBooleanResultJson(true), mraidCallback);
                                    } catch (JSONException e) {
                                        // On invalid JSON the view's zones are cleared to an empty
                                        // list, so a bad update never leaves old zones in place,
                                        // and the error callback also carries false.
                                        view.setTouchIgnoreZones(new ArrayList<TouchIgnoreZone>());
                                        runStandardCallback(JsonResults.buildErrorWithResultJson(e.getMessage(), false), mraidCallback);
                                    }
                                }
                            } else {
                                JsonResults.buildErrorJson("No instance of adView");
                            }
                        }
                    }
                });
            }
        }

        /**
         * Makes the background of the AdView transparent.
         *
         * @param mraidCallback Is the MRAID callback.
         */
        @Override
        @JavascriptInterface
        public void setWindowTransparent(final String mraidCallback) {
            // Makes the host view's background transparent and reports success; nothing is sent if
            // the view was collected.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            if (actualHost.hostViewRef != null) {
                                AdView view = actualHost.hostViewRef.get();
                                if (view != null) {
                                    view.setBackgroundTransparent();
                                    runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                                }
                            } else {
                                runStandardCallback(JsonResults.buildErrorJson("No instance of adView."), mraidCallback);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Displays the native sharing UI
         *
         * @param shareType  Share Type (String)
         * @param shareTitle Title of the intent
         * @param shareText  Text of the Intent
         * @param shareUrl   URL of the content to download
         */
        @Override
        @JavascriptInterface
        public void share(final String shareType, final String shareTitle, final String shareText, final String shareUrl, final String callback) {
            // Rejects a share with no title, text or URL. Without a URL it shares text directly;
            // with one it needs an attached host view and downloads the content first, possibly
            // after a storage permission prompt.
            AdJsBridge host = getHost();
            if (host != null) {

                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            if (TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(shareText) && TextUtils.isEmpty(shareUrl)) {
                                runStandardCallback(JsonResults.buildErrorJson("No data to share."), callback);
                                return;
                            }
                            if (!TextUtils.isEmpty(shareUrl)) {
                                // Checked before any download because handleDownload needs the
                                // parent's Context for its progress dialog.
                                if (actualHost.getAttachedContext() == null) {
                                    runStandardCallback(JsonResults.buildErrorJson("AdView is not attached to window."), callback);
                                    return;
                                }
                                Context actualCtx = actualHost.getContext();
                                if (actualCtx != null) {
                                    boolean allowNativePermission = false;
                                    try {
                                        // The SDK singleton decides whether a native permission
                                        // prompt may be shown; an exception leaves this false.
                                        allowNativePermission = VerveAdSDK.instance().handleStoragePermission(actualHost.getContext());
                                    } catch (Exception ex) {
                                        // Without an answer the permission is not requested
                                    }
                                    // The prompt is used only before Android N, without write
                                    // storage permission and when the SDK allows it; in every
                                    // other case, including missing permission without that
                                    // allowance, the download starts directly.
                                    if (!DeviceUtils.isAndroidNougatOrLater() && !PermissionHelper.hasWriteStorage(actualCtx) && allowNativePermission) {
                                        // Workflow is as follows
                                        // 1) Register the share receiver
                                        // 2) Prompt for info
                                        // 3) Catch results, and bring us back to the download or share if we have permission
                                        // 4) Unregister the share receiver
                                        actualHost.registerShareReceiver();
                                        // The receiver exists only after registerShareReceiver, so
                                        // the share parameters are stored after registering and
                                        // before the prompt.
                                        actualHost.shareReceiver.setShareType(shareType);
                                        actualHost.shareReceiver.setShareTitle(shareTitle);
                                        actualHost.shareReceiver.setShareText(shareText);
                                        actualHost.shareReceiver.setShareUrl(shareUrl);
                                        actualHost.shareReceiver.setCallbackId(callback);
                                        // The request code passed here is the one the share
                                        // receiver compares in onReceive.
                                        PermissionHelper.requestPermission(actualCtx.getApplicationContext(), PermissionType.WRITE_STORAGE, 60003);
                                    } else {
                                        handleDownload(shareType, shareTitle, shareText, shareUrl, callback);
                                    }
                                }
                            } else {
                                // The null URL lets the chosen share intent carry only type, title
                                // and text.
                                runShareIntent(shareType, shareTitle, shareText, null, callback);
                            }
                        }
                    }
                });

            }
        }

        /**
         * This will start the changes related to volume changes and fire the listeners if registered
         *
         * @param mraidCallback Is the MRAID callback.
         */
        @Override
        @JavascriptInterface
        public void subscribeDeviceAttributesListener(final String mraidCallback) {
            // The success callback is posted before the observer is set up, so it reports the
            // subscription, not a volume value.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                    }
                });
                // The observer is registered only on the first subscription; later ones just raise
                // the count.
                if (host.deviceAttributesSubscriberCount == 0) {
                    Context ctx = host.getContext();
                    if (ctx != null) {
                        final Context listenerContext = ctx;
                        // The listener captures the Context used for registration and reads the
                        // dark mode flag from it on each volume change.
                        host.deviceAttributesHelper.registerObserver(ctx, AudioManager.STREAM_MUSIC, new VolumeMonitor.VolumeListener() {
                            @Override
                            public void onVolumeChanged(int stream, final float ratio) {
                                AdJsBridge host = getHost();
                                if (host != null) {
                                    host.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdJsBridge actualHost = getHost();
                                            if (actualHost != null) {
                                                // The count is checked again on the main thread, so
                                                // changes that arrive after the last unsubscribe are
                                                // dropped.
                                                if (actualHost.deviceAttributesSubscriberCount > 0) {
                                                    String json = JsonResults.buildVolumeSettingsJson(ratio, DeviceUtils.isDarkModeEnabled(listenerContext));
                                                    notifyDeviceAttributes(json);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                // Incremented on the calling thread even when no Context was available to register
                // the observer.
                ++host.deviceAttributesSubscriberCount;
            }
        }

        /**
         * This will start the changes related to scroll changes and fire the listeners if registered
         *
         * @param callback Is the MRAID callback.
         */
        @Override
        @JavascriptInterface
        public void subscribeScrollDataListener(final String callback) {
            // Only the counter changes; scroll data itself is pushed by updateScrollData once the
            // count is above zero.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        runStandardCallback(JsonResults.buildSuccessJson(), callback);
                    }
                });
                ++host.scrollSubscriberCount;
            }
        }

        /**
         * @param mraidCallback The MRAID callback to execute when the action is finished
         */
        @Override
        @JavascriptInterface
        public void subscribeVisibilityChangeListener(final String mraidCallback) {
            // After the success callback, listeners receive the view's current last visible state
            // right away, so a new subscriber does not wait for the next change.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            WeakReference<AdView> ref = actualHost.hostViewRef;
                            runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                            if (ref != null) {
                                AdView view = ref.get();
                                if (view != null) {
                                    notifyVisibility(JsonResults.buildVisibilityStateJson(view.getLastVisibleState()));
                                }
                            }
                        }
                    }
                });
                // The loop start is requested on every subscription, not only the first.
                ++host.visibilitySubscriberCount;
                if (host.visibilityListener != null && host.visibilitySubscriberCount > 0) {
                    host.visibilityListener.startVisibilityLoop();
                }
            }
        }

        /**
         * This will stop the changes related to volume changes.
         *
         * @param mraidCallback Is the MRAID callback.
         */
        @Override
        @JavascriptInterface
        public void unsubscribeDeviceAttributesListener(final String mraidCallback) {
            // The success callback is posted regardless of the current count.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                    }
                });
                // With two subscribers one unsubscribe leaves 1 and keeps the observer; the next
                // makes 0 and unregisters it.
                --host.deviceAttributesSubscriberCount;
                // The volume observer is unregistered once no subscribers remain.
                if (host.deviceAttributesSubscriberCount == 0) {
                    Context ctx = host.getContext();
                    if (ctx != null) {
                        host.deviceAttributesHelper.unregisterObserver(ctx);
                    }
                }
            }
        }

        /**
         * This will stop the changes related to scroll changes and unregister the volume observer
         * when there are no device attributes subscribers.
         *
         * @param mraidCallback Is the MRAID callback.
         */
        @Override
        @JavascriptInterface
        public void unsubscribeScrollDataListener(final String mraidCallback) {
            // Lowers only the scroll count; the volume check below uses the device attribute
            // count, which this call leaves unchanged.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                    }
                });
                --host.scrollSubscriberCount;
                // The volume observer is also removed here when no device attribute subscribers
                // remain, as well as in unsubscribeDeviceAttributesListener and releaseDeviceAttributes.
                if (host.deviceAttributesSubscriberCount == 0) {
                    Context ctx = host.getContext();
                    if (ctx != null) {
                        host.deviceAttributesHelper.unregisterObserver(ctx);
                    }
                }
            }
        }

        /**
         * @param mraidCallback The MRAID callback to execute when the action is finished
         */
        @Override
        @JavascriptInterface
        public void unsubscribeVisibilityChangeListener(final String mraidCallback) {
            // Like the other unsubscribes, success is reported without checking whether a
            // subscription existed.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        runStandardCallback(JsonResults.buildSuccessJson(), mraidCallback);
                    }
                });
                --host.visibilitySubscriberCount;
                // Stops the loop once the count is zero or below, mirroring the start on every
                // subscribe.
                if (host.visibilityListener != null && host.visibilitySubscriberCount < 1) {
                    host.visibilityListener.stopVisibilityLoop();
                }
            }
        }

        /**
         * Gets the User's location.
         * <p/>
         * Uses the cached location when one was supplied, otherwise builds it.
         * If no location is available, the callback gets an error.
         *
         * @param callback Is the MRAID call.
         */
        @Override
        @JavascriptInterface
        public void userLocation(final String callback) {
            // Answers on the main thread with either the cached JSON or a freshly built one, and
            // with an error when the chosen value is null.
            AdJsBridge host = getHost();
            if (host != null) {
                host.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdJsBridge actualHost = getHost();
                        if (actualHost != null) {
                            String json;
                            if (actualHost.useCachedLocation) {
                                json = actualHost.cachedLocation;
                            } else {
                                Context ctx = actualHost.getContext();
                                // Passes the bridge's Context and null to buildLocationJson; a
                                // null result becomes the "No location available." error.
                                json = JsonResults.buildLocationJson(ctx, null);
                            }
                            if (json != null) {
                                runStandardCallback(json, callback);
                            } else {
                                runStandardCallback(JsonResults.buildErrorJson("No location available."), callback);
                            }
                        }
                    }
                });
            }
        }


        /**
         * Will send a callback back to the Mraid Web View that has the Device Attributes information in the Callback.
         */
        final void notifyDeviceAttributes(String deviceAttributesJson) {
            // Runs on the caller's thread; the volume listener calls it only from the main thread.
            AdJsBridge host = getHost();
            if (host != null) {
                MraidWebView view = host.webView;
                try {
                    if (!view.isDestroyed()) {
                        if (deviceAttributesJson != null) {
                            String javascript = String.format("javascript:vrvsdk.executeDeviceAttributesListeners('%s');", deviceAttributesJson);
                            // Tabs and newlines become spaces so the JSON fits on the single line
                            // of the javascript: URL. A NullPointerException is swallowed so a
                            // failed notification does not reach the caller.
                            view.loadUrl(javascript.replace('\t', ' ').replace('\n', ' '));
                        }
                    }
                } catch (NullPointerException npe) {
                }
            }
        }

        /**
         * Notifies the visibility change listeners of the creative
         *
         * @param json JSON string representing the visibility state
         */
        private void notifyVisibility(final String json) {
            // Called only from the runnable in subscribeVisibilityChangeListener, so it runs on
            // the main thread.
            AdJsBridge host = getHost();
            if (host != null) {
                MraidWebView view = host.webView;
                try {
                    if (!view.isDestroyed()) {
                        if (json != null) {
                            String javascript = String.format("javascript:vrvsdk.executeVisibilityChangeListeners('%s');", json);
                            view.loadUrl(javascript.replace('\t', ' ').replace('\n', ' '));
                        }
                    }
                } catch (NullPointerException npe) {
                }
            }
        }

        /**
         * Null once the outer AdJsBridge has been collected; every caller checks for that.
         */
        final AdJsBridge getHost() {
            return hostRef.get();
        }

        /**
         * Runs the callback
         *
         * @param params    The JSON snippet to return
         * @param mraidCallback JavaScript MRAID callback
         */
        final void runStandardCallback(String params, String mraidCallback) {
            // Sends nothing when the host is gone, the view is destroyed, the callback id is empty
            // or params is null. For params P and id cb3 it runs
            // executeStandardCallback('P','cb3') with tabs and newlines flattened to spaces.
            AdJsBridge host = getHost();
            if (host != null) {
                try {
                    MraidWebView view = host.webView;
                    if (!view.isDestroyed()) {
                        if (!TextUtils.isEmpty(mraidCallback) && params != null) {
                            String javascript = String.format("javascript:vrvsdk.executeStandardCallback('%s','%s');", params, mraidCallback);
                            view.loadUrl(javascript.replace('\t', ' ').replace('\n', ' '));
                        }
                    }
                } catch (NullPointerException npe) {
                }
            }
        }

        /**
         * Notifies all scroll data listeners of the new scroll data state
         *
         * @param json JSON string representing the scroll data
         */
        private void notifyScrollListeners(String json) {
            // Called from the runnable posted by onScrollDataEvent, so it always runs on the main
            // thread.
            AdJsBridge host = getHost();
            if (host != null) {
                MraidWebView view = host.webView;
                try {
                    if (!view.isDestroyed()) {
                        if (json != null) {
                            String javascript = String.format("javascript:vrvsdk.executeScrollEventListeners('%s');", json);
                            // Uses the same single-line flattening as the other notifiers, and the
                            // same handling of a destroyed view or a NullPointerException.
                            view.loadUrl(javascript.replace('\t', ' ').replace('\n', ' '));
                        }
                    }
                } catch (NullPointerException npe) {
                }
            }
        }
    }
}
