/*
 * Deletes a file or a whole directory tree depth-first, because a directory can only be deleted
 * once it is empty. It continues past failures, logging each one, and returns false if any delete
 * failed.
 */
package si.garratia.inuit.android.cache;

import java.io.File;

import si.garratia.inuit.android.log.InuitLog;

public class FileUtils {
    public static boolean deleteRecursively(File dir) {
        boolean success = true;

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!deleteRecursively(file)) {
                        success = false;
                    }
                }
            }
        }

        if (!dir.delete()) {
            InuitLog.warn("FileCache - Could not delete file:" + dir);
            success = false;
        }

        return success;
    }
}
