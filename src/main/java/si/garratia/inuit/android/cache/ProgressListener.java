package si.garratia.inuit.android.cache;

/**
 * Gets called back for progress state
 */
public interface ProgressListener {
    /**
     * We have made some progress
     * @param progress
     *            (0 - 100.0)
     */
    void onProgress(float progress);
}
