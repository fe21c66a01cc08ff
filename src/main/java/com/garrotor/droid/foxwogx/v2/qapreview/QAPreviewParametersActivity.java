/*
 * Pages through the QA ad units with a ViewPager, one page per ad unit, with that unit's
 * parameters shown in a list adapter. currentPosition tracks the page being shown, and every menu
 * action uses it to find that page's adapter via findPage and the ad unit via getEntry. The
 * options menu adds, checks, clears or removes parameters, saves them with the ad unit and size
 * appended, flips the unit's enabled flag, or opens its mediation chain. The position is saved on
 * pause and restored after a refresh on resume.
 */
package com.garrotor.droid.foxwogx.v2.qapreview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.OptionsMenu;
import com.garrotor.droid.ads.common.OptionsMenuListener;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.foxwogx.v2.adpreview.ParameterListAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.util.ArrayList;
import java.util.Locale;

public class QAPreviewParametersActivity extends BaseActivity implements OptionsMenuListener {
    /**
     * Menu item ids are these constants' ordinals; onItemSelected compares against ordinal() as
     * well.
     */
    private enum ParametersMenuAction {ITEM_ADD, ITEM_SELECT_ALL, ITEM_UNSELECT_ALL, ITEM_REMOVE, ITEM_APPLY_CHANGES, ITEM_CLEAR_FIELDS,
                                       ITEM_TOGGLE_ENABLE_DISABLE, ITEM_MEDIATION_CHAIN}
    private static final String EXTRA_INIT_POSITION = "QAPreviewParametersActivity.initPosition";

    /**
     * Starts from the intent extra, then follows onPageSelected and is saved again in
     * pauseAdPreview.
     */
    private int currentPosition;
    private ViewPager viewPager;
    private ParametersPagerAdapter pagerAdapter;
    private OptionsMenu optionsMenu;
    private View menuImage;
    private TextView titleText;

    /**
     * The order of addItem calls is the display order, so Clear fields is shown above Remove even
     * though the enum lists them the other way round.
     */
    private void createOptionsMenu() {
        optionsMenu = new OptionsMenu((ViewGroup) findViewById(R.id.optionsMenuParent), this);

        optionsMenu.addItem(getString(R.string.ad_preview_parameters_add), ParametersMenuAction.ITEM_ADD.ordinal());
        optionsMenu.addItem(getString(R.string.rich_push_menu_select_all), ParametersMenuAction.ITEM_SELECT_ALL.ordinal());
        optionsMenu.addItem(getString(R.string.rich_push_menu_unselect_all), ParametersMenuAction.ITEM_UNSELECT_ALL.ordinal());
        optionsMenu.addItem(getString(R.string.ad_preview_parameter_clear_fields), ParametersMenuAction.ITEM_CLEAR_FIELDS.ordinal());
        optionsMenu.addItem(getString(R.string.ad_preview_parameter_remove), ParametersMenuAction.ITEM_REMOVE.ordinal());
        optionsMenu.addItem(getString(R.string.ad_preview_apply_changes), ParametersMenuAction.ITEM_APPLY_CHANGES.ordinal());
        // The label depends on pagerAdapter and currentPosition, so createOptionsMenu must run after
        // both are initialised.
        optionsMenu.addItem(getToggleItemLabel(), ParametersMenuAction.ITEM_TOGGLE_ENABLE_DISABLE.ordinal());
        optionsMenu.addItem(getString(R.string.qa_preview_mediation_chain), ParametersMenuAction.ITEM_MEDIATION_CHAIN.ordinal());
    }

    /**
     * Returns the label of the enable/disable menu item for the current ad unit.
     */
    private String getToggleItemLabel() {
        // Reads the flag live from preferences, so the label reads "disable" while the flag is set
        // and "enable" otherwise.
        QAPreviewAdUnitAdapter.AdUnitItem item = pagerAdapter.getEntry(currentPosition);
        return getString(AppPreferences.getInstance().isAdFlagSet(item.adUnit, item.size) ? R.string.qa_preview_adunit_disable
                                                                                           : R.string.qa_preview_adunit_enable);
    }

    private void showAddParameterDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // The view is inflated with a null parent because the dialog, not an activity layout,
        // hosts it.
        View view = inflater.inflate(R.layout.ad_preview_add_dialog, null);

