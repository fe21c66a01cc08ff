/*
 * A video-capable WebView that can host a middle ad. initBridge creates a MiddleAdHandler and
 * exposes it to page JavaScript as MiddleAdAndroidBridge; initMiddleAd then inflates a native ad
 * container into a host layout and lets the handler move it vertically. The handler also receives
 * this view's size changes and, through setMiddleAdHandlerScrollListener, the scroll events of a
 * DetailsScrollView. initBridge must succeed before initMiddleAd, which uses the handler without a
 * null check. destroy stops and disposes the handler, detaches the ad container and stops the ad
 * view before destroying the WebView.
 */
package com.garrotor.droid.ads.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.MiddleMediationAdView;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.middlead.MiddleAdHandler;

import si.garratia.inuit.android.ui.webvideo.VideoWebView;

public class MiddleAdWebView extends VideoWebView {
	private MiddleAdHandler middleAdHandler;
	private FrameLayout adContainer;
	private SizeChangeListener sizeChangeListener;
	private MiddleMediationAdView middleMraidAd;
	private boolean webItemWithAd;
	private boolean isWebItem;
	
	/**
	 * Matches the bridge name given to addJavascriptInterface, which is what lets removeAdHandler
	 * unregister the bridge with it.
	 */
	private static final String TAG = "MiddleAdAndroidBridge";
	
    public MiddleAdWebView(Activity activity) {
        super(activity);
        VerveUtils.configureWebView(this);
    }

    public MiddleAdWebView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	VerveUtils.configureWebView(this);
	}
    
    public MiddleAdWebView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	VerveUtils.configureWebView(this);
    }

    /**
     * The size listener is cleared before dispose so that later onSizeChanged calls cannot reach a
     * disposed handler; because the handler is then nulled, a second call does nothing.
     */
    private void removeAdHandler() {
    	if (middleAdHandler != null) {
    		middleAdHandler.stop();
    		removeJavascriptInterface(TAG);
    		sizeChangeListener = null;
    		middleAdHandler.dispose();
    		middleAdHandler = null;
    	}
    }

    @Override
    public void destroy() {
    	removeAdHandler();

    	// middleMraidAd is set only in initMiddleAd, just before adContainer is added to a
    	// container, so adContainer has a parent here.
    	if (middleMraidAd != null) {
    		((ViewGroup) adContainer.getParent()).removeView(adContainer);
    		middleMraidAd.stopLoading();
    	}

    	// The WebView itself is destroyed last, after the bridge and the ad view are gone.
    	super.destroy();
    }

	public MiddleAdHandler getMiddleAdHandler() {
		return middleAdHandler;
	}

	public MiddleMediationAdView getMiddleMraidAd() {
		return middleMraidAd;
	}
    
    public boolean isWebItemFlag() {
		return isWebItem;
	}

    public boolean isWebItemWithAd() {
		return webItemWithAd;
	}

	/**
	 * Both fields are set only after initBridge and initMiddleAd have run, so earlier calls do
	 * nothing.
	 */
	public void notifyAdVisible() {
    	if (middleMraidAd != null && middleAdHandler != null) {
    		middleAdHandler.onAdVisible();
    	}
    }

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
		}

		@Override
		protected void onSizeChanged(int w, int h, int ow, int oh) {
			super.onSizeChanged(w, h, ow, oh);

			// After initBridge this listener is the MiddleAdHandler, so the bridge learns each new
			// width and height.
			if (sizeChangeListener != null) {
				sizeChangeListener.onSizeChanged(w, h, ow, oh);
			}
		}

	public void setIsWebItem(boolean isWebItem) {
		this.isWebItem = isWebItem;
	}

	/**
	 * Does nothing when no bridge was created, leaving the scroll view's listener unchanged.
	 */
	public void setMiddleAdHandlerScrollListener(DetailsScrollView detailsScrollView) {
		// Set scrolling listener for this MiddleAdHandler
		// if it exists...
		if (middleAdHandler != null) {
			detailsScrollView.setScrollListener(middleAdHandler);
		}
	}

	/**
	 * If interface is implemented, it can be notified about onSizeChanged
	 * (width and height of <code>MiddleAdWebView</code>)
	 */
	public void setSizeChangeListenerForJS(SizeChangeListener listener) {
		sizeChangeListener = listener;
	}

	public void setWebItemWithAd(boolean hasAdInWebItem) {
		webItemWithAd = hasAdInWebItem;
	}

	/**
	 * Creates the middle ad handler and registers it as the JavaScript bridge.
	 */
	@SuppressLint("AddJavascriptInterface")
	public void initBridge(int width, int height) {
		// Any failure is swallowed. If the constructor throws, middleAdHandler keeps its earlier
		// value; if registration throws, the handler is set but is neither exposed to JavaScript
		// nor listening for size changes.
		try {
			middleAdHandler = new MiddleAdHandler(this, width, height);
			addJavascriptInterface(middleAdHandler, "MiddleAdAndroidBridge");
			setSizeChangeListenerForJS(middleAdHandler);
		} catch (Throwable t) {
			//Bridge not working on this device
		}
	}

	public void initMiddleAd(Context context, ViewGroup container, MiddleAdHandler.AdRequestCallback callback) {
		// The body runs once per view; later calls change nothing, even with another container or
		// callback.
		if (adContainer == null){
			// Inflated without a parent, so the layout parameters built below are the ones that
			// apply.
			adContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.rectangle_mediation_adview_middle, null);

			middleMraidAd = (MiddleMediationAdView) adContainer.findViewById(R.id.adview_rectangle);
			middleMraidAd.setVisibility(View.INVISIBLE);

			middleAdHandler.setScrollListener(new MiddleAdHandler.MiddleAdScrollListener() {
				@Override
				public void scrollTo(final int y, final int ridpos, final boolean foo) {
					// Posting runs the move on the container's message queue, whatever thread
					// scrollTo is called on. ridpos becomes the container's Y, and foo chooses an
					// animated move over an immediate jump.
					adContainer.post(new Runnable() {
						@Override
						public void run() {
							if (foo) {
								adContainer.animate().y(ridpos);
							} else {
								adContainer.setY(ridpos);
							}
						}
					});
				}
			});

			// Full width and 250 dp high, pinned top-left; the alignment rules only take effect
			// when container is a RelativeLayout.
			RelativeLayout.LayoutParams middleAdLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, VerveUtils.dpToPx(250, context));
			middleAdLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			middleAdLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			container.addView(adContainer, middleAdLp);

			// The callback is handed over only after the container is in the layout.
			middleAdHandler.setCallback(callback);
		}
	}

	public interface SizeChangeListener {
		void onSizeChanged(int w, int h, int ow, int oh);
	}
}
