/*
 * Connects the MRAID JavaScript calls made by an ad page in a WebView to native Android behaviour,
 * and sends MRAID events back to the page as javascript: URLs. JsBridge is wrapped in
 * RateLimitedMraid and injected under BRIDGE_NAME. Each bridge method re-resolves the controller
 * through a weak reference, checks the current state and placement type, then calls controller
 * helpers that post view and JavaScript work to the main thread. The controller holds the shared
 * state: the STATE_* value, the viewable flag, size and position snapshots taken by updateSizes
 * and refreshPosition, and the properties objects. The first bridge call fires the ready listener,
 * and onReady computes sizes before sending the JavaScript ready event.
 */
package com.garrotor.advert.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdView;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.MraidBridge;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.action.CapabilityHandler;
import com.garrotor.advert.internal.action.DownloadController;
import com.garrotor.advert.internal.action.PictureSaver;
import com.garrotor.advert.internal.intent.BrowserUrlHandler;
import com.garrotor.advert.internal.intent.ExternalIntent;
import com.garrotor.advert.internal.intent.SmsUrlHandler;
import com.garrotor.advert.internal.intent.UrlHandler;
import com.garrotor.advert.internal.intent.UrlHandlerChain;
import com.garrotor.advert.internal.intent.VideoIntent;
import com.garrotor.advert.internal.properties.CalendarEvent;
import com.garrotor.advert.internal.properties.Dimensions;
import com.garrotor.advert.internal.properties.ExpandProperties;
import com.garrotor.advert.internal.properties.OrientationListener;
import com.garrotor.advert.internal.properties.OrientationProperties;
import com.garrotor.advert.internal.properties.Position;
import com.garrotor.advert.internal.properties.ResizeProperties;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.permissions.PermissionType;
import com.garrotor.advert.permissions.RequestPermissionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Java side of the MRAID JS interface.
 */
@SuppressWarnings("unused")
public class MraidController implements RateLimitedMraid.FirstCallListener {

  /**
   * Callbacks to whatever hosts the ad. It is held only weakly through setHost, so every use first
   * checks for null. getHostContext is preferred over the ad view parent's context when intents
   * are launched, and onHostClosed runs on the main thread from notifyHostClosed.
   */
  public interface Host {

    /**
     * Sets whether custom close button should be displayed
     *
     * @param useCustomClose Whether to use custom close button
     */
    void setCustomClose(boolean useCustomClose);

    /**
     * Called when the MRAID ad is closed.
     */
    void onHostClosed();

    /**
     * Provides context to be used for intent launching.
     *
     * @return A Context to be used for intent launching
     */
    Context getHostContext();

  }

  /**
   * Callback for ready event.
   */
  public interface ReadyListener {
    /**
     * Fired at most once, from notifyReady, on the first bridge call or through fireReady;
     * readyFired blocks any repeat.
     */
    void onReady();
  }

  /**
   * JavaScript-facing implementation of the MRAID calls. Each method resolves the controller first
   * and gives an empty or no-op result once it has been collected. The synchronized methods lock
   * the bridge instance, so calls arriving on the WebView's JavaScript thread are serialized
   * against each other; synchronized controller methods lock the controller separately.
   */
  private static class JsBridge implements MraidBridge {

    /*
     * The controller is held weakly so that the bridge does not keep it alive. Once it is gone,
     * all calls are ignored.
     */
    private final WeakReference<MraidController> owner;

    /**
     * Only the controller constructor creates this bridge, passing itself, and it wraps the bridge
     * in RateLimitedMraid before exposing it.
     */
    JsBridge(MraidController owner) {
      this.owner = new WeakReference<>(owner);
    }

    /**
     * Returns null once the controller has been garbage collected; every caller must handle that.
     */
    @Nullable
    private MraidController getOwner() {
      return owner.get();
    }

    /**
     * Close is ignored while loading or hidden and for placement type 2. Placement type 1 moves to
     * hidden. For the other types an expanded or resized ad returns to default, while a default ad
     * only has its size and viewability re-sent.
     */
    @Override
    @JavascriptInterface
    public synchronized void close() {
      MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // State and placement are read once into locals, so the checks below work on a single
      // snapshot.
      final int state = controller.state;
      final int placementType = controller.placementType;

      if (state == STATE_LOADING || state == STATE_HIDDEN) {
        return;
      }
      // placement type 2 ignores close
      if (placementType == 2) {
        return;
      }


      // placement type 1 is hidden on close
      if (placementType == 1) {
        // Host and view close callbacks are posted first. changeState then queues the JavaScript
        // "hidden" event, updateViewable turns viewability off, and the listener finally receives
        // onClose(HIDDEN).
        controller.notifyHostClosed();
        controller.changeState(STATE_HIDDEN);
        controller.updateViewable();
        controller.notifyClosed(STATE_HIDDEN);
        return;
      }

      // Example: a resized ad posts the host close, switches to default, emits a stateChange with
      // "default", and calls onClose(DEFAULT). A default ad skips this block.
      if (state != STATE_DEFAULT) {
        controller.notifyHostClosed();
        controller.changeState(STATE_DEFAULT);
        controller.notifyClosed(STATE_DEFAULT);
      }

      // Sends the ad view's own pixel size, converted to dips in notifySizeChanged, so the
      // creative learns its restored size. updateViewable runs again here to cover the default
      // case, where changeState was not called.
      AdView view = controller.adView.get();
      if (view != null) {
        controller.notifySizeChanged(view.getWidth(), view.getHeight());
        controller.updateViewable();
      }

    }

