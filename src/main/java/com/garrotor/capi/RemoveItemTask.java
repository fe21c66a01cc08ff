package com.garrotor.capi;

/**
 * Checks if an item is already cached, asynchronously.
 */
public class RemoveItemTask extends ApiTask<Boolean> {

    /**
     * This callback is called as soon as we know if the item is cached or not.
     */
    ResultCallback callback;

    String key;

    public RemoveItemTask(ResultCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    public Boolean call() throws Exception {
        // Returns the data store's isCached answer for the key.
        return this.getStoryManager().isCached(key);
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        callback.onResult(aBoolean);
    }

    @Override
    public void onFailure(Exception e) {
        // A lookup error reports false, the same as an uncached item.
        callback.onResult(false);
    }
}
