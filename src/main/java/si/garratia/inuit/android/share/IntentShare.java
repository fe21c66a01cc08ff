/*
 * Shares text, email and attachments through ACTION_SEND. It asks PackageManager for activities
 * that accept the intent's type. It then starts the single match directly (first sendEmail only)
 * or shows an AlertDialog listing every match with its icon and label. The click handler fills in
 * extras, aims the intent at the chosen activity by package and class name and starts it, or, in
 * shareTextChooser, only reports the choice to a ShareCallback. ResolveInfoAdapter draws the rows,
 * and a row's position is its index in the queried list.
 */
package si.garratia.inuit.android.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import si.garratia.inuit.android.log.InuitLog;
import si.garratia.inuit.android.text.KeyHasher;

public class IntentShare {
    /**
     * Email-only path: with exactly one matching app it skips the chooser, and null or empty
     * arguments are left out of the intent.
     */
    public static void sendEmail(final String recipient, final String subject, final String text, final String attachment, String chooserTitle, final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // Flags 0 returns all matches, not only default ones; the count decides between giving up,
        // launching directly and showing a chooser.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities.size() <= 0) {
            InuitLog.discard("Sending email failed. No supporting activities.");
            return;
        } else if (activities.size() == 1) {
            if (recipient != null && recipient.length() > 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            }
            if (subject != null && subject.length() > 0) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (text != null && text.length() > 0) {
                // The body is parsed as HTML, so markup in text becomes styled text.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
            }
            if (attachment != null && attachment.length() > 0) {
                // The attachment is a URI string, parsed and passed as the stream extra.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment));
            }

            // Setting the class name makes the intent explicit, so that exact activity is started.
            intent.setClassName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name);
            context.startActivity(intent);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(chooserTitle);

        // Checked item -1 leaves no row selected; the adapter wraps the same list, so which is a
        // direct index into activities.
        builder.setSingleChoiceItems(new ResolveInfoAdapter(context, 0, activities), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chooser path builds a fresh intent on each click, with the same extras as
                // the single-app path.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                if (recipient != null && recipient.length() > 0) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                }
                if (subject != null && subject.length() > 0) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                if (text != null && text.length() > 0) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                }
                if (attachment != null && attachment.length() > 0) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment));
                }

                intent.setClassName(activities.get(which).activityInfo.packageName, activities.get(which).activityInfo.name);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Delegates to shareWithCallback with no callback; it uses the generic text/plain chooser
     * rather than the rfc822 one.
     */
    public static void sendEmail(final String subject, final String description, final String facebookText, final Uri imagePath, final String mimeType, String chooserTitle, final Context context) {
        shareWithCallback(subject, description, facebookText, imagePath, mimeType, chooserTitle, context, null);
    }

    public static void sendEmail(String subject, final String text, String facebookText, String chooserTitle, final Context context) {
        shareWithCallback(subject, text, facebookText, null, null, chooserTitle, context, null);
    }


    /**
     * Always shows the chooser, even for a single match, and tells the callback which app label
     * was picked or that the dialog was cancelled.
     */
    public static void shareWithCallback(final String subject, final String text, final String facebookText, final Uri imagePath, final String mimeType, String chooserTitle, final Context context, final ShareCallback callback) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Apps are queried for text/plain, so the list does not depend on mimeType even when an
        // image is attached later.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);


        if (activities.size() <= 0) {
            InuitLog.discard("Sharing failed. No supporting activities.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(chooserTitle);

        builder.setSingleChoiceItems(new ResolveInfoAdapter(context, 0, activities), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityInfo info = activities.get(which).activityInfo;

                if (callback != null) {
                    String label = activities.get(which).loadLabel(packageManager).toString();
                    callback.onAppSelected(label);
                }

                // Any package name whose upper-cased form contains FACEBOOK gets only
                // facebookText, with no subject or image.
                if (!info.packageName.toUpperCase(Locale.getDefault()).contains("FACEBOOK")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                    // sms_body carries the same text under a second key.
                    intent.putExtra("sms_body", text.toString());

                    // The image is attached only when imagePath is non-null and mimeType is
                    // non-empty; the type is then replaced, so the receiver sees the image's type
                    // instead of text/plain.
                    if (imagePath != null && mimeType != null && mimeType.length() > 0) {
                        intent.setType(mimeType);
                        // Grants the chosen app read access to imagePath.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, imagePath);
                    }
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, facebookText);
                }

                intent.setClassName(info.packageName, info.name);
                context.startActivity(intent);

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Only a cancel, such as a back press or a touch outside, reaches onCancelled; the dismiss
        // after a selection does not.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the same chooser but starts nothing: the selected label, package and activity names
     * plus subject and text go to callback.onShareTargetSelected. Returns null when no app
     * matches; otherwise it returns the query intent, which carries only ACTION_SEND and
     * text/plain, right after the dialog is shown and before any choice.
     */
    public static Intent shareTextChooser(final String subject, final String text, String facebookText, String mimeType, String chooserTitle, final Context context, final ShareCallback callback) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);


        if (activities.size() <= 0) {
            InuitLog.discard("Sharing failed. No supporting activities.");
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(chooserTitle);

        builder.setSingleChoiceItems(new ResolveInfoAdapter(context, 0, activities), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityInfo info = activities.get(which).activityInfo;

                if (callback != null) {
                    String label = activities.get(which).loadLabel(packageManager).toString();
                    callback.onShareTargetSelected(label, info.packageName, info.name, subject, text);
                }

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });

        dialog.show();

        return intent;
    }

    /**
     * Renders each ResolveInfo as a row of app icon and label; callers pass resource 0 to
     * ArrayAdapter, but getView builds every row in code.
     */
    private static class ResolveInfoAdapter extends ArrayAdapter<ResolveInfo> {
        public ResolveInfoAdapter(Context context, int resource, List<ResolveInfo> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PackageManager packageManager = parent.getContext().getPackageManager();

            final int verticalPadding = KeyHasher.toPixels(3, parent.getContext());
            // Padding comes from KeyHasher.toPixels applied to 3 and 10; 3 is used vertically, and
            // 10 horizontally and as the label's left margin.
            final int horizontalPadding = KeyHasher.toPixels(10, parent.getContext());

            final ImageView imageView = new ImageView(parent.getContext());
            // A fixed id is needed so the label's RIGHT_OF rule can point at the icon; it only has
            // to be unique within this one RelativeLayout.
            final int imageViewId = 1001;
            imageView.setId(imageViewId);
            final RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            imageView.setLayoutParams(imageViewParams);
            imageView.setImageDrawable(getItem(position).loadIcon(packageManager));

            final TextView textView = new TextView(parent.getContext());
            final RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            textViewParams.addRule(RelativeLayout.RIGHT_OF, imageViewId);
            textViewParams.setMargins(horizontalPadding, 0, 0, 0);
            textView.setLayoutParams(textViewParams);
            textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
            textView.setText(getItem(position).loadLabel(packageManager).toString());

            final RelativeLayout imageViewContainer = new RelativeLayout(parent.getContext());
            // AbsListView.LayoutParams because the row goes into the dialog's list, which lays it
            // out full width and as tall as its content.
            imageViewContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            imageViewContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            imageViewContainer.addView(imageView);
            imageViewContainer.addView(textView);

            return imageViewContainer;
        }
    }
}
