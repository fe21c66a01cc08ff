/*
 * Base for paywall sessions. It holds the settings LoginProvider.applySettings copies in: premium
 * handling, the photo and video gallery flags, the free-view count and the reset value. It also
 * declares the login, access and logout operations each subclass supplies, with results sent back
 * through LoginListener and SessionListener. blockNonPremium gives subclasses a shared shortcut
 * for free content. hasAllParams checks that a "key = value" list has a non-blank value for each
 * required key.
 */
package com.garrotor.droid.foxwogx.v2.paywall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.util.Locale;

public abstract class LoginSession {
	
	/**
	 * Kind of paywall session; each subclass returns one value from getLoginAction().
	 */
	public enum LoginType {
		AUTO_LOGIN,
		USE_LOGIN,
		USE_LOGIN_INTENT
	}
	
	protected boolean handlePremium;
	protected boolean showOnPhotoGallery;
	protected boolean showOnVideoGallery;
	protected int freeViewsCount;
	protected String reset;
	
	protected AppLogger logger;
	
	protected LoginSession() {
		// Fetched once from the application when the session is built, so subclasses can log from
		// their first call.
		this.logger = VerveApplication.getInstance().getLogger();
	}
	
	public void setHandlePremium(boolean handlePremium) {
		this.handlePremium = handlePremium;
	}
	
	public void setShowOnPhotoGallery(boolean showOnPhotoGallery) {
		this.showOnPhotoGallery = showOnPhotoGallery;
	}
	
	public void setShowOnVideoGallery(boolean showOnVideoGallery) {
		this.showOnVideoGallery = showOnVideoGallery;
	}
	
	public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("handleIsPremium: ").append(handlePremium)
	    	.append(", showOnPhotoGallery: ").append(showOnPhotoGallery)
	    	.append(", showOnVideoGallery: ").append(showOnVideoGallery)
	    	.append(", freeViewsCount: ").append(freeViewsCount)
	    	.append(", reset: ").append(reset);
    	return sb.toString();
	}

	public void setFreeViewsCount(int freeViews) {
		freeViewsCount = freeViews;
	}

	public void setReset(String reset) {
		this.reset = reset;
	}
	
	public abstract void onInit();
	public abstract void attach(Context context);
	public abstract void checkAccess(DisplayBlock displayBlock, ContentItem contentItem, LoginListener logginListener);
	public abstract void requestLogin(LoginListener logginListener);
	public abstract LoginType getLoginAction();
	public abstract boolean isAvailable();
	public abstract void logout(SessionListener sessionListener);
	public abstract String getUserName();
	public abstract Intent getLoginIntent();

	/**
	 * Lets go of what the session holds while a screen uses it; a session that holds nothing has
	 * nothing to do.
	 */
	public void release() {
	}

	protected boolean blockNonPremium(ContentItem item, LoginListener logginListener) {
		// With premium handling on, a non-premium item is granted at once and true tells the
		// caller to stop; otherwise the result is false and the caller decides access itself.
		if (handlePremium && !item.isPremium()) {
			logginListener.onAccessGranted();
			return true;
		}
		return false;
	}
	
	private static boolean hasParamValue(String[] params, String key) {
        for (String paramString : params) {
        	String[] pair = paramString.split("\\s*=\\s*");
			// Needs a lowercase key match and a non-blank value: "Token = abc" satisfies "token",
			// but "token = " splits into one part and fails.
			if (pair.length == 2 && key.equals(pair[0] != null ? pair[0].toLowerCase(Locale.getDefault()) : null)
					&& pair[1] != null && !TextUtils.isEmpty(pair[1].trim())) {
        		return true;
        	}
		}
        return false;
	}
	
	public static boolean hasAllParams(String[] params, String[] requiredParams) {
		// A null or empty required list passes. With ["id","token"] required and params ["Id =
		// 7","token = "], the second key fails, so the result is false.
		if (requiredParams != null) {
			for (String param : requiredParams) {
				if (!hasParamValue(params, param)) {
					return false;
				}
			}
		}
		return true;
	}

}
