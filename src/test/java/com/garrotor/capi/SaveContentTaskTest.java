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
public class SaveContentTaskTest {

    private static ContentPage page(VerveApi api, int blockId) {
        DisplayBlock block = new DisplayBlock();
        block.setId(blockId);
        block.setType("savedNews");
        final AtomicReference<ContentPage> result = new AtomicReference<>();
        api.loadContent(new ContentRequest(block, 10, 0), new SessionListener() {
            @Override public void onSuccess(ContentPage page) { result.set(page); }
            @Override public void onFailure(ContentError error) { }
        });
        return ApiTestSupport.await(result);
    }

    @Test
    public void savedStoryIsListedInSavedStoriesUntilRemoved() {
        VerveApi api = ApiTestSupport.registeredApi();
        ContentItem story = page(api, 12).getItem(0);

        api.addSavedItem(story, false);
        ContentPage saved = page(api, DisplayBlock.TYPE_CODE_ONE);
        assertEquals(1, saved.getCount());
        assertEquals(story.getGuid(), saved.getItem(0).getGuid());
        assertTrue(saved.getItem(0).isSaved());
        assertEquals(0, page(api, DisplayBlock.TYPE_CODE_THREE).getCount());

        api.removeSavedItem(story, false);
        assertEquals(0, page(api, DisplayBlock.TYPE_CODE_ONE).getCount());
    }
}
