/*
 * Shows a one-button alert with a given title and message. newInstance puts the two strings
 * straight into fields, onSaveInstanceState copies them into the state bundle, and onCreateDialog
 * reads them back from that bundle when the fragment is recreated, so the same text appears after
 * a rebuild such as a rotation.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.core.R;

public class MessageDialogFragment extends DialogFragment {
	private String title;
	private String message;
	
	public static MessageDialogFragment newInstance(String title, String message ){
		MessageDialogFragment messageDialog = new MessageDialogFragment();
		messageDialog.title = title;
		messageDialog.message = message;
		return messageDialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("message", message);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// A recreated fragment is built through the no-argument constructor and has null fields,
		// so the saved values must replace them before the builder runs.
		if(savedInstanceState != null ) {
			this.title = savedInstanceState.getString("title");
			this.message = savedInstanceState.getString("message");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}
}
