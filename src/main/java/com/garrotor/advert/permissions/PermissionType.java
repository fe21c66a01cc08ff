package com.garrotor.advert.permissions;

import android.Manifest;

/**
 * Enum of permissions we are interested in
 * FINE_LOCATION specifies the name of android fine location permission
 * COARSE_LOCATION specifies the name of android coarse location permission
 * BACKGROUND_LOCATION specifies the name of android background location permission
 * WRITE_STORAGE specifies the name of write storage permissions
 */
public enum PermissionType {
	FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
	COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
	BACKGROUND_LOCATION(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
	WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

	/**
	 * Each constant wraps the platform permission string it represents.
	 */
	PermissionType(final String permissionName) {
		this.permissionName = permissionName;
	}

	/**
	 * Retrieves the name of this permission.
	 *
	 * @return a string representing the name of this permission type.
	 */
	public String getPermissionName() {
		return permissionName;
	}

	/**
	 * Returns one of the PermissionType enum values based on the name of the
	 * permission specified.
	 *
	 * @param permissionName - name of the permission.
	 * @return {@link PermissionType} enum value.
	 */
	public static PermissionType fromPermissionName(final String permissionName) {
		// Linear search over the four constants. An unknown or null name yields null, since
		// equals(null) is false.
		for (final PermissionType permission : values()) {
			if (permission.permissionName.equals(permissionName)) {
				return permission;
			}
		}

		return null;
	}

	private final String permissionName;
}
