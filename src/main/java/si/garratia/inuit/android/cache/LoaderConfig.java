package si.garratia.inuit.android.cache;

/**
 * Config class for cache package
 */
class LoaderConfig {

    /**
     * In debug mode we might want to do some additional stuff
     */
    public static final boolean DEBUG = false;

    /**
     * Timeout in ms
     */
    public static final long TIMEOUT_MS = 5000L;

    /**
     * Max entries
     */
    public static final int MAX_ENTRIES = 100;

    /**
     * Buffer size
     */
    public static final int BUFFER_SIZE = 8192;
}
