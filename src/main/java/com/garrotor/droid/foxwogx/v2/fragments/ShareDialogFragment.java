/*
 * Lets the user send an email-type message with optional recipients, subject, body and attachment
 * through an installed app. onCreateDialog asks the package manager for activities that handle
 * ACTION_SEND with type message/rfc822. With none it shows an error alert and dismisses itself,
 * with one it starts that app at once, and with several it lists them in a single-choice dialog.
 * ShareTargetClickListener then builds and starts the intent for the tapped app. Fields are set by
 * newInstance and carried across recreation through the saved-state bundle.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.util.List;

public class ShareDialogFragment extends DialogFragment {
	private String[] recipients ;

	private String subject ;

	private String content ;

	private Uri attachmentUri = null;

	private String dialogTitle;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("to", recipients);
		outState.putString("subject", subject);
		outState.putString("content", content);
		// The key is left out when there is no attachment, which is why the restore step in
		// onCreateDialog has to cope with a missing string.
		if (attachmentUri != null) {
			outState.putString("attachmentUri", attachmentUri.toString());
		}
		outState.putString("dialogTitle", dialogTitle);
	}

	public static ShareDialogFragment newInstance(String[] recipients, String subject, String content, Uri attachmentUri, String dialogTitle){
		ShareDialogFragment shareDialog = new ShareDialogFragment();
		shareDialog.recipients = recipients;
		shareDialog.subject = subject;
		shareDialog.content = content;
		shareDialog.attachmentUri = attachmentUri;
		shareDialog.dialogTitle = dialogTitle;
		return shareDialog;
	}

	/**
	 * One listener serves both the cancel button and the list rows. Button constants are negative
	 * while row taps pass the row position, so any other value of which is treated as an index
	 * into resolveList.
	 */
	class ShareTargetClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss();
			}
			else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
			}
			else {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("message/rfc822");

				if (recipients != null && recipients.length > 0) {
					shareIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
				}
				if (subject != null && subject.length() > 0) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
				if (content != null && content.length() > 0) {
					shareIntent.putExtra(Intent.EXTRA_TEXT, content);
				}
				if (attachmentUri != null) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
				}
				// which lines up with resolveList because the adapter was built from that same
				// list in the same order; for example, tapping the third row gives which = 2 and
				// starts resolveList.get(2).
				shareIntent.setClassName(resolveList.get(which).activityInfo.packageName, 
						resolveList.get(which).activityInfo.name);
				activity.startActivity(shareIntent);

				dialog.dismiss();
			}
		}
		private List<ResolveInfo> resolveList;
		private Activity activity;
		public ShareTargetClickListener(List<ResolveInfo> resolveList, Activity activity) {
			this.resolveList = resolveList;
			this.activity = activity;
		};			

	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// recover the params
		if (savedInstanceState != null) {
			recipients = savedInstanceState.getStringArray("to");
			subject = savedInstanceState.getString("subject");
			content = savedInstanceState.getString("content");
			try {
				// With no saved attachment the string is null and Uri.parse throws; the empty
				// catch swallows that, so attachmentUri keeps its current value.
				attachmentUri = Uri.parse(savedInstanceState.getString("attachmentUri"));
			}catch(Exception e){}
			dialogTitle = savedInstanceState.getString("dialogTitle");
		}

		// capture the activity
		Activity activity = getActivity();
		// This same manager is captured by the adapter below to load each app's icon and label.
		final PackageManager pkgManager = VerveApplication.getInstance().getPackageManager();

		/// Build the intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("message/rfc822");

		List<ResolveInfo> resolveList = pkgManager.queryIntentActivities(shareIntent, 0);

		// There are no apps installed which support to share text
		if(resolveList.size() <= 0){
			VerveLogger.log("Sending email failed. No supporting activities.");
			VerveUtils.showAlertDialog(
					activity.getString(R.string.error_title),
					activity.getString(R.string.error_there_are_no_apps_configured_to_send_emails),
					activity);
			// dismiss is requested before any dialog exists, yet onCreateDialog must still return
			// one, so a plain Dialog from the superclass is handed back.
			dismiss();
			return super.onCreateDialog(savedInstanceState) ;
		}

		/// Only one intent available
		if(resolveList.size() == 1){
			/// Push data into intent
			if(recipients != null && recipients.length >0){
				shareIntent.putExtra(Intent.EXTRA_EMAIL, recipients) ;
			}
			if(subject != null && subject.length() > 0){
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if(content != null && content.length() > 0){
				shareIntent.putExtra(Intent.EXTRA_TEXT, content);
			}
			if(attachmentUri != null){
				shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
				// Lets the receiving app read the content at the attachment URI.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			/// Fire the intent!
			shareIntent.setClassName(
					resolveList.get(0).activityInfo.packageName,
					resolveList.get(0).activityInfo.name);

			// A single matching app skips the chooser entirely; the dialog is dismissed right
			// after launching it.
			activity.startActivity(shareIntent);
			dismiss();
			return super.onCreateDialog(savedInstanceState) ;
		}

		/// else display the list of intents
		ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(activity, R.layout.share_row, resolveList){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The adapter's context is the activity passed to its constructor, so the cast
				// holds. Each row is inflated fresh and convertView is not reused.
				LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
				View view = inflater.inflate(R.layout.share_row, null);

				ImageView imgShare = (ImageView)view.findViewById(R.id.imgShare);
				imgShare.setImageDrawable(getItem(position).loadIcon(pkgManager));

				TextView textShare = (TextView)view.findViewById(R.id.textShare);
				textShare.setText(getItem(position).loadLabel(pkgManager).toString());

				return view;
			}
		};

		/// Build the dialog
		ShareTargetClickListener shareTargetClickListener = new ShareTargetClickListener(resolveList, activity);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		if(dialogTitle != null && dialogTitle.length()>0) dialog.setTitle(dialogTitle);
		dialog.setNegativeButton(R.string.cancel, shareTargetClickListener);		
		// Passing -1 leaves no row preselected; tapping a row calls the listener with that row's
		// position straight away, with no confirm button.
		dialog.setSingleChoiceItems(adapter, -1, shareTargetClickListener);
		return dialog.create();

	}
}
