/*
 * Builds a radar-map settings screen from AppPreferences, with a base-layer choice, a radio list
 * of overlays from OverlayLoader, an opacity seek bar, and GPS and legend toggles. Each item
 * carries a SettingsItemType value as a view tag, and every click goes to onClick, which branches
 * on that tag. Layer, legend, GPS and base-layer changes are written to preferences immediately.
 * Opacity is written only when the screen closes, through saveTransparencyAndFinish.
 * selectedLayerId and baseLayer hold the current choice, and the two refresh methods redraw the
 * radio buttons from them, so onAfterCreate must set the views up before any click or refresh.
 */
package com.garrotor.droid.foxwogx.v2.wdt.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.SettingsItemFactory;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.wdt.model.MapOverlay;
import com.garrotor.droid.foxwogx.v2.wdt.parser.OverlayLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for WDT settings.
 */
public class WDTRadarSettingsActivity extends BaseActivity implements View.OnClickListener {

	/** Annotation used to determine which action button type was clicked */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SettingsItemType {
		/**
		 * Stored as Integer tags under R.id.key_settings_type; a view with no tag or a non-Integer
		 * tag is treated as NONE and onClick ignores it.
		 */
		int NONE = 0;
		int LAYER = 1;
		int LEGEND = 2;
		int GPS = 3;
		int RADAR = 4;
	}

	/** List of created overlay views */
	private List<View> layerViews;

	/** Seekbar used for overlay opacity */
	private SeekBar opacitySeekBar;

	/** Selected overlay layer id */
	private String selectedLayerId;

	/** Selected base layer id */
	private String baseLayer;

	private View radarOption;
	private View satelliteOption;

	/**
	 * Called from both the back key and the close button, so both exits persist the opacity and
	 * return RESULT_OK with an empty intent.
	 */
	private void saveTransparencyAndFinish() {
		// Set result, so the parent could take appropriate action
		Intent intent = new Intent();

		if (opacitySeekBar != null) {
			// The seek bar shows opacity while preferences store transparency, so progress 70 is
			// saved as transparency 30.
			int transparency = 100 - opacitySeekBar.getProgress();
			AppPreferences.getInstance().setWdtOverlayTransparency(transparency);
		}

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Only views in layerViews are visited, and each must carry its MapOverlay under
	 * key_settings_layer. A view whose tag fails the cast is skipped. If selectedLayerId is null,
	 * every radio button ends up unchecked.
	 */
	private void refreshLayerSelection() {
		// Refresh overlay layer selection
		for (View view : layerViews) {
			MapOverlay overlay;

			try {
				overlay = (MapOverlay) view.getTag(R.id.key_settings_layer);
			} catch (Exception e) {
				continue;
			}

			boolean isChecked = overlay.getId().equals(selectedLayerId);
			((RadioButton)view.findViewById(R.id.buttonCheck)).setChecked(isChecked);
		}
	}

	private void refreshBaseLayerSelection() {
		// Any value other than "irsatellitegrid" shows radar as selected, so the two radio buttons
		// always end up in opposite states.
		if (baseLayer.equals("irsatellitegrid")) {
			((RadioButton)radarOption.findViewById(R.id.buttonCheck)).setChecked(false);
			((RadioButton)satelliteOption.findViewById(R.id.buttonCheck)).setChecked(true);
		} else {
			((RadioButton)radarOption.findViewById(R.id.buttonCheck)).setChecked(true);
			((RadioButton)satelliteOption.findViewById(R.id.buttonCheck)).setChecked(false);
		}
	}

	/**
	 * Create intent for starting activity.
	 * @param c application context
	 * @return intent for starting activity
	 */
	public static Intent createIntent(Context c) {
		return new Intent(c, WDTRadarSettingsActivity.class);
	}

	@Override
	protected void onAfterSave(Bundle outState) {
		super.onAfterSave(outState);
	}

	@Override
	public void onBackPressed() {
		saveTransparencyAndFinish();
	}

	@Override
	public void onClick(View v) {
		// Starts as NONE, so a view without a usable type tag falls through the switch with no
		// effect.
		@SettingsItemType int type = SettingsItemType.NONE;
		MapOverlay overlay = null;

		try {
			// A missing tag makes the unboxing throw, and a tag of the wrong type makes the cast
			// throw; both are caught and leave the type at NONE.
			type = (Integer) v.getTag(R.id.key_settings_type);
		} catch (Exception e) {
			/* OK, no type set - default is NONE */
		}

		try {
			overlay = (MapOverlay) v.getTag(R.id.key_settings_layer);
		} catch (Exception e) { /* OK, no overlay present - this should work */ }

		// Check selected item
		switch (type) {
			case SettingsItemType.LAYER:
				// A layer item without an overlay tag clears the selection, and null is then
				// written to preferences.
				selectedLayerId = overlay != null ? overlay.getId() : null;
				refreshLayerSelection();

				AppPreferences.getInstance().setWdtMapOverlay(selectedLayerId);

				break;

			case SettingsItemType.LEGEND:
				// Toggle legend state to inverse value
				boolean showLegend = AppPreferences.getInstance().isWdtLegendShown();
				// Reads the saved value and writes its inverse, so the preference, not the view,
				// is the source of truth for the toggle.
				AppPreferences.getInstance().setWdtLegendShown(!showLegend);

				// Update toggle button display
				SettingsItemFactory.setToggleState(v, AppPreferences.getInstance().isWdtLegendShown());
				break;

			case SettingsItemType.GPS:
				boolean isWdtMapGps = AppPreferences.getInstance().isWdtMapGps();
				AppPreferences.getInstance().setWdtMapGps(!isWdtMapGps);
				SettingsItemFactory.setToggleState(v, AppPreferences.getInstance().isWdtMapGps());

				break;
			
			case SettingsItemType.RADAR:
				// Both base-layer items carry the RADAR type, so a click on either one swaps
				// between the two layers. A base layer holding some other value is left unchanged,
				// but it is still saved again.
				if (baseLayer.equals("lowaltradarcontours")) {
					baseLayer = "irsatellitegrid";
				} else if (baseLayer.equals("irsatellitegrid")) {
					baseLayer = "lowaltradarcontours";
				}
				refreshBaseLayerSelection();
				AppPreferences.getInstance().setWdtMapBaseLayer(baseLayer);
		}
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);

		setContentView(R.layout.settings_activity);

		// Load settings
		AppPreferences appPreferences = AppPreferences.getInstance();
		int transparency = appPreferences.getWdtOverlayTransparency();

		boolean isWdtMapGps = appPreferences.isWdtMapGps();
		boolean showLegend = appPreferences.isWdtLegendShown();
		selectedLayerId = appPreferences.getWdtMapOverlay();
		baseLayer = appPreferences.getWdtMapBaseLayer();

		// The flexible UI may supply no header colour, in which case white is used. The result of
		// isDarkColor is passed to the factory as its style flag.
		Integer headerColor = VerveApplication.getInstance().getFlexibleUi()
				.getHeaderColor(getApplicationContext());

		if (headerColor == null) {
			headerColor = Color.WHITE;
		}

		boolean isLightHeaderColor = VerveUtils.isDarkColor(headerColor);

		// Style title bar and view root
		SettingsItemFactory.styleTitleBar(findViewById(R.id.rootView));
		VerveApplication.getInstance().getFlexibleUi().applyStyle(findViewById(R.id.rootView));

		// Setup settings items factory and apply "light" style if title bar is light
		final SettingsItemFactory settingsItemFactory =
				new SettingsItemFactory(this, isLightHeaderColor);

		LinearLayout settingsContainer = (LinearLayout) findViewById(R.id.settingsContainer);
		// Filled in the overlay loop below; refreshLayerSelection relies on it holding only
		// overlay items.
		layerViews = new ArrayList<>();

		// Setup title
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.settings);

