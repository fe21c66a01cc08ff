package com.garrotor.capi;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentLookupTaskTest {

    private static Object lookup(VerveApi api, ContentLookupRequest request) {
        final AtomicReference<Object> result = new AtomicReference<>();
        api.lookupContent(request, new ContentLookupListener() {
            @Override public void onSuccess(ContentResult data) { result.set(data); }
            @Override public void onFailure(ContentError error) { result.set(error); }
        });
        return ApiTestSupport.await(result);
    }

    @Test
    public void looksUpByExternalIdInABlockOrByLinkEverywhere() {
        VerveApi api = ApiTestSupport.registeredApi();
        DisplayBlock sports = new DisplayBlock();
        sports.setId(12);
        ContentResult byId = (ContentResult) lookup(api, new ContentLookupRequest(sports, "1005"));
        assertEquals("s-1005", byId.getItems().get(0).getGuid());
        assertEquals(0, ((ContentResult) lookup(api, new ContentLookupRequest(sports, "1001"))).getItemCount());

        ContentLookupRequest global = new ContentLookupRequest(null, "https://www.news.example/2026/bridge");
        global.setGlobalSearch(true);
        ContentResult byLink = (ContentResult) lookup(api, global);
        assertEquals("Bridge repairs close two lanes", byLink.getItems().get(0).getTitle());
    }
}
