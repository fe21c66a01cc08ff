package si.garratia.inuit.android.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentShareTest {

    @Test
    public void chosenAppGetsTheShareIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.mail.example";
        target.activityInfo.name = "com.mail.example.Compose";
        target.nonLocalizedLabel = "Mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        List<String> chosen = new ArrayList<>();
        IntentShare.shareWithCallback("Subject", "Text", "Facebook text", null, null, "Share", activity, new ShareCallback() {
            public void onAppSelected(String appName) { chosen.add(appName); }
            public void onCancelled() { chosen.add("cancelled"); }
            public void onShareTargetSelected(String a, String p, String n, String s, String t) { }
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals("[Mail]", chosen.toString());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mail.example.Compose", sent.getComponent().getClassName());
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
