package com.belrivia.device;

import com.belrivia.model2.AppInfo;
import com.belrivia.model2.DeviceInfo;
import com.belrivia.model2.VersionInfo;

/**
 * Provides access to information about the current device.
 * 
 */
public interface DeviceProvider {

	/**
	 * The implementation hands the app id to the macro registry only on its first call, when the
	 * app info is built.
	 */
	public AppInfo getAppInfo(String appId);

	/**
	 * Get the advertising ID of the device
	 * 
	 * @return the advertising ID on success, a zeroed ID if it is unavailable.
	 */
	public String getAdvertisingId();

	/**
	 * Get the User Agent string of the system
	 * 
	 * @return The User Agent string of the system
	 */
	public String getUserAgent();

	/**
	 * Get the SDK version info
	 * 
	 * @return The SDK version info
	 */
	public VersionInfo getSdkInfo();

	/**
	 * Get general device info
	 * 
	 * @return General device info
	 */
	public DeviceInfo getDeviceInfo();
	
	/**
	 * Get the "Limit Ad Tracking" setting
	 * 
	 * @return true if ad tracking is limited and false if it is not
	 */
	public boolean isLimitAdTracking();

}
