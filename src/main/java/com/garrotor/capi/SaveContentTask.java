package com.garrotor.capi;

/**
 * For internal use
 */
class SaveContentTask extends ApiTask<Boolean> {
    private final ContentItem item;

    private final boolean withDetails;
    private final boolean visible;

    public SaveContentTask(ContentItem item, boolean isWithDetails, boolean visible) {
        withDetails = isWithDetails;
        this.item = item;
        this.visible = visible;
    }

    @Override
    public void onSuccess(Boolean result) {
        Logger.log("Story saved successfully");
    }

    @Override
    public Boolean call() throws Exception {
        DataStore storyManager = getStoryManager();

		// A detailed save goes through updateItem with -1 and the visible flag. A plain save calls
		// removeItem and ignores visible.
		if (withDetails) {
			storyManager.updateItem(item, -1, visible);
		} else {
			storyManager.removeItem(item);
        }

        return true;
    }

    @Override
    public void onFailure(Exception e) {
        Logger.warn("Failed to save the story", e);
    }
}
