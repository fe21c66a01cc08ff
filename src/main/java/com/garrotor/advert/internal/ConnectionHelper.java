/*
 * Opens HttpURLConnection objects for GET and POST requests, choosing the HTTPS path by the URL
 * prefix. Every opener goes through openWithProxy, which uses the caller's proxy flag and the
 * feature flags from NotificationStoreProvider's config to pick one of three outcomes: use the
 * system proxy, try a direct connection first, or refuse with an IOException. applyParams then
 * sets the timeouts and the User-Agent, and replaces the process-wide default CookieHandler on
 * each call. Because of that, the cookie policy of the most recently opened connection governs
 * cookie handling for all later HttpURLConnection use in the process. On API 19 and below, secure
 * connections also get a TlsSocketFactory.
 */
package com.garrotor.advert.internal;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.config.FeatureFlagsConfig;
import com.garrotor.advert.internal.tlssocket.TlsSocketFactory;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Helper class with various convenience methods.
 */
public class ConnectionHelper
{
    public static HttpURLConnection openConnection(@NonNull String url, @NonNull ConnectionParams params) throws IOException
    {
        return url.startsWith("https://")?
                openSecure(url, params) :
                openGet(url, params);
    }

    public static HttpURLConnection openGet(String url, ConnectionParams params) throws IOException
    {
        HttpURLConnection connection = openPlain(url, params);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        return connection;
    }

    public static HttpURLConnection openSecureGet(String url, ConnectionParams params) throws IOException
    {
        HttpsURLConnection connection = openSecure(url, params);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        return connection;
    }

    @Nullable
    public static String getHeader(@NonNull URLConnection connection, @NonNull String name)
    {
        // Returns null in two cases: when the header is absent, and when reading it throws any
        // exception.
        String header = null;
        try
        {
            header = connection.getHeaderField(name);
        }
        catch (Exception ex){}

        return header;
    }

    private static java.net.CookiePolicy cookiePolicyFor(int policy)
    {
        // Maps this class's integer constants to java.net.CookiePolicy. Unknown values fall back
        // to ACCEPT_ORIGINAL_SERVER, which is also the ConnectionParams default.
        switch (policy)
        {
            case CookiePolicy.ACCEPT_ALL:
                return java.net.CookiePolicy.ACCEPT_ALL;
            case CookiePolicy.ACCEPT_NONE:
                return java.net.CookiePolicy.ACCEPT_NONE;
            case CookiePolicy.ACCEPT_ORIGINAL_SERVER:
                return java.net.CookiePolicy.ACCEPT_ORIGINAL_SERVER;
            default:
                return java.net.CookiePolicy.ACCEPT_ORIGINAL_SERVER;
        }
    }

    public static HttpsURLConnection openSecurePost(String url, ConnectionParams params) throws IOException
    {
        HttpsURLConnection connection = openSecure(url, params);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        return connection;
    }

    public static HttpURLConnection openPost(String url, ConnectionParams params) throws IOException
    {
        HttpURLConnection connection = openPlain(url, params);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        return connection;
    }

    private static HttpURLConnection openPlain(String url, @NonNull ConnectionParams params) throws IOException
    {
        URL urlObj = new URL(url);

        // The cast holds for http and https URLs. Any other scheme makes it throw
        // ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) openWithProxy(urlObj, params.proxyFlag);
        applyParams(connection, params);

        return connection;
    }

    private static HttpsURLConnection openSecure(String url, @NonNull ConnectionParams params) throws IOException
    {
        URL urlObj = new URL(url);

        // An http URL reaching this path would fail the cast with ClassCastException, so the
        // public openSecureGet and openSecurePost must be given HTTPS URLs.
        HttpsURLConnection connection = (HttpsURLConnection) openWithProxy(urlObj, params.proxyFlag);

        // If creating the TlsSocketFactory fails, the connection keeps the platform default
        // factory and only a debug message is logged.
        if(Build.VERSION.SDK_INT <= 19)
        {
            try
            {
                connection.setSSLSocketFactory(new TlsSocketFactory());
            }
            catch(Exception ex)
            {
                AdLog.logDebug("cannot set SSLSocketFactory\n" + ex.getMessage());
            }
        }

        applyParams(connection, params);
        return connection;
    }

