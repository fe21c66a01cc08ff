package com.garrotor.capi;

import java.io.File;

public class FileUtils {

    /**
     * Deletes children before their directory and continues past failures. Returns false if any
     * delete failed, and each failure is logged.
     */
    public static boolean deleteRecursive(File file) {
        boolean success = true;
        if(file.isDirectory()) {
            File[] children = file.listFiles();
            for(File child : children != null ? children : new File[0]) {
                if(!deleteRecursive(child)) {
                    success = false;
                }
            }
        }
        // this is here to force a deeper in a sort of way i.e, delete file child before file parent
        if(!file.delete()) {
            Logger.warn("Could not delete file:" + file);
            success = false;
        }
        return success;
    }

}
