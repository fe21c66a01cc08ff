/*
 * Lists the QA preview ad units through a QAPreviewAdUnitAdapter and offers an options menu to
 * select, unselect or delete entries, or to open the global mediation chain. Tapping a row opens
 * QAPreviewParametersActivity at that row's position. The adapter is reloaded from preferences on
 * every resume, so changes made in the other screens show up here. Each time the menu icon is
 * tapped, the menu's item texts and visibility are recomputed from the adapter's current
 * selection.
 */
package com.garrotor.droid.foxwogx.v2.qapreview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.OptionsMenu;
import com.garrotor.droid.ads.common.OptionsMenuListener;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.util.Locale;

public class QAPreviewActivity extends BaseActivity implements OptionsMenuListener {

    /**
     * Menu item ids are these constants' ordinals, and onItemSelected compares against ordinal()
     * too, so the ids stay consistent if the constants are reordered.
     */
    private enum MenuAction {
        ITEM_SELECT_ALL, ITEM_UNSELECT_ALL, ITEM_DELETE, ITEM_DELETE_ALL, ITEM_MEDIATION_CHAIN
    }

    private OptionsMenu optionsMenu;
    private View menuImage;
    private QAPreviewAdUnitAdapter adUnitAdapter;

    /**
     * Items appear in the order they are added, not in enum order, so the mediation chain entry is
     * shown first.
     */
    private void createOptionsMenu() {
        optionsMenu = new OptionsMenu((ViewGroup) findViewById(R.id.optionsMenuParent), this);
        optionsMenu.addItem(getString(R.string.qa_preview_global_mediation_chain), MenuAction.ITEM_MEDIATION_CHAIN.ordinal());
        optionsMenu.addItem(getString(R.string.rich_push_menu_select_all), MenuAction.ITEM_SELECT_ALL.ordinal());
        optionsMenu.addItem(getString(R.string.rich_push_menu_unselect_all), MenuAction.ITEM_UNSELECT_ALL.ordinal());
        optionsMenu.addItem(getString(R.string.rich_push_menu_delete), MenuAction.ITEM_DELETE.ordinal());
        optionsMenu.addItem(getString(R.string.qa_preview_adunit_parameters_delete_all), MenuAction.ITEM_DELETE_ALL.ordinal());
    }

    /**
     * Shows the number of selected ad units in the delete menu item.
     */
    private void updateDeleteItemText() {
        // Locale.US keeps the count in ASCII digits; with three rows checked the item reads as the
        // delete label followed by "(3)".
        String title = String.format(Locale.US, "%s (%d)", getString(R.string.rich_push_menu_delete), adUnitAdapter.countSelected());
        optionsMenu.setItemText(title, MenuAction.ITEM_DELETE.ordinal());
    }

    /**
     * Example: with 5 rows and 5 selected, Select all is hidden; with 0 selected, Unselect all is
     * hidden. With an empty list, 0 equals 0, so Select all is hidden along with both delete
     * items.
     */
    private void updateMenuItemVisibility() {
        int selectedCount = adUnitAdapter.countSelected();
        optionsMenu.setItemVisibility(MenuAction.ITEM_SELECT_ALL.ordinal(),
                (adUnitAdapter.getCount() == selectedCount) ? View.GONE : View.VISIBLE);
        optionsMenu.setItemVisibility(MenuAction.ITEM_UNSELECT_ALL.ordinal(), (selectedCount > 0) ? View.VISIBLE : View.GONE);
        optionsMenu.setItemVisibility(MenuAction.ITEM_DELETE.ordinal(), (adUnitAdapter.getCount() > 0) ? View.VISIBLE : View.GONE);
        optionsMenu.setItemVisibility(MenuAction.ITEM_DELETE_ALL.ordinal(), (adUnitAdapter.getCount() > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setContentView(R.layout.qa_preview_activity);
        ListView lv = (ListView) findViewById(R.id.adunitList);
        // The constructor already loads the rows from preferences, so the list is filled before it
        // is first laid out.
        adUnitAdapter = new QAPreviewAdUnitAdapter();
        lv.setAdapter(adUnitAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked list position becomes the starting page index of the parameters
                // screen.
                Intent intent = QAPreviewParametersActivity.createIntent(QAPreviewActivity.this, position);
                startActivity(intent);
            }
        });

        TextView textView = (TextView) findViewById(R.id.textLeft);
        textView.setText(getString(R.string.qa_preview_settings));

        CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after setContentView because the menu needs the optionsMenuParent view from this
        // layout.
        createOptionsMenu();

        menuImage = findViewById(R.id.menuImage);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the menu between shown and hidden, and refreshes the delete count and item
                // visibility whenever the menu icon itself is visible.
                boolean shown = optionsMenu.isMenuShown();
                optionsMenu.setMenuVisible(!shown);
                if (menuImage.getVisibility() == View.VISIBLE) {
                    updateDeleteItemText();
                    updateMenuItemVisibility();
                }
            }
        });
    }

    @Override
    protected void applyResumeState(boolean firstTime) {
        super.applyResumeState(firstTime);

        // Rebuilds the rows from preferences, which also discards any checkbox selection made
        // before leaving the screen.
        adUnitAdapter.reload();
    }

    /**
     * Ids that match no constant do nothing; the adapter methods call notifyDataSetChanged
     * themselves, so the list redraws without extra work here.
     */
    @Override
    public void onItemSelected(int id) {
        if (id == MenuAction.ITEM_SELECT_ALL.ordinal()) {
            adUnitAdapter.selectAll();
        }
        else if (id == MenuAction.ITEM_UNSELECT_ALL.ordinal()) {
            adUnitAdapter.deselectAll();
        }
        else if (id == MenuAction.ITEM_DELETE.ordinal()) {
            adUnitAdapter.deleteSelected();
        }
        else if (id == MenuAction.ITEM_DELETE_ALL.ordinal()) {
            adUnitAdapter.clearAll();
        }
        else if (id == MenuAction.ITEM_MEDIATION_CHAIN.ordinal()) {
            startActivity(QAPreviewMediationChainActivity.createDefaultIntent(QAPreviewActivity.this));
        }
    }
}
