/*
 * Lets the user pick an edition locale from a list and hands a changed choice to
 * SettingsActivity.onEditionChosen. The two indexes travel in the saved-state Bundle. The list
 * itself is parked in the config manager during onSaveInstanceState and taken back in
 * onCreateDialog. If a recreated dialog finds no list there, it dismisses itself and asks the
 * activity to reopen edition selection.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.SettingsActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.util.List;

/**
 * Locale selecting dialog.
 */
public class LocaleDialog extends SettingsDialogFragment {

    /**
     * Index of the locale in effect when the dialog opened; OK reports only if selectedIndex
     * differs.
     */
    private int currentIndex;
    private int selectedIndex;
    /**
     * Set by newInstance; after recreation it is null until fetched from the config manager.
     */
    private List<LocaleInfo> locales;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentLocaleIndex", currentIndex);
        outState.putInt("selectedLocaleIndex", selectedIndex);
        
        // keep reference to list
        VerveApplication.getInstance().getConfigManager().setLocales(locales);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SettingsActivity activity = (SettingsActivity) getActivity();


        // An instance from newInstance already holds its list, so this branch serves the recreated
        // case.
        if(locales == null && savedInstanceState != null) {
        	locales = VerveApplication.getInstance().getConfigManager().getLocales();
        	currentIndex = savedInstanceState.getInt("currentLocaleIndex", -1);
            selectedIndex = savedInstanceState.getInt("selectedLocaleIndex", -1);
            
            if(locales == null) {
                // load the editions again and show the selection
                dismiss();
                // Reloads the editions and shows a new selection; the base dialog is returned only
                // to satisfy the return type.
                activity.openEditionSelection();
                return super.onCreateDialog(savedInstanceState);
            }
        }
        
        // in all cases clear the stored list in the config manager
        VerveApplication.getInstance().getConfigManager().setLocales(null);


        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_locale);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (currentIndex != selectedIndex) {
                    // selectedIndex is a position in locales, which is also the adapter's item
                    // order.
                    activity.onEditionChosen(locales.get(selectedIndex));
                }
            }
        });
        // The checked row is selectedIndex, so a recreated dialog shows the pending choice; each
        // row shows LocaleInfo's toString text.
        builder.setSingleChoiceItems(new ArrayAdapter<LocaleInfo>(getActivity(), android.R.layout.select_dialog_singlechoice, locales), selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }
        });
        return builder.create();
    }

    public static LocaleDialog newInstance(List<LocaleInfo> locales, int currentIndex, int selectedIndex) {
        LocaleDialog dlg = new LocaleDialog();
        dlg.locales = locales;
        dlg.currentIndex = currentIndex;
        dlg.selectedIndex = selectedIndex;
        return dlg;
    }

}
