/*
 * Runs one image download and reports it through notifications, a toast and a weakly held
 * DownloadCallback. start creates an ImageDownloadTask, passing the context when a destination
 * string is given and otherwise the app's default downloads folder, and runs it on the AsyncTask
 * thread pool; the task then reports back through onProgress, onComplete or onError. Every
 * notification for one controller is posted under the same notificationId, so the progress
 * notification is replaced in place by the finished or failure notification. Icons are resolved
 * once in the constructor, and startTime pins the timestamp shown on every progress update.
 */
package com.garrotor.advert.internal.action;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garrotor.advert.R;
import com.garrotor.advert.internal.DeviceUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadController implements ImageDownloadTask.Callback {

    private final Context context;
    /**
     * Taken from the static nextId counter, so each controller gets its own id and its
     * notifications do not overwrite another download's.
     */
    private final int notificationId;

    private final String url;
    private final String destination;

    /**
     * Weak so the controller does not keep the callback alive; results are dropped once it has
     * been collected.
     */
    private final WeakReference<DownloadCallback> listenerRef;
    private final long startTime;


    private int downloadIcon;
    private int doneIcon;
    private int warningIcon;

    public interface DownloadCallback {

        void onFailed(String url);

        void onSuccess(String url);
    }

    /**
     * Shared by all instances and incremented once per constructor call.
     */
    private static int nextId = 0;

    public DownloadController(DownloadCallback callback, Context context, String url, @Nullable String destination) {

        listenerRef = new WeakReference<>(callback);

        this.context = context;
        this.url = url;
        this.destination = destination;

        startTime = System.currentTimeMillis();

        notificationId = nextId++;

        loadIcons();

    }

    private void loadIcons() {


        // Each block probes a platform drawable and keeps its resource id only if the lookup
        // succeeds, otherwise falling back to the SDK's own icon, so every icon field ends up set.
        try {

            ContextCompat.getDrawable(context, android.R.drawable.stat_sys_download);

            downloadIcon = android.R.drawable.stat_sys_download;

        } catch (Resources.NotFoundException e) {

            downloadIcon = R.drawable.verve_ad_sdk_icon;
        }

        try {

            ContextCompat.getDrawable(context, android.R.drawable.stat_sys_download_done);

            doneIcon = android.R.drawable.stat_sys_download_done;

        } catch (Resources.NotFoundException e) {

            doneIcon = R.drawable.verve_ad_sdk_icon;
        }

        try {

            ContextCompat.getDrawable(context, android.R.drawable.stat_sys_download_done);

            warningIcon = android.R.drawable.stat_sys_warning;

        } catch (Resources.NotFoundException e) {

            warningIcon = R.drawable.verve_ad_sdk_icon;
        }

    }

    private String fileName(String filePath) {

        // Without a slash lastIndexOf gives -1 and the whole string is returned; for example,
        // /sdcard/Download/a.png yields a.png.
        int last = filePath.lastIndexOf('/');

        return filePath.substring(last + 1);
    }

    private void showSuccessToast(String filePath) {

        ToastMessage message = new ToastMessage(context, filePath);

        message.show();

    }

    private void showFailureNotification(String failingUrl) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            DeviceUtils.ensureNotificationChannel(context, notificationManager);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "verve_adsdk_channel_id");

            builder.setContentTitle("Downloading failed");
            builder.setContentText(failingUrl);

            // Zero max and zero progress in determinate mode removes the progress bar left from
            // the progress notification this one replaces.
            builder.setProgress(0, 0, false);

            builder.setSmallIcon(warningIcon);
            builder.setOngoing(false);
            // Unlike the progress notification it is not ongoing, and tapping it dismisses it.
            builder.setAutoCancel(true);

            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            notificationManager.notify(notificationId, notification);

        }

    }

    private void showFinishedNotification(String filePath) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            DeviceUtils.ensureNotificationChannel(context, notificationManager);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "verve_adsdk_channel_id");

            builder.setContentText("Download finished");
            builder.setContentTitle(fileName(filePath));

            builder.setSmallIcon(doneIcon);
            builder.setOngoing(false);

            PendingIntent contentIntent;

            {

                Intent openIntent = new Intent(Intent.ACTION_VIEW);

                Uri fileUri;

                // Here the file is exposed through FileProvider. The authority
                // "<package>.verveadsdkfileprovider" must match a provider in the manifest, or
                // getUriForFile throws IllegalArgumentException. Otherwise, and for a content URI
                // of a picked folder, the path string is parsed as the URI directly.
                if (DeviceUtils.isAndroidNougatOrLater() && !filePath.startsWith("content:")) {

                    String authority = context.getPackageName() + ".verveadsdkfileprovider";

                    fileUri = FileProvider.getUriForFile(context, authority, new File(filePath));

                } else {

                    fileUri = Uri.parse(filePath);
                }

                // Marks the data as an image so the view intent is offered to image viewers.
                openIntent.setDataAndType(fileUri, "image/*");

                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the receiving app read access to the content URI; without it a
                // FileProvider URI could not be opened by the viewer.
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                PendingIntent pendingIntent = PendingIntent
                        .getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                contentIntent = pendingIntent;
            }


            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();

            notificationManager.notify(notificationId, notification);

        }


    }

    @SuppressLint("NewApi")
    public void start() {

        ImageDownloadTask downloadTask;

        if (destination != null) {

            // The two task constructors differ: a string destination is passed with the context,
            // while the default destination is passed as a File.
            downloadTask = new ImageDownloadTask(context, url, destination, this);

        } else {

            downloadTask = new ImageDownloadTask(url, defaultDestination(), this);

        }

        try {

            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Posted after the task is queued; with downloaded -1 and total 0 no percentage is
            // computed and the bar is indeterminate.
            showProgressNotification("Starting download", url, -1, 0);

        } catch (Throwable e) {


            // Catching Throwable turns any failure to start the task into the same failure
            // notification and listener call as a failed download.
            showFailureNotification(url);
            notifyListener(false);
        }

    }

    private File defaultDestination() {

        // Uses the first directory returned, the app-specific Downloads folder on primary external
        // storage.
        return ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS)[0];

    }

    private void notifyListener(boolean result) {

        DownloadCallback callback = listenerRef.get();

        if (callback == null) {

            return;
        }

        if (result) {

            callback.onSuccess(url);

        } else {

            callback.onFailed(url);
        }
    }

    @Override
    public void onComplete(String filePath) {

        // On success the toast and listener run first, then the finished notification replaces the
        // progress one under the same id.
        showSuccessToast(filePath);

        notifyListener(true);

        showFinishedNotification(filePath);

    }

    @Override
    public void onError(String error) {

        // The task's error string, not the URL, becomes the failure notification's text.
        showFailureNotification(error);
        notifyListener(false);
    }

    @Override
    public void onProgress(DownloadProgress progress) {


        String title = progress.getTitle();

        String text = progress.getText();

        double downloaded = progress.getDownloaded();

        double total = progress.getTotal();

        showProgressNotification(title, text, downloaded, total);

    }

    private void showProgressNotification(String title, String text, double downloaded, double total) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            DeviceUtils.ensureNotificationChannel(context, notificationManager);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "verve_adsdk_channel_id");

            builder.setContentTitle(title);

            builder.setSmallIcon(downloadIcon);
            // Ongoing keeps the user from swiping the notification away while the download runs.
            builder.setOngoing(true);

            // Every update shows the download's start time rather than the time of that update.
            builder.setWhen(startTime);
            builder.setAutoCancel(true);

            String bottomBarText = "";

            // A percentage is shown only for a positive total; for example, total 2000 and
            // downloaded 500 give onePercentProgress 20 and subtext 25%, while total 0 leaves the
            // subtext empty.
            if (total > -1) {

                double onePercentProgress = total / 100d;

                if (onePercentProgress > 0) {

                    int percentNumeric = (int) (downloaded / onePercentProgress);

                    bottomBarText = percentNumeric + "%";
                }

            }

            // If either value is -1 the bar is indeterminate; otherwise it uses int-truncated
            // values capped at total, so downloaded 2100 of 2000 shows a full bar.
            if (total == -1 || downloaded == -1) {

                builder.setProgress(1, 0, true);


            } else {

                builder.setProgress((int) total, Math.min((int) downloaded, (int) total), false);

            }

            builder.setContentText(text);
            builder.setSubText(bottomBarText);

            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            notificationManager.notify(notificationId, notification);

        }

    }
}
