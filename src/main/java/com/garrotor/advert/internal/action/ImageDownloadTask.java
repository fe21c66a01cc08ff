package com.garrotor.advert.internal.action;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.garrotor.advert.internal.ConnectionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Random;

/**
 * A background task that downloads an image via a URL. Provides callbacks for progress and results.
 */
public class ImageDownloadTask extends AsyncTask<Void, DownloadProgress, String> {

    /**
     * The callback used to notify about download progress and results.
     */
    public interface Callback {

        /**
         * Called when progress on the image download is made.
         *
         * @param progress The download progress.
         */
        void onProgress(DownloadProgress progress);

        /**
         * Called with the image's URL when no file could be saved.
         *
         * @param url The image's URL.
         */
        void onComplete(String url);

        /**
         * Called when the image has been saved.
         *
         * @param error The saved image's file path or content URI.
         */
        void onError(String error);
    }

    /**
     * Results and progress reach the caller only through this callback, from onProgressUpdate and
     * onPostExecute.
     */
    private final Callback callback;
    private final String url;
    /**
     * Set only by the content-URI constructor and held weakly. If the context is gone when the
     * output is opened, no media-store entry is created.
     */
    private WeakReference<Context> contextRef;
    /**
     * A non-null value selects the content-URI path in doInBackground. Null selects a file in
     * directory.
     */
    private String uriString;
    private File directory;
    /**
     * Written by openDocumentStream and returned by doInBackground as the saved location on the
     * content-URI path.
     */
    private Uri targetUri;

    /**
     * Creates the task.
     *
     * @param url       The URL of the image to download.
     * @param directory The directory in which to create the downloaded image.
     * @param callback  The callback for progress and results.
     */
    public ImageDownloadTask(String url, File directory, Callback callback) {
        this.url = url;
        this.directory = directory;
        this.callback = callback;
    }

    /**
     * @param connection the http url connection
     * @return the target filename of the image, based on the url and content-type
     */
    private String buildFileName(@NonNull HttpURLConnection connection) {
        String urlText = connection.getURL().toString();
        String name = urlText != null ? new File(urlText).getName() : "";
        if (name.equals("")) {
            name = "image";
        }

        String ext = "";
        int index = name.lastIndexOf('.');
        // Requiring index > 0 keeps a leading dot in the name, so ".png" becomes a name with no
        // extension.
        if (index > 0) {
            ext = name.substring(index);
            name = name.substring(0, index);
        }

        // make sure the extension corresponds to the content type
        String type = ConnectionHelper.getHeader(connection, "Content-Type");
        if (!TextUtils.isEmpty(type)) {
            // the value may be in the form "{type}/{subtype} ; encoding"
            String[] params = type.split(";");
            for (String value : params) {
                String mimeType = value;
                String[] frags = mimeType.split("/");
                if (frags.length == 2 && frags[0].equals("image")) {
                    mimeType = "." + frags[1];
                    if (!ext.equals(mimeType)) {
                        ext = mimeType;
                    }
                    break;
                }
            }
        }

        return name + ext;
    }

    /**
     * Downloads the image in a background thread.
     *
     * @param params Not used.
     * @return The saved image's file path or content URI; null if the download failed.
     */
    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            ConnectionHelper.ConnectionParams connectionParams = new ConnectionHelper.ConnectionParams();
            connectionParams.proxyFlag = 5;
            connection = ConnectionHelper.openGet(url, connectionParams);
            in = connection.getInputStream();

            // Host and file names come from the connection rather than from url, so they describe
            // the URL actually fetched.
            String domain = connection.getURL().getHost();
            File targetFile = null;
            String filename;
            // With no content URI, the bytes go to a file in directory. Otherwise only a name is
            // built, and openDocumentStream creates the entry.
            if (uriString == null) {
                targetFile = chooseFile(connection);
                filename = targetFile.getName();
            } else {
                filename = buildFileName(connection);
            }

            String lengthHeader = ConnectionHelper.getHeader(connection, "Content-Length");
            // -1.0 marks an unknown total. A missing or unparsable Content-Length leaves it at
            // that value.
            double length = -1.0;
            if (!TextUtils.isEmpty(lengthHeader)) {
                try {
                    length = Double.parseDouble(lengthHeader);
                } catch (NumberFormatException e) {
                    length = -1.0;
                }
            }

            // The first report is sent before any byte is read. Its current length is -1.0 when
            // the total is unknown, otherwise 0.0.
            DownloadProgress progress = new DownloadProgress(length, length == -1.0 ? -1.0 : 0.0, domain, filename);
            publishProgress(progress);
            long lastProgressUpdate = System.currentTimeMillis();

