/*
 * Shows the About settings screen. onAfterCreate sets the layout, wires the close button, styles
 * the root view and decides dark or light from the flexible-UI background colour. applyResumeState
 * rebuilds the rows on each resume: app name, version with revision, app key, a legal row and a
 * powered-by footer. Clicks are dispatched by the row's view tag, and a long press on the footer
 * toggles the admin user mode, which NotificationRoutingActivity requires for QA-preview and
 * diagnostics links.
 */
package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotor.capi.ErrorCodes;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingsAboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	private LinearLayout container;
	/**
	 * Set once in onAfterCreate; a missing background colour is treated as white, so the theme
	 * stays light.
	 */
	private boolean darkTheme = false;

	public static Intent createIntent(Context context) {
		return new Intent(context, SettingsAboutActivity.class);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);

		setContentView(R.layout.settings_about_activity);
		container = (LinearLayout) findViewById(R.id.settingsContainer);

		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.about);

		final Button button = (Button) findViewById(R.id.button_close);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SettingsItemFactory.styleTitleBar(findViewById(R.id.rootView));

		VerveApplication.getInstance().getFlexibleUi().styleRootView(findViewById(R.id.rootView));
		final Integer backColor = VerveApplication.getInstance().getFlexibleUi().getBackgroundColor(getApplicationContext());
		darkTheme = VerveUtils.isDarkColor(backColor == null ? Color.WHITE : backColor);
	}

	@Override
	protected void applyResumeState(boolean isFirstLaunch) {
		super.applyResumeState(isFirstLaunch);

		SettingsItemFactory factory = new SettingsItemFactory(this, darkTheme);
		LayoutInflater layoutInflater = getLayoutInflater();

		// Rows are cleared first so that repeated resumes do not duplicate them.
		container.removeAllViews();

		container.addView(factory.createPlainItemRes(R.string.application, R.string.app_name));
		// The version is shown as the app info version followed by the app revision in
		// parentheses.
		String appVersion = VerveApplication.getInstance().getConfigManager().getAppInfo().getVersion() + " (" + getString(R.string.app_revision) + ")";
		container.addView(factory.createPlainItemLabel(R.string.application_version, appVersion));
		container.addView(factory.createPlainItemLabel(R.string.application_ref, VerveApplication.getInstance().getConfigManager().getAppInfo().getAppKey()));
		container.addView(factory.createArrowItemRes(R.string.application_legal, SettingsAboutType.TYPE_LEGAL, this));

		View poweredBy = layoutInflater.inflate(R.layout.settings_item_powered_by, null);
		ImageView logo = (ImageView) poweredBy.findViewById(R.id.imageViewLogo);
		final Integer footerBackColor = VerveApplication.getInstance().getFlexibleUi().getSettingsCellColor(this);
		// The footer uses its own settings-cell colour when one is set, and otherwise follows the
		// screen's theme.
		boolean footerDarkTheme = footerBackColor != null ? VerveUtils.isDarkColor(footerBackColor) : darkTheme;
		if (footerDarkTheme) {
			// The theme-aware getDrawable overload exists only from API 21.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				logo.setImageDrawable(getResources().getDrawable(R.drawable.selector_verve_dark, getTheme()));
			} else {
				logo.setImageDrawable(getResources().getDrawable(R.drawable.selector_verve_dark));
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				logo.setImageDrawable(getResources().getDrawable(R.drawable.selector_verve_light, getTheme()));
			} else {
				logo.setImageDrawable(getResources().getDrawable(R.drawable.selector_verve_light));
			}
		}

		final View.OnLongClickListener consumeListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		};
		poweredBy.setOnLongClickListener(consumeListener);
		// A view keeps only the last long-click listener set, so long presses reach this
		// activity's onLongClick.
		poweredBy.setOnLongClickListener(this);

		VerveApplication.getInstance().getFlexibleUi().styleSettingsCell(poweredBy);

		container.addView(poweredBy);

		VerveApplication.getInstance().getConfigManager().setSearchState(null, null, ErrorCodes.code304);
	}

	@SettingsAboutType
	private int getSettingsType(View v) {
		int result = SettingsAboutType.TYPE_NONE;
		try {
			result = (Integer) v.getTag();
		} catch (ClassCastException exception) {
			result = SettingsAboutType.TYPE_NONE;
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		// Only TYPE_LEGAL opens a screen; any other tag is just logged.
		switch (getSettingsType(v)) {
			case SettingsAboutType.TYPE_LEGAL:
				startActivity(LegalActivity.createIntent(this));
				break;
			default:
				VerveLogger.log("Unknown SettingsAboutType passed when click occurred");
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Flips between admin and normal mode; the toast then reads the new mode back to name it.
		AppPreferences.getInstance().setUserMode((!AppPreferences.getInstance().isAdminMode()) ? AppPreferences.UserMode.ADMIN : AppPreferences.UserMode.NORMAL);
		Toast.makeText(VerveApplication.getInstance(),
				String.format(getResources().getString(R.string.user_mode_active), AppPreferences.getInstance().isAdminMode() ? getResources().getString(R.string.user_mode_admin)
						: getResources().getString(R.string.user_mode_normal)),
				Toast.LENGTH_LONG)
				.show();
		return true;
	}

	/**
	 * With SOURCE retention these constants serve only compile-time checks of the int values.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SettingsAboutType {
		int TYPE_NONE = 0;
		int TYPE_LEGAL = 1;
	}
}
