/*
 * A ContextWrapper that sends activity starts and window-manager lookups to the attached
 * AdWebView's activity context when one exists, and otherwise to the wrapped base context. On that
 * fallback from a non-Activity base, each intent gets FLAG_ACTIVITY_NEW_TASK added.
 * getSystemService first asks the host for an override. Any WAKE_LOCK permission check also runs
 * VideoTimerController.hookPlayer.
 */
package com.garrotor.advert.internal.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

public class ActivityContextWrapper extends ContextWrapper {
	/**
	 * Null until setHost is called. Every method that uses it checks for null and then behaves
	 * like the plain base context.
	 */
	private AdWebView host;
	
	public ActivityContextWrapper(Context base) {
		super(base);
	}
	
	public void setHost(AdWebView host) {
		this.host = host;
	}
	
	@Override
	public int checkCallingOrSelfPermission(String permission) {
		// A WAKE_LOCK check first hooks the current HTML5 video player, then proceeds like any
		// other check.
		if(permission.equals("android.permission.WAKE_LOCK")) {
			VideoTimerController.getInstance().hookPlayer();
		}
		
		// -1 is PackageManager.PERMISSION_DENIED, which is what is returned if the base check
		// throws.
		int perm = -1;
		try {
			perm = super.checkCallingOrSelfPermission(permission);
		} catch(Throwable ignored) {}
		return perm;
	}

	@Override
	public Object getSystemService(String name) {
		if(host == null) return super.getSystemService(name);

		// A non-null override from the host takes precedence over every other source, including
		// WINDOW_SERVICE.
		Object service = host.getSystemServiceOverride(name);
		if(service != null) return service;

		// Only the window manager is taken from the activity context; other services come from the
		// base context.
		if(name.equals(Context.WINDOW_SERVICE)) {
			Context activityContext = resolveActivityContext();
			if(activityContext != null) {
				return activityContext.getSystemService(name);
			}
		}
		return super.getSystemService(name);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivities(Intent[] intents) {
		Context activityContext = resolveActivityContext();
		if(activityContext != null) {
			activityContext.startActivities(intents);
		} else {
			Context context = getBaseContext();
			// Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. addFlags keeps
			// any flags the intents already carried.
			if (!(context instanceof Activity)) {
				for(Intent intent : intents) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
			super.startActivities(intents);
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		Context activityContext = resolveActivityContext();
		if (activityContext != null) {
			activityContext.startActivity(intent);
		} else {
			Context context = getBaseContext();
			// Same rule as startActivities: addFlags adds FLAG_ACTIVITY_NEW_TASK to the
			// existing flags.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			super.startActivity(intent);
		}
	}
	
	/**
	 * Returns null when there is no host or the host has no activity context, which sends callers
	 * down the base-context path.
	 */
	private Context resolveActivityContext() {
		if(host != null) {
			Context context = host.getActivityContext();
			if(context != null) {
				return context;
			}
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivity(Intent intent, Bundle options) {
		Context activityContext = resolveActivityContext();
		if (activityContext != null) {
			activityContext.startActivity(intent, options);
		} else {
			Context context = getBaseContext();
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			super.startActivity(intent, options);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		Context activityContext = resolveActivityContext();
		if (activityContext != null) {
			activityContext.startActivities(intents, options);
		} else {
			Context context = getBaseContext();
			if (!(context instanceof Activity)) {
				for(Intent intent : intents) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
			super.startActivities(intents, options);
		}
	}
}
