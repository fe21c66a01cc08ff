package si.garratia.inuit.android.ui.webvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoWebChromeClientTest {

    /** The chrome client of a video web view in the activity. */
    private static VideoWebChromeClient client(Activity activity) {
        VideoWebView webView = new VideoWebView(activity);
        webView.setWebViewClient(new VideoWebViewClient());
        VideoWebChromeClient client = new VideoWebChromeClient(webView);
        webView.setWebChromeClient(client);
        return client;
    }

    @Test
    public void customViewGoesFullscreenAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoWebChromeClient client = client(activity);

        boolean[] hidden = {false};
        FrameLayout video = new FrameLayout(activity);
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(client.isFullscreen());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FullscreenVideoActivity> fullscreen = Robolectric.buildActivity(FullscreenVideoActivity.class, intent).setup();
        assertFalse(fullscreen.get().isFinishing());
        // The video now sits in the fullscreen activity's layout.
        assertSame(fullscreen.get(), ((FrameLayout) video.getParent()).getContext());

        // The page leaves fullscreen: the callback hears it and the fullscreen activity closes.
        client.onHideCustomView();
        assertFalse(client.isFullscreen());
        assertTrue(hidden[0]);
        assertTrue(fullscreen.get().isFinishing());
    }

    @Test
    public void aSecondFullscreenRequestHearsItsViewWasHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoWebChromeClient client = client(activity);
        client.onShowCustomView(new FrameLayout(activity), () -> { });

        // A second video asks for fullscreen while the first is shown: the page learns its view is hidden.
        boolean[] hidden = {false};
        client.onShowCustomView(new FrameLayout(activity), () -> hidden[0] = true);
        assertTrue(hidden[0]);
    }
}
