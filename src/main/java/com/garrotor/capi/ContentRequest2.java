/*
 * Loads content pages for one or more display block requests, serving fresh page-0 blocks from the
 * local store and fetching the rest over HTTP. call() splits the requests with loadFromCache. It
 * sends a single GET through requestContentList when exactly one uncached request remains outside
 * multi mode, and one XML POST through postMultiFeedRequest otherwise; parseResponses turns the
 * reply into one stored page per request. After a network failure it may fall back to stored pages
 * for requests that allow offline use. Network and cached pages are then merged, by GUID in
 * mergePages or around the first block in mergeCachedById when setMultiMode(true) was called
 * beforehand.
 */
package com.garrotor.capi;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The first element of blocks drives both merges: its block id picks the primary page in multi
 * mode, and its block labels the merged page otherwise.
 */
public class ContentRequest2 extends ApiTask<ContentPage> {
    /**
     * Used only as the default cache age: the three-argument constructor copies these 60000 ms
     * into ttlMillis.
     */
    private static final int TIMEOUT_MS = 60000;
    private final ContentRequest[] blocks;
    private final SessionListener callback;
    /**
     * False unless setMultiMode(true) is called before call(). When true, even a single uncached
     * request goes through the multi-feed POST, and the pages are merged with mergeCachedById.
     */
    private boolean multiMode;
    private String baseUrl;

    /**
     * Maximum age of the cached content in milliseconds
     */
    private long ttlMillis = -1;

    /**
     * The cache age starts at the 60000 ms default; the four-argument constructor overrides it
     * afterwards.
     */
    public ContentRequest2(SessionListener callback, String baseUrl, ContentRequest[] requests) {
        this.callback = callback;
        this.blocks = requests;
        this.baseUrl = baseUrl;
        ttlMillis = TIMEOUT_MS;
    }

    /**
     * Returns a stored page when the request can be answered from the cache, otherwise null so
     * that call() fetches it. Only page 0 is checked against the age limit, and any other page
     * number always goes to the network. Example: with ttlMillis 60000, an update 45000 ms ago
     * returns the stored page, while one 70000 ms ago, or no update at all, flags the request to
     * clear its cache and returns null.
     */
    private ContentPage loadFromCache(ContentRequest request) {
        // Trying to load from cache
        DataStore store = getStoryManager();
        LocaleInfo config = api.getLocale();
        DisplayBlock block = request.getBlock();
        final int page = request.getPage();
        // These blocks are always served from the cache
        if (block.getId() == 8951 || block.getId() == 8953) {
            return store.createSession(config, block, page);
        }

        if (page == 0) {
            long now = System.currentTimeMillis();
            Date lastUpdate = store.getLastUpdate(config, block);
            if (lastUpdate != null) {
                if (now - lastUpdate.getTime() < ttlMillis) {
                    Logger.log("Cache not yet expired, ttl:" + (now - lastUpdate.getTime()) + " ms");
                    return store.createSession(config, block, page);
                }
            }
            // Clear the cache
            request.setClearCache(true);

        }
        return null;

    }

