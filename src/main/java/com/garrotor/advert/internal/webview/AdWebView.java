package com.garrotor.advert.internal.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.integralads.avid.library.verve.session.AvidAdSessionManager;
import com.integralads.avid.library.verve.session.AvidDisplayAdSession;
import com.integralads.avid.library.verve.session.ExternalAvidAdSessionContext;
import com.moat.analytics.mobile.vrv.MoatFactory;
import com.moat.analytics.mobile.vrv.WebAdTracker;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.R;
import com.garrotor.advert.config.MoatConfig;
import com.garrotor.advert.internal.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A WebView control that has been further modified to handle HTML5 video.
 */
public class AdWebView extends WebView {
	public interface FriendlyViewsProvider {
		/**
		 * WeakReference<View> instances are necessary to prevent keeping the parent Activity in memory.
		 * 
		 * @return a List of WeakReference<View> views that MUST be registered as friendly obstructions with Avid
		 */
		List<WeakReference<View>> onRequireFriendlyViews();
	}

	protected Activity activity;
	WebAdTracker moatTracker;
	
	private boolean paused = false;
	private boolean destroyed = false;
	private boolean resumePending = false;
	private boolean suspended = false;
	private boolean sampleKeyword = false;
	private boolean avidEnabled = true;
	private boolean moatEnabled = true;
	private boolean moatAllowed = true;
	private boolean moatRequired = false;
	private boolean avidRequired = true;
	private boolean iasRequired = false;
	private boolean moatTagged = false;
	private boolean viewabilityFallback = false;

	private View keywordOverlay;
	private View keywordTextView;
	private VideoWebChromeClient chromeClient;
	private ExternalAvidAdSessionContext avidContext;
	private AvidDisplayAdSession avidSession;
	
	private WeakReference<Context> fullscreenContext = new WeakReference<>(null);

	/**
	 * This views listener
	 */
	private FriendlyViewsProvider friendlyViewsListener;

	/** Our playback controller */
	private VideoController playbackController;
	
	/**
	 * Constructor
	 * @param activity
	 */
	public AdWebView(Activity activity) {
		super(new ActivityContextWrapper(activity.getApplicationContext()));
		this.activity = activity;
		initialize();
		configureWebSettings();
	}

	@Override
	public void destroy() {
		stopMoatTracking();
		
		if (avidSession != null) {
			avidSession.endSession();
			avidSession = null;
		}
		
		if (chromeClient != null) {
			chromeClient.release();
			chromeClient = null;
		}
		
		super.destroy();
		destroyed = true;
		activity = null;
	}
	
	private void initialize() {
		Context context = getContext();
		if (context instanceof ActivityContextWrapper) {
			// -- let the context wrapper know which web view it belongs to
			((ActivityContextWrapper)context).setHost(this);
		}
		
		int bgColor = Color.WHITE;
		if (DeviceUtils.isDarkModeEnabled(context)) {
			bgColor = Color.BLACK;
		}
		
		setBackgroundColor(bgColor);
		loadViewabilityConfig();

		playbackController = PlayerFactory.createActivityController(getAppContext(), this);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		avidContext = new ExternalAvidAdSessionContext("3.8.1", false);

		showSampleKeyword();
	}

