package si.garratia.inuit.android.cache;

import java.io.File;
import si.garratia.inuit.android.util.Response;

/**
 * Simple request callback class for {@link FileRequest}
 */
public interface FileRequestListener {

    /**
     * Request progress has been updated
     *
     * @param request {@link FileRequest}
     */
    void onProgress(FileRequest request);

    /**
     * Request has failed
     *
     * @param request {@link FileRequest} that has failed
     */
    void onError(FileRequest request, Throwable exception);

    /**
     * Request has finished successfully
     *
     * @param request {@link FileRequest} that has been finished
     */
    void onSuccess(FileRequest request, Response<File> result);

    /**
     * Request has been canceled
     *
     * @param request {@link FileRequest} that has been canceled
     */
    void onCancelled(FileRequest request);

    /**
     * Request has been started
     *
     * @param request {@link FileRequest}
     */
    void onStarted(FileRequest request);

}