    @Override
    public ContentPage call() throws Exception {
        // The summary string is only built when debug logging is on.
        if (Logger.isDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Getting content for ");
            for (ContentRequest request : blocks) {
                builder.append(request.getBlock().getName());
                builder.append(" [");
                builder.append(request.getBlock().getId());
                builder.append(" ][max: ");
                builder.append(request.getItemCount());
                builder.append("]");
            }
            Logger.log(builder.toString());
        }

        // Page cache as is
        List<ContentPage> cached = new ArrayList<ContentPage>();
        // Requests with no entries or expired cache times
        List<ContentRequest> requests = new ArrayList<ContentRequest>();
        // Each request lands in exactly one of the two lists, so cached pages and network requests
        // never overlap.
        for (ContentRequest request : blocks) {
            ContentPage page = loadFromCache(request);
            if (page != null) {
                cached.add(page);
            } else {
                requests.add(request);
            }
        }

        // If single request is performed skip
        boolean oneBlock = requests.size() == 1 && !multiMode;

        // Everything was served from the cache
        if (!oneBlock && requests.isEmpty()) {
            // Reached only when every request was fresh in the cache, so no network call is made
            // at all.
            ContentPage page = multiMode ? mergeCachedById(cached) : mergePages(cached);
            Logger.log("All in cache " + page.getCount());
            return page;
        }

        List<ContentPage> pages;
        try {
            // Example: three requests with one fresh in the store leave two, so a single POST
            // carries two feedCategory entries. A lone uncached request outside multi mode takes
            // the GET path instead.
            if (oneBlock) {
                // Oly one request may be performed
                HttpResponse response = requestContentList(requests.get(0));
                pages = parseResponses(response, requests);
            } else {
                HttpResponse response = postMultiFeedRequest(requests);
                pages = parseResponses(response, requests);
            }
        } catch (IOException e) {
            // Only an IOException triggers this fallback; parse errors propagate. Requests that
            // disallow offline use are dropped from the result. If any offline-allowed request has
            // no stored entries, or no page was produced at all, the original exception is
            // rethrown.
            List<ContentPage> offline = new ArrayList<ContentPage>();
            boolean stop = false;
            for (ContentRequest request : requests) {
                if (request.isAllowOffline()) {
                    Logger.log("Requesting data from cache");
                    DataStore store = getStoryManager();
                    ContentPage page = store.createSession(api.getLocale(), request.getBlock(), request.getPage());
                    if (page.getCount() == 0) {
                        // Notify the caller that offline mode provide no entries
                        stop = true;
                    } else {
                        offline.add(page);
                    }
                }

            }
            if (offline.isEmpty() || stop) {
                throw e;
            }
            pages = offline;
        }

        // Cached pages are appended after the network pages, so in mergePages a GUID found in both
        // keeps the network copy.
        if (!cached.isEmpty()) {
            // Copy the result set pages
            pages.addAll(cached);
        }

        // A single fetched page with nothing cached is returned as parsed, skipping the merge.
        if (oneBlock && cached.isEmpty()) {
            return pages.get(0);
        }
        return multiMode ? mergeCachedById(pages) : mergePages(pages);
    }

    public ContentRequest2(SessionListener listener, String baseUrl, long ttlMillis, ContentRequest[] request) {
        this(listener, baseUrl, request);
        this.ttlMillis = ttlMillis;
    }

    @Override
    public void onSuccess(ContentPage result) {
        callback.onSuccess(result);
    }

    @Override
    public void onFailure(Exception e) {
        // Any exception from call() is converted to a ContentError before it reaches the listener.
        callback.onFailure(ContentError.fromException(e));
    }


    /**
     * Builds the result around the page whose block id matches the first request. Every other page
     * adds one item: a copy of its first item decorated from its block, or, for an empty
     * static-link block, a placeholder item with an empty encoded body. The collected items become
     * the primary page's sorted items only when there is at least one.
     */
    private ContentPage mergeCachedById(List<ContentPage> requests) {

        int id = blocks[0].getBlock().getId();

        ContentPage primary = findPageById(requests, id);
        List<ContentItem> items = new ArrayList<ContentItem>();
        for (ContentPage cached : requests) {
            DisplayBlock block = cached.getBlock();
            if (block.getId() == id)
                continue;
            if (cached.getCount() > 0) {
                ContentItem item = cached.getItem(0).copy();
                populateItem(item, block);
                items.add(item);
            } else {

                if (isStaticLink(block)) {
                    ContentItem item = new ContentItem();
                    item.setDisplayBlockId(block.getId());
                    item.setPartnerModuleName(block.getName());
                    item.setEncoded("");
                    populateItem(item, block);
                    items.add(item);
                }
            }
        }
        if (items.size() > 0) {
            primary.setSortedItems(items);
        }

        return primary;
    }

