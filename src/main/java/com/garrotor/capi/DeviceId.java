/*
 * Produces an identifier kept under the "uid" key of the given SharedPreferences. loadDeviceId
 * first deletes a few legacy files on external storage, then returns the stored id if there is
 * one. Otherwise it builds one from the platform's ANDROID_ID hashed with MD5, or from a random
 * UUID when that value is unusable, and stores it before returning.
 */
package com.garrotor.capi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

class DeviceId {

    /**
     * Platform specific id persistence.
     */
    String loadDeviceId(Context context, SharedPreferences settings) {
        Logger.log("Loading DeviceId from SharedPreferences.");

        // Runs on every call, even when an id is already stored; its failures are only logged.
        clearOldFiles(context);

        String deviceId = settings.getString("uid", null);
        if(deviceId == null) {
            Logger.log("DeviceId not found.");
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null, empty or either of the two listed ANDROID_ID values is treated as unusable,
            // so a random UUID is used instead.
            if(androidId == null || androidId.length() == 0 || androidId.equals("dead00beef") || androidId.equals("9774d56d682e549c")) {
                deviceId = UUID.randomUUID().toString();
                Logger.log("New random DeviceId (" + deviceId + ") created.");
            } else {
                deviceId = md5(androidId);
                Logger.log("New ANDROID_ID DeviceId (" + deviceId + ") created.");
            }
            Logger.log("Updating SharedPreferences and saving it to file.");
            // commit writes synchronously, so later calls with the same preferences return this id
            // instead of building a new one.
            settings.edit().putString("uid", deviceId).commit();
        }
        return deviceId;
    }

    /**
     * A helper method that is used by platform specific id persistence.
     */
    private String md5(String s) {
        if(s == null) {
            return null;
        }
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("We need md5", e);
        }
        // getBytes uses the platform default charset.
        digest.update(s.getBytes());
        // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so a digest
        // starting with byte 0x0f yields 31 hex digits, padded back to 32 below.
        final BigInteger bigInt = new BigInteger(1,digest.digest());
        String md5 = bigInt.toString(16);

        // Now we need to zero pad it if you actually want the full 32 chars.
        while(md5.length() < 32 ){
            md5 = "0"+md5;
        }
        return md5;
    }

    private void clearOldFiles(Context context) {
        try {
            final File garrotorDir = new File(Environment.getExternalStorageDirectory().getPath(), "garrotor");
            final File mediaIdFile = new File(garrotorDir, "vid");
            final File idFile = new File(garrotorDir, "id");
            // Files go before their directory because File.delete only removes an empty directory.
            deleteFile(mediaIdFile);
            deleteFile(idFile);
            deleteFile(garrotorDir);
        } catch (Exception e) {
            Logger.log("File or folder cannot be deleted: " + e.getMessage());
        }
    }

    private void deleteFile(File file) {
        if(file.exists()) {
            file.delete();
        }
    }
}
