package com.garrotor.droid.foxwogx.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentActivity;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    static {
        ContentServer.start();
    }

    @Test
    public void theChosenAppGetsTheStoryToShare() {
        // A share tapped in an earlier test class (DetailsActivityTest) leaves the static
        // shareInProgress set: it is cleared when its dialog fragment is destroyed, and that
        // activity never is. Without this, show() below would return without showing.
        new ShareDialog().onDestroy();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ComponentName messenger = new ComponentName("com.messenger.example", "com.messenger.example.ShareActivity");
        ActivityInfo info = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        info.processName = "com.messenger.example";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);
        ContentItem item = new ContentItem();
        item.setTitle("Storm warning");
        item.setLink("https://news.example/storm");

        ShareDialog.newInstance(new DisplayBlock(), item).show(activity.getSupportFragmentManager(), "share");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("share")).getDialog();
        shadowOf(dialog).clickOnItem(0);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(messenger, sent.getComponent());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Storm warning") && text.contains("https://news.example/storm"));
    }
}
