/*
 * Lets the user pick a category layout mode from a single-choice list and reports a changed choice
 * to SettingsActivity. Both mode fields start at the stored mode's ordinal. A row tap updates only
 * selectedMode, and OK calls onCategoryLayoutChosen only when the two differ. Both values go into
 * the saved-state Bundle, so a recreated dialog keeps the pending choice.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.SettingsActivity;

/**
 * Category layout dialog.
 */
public class CategoryLayoutDialog extends SettingsDialogFragment {

    /**
     * Ordinal of the mode in effect when the dialog opened; OK compares against it.
     */
    private int currentMode;
    /**
     * Row last tapped, also used as an index into LayoutMode.values(), so the label order must
     * match the enum order.
     */
    private int selectedMode;
    
    public static CategoryLayoutDialog createWithCurrentMode() {
        CategoryLayoutDialog dlg = new CategoryLayoutDialog();

        // Both start equal, so pressing OK without tapping another row changes nothing.
        dlg.currentMode = dlg.selectedMode = AppPreferences.getInstance().getStoredLayoutMode().ordinal();
        
        return dlg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        VerveLogger.log("-- onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt("selectedCategoryLayoutMode", selectedMode);
        outState.putInt("currentCategoryLayoutMode", currentMode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A recreated fragment starts with fresh fields, so they are reloaded here; a missing key
        // falls back to the THUMBNAILS ordinal.
        if(savedInstanceState != null) {
            currentMode = savedInstanceState.getInt("currentCategoryLayoutMode", AppPreferences.LayoutMode.THUMBNAILS.ordinal());
            selectedMode = savedInstanceState.getInt("selectedCategoryLayoutMode", AppPreferences.LayoutMode.THUMBNAILS.ordinal());
        }

        final SettingsActivity activity = (SettingsActivity)getActivity();
        final ArrayAdapter<String> layoutModes = new ArrayAdapter<String>(activity,
                android.R.layout.select_dialog_singlechoice,
                AppPreferences.LayoutMode.getLabels());

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.category_layout);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, opened on 0 and row 1 tapped: 0 != 1, so LayoutMode.values()[1] is
                // sent; tapping back to 0 sends nothing.
                if (currentMode != selectedMode) {
                    activity.onCategoryLayoutChosen(AppPreferences.LayoutMode.values()[selectedMode]);
                }
            }
        });
        // A tap only records the position; nothing is applied until OK.
        builder.setSingleChoiceItems(layoutModes, currentMode, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedMode = which;
            }
        });

        return builder.create();
    }
    
    @Override
    public void onDestroy() {
        VerveLogger.log("-- onDestroy");
        super.onDestroy();
    }
}
