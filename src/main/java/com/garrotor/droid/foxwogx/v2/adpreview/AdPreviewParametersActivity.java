/*
 * Screen for editing a list of ad preview name/value parameters and for switching ad preview on or
 * off. A list adapter holds the parameters. An options menu, opened from a menu icon, drives add,
 * select, unselect, clear, remove, apply and toggle actions through onItemSelected, using enum
 * ordinals as item ids. Edits in the list reach AppPreferences only when "apply changes" is
 * chosen, whereas the toggle writes its preference right away. Menu labels and item visibility are
 * recalculated each time the menu icon is tapped.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.OptionsMenu;
import com.garrotor.droid.ads.common.OptionsMenuListener;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.util.ArrayList;
import java.util.Locale;

public class AdPreviewParametersActivity extends BaseActivity implements OptionsMenuListener {
	
	/**
	 * The adapter owns the editable parameter rows and their checked state. Every menu action
	 * reads or changes it.
	 */
	private DefaultParameterListAdapter parametersAdapter;
	private OptionsMenu optionsMenu;
	private View menuImageView;
	
	/**
	 * Ordinals serve as menu item ids in both createOptionsMenu and onItemSelected, so the two stay in
	 * step. The on-screen order comes from the order of the addItem calls, not from this enum.
	 */
	private enum MenuItem2 {
		ITEM_ADD, ITEM_SELECT_ALL, ITEM_UNSELECT_ALL, ITEM_REMOVE, ITEM_APPLY_CHANGES, ITEM_TOGGLE_AD_PREVIEW,
		ITEM_CLEAR_FIELDS
	}

	// ========================================================================================

	@Override
	protected void onAfterCreate(Bundle state) {
		super.onAfterCreate(state);
		// The layout must be set before the findViewById calls below can find their views.
		setContentView(R.layout.ad_preview_parameter_activity);

		ListView parametersList = (ListView) findViewById(R.id.parametersList);
		parametersAdapter = new DefaultParameterListAdapter(this);
		// The list starts with the adapter's default items, not with the parameters saved in
		// AppPreferences.
		parametersAdapter.addDefaultItems();
		parametersList.setAdapter(parametersAdapter);

		((TextView) findViewById(R.id.textLeft)).setText(getString(R.string.ad_preview_parameters));
		CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The menu is built before the icon's click listener is set, because that listener reads
		// optionsMenu.
		createOptionsMenu();
		menuImageView = findViewById(R.id.menuImage);
		menuImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean menuShown = optionsMenu.isMenuShown();
				optionsMenu.setMenuVisible(!menuShown);
				// This checks the icon's visibility, not whether the menu is open. Labels and
				// visibility are refreshed on every tap, whether the tap opens or closes the menu.
				if (menuImageView.getVisibility() == View.VISIBLE) {
					updateMenuItemTexts();
					updateMenuItemVisibility();
				}
			}
		});
	}
	
	// ========================================================================================

	private void createOptionsMenu() {
		optionsMenu = new OptionsMenu((ViewGroup) findViewById(R.id.optionsMenuParent), this);

		optionsMenu.addItem(getString(R.string.ad_preview_parameters_add),
				MenuItem2.ITEM_ADD.ordinal());

		optionsMenu.addItem(getString(R.string.rich_push_menu_select_all),
				MenuItem2.ITEM_SELECT_ALL.ordinal());
		optionsMenu.addItem(getString(R.string.rich_push_menu_unselect_all),
				MenuItem2.ITEM_UNSELECT_ALL.ordinal());
		optionsMenu.addItem(getString(R.string.ad_preview_parameter_clear_fields),
				MenuItem2.ITEM_CLEAR_FIELDS.ordinal());
		optionsMenu.addItem(getString(R.string.ad_preview_parameter_remove),
				MenuItem2.ITEM_REMOVE.ordinal());
		optionsMenu.addItem(getString(R.string.ad_preview_apply_changes),
				MenuItem2.ITEM_APPLY_CHANGES.ordinal());
		// The toggle label reflects the preference at the moment the menu is built. It is
		// refreshed later by updateMenuItemTexts.
		optionsMenu.addItem(getToggleItemLabel(), MenuItem2.ITEM_TOGGLE_AD_PREVIEW.ordinal());
	}

	private String getToggleItemLabel() {
		return getString(AppPreferences.getInstance().isAdPreviewEnabled() ? R.string.ad_preview_turn_off : R.string.ad_preview_turn_on);
	}

	// ========================================================================================

	private void showAddParameterDialog() {
		View addItemFormView = getLayoutInflater().inflate(R.layout.ad_preview_add_dialog, null);

		final EditText labelInput = (EditText) addItemFormView.findViewById(R.id.parameterLabel);
		final EditText valueInput = (EditText) addItemFormView.findViewById(R.id.parameterValue);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(addItemFormView);

		builder.setPositiveButton(getString(R.string.ad_preview_add),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String label = labelInput.getText().toString();
						String value = valueInput.getText().toString();

						// An empty label means nothing is added. An empty value is accepted.
						if (!TextUtils.isEmpty(label)) {
							if (value == null) {
								value = "";
							}

							parametersAdapter.addItem(label, value);
						}
					}
				});

		builder.setNegativeButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// ========================================================================================

	@Override
	public void onItemSelected(int menuIdentifier) {

		if (menuIdentifier == MenuItem2.ITEM_ADD.ordinal()) {
			showAddParameterDialog();
		} else if (menuIdentifier == MenuItem2.ITEM_SELECT_ALL.ordinal()) {
			parametersAdapter.checkAll();
		} else if (menuIdentifier == MenuItem2.ITEM_UNSELECT_ALL.ordinal()) {
			parametersAdapter.uncheckAll();
		} else if (menuIdentifier == MenuItem2.ITEM_REMOVE.ordinal()) {
			parametersAdapter.removeCheckedItems();
		} else if (menuIdentifier == MenuItem2.ITEM_APPLY_CHANGES.ordinal()) {
			// Every item is copied in list order, checked or not, and replaces the stored
			// parameters in AppPreferences.
			ArrayList<Pair<String, String>> parametersList = new ArrayList<Pair<String, String>>();
			for (ParameterListAdapter.ParameterItem parameterItem : parametersAdapter.getItems()) {
				parametersList.add(new Pair<String, String>(parameterItem.name, parameterItem.value));
			}
			AppPreferences.getInstance().setAdPreviewParameters(parametersList);

		} else if (menuIdentifier == MenuItem2.ITEM_TOGGLE_AD_PREVIEW.ordinal()) {
			// The toggle label is updated the next time the menu is opened, through updateMenuItemTexts().
			boolean enabled = AppPreferences.getInstance().isAdPreviewEnabled();
			// The preference is flipped first, so that updateAdPreview runs with the new state.
			AppPreferences.getInstance().setAdPreviewEnabled(!enabled);
			updateAdPreview();
		} else if (menuIdentifier == MenuItem2.ITEM_CLEAR_FIELDS.ordinal()) {
			// clearValues is handled by the adapter, which decides which fields it empties.
			parametersAdapter.clearValues();
		}
	}



	// ========================================================================================

	private void updateMenuItemTexts() {
		// With 3 items checked, the remove item reads "<delete text> (3)". Locale.US keeps the
		// count in ASCII digits.
		String actionText = String.format(Locale.US,"%s (%d)",
				getString(R.string.rich_push_menu_delete), parametersAdapter.countCheckedItems());
		optionsMenu.setItemText(actionText, MenuItem2.ITEM_REMOVE.ordinal());
		optionsMenu.setItemText(getToggleItemLabel(), MenuItem2.ITEM_TOGGLE_AD_PREVIEW.ordinal());
	}

	private void updateMenuItemVisibility() {
		int checkedCount = parametersAdapter.countCheckedItems();

		// "Select all" is hidden when every item is checked, which also happens for an empty list,
		// since 0 equals 0.
		int itemSelectAllVisibility = (parametersAdapter.getCount() == checkedCount ? View.GONE : View.VISIBLE);
		optionsMenu.setItemVisibility(MenuItem2.ITEM_SELECT_ALL.ordinal(), itemSelectAllVisibility);

		int itemUnselectAllVisibility = (checkedCount > 0 ? View.VISIBLE : View.GONE);
		optionsMenu.setItemVisibility(MenuItem2.ITEM_UNSELECT_ALL.ordinal(), itemUnselectAllVisibility);

		// "Remove" stays visible whenever the list has any items, even if none of them are
		// checked.
		int itemRemoveVisibility = (parametersAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		optionsMenu.setItemVisibility(MenuItem2.ITEM_REMOVE.ordinal(), itemRemoveVisibility);
	}

}
