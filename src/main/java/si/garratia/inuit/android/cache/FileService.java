package si.garratia.inuit.android.cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import si.garratia.inuit.android.util.Response;

/**
 * A concrete implementation for media file requests
 *
 * @see BaseService
 */
public class FileService extends BaseService<FileRequest, File> {

    /**
     * Constant for log statement
     */
    private static final String TAG = "FileService";

    /**
     * Create new {@literal FileService} instance
     *
     * @param manager {@link FileServiceManager}
     */
    public FileService(FileServiceManager manager) {
        // Every FileService shares the manager's single FileRequestHandler.
        super(manager.getRequestHandler());
    }

    @Override
    protected void cancelPending() {
        for (FileRequest request : pendingRequests) {
            request.cancel();
        }
    }

    /**
     * Get the instance
     * <p>
     * Note that we have one instance of {@link FileService} per context.
     *
     * @param context {@link Context}
     * @return {@link FileService} instance
     */
    public static synchronized FileService getInstance(Context context) {
        FileStorage fileCache;

        // We use the cache directory to store media to cache
        File cacheDirectory = new File(context.getCacheDir(), "files");

        // We grant ourselves 100MB in cache.
        int maxCacheSize = 100 * 1024 * 1024;
        // 100 MB is 104857600 bytes. The storage is built on every call, but only the one from the
        // first call is used, because FileServiceManager keeps its first handler.
        fileCache = new FileStorage(cacheDirectory, maxCacheSize);

        FileServiceManager manager = FileServiceManager.getInstance(fileCache, context);

        // Use cached
        FileService instance = manager.getService(context);
        // There is one service per context, matched by identity.
        if (instance == null) {
            instance = new FileService(manager);
            manager.register(context, instance);
        }

        // Return the service
        return instance;
    }

    @Override
    protected FileRequest createRequest(Object target, String url) {
        return new FileRequest(this, target, url);
    }

    /**
     * Helper method to find the request by their unique identifier
     *
     * @param uuid
     *            (to find)
     * @return list with the matching requests
     */
    public synchronized List<FileRequest> findByUuid(String uuid) {
        // A null uuid gives null. An unmatched uuid gives an empty list.
        if (uuid == null) {
            return null;
        }

        List<FileRequest> result = new ArrayList<>();
        for (FileRequest request : allRequests) {
            String headerValue = request.getHeader(FileRequest.UUID_KEY);
            if (uuid.equals(headerValue)) {
                result.add(request);
            }
        }

        return result;
    }

    @Override
    protected RequestResult<FileRequest, File> buildOutcome(FileRequest request, Response<File> result) {
        //If the request is flagged in order to be redownloaded let's do that
        if (Boolean.valueOf(request.getHeader(FileRequest.REDOWNLOAD_KEY))) {
            if (!Boolean.valueOf(request.getHeader(FileRequest.REDOWNLOAD_IN_PROGRESS_KEY))) {
                request.setHeader(FileRequest.REDOWNLOAD_IN_PROGRESS_KEY, Boolean.TRUE.toString());
                synchronized (this) {
                    // Put the request at the front of the queue and process it again
                    pendingRequests.add(0, request);
                    handler.post(processQueueTask);
                    return null;
                }
            }
        }
        return super.buildOutcome(request, result);
    }

    @Override
    protected int getThreadLimit() {
        // At most 6 requests are processed at the same time.
        return 6;
    }
}
