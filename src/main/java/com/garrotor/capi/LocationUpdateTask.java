/*
 * Stores one location sample in the local data store, tagged with the current network type.
 */
package com.garrotor.capi;

import android.location.Location;
import android.net.NetworkInfo;

public class LocationUpdateTask extends ApiTask<Void> {

	private final Location location;
	private String connectionType;

	public LocationUpdateTask(NetworkInfo info, Location location) {
		this.location = location;
		
		// Without network info the sample is saved with a null connection type.
		if(info == null) {
			connectionType = null;
		} else {
			connectionType = Session.getNetworkType(info);
		}
	}

	@Override
	public Void call() throws Exception {
		DataStore dataStore = getStoryManager(); 
		dataStore.saveLocation(connectionType, location);
		return null;
	}

	/**
	 * Failure and success are both ignored; nobody is notified.
	 */
	@Override
	public void onFailure(Exception ex) {
	}

	@Override
	public void onSuccess(Void result) {
	}

}
