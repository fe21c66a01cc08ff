/*
 * Runs a block search as an ApiTask. A cached request is answered from the local store and flagged
 * as from cache. Otherwise the block's search endpoint is queried, the channel XML is parsed, and
 * the items are saved and returned to the DataListener as a SearchResult.
 */
package com.garrotor.capi;

import android.net.Uri;
import android.util.Xml;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

class SearchTask extends ApiTask<SearchResult> {
	
	private final DataListener listener;
	private final String baseUrl;
	private final SearchRequest request;
	
	public SearchTask(DataListener listener, String baseUrl, SearchRequest request) {
		this.listener = listener;
		this.baseUrl = baseUrl;
		this.request = request;
	}
	
	@Override
	public void onSuccess(SearchResult result) {
		listener.onResult(result);
	}

	@Override
	public SearchResult call() throws Exception {
		if(request.isCached()) { 
			return new SearchResult(getStoryManager().findCachedItems(request.getBlock(), 
					request.getQuery()), true);
		}
		
		DisplayBlock block = request.getBlock();
		Uri.Builder searchUri = Uri.parse(baseUrl).buildUpon();
		searchUri.appendEncodedPath("search/");
		// Unlike a content lookup, this always needs a block. For block id 7 and terms "cats" the
		// URL is base + "search/db_7?searchTerms=cats".
		searchUri.appendPath("db_" + block.getId());
		searchUri.appendQueryParameter("searchTerms", request.getQuery());
				
		ChannelResponse resp;
		HttpResponse response = null;
		try {
			response = getRequester().get(searchUri.toString());
			
			InputStream in = openContentStream(response);
			
			XmlPullParser p = Xml.newPullParser();
			in = Logger.wrapStream("Search response for " + block.getId() + ":", in);
			p.setInput(in, null);
			ApiUtils.skipToTag(p, "channel");

			resp = new ChannelResponse();
			resp.parse(p);
			reportStatus(resp.getApiStatus());
		} finally {
			// Runs even when parsing fails; the exception then leaves call before any items are
			// saved.
			ApiUtils.consumeEntity(response);
		}

		getStoryManager().saveItems(resp.getItems());
		
		return new SearchResult(resp.getItems());
	}
	
	public void onFailure(Exception ex) {
		listener.onError(ContentError.fromException(ex));
	}	
}
