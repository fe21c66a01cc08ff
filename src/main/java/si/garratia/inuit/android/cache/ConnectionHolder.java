package si.garratia.inuit.android.cache;

import java.net.HttpURLConnection;

/**
 * Holds an instance of {@link HttpURLConnection}.
 */
class ConnectionHolder {
    /** The actual connection */
    public HttpURLConnection connection;
}
