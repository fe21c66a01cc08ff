/*
 * Background task that stores or removes a media item in the data store. The constructor without a
 * flag forwards to the full one with a detailed save. The thumbnail and raw sizes reach the store
 * unchanged, and both outcomes are only logged, so callers get no result back.
 */
package com.garrotor.capi;

/**
 * For internal use
 */
class SaveMediaItemTask extends ApiTask<Boolean> {
    private final MediaItem item;

    private final boolean withDetails;
    private int thumbWidth;
    private int thumbHeight;
    private int rawWidth;
    private int rawHeight;

    public SaveMediaItemTask(MediaItem item, int thumbWidth, int thumbHeight, int rawWidth, int rawHeight) {
        // Always a detailed save, so the four sizes are used.
        this(item, true, thumbWidth, thumbHeight, rawWidth, rawHeight);
    }

    public SaveMediaItemTask(MediaItem item, boolean isWithDetails, int thumbWidth, int thumbHeight, int rawWidth, int rawHeight) {
        withDetails = isWithDetails;
        this.item = item;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.rawWidth = rawWidth;
        this.rawHeight = rawHeight;
    }

    @Override
    public void onSuccess(Boolean result) {
        Logger.log("Story saved successfully");
    }

    @Override
    public Boolean call() throws Exception {
        DataStore storyManager = getStoryManager();

        // A detailed save downloads and stores the images at these sizes through saveMediaItem. A
        // plain save goes to removeMediaItem and ignores the sizes.
        if (withDetails) {
            storyManager.saveMediaItem(item, thumbWidth, thumbHeight, rawWidth, rawHeight);
        } else {
            storyManager.removeMediaItem(item);
        }

        return true;
    }

    @Override
    public void onFailure(Exception e) {
        Logger.warn("Failed to save the story", e);
    }
}
