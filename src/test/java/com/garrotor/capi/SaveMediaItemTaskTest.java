package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaveMediaItemTaskTest {

    private static final class Media implements MediaListListener {
        final AtomicReference<Object> result = new AtomicReference<>();
        @Override public void onMediaList(List<MediaItem> items) { result.set(items); }
        @Override public void onTitle(String title) { result.set(title); }
        @Override public void onFailure(ContentError error) { result.set(error); }
        @Override public void onError(Exception e) { result.set(e); }
    }

    private static boolean cached(VerveApi api, String url) {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        api.checkMediaSaved(result::set, url);
        return ApiTestSupport.await(result);
    }

    @Test
    public void savedPhotoIsDownloadedListedAndRemoved() {
        VerveApi api = ApiTestSupport.registeredApi();
        DisplayBlock photos = new DisplayBlock();
        photos.setId(13);
        final AtomicReference<ContentPage> page = new AtomicReference<>();
        api.loadContent(new ContentRequest(photos, 5, 0), new SessionListener() {
            @Override public void onSuccess(ContentPage p) { page.set(p); }
            @Override public void onFailure(ContentError error) { }
        });
        MediaItem photo = ApiTestSupport.await(page).getItem(0).getMediaItems().get(1);

        api.saveMedia(photo, 40, 30, 320, 240);
        assertTrue(cached(api, photo.getUrl()));
        Media list = new Media();
        api.loadSavedMedia(list, true);
        List<?> saved = (List<?>) ApiTestSupport.await(list.result);
        assertEquals(1, saved.size());
        assertEquals(photo.getUrl(), ((MediaItem) saved.get(0)).getUrl());
        Media path = new Media();
        api.loadImagePath(path, photo.getUrl(), 320, 240);
        assertTrue(new File((String) ApiTestSupport.await(path.result)).length() > 0);

        api.removeSavedMedia(photo);
        assertFalse(cached(api, photo.getUrl()));
    }
}
