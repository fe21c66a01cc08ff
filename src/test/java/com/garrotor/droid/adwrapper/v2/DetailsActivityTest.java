package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.SessionListener;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.ads.MiddleMediationAdView;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivity;
import com.garrotor.stubs.ContentServer;
import com.garrotor.stubs.WeatherServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Story details: the story is rendered from the assets' templates with its in-article ad slot, its comments opened, then saved and shared; its weather link opens the forecast. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void rendersSavesAndShares() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        DisplayBlock block = hub.findBlockById(10);
        List<ContentItem> items = loadItems(block);
        AppPreferences.FontSize large = AppPreferences.FontSize.VALUES[2];
        AppPreferences.getInstance().setFontSize(large);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(block, items, 0, RuntimeEnvironment.getApplication())).setup().get();

        assertTrue("story not rendered", page(details, items.get(0).getTitle()) != null);
        // The story text: the chosen size, no unfilled slots (the next story, loaded too, has a
        // sponsored badge), and a Comment link the page handles.
        WebView story = page(details, "class=\"body\"");
        String html = shadowOf(story).getLastLoadDataWithBaseURL().data;
        assertEquals(large.getWebFontSize(), story.getSettings().getDefaultFontSize());
        // The style sheet leaves the text's size relative, so that default scales it; the title
        // takes the edition's label.title style (default_style.css).
        assertTrue(html, html.contains(".body { line-height: 1.5; font-size: 100%; color: #202020;"));
        assertTrue(html, html.contains(".title { font-size: 22px; color: #202020;"));
        page(details, "badge sponsored");
        for (WebView web : Views.all(details.getWindow().getDecorView(), WebView.class)) {
            String data = shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertFalse(data, data.contains("###"));
        }
        shadowOf(story).getWebViewClient().shouldOverrideUrlLoading(story,
                html.replaceAll("(?s).*class=\"action comment\"[^>]*href=\"([^\"]*)\".*", "$1"));
        assertEquals(CommentsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The block takes in-article ads: the story page gets the in-article ad's slot.
        assertTrue(SplashActivityTest.await(() -> Views.all(details.getWindow().getDecorView(), MiddleMediationAdView.class).isEmpty() ? null : true) != null);

        assertFalse(items.get(0).isSaved());
        details.findViewById(R.id.saveDetailsImage).performClick();
        assertTrue(SplashActivityTest.await(() -> details.findViewById(R.id.unSaveDetailsImage).getVisibility() == View.VISIBLE ? true : null) != null);

        // One app on the device takes shared text.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = mail.activityInfo.processName = "com.mail.example";
        mail.activityInfo.name = "com.mail.example.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.nonLocalizedLabel = "Mail";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        details.findViewById(R.id.shareDetailsImage).performClick();
        AlertDialog share = SplashActivityTest.await(() -> {
            DialogFragment f = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("share");
            return f == null ? null : (AlertDialog) f.getDialog();
        });
        shadowOf(share).clickOnItem(0);
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertTrue(String.valueOf(sent), sent.getStringExtra(Intent.EXTRA_TEXT).contains(items.get(0).getLink()));
    }

    /** A story list opened after a single story pages within itself when a more-articles link is tapped. */
    @Test
    public void storyListAfterSingleStoryPagesWithinItself() throws Exception {
        SplashActivityTest.startToNavigation();
        DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(10);
        List<ContentItem> items = loadItems(block);
        Robolectric.buildActivity(DetailsActivity.class, DetailsActivity.createIntent(block,
                new java.util.ArrayList<>(items.subList(0, 1)), 0, RuntimeEnvironment.getApplication())).setup();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(block, items, 0, RuntimeEnvironment.getApplication())).setup().get();
        WebView story = page(details, "class=\"body\"");
        shadowOf(story).getWebViewClient().shouldOverrideUrlLoading(story, "http://showarticle/1");
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** A story's weather link opens the WDT forecast for the link's place. */
    @Test
    public void weatherLinkOpensForecastOfItsPlace() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        AppStateSupport.rereadPlayServicesManifest();
        SplashActivityTest.startToNavigation();
        AppPreferences.getInstance().setLocationDialogLastShown(System.currentTimeMillis());
        DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(10);
        List<ContentItem> items = loadItems(block);
        int story = 0;
        while (!items.get(story).getBody().contains("wlappurl/wdtweather")) story++;
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(block, items, story, RuntimeEnvironment.getApplication())).setup().get();
        WebView web = page(details, "wlappurl/wdtweather");
        Matcher link = Pattern.compile("href=\"([^\"]*wdtweather[^\"]*)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));

        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        TextView location = SplashActivityTest.await(() -> weather.findViewById(R.id.wdt_forecast_tvLocation));
        assertNotNull(location.getText().toString(), SplashActivityTest.await(() -> location.getText().toString().startsWith("Chicago") ? true : null));
    }

    private static WebView page(DetailsActivity details, String text) throws InterruptedException {
        return SplashActivityTest.await(() -> {
            for (WebView web : Views.all(details.getWindow().getDecorView(), WebView.class)) {
                if (shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text)) {
                    return web;
                }
            }
            return null;
        });
    }

    static List<ContentItem> loadItems(DisplayBlock block) throws InterruptedException {
        AtomicReference<List<ContentItem>> items = new AtomicReference<>();
        VerveApplication.getInstance().getConfigManager().requestContent(new ContentRequest(block, 21, 0), new SessionListener() {
            @Override
            public void onSuccess(ContentPage page) {
                items.set(page.getItems());
            }

            @Override
            public void onFailure(ContentError error) {
            }
        });
        return SplashActivityTest.await(items::get);
    }
}
