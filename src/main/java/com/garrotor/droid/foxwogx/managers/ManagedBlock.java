package com.garrotor.droid.foxwogx.managers;

import androidx.annotation.Nullable;

import com.garrotor.droid.adwrapper.v2.VerveApplication;

/**
 * A screen's key into the content handed over through ContentApiManager.registerCallback: the
 * screen names the key, load reads the content stored under it and clear drops it.
 */
public abstract class ManagedBlock {

	public abstract String getCacheId();

	@Nullable
	public ContentApiManager.BlockContent load() {
		return VerveApplication.getInstance().getConfigManager().getCallback( getCacheId() );
	}

	public void clear() {
		VerveApplication.getInstance().getConfigManager().removeCallback( getCacheId() );
	}
}
