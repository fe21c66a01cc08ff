/*
 * Shows a one-button alert with a fixed error message and reports its closing to an optional
 * listener passed to newInstance. That one listener is wired in three places: the button handler,
 * onCancel, and the dialog's own dismiss listener.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.core.R;

public class ErrorDialogFragment extends DialogFragment {

	/**
	 * Null when newInstance was given null; every use checks for null first.
	 */
	private DialogInterface.OnDismissListener dismissListener;

	private void setDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(activity.getString(R.string.error_888));
		builder.setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (ErrorDialogFragment.this.dismissListener != null) {
					ErrorDialogFragment.this.dismissListener.onDismiss(dialog);
				}
			}
		});
		AlertDialog alert = builder.create();
		if (dismissListener != null) {
			alert.setOnDismissListener(dismissListener);
		}
		return alert;
	}

	/**
	 * Runs when the dialog is cancelled rather than closed with the button, so the listener hears
	 * about that case too.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	/**
	 * The listener is kept in a field, not in the arguments bundle.
	 */
	public static ErrorDialogFragment newInstance(DialogInterface.OnDismissListener listener) {
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		fragment.setDismissListener(listener);
		return fragment;
	}
}