    /**
     * Concatenates the items of all pages in list order, keeping only the first item for each
     * GUID, and labels the result with the first request's block and the newest page date.
     * Example: pages holding GUIDs g1, g2 and g2, g3 yield g1, g2, g3.
     */
    private ContentPage mergePages(Collection<ContentPage> requests) {
        ContentRequest block = blocks[0];
        Set<String> guids = new TreeSet<String>();

        List<ContentItem> items = new ArrayList<ContentItem>();
        Date date = null;
        for (ContentPage cached : requests) {
            Date publDate = cached.getDate();
            // The first page's date is taken even when it is null; after that, a later page
            // replaces it only with a non-null, newer date.
            if (date == null || (publDate != null && date.before(publDate))) {
                date = publDate;
            }
            // startPos marks where this page's items begin, so the sort below reorders only the
            // items this page added and leaves earlier pages in place. Headline blocks keep the
            // order they arrived in.
            int startPos = items.size();
            for (ContentItem item : cached.getItems()) {
                if (guids.add(item.getGuid())) {
                    items.add(item);
                }
            }
            if (!cached.getBlock().isHeadline()) {
                Collections.sort(items.subList(startPos, items.size()),
                        new ContentItemDateComparator());
            }
        }
        return new ContentPage(block.getBlock(), items, date);
    }

    /**
     * Serializes every request into one multipleFeedRequest document, with one feedCategory per
     * display block, and posts it to the base URL with a multilist path segment appended. A
     * negative item count leaves out the itemCount attribute. The first request's timeout value is
     * passed as the retry count.
     */
    public HttpResponse postMultiFeedRequest(List<ContentRequest> blocks) throws IOException {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument(null, true);
        serializer.startTag(null, "multipleFeedRequest")
                .attribute(null, "version", "1.0");

        serializer.startTag(null, "feedCategories");
        for (ContentRequest request : blocks) {
            DisplayBlock block = request.getBlock();
            int itemCount = request.getItemCount();
            serializer.startTag(null, "feedCategory");
            serializer.attribute(null, "type", "displayBlock");
            serializer.attribute(null, "id",
                    String.valueOf(block.getId()));
            if (itemCount >= 0) {
                serializer.attribute(null, "itemCount",
                        String.valueOf(itemCount));
            }
            serializer.endTag(null, "feedCategory");
        }
        serializer.endTag(null, "feedCategories");
        serializer.endTag(null, "multipleFeedRequest");
        serializer.endDocument();
        // flush pushes all buffered output into the StringWriter before its text is read for the
        // entity.
        serializer.flush();
        Uri.Builder builds = Uri.parse(baseUrl).buildUpon();
        builds.appendPath("multilist");

        RetryablePost post = new RetryablePost(builds.build().toString());
        post.setRetryCount(blocks.get(0).getTimeout());
        post.setEntity(new StringEntity(writer.toString()));
        post.setHeader("Content-Type", "application/xml");
        return getRequester().post(post);

    }