    @Override
    @JavascriptInterface
    public synchronized void createCalendarEvent(String parametersJson) {
      final MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // The capability check comes first, so an unsupported device gets an MRAID error event
      // rather than an exception.
      if (!controller.capabilities.canAddCalendarEvent()) {
        controller.notifyError("Calendar is not supported", "createCalendarEvent");
        return;
      }

      // Any Throwable from parsing the JSON or starting the calendar activity lands in the catch
      // and is reported with its message. Leave-application fires only after startActivity returns
      // normally.
      CalendarEvent calendar = new CalendarEvent();
      try {
        calendar.parseJson(parametersJson);
        controller.getActivityContext().startActivity(calendar.toCalendarIntent());
        controller.notifyLeaveApplication();
      } catch (Throwable e) {
        controller.notifyError(e.getMessage(), "createCalendarEvent");
      }
    }

    @Override
    @JavascriptInterface
    public synchronized void expand() {
      // Delegates with a null URL, which is passed as-is to AdView.expand.
      expand(null);
    }

    @Override
    @JavascriptInterface
    public synchronized void expand(String urlToLoad) {
      final MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // Posted to the main thread because AdView.expand works on views. The controller is looked
      // up again inside the runnable because it may be collected before the runnable runs.
      controller.postToMain(new Runnable() {
        @Override
        public void run() {
          MraidController controller = getOwner();
          if (controller == null || controller.adView == null || controller.adView.get() == null) {
            return;
          }

          AdView view = controller.adView.get();
          final int state = controller.state;
          final int placement = controller.placementType;

          // Only the default and resized states can expand. The state is re-read on the main
          // thread, so whichever close or expand runs first there decides the outcome.
          if (state == STATE_LOADING || state == STATE_EXPANDED_BACKUP || state == STATE_EXPANDED || state == STATE_HIDDEN) {
            return;
          }

          // placement types 1 and 2 cannot be expanded
          if (placement == 1 || placement == 2) {
            return;
          }

          // The state changes only when the view reports success; a false return leaves the state
          // and the page untouched.
          if (view.expand(urlToLoad)) {
            controller.changeState(STATE_EXPANDED);
          }
        }
      });
    }

    @Override
    @JavascriptInterface
    public String getVersion() {
      // A constant reported to the creative, whether or not the controller still exists.
      return "2.0";
    }

    @Override
    @JavascriptInterface
    public synchronized String getCurrentPosition() {
      // Returns an empty string, never null, when the controller is gone, when getCurrentPosition
      // returns null, or when JSON generation fails.
      MraidController controller = getOwner();
      if (controller != null) {
        try {
          Position position = controller.getCurrentPosition();
          if (position != null) {
            return position.toJson();
          }
        } catch (JSONException e) {
          // falls through to the empty result
        }
      }
      return "";
    }

    @Override
    @JavascriptInterface
    @Nullable
    public synchronized String getDefaultPosition() {
      MraidController controller = getOwner();
      if (controller == null) {
        return "";
      }

      // defaultPosition is set only asynchronously by refreshPosition, after updateSizes has
      // filled screenRect. Calls made before that get an error event and a null result.
      if (controller.defaultPosition == null) {
        controller.notifyError("called before mraid is ready", "getDefaultPosition");
        return null;
      }
      try {
        return controller.defaultPosition.toJson();
      } catch (JSONException e) {
        return "";
      }
    }

    @Override
    @JavascriptInterface
    public synchronized String getExpandProperties() {
      MraidController controller = getOwner();
      if (controller == null) {
        return "";
      }

      ExpandProperties properties;
      try {
        // getExpandProperties throws IllegalStateException while loading, after posting its own
        // error event. This catch then posts a second error with this message and returns an empty
        // string.
        properties = controller.getExpandProperties();
      } catch (Exception e) {
        controller.notifyError("called while ad is still in loading state", "getExpandProperties");
        return "";
      }

      try {
        return properties.toJson();
      } catch (JSONException e) {
        controller.notifyError("parsing properties failed", "getExpandProperties");
      }

      return "";
    }

    @Override
    @JavascriptInterface
    @Nullable
    public synchronized String getMaxSize() {
      MraidController controller = getOwner();
      if (controller == null) {
        return "";
      }

      // maxSize is filled by updateSizes, which runs from onReady and from onSizeChanged once past
      // loading. It is null before that.
      if (controller.maxSize == null) {
        controller.notifyError("called before mraid is ready", "getMaxSize");
        return null;
      }
      try {
        return controller.maxSize.toJson();
      } catch (JSONException e) {
        return "";
      }
    }

    @Override
    @JavascriptInterface
    public synchronized String getOrientationProperties() {
      MraidController controller = getOwner();
      if (controller == null) {
        return "";
      }

      try {
        // orientationProperties is created in the constructor by initOrientation and never
        // reassigned, so only serialization can fail here.
        return controller.orientationProperties.toJson();
      } catch (JSONException e) {
        controller.notifyError("parsing properties failed", "getOrientationProperties");
      }
      return "";
    }

    @Override
    @JavascriptInterface
    public synchronized String getPlacementType() {
      MraidController controller = getOwner();
      if (controller == null) {
        return "";
      }

      // Only 0 maps to "inline"; every other value, including 1 and 2, reports "interstitial".
      return controller.placementType == 0 ? INLINE : INTERSTITIAL;
    }

    @Override
    @JavascriptInterface
    public synchronized String getResizeProperties() {
      MraidController controller = getOwner();
      if (controller == null) {
        return "";
      }

      // Stays null until setResizeProperties parses successfully; there is no default to fall back
      // on.
      ResizeProperties properties = controller.resizeProperties;

      if (properties == null) {
        controller.notifyError("Resize properties has never been setted", "getResizeProperties");
        return "";
      }

      try {
        return properties.toJson();
      } catch (JSONException e) {
        controller.notifyError("generating json failed", "getResizeProperties");
        return "";
      }
    }

