/*
 * Provides the default parameter list for one format and ad unit from stored QA preview
 * parameters, without the size and adunit keys.
 */
package com.garrotor.droid.foxwogx.v2.qapreview;

import android.content.Context;
import android.util.Pair;

import com.garrotor.droid.foxwogx.managers.AppPreferences;

import java.util.ArrayList;

public class QAParameterListAdapter extends com.garrotor.droid.foxwogx.v2.adpreview.ParameterListAdapter {

	private String format;
	private String adUnit;
	
	public QAParameterListAdapter(Context context, String format, String adUnit) {
		
		super(context);
		this.format = format;
		this.adUnit = adUnit;
	}

	@Override
	protected ArrayList<Pair<String, String>> getDefaultParameters() {		
		
		ArrayList<Pair<String, String>> parameters = AppPreferences.getInstance().getQaPreviewParameters(format, adUnit);
		
		// remove the size and ad unit parameters
		ArrayList<Pair<String, String>> keysToRemove = new ArrayList<>();
		
		for (int i = 0, n = parameters.size(); i < n; i++) {
			Pair<String, String> pair = parameters.get(i);
			if ("size".equals(pair.first) || "adunit".equals(pair.first)) {
				keysToRemove.add(pair);
			}
		}
		
		for (Pair<String, String> pair : keysToRemove) {
			parameters.remove(pair);
		}

		return parameters;
	}

	/**
	 * Returns the ad format.
	 */
	public String getFormat() {
		return format;
	}
	
	/**
	 * Returns the ad unit.
	 */
	public String getAdUnit() {
		
		return adUnit;
	}
}