    private static void applyParams(HttpURLConnection connection, ConnectionParams params)
    {
        // A fresh CookieManager replaces the process-wide default on every call, so cookies stored
        // by earlier connections are no longer seen through the default handler.
        java.net.CookiePolicy cookiePolicy = cookiePolicyFor(params.cookiePolicy);
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(cookiePolicy);
        CookieHandler.setDefault(cookieManager);

        // One value bounds both the connect and each read. A value of 0 would mean no timeout,
        // following HttpURLConnection's rules.
        int responseTimeout = params.timeout;
        connection.setConnectTimeout(responseTimeout);
        connection.setReadTimeout(responseTimeout);
        connection.setRequestProperty("User-Agent", DeviceUtils.getWebViewUserAgent());
    }

    /**
     * Integer values stored in ConnectionParams.cookiePolicy and translated by cookiePolicyFor.
     */
    public static final class CookiePolicy
    {
        public static final int ACCEPT_ALL = 0;
        public static final int ACCEPT_NONE = 1;
        public static final int ACCEPT_ORIGINAL_SERVER = 2;
    }

    public static URLConnection openWithProxy(URL url, int proxyFlag) throws IOException
    {
        URLConnection connection;

        // The check is made before anything is opened, so a blocked flag never creates a
        // connection. The thrown IOException carries no message.
        if (isNetworkBlocked(proxyFlag))
        {
            throw new IOException();
        }

        // When the caller's feature flag is on, the connection follows the system proxy settings.
        // Flags outside 0 to 8, including the default of -1, always take this path.
        if (isFeatureEnabled(proxyFlag))
        {
            connection = url.openConnection();
        }
        else
        {
            // openConnection does not connect, so this fallback runs only if creating the
            // connection object throws. Later connect or read failures are not retried through the
            // proxy.
            try
            {
                // first we try to open without proxy
                connection = url.openConnection(Proxy.NO_PROXY);
            }
            catch (Exception ex)
            {
                // fall back to the device proxy unless that is not allowed
                if (!isProxyDisabled(proxyFlag))
                {
                    connection = url.openConnection();
                }
                else
                {
                    throw new IOException();
                }
            }
        }

        return connection;
    }

    @VisibleForTesting
    static boolean isNetworkBlocked(int proxyFlag)
    {
        // Only flag 8 can be blocked, and only when a proxy is configured and the app details
        // analytics config is not whitelisted. Any other flag returns false without reading the
        // config.
        if (proxyFlag == 8)
        {
            return DeviceUtils.isProxyConfigured() && !NotificationStoreProvider.getConfig().getAnalyticsApplicationDetailsConfig().isWhitelisted();
        }
        else
        {
            return false;
        }
    }

    @VisibleForTesting
    static boolean isFeatureEnabled(int proxyFlag)
    {
        // The config is read on every call, so a new value applies from the next connection on.
        // For example, flag 2 follows getAdcel.
        FeatureFlagsConfig featureFlags = NotificationStoreProvider.getConfig().getProxyConfig();

        switch (proxyFlag)
        {
            case 0:
                return featureFlags.getSupplementalData();
            case 1:
                return featureFlags.getConfiguration();
            case 2:
                return featureFlags.getAdcel();
            case 3:
                return featureFlags.getJsError();
            case 4:
                return featureFlags.getExpandAd();
            case 5:
                return featureFlags.getMraidDownload();
            case 6:
                return featureFlags.getGithubVersionCheck();
            case 7:
                return featureFlags.getAdTrack();
            case 8:
                return featureFlags.getAppDetailsAnalytics();
            default:
                return true;
        }
    }

    @VisibleForTesting
    static boolean isProxyDisabled(int proxyFlag)
    {
        // Only flag 0 can forbid the fallback to the system proxy, and only when a proxy is
        // configured and the supplemental data config does not allow proxying.
        if (proxyFlag == 0)
        {
             return DeviceUtils.isProxyConfigured() && !NotificationStoreProvider.getConfig().getSuppDataConfig().isProxyAllowed();
        }
        else
        {
            return false;
        }
    }

    /**
     * Mutable options read by applyParams and openWithProxy. The defaults are a 30 second timeout,
     * ACCEPT_ORIGINAL_SERVER cookies, and proxy flag -1, which isFeatureEnabled treats as enabled.
     */
    public static class ConnectionParams
    {
        /**
         * Connect and read timeout in milliseconds.
         * If the timeout expires before the connection can be established,
         * a java.net.SocketTimeoutException is raised.
         */
        public int timeout;
        public int cookiePolicy;
        /**
         * Selects the proxy rule applied by isNetworkBlocked, isFeatureEnabled and
         * isProxyDisabled.
         */
        public int proxyFlag;

        public ConnectionParams()
        {
            timeout = 30000;
            cookiePolicy = CookiePolicy.ACCEPT_ORIGINAL_SERVER;
            proxyFlag = -1;
        }
    }
}
