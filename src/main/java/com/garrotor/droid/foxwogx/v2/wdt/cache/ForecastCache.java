package com.garrotor.droid.foxwogx.v2.wdt.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Forecast downloads kept as files in the app's cache folder, one per forecast URL.
 * The file's modification time is the moment it was cached.
 */
public class ForecastCache {
    private static final String FOLDER = "wdt_forecasts";
    private static ForecastCache instance;

    private final File dir;

    private ForecastCache(Context context) {
        dir = new File(context.getCacheDir(), FOLDER);
        dir.mkdirs();
    }

    public static synchronized ForecastCache getInstance(Context context) {
        if (instance == null) {
            instance = new ForecastCache(context.getApplicationContext());
        }
        return instance;
    }

    private File fileFor(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /** @return when the forecast of this URL was cached, or 0 if it is not cached. */
    public long getCachedAt(String url) {
        File file = fileFor(url);
        return file.exists() ? file.lastModified() : 0;
    }

    /** @return the cached forecast of this URL, or null if it is not cached. */
    public InputStream open(String url) {
        try {
            return new FileInputStream(fileFor(url));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public synchronized void write(String url, InputStream input) throws IOException {
        File tmp = new File(dir, fileFor(url).getName() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(fileFor(url))) {
            throw new IOException("Could not cache " + url);
        }
    }

    public synchronized void remove(String url) {
        if (url != null) {
            fileFor(url).delete();
        }
    }
}
