/*
 * Builds a chooser of apps that can take a plain-text share of an article and filters it by the
 * enabled social sharing channels. A tap sends a tailored message to the chosen activity and
 * records the share. The article and its display block come from newInstance or, after recreation,
 * from the config manager where onSaveInstanceState left them. A static shareInProgress flag turns
 * show(FragmentManager, String) into a no-op while a share dialog is open; dismiss and onDestroy
 * clear it.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Share article dialog fragment.
 */
public class ShareDialog extends DialogFragment {

    /**
     * Passed to trackShare together with the chosen app's label.
     */
    private DisplayBlock displayBlock;
    private ContentItem contentItem;

    /**
     * Static, so it spans all instances: set by show(FragmentManager, String) and cleared by
     * dismiss and onDestroy.
     */
    private static boolean shareInProgress = false;

    /**
     * Makes sure that we have share data
     *
     */
    private boolean ensureShareData() {
        // A value already set by newInstance wins; otherwise the value saved before recreation is
        // fetched.
        if (displayBlock == null) {
            displayBlock = VerveApplication.getInstance().getConfigManager().getShareDisplayBlock();
        }

        if (contentItem == null) {
            contentItem = VerveApplication.getInstance().getConfigManager().getShareContentItem();
        }

        // in all cases clear the stored values in the config manager,
        // the references to share data are kept here
        VerveApplication.getInstance().getConfigManager().setShareDisplayBlock(null);
        // Clearing both stored values each time keeps a later dialog from picking up this share's
        // data.
        VerveApplication.getInstance().getConfigManager().setShareContentItem(null);

        // Both are needed: the message uses contentItem, and tracking uses both.
        return displayBlock != null && contentItem != null;
    }

    /**
     * Lists activities that resolve a mailto: ACTION_SENDTO intent; extras play no part in intent
     * resolution.
     */
    private List<ResolveInfo> queryEmailApps() {

        // query activities that handle mailto: intents
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body of email");

        return VerveApplication.getInstance().getPackageManager().queryIntentActivities(emailIntent, 0);

    }

