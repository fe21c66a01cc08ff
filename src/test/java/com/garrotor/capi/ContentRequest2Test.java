package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentRequest2Test {

    private static Object load(VerveApi api, ContentRequest request, long ttl) {
        final AtomicReference<Object> result = new AtomicReference<>();
        SessionListener listener = new SessionListener() {
            @Override public void onSuccess(ContentPage page) { result.set(page); }
            @Override public void onFailure(ContentError error) { result.set(error); }
        };
        if (ttl < 0) {
            api.loadContent(request, listener);
        } else {
            api.loadContent(request, ttl, listener);
        }
        return ApiTestSupport.await(result);
    }

    private static DisplayBlock block(int id) {
        DisplayBlock block = new DisplayBlock();
        block.setId(id);
        block.setType("contentModule");
        return block;
    }

    @Test
    public void highlightedBlocksAddTheirFirstStoryToThePage() {
        VerveApi api = ApiTestSupport.registeredApi();
        final AtomicReference<Object> result = new AtomicReference<>();
        api.loadContentWithHighlights(new ContentRequest(block(10), 2, 0), new SessionListener() {
            @Override public void onSuccess(ContentPage page) { result.set(page); }
            @Override public void onFailure(ContentError error) { result.set(error); }
        });
        ContentPage page = (ContentPage) ApiTestSupport.await(result);
        assertEquals(2, page.getCount());
        assertEquals(2, page.getSortedItems().size());
        ContentItem local = page.getSortedItems().get(0);
        assertEquals("s-1003", local.getGuid());
        assertEquals(11, local.getBlockId());
        assertEquals(1, local.getCategoryIndex());
        assertEquals("s-1005", page.getSortedItems().get(1).getGuid());
        assertEquals(2, page.getSortedItems().get(1).getCategoryIndex());
    }

    @Test
    public void pageIsFetchedThenServedFromCacheAndOffline() {
        VerveApi api = ApiTestSupport.registeredApi();
        ContentPage page = (ContentPage) load(api, new ContentRequest(block(10), 2, 0), -1);
        assertEquals(2, page.getCount());
        assertEquals("City council approves new park", page.getItem(0).getTitle());
        assertEquals(1, page.getItem(0).getMediaItems().size());

        ContentServer.stop();
        try {
            // within the 60 s cache age: no network needed
            Object cached = load(api, new ContentRequest(block(10), 2, 0), -1);
            assertTrue(String.valueOf(cached), cached instanceof ContentPage);
            assertEquals(2, ((ContentPage) cached).getCount());
            // an expired cache goes to the network; offline requests fall back to the store
            ContentRequest offline = new ContentRequest(block(10), 2, 0);
            offline.setAllowOffline(true);
            Object stored = load(api, offline, 0);
            assertTrue(String.valueOf(stored), stored instanceof ContentPage);
            assertEquals("s-1002", ((ContentPage) stored).getItem(1).getGuid());
            assertTrue(load(api, new ContentRequest(block(12), 2, 0), 0) instanceof ContentError);
        } finally {
            ContentServer.start();
        }
    }

    @Test
    public void requestsBeforeRegistrationFailAsNotRegistered() {
        VerveApi api = new VerveApi(RuntimeEnvironment.getApplication(), "com.garrotor.test", "1.0");
        assertTrue(load(api, new ContentRequest(block(10), 2, 0), -1) instanceof ContentError);
        final AtomicReference<Object> result = new AtomicReference<>();
        api.loadContentWithHighlights(new ContentRequest(block(10), 2, 0), new SessionListener() {
            @Override public void onSuccess(ContentPage page) { result.set(page); }
            @Override public void onFailure(ContentError error) { result.set(error); }
        });
        assertTrue(String.valueOf(result.get()), result.get() instanceof ContentError);
    }
}
