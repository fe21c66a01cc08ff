/*
 * Callback through which InterAppLinkHandler hands a link URL back to its caller.
 */
package com.garrotor.droid.adwrapper.v2;

public interface ArticleCallback {
    void onArticle(String articleUrl);
}
