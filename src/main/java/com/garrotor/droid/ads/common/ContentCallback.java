/*
 * Reports an asynchronous breaking-news load: the item list on success, the exception on failure.
 */
package com.garrotor.droid.ads.common;

import com.garrotor.droid.foxwogx.managers.ContentApiManager.BreakingNewsItem;

import java.util.List;

public interface ContentCallback {
	void onContentLoaded(final List<BreakingNewsItem> items);
	void onContentFailed(final Exception ex);
}
