package com.garrotor.droid.foxwogx.cache;

import com.garrotor.droid.ads.common.VerveLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * This cache is used for storing and retrieving files from disk. If a max size > 0 is supplied, the least
 * recently stored files are deleted once the cache grows beyond that size.
 */
public class FileCache {

    private final File cacheDir;

    /**
     * Keeps the lru sequence of file names.
     */
    private LinkedHashSet<String> lruKeys;

    /**
     * A maxSize of 0 or less leaves lruKeys null, so nothing is ever evicted.
     */
    private final long maxSize;
    /**
     * Current cache size
     */
    private long currentSize = 0;

    /**
     * Creates a file cache without a size limit.
     *
     * @param dir cache directory
     */
    public FileCache(File dir) {
        this(dir, 0);
    }

    /**
     * Removes all contents of the directory.
     */
    public synchronized void clear() {
        // empty the directory
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                FileUtils.deleteRecursively(f);
            }
        }
        currentSize = 0;
    }

    /**
     * Delete a single file if it exists.
     *
     * @param key file name
     * @return false if an existing file could not be deleted
     */
    public synchronized boolean deleteFile(String key) {
        File file = new File(cacheDir, key);

        // The length is read before deleting. A missing file has length 0, so the size stays
        // unchanged.
        long deletedSize = file.length();

        // A file that does not exist counts as deleted.
        if (file.exists() && !file.delete()) {
            VerveLogger.warnMessage("FileCache - Could not delete " + file);
            return false;
        }

        currentSize -= deletedSize;

        if (lruKeys != null) {
            lruKeys.remove(key);
        }

        return true;
    }

    /**
     * Creates a file cache. If maxSize > 0, the names of the existing files are recorded as lru keys,
     * ordered by their last modified dates.
     *
     * @param dir cache directory
     * @param maxSize maximum cache size in bytes, 0 for no limit
     */
    public FileCache(File dir, long maxSize) {
        cacheDir = dir;
        this.maxSize = maxSize;

        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create directory for cache. Directory: " + dir);
        }

        File[] stuffInDir = dir.listFiles();

        if (maxSize > 0) {
            lruKeys = new LinkedHashSet<String>();

            // sort by modified date
            Arrays.sort(stuffInDir, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2) {
                    long lastModified1 = f1.lastModified();
                    long lastModified2 = f2.lastModified();

                    return lastModified1 < lastModified2 ? -1 : (lastModified1 == lastModified2 ? 0 : 1);
                }
            });
        }

        for (File file : stuffInDir) {
            // Existing files are counted whether or not there is a limit.
            currentSize += file.length();

            // creating lru key set if we have
            if (lruKeys != null) {
                lruKeys.add(file.getName());
            }
        }
    }

    /**
     * Returns the file for the given key; the file may not exist.
     *
     * @param key file name
     * @return the file in the cache directory
     */
    public File getFile(String key) {
        return new File(cacheDir, key);
    }

    /**
     * Stores the input stream in a file, after deleting any existing file for the same key.
     */
    public synchronized File put(String key, InputStream is) throws IOException {
        // see if we have been able to remove the old one
        if (!deleteFile(key)) {
            VerveLogger.warnMessage("FileCache - " + key + " was not cached because we could not remove " + key);
            return null;
        }

        // see that target dir still exists
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            VerveLogger.warnMessage("FileCache - " + key
                    + " was not cached because the directory does not exist and can not be created");
            return null;
        }

        File destination = new File(cacheDir, key);

        try {
            byte[] buffer = new byte[4096];
            int read;
            FileOutputStream fos = new FileOutputStream(destination);
            try {
                // read returns -1 only at the end of the stream.
                while ((read = is.read(buffer)) >= 0) {
                    fos.write(buffer, 0, read);
                }
            } catch (Throwable e) {
                try {
                    fos.close();
                } catch (IOException e1) {
                } finally {
                    // if file was not fully written, delete it - it is obviously not complete
                    destination.delete();
                }
                // A partly written file is removed before the error is rethrown. Close failures
                // are ignored.
                throw e;
            }
            try {
                fos.close();
            } catch (IOException e) {
            }
        } finally {
            // Once copying starts, the caller's stream is closed on every path, including failure.
            is.close();
        }

        currentSize += destination.length();

        // enforce a max size
        if (lruKeys != null) {
            // The new key is added only after this loop, so it is never evicted itself. Example:
            // with maxSize 100 holding a (40) and b (50), putting c (30) gives 120. That evicts a,
            // stops at 80, and then adds c.
            while (currentSize > maxSize && !lruKeys.isEmpty()) {
                Iterator<String> iterator = lruKeys.iterator();
                String remove = iterator.next();
                VerveLogger.log("FileCache - Cache limit exceeded " + (currentSize) + " > " + maxSize
                        + ", delete lru -> " + remove);
                // deleteFile also removes the key from lruKeys; a key whose file cannot be deleted
                // is dropped here. Either way the loop moves on to the next key.
                if (!deleteFile(remove)) {
                    iterator.remove();
                }
            }

            lruKeys.add(key);
        }

        return destination;
    }
}
