package com.garrotor.capi;

/**
 * For internal use
 */
class SaveMediaItemTask extends ApiTask<Boolean> {
    private final MediaItem item;

    private final boolean withDetails;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    /**
     * This constructor defaults to the detailed save.
     */
    public SaveMediaItemTask(MediaItem item, int cropX, int cropY, int cropWidth, int cropHeight) {
        this(item, true, cropX, cropY, cropWidth, cropHeight);
    }

    public SaveMediaItemTask(MediaItem item, boolean isWithDetails, int cropX, int cropY, int cropWidth, int cropHeight) {
        withDetails = isWithDetails;
        this.item = item;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    @Override
    public void onSuccess(Boolean result) {
        Logger.log("Story saved successfully");
    }

    @Override
    public Boolean call() throws Exception {
        DataStore storyManager = getStoryManager();

        // A detailed save records the crop rectangle through updateMediaProgress. A plain save
        // goes to saveMediaItem and ignores the crop values.
        if (withDetails) {
            storyManager.updateMediaProgress(item, cropX, cropY, cropWidth, cropHeight);
        } else {
            storyManager.saveMediaItem(item);
        }

        // Returns true on every normal completion. Any store exception propagates out of call
        // instead.
        return true;
    }

    @Override
    public void onFailure(Exception e) {
        Logger.warn("Failed to save the story", e);
    }
}
