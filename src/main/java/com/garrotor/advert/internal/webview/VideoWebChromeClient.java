/*
 * Chrome client for AdWebView that sends fullscreen video through a CustomViewHandler, reports
 * JavaScript console errors to a configured endpoint, and opens popup windows in a throwaway
 * WebView. It also cancels JavaScript dialogs when the view's context is not an Activity.
 * onShowCustomView and onHideCustomView pass the view to the handler and flip customViewShown, and
 * each flip notifies every registered VideoCallback. AdWebView reads that flag when deciding
 * whether to pause and which context supplies system services. After release the web view
 * reference is null.
 */
package com.garrotor.advert.internal.webview;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.annotation.NonNull;

import com.garrotor.advert.config.TrackingConfig;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.MraidWebView;
import com.garrotor.advert.internal.MraidWebViewClient;
import com.garrotor.advert.internal.ReportTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of the WebChromeClient class.
 * <p>
 * This is used to handle when an embedded video wants to show itself in a custom view.
 */
public class VideoWebChromeClient extends WebChromeClient {

	/**
	 * Sends console error reports to one URL, with at most one task in flight and more than 5000
	 * ms between starts.
	 */
	private static class ErrorReporter {
		private class ErrorReportCallback implements ReportTask.ReportCallback {

			@Override
			public void onReportFinished() {
				// Frees the slot so the next due report can start.
				reportTask = null;
			}
			
		}
		
		private final String url;
		private long lastReportTime;
		private ReportTask.ReportCallback callback;
		private ReportTask reportTask;

		ErrorReporter(String url) {
			this.url = url;
			callback = new ErrorReportCallback();
		}
		
		/**
		 * Example: with the last report at 10000 ms, a report at 14000 is dropped and one at 15001
		 * is sent. lastReportTime starts at 0, so the first report is always due.
		 */
		private boolean isReportDue() {
			return (System.currentTimeMillis() - lastReportTime) > 5000;
		}
		
		private void sendReport(@NonNull String report) {
			if (isReportDue() && reportTask == null) {
				// The time is stamped before execution, so a start that throws still counts
				// against the 5000 ms window.
				lastReportTime = System.currentTimeMillis();
				reportTask = new ReportTask(url, report, callback);
				try {
					reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Throwable ignored) {
					// -- ignored if fail
					reportTask = null;
				}
			}
		}
		
		void clear() {
			reportTask = null;
			callback = null;
		}
	}
	
	/**
	 * Client for the WebView handed out by onCreateWindow: the first URL the popup tries to load
	 * is passed to the owner view, and the popup is destroyed.
	 */
	private static class PopupWebViewClient extends WebViewClient {
		private WeakReference<WebView> popupView;
		private WebView owner;
		
		public PopupWebViewClient(WebView owner, WebView popupView) {
			this.owner = owner;
			this.popupView = new WeakReference<>(popupView);
		}
		
		private void loadPopupUrl(WebView popup, String url) {
			WebViewClient ownerClient;
			boolean handled = false;
			// An MraidWebView owner whose client is an MraidWebViewClient gets the first chance to
			// handle the URL; if it declines, or the owner is another view, the owner just loads
			// it.
			if (owner instanceof MraidWebView && ((ownerClient = ((MraidWebView)owner).getVerveWebViewClient()) instanceof MraidWebViewClient)) {
				MraidWebViewClient mraidOwnerClient = (MraidWebViewClient) ownerClient;
				handled = mraidOwnerClient.shouldHandleUrl(owner, url);
			}
			
			if(!handled) {
				owner.loadUrl(url);
			}
			
			// The owner reference is dropped and the popup destroyed, so each popup forwards one
			// navigation.
			owner = null;
			popup.destroy();
		}
		
