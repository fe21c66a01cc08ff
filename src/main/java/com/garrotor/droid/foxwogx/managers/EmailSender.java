package com.garrotor.droid.foxwogx.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.foxwogx.v2.fragments.ShareDialog;
import com.garrotor.droid.foxwogx.v2.fragments.ShareDialogFragment;

/**
 * Hands links, phone numbers, messages and shares to the apps that handle them.
 */
public class EmailSender {

	private static EmailSender instance;

	public static EmailSender getInstance() {
		if ( instance == null ) {
			instance = new EmailSender();
		}
		return instance;
	}

	/**
	 * Opens the dialer with a tel: link.
	 */
	public void dialNumber( String url, Context context ) {
		context.startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( url ) ) );
	}

	/**
	 * Opens the messaging app with an sms: or smsto: link.
	 */
	public void openSms( String url, Context context ) {
		context.startActivity( new Intent( Intent.ACTION_SENDTO, Uri.parse( url ) ) );
	}

	/**
	 * Opens a link in the app that handles it (the browser for web links).
	 */
	public void openUrl( String url, Context context ) {
		context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
	}

	/**
	 * Shows the share dialog for an article of a block.
	 */
	public void showShareDialog( FragmentManager manager, DisplayBlock block, ContentItem item ) {
		ShareDialog.newInstance( block, item ).show( manager, "share" );
	}

	/**
	 * Shows the share-by-app dialog for a message; an empty recipient means none.
	 */
	public void show( FragmentManager manager, String recipient, String subject, String content, Uri attachmentUri, String dialogTitle ) {
		String[] recipients = TextUtils.isEmpty( recipient ) ? new String[0] : new String[] { recipient };
		ShareDialogFragment.newInstance( recipients, subject, content, attachmentUri, dialogTitle ).show( manager, "message" );
	}
}