	@SuppressLint("NewApi")
	private void configureWebSettings() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebView.enableSlowWholeDocumentDraw();
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
		}
	}

	private void loadViewabilityConfig() {
		MoatConfig moatConfig = AdSdkLoader.loadConfig().getViewabilityConfig();
		avidEnabled = moatConfig.isIasEnabled();
		moatEnabled = moatConfig.isMoatEnabled();
		moatAllowed = moatConfig.isDisplayViewability();
		moatRequired = moatConfig.isAdSessionOptimization();
		avidRequired = moatConfig.isAdSessionFallback();
	}

	public void startAvidSession(Activity activity) {
		if (!avidEnabled || suspended) {
			return;
		}

		// -- with ad session optimization Avid starts only for IAS tagged ads or as a fallback
		if (moatRequired && !(avidRequired && viewabilityFallback || iasRequired)) {
			return;
		}

		if (hasAvidSession()) {
			avidSession.endSession();
		}

		avidSession = AvidAdSessionManager.startAvidDisplayAdSession(getContext(), avidContext);
		avidSession.registerAdView(this, activity);

		if (friendlyViewsListener != null) {
			List<WeakReference<View>> views = friendlyViewsListener.onRequireFriendlyViews();
			for (WeakReference<View> nextView : views) {
				if (nextView != null && nextView.get() != null) {
					avidSession.registerFriendlyObstruction(nextView.get());
				}
			}
		}

		if (keywordOverlay != null) {
			avidSession.registerFriendlyObstruction(keywordOverlay);
		}

		if (keywordTextView != null) {
			avidSession.registerFriendlyObstruction(keywordTextView);
		}
	}
	
	private void registerPendingAvidView() {
		if (!avidEnabled || suspended) {
			return;
		}
		
		if (avidSession != null) {
			avidSession.registerAdView(this, activity);
		} else {
			startAvidSession(activity);
		}
	}
	
	public void registerAvidActivity(Activity activity) {
		if (!avidEnabled || suspended) {
			return;
		}
		
		if (hasAvidSession()) {
			avidSession.registerAdView(this, activity);
		}
	}
	
	public void registerAvidView() {
		if (!avidEnabled || suspended) {
			return;
		}
		
		if (hasAvidSession()) {
			avidSession.registerAdView(this, this.activity);
		}
	}
	
	public void registerFriendlyObstruction(View friendlyObstruction) {
		if (!avidEnabled || suspended) {
			return;
		}
		
		if (hasAvidSession()) {
			avidSession.registerFriendlyObstruction(friendlyObstruction);
		}
	}
	
	private void showSampleKeyword() {
		if (sampleKeyword) {
			if (keywordOverlay == null) {
				// -- warning overlay for test keywords
				keywordOverlay = DeviceUtils.createTestKeywordWarningView(getContext());
				keywordTextView = keywordOverlay.findViewById(R.id.testKeywordTextView);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.TOP;
				addView(keywordOverlay, layoutParams);
				// -- register as avid friendly obstruction
				registerFriendlyObstruction(keywordOverlay);
				invalidate();
			} else {
				keywordOverlay.setVisibility(View.VISIBLE);
			}
			
			registerFriendlyObstruction(keywordOverlay);
			registerFriendlyObstruction(keywordTextView);
		}
	}
	
	public void startMoatTracking() {
		if (!moatEnabled || !moatAllowed || suspended) {
			return;
		}

		// -- with ad session optimization Moat starts only for Moat tagged ads or as a fallback
		if (moatRequired && !(avidRequired && viewabilityFallback || moatTagged)) {
			return;
		}
		
		stopMoatTracking();
		try {
			moatTracker = MoatFactory.create().createWebAdTracker(this);
			moatTracker.startTracking();
		} catch (Exception e) {
			AdLog.logWarning("initMoatTracker, e: " + e.getMessage());
		}
	}
	
	private void stopMoatTracking() {
		if (moatTracker != null) {
			try {
				moatTracker.stopTracking();
			} catch (Exception e) {
				AdLog.logWarning("stopTrackingMoat, e: " + e.getMessage());
			}
			
			moatTracker = null;
		}
	}

	private void parseViewabilityTags(String data) {
		if (data != null) {
			moatTagged = data.contains("data-viewability=\"moat\"");
			iasRequired = data.contains("data-viewability=\"ias\"");
		} else {
			moatTagged = false;
			iasRequired = false;
		}
		
		// -- fallback when the ad carries neither a Moat nor an IAS tag
		viewabilityFallback = !moatTagged && !iasRequired;
	}

	public void resumeTracking() {
		resumePending = true;
		suspended = false;
	}
	
	public void suspendTracking() {
		suspended = true;
		resumePending = false;
	}
	
	public boolean hasAvidSession() {
		return avidSession != null;
	}
	
	/**
	 * Resumes video playback.
	 */
	public void resumeVideo() {
		playbackController.resume();
	}
	
	/**
	 * Returns activity context associated with web view. It can be used for showing dialogs and other
	 * context related stuff.
	 * 
	 * @return	activity context or null if activity was already destroyed
	 */
	public Context getActivityContext() {
		return activity;
	}
	
	/**
	 * Returns application context.
	 * 
	 * @return application context
	 */
	public Context getAppContext() {
		return activity.getApplicationContext();
	}
	
	/**
	 * Returns the activity the web view is associated with.
	 */
	public Context getOriginalContext() {
		return activity;
	}	

	public void setActivityContext(Activity activity) {
		this.activity = activity;
		registerPendingAvidView();
		
		if (resumePending || suspended) {
			startMoatTracking();
		}
	}

	public void setAvidListener(FriendlyViewsProvider listener) {
		this.friendlyViewsListener = listener;
	}
	
	public void handleActivityStop() {
		notifyPlaybackState(false, activity.isFinishing(), activity.getChangingConfigurations());
	}
	public void setFullscreenActivityContext(Context fullscreenContext) {
		this.fullscreenContext = new WeakReference<>(fullscreenContext);
	}

	public void stopPlayback(boolean isFinishing, int configChanges) {
		notifyPlaybackState(false, isFinishing, configChanges);
	}

	/**
	 * Should be called from activity if we need to stop playback.
	 * 
	 * @param keepPlaying true to keep playback, false - to stop (pause)
	 */
	public void notifyPlaybackState(boolean keepPlaying, boolean isFinishing, int configChanges) {
		playbackController.pause(keepPlaying, isFinishing, configChanges);
	}
	
	public void detachFromActivity() {
		stopMoatTracking();
		playbackController.release();
	}

	public void resumeIfPaused() {
		if (!paused) {
			return;
		}

		onResume();
		paused = false;
	}

	/**
	 * Pause WebView but only if custom view is not shown.
	 */
	public void pauseUnlessFullscreen() {
		if (chromeClient != null && chromeClient.isCustomViewShown()) {
			return;
		}
		
		pauseWebView();
	}
	
	/**
	 * Pause WebView.
	 */
	public void pauseWebView() {
		onPause();
		paused  = true;
	}
	
	/**
	 * Return true if web view is in paused state.
	 * @return	true for paused state, false - otherwise
	 */
	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * Returns true if resources associated with webView were released.
	 * @return	true for destroyed state, false - otherwise
	 */
	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Sets whether we should sample this keyword
	 *
	 * @param sampleKeyword	true to sample the keyword, false for not
	 */
	public void setIsSampleKeyword(boolean sampleKeyword) {
		this.sampleKeyword = sampleKeyword;
		if (sampleKeyword) {
			showSampleKeyword();
		}
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (!(client instanceof VideoWebChromeClient)) {
			throw new IllegalStateException("client is not instance of VideoWebChromeClient");
		}

		chromeClient = (VideoWebChromeClient)client;
		super.setWebChromeClient(client);
	}

	@SuppressWarnings("deprecation")
	public Object getSystemServiceOverride(String name) {
		if (name.equals(Context.AUDIO_SERVICE) && activity != null) {
			return activity.getApplicationContext()
					.getSystemService(name);
		}
		
		if (chromeClient != null &&
				chromeClient.isCustomViewShown()) {
			// -- in fullscreen the window service comes from the fullscreen activity
			Context activityContext = fullscreenContext.get();
			if (activityContext != null 
					&& name.equals(Context.WINDOW_SERVICE)) {
				return activityContext.getSystemService(name);
			}
		}

		return null;
	}
	
    /**
	 * interested to catch that someone not using the correct client - it will not work!
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		String clientPackageName = client.getClass().getPackage().getName();
		if (!clientPackageName.contains("moat") &&
				!(client instanceof RendererCrashWebViewClient)) {
			throw new IllegalStateException("client is not instance of VideoWebViewClient");
		}

		if (client instanceof RendererCrashWebViewClient) {
			onWebViewClientSet(client);
		}
		super.setWebViewClient(client);
	}

	/**
	 * Called after a RendererCrashWebViewClient was set; does nothing by default.
	 * @param client
	 */
	protected void onWebViewClientSet(WebViewClient client) {
	}
	
	/**
	 * Parses the viewability tags and starts tracking before loading the data.
	 */
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		parseViewabilityTags(data);
		if (!resumePending && !suspended) {
			startMoatTracking();
		}

		registerPendingAvidView();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
