/*
 * Runs one content lookup as an ApiTask. A cached request is answered from the local store.
 * Otherwise the task builds a lookup URL, reads the server's channel XML into a ChannelResponse,
 * saves the parsed items to the store and wraps them in a ContentResult. The overridden callbacks
 * pass the result, or a ContentError built from the exception, to the caller's
 * ContentLookupListener.
 */
package com.garrotor.capi;

import android.net.Uri;
import android.util.Xml;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

public class ContentLookupTask extends ApiTask<ContentResult> {

    private final ContentLookupListener listener;
    private final String baseUrl;
    private final ContentLookupRequest request;

    public ContentLookupTask(ContentLookupListener listener, String baseUrl, ContentLookupRequest request) {
        this.listener = listener;
        this.baseUrl = baseUrl;
        this.request = request;
    }

    @Override
    public ContentResult call() throws Exception {
        // Cached requests never reach the network and skip saveItems.
        if (request.isCached()) {
            return new ContentResult(getStoryManager().searchCachedItems(request.getBlock(), request.getQuery()));
        }

        DisplayBlock block = request.getBlock();
        Uri.Builder searchUri = Uri.parse(baseUrl).buildUpon();
        searchUri.appendEncodedPath("contentlookup/");
        // A global lookup leaves out the block segment, so block is not dereferenced for the URL
        // and may be null; the log label below then falls back to "all". For block id 7 and query
        // "cats" the URL is base + "contentlookup/db_7?target=cats".
        if (!request.isGlobalSearch()) {
            searchUri.appendPath("db_" + block.getId());
        }
        searchUri.appendQueryParameter("target", request.getQuery());

        ChannelResponse resp;
        HttpResponse response = null;
        try {
            response = getRequester().get(searchUri.toString());

            InputStream in = openContentStream(response);
            XmlPullParser p = Xml.newPullParser();

            in = Logger.wrapStream("Content lookup response for " + (block == null ? "all" : block.getId()) + ":", in);

            p.setInput(in, null);
            ApiUtils.skipToTag(p, "channel");

            resp = new ChannelResponse();
            resp.parse(p);
            reportStatus(resp.getApiStatus());
        } finally {
            // The entity is consumed even when parsing throws; the exception then leaves call
            // before anything is saved.
            ApiUtils.consumeEntity(response);
        }

        getStoryManager().saveItems(resp.getItems());

        return new ContentResult(resp.getItems());
    }

    @Override
    public void onSuccess(ContentResult result) {
        listener.onSuccess(result);
    }

    @Override
    public void onFailure(Exception ex) {
        listener.onFailure(ContentError.fromException(ex));
    }
}
