/*
 * Runs one request to a result. process creates per-request options and registers them in
 * activeOptions so cancel can find them, then calls the subclass decode, and unregisters them in
 * every case. execute is the network path a subclass may use from decode: it opens an
 * HttpURLConnection, attaches it to the options, connects, and hands the body stream and headers
 * to decodeResponse, then runs validateResult. cancel removes the options, lets the subclass
 * release them, and disconnects an attached connection on a separate thread if the request is
 * interruptible. The options object's monitor guards attaching and releasing the connection.
 */
package si.garratia.inuit.android.cache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import si.garratia.inuit.android.util.Response;

abstract class BaseRequestHandler<TRequest extends BaseRequest2<?, ?>, TOptions extends ConnectionHolder, TResult> {
    protected static final String TAG = "BaseRequestHandler";
    protected final FileStorage diskCache;
    /**
     * Keys are compared by reference, so two distinct requests that are equal under equals still
     * get separate entries.
     */
    protected Map<TRequest, TOptions> activeOptions = new IdentityHashMap<TRequest, TOptions>();

    public BaseRequestHandler(FileStorage diskCache) {
        this.diskCache = diskCache;
    }

    protected abstract TOptions createOptions();

    /**
     * Hook run by cancel while both the activeOptions and the options monitors are held.
     */
    protected void releaseOptions(TOptions options) {
        // NOOP
    }

    /**
     * Has no effect for a request that is not inside process, since it then has no entry. If
     * execute has not attached a connection yet, only releaseOptions runs. The disconnect runs on
     * its own thread so the caller does not wait for it.
     */
    public void cancel(TRequest request) {
        TOptions options;

        synchronized (activeOptions) {
            options = activeOptions.remove(request);
            if (options == null) {
                return;
            }
            boolean interruptible = request.isInterruptible();
            synchronized (options) {
                releaseOptions(options);
                if (options.connection != null && interruptible) {
                    new Thread(new DisconnectTask(options.connection)).start();
                }
            }
        }
    }

    protected boolean isRequestActive(TRequest request) {
        return request.isActive();
    }

    protected abstract Response<TResult> decode(TRequest request, TOptions options) throws Exception;

    /**
     * Options are registered before decode so that a cancel arriving during decode can reach them.
     * The finally removes the entry after success, after an exception, and also when cancel has
     * already removed it.
     */
    public Response<TResult> process(TRequest request) throws Exception {
        try {
            final TOptions options = createOptions();
            synchronized (activeOptions) {
                activeOptions.put(request, options);
            }

            final Response<TResult> result = decode(request, options);
            String message = "Result from processing request: " + result;
            return result;
        } finally {
            synchronized (activeOptions) {
                if (activeOptions.remove(request) == null) {
                }
            }
        }
    }

    /**
     * Returns null when the handler has no disk cache.
     */
    protected Response<File> loadFile(String key) throws IOException {
        return diskCache == null ? null : diskCache.get(key);
    }

    /**
     * The connection is attached before connect so that a concurrent cancel can disconnect it
     * while it is still connecting. Null is returned without validateResult when the request went
     * inactive after connecting or decodeResponse gave null. The finally disconnects the
     * connection on every path.
     */
    protected Response<TResult> execute(TRequest request, TOptions options) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) request.openConnection();

        synchronized (options) {
            attachConnection(connection, options);
        }

        connection.setInstanceFollowRedirects(true);

        Response<TResult> result;
        try {
            connection.connect();

            // Checked after connecting so that a request cancelled during the connect skips
            // reading the body.
            if (!isRequestActive(request)) {
                return null;
            }

            final Map<String, List<String>> headers = connection.getHeaderFields();
            // The stream is closed in the finally below before the connection is disconnected.
            InputStream stream = new BufferedInputStream(connection.getInputStream(), LoaderConfig.BUFFER_SIZE);
            try {
                result = decodeResponse(request, options, stream, headers);
            } finally {
                stream.close();
            }

            if (result == null) {
                return null;
            }
        } finally {
            connection.disconnect();
        }

        validateResult(request, result);
        return result;
    }

    /**
     * A response without a value becomes an IllegalArgumentException, which propagates out of
     * execute and process.
     */
    protected void validateResult(TRequest request, Response<TResult> result) {
        if (result.getValue() == null) {
            throw new IllegalArgumentException("Could not decode: url");
        }
    }

    protected abstract Response<TResult> decodeResponse(TRequest request, TOptions options, InputStream stream, Map<String, List<String>> headers) throws IOException;

    /**
     * Called under the options monitor, so it cannot interleave with cancel reading
     * options.connection.
     */
    protected void attachConnection(HttpURLConnection connection, TOptions options) {
        options.connection = connection;
    }

    /**
     * Lets cancel disconnect without doing so on the cancelling thread.
     */
    private static class DisconnectTask implements Runnable {
        private HttpURLConnection connection;

        public DisconnectTask(HttpURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            connection.disconnect();
        }
    }
}
