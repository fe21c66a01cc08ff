/*
 * Shows the text size labels as a single-choice list and, on OK, passes the tapped row index to
 * SettingsActivity.setTextSizeIndex if it differs from the size in effect when the dialog opened.
 * currentSize and selectedSize both start at the stored font size value and are written to the
 * saved-state Bundle so they survive recreation.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.SettingsActivity;

/**
 * Font size dialog.
 */
public class FontSizeDialog extends SettingsDialogFragment {
	
	/**
	 * -1 means no value yet; passed as the checked item, it leaves no row checked.
	 */
	private int currentSize = -1;
	private int selectedSize = -1;

    public static FontSizeDialog createWithCurrentSize() {
        FontSizeDialog fsd = new FontSizeDialog();
        fsd.setFontSizeMode(AppPreferences.getInstance().getFontSize().getValue());
        return fsd;
    }

    /**
     * The stored value doubles as the list row index, so it must follow the label order of
     * FontSize.getLabels().
     */
    private void setFontSizeMode(int size) {
    	currentSize = size;
    	selectedSize = size;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedFontSizeMode", selectedSize);
        outState.putInt("currentFontSizeMode", currentSize);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SettingsActivity activity = (SettingsActivity) getActivity();

        // Restores both indexes after recreation, with -1 when a key is absent.
        if(savedInstanceState != null) {
            selectedSize = savedInstanceState.getInt("selectedFontSizeMode", -1);
            currentSize = savedInstanceState.getInt("currentFontSizeMode", -1);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.text_size);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a change is reported: opened at 1 and row 2 tapped calls
                // setTextSizeIndex(2); tapping 1 again calls nothing.
                if (currentSize != selectedSize) {
                    activity.setTextSizeIndex(selectedSize);
                }
            }
        });
        builder.setSingleChoiceItems(new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, AppPreferences.FontSize.getLabels()), currentSize, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	selectedSize = which;
            }
        });
        return builder.create();
    }

}
