package si.garratia.inuit.android.share;

/**
 * Share callback that reports what app has been selected
 */
public interface ShareCallback {
    public void onAppSelected(String appName);

    /**
     * Called when the user canceled share
     */
    public void onCancelled();

    /**
     * shareTextChooser only reports the target here; the receiver launches it.
     */
    void onShareTargetSelected(String appName, String packageName, String activityName, String subject, String text);

}
