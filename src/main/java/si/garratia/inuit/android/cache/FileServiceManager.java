package si.garratia.inuit.android.cache;

import android.content.Context;

/**
 * This class is responsible for {@link FileService} instances
 */
public class FileServiceManager extends ServiceManager<FileService, FileRequestHandler> {

    /**
     * The instance for this cache manager
     */
    private static FileServiceManager instance;

    /**
     * Create a new instance
     * 
     * @param fileStorage {@link FileStorage}
     * @param context {@link Context}
     */
    private FileServiceManager(FileStorage fileStorage, Context context) {
        // The context is not used. One handler serves every FileService.
        setRequestHandler(new FileRequestHandler(fileStorage));
    }

    /**
     * Unregister the context.
     * 
     * @param fileStorage {@link FileStorage}
     * @param context {@link Context}
     * @see #unregister(Context)
     */
    public static void release(FileStorage fileStorage, Context context) {
        // Calling release creates the manager if needed, using the given storage.
        FileServiceManager manager = FileServiceManager.getInstance(fileStorage, context);
        manager.unregister(context);
    }
    
    /**
     * Get the instance
     * 
     * @param fileStorage {@link FileStorage}
     * @param context {@link Context}
     * @return Instance of {@link FileServiceManager}
     */
    public static synchronized FileServiceManager getInstance(FileStorage fileStorage, Context context) {
        // After the first call, the storage and context from later calls are ignored.
        if (instance == null) {
            // Only the application context is passed on.
            instance = new FileServiceManager(fileStorage, context.getApplicationContext());
        }

        return instance;
    }
}
