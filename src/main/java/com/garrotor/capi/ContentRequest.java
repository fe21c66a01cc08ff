/*
 * Describes one content load for a display block: how many items, which page, an optional postal
 * code, a timeout, and whether offline results are allowed and the cache should be cleared.
 * Everything except the block can be changed after construction.
 */
package com.garrotor.capi;

public class ContentRequest {

    private DisplayBlock block;
    /**
     * Defaults: offline allowed, 20 items, page 0, no postal code, timeout -1 and clearCache false
     * until the setters change them.
     */
    private boolean allowOffline = true;
    private int itemCount = 20;
    private int page = 0;
    private String postalCode;
    private int timeout = -1;
    private boolean clearCache;

    public ContentRequest(DisplayBlock block) {
        this.block = block;
    }

    /**
     * Sets count and page directly with no range check, so zero or negative values pass through
     * unchanged.
     */
    public ContentRequest(DisplayBlock block, int numItems, int page) {
        this.block = block;
        this.itemCount = numItems;
        this.page = page;
    }

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    public DisplayBlock getBlock() {
        return block;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getPage() {
        return page;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public boolean isAllowOffline() {
        return allowOffline;
    }

    public boolean isClearCache() {
        return clearCache;
    }

    @Override
    public String toString() {
        // Prints every field, including null for an unset postal code, e.g. "ContentRequest[ block
        // = ..., allowOffline:true, itemCount:20, page:0, postal:null, timeout:-1,
        // clearCache:false]".
        StringBuilder s = new StringBuilder("ContentRequest[ ");
        s.append("block = ").append(block);
        s.append(", allowOffline:").append(allowOffline);
        s.append(", itemCount:").append(itemCount);
        s.append(", page:").append(page);
        s.append(", postal:").append(postalCode);
        s.append(", timeout:").append(timeout);
        s.append(", clearCache:").append(clearCache);
        s.append("]");
        return s.toString();
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    public int getTimeout() {
        return timeout;
    }
}