    /**
     * Must be set before the task runs, because call() reads it to choose both the request path
     * and the merge.
     */
    void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /**
     * Decorates an item from its block. Static-link blocks make the item enabled and fall back to
     * the app icon and the block name when the block has no usable image URL or title. The encoded
     * body is made non-null, and the block's highlight position becomes the item's sort order.
     */
    private void populateItem(ContentItem item, DisplayBlock block) {
        boolean staticLink = isStaticLink(block);
        item.setEnabled(staticLink);
        String imageUrl = block.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl) && URLUtil.isValidUrl(imageUrl)) {
            addImage(item, imageUrl);
        } else if (staticLink) {
            addImage(item, "app_icon");
        }
        String title = block.getTitle();
        if (!TextUtils.isEmpty(title)) {
            item.setTitle(title);
        } else if (staticLink) {
            item.setTitle(block.getName());
        }
        if (item.getEncoded() == null) {
            item.setEncoded("");
        }
        item.setSortOrder(block.getHighlightPosition());
    }

    private void addImage(ContentItem items, String imageUrl) {
        MediaItem item = items.getMediaItems().size() > 0 ? items.getMediaItems().get(0) : null;
        boolean add = false;
        if (item == null) {
            item = new MediaItem();
            add = true;
        }
        if (item.getMediaType() == null || !item.getMediaType().startsWith("image")) {
            item.setMediaType("image/*");
        }
        item.setUrl(imageUrl);
        item.setThumbUrl(imageUrl);
        if (add) {
            items.getMediaItems().add(0, item);
        }
    }

    private boolean isStaticLink(DisplayBlock block) {
        // A substring match, so any block type containing staticLink counts.
        return block.getType().contains("staticLink");
    }

    private ContentPage findPageById(List<ContentPage> pages, int id) {
        for (ContentPage page : pages) {
            // The first page with a matching block id wins; null is returned when none matches.
            if (page.getBlock().getId() == id) return page;
        }
        return null;
    }


    /**
     * Builds a GET URL under the contentlist path with a db_ segment holding the block id.
     * itemCount and pageNum are added only when they are zero or more, and postal_code is added
     * only for localNewsModule blocks that have a postal code.
     */
    private HttpResponse requestContentList(ContentRequest request) throws IOException, XmlPullParserException {
        DisplayBlock block = request.getBlock();
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendEncodedPath("contentlist/");
        builder.appendPath("db_" + block.getId());
        if (request.getItemCount() >= 0) {
            builder.appendQueryParameter("itemCount",
                    String.valueOf(request.getItemCount()));
        }
        if (request.getPage() >= 0)
            builder.appendQueryParameter("pageNum",
                    String.valueOf(request.getPage()));

        if ("localNewsModule".equals(block.getType())) {
            if (ApiUtils.isNotEmpty(request.getPostalCode())) {
                Logger.log("Requesting local news for postal code:" + request.getPostalCode());
                builder.appendQueryParameter("postal_code", request.getPostalCode());
            }
        }
        return getRequester().getWithTimeout(builder.toString(), request.getTimeout());
    }


    /**
     * Parsing the content responses pages
     * <p>
     * The method creates a content page for each request.
     */
    private List<ContentPage> parseResponses(HttpResponse response, List<ContentRequest> blocks) throws IOException, XmlPullParserException {
        // Any status other than 200 is logged and turned into an IOException, which lets call()
        // try its offline fallback. The body is parsed as one channel. Each request gets the items
        // whose display block id matches its block, tagged with the first request's page number,
        // then saved to the store and wrapped into a page. The finally block consumes the entity
        // on every path.
        DataStore store = getStoryManager();

        List<ContentPage> responses = new ArrayList<ContentPage>(blocks.size());
        try {
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                // Logging the request as error
                Logger.wrapStream("Failed", openContentStream(response));
                throw new IOException("Request failed with "
                        + status.getStatusCode());
            }

            InputStream stream = Logger.wrapStream("Content response ",
                    openContentStream(response));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            ApiUtils.skipToTag(parser, "channel");
            ChannelResponse channel = new ChannelResponse();
            channel.parse(parser);
            List<ContentItem> items = channel.getItems();
            int pageNum = blocks.get(0).getPage();
            for (ContentRequest request : blocks) {
                // A negative item count means no limit
                List<ContentItem> feed = new ArrayList<ContentItem>(
                        Math.max(0, request.getItemCount()));
                for (ContentItem item : items) {
                    if (item.getDisplayBlockId() == request.getBlock().getId()) {
                        feed.add(item);
                        item.setPageNum(pageNum);
                    }
                }
                store.saveItems(feed);
                responses.add(store.createSessionWithItems(getApi().getLocale(), request, feed));
            }

            // The channel's API status is reported only after every page has been stored.
            reportStatus(channel.getApiStatus());

        } finally {
            ApiUtils.consumeEntity(response);
        }
        return responses;
    }

}
