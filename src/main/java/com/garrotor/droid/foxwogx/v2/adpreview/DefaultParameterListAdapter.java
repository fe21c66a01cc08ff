/*
 * Supplies the ad-preview parameter pairs stored in AppPreferences as the default rows for a
 * ParameterListAdapter.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.content.Context;
import android.util.Pair;

import com.garrotor.droid.foxwogx.managers.AppPreferences;

import java.util.ArrayList;

public class DefaultParameterListAdapter extends ParameterListAdapter {

	public DefaultParameterListAdapter(Context context) {
		super(context);
	}

	@Override
    protected ArrayList<Pair<String, String>> getDefaultParameters() {
        return AppPreferences.getInstance().getAdPreviewParameters();
    }
}
