package com.garrotor.droid.foxwogx.cache;

import com.garrotor.droid.ads.common.VerveLogger;

import java.io.File;

public class FileUtils {

    /**
     * Deletes file and if it is a directory - all nested files.
     *
     * @param f file or directory to delete
     * @return false if any file could not be deleted
     */
    public static boolean deleteRecursively(File f) {
        // A failure does not stop the walk. The remaining files are still deleted and false is
        // returned.
        boolean result = true;
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            for (File child : children != null ? children : new File[0]) {
                if (!deleteRecursively(child)) {
                    result = false;
                }
            }
        }
        // This runs after the children, so a directory is empty by the time it is deleted.
        if (!f.delete()) {
            VerveLogger.warnMessage("FileCache - Could not delete file:" + f);
            result = false;
        }
        return result;
    }

}
