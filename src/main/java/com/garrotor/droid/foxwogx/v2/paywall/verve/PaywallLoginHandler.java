package com.garrotor.droid.foxwogx.v2.paywall.verve;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Login state is a single stored login timestamp. A session counts as valid while loginTime + TTL
 * is still in the future.
 */
public class PaywallLoginHandler {

    private static final boolean FEATURE_FLAG_1 = false;

    private static final boolean FEATURE_FLAG_2 = false;

    private static final boolean FEATURE_FLAG_3 = false;

    private static final boolean FEATURE_FLAG_4 = false;

    private static final boolean FEATURE_FLAG_5 = false;

    private static final boolean FEATURE_FLAG_6 = false;

    private static final boolean FEATURE_FLAG_7 = false;

    private static final String LOG_TAG = "VervePaywallLoginHandler";

    // Name of the digest algorithm used for the password
    private String passwordHash = null;

    // Valid period of login in milliseconds
    private long passwordTtl = 0L;

    private AppLogger logger;

    /**
     * Checks if the session is still valid
     * @return true if the session is valid
     */
    private static boolean isSessionValid() {
        // Valid period of login in milliseconds
        long passwordTtl = VerveApplication.getInstance().getConfigManager().getPaywallConfig().getLoginTtl();

        // Last time of login in milliseconds
        long loginTime = AppPreferences.getInstance().getLoginTime();

        // The TTL is read fresh from config on each call. Example: a login at 1,000,000 with a TTL
        // of 600,000 stays valid until just before 1,600,000.
        return (loginTime + passwordTtl) > System.currentTimeMillis();
    }


    /**
     * Constructor
     */
    public PaywallLoginHandler() {

        passwordHash = VerveApplication.getInstance().getConfigManager().getPaywallConfig().getHashAlgorithm();
        passwordTtl = VerveApplication.getInstance().getConfigManager().getPaywallConfig().getLoginTtl();
        logger = VerveApplication.getInstance().getLogger();
    }

    /**
     * Checks the login result
     * @return true if the user is logged in and it still valid
     */
    public boolean isAuthorized() {
        // This uses the TTL cached at construction, so a config change only applies to new handler
        // instances.
        return (AppPreferences.getInstance().getLoginTime() + passwordTtl) > System.currentTimeMillis();
    }

    /**
     * Sets that the user has been logged in
     */
    void markAuthorized() {
        AppPreferences.getInstance().setLoginTime(System.currentTimeMillis());
    }

    /**
     * Clears authorization
     */
    public void clearAuthorization() {
        // A login time of 0 counts as expired for any TTL smaller than the current epoch
        // milliseconds.
        AppPreferences.getInstance().setLoginTime(0L);
    }

    /**
     * Determines if the content is protected
     * @param block display block to test
     * @return true if the content is protected
     */
    private static boolean isBlockProtected(DisplayBlock block) {

        // If not verve app, do not protect content
        if (!VerveUtils.getAppType().equals("verve")) {
            // Only the "verve" app type ever protects content.
            return false;
        }

        if (!VerveApplication.getInstance().getConfigManager().getPaywallConfig().isEnabled()) {
            return false;
        }

        // Do not protect static links
        if (block.getType().equals("staticLink")) {
            return false;
        }

        // Accuweather, etc
        String xmlUrl = block.getXmlUrl();
        // Weather and traffic feeds are exempt only when the URL also contains "wlappurl".
        if( !TextUtils.isEmpty(xmlUrl) && xmlUrl.contains("wlappurl") )
        {
            if( xmlUrl.contains("accuweather") || xmlUrl.contains("wsiforecast") || xmlUrl.contains("wsiradar") || xmlUrl.contains("wsitraffic") || xmlUrl.contains("wdtweather") )
                return false;
        }

        // Do not protect saved photos
        if (block.getType().equals("savedPhotos")) {
            return false;
        }

        // Do not protect saved videos
        if (block.getType().equals("savedVideos")) {
            return false;
        }

        // Do not protect saved news
        if (block.getType().equals("savedNews")) {
            return false;
        }

        // Any block type not excluded above is protected.
        return true;
    }

    /**
     * Checks the password
     * @param password raw password
     * @return true if the password matches
     */
    boolean checkPassword(@NonNull String password) {
        // With no algorithm configured, every password is rejected.
        if (!TextUtils.isEmpty(passwordHash)) {

            try {
                // Dashes are stripped and the name is upper-cased: "sha-256" becomes "SHA256". An
                // unknown name makes hashPassword return null, so the password is rejected.
                String encryptedPassword = hashPassword(password, passwordHash.replace("-", "").toUpperCase());
                if (encryptedPassword != null) {
                    String targetPassword = VerveApplication.getInstance().getConfigManager().getPaywallConfig().getPasswordDigest();
                    // The hash is lowercase hex, so the configured digest must also be lowercase
                    // hex to match.
                    if (encryptedPassword.equals(targetPassword)) {
                        return true;
                    }
                }
            }
            catch (NullPointerException exception) {
                logger.error(LOG_TAG + "-checkPassword: ", exception.getMessage());
            }
        }
        return false;
    }

    /**
     * @param passwordToHash password for hashing
     * @param algorithm SHA-1, SHA-256, etc
     * @return hashed password as hex string
     */
    private String hashPassword(String passwordToHash, String algorithm){
        String generatedPassword = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = md.digest(passwordToHash.getBytes());
            StringBuilder sb = new StringBuilder();
            for(byte b : bytes){
                // OR-ing with 256 forces three hex digits, and substring(1, 3) keeps the last two.
                // Byte 0x0A gives "10a", which becomes "0a", so leading zeros are kept.
                sb.append(Integer.toHexString(b & 255 | 256).substring(1, 3));
            }
            generatedPassword = sb.toString();
        }
        catch (NoSuchAlgorithmException exception) {
            logger.error(LOG_TAG + "-encrypt: ", exception.getMessage());
        }

        return generatedPassword;
    }

    /**
     * Returns if the paywall is enabled
     * @return if the paywall is enabled
     */
    public static boolean isFeatureEnabled() {
        // Always false, whatever the paywall config says.
        return false;
    }

    /**
     * Returns if the content is protected
     * @param block display block to test
     * @return if the content is protected
     */
    public static boolean requiresPaywall(@NonNull DisplayBlock block) {
        // Unprotected blocks never need the paywall. Protected ones need it only after the session
        // expires.
        if (PaywallLoginHandler.isBlockProtected(block)) {
            return !isSessionValid();
        }

        return false;
    }
}
