/*
 * Resolves a tapped link to app content. findArticle either hands the article URL straight back
 * through ArticleCallback or starts a content lookup whose LookupResultListener opens
 * DetailsActivity on a match. A failed lookup is retried in a fixed order: first the URL's parent
 * path when parent lookup is enabled, then a lookup against the root block, and after that the
 * original URL goes back to the callback. The activity and callback are held only weakly, and
 * lookup results are dropped once the activity is gone or finishing.
 */
package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentLookupListener;
import com.garrotor.capi.ContentLookupRequest;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.ContentResult;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.SessionListener;
import com.garrotor.droid.ads.common.VerveLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InterAppLinkHandler {

    /**
     * Number of lookupContent calls since the last findArticle; the parent-path retry is allowed
     * only while it is below 2.
     */
    private int lookupCount;
    private String articleUrl;
    private String currentUrl;
    private WeakReference<Activity> activityRef;
    private WeakReference<ArticleCallback> listenerRef;
    private boolean adEnabled;

    public InterAppLinkHandler( String currentUrl, String articleUrl, Activity activity) {

        lookupCount = 0;
        adEnabled = false;
        this.currentUrl = currentUrl;
        this.articleUrl = articleUrl;
        adEnabled = VerveUtils.isParentLookupEnabled();
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns null both when no callback has been stored yet and when the stored one has been
     * garbage-collected.
     */
    private ArticleCallback getListener() {
        return (listenerRef != null && null != listenerRef.get()) ? listenerRef.get() : null;
    }

    private Activity getActivity() {
        return (activityRef != null && null != activityRef.get()) ? activityRef.get() : null;
    }

    /**
     * The two immediate branches call the callback synchronously and never store it. Only the
     * lookup branch keeps it, and only weakly, so the caller must hold its own reference or the
     * final hand-back is silently skipped.
     */
    public void findArticle(ArticleCallback callback) {

        lookupCount = 0;
        boolean matchRootPath = VerveUtils.isRootPathMatchEnabled();
        Uri articleUri = null;
        Uri currentUri = null;

        if ( null != articleUrl ) {
            try {
                articleUri = Uri.parse(articleUrl);
            } catch ( Exception e ) {
                VerveLogger.log("InterAppLinkHandler-findArticle-articleUrl, e: " + e.getMessage());
            }
        }

        if ( null != currentUrl ) {
            try {
                currentUri = Uri.parse(currentUrl);
            } catch ( Exception e ) {
                VerveLogger.log("InterAppLinkHandler-findArticle-currentUrl, e: " + e.getMessage());
            }
        }

        // A link to another host, or to the current page itself, is not looked up: a current URL
        // on host "a" and an article on host "b" go straight back. Null URLs fail isValidUrl, so
        // the host comparison never sees a null Uri.
        if ( URLUtil.isValidUrl(currentUrl) && URLUtil.isValidUrl(articleUrl) &&
                (!currentUri.getHost().equals(articleUri.getHost()) || currentUrl.equals(articleUrl)) ) {

            callback.onArticle(articleUrl);
        } else if (matchRootPath && null != articleUri && (TextUtils.isEmpty(articleUri.getPath()) ||
                articleUri.getPath().equals("/"))) {
            // With root-path matching on, an article URL whose path is empty or just "/" is handed
            // back rather than looked up.
            callback.onArticle(articleUrl);
        } else {

            // The callback must be stored before lookupContent starts, because the final failure
            // path reads it through getListener.
            listenerRef = new WeakReference<>(callback);
            lookupContent(articleUrl, matchRootPath);
        }
    }

    /**
     * Looks the query up with no display block and cached results allowed. Each call creates a
     * fresh LookupResultListener, so fallbackUsed starts false for every parent-path retry.
     */
    private void lookupContent(String query, boolean trimPath) {

        DisplayBlock block = null;
        ContentLookupRequest request = new ContentLookupRequest(block, query);
        request.setCached(true);

        lookupCount++;
        VerveApplication.getInstance().getConfigManager().requestLookup(request, new LookupResultListener(trimPath));
    }


    /**
     * The same instance is reused for the root-block fallback, so fallbackUsed tells onSuccess and
     * onFailure which stage produced the result.
     */
    private class LookupResultListener implements ContentLookupListener {

        private boolean fallbackUsed;
        private boolean trimPath;

        LookupResultListener(boolean trimPath) {

            fallbackUsed = false;
            this.trimPath = trimPath;
        }

        @Override
        public void onSuccess(ContentResult result) {

            Activity activity = getActivity();

            if (null != activity && !activity.isFinishing() ) {

                List<ContentItem> items = result.getItems();
                // Only the first item is used; an empty result is treated as a failure and enters
                // the same retry chain with a null error.
                if (items.size() > 0) {
                    showItem(items.get(0), fallbackUsed);
                } else {
                    onFailure((ContentError) null);
                }
            } else {
                VerveLogger.log("Content lookup finished - too late!");
            }
        }

        @Override
        public void onFailure(ContentError error) {

            Activity activity = getActivity();

            if (null != activity && !activity.isFinishing() ) {
                // Order: parent-path retry first, then the root-block fallback, then hand the
                // link back.
                if (!fallbackUsed) {
                    //if article lookup failed, look up its parent path
                    if ( adEnabled && lookupCount < 2 && URLUtil.isValidUrl(articleUrl) ) {
                        lookupContent( parentPath(articleUrl), trimPath );
                    } else {
                        lookupParentUrl();
                    }
                } else {
                    //if parent url lookup failed, stop lookups and hand the link back to the listener
                    ArticleCallback listener = getListener();
                    if (null != listener) {
                        listener.onArticle(articleUrl);
                    }
                }
            } else {
                VerveLogger.log("Content lookup finished - too late!");
            }
        }


        private String parentPath(String articleUrl) {

            String parentUrl = "";
            if ( !TextUtils.isEmpty(articleUrl) ) {

                if ( articleUrl.endsWith("/") ) {
                    articleUrl = articleUrl.substring(0, articleUrl.length() - 1);
                }
                String array[] = articleUrl.split("/");
                if (array.length > 1) {
                    parentUrl = articleUrl.substring(0, articleUrl.length() - array[array.length - 1].length());
                }
            }
            return parentUrl;
        }

        /**
         * Same trimming as parentPath, then appends VerveUtils.getLinkingExternalIdSuffix(). The
         * suffix is added only when a segment could be removed, so empty or slash-free input still
         * yields "".
         */
        private String buildParentUrl(String articleUrl) {

            String parentUrl = "";
            if ( !TextUtils.isEmpty(articleUrl) ) {

                if ( articleUrl.endsWith("/") ) {
                    articleUrl = articleUrl.substring(0,articleUrl.length()-1);
                }
                String array[] = articleUrl.split("/");
                if ( array.length > 1 ) {
                    parentUrl = articleUrl.substring(0, articleUrl.length() - array[array.length - 1].length())
                                + VerveUtils.getLinkingExternalIdSuffix();
                }
            }
            return parentUrl;
        }

        /**
         * Wraps the item in a one-off display block under the root block so details can show it
         * alone.
         */
        private void openDetails(ContentItem item) {

            String name = item.getPartnerModuleName();
            DisplayBlock block = new DisplayBlock();
            block.setParentId(VerveApplication.getInstance().getConfigManager().getRootBlock().getId());
            block.setId(999);
            block.setName(null == name ? "" : name);
            block.setPartnerModuleId(item.getPartnerModuleId());
            block.setPosition(0);
            block.setType("contentlookup");
            block.setDescription("");
            block.setIcon("Search.png");
            block.setLayoutType(0);

            List<ContentItem> items = new ArrayList<>(1);
            items.add(item);
            Intent intent = DetailsActivity.createIntent(block, items, 0, VerveApplication.getInstance());
            startDetails(intent);
        }

        /**
         * Items match only when both are non-null and their title, external id and plain text are
         * each equal or both null.
         */
        private boolean sameItem(ContentItem item1, ContentItem item2) {
            return item1 != null && item2 != null
                && equalsNullable(item1.getTitle(), item2.getTitle())
                    && equalsNullable(item1.getExternalId(), item2.getExternalId())
                        && equalsNullable(item1.getPlainText(), item2.getPlainText());
        }

        private boolean equalsNullable(String str1, String str2) {
            return str1 != null && str1.equals(str2) || str1 == null && str2 == null;
        }

        /**
         * Checks the activity again because content requests can finish after it has closed.
         */
        private void startDetails(Intent intent) {
            Activity activity = getActivity();
            if (null == activity || activity.isFinishing()) {
                VerveLogger.log("Content lookup finished - too late!");
                return;
            }
            intent.putExtra("FragmentActivity.ApplayTransitionAnimation",
                    BaseActivity.TransitionAnimation.ANIMATION_NO_TRANSITION.name());
            activity.startActivity(intent);
        }

        /**
         * isDetails is the listener's fallbackUsed flag. A root-block match opens alone in a
         * one-off block, while a normal match first loads its display block's content so it opens
         * within its list.
         */
        private void showItem(final ContentItem item, boolean isDetails) {

            if (isDetails) {
                openDetails(item);
            } else {
                final DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(item.getDisplayBlockId());
                ContentRequest contentRequest = new ContentRequest(block, 21, 0);
                VerveApplication.getInstance().getConfigManager().requestContent(contentRequest, new SessionListener() {

                    @Override
                    public void onSuccess(ContentPage contentPage) {

                        List<ContentItem> items = contentPage.getItems();
                        int n = items.size();
                        // With more than one item, the details screen opens on the matching entry,
                        // or on the first entry if none matches. A single-item page opens the
                        // looked-up item alone, and an empty page opens nothing.
                        if (n > 1) {

                            int positionToShow = 0;
                            for (int i = 0; i < n; i++) {
                                if (sameItem(item, items.get(i))) {
                                    positionToShow = i;
                                    break;
                                }
                            }

                            Intent intent = DetailsActivity.createIntent(
                                    block, items, positionToShow, VerveApplication.getInstance());
                            startDetails(intent);

                        } else if (n == 1) {
                            openDetails(item);
                        }
                    }

                    @Override
                    public void onFailure(ContentError e) {
                        // If the block content cannot be loaded, the item is still shown on its
                        // own.
                        openDetails(item);
                    }
                });
            }
        }

        /**
         * Marks this listener as being in its final stage, then re-requests with itself as
         * listener, so a second failure hands articleUrl back instead of looping. It bypasses
         * lookupContent, so lookupCount is not raised, and it searches the root block without the
         * cache.
         */
        private void lookupParentUrl() {

            fallbackUsed = true;
            String query = articleUrl;
            if ( trimPath ) {
                // Only the lookup uses the rebuilt URL; the tapped link stays the one handed back.
                query = buildParentUrl(articleUrl);
            }

            DisplayBlock block = VerveApplication.getInstance().getConfigManager().getRootBlock();
            ContentLookupRequest request = new ContentLookupRequest(block, query);
            request.setCached(false);
            VerveApplication.getInstance().getConfigManager().requestLookup(request, this);
        }
    }
}