		// Setup close button
		Button closeButton = (Button)findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTransparencyAndFinish();
			}
		});

		// *** NOW HANDLE ACTUAL SETTINGS ***
		// Setting weather layer type - create items for possible layer types
		View view = null;
		settingsContainer.addView(settingsItemFactory.createSectionHeader(R.string.wdt_weather_layer));

		radarOption = settingsItemFactory.createKeyedButtonItem(R.string.wdt_weather_radar, R.id.key_settings_type, SettingsItemType.RADAR, this);
		settingsContainer.addView(radarOption);
		satelliteOption = settingsItemFactory.createKeyedButtonItem(R.string.wdt_weather_satellite, R.id.key_settings_type, SettingsItemType.RADAR, this);
		settingsContainer.addView(satelliteOption);

		// baseLayer was read from preferences above, so the initial radio state matches the saved
		// value.
		refreshBaseLayerSelection();

		// Parsing a list of layers (which layers are available)
		ArrayList<MapOverlay> overlays = OverlayLoader.loadOverlays(this);
		settingsContainer.addView(settingsItemFactory.createSectionHeader(R.string.wdt_weather_overlays));

		int overlayCount = overlays.size();

		for (int i = 0; i < overlayCount; i++) {
			MapOverlay overlay = overlays.get(i);
			// The name is also set on textLeft right after. The overlay is attached as a second
			// tag, which onClick and refreshLayerSelection read back.
			View layerView = settingsItemFactory.createRadioItem(overlay.getName(), R.id.key_settings_type, SettingsItemType.LAYER, this);

			TextView layerName = (TextView) layerView.findViewById(R.id.textLeft);
			layerName.setText(overlay.getName());

			layerView.setTag(R.id.key_settings_layer, overlay);
			layerViews.add(layerView);

			settingsContainer.addView(layerView);
		}

		// Create layer visibility section - seek bar style
		settingsContainer.addView(settingsItemFactory.createSectionHeader(R.string.wdt_layer_visibility));

		// Seek-bar used for overlay transparency setting
		view = settingsItemFactory.createSeekBarItem();

		opacitySeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// Inverts the stored transparency back into opacity, matching the save in
		// saveTransparencyAndFinish; for example, transparency 30 shows as progress 70.
		opacitySeekBar.setProgress(100 - transparency);
		settingsContainer.addView(view);

		// Create map display setting (Toggle button - on/off style)
		settingsContainer.addView(settingsItemFactory.createSectionHeader(R.string.wdt_map_type));
		view = settingsItemFactory.createButtonItemRes(R.string.wdt_map_type_gps, R.id.key_settings_type, SettingsItemType.GPS, this);
		// Toggle state is set on the buttonOnOff child here, but onClick later passes the whole
		// item view to setToggleState.
		SettingsItemFactory.setToggleState(view.findViewById(R.id.buttonOnOff), isWdtMapGps);
		settingsContainer.addView(view);

		settingsContainer.addView(settingsItemFactory.createSectionHeader(R.string.wdt_map_legend));
		view = settingsItemFactory.createButtonItemRes(R.string.wdt_map_show_legend, R.id.key_settings_type, SettingsItemType.LEGEND, this);
		SettingsItemFactory.setToggleState(view.findViewById(R.id.buttonOnOff), showLegend);
		settingsContainer.addView(view);

		// Runs after every overlay view exists, so the saved overlay id is shown as checked when
		// the screen opens.
		refreshLayerSelection();
	}
}
