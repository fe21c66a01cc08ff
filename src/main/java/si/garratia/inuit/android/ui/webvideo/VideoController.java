package si.garratia.inuit.android.ui.webvideo;

/**
 * Video controller handles a video session video life cycle. This can include
 * both the view and the media player, if required.
 */
public interface VideoController {
    /**
     * Video element pause.
     *
     * @param pause                  Is pause requested.
     * @param releaseRequest         Is release requested.
     * @param changingConfigurations Configuration changes of the host.
     */
    public void onPause(boolean pause, boolean releaseRequest, int changingConfigurations);

    /**
     * Video element destroy.
     */
    public void onDestroy();

    /**
     * Video element resume.
     */
    public void onResume();
}
