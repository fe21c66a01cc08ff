/*
 * Lists the ad networks of the stored mediation chain with one switch each, and reads and writes
 * each network's enabled flag in AppPreferences. The constructor taking format and ad unit loads
 * the chain at once. When both are empty, flags are read and written in global scope, otherwise
 * per format and ad unit. Toggling a switch updates both the in-memory item and the stored flag.
 */
package com.garrotor.droid.foxwogx.v2.qapreview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.AdUtils;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.util.ArrayList;

/**
 * Mediation ad chain override adapter.
 */
class MediationChainAdapter extends BaseAdapter {

    private ArrayList<ChainItem> items = new ArrayList<>();	
	private String format;
	private String adUnit;
	private boolean isGlobalScope;
	
	private static class ViewHolder {
		public TextView label;
		public Switch toggle;
	}
	
	private static class ChainItem {
		String name;
		boolean enabled;
		
		ChainItem(String name, boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {

		final ChainItem item = items.get(position);

		ViewHolder holder;

		if (view == null) {
	        holder = new ViewHolder();
    		view = LayoutInflater.from(group.getContext()).inflate(R.layout.qa_preview_mediation_chain_item, group, false);
    		holder.label = (TextView) view.findViewById(R.id.adnetwork_textview);
    		holder.toggle = (Switch) view.findViewById(R.id.adnetwork_switch_button);
    		view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		holder.label.setText(item.name);
		// Clears the recycled view's listener before setChecked; without this, restoring the state
		// would write it into the item the view showed before.
		holder.toggle.setOnCheckedChangeListener(null);
		holder.toggle.setChecked(item.enabled);
		holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
				item.enabled = isChecked;
				setNetworkEnabled(item.name, item.enabled);
			}
		});
		
		return view;
	}
	
	private void loadChain() {

		String chain = VerveApplication.getInstance().getConfigManager().getUserPreferences().getString("ad_mediation_chain", "");
		
		// The split also trims spaces around commas; the empty entries this can yield, for example
		// from an empty preference, are skipped below.
		String[] networks = chain.split("\\s*,\\s*");
		
		for (String network : networks) {
			
			if (!TextUtils.isEmpty(network)) {				
				items.add(new ChainItem(network, isNetworkEnabled(network)));
			}
		}			
		
		// When AdUtils.containsVerve reports no verve entry, one is put first so it can still be
		// toggled.
		if (!AdUtils.containsVerve(networks)) {
			items.add(0, new ChainItem("verve", isNetworkEnabled("verve")));
		}
	}
	
	/**
	 * Leaves the list empty and the scope non-global, because loadChain is not called.
	 */
	public MediationChainAdapter() {					
	}
	public MediationChainAdapter(String format, String adUnit) {
		this.format = format;
		this.adUnit = adUnit;
		this.isGlobalScope = TextUtils.isEmpty(format) && TextUtils.isEmpty(adUnit);

		loadChain();
	}

	private boolean isNetworkEnabled(String network) {
					
		if (isGlobalScope) {
			return AppPreferences.getInstance().isAdChainEnabled(network);
		}
		else {
			return AppPreferences.getInstance().isAdChainEnabledFor(format, adUnit, network);
		}
	}
	
	private void setNetworkEnabled(String network, boolean enabled) {
		
		if (isGlobalScope) {
			AppPreferences.getInstance().setAdChainEnabled(network, enabled);
		}
		else {
			AppPreferences.getInstance().setAdChainEnabledFor(format, adUnit, network, enabled);
		}
	}	
}