		@RequiresApi(api = Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// True is returned only when the popup still exists and sits in a ViewGroup; it is
				// then removed and destroyed. Otherwise false leaves the crash to the default
				// handling.
				WebView popup = popupView != null && popupView.get() != null ? popupView.get() : null;
				if (popup != null) {
					ViewParent popupParent = popup.getParent();
					if (popupParent instanceof ViewGroup) {
						ViewGroup viewGroup = (ViewGroup) popupParent;
						viewGroup.removeView(popup);
						popup.destroy();
						popupView = null;
						// -- renderer crash is handled
						return true;
					}
				}
			}
			// -- renderer crash is not handled
			return false;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView popup, String url) {
			loadPopupUrl(popup, url);
			// Returning true keeps the popup from loading the URL itself.
			return true;
		}
		
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading(WebView popup, WebResourceRequest request) {
			// url stays null when the request or its URI is missing, and is still passed on.
			String url = null;
			if (request != null && request.getUrl() != null) {
				url = request.getUrl().toString();
			}
			loadPopupUrl(popup, url);
			
			return true;
		}
	}

	/** Web view we are associated with */
	private AdWebView webView;
	/**
	 * Notified on each shown or hidden change; addListener skips duplicates by equals.
	 */
	private final List<VideoCallback> listeners = new ArrayList<>();
	
	protected View loadingView;
	protected MediaPlayer.OnCompletionListener completionListener;
	private boolean consoleLogging;
	private String adUrl;
	private ErrorReporter errorReporter;
	private boolean customViewShown = false;
	private final CustomViewHandler customViewHandler;

	public VideoWebChromeClient(AdWebView webView) {
		this.webView = webView;
		// -- get the adUrl from tracking config for error reporting
		TrackingConfig trackingConfig = AdSdkLoader.loadConfig().getCreativeErrorConfig();
		// Console reporting only turns on when error tracking is enabled and the endpoint yields a
		// non-blank URL; otherwise onConsoleMessage returns true at once.
		if (trackingConfig.isEnabled()) {
			adUrl = DeviceUtils.getUrlOrNull(trackingConfig.getEndpoint());
			consoleLogging = !DeviceUtils.isBlank(adUrl);
		}
		
		customViewHandler = PlayerFactory.createOverlayHelper(this);
	}

	/**
	 * Cancelling the result and returning true makes the caller report the dialog as handled, so
	 * no dialog is shown.
	 */
	private boolean cancelNonActivityDialog(Context context, JsResult result) {
		if (!(context instanceof Activity)) {
			result.cancel();
			return true;
		}
	
		return false;
	}

	private void notifyListeners() {
		if (listeners.isEmpty()) {
			return;
		}

		// Every listener gets the same event, chosen by the current flag.
		for (VideoCallback next : listeners) {
			if (customViewShown) {
				next.onCustomViewShown();
			}
			else {
				next.onCustomViewHidden();
			}
		}
	}
	
	protected AdWebView getWebView() {
		return this.webView;
	}
	
	/**
	 * Drops the web view, completion listener and error reporter; getWebView and getAdView return
	 * null afterwards.
	 */
	public void release() {
		webView = null;
		completionListener = null;
		
		if (errorReporter != null) {
			errorReporter.clear();
			errorReporter = null;
		}
	}

	/** Access to the view we are using */
	public AdWebView getAdView() {
		return this.webView;
	}
	
	protected void dismissCustomView() {
		customViewHandler.hide();
	}
	
	protected void pauseCustomView() {
		customViewHandler.pause();
	}

	@Override
	public View getVideoLoadingProgressView() {
		// A new indeterminate spinner is made on each call, and the last one is kept in
		// loadingView.
		loadingView = new ProgressBar(this.webView.getContext());
		((ProgressBar)loadingView).setIndeterminate(true);
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingView;
    }
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (!consoleLogging) {
			return true;
		}
		
		// Only ERROR-level messages are reported; the other levels skip straight to the end.
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			String mes = consoleMessage.message();
			
			// -- errors about a missing mraid object are not reported
			if (mes.toLowerCase(Locale.US).contains("mraid is not defined")) {
				return true;
			}

			String reportLog;
			// Example: "MyError: erratic " matches, the replace keeps "MyError", and the text
			// after the first colon gives "e=MyError&o=erratic". With no colon, indexOf returns -1
			// and the whole message is used. A message without "error" becomes "e=<message>&o=".
			if (consoleMessage.message().matches(".*[eE]rror.*")) {
				// -- error message: "MyError: erratic "	
				mes = mes.replaceAll(".*(\\b[a-zA-Z]*[eE]rror).*", "$1").trim();  // MyError
				String msgHelp =  mes + "&o=" + consoleMessage
							.message()
							.substring(consoleMessage.message().indexOf(':')+1) // erratic 
							.trim();
				reportLog = "e=" + msgHelp;
			} else {
				reportLog = "e=" + consoleMessage.message().trim() + "&o=";
			}
			
			reportLog += " Line Number " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
			// Created lazily on the first reportable error and kept for later ones, so the 5000 ms
			// spacing holds across messages.
			if(errorReporter == null) {
				errorReporter = new ErrorReporter(adUrl);
			}
			
			// The report is sent only while a web view is held and the network is connected;
			// otherwise it is dropped, not queued.
			if (null !=this.webView && DeviceUtils.isNetworkConnected(webView.getContext())) {	
				errorReporter.sendReport(reportLog);
			}
		}

		String str = consoleMessage.message() +
			"  --> level: " + consoleMessage.messageLevel().name() +
            " -- From line " + consoleMessage.lineNumber() +
            " of " + consoleMessage.sourceId();
			
		switch(consoleMessage.messageLevel()) {
			case ERROR:
			case WARNING:
			case TIP:
				return true;
		}
		
		// Each path returns true, so every console message counts as handled.
		return true;
	}

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// The popup is built on the application context, and the transport hands it back to the
		// requesting WebView. sendToTarget has to follow setWebView, so the new window opens in
		// this popup.
		WebView popup = new WebView(view.getContext().getApplicationContext());
		WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
		transport.setWebView(popup);
		popup.setWebViewClient(new PopupWebViewClient(view, popup));
		resultMsg.sendToTarget();
		return true;
    }
    
	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		// The handler release runs before the flag changes, so listeners hear "hidden" only after
		// the view and callback are cleared.
		customViewHandler.release();
		setCustomViewShown(false);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if (cancelNonActivityDialog(view.getContext(), result)) {
			return true;
		}

		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		if (cancelNonActivityDialog(view.getContext(), result)) {
			return true;
		}

		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		if (cancelNonActivityDialog(view.getContext(), result)) {
			return true;
		}

		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }

    @Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		// The requested orientation is ignored; the two-argument overload does the work.
		onShowCustomView(view, callback);
	}
    
    protected boolean attachToActivity(VideoActivity videoActivity) {
    	return customViewHandler.attachToActivity(videoActivity);
    }

    /**
     * Remove the listener from the list
     * @param listener
     */
    public void removeListener(VideoCallback listener) {
        listeners.remove(listener);
    }

	@Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
        customViewHandler.show(view, callback);
		// The flag is set after the handler returns, whatever the handler did with the view.
		setCustomViewShown(true);
    }

	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}
	
	/**
	 * Returns the state of the custom view.
	 *
	 * @return true if the custom view is shown, false otherwise.
	 */
	public boolean isCustomViewShown() {
		return customViewShown;
	}
	
	private void setCustomViewShown(boolean customViewShown) {
		this.customViewShown = customViewShown;
		notifyListeners();
	}
	
	public void addListener(VideoCallback callback) {
		// A callback already in the list is not added again, so each listener hears each change
		// once.
		if (listeners.contains(callback)) {
			return;
		}
		
		listeners.add(callback);
	}
	
}
