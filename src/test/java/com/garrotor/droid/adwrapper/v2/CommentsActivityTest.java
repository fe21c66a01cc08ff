package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.UserPreferences;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/** Comments of a story: the comments template from the assets, for the story's link. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommentsActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void showsCommentsOfStory() throws Exception {
        SplashActivityTest.startToNavigation();
        DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(10);
        List<ContentItem> items = DetailsActivityTest.loadItems(block);
        String cacheId = DetailsActivity.createIntent(block, items, 0, RuntimeEnvironment.getApplication())
                .getStringExtra("ContentApiManager.VerveActivityCacheId");
        ContentItem item = items.get(0);
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, CommentsActivity.createIntent(
                item.getTitle(), item.getLink(), cacheId, RuntimeEnvironment.getApplication())).setup().get();

        String html = SplashActivityTest.await(() -> {
            WebView web = Views.find(comments.getWindow().getDecorView(), WebView.class);
            return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                    : shadowOf(web).getLastLoadDataWithBaseURL().data;
        });
        assertTrue(String.valueOf(html), html != null && html.contains(item.getLink()));
    }

    /** A Disqus thread is named after the story's title, quotes and all. */
    @Test
    public void disqusThreadKeepsTitleWithQuotes() throws Exception {
        SplashActivityTest.startToNavigation();
        DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(10);
        String cacheId = DetailsActivity.createIntent(block, DetailsActivityTest.loadItems(block), 0, RuntimeEnvironment.getApplication())
                .getStringExtra("ContentApiManager.VerveActivityCacheId");
        UserPreferences prefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        prefs.putString("disqus_comments", "verve");
        try {
            CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, CommentsActivity.createIntent(
                    "Mayor's \"big\" day", "https://www.news.example/2026/park", cacheId, RuntimeEnvironment.getApplication())).setup().get();
            String html = comments.buildCommentsHtml();
            assertTrue(html, html.contains("data-title=\"Mayor&#39;s &quot;big&quot; day\""));
        } finally {
            prefs.putString("disqus_comments", null);
        }
    }
}
