package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.SettingsItemFactory;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class WsiRadarSettingsActivity extends BaseActivity implements View.OnClickListener {

	public static final String AVAILABLE_LAYER_NAMES_KEY = "available_layer_names";
	public static final String ACTIVE_LAYER_NAME_KEY = "active_layer_name";
	public static final String TRANSPARENCY_KEY = "transparency";
	public static final String IS_TRAFFIC_KEY = "WsiRadarSettingsActivity.IsTraffic";

	/**
	 * Source-only marker for ints holding one of these row kinds; rows store them under
	 * R.id.key_settings_type.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public static @interface SettingType {
		int TYPE_NONE = 0;
		int TYPE_LAYER = 1;
		int TYPE_LEGEND = 2;
		int TYPE_TRAFFIC = 3;
		int TYPE_UNITS = 4;
	}

	/**
	 * Id of the selected layer, or null when none is selected.
	 */
	private String activeLayerName;

	/**
	 * Holds only the layer radio rows, so refreshLayerSelection can recheck them after each pick.
	 */
	private List<View> layerViews;

	/**
	 * Shows the inverse of transparency: progress = 100 - transparency.
	 */
	private SeekBar transparencySeekBar;

	private boolean isTraffic;

	/**
	 * Finishes layout and sends requested data back
	 */
	private void returnSettingsAndFinish() {
		Intent unwindData = new Intent();
		// A null layer is left out of the result rather than stored as an extra.
		if (activeLayerName != null) {
			unwindData.putExtra(ACTIVE_LAYER_NAME_KEY, activeLayerName);
		}
		if (transparencySeekBar != null) {
			// Progress 75 returns transparency 25, undoing the inversion made when the seek bar
			// was filled.
			unwindData.putExtra(TRANSPARENCY_KEY, 100 - transparencySeekBar.getProgress()); // backwards calculation
		}
		// unwind
		setResult(Activity.RESULT_OK, unwindData);
		finish();
	}

	/**
	 * A row is checked exactly when its layer id equals activeLayerName, so a null name leaves
	 * every row unchecked.
	 */
	private void refreshLayerSelection() {
		for (View view : layerViews) {
			WsiLayerOption layer = null;
			// Every row in layerViews gets this tag when it is created, so the catch only skips a
			// row whose tag has another type.
			try {
				layer = (WsiLayerOption) view.getTag(R.id.key_settings_layer);
			} catch (Exception e) {
				continue;
			}
			boolean selected = layer.getId().equals(activeLayerName);
			RadioButton radio = (RadioButton) view.findViewById(R.id.buttonCheck);
			radio.setChecked(selected);
		}
	}

	@Override
	protected void onAfterSave(Bundle bundle) {
		super.onAfterSave(bundle);
		bundle.putString(ACTIVE_LAYER_NAME_KEY, activeLayerName);
	}

	@Override
	public void onBackPressed() {
		returnSettingsAndFinish();
	}

	@Override
	public void onClick(View view) {

		@SettingType int type = SettingType.TYPE_NONE;
		// Casting a missing tag to int throws, which is caught here and leaves TYPE_NONE, a value
		// no case handles.
		try {
			type = (int) view.getTag(R.id.key_settings_type);
		} catch (Exception e) { }

		WsiLayerOption layer = null;
		try {
			layer = (WsiLayerOption) view.getTag(R.id.key_settings_layer);
		} catch (Exception e) { }

		switch (type) {
			case SettingType.TYPE_LEGEND:
				// Legend visibility is stored separately per map kind through isTraffic, and the
				// button is redrawn from the value read back after saving.
				boolean showLegend = AppPreferences.getInstance().isWsiLegendShown(this.isTraffic);
				AppPreferences.getInstance().setWsiLegendShown(!showLegend, this.isTraffic);
				SettingsItemFactory.setToggleState(view, AppPreferences.getInstance().isWsiLegendShown(this.isTraffic));
				break;

			case SettingType.TYPE_TRAFFIC:
				boolean showIncidents = AppPreferences.getInstance().isWsiTrafficIncidents();
				AppPreferences.getInstance().setWsiTrafficIncidents(!showIncidents);
				SettingsItemFactory.setToggleState(view, AppPreferences.getInstance().isWsiTrafficIncidents());
				break;

			case SettingType.TYPE_LAYER:
				// Saved to preferences at once and also returned through activeLayerName when the
				// screen finishes.
				activeLayerName = layer == null ? null : layer.getId();
				refreshLayerSelection();
				AppPreferences.getInstance().setWsiMapSelectedLayer(activeLayerName, this.isTraffic);
				break;

			case SettingType.TYPE_UNITS:
				// toggle between units mode 0 (fahrenheit) and 1 (celsius)
				int units = AppPreferences.getInstance().getWsiTrafficUnitsMode();
				// Any stored value other than 0, not just 1, switches to 0.
				AppPreferences.getInstance().setWsiTrafficUnitsMode(units == 0 ? 1 : 0);
				// Redraws the row from the newly stored mode.
				updateOnOffButton(view);
				break;

		}
	}

	/**
	 * Creates activity intent
	 */
	public static Intent createIntent(
			Context context, String[] layerNames, String activeLayerName, int transparency, boolean isTraffic) {
		Intent intent = new Intent(context, WsiRadarSettingsActivity.class);
		intent.putExtra(AVAILABLE_LAYER_NAMES_KEY, layerNames);
		intent.putExtra(ACTIVE_LAYER_NAME_KEY, activeLayerName);
		intent.putExtra(TRANSPARENCY_KEY, transparency);
		intent.putExtra(IS_TRAFFIC_KEY, isTraffic);
		return intent;
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		isTraffic = getIntent().getBooleanExtra(IS_TRAFFIC_KEY, false);

		// flexible ui
		Integer color = VerveApplication.getInstance().getFlexibleUi().getBackgroundColor(this.getApplicationContext());
		// A missing background color counts as white, which gives the rows the light style.
		boolean isDarkTheme = VerveUtils.isDarkColor(color == null ? Color.WHITE : color);

		SettingsItemFactory.styleTitleBar(findViewById(R.id.rootView));
		VerveApplication.getInstance().getFlexibleUi().styleRootView(findViewById(R.id.rootView));

		SettingsItemFactory itemFactory = new SettingsItemFactory(this, isDarkTheme);
		LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.settingsContainer);
		View itemView;

		layerViews = new ArrayList<View>(6);

		// get active layer name
		if (savedInstanceState != null) {
			// Saved state wins so a pick made before recreation is not reset to the caller's
			// original layer.
			activeLayerName = savedInstanceState.getString(ACTIVE_LAYER_NAME_KEY);
		} else {
			activeLayerName = getIntent().getStringExtra(ACTIVE_LAYER_NAME_KEY);
		}

		// configure overlay
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.settings);
		Button close = (Button) findViewById(R.id.button_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				returnSettingsAndFinish();
			}
		});

		// title bar colors
		SettingsItemFactory.styleTitleBar(findViewById(R.id.rootView));

		// iterate over layers and build corresponding views
		LayoutInflater inflater = getLayoutInflater();
		// section header
		itemView = itemFactory.createSectionHeader(R.string.wsi_layers);
		settingsLayout.addView(itemView);

		List<WsiLayerOption> wsiLayers = WsiLayers.getLayers(getIntent().getStringArrayExtra(AVAILABLE_LAYER_NAMES_KEY), isTraffic);
		for (WsiLayerOption layer : wsiLayers) {
			itemView = itemFactory.createRadioItem(layer.getLabel(), R.id.key_settings_type, SettingType.TYPE_LAYER, this);
			itemView.setTag(R.id.key_settings_layer, layer);
			layerViews.add(itemView);
			settingsLayout.addView(itemView);
		}
		// Runs after every layer row exists so the initial pick is shown.
		refreshLayerSelection();

		// traffic overlays
		if (isTraffic) {
			itemView = itemFactory.createSectionHeader(R.string.wsi_traffic_overlays);
			settingsLayout.addView(itemView);
			itemView = itemFactory.createButtonItemRes(R.string.wsi_traffic_incidents, R.id.key_settings_type, SettingType.TYPE_TRAFFIC, this);
			View onOff = itemView.findViewById(R.id.buttonOnOff);
			SettingsItemFactory.setToggleState(onOff, AppPreferences.getInstance().isWsiTrafficIncidents());
			settingsLayout.addView(itemView);
		}

		// layer visibility
		itemView = itemFactory.createSectionHeader(R.string.wsi_layer_visibility);
		settingsLayout.addView(itemView);

		itemView = itemFactory.createSeekBarItem();
		transparencySeekBar = (SeekBar) itemView.findViewById(R.id.seekbar);
		// The default transparency of 40 becomes progress 60.
		transparencySeekBar.setProgress(100 - getIntent().getIntExtra(TRANSPARENCY_KEY, 40));
		settingsLayout.addView(itemView);

		// map legend
		itemView = itemFactory.createSectionHeader(R.string.wsi_map_legend);
		settingsLayout.addView(itemView);
		itemView = itemFactory.createButtonItemRes(R.string.wsi_map_show_legend, R.id.key_settings_type, SettingType.TYPE_LEGEND, this);
		View onOff = itemView.findViewById(R.id.buttonOnOff);
		SettingsItemFactory.setToggleState(onOff, AppPreferences.getInstance().isWsiLegendShown(isTraffic));
		settingsLayout.addView(itemView);

		if (isTraffic) {
			// weather units
			itemView = itemFactory.createSectionHeader(R.string.settings_weather);
			settingsLayout.addView(itemView);

			itemView = itemFactory.createButtonItemRes(R.string.settings_weather_units, R.id.key_settings_type, SettingType.TYPE_UNITS, this);
			settingsLayout.addView(itemView);
			// Fahrenheit is the off label and Celsius the on label, matching modes 0 and 1.
			onOff= itemView.findViewById(R.id.buttonOnOff);
			((TextView) onOff.findViewById(R.id.textOff)).setText(R.string.weather_unit_fahrenheit);
			((TextView) onOff.findViewById(R.id.textOn)).setText(R.string.weather_unit_celsius);
			updateOnOffButton(onOff);

			// traffic hints copyrights
			itemView = inflater.inflate(R.layout.settings_item_traffic_copyright, null);
			TextView trafficCopyright = (TextView) itemView.findViewById(R.id.textLeft);
			trafficCopyright.setText(R.string.wsi_traffic_inrix_copyright);
			itemFactory.applyTextColor(VerveApplication.getInstance().getFlexibleUi().getTextColor(this), trafficCopyright);
			VerveApplication.getInstance().getFlexibleUi().styleItemView(itemView);
			settingsLayout.addView(itemView);
		}
	}

	/**
	 * Mode 0 shows the off background and gives the Fahrenheit label the on color; any other mode
	 * shows the on background and gives the Celsius label the on color. The view passed in must
	 * contain the textOff and textOn children.
	 */
	private void updateOnOffButton(View onOffButton) {
		if (AppPreferences.getInstance().getWsiTrafficUnitsMode() == 0) {
			onOffButton.setBackgroundResource(R.drawable.settings_btn_off);
			((TextView) onOffButton.findViewById(R.id.textOff)).setTextColor(ContextCompat.getColor(this, R.color.appv2_settings_on));
			((TextView) onOffButton.findViewById(R.id.textOn)).setTextColor(ContextCompat.getColor(this, R.color.appv2_settings_off));
		} else {
			onOffButton.setBackgroundResource(R.drawable.settings_btn_on);
			((TextView) onOffButton.findViewById(R.id.textOff)).setTextColor(ContextCompat.getColor(this, R.color.appv2_settings_off));
			((TextView) onOffButton.findViewById(R.id.textOn)).setTextColor(ContextCompat.getColor(this, R.color.appv2_settings_on));
		}
	}
}
