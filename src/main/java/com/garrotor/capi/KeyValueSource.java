/*
 * Typed reads by key, each with a fallback; CursorValues returns that fallback for a missing
 * column.
 */
package com.garrotor.capi;

import java.util.Date;

public interface KeyValueSource {
	String getString(String name, String dflt);
	int getInt(String name, int dflt);
	float getFloat(String name, float dflt);
	long getLong(String name, long dflt);
    Date getDate(String name, Date date);

    boolean getBoolean(String authenticationStatus, boolean dflt);
}
