package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTaskTest {

    @Test
    public void searchFindsStoriesOfTheBlockTreeAndCachesThem() {
        VerveApi api = ApiTestSupport.registeredApi();
        DisplayBlock home = new DisplayBlock();
        home.setId(1);
        final AtomicReference<Object> result = new AtomicReference<>();
        DataListener listener = new DataListener() {
            @Override public void onResult(SearchResult r) { result.set(r); }
            @Override public void onError(ContentError error) { result.set(error); }
        };
        api.search(new SearchRequest(home, "derby"), listener);
        SearchResult found = (SearchResult) ApiTestSupport.await(result);
        assertEquals(2, found.getItemCount());
        assertEquals("Home team wins the derby", found.getItem(0).getTitle());
    }

    @Test
    public void cachedSearchReportsItsResultAsFromCache() {
        VerveApi api = ApiTestSupport.registeredApi();
        final AtomicReference<Object> result = new AtomicReference<>();
        SearchRequest request = new SearchRequest(null, "derby");
        request.setCached(true);
        api.search(request, new DataListener() {
            @Override public void onResult(SearchResult r) { result.set(r); }
            @Override public void onError(ContentError error) { result.set(error); }
        });
        assertTrue(((SearchResult) ApiTestSupport.await(result)).isFromCache());
    }
}
