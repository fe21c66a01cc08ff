package com.garrotor.advert.internal;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Async task to get target URL content or null if something goes wrong
 *
 */
public class ContentLoaderTask extends AsyncTask<Void, Void, String> {
    private final ContentLoadListener listener;
    private final String url;

    /**
     * Constructor that receives the url of the given trigger and a listener
     * to obtain the raw response.
     */
    public ContentLoaderTask(ContentLoadListener listener, String url) {
        super();
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        String resultStr = null;
        InputStream in = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(this.url);

            // Ensuring no reuse of connection
            System.setProperty("http.keepAlive", "false");
            conn = (HttpURLConnection)ConnectionHelper.openWithProxy(url, 4);
            in = conn.getInputStream();
            resultStr = DeviceUtils.readStream(in);
        }
        catch(Exception e) {
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { /* Graciously ignored */ }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultStr;
    }

    @Override
    protected void onPostExecute(String result) {
        onContentLoaded(result);
    }

    /**
     * Also called directly when the executor rejects the task; then the listener runs on the
     * caller's thread.
     */
    protected void onContentLoaded(String result) {
        super.onPostExecute(result);
        // A cancelled task reports neither success nor failure.
        if ( isCancelled() ) {
            return;
        }

        if ( result != null ) {
            listener.onLoadSucceeded(url, result);
        }
        else {
            listener.onLoadFailed(url);
        }
    }

    /**
     * Listener for the asynchronous task.
     */
    public interface ContentLoadListener {

        /**
         * Called once the content has been loaded successfully.
         * @param url the URL that was loaded
         * @param content the raw content
         */
        public void onLoadSucceeded(String url, String content);

        /**
         * Called once a load fails.
         * @param url the URL that failed to be loaded
         */
        public void onLoadFailed(String url);

    }

}