    @Override
    public void dismiss() {
        // reset the flag so the dialog can be shown again
        shareInProgress = false;
        super.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // in case of activity recreation ensure that data is still available
        VerveApplication.getInstance().getConfigManager().setShareDisplayBlock(displayBlock);
        VerveApplication.getInstance().getConfigManager().setShareContentItem(contentItem);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With nothing to share, dismiss and a base dialog from super keep the @NonNull contract.
        if (!ensureShareData()) {
            // nothing to do
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        final PackageManager pm = VerveApplication.getInstance().getPackageManager();
        final Context context = getActivity();

        String appName = context.getString(R.string.app_name);
        // Store page link built from this app's package name and placed in the share body.
        final String appDownloadUrl = String.format("https://play.google.com/store/apps/details?id=%s", VerveApplication.getInstance().getPackageName());

        final String shareBody = context.getString(R.string.share_body, contentItem.getTitle(), contentItem.getLink(), appName, appDownloadUrl);
        final String shareTitle = context.getString(R.string.share_title, appName, contentItem.getTitle());

        VerveLogger.log("Sharing with title:" + shareTitle + ", and body:" + shareBody);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The same list later backs the adapter and the click handler, so removals below also
        // define what each row index means.
        final List<ResolveInfo> targets = pm.queryIntentActivities(intent, 0);

        // With no receiving apps, an error alert is shown instead and this dialog is dismissed.
        if (targets.size() == 0) {
            VerveUtils.showAlertDialog(context.getString(R.string.error_title), context.getString(R.string.error_there_are_no_apps_configured_to_share), context);
            VerveLogger.log("Sharing failed. No supporting activities.");
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        List<ResolveInfo> emailApps = null;
        // The mail app list is fetched only when email sharing is off, since it is used only to
        // drop those apps.
        if (VerveUtils.isSocialSharingEnabled("email") == false) {
            emailApps = queryEmailApps();
        }

        // Iterator.remove drops entries during the loop without a ConcurrentModificationException;
        // continue skips later checks for a removed entry.
        Iterator<ResolveInfo> i = targets.iterator();
        while (i.hasNext()) {
            ResolveInfo target = i.next();
            // Matching is a substring test on processName, e.g. a process whose name contains
            // "twitter" is dropped when twitter sharing is off.
            if (target.activityInfo.processName.contains("twitter")) {
                if (VerveUtils.isSocialSharingEnabled("twitter") == false) {
                    i.remove();
                    continue;
                }
            }
            if (target.activityInfo.processName.contains("facebook")) {
                if (VerveUtils.isSocialSharingEnabled("facebook") == false) {
                    i.remove();
                    continue;
                }
            }
            if (target.activityInfo.processName.contains("email")) {
                if (VerveUtils.isSocialSharingEnabled("email") == false) {
                    i.remove();
                    continue;
                }
            }
            if (target.activityInfo.processName.contains("sms")) {
                if (VerveUtils.isSocialSharingEnabled("sms") == false) {
                    i.remove();
                    continue;
                }
            }

            // Catches mail apps whose process name lacks "email": a target sharing a process name
            // with any mailto handler is dropped, and break makes sure remove runs once per entry.
            if (emailApps != null) {
                for (ResolveInfo app : emailApps) {
                    if (app.activityInfo.processName.equals(target.activityInfo.processName)) {
                        i.remove();
                        break;
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        final ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(context, R.layout.share_row, targets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated from share_row and filled with the target's icon and label
                // loaded through the PackageManager.
                View row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.share_row, null);

                ImageView icon = (ImageView) row.findViewById(R.id.imgShare);
                icon.setImageDrawable(getItem(position).loadIcon(pm));

                TextView label = (TextView) row.findViewById(R.id.textShare);
                label.setText(getItem(position).loadLabel(pm).toString());

                return row;
            }
        };

        class ShareTargetListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // One listener serves the Cancel button and the list, so which is either a button
                // constant or a row index into targets.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // nothing to do
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // cancel flow
                    dialog.dismiss();
                } else {
                    String message;
                    ActivityInfo aInfo = targets.get(which).activityInfo;
                    // Twitter gets the shorter share_twitter text with title and link, bluetooth
                    // gets the bare link, and all other targets get the full share body.
                    if (aInfo.packageName.contains("twitter")) {
                        // shorter message for twitter
                        message = context.getString(R.string.share_twitter, contentItem.getTitle(), contentItem.getLink());
                    } else if (aInfo.packageName.contains("bluetooth")) {
                        message = contentItem.getLink();
                    } else {
                        message = shareBody;
                    }

                    String appName = targets.get(which).loadLabel(pm).toString();
                    // The share is recorded before the target app is started.
                    VerveApplication.getInstance().getConfigManager().trackShare(displayBlock, contentItem, appName);

                    final Intent newintent = new Intent(Intent.ACTION_SEND);
                    newintent.setType("text/plain");
                    newintent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                    newintent.putExtra(Intent.EXTRA_TEXT, message);
                    // An explicit package and activity name send the intent straight to the chosen
                    // app, without a system chooser.
                    newintent.setClassName(aInfo.packageName, targets.get(which).activityInfo.name);
                    context.startActivity(newintent);
                    dialog.dismiss();
                }
            }
        }

        // show the dialog
        final ShareTargetListener dlgListener = new ShareTargetListener();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.share_using_);
        builder.setNegativeButton(R.string.cancel, dlgListener);

        // -1 leaves no row checked, so the first tap picks a target directly.
        builder.setSingleChoiceItems(adapter, -1, dlgListener);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        // allow the dialog to be opened again
        shareInProgress = false;
        super.onDestroy();
    }

    public static ShareDialog newInstance(DisplayBlock displayBlock, ContentItem contentItem) {
        ShareDialog ret = new ShareDialog();
        ret.displayBlock = displayBlock;
        ret.contentItem = contentItem;
        return ret;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while a share dialog is up returns without adding a fragment.
        if (shareInProgress) {
            return;
        } else {
            shareInProgress = true;
        }
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns -1 without showing when a share is in progress; this overload does not set the
        // flag itself.
        if (shareInProgress) {
            return -1;
        } else {
            return super.show(transaction, tag);
        }
    }

}