            OutputStream out = null;
            try {
                if (targetFile != null) {
                    out = new FileOutputStream(targetFile);
                } else {
                    out = openDocumentStream(filename);
                    if (out == null) {
                        throw new IOException("Could not open output stream");
                    }
                }

                byte[] bytes = new byte[4096];
                double currentLength = 0.0;
                int count;

                // read returns -1 at end of stream. A zero-length read adds nothing.
                while ((count = in.read(bytes)) >= 0) {
                    currentLength += count;
                    out.write(bytes, 0, count);

                    long currentTime = System.currentTimeMillis();
                    // Progress is published at most once every 300 ms, so the last bytes may never
                    // be reported as progress. Completion is signalled only through onPostExecute.
                    if (currentTime - lastProgressUpdate > 300) {
                        progress = new DownloadProgress(length, currentLength, domain, filename);
                        publishProgress(progress);
                        lastProgressUpdate = currentTime;
                    }
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }

            // On the content-URI path, targetUri was set by openDocumentStream before the stream
            // was returned.
            return targetFile != null ? targetFile.toString() : targetUri.toString();
        } catch (IllegalStateException | IllegalArgumentException | IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Creates the task for saving the downloaded image in a media store.
     *
     * @param context   The application context.
     * @param url       The URL of the image to download.
     * @param outputDir The content URI of the directory in which output the file.
     * @param callback  The callback for progress and results.
     */
    ImageDownloadTask(Context context, String url, String outputDir, Callback callback) {
        this.contextRef = new WeakReference<Context>(context);
        this.url = url;
        this.uriString = outputDir;

        this.callback = callback;
    }

    /**
     * Gets an output stream used to create the downloaded file, if no filesystem directory was specified.
     *
     * @param filename The suggested filename to create.
     * @return The output stream, or null if it could not be opened.
     */
    @Nullable
    private OutputStream openDocumentStream(String filename) {
        OutputStream out = null;
        Context context = contextRef.get();
        if (context != null) {
            String subtype;
            String mimeType;
            String basename;
            try {
                mimeType = filename;
                String ext = "jpeg";
                int index = mimeType.lastIndexOf('.');
                // A name without a dot is used whole as the base name, and the type defaults to
                // image/jpeg.
                if (index > -1) {
                    ext = mimeType.substring(index + 1);
                    mimeType = mimeType.substring(0, index);
                }

                basename = mimeType;
                // An extension starting with "jpg" in any case maps to the subtype "jpeg", so
                // "photo.JPG" gives "image/jpeg". Other extensions keep their case.
                subtype = ext.toLowerCase().startsWith("jpg") ? "jpeg" : ext;
                mimeType = "image/" + subtype;

                Uri outUri = DocumentFile.fromTreeUri(context, Uri.parse(uriString)).createFile(mimeType, basename).getUri();
                targetUri = outUri;
                ContentResolver resolver = context.getContentResolver();
                return resolver.openOutputStream(targetUri);
            } catch (Throwable e) {
                return null;
            }
        }

        return out;
    }

    /**
     * Chooses the file in which to write downloaded image's bytes. The file may not exist.
     *
     * @param connection The connection connected to the image's URL.
     * @return The chosen file.
     */
    private File chooseFile(HttpURLConnection connection) {
        String basename;
        String urlText = connection.getURL().toString();
        String name = urlText != null ? new File(urlText).getName() : "";
        if (name.equals("")) {
            name = "image";
        }

        String ext = "";
        int index = name.lastIndexOf('.');
        if (index > 0) {
            ext = name.substring(index);
            name = name.substring(0, index);
        }

        // make sure the extension corresponds to the content type
        String type = ConnectionHelper.getHeader(connection, "Content-Type");
        if (!TextUtils.isEmpty(type)) {
            // the value may be in the form "{type}/{subtype} ; encoding"
            String[] params = type.split(";");
            for (String value : params) {
                String mimeType = value;
                String[] frags = mimeType.split("/");
                if (frags.length == 2 && frags[0].equals("image")) {
                    mimeType = "." + frags[1];
                    if (!ext.equals(mimeType)) {
                        ext = mimeType;
                    }
                    break;
                }
            }
        }

        basename = name;
        index = 1;
        File file = new File(directory, basename + ext);
        while (file.exists()) {
            if (index < 20) {
                file = new File(directory, basename + "-" + index + ext);
            } else {
                file = new File(directory, basename + "-" + index + "-" + randomSuffix() + ext);
            }

            ++index;
        }

        return file;
    }

    /**
     * Five letters from 'a' to 't', giving 20^5 = 3,200,000 possible suffixes.
     */
    private String randomSuffix() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < 5; ++i) {
            // a letter from 'a' to 't'
            char letter = (char) ('a' + random.nextInt(20));
            sb.append(letter);
        }

        return sb.toString();
    }

    /**
     * Passes download progress on to the callback.
     *
     * @param progress The progress to forward.
     */
    @Override
    protected void onProgressUpdate(DownloadProgress... progress) {
        notifyProgress(progress);
    }

    /**
     * Forwards the download image's result to the callback.
     *
     * @param result The saved image's file path or content URI, or null if the download failed.
     */
    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    /**
     * Only the first progress value is forwarded.
     */
    protected void notifyProgress(DownloadProgress... progress) {
        callback.onProgress(progress[0]);
    }

    /**
     * A cancelled task reports nothing. A non-null result (a saved path or URI) goes to onError,
     * and null goes to onComplete with the URL, as the Callback documents.
     */
    protected void notifyResult(String result) {
        super.onPostExecute(result);

        if (isCancelled()) {
            return;
        }

        if (result != null) {
            callback.onError(result);
        } else {
            callback.onComplete(url);
        }
    }
}