    @Override
    @JavascriptInterface
    @Nullable
    public synchronized String getScreenSize() {
      MraidController controller = getOwner();
      if (controller == null) {
        return "";
      }

      // Filled alongside maxSize in updateSizes; null before the first size calculation.
      if (controller.screenSize == null) {
        controller.notifyError("called before mraid is ready", "getScreenSize");
        return null;
      }
      try {
        return controller.screenSize.toJson();
      } catch (JSONException e) {
        return "";
      }
    }

    @Override
    @JavascriptInterface
    public synchronized String getState() {
      MraidController controller = getOwner();
      // stateName maps both expanded constants to "expanded" and any unknown value to "loading".
      return controller == null ? "" : controller.stateName(controller.state);
    }

    @Override
    @JavascriptInterface
    public synchronized boolean isViewable() {
      MraidController controller = getOwner();
      // Returns the last value passed through setViewable, which is false until viewability is
      // first calculated.
      return controller != null && controller.viewable;
    }

    @Override
    @JavascriptInterface
    public void onAddEventListener() {
      // no-op
    }

    @Override
    @JavascriptInterface
    public void onRemoveEventListener() {
      // no-op
    }

    @Override
    @JavascriptInterface
    public synchronized void open(String url) {
      MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // With no host context and no attached parent view, the URL is dropped without an error
      // event.
      Context context = controller.getActivityContext();
      if (context == null) {
        return;
      }

      // The listener re-resolves the controller because a handler may finish after this call has
      // returned.
      UrlHandler.Listener listener = new UrlHandler.Listener() {
        @Override
        public void onFinished() {
          MraidController controller = getOwner();
          if (controller == null) {
            return;
          }
          controller.notifyLeaveApplication();
        }
      };

      // Handlers are added in order: SMS, external intent, video, then the browser for web pages.
      // When the handling handler finishes, the leave-application callback fires.
      UrlHandlerChain chain = new UrlHandlerChain();

      chain.addHandler(new SmsUrlHandler(context, listener));
      chain.addHandler(new ExternalIntent(context, listener));
      chain.addHandler(new VideoIntent(context, listener));
      chain.addHandler(new BrowserUrlHandler(context, listener));

      chain.handleUrl(url);
    }

