/*
 * Wraps a WebView that remembers its activity, its chrome client and its own paused and destroyed
 * flags, and forwards lifecycle events to a session controller built by the factory. Pausing and
 * resuming go through pauseWebView and resumeWebView, which keep the paused flag in step, while
 * pauseVideo skips pausing during fullscreen. The client setters accept only the project's own
 * client subclasses.
 */
package si.garratia.inuit.android.ui.webvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Keeps internal state of WebView instance and fixes its basic behaviours.
 */
public class VideoWebView extends WebView {

	/**
	 * Set to null by destroy; getAppContext, handleConfigChange and setPauseState dereference it,
	 * so they must not run after destroy.
	 */
	private Activity activity;
	private VideoWebChromeClient chromeClient;
	private boolean destroyed = false;
	private VideoController lifecycle;
	private boolean paused = false;
	/**
	 * Held weakly so the fullscreen activity is not kept alive; it starts empty, so fullscreen
	 * service lookups return null until it is set.
	 */
	private WeakReference<Context> fullscreenContext = new WeakReference<>(null);
	public VideoWebView(Activity activity) {
		// From KitKat on, the activity is the base context; older releases get a factory-made
		// wrapper around the application context instead.
		super(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? activity : VideoControllerFactory.createContextWrapper(activity.getApplicationContext()));
		this.activity = activity;
		initialize(activity);
	}

	/**
	 * Only the activity constructor is usable; the inflation constructors throw right after the
	 * superclass has run.
	 */
	protected VideoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new IllegalStateException("dont use this constructor");
	}

	protected VideoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		throw new IllegalStateException("dont use this constructor");
	}

	private void initialize(Activity activity) {
		Context context = getContext();
		// A redirecting wrapper context is told which view it serves.
		if (context instanceof ActivityRedirectContext) {
			((ActivityRedirectContext) context).setSession(this);
		}

		lifecycle = VideoControllerFactory.createSessionController(getAppContext(), this);

		// Saving passwords is switched off only up to JELLY_BEAN_MR2.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getSettings().setSavePassword(false);
		}
	}

	public boolean isPaused() {
		return paused;
	}
	public void notifyDestroy() {
		lifecycle.onDestroy();
	}

	/**
	 * Passes the current activity state to the session controller.
	 */
	public void handleConfigChange() {
		// Reports the view as not topmost in its session, along with the activity's current
		// finishing and configuration-change state.
		setLifecycleState(false, activity.isFinishing(), activity.getChangingConfigurations());
	}

	@Override
	public void destroy() {

		// The chrome client is released before the platform destroy runs, and only afterwards is
		// the destroyed flag set and the activity dropped.
		if (chromeClient != null) {
			chromeClient.release();
			chromeClient = null;
		}

		super.destroy();

		destroyed = true;
		activity = null;
	}

	public void notifyResume() {
		lifecycle.onResume();
	}

	/**
	 * Pauses web view except when video is being shown on fullscreen.
	 */
	public void pauseVideo() {
		// A missing chrome client counts as not fullscreen, so the view is paused.
		if (chromeClient == null || !chromeClient.isFullscreen()) {
			pauseWebView();
		} else {
			InuitLog.discard("Pausing video web view " + hashCode() + " - CANCELED!!!");
		}
	}

	/**
     * Pauses the web view, using reflection on API levels below 11.
     */
    @SuppressLint("NewApi")
    public void pauseWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onPause();

        } else {
            // Below Honeycomb onPause is reached by reflection; if that call fails, the paused
            // flag is still set.
            try {
                Method method = WebView.class.getMethod("onPause");
                method.invoke(this);
            } catch (Exception e) { }
        }
		paused = true;
    }

	public Context getActivityContext() {
		return activity;
	}

	public Context getAppContext() {
		return activity.getApplicationContext();
	}

	public Context getOriginalContext() {
		return activity;
	}

	@SuppressLint("NewApi")
	public void resumeWebView() {
		// Resuming does nothing unless an earlier pause set the flag.
		if (!paused) {
			return;
		}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onResume();

        } else {
            try {
                Method method = WebView.class.getMethod("onResume");
                method.invoke(this);
            } catch (Exception e) { }
        }
		paused = false;
    }

	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}

	public void setFullscreenActivityContext(Context ctx) {
		fullscreenContext = new WeakReference<>(ctx);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Any other client type throws IllegalStateException, because pauseVideo and
		// getSystemService rely on isFullscreen.
		if (!(client instanceof VideoWebChromeClient)) {
			throw new IllegalStateException("client is not instance of VideoWebChromeClient");
		}
		chromeClient = (VideoWebChromeClient) client;
		super.setWebChromeClient(client);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		if (!(client instanceof VideoWebViewClient)) {
			throw new IllegalStateException("client is not instance of VideoWebViewClient");
		}
		super.setWebViewClient(client);

		onClientSet(client);
	}

	protected void onClientSet(WebViewClient client) {
	}

	/**
	 *
	 * @param paused boolean pause state
	 */
	public void setPauseState(boolean paused) {
		// The caller's flag is passed on as topmostInSession.
		setLifecycleState(paused, activity.isFinishing(), activity.getChangingConfigurations());
	}

	public void setPauseStateFor(boolean activityFinishing, int activityChangesMask) {
		setLifecycleState(false, activityFinishing, activityChangesMask);
	}

	public void setLifecycleState(boolean topmostInSession, boolean activityFinishing, int activityChangesMask) {
		lifecycle.onPause(topmostInSession, activityFinishing, activityChangesMask);
	}

	public Object getSystemService(String name) {
		Object service = null;

		// for audio in web pages
		if (name.equals(Context.AUDIO_SERVICE) && activity != null) {
			return activity.getApplicationContext().getSystemService(name);
		}

		// for window (fullscreen mode)
		if (chromeClient != null && chromeClient.isFullscreen()) {
			Context ctx = fullscreenContext.get();
			if (ctx == null) {
				return null;
			}

			// for windows in fullscreen mode
			if (name.equals(Context.WINDOW_SERVICE)) {
				service = ctx.getSystemService(name);
			}
		}
		return service;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