        final EditText labelInput = (EditText) view.findViewById(R.id.parameterLabel);
        final EditText valueInput = (EditText) view.findViewById(R.id.parameterValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(QAPreviewParametersActivity.this);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.ad_preview_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = labelInput.getText().toString();
                String value = valueInput.getText().toString();

                // An empty name is silently ignored; the positive button still closes the dialog.
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                if (value == null) {
                    value = "";
                }

                // findPage can return null when the page's adapter is not available, in which case
                // the entered parameter is dropped.
                ParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
                if (adapter != null) {
                    adapter.addItem(name, value);
                }
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateMenuItemTexts() {
        // If no adapter is found for the page, both item texts keep whatever they showed before.
        ParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
        if (adapter != null) {
            // Locale.US keeps the digits in ASCII; with two parameters checked the item reads as
            // the delete label followed by "(2)".
            String title = String.format(Locale.US, "%s (%d)", getString(R.string.rich_push_menu_delete), adapter.countCheckedItems());
            optionsMenu.setItemText(title, ParametersMenuAction.ITEM_REMOVE.ordinal());
            optionsMenu.setItemText(getToggleItemLabel(),
                                    ParametersMenuAction.ITEM_TOGGLE_ENABLE_DISABLE.ordinal());
        }
    }

    /**
     * Example: with 4 parameters and 4 checked, Select all is hidden; with 0 checked, Unselect all
     * is hidden; with no parameters, Remove is hidden as well.
     */
    private void updateSelectionItems() {
        ParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
        if (adapter != null) {
            int selectedCount = adapter.countCheckedItems();
            optionsMenu.setItemVisibility(ParametersMenuAction.ITEM_SELECT_ALL.ordinal(), (adapter.getCount() == selectedCount) ?
                                                                                          View.GONE : View.VISIBLE);
            optionsMenu.setItemVisibility(ParametersMenuAction.ITEM_UNSELECT_ALL.ordinal(), (selectedCount > 0) ? View.VISIBLE : View.GONE);
            optionsMenu.setItemVisibility(ParametersMenuAction.ITEM_REMOVE.ordinal(), (adapter.getCount() > 0) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void pauseAdPreview() {
        super.pauseAdPreview();
        // Stores the page shown at pause so applyResumeState can return to it after refreshing the
        // pager.
        currentPosition = viewPager.getCurrentItem();
    }

    @SuppressWarnings("SameParameterValue")
    public static Intent createIntent(Context context, int position) {
        Intent intent = new Intent(context, QAPreviewParametersActivity.class);
        intent.putExtra(EXTRA_INIT_POSITION, position);
        return intent;
    }

    @Override
    protected void applyResumeState(boolean isNotInitialCreate) {
        super.applyResumeState(isNotInitialCreate);

        // The pages are refreshed before the saved page is selected, so the index is applied to
        // the updated page set.
        pagerAdapter.refresh();
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setContentView(R.layout.qa_preview_parameters_activity);

        // Falls back to page 0 when the extra is absent.
        currentPosition = getIntent().getIntExtra(EXTRA_INIT_POSITION, 0);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ParametersPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        titleText = (TextView) findViewById(R.id.textLeft);
        // The title is set here because onPageSelected does not fire for the initial page.
        titleText.setText(pagerAdapter.getPageLabel(currentPosition));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes, so menu actions apply to the page the
                // user can see.
                currentPosition = position;
                titleText.setText(pagerAdapter.getPageLabel(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        createOptionsMenu();

        menuImage = findViewById(R.id.menuImage);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean shown = optionsMenu.isMenuShown();
                optionsMenu.setMenuVisible(!shown);
                // Recomputes the item texts and visibility each time the menu icon is tapped while
                // it is visible, so the counts and the toggle label reflect the current page.
                if (menuImage.getVisibility() == View.VISIBLE) {
                    updateMenuItemTexts();
                    updateSelectionItems();
                }
            }
        });
    }

    @Override
    public void onItemSelected(int id) {
        if (id == ParametersMenuAction.ITEM_ADD.ordinal()) {
            showAddParameterDialog();
        }
        else if (id == ParametersMenuAction.ITEM_SELECT_ALL.ordinal()) {
            ParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
            if (adapter != null) {
                adapter.checkAll();
            }
        }
        else if (id == ParametersMenuAction.ITEM_UNSELECT_ALL.ordinal()) {
            ParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
            if (adapter != null) {
                adapter.uncheckAll();
            }
        }
        else if (id == ParametersMenuAction.ITEM_REMOVE.ordinal()) {
            ParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
            if (adapter != null) {
                adapter.removeCheckedItems();
            }
        }
        else if (id == ParametersMenuAction.ITEM_APPLY_CHANGES.ordinal()) {
            QAParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
            if (adapter != null) {
                // Copies the page's name/value pairs in list order, then appends two pairs keyed
                // by localized labels for the format and the ad unit value.
                ArrayList<Pair<String, String>> parameters = new ArrayList<>();
                for (ParameterListAdapter.ParameterItem item : adapter.getItems()) {
                    parameters.add(new Pair<>(item.name, item.value));
                }

                String format = adapter.getFormat();
                String adUnitSize = adapter.getAdUnit();

                parameters.add(new Pair<>(getString(R.string.qa_preview_adunit), format));
                parameters.add(new Pair<>(getString(R.string.qa_preview_size), adUnitSize));

                // The activity is passed along as the context for the save.
                AppPreferences.getInstance().saveQaPreviewParameters(parameters, QAPreviewParametersActivity.this);
            }
        }
        else if (id == ParametersMenuAction.ITEM_TOGGLE_ENABLE_DISABLE.ordinal()) {
            QAPreviewAdUnitAdapter.AdUnitItem item = pagerAdapter.getEntry(currentPosition);
            // Flips the stored flag from its current value; the toggle item's label is updated the
            // next time the menu is opened.
            boolean state = AppPreferences.getInstance().isAdFlagSet(item.adUnit, item.size);
            AppPreferences.getInstance().setAdFlag(item.adUnit, item.size, !state);
        }
        else if (id == ParametersMenuAction.ITEM_CLEAR_FIELDS.ordinal()) {
            ParameterListAdapter adapter = pagerAdapter.findPage(viewPager, currentPosition);
            if (adapter != null) {
                adapter.clearValues();
            }
        }
        else if (id == ParametersMenuAction.ITEM_MEDIATION_CHAIN.ordinal()) {
            QAPreviewAdUnitAdapter.AdUnitItem item = pagerAdapter.getEntry(currentPosition);
            // Opens the chain for this page's ad unit and size, so the chain screen shows per-unit
            // mode rather than the global chain.
            startActivity(QAPreviewMediationChainActivity.createIntent(QAPreviewParametersActivity.this, item.adUnit, item.size));
        }
    }
}
