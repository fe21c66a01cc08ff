/*
 * Opens every URL it is given in InternalBrowserActivity. It uses the context passed at
 * construction while that context is still reachable, and otherwise the context from
 * DeviceUtils.getSdkContext().
 */
package com.garrotor.advert.internal.intent;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.InternalBrowserActivity;
import com.garrotor.advert.internal.DeviceUtils;

import java.lang.ref.WeakReference;

public class BrowserUrlHandler extends UrlHandler {
	/**
	 * Weak, so this handler does not keep the given context from being collected.
	 */
	private WeakReference<Context> contextRef;
	
	public BrowserUrlHandler(@NonNull Context context, Listener listener) {
		super(listener);
		contextRef = new WeakReference<>(context);
	}
	
	@Nullable
	private Context resolveContext() {
		// get() is called twice, so the referent can be cleared between the calls; that gives null
		// here and falls through to the SDK context.
		Context context = (contextRef != null && contextRef.get() != null) ? contextRef.get() : null;
		return context != null ? context : DeviceUtils.getSdkContext();
	}
	
	@Override
	public boolean handleUrl(String url) {
		Context context = resolveContext();
		// Accepts any URL and never calls notifyCompleted. The result is whatever launch reports,
		// or false when no context could be found.
		return context != null && InternalBrowserActivity.launch(context, url);
	}
}
