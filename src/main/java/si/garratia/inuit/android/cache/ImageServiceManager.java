package si.garratia.inuit.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import si.garratia.inuit.android.util.Response;

/**
 * This class is responsible for creating {@link ImageService} instances
 */
public class ImageServiceManager extends ServiceManager<ImageService, ImageRequestHandler> {

    /**
     * The instance for this cache manager
     */
    private static ImageServiceManager instance;

    private static final String TAG = "ImageServiceManager";

    /** 
     * This cache is used for decoded images
     */
    private final Cache<String, Response<Bitmap>> cache;

    /**
     * Create a new instance
     * 
     * @param context {@link Context}
     */
    private ImageServiceManager(Context context) {

        // Create the memory cache
        long maxMemory = Runtime.getRuntime().maxMemory();
        long allocatedMemory;
        // The MaxImageCacheSize system property replaces the 20% default. A value that is not a
        // number makes Long.parseLong throw, so the constructor fails.
        String prefsVal = System.getProperty("MaxImageCacheSize");
        if (prefsVal == null) {
            /* Allocate only 20% of max memory */
            allocatedMemory = (long) (0.2 * maxMemory);
        } else {
            allocatedMemory = Long.parseLong(prefsVal);
        }
        // The limit is narrowed to int, so it has to fit in an int. For example, 20% of a
        // 268435456-byte heap is 53687091 bytes.
        cache = new ImageMemoryCache((int) allocatedMemory);

        // Create the disk cache
        int fileCacheMaxSize = 20 * 1024 * 1024;
        // MaxImageFileCacheSize replaces the 20 MB (20971520 bytes) disk default. Integer.parseInt
        // throws on a non-numeric value.
        prefsVal = System.getProperty("MaxImageFileCacheSize");
        if (prefsVal != null) {
            fileCacheMaxSize = Integer.parseInt(prefsVal);
        }
        File fileCacheDirectory = context.getCacheDir();
        // Images go under "bm" in the app cache directory, apart from the "files" directory that
        // FileService uses.
        FileStorage fileCache = new FileStorage(new File(fileCacheDirectory, "bm"), fileCacheMaxSize);

        // Tell the manager about the request handler
        setRequestHandler(new ImageRequestHandler(cache, fileCache));
    }

    /**
     * Get the instance
     *
     * @param context {@link Context}
     * @return Instance of {@link ImageServiceManager}
     */
    public static synchronized ImageServiceManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton never holds on to an Activity.
            instance = new ImageServiceManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Unregister the context.
     *
     * @param context {@link Context}
     * @see #unregister(Context)
     */
    public static void release(Context context) {
        // Calling release also creates the manager if it does not exist yet.
        ImageServiceManager manager = ImageServiceManager.getInstance(context);
        manager.unregister(context);
    }

    /**
     * Trim the memory: the decoded bitmap cache is cleared
     */
    public void trimMemory() {
        cache.totalSize();

        List<Pair<WeakReference<Context>, ImageService>> services;
        synchronized (this) {
            String message = "Reached memory low. Memory occupied by bitmaps:" + cache.totalSize();
            cache.clear();
            removeCollected();
            // The services are copied while the lock is held, so deliverResults below runs without
            // holding this manager's monitor.
            services = new ArrayList<>(this.services);
        }

        for (Pair<WeakReference<Context>, ImageService> entry : services) {
            entry.second.deliverResults();
        }
        System.gc();
    }

    /**
     * Get the cache
     *
     * @return {@link Cache}
     */
    public synchronized Cache<String, Response<Bitmap>> getCache() {
        return cache;
    }
}
