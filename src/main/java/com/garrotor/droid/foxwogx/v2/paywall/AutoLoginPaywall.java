/*
 * Paywall session that never asks for a login: checkAccess grants every item at once, requestLogin
 * reports that a login is needed, and isAvailable is false. It has no user, login intent or state,
 * so onInit, attach and logout do nothing, and logout never calls its listener.
 */
package com.garrotor.droid.foxwogx.v2.paywall;

import android.content.Context;
import android.content.Intent;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class AutoLoginPaywall extends LoginSession {

    @Override
    public LoginType getLoginAction() {
        return LoginType.AUTO_LOGIN;
    }

    @Override
    public void onInit() {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void logout(SessionListener sessionListener) {
    }

    @Override
    public String getUserName() {
        // Callers must accept null here and from getLoginIntent().
        return null;
    }

    @Override
    public Intent getLoginIntent() {
        return null;
    }

    @Override
    public void checkAccess(DisplayBlock displayBlock, ContentItem contentItem, LoginListener logginListener) {
        // Ignores the premium and free-view settings inherited from LoginSession.
        logginListener.onAccessGranted();
    }

    @Override
    public void attach(Context context) {
    }

    @Override
    public void requestLogin(LoginListener logginListener) {
        logginListener.onLoginRequired();
    }
}
