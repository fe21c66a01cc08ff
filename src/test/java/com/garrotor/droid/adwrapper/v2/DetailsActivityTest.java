package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertFalse;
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

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.SessionListener;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.MiddleMediationAdView;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Story details: the story is rendered from the assets' templates with its in-article ad slot, then saved and shared. */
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
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(block, items, 0, RuntimeEnvironment.getApplication())).setup().get();

        String title = items.get(0).getTitle();
        String html = SplashActivityTest.await(() -> {
            for (WebView web : Views.all(details.getWindow().getDecorView(), WebView.class)) {
                if (shadowOf(web).getLastLoadDataWithBaseURL() != null
                        && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(title)) {
                    return shadowOf(web).getLastLoadDataWithBaseURL().data;
                }
            }
            return null;
        });
        assertTrue("story not rendered", html != null);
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