    @Override
    @JavascriptInterface
    public synchronized void playVideo(String uri) {
      MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // A null URI is reported before Uri.parse runs.
      if (uri == null) {
        controller.notifyError("URI is undefined", "playVideo");
        return;
      }

      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), "video/*");
        controller.getActivityContext().startActivity(intent);
        controller.notifyLeaveApplication();
      } catch (Exception e) {
        controller.notifyError("Video cannot be played", "playVideo");
      }
    }

    @Override
    @JavascriptInterface
    public synchronized void resize() {
      final MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // Unlike expand, resize runs all its checks synchronously on the calling thread; only the
      // view change is posted.
      if (controller.adView == null || controller.adView.get() == null) {
        return;
      }

      final AdView view = controller.adView.get();
      final int state = controller.state;
      final int placement = controller.placementType;

      if (state == STATE_LOADING || state == STATE_HIDDEN) {
        return;
      }

      // placement types 1 and 2 cannot be resized
      if (placement == 1 || placement == 2) {
        return;
      }


      // Also refused, without an error event, in listing mode or when the ad is positioned inline.
      if (view.isListingMode() || view.getAdPosition() == AdPosition.INLINE) {
        return;
      }

      // Missing properties are checked before the expanded state, so an expanded ad with no resize
      // properties reports "resize properties are not set".
      if (controller.resizeProperties == null) {
        controller.notifyError("resize properties are not set", "resize");
        return;
      }

      // resize is not allowed when ad is expanded
      if (state == STATE_EXPANDED || state == STATE_EXPANDED_BACKUP) {
        controller.notifyError("Ad is in expanded state", "resize");
        return;
      }

      // Only resizeWebView runs on the main thread, using the view captured above. The state moves
      // to RESIZED only on a true return.
      controller.postToMain(new Runnable() {
        @Override
        public void run() {
          if (view.resizeWebView()) {
            MraidController current = getOwner();
            if (current != null) {
              current.changeState(STATE_RESIZED);
            }
          }
        }
      });

    }

    @Override
    @JavascriptInterface
    public synchronized void setExpandProperties(String parameters) {
      MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      ExpandProperties properties;
      // getExpandProperties doubles as the loading-state guard by throwing, and it lazily creates
      // the properties on first use.
      try {
        properties = controller.getExpandProperties();
      } catch (Exception e) {
        controller.notifyError("called while ad is still in loading state", "setExpandProperties");
        return;
      }

      try {
        // Cleared before parsing, so customClose below is non-null only if this JSON set it, and a
        // value from an earlier call cannot trigger useCustomClose again.
        properties.setUseCustomClose(null);
        properties.parseJson(parameters);
        Boolean customClose = properties.getUseCustomClose();
        if (customClose != null) {
          // Calls the bridge's own useCustomClose, which stores the flag on the controller and
          // posts the host update to the main thread.
          useCustomClose(customClose);
        }
      } catch (JSONException e) {
        controller.notifyError("parsing properties failed", "setExpandProperties");
      }
    }

    @Override
    @JavascriptInterface
    public synchronized void setOrientationProperties(String properties) {
      final MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      try {
        // The properties are reset and parsed in place. On a JSON error the listener is not
        // notified and an error event is posted instead.
        controller.orientationProperties.resetOrientation();
        controller.orientationProperties.parseJson(properties);
        // The listener is read now, but the properties object it receives is whatever the
        // controller holds when the runnable runs.
        final OrientationListener listener = controller.orientationListener.get();
        if (listener != null) {
          controller.postToMain(new Runnable() {
            @Override
            public void run() {
              MraidController controller = getOwner();
              if (controller == null) {
                return;
              }

              listener.onStateChanged(controller.getOrientationProperties());
            }
          });
        }
      } catch (JSONException e) {
        controller.notifyError("parsing properties failed", "setOrientationProperties");
      }
    }

    @Override
    @JavascriptInterface
    public synchronized void setResizeProperties(String parameters) {
      final MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // A fresh object is assigned only after a successful parse, so a failed parse keeps the
      // previous resize properties.
      ResizeProperties properties = new ResizeProperties();
      try {
        properties.parseJson(parameters);
        controller.resizeProperties = properties;
      } catch (Throwable e) {
        controller.notifyError(e.getMessage(), "setResizeProperties");
      }
    }

    @Override
    @JavascriptInterface
    public synchronized void storePicture(final String uri) {
      final MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // A null URI, then a missing context, are each reported before the confirmation dialog is
      // shown.
      if (uri == null) {
        controller.notifyError("URI is not defined", "storePicture");
        return;
      }

      Context context = controller.getActivityContext();
      if (context == null) {
        controller.notifyError("ad view is not attached to window", "storePicture");
        return;
      }

      // Shows a confirmation dialog with the given title and button texts. Both callbacks
      // re-resolve the controller, since the user may answer much later.
      PictureSaver.savePicture(context, new PictureSaver.PictureCallback() {
        @Override
        public void onConfirm() {
          MraidController controller = getOwner();
          if (controller == null) {
            return;
          }

          boolean isStorageSet = false;
          try {
            // Any exception leaves isStorageSet false, which below Q sends the code straight to
            // the download.
            isStorageSet = VerveAdSDK.instance().handleStoragePermission(controller.getWebViewContext());
          } catch (Exception ex) {
            //do nothing
          }

          // request codes 60004 and 60002 are answered in registerPermissionReceiver()
          if (DeviceUtils.isAndroidQOrLater()) {

            // The receiver is registered before the permission activity starts, so its result
            // broadcast is not missed. Q and later always meet the M requirement in
            // registerPermissionReceiver.
            controller.registerPermissionReceiver();

            // If a receiver is still waiting from an earlier request, it is reused and its URI
            // overwritten, so only the latest picture is downloaded.
            controller.permissionReceiver.setUri(uri);
            Intent intentApp = RequestPermissionActivity.createTreeAccessIntent(controller.getWebViewContext(), 60004);
            controller.getWebViewContext().startActivity(intentApp);
          } else {

            // Below Q, permission is requested only when write storage is not granted and
            // handleStoragePermission returned true; in every other case the download starts
            // immediately.
            if ((!PermissionHelper.hasWriteStorage(controller.getWebViewContext())) && isStorageSet) {
              controller.registerPermissionReceiver();

              controller.permissionReceiver.setUri(uri);
              PermissionHelper.requestPermission(controller.getWebViewContext().getApplicationContext()
                  , PermissionType.WRITE_STORAGE, 60002);
            } else {
              // A null file name leaves naming to DownloadController.
              controller.startDownload(uri, null);
            }
          }
        }

        @Override
        public void onCancel() {
          MraidController controller = getOwner();
          if (controller != null) {
            controller.notifyError("User cancelled download", "storePicture");
          }
        }
      }, "Add picture to gallery?", "Yes", "No");
    }

    @Override
    @JavascriptInterface
    public synchronized boolean supports(String feature) {
      MraidController controller = getOwner();
      // False when the controller is gone or the feature is null; otherwise CapabilityHandler
      // decides.
      return !(controller == null || feature == null) && controller.capabilities.isSupported(feature);
    }

    @Override
    @JavascriptInterface
    public synchronized void useCustomClose(boolean result) {
      MraidController controller = getOwner();
      if (controller == null) {
        return;
      }

      // The field is written here, while notifyCustomCloseChanged reads it later on the main
      // thread.
      controller.useCustomClose = result;
      controller.notifyCustomCloseChanged();
    }

  }

  /**
   * Held weakly so the controller does not keep the view alive; every access handles null.
   */
  private WeakReference<AdView> adView = new WeakReference<>(null);

  private boolean useCustomClose = false;
  /**
   * Fixed at construction. Only 0 reports "inline", and types 1 and 2 change how close, expand,
   * resize, size events and position are handled.
   */
  private final int placementType;
  /**
   * Can be replaced through setWebView; runJs reads it at run time and skips it once destroyed.
   */
  private MraidWebView webView;

  private boolean loaded = false;
  private boolean readyFired = false;

  /**
   * The visible frame in pixels, written by updateSizes. It is null until then, and
   * refreshPosition and getCurrentPosition treat null as "not measured yet".
   */
  private Rect screenRect;
  /**
   * maxSize, screenSize and defaultPosition are all in dips.
   */
  private Dimensions maxSize;
  private Dimensions screenSize;
  private Position defaultPosition;
  /**
   * One of the STATE_* constants; it starts at STATE_LOADING.
   */
  private int state;
  /**
   * The last viewability sent to the page; setViewable emits an event only when this value
   * changes.
   */
  private boolean viewable;
  private ResizeProperties resizeProperties;
  private ExpandProperties expandProperties;
  private OrientationProperties orientationProperties;
  /**
   * Keeps download callbacks referenced while downloads run. The list is created lazily, and each
   * callback removes itself on success or failure.
   */
  private List<DownloadController.DownloadCallback> pendingRequests;

  private WeakReference<OrientationListener> orientationListener = new WeakReference<>(null);
  private WeakReference<Host> host = new WeakReference<>(null);
  private WeakReference<MRAIDListener> listener = new WeakReference<>(null);
  private WeakReference<ReadyListener> readyListener = new WeakReference<>(null);

  /**
   * Built once from the view's context and its hardware-acceleration flag.
   */
  private final CapabilityHandler capabilities;

  // Used to allow the native code to interact with the MRAID JS API.
  private final MraidBridge bridge;

  /**
   * Non-null only between registerPermissionReceiver and the first broadcast it receives.
   */
  private PermissionReceiver permissionReceiver;

  //region Initialization

  /**
   * Base constructor.
   *
   * @param placementType Placement type
   * @param view          The ad view
   * @param webView       The actual WebView being controlled
   */
  public MraidController(int placementType, AdView view, MraidWebView webView) {
    // The view must be non-null, because its context and acceleration flag are read below.
    this.placementType = placementType;
    this.adView = new WeakReference<>(view);

    this.webView = webView;
    this.state = STATE_LOADING;
    this.viewable = false;

    capabilities = new CapabilityHandler(view.getContext(), view.isHardwareAccelerationEnabled());
    // The controller listens for the wrapper's first call so that the ready listener fires; the
    // wrapper, not JsBridge, is what injectBridge exposes.
    RateLimitedMraid rateLimited = new RateLimitedMraid(new JsBridge(this));
    rateLimited.setFirstCallListener(this);
    bridge = rateLimited;
    initOrientation();
  }

  private void registerPermissionReceiver() {
    // Created only on API M and later, and only when none exists, so overlapping requests share
    // one receiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionReceiver == null) {
      permissionReceiver = new PermissionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // For 60002 the result extra is a boolean grant flag and the download starts only when
          // it is true. For 60004 the result extra is a string passed on as the download file
          // name; an empty one (no folder picked) starts nothing.
          if (intent.getIntExtra("RequestPermissionActivity.BroadCast.RequestCode", 0) == 60002) {
            if (intent.getBooleanExtra("RequestPermissionActivity.BroadCast.Result", false)) {
              startDownload(uri, null);
            }
          } else if (intent.getIntExtra("RequestPermissionActivity.BroadCast.RequestCode", 0) == 60004) {
            String folder = intent.getStringExtra("RequestPermissionActivity.BroadCast.Result");
            if (!DeviceUtils.isBlank(folder)) {
              startDownload(uri, folder);
            }
          }
          // Unregistered after any broadcast with this action, even one with another request code,
          // so each receiver serves a single answer.
          unregisterPermissionReceiver();
        }
      };
      // Registered on the LocalBroadcastManager of the application context;
      // unregisterPermissionReceiver uses the same context, so it removes this same registration.
      LocalBroadcastManager.getInstance(getWebViewContext().getApplicationContext()).registerReceiver(permissionReceiver, new IntentFilter("RequestPermissionActivity.Broadcast"));
    }
  }

  private void unregisterPermissionReceiver() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionReceiver != null) {
      LocalBroadcastManager.getInstance(getWebViewContext().getApplicationContext()).unregisterReceiver(permissionReceiver);
      permissionReceiver = null;
    }
  }

  /**
   * Attaches the MRAID bridge to the given web view.
   *
   * @param webView - an instance of MraidWebView
   */
  @SuppressLint("AddJavascriptInterface")
  public void injectBridge(MraidWebView webView) {
    // Exposes the rate-limited wrapper under BRIDGE_NAME; as with any addJavascriptInterface
    // object, the page sees it after the next page load.
    webView.addJavascriptInterface(bridge, BRIDGE_NAME);
  }

  /**
   * Tells whether the ad has been marked as loaded.
   *
   * @return Whether the ad is loaded
   */
  boolean isLoaded() {
    return loaded;
  }

  /**
   * Marks the ad as loaded.
   */
  public void setLoaded() {
    // Only sets the flag; no event is sent.
    loaded = true;
  }

  /**
   * @return if MRAID ready method has been fired
   */
  public boolean isReadyFired() {
    return readyFired;
  }

  //endregion

  //region Javascript APIs

  public void close() {
    // A native close goes through the same rate-limited wrapper as a close from JavaScript.
    bridge.close();
  }

  public void hide() {
    // Only viewability changes; the MRAID state is left as it is.
    setViewable(false);
  }

  //endregion

  //region Event notifications

  void onReady() {
    // Sizes come first, so screenRect exists when refreshPosition runs. The position is computed
    // in a posted runnable, while the ready JavaScript is queued separately.
    updateSizes();
    refreshPosition();
    runJs(FIRE_READY_JS);
  }

  /**
   * Marks the ad as not viewable when the window is not visible, otherwise recalculates viewability.
   */
  public void onWindowVisibility(int visibility) {
    // INVISIBLE and GONE both count as not viewable; VISIBLE triggers a full recalculation.
    if (visibility != View.VISIBLE) {
      setViewable(false);
    } else {
      updateViewable();
    }
  }

  //endregion

  //region State notifications

  /**
   * Change state and notify both js and listener.
   */
  synchronized void changeState(int newState) {
    // The state is set first, so the JavaScript event and the viewability check both see the new
    // value, and the stateChange event is queued before any viewableChange.
    setState(newState);
    notifyStateChanged(newState);
    updateViewable();
  }

  /**
   * Notifies the MRAID error event listeners.
   */
  public void notifyError(String message, String action) {
    // Both values are escaped; a null message becomes the text "null" through String.valueOf.
    String js = String.format("mraid.notifyErrorEventListeners('%s','%s');", escapeJs(message), escapeJs(action));
    runJs(js);
  }

  /**
   * Escapes a value for use inside a single-quoted JS string.
   */
  private static String escapeJs(String value) {
    // Backslashes are escaped first, so the later replacements are not doubled. Example: it's
    // becomes it\'s, and a\b becomes a\\b.
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r");
  }

  private void notifyReady() {
    // Makes ready idempotent whether it is triggered by fireReady or by onFirstCall.
    if (readyFired) {
      return;
    }

    readyFired = true;

    ReadyListener readyListener = this.readyListener.get();
    if (readyListener != null) {
      readyListener.onReady();
    }
  }

  //endregion

  //region Getters and setters

  WeakReference<AdView> getAdView() {
    return adView;
  }

  public Host getHost() {
    return host == null ? null : host.get();
  }

  public synchronized int getState() {
    return state;
  }

  public synchronized boolean isUseCustomClose() {
    return useCustomClose;
  }

  public MraidWebView getWebView() {
    return webView;
  }

  public CapabilityHandler getCapabilities() {
    return capabilities;
  }

  /**
   * Example: in the default state a 320x50 view reports w and h. A type 0 ad in the expanded or
   * resized state reports the web view's own size instead.
   */
  public synchronized void onSizeChanged(final int w, final int h) {
    // do not send any notifications while loading
    if (state == STATE_LOADING) {
      return;
    }

    updateSizes();

    if (state == STATE_DEFAULT || placementType == 1 || placementType == 2) {
      notifySizeChanged(w, h);
    } else {
      notifySizeChanged(webView.getWidth(), webView.getHeight());
    }
  }

  public synchronized void setState(int state) {
    this.state = state;
    // A global expanded flag in EnvironmentChecks is updated on every state write, including the
    // move back on close.
    boolean expanded = state == STATE_EXPANDED || state == STATE_EXPANDED_BACKUP;
    EnvironmentChecks.setExpandedState(expanded);
  }

  public void setWebView(MraidWebView webView) {
    this.webView = webView;
  }

  synchronized void refreshPosition() {
    // Positions are meaningless before updateSizes has measured the visible frame.
    if (screenRect == null) {
      return;
    }

    final AdView view = adView.get();
    if (view == null) {
      return;
    }

    // Computed on the view's thread through view.post, then stored under the controller lock by
    // setDefaultPosition.
    view.post(new Runnable() {
      @Override
      public void run() {
        setDefaultPosition(calcPosition(view));
      }
    });
  }

  public synchronized void requestUpdate() {
    refreshPosition();
  }

  @Nullable
  public synchronized Rect getScreenRect() {
    return screenRect;
  }

  synchronized ExpandProperties getExpandProperties() throws IllegalStateException {

    // Posts an error event and then throws; both bridge callers catch the exception and post their
    // own error as well.
    if (this.state == STATE_LOADING) {
      notifyError("getExpandProperties called while state is still loading", "getExpandProperties");
      throw new IllegalStateException("Cannot be called while state == loading");
    }

    // Created lazily at the full screen size in dips with a null third argument. Afterwards
    // updateSizes refreshes its width and height while the ad is not expanded.
    if (expandProperties == null) {
      Context context = getWebViewContext();
      Point size = DeviceUtils.getScreenSize(context);
      expandProperties = new ExpandProperties(
          DeviceUtils.pixelsToDp(context, size.x),
          DeviceUtils.pixelsToDp(context, size.y),
          null
      );
    }

    return expandProperties;
  }

  synchronized OrientationProperties getOrientationProperties() {
    return orientationProperties;
  }

  @Nullable
  public synchronized Dimensions getMaxSize() {
    return maxSize;
  }

  public synchronized ResizeProperties getResizeProperties() {
    return resizeProperties;
  }

  synchronized Position getCurrentPosition() {
    // Returns null only for a type 0 ad that is neither expanded nor measured. In every other case
    // calcPosition either skips screenRect or finds it set.
    if (screenRect == null && placementType != 1 && placementType != 2
        && state != STATE_EXPANDED && state != STATE_EXPANDED_BACKUP) {
      return null;
    }
    return calcPosition(webView);
  }

  public synchronized Position getDefaultPosition() {
    return defaultPosition;
  }

  public synchronized int getPlacementType() {
    return placementType;
  }

  void fireReady() {
    // fireReady and onFirstCall both lead into notifyReady, which guards against a second firing.
    notifyReady();
  }

  /**
   * Sets host for the controller.
   */
  public void setHost(Host host) {
    this.host = new WeakReference<>(host);
  }

  public void setListener(MRAIDListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  public void setReadyListener(ReadyListener readyListener) {
    this.readyListener = new WeakReference<>(readyListener);
  }

  //endregion

  //region Listener methods

  @Override
  public void onFirstCall() {
    notifyReady();
  }

  //endregion

  //region Helper methods

  /**
   * Converts a state value to the MRAID state.
   *
   * @param state Values <code>STATE_*</code>
   * @return An MRAID state equivalent
   */
  @SuppressLint("SwitchIntDef")
  private MRAIDState toMraidState(int state) {
    // Both expanded constants map to EXPANDED, and any unknown value maps to LOADING, matching
    // stateName.
    switch (state) {
      case STATE_DEFAULT:
        return MRAIDState.DEFAULT;

      case STATE_EXPANDED:
      case STATE_EXPANDED_BACKUP:
        return MRAIDState.EXPANDED;

      case STATE_RESIZED:
        return MRAIDState.RESIZED;

      case STATE_HIDDEN:
        return MRAIDState.HIDDEN;

      default:
        return MRAIDState.LOADING;
    }
  }

  private void notifyLeaveApplication() {
    // Posted to the main thread because bridge calls arrive off it and the view callback works on
    // UI.
    postToMain(new Runnable() {
      @Override
      public void run() {
        AdView view = adView.get();
        if (view != null) {
          view.onLeaveApplication();
        }
      }
    });
  }

  private void notifyHostClosed() {
    postToMain(new Runnable() {
      @Override
      public void run() {

        // The host is told before the view, and each is skipped independently if it has been
        // collected.
        Host host = MraidController.this.host.get();
        if (host != null) {
          host.onHostClosed();
        }

        AdView view = adView.get();
        if (view != null) {
          view.onMraidClose();
        }

      }
    });
  }

  private void notifyStateChanged(int state) {
    // Uses the same names as getState, so the page sees consistent strings.
    String changeEvent = String.format("mraid.notifyStateChangeEventListeners('%s');", stateName(state));
    runJs(changeEvent);

    final MRAIDListener listener = this.listener.get();
    if (listener != null) {
      postToMain(new Runnable() {
        @Override
        public void run() {
          // The listener is captured before posting, so it stays reachable until the runnable
          // runs.
          listener.onStateChange(toMraidState(state));
        }
      });
    }
  }

  private void notifyClosed(int state) {

    final MRAIDListener listener = this.listener.get();
    if (listener != null) {
      postToMain(new Runnable() {
        @Override
        public void run() {
          // Receives the state being closed into: DEFAULT, or HIDDEN for placement type 1.
          listener.onClose(toMraidState(state));

        }
      });
    }
  }

  private void notifyViewableChanged(boolean viewable) {
    // %b writes a bare true or false into the JavaScript call.
    String viewableEvent = String.format("mraid.notifyViewableChangeEventListeners(%b);", viewable);
    runJs(viewableEvent);
  }

  public void notifySizeChanged(int w, int h) {
    // Without a context, no dip conversion is possible, so no size event is sent.
    Context context = getActivityContext();
    if (context == null) {
      return;
    }

    w = DeviceUtils.pixelsToDp(context, w);
    h = DeviceUtils.pixelsToDp(context, h);

    // Locale.US keeps the digits ASCII in the generated JavaScript.
    String sizeEvent = String.format(Locale.US, "mraid.notifySizeChangeEventListeners(%d,%d);", w, h);
    runJs(sizeEvent);
  }

  private void updateViewable() {
    // Expanded and resized are always viewable and hidden never is; default uses the half-visible
    // rule. In the loading state viewability is left unchanged.
    if (state == STATE_EXPANDED || state == STATE_EXPANDED_BACKUP) {
      setViewable(true);
    } else if (state == STATE_HIDDEN) {
      setViewable(false);
    } else if (state == STATE_RESIZED) {
      setViewable(true);
    } else {
      AdView view = adView.get();
      if (state == STATE_DEFAULT && view != null) {
        // The 0.5f ratio means at least half of the view's area must be on screen.
        setViewable(isVisibleEnough(view, 0.5f));
      }
    }
  }

  @Nullable
  private Context getActivityContext() {
    // The host's context is preferred, then the context of the ad view's parent; null means
    // neither is available.
    Host host = this.host.get();
    if (host != null) {
      Context context = host.getHostContext();
      if (context != null) {
        return context;
      }
    }

    AdView view = adView.get();
    if (view != null) {
      ViewParent parent = view.getParent();
      if (parent != null) {
        return ((View) parent).getContext();
      }
    }

    return null;
  }

  private void setViewable(boolean viewable) {
    // Only real changes reach the page, so repeated calls with the same value emit nothing.
    if (this.viewable == viewable) {
      return;
    }

    this.viewable = viewable;
    notifyViewableChanged(this.viewable);
  }

  /**
   * Notifies the ad view that webview custom close status has changed.
   */
  private void notifyCustomCloseChanged() {
    final Host host = this.host.get();
    if (host == null) {
      return;
    }

    postToMain(new Runnable() {
      @Override
      public void run() {
        // Reads useCustomClose when the runnable runs, not when it was posted, so the latest value
        // wins.
        host.setCustomClose(useCustomClose);
      }
    });
  }

  private synchronized void updateSizes() {
    AdView adView = this.adView.get();
    if (adView == null) {
      return;
    }

    // Expand properties are refreshed only when they exist and the ad is not expanded, so an
    // expanded ad keeps the size it opened at.
    if (expandProperties != null) {
      if (state != STATE_EXPANDED && state != STATE_EXPANDED_BACKUP) {
        Point size = DeviceUtils.getScreenSize(adView.getContext());
        expandProperties.setWidth(DeviceUtils.pixelsToDp(adView.getContext(), size.x));
        expandProperties.setHeight(DeviceUtils.pixelsToDp(adView.getContext(), size.y));
        expandProperties.setDefaultSize(true);
      }
    }

    Context context = adView.getContext();

    // Overwritten on every call, so positions follow the latest visible frame.
    screenRect = DeviceUtils.getVisibleFrame(context);

    // Example: a frame from left 0 to right 1080 gives a width of 1080 px before dip conversion.
    int width = screenRect.right - screenRect.left;
    int height = screenRect.bottom - screenRect.top;

    maxSize = new Dimensions(
        DeviceUtils.pixelsToDp(context, width),
        DeviceUtils.pixelsToDp(context, height)
    );

    // The full screen size, as opposed to the visible frame used for maxSize.
    Point size = DeviceUtils.getScreenSize(context);

    screenSize = new Dimensions(
        DeviceUtils.pixelsToDp(context, size.x),
        DeviceUtils.pixelsToDp(context, size.y)
    );

  }

  private Context getWebViewContext() {
    return webView.getContext();
  }

  private void initOrientation() {
    // Starts allowing orientation changes with no forced orientation, until
    // setOrientationProperties parses new values.
    orientationProperties = new OrientationProperties(true, OrientationProperties.Orientation.NONE);
  }

  /**
   * Compares areas. Example: a 300x250 view has 75000 px², so at 0.5 it needs at least 37500 px²
   * visible; a 300x125 visible part passes. A false from getLocalVisibleRect means nothing is
   * visible.
   */
  private boolean isVisibleEnough(AdView adView, @FloatRange(from = 0.0, to = 1.0) float ratio) {
    Rect visible = new Rect();
    if (!adView.getLocalVisibleRect(visible)) {
      return false;
    }

    int visibleWidth = visible.width();
    int visibleHeight = visible.height();

    int viewWidth = adView.getWidth();
    int viewHeight = adView.getHeight();

    return visibleWidth * visibleHeight >= viewWidth * viewHeight * ratio;
  }

  private void runJs(final String js) {
    postToMain(new Runnable() {
      @Override
      public void run() {
        // Checked at run time because the web view may be swapped or destroyed after the script
        // was queued; in that case the script is dropped silently.
        if (webView == null || webView.isDestroyed()) {
          return;
        }

        webView.loadUrl("javascript:" + js);
      }
    });

  }

  private void postToMain(Runnable r) {
    // Every call posts to the main looper's queue, so scripts and callbacks run in the order they
    // were posted.
    new Handler(Looper.getMainLooper()).post(r);
  }

  private void startDownload(String url, @Nullable String filename) {
    // Each callback removes itself from pendingRequests when the download ends, whether it fails
    // or succeeds.
    final DownloadController.DownloadCallback callback = new DownloadController.DownloadCallback() {
      @Override
      public void onFailed(String url) {
        removePendingRequest(this);
      }

      @Override
      public void onSuccess(String url) {
        removePendingRequest(this);
      }
    };

    // Added before start, so even a callback that fires immediately finds itself in the list to
    // remove.
    addPendingRequest(callback);

    DownloadController controller = new DownloadController(
        callback,
        getWebViewContext().getApplicationContext(),
        url,
        filename
    );
    controller.start();
  }

  private void removePendingRequest(DownloadController.DownloadCallback callback) {
    // A removal before any download has started is ignored.
    if (this.pendingRequests == null) return;

    pendingRequests.remove(callback);
  }

  private void addPendingRequest(DownloadController.DownloadCallback callback) {
    if (this.pendingRequests == null) {
      pendingRequests = new ArrayList<>();
    }

    pendingRequests.add(callback);
  }

  /**
   * Sets the default position of the ad.
   *
   * @param defaultPosition The default position of the ad.
   */
  private synchronized void setDefaultPosition(Position defaultPosition) {
    // Written from the view.post runnable in refreshPosition and read by the bridge and by
    // getDefaultPosition.
    this.defaultPosition = defaultPosition;
  }

  /**
   * Sets new orientation listener.
   *
   * @param listenerWeakReference New OrientationListener
   */
  synchronized void setOrientationListener(WeakReference<OrientationListener> listenerWeakReference) {
    this.orientationListener = listenerWeakReference;
  }

  @SuppressLint("SwitchIntDef")
  private String stateName(int state) {
    // Produces the strings used both in state-change events and by getState.
    switch (state) {
      case STATE_DEFAULT:
        return "default";

      case STATE_EXPANDED:
      case STATE_EXPANDED_BACKUP:
        return "expanded";

      case STATE_RESIZED:
        return "resized";

      case STATE_HIDDEN:
        return "hidden";

      default:
        return "loading";
    }
  }

  /**
   * Calculates position of view relative to its viewport frame.
   *
   * @param view View whose position is required.
   * @return The position of the view in dips.
   */
  private Position calcPosition(View view) {
    // Screen coordinates in pixels.
    int[] loc = new int[2];
    view.getLocationOnScreen(loc);

    // For type 0 in a non-expanded state, the location is taken relative to the visible frame.
    // Example: a view at screen y 300 with screenRect.top 75 gives y 225 px before conversion.
    if (placementType != 2 && placementType != 1) {
      if (state != STATE_EXPANDED && state != STATE_EXPANDED_BACKUP) {
        loc[0] -= screenRect.left;
        loc[1] -= screenRect.top;
      }
    }

    Context context = getWebViewContext();

    // everything is reported in dips
    return new Position(
        DeviceUtils.pixelsToDp(context, loc[0]),
        DeviceUtils.pixelsToDp(context, loc[1]),
        DeviceUtils.pixelsToDp(context, view.getWidth()),
        DeviceUtils.pixelsToDp(context, view.getHeight())
    );
  }

  //endregion

  //region Constants

  // MRAID states
  public static final int STATE_LOADING = 0;
  /**
   * STATE_EXPANDED_BACKUP is handled exactly like STATE_EXPANDED everywhere in this class.
   */
  public static final int STATE_DEFAULT = 1;
  public static final int STATE_EXPANDED = 2;
  public static final int STATE_RESIZED = 3;
  public static final int STATE_HIDDEN = 4;
  public static final int STATE_EXPANDED_BACKUP = 5;

  /**
   * The name under which the page's MRAID script finds the bridge object.
   */
  public static final String BRIDGE_NAME = "inova_android_mraid";
  private static final String INLINE = "inline";
  private static final String INTERSTITIAL = "interstitial";
  /**
   * Queued through runJs from onReady after sizes have been computed.
   */
  private static final String FIRE_READY_JS = "mraid.notifyReadyEventListeners();";

  //endregion
}
