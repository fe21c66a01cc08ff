package com.garrotor.advert.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestPermissionActivityTest {

    @Test
    public void answersTheRequestByLocalBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> answers = answers(context);

        PermissionHelper.requestPermission(context, PermissionType.FINE_LOCATION, 60000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, started).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertEquals(60000, answers.get(0).getIntExtra("RequestPermissionActivity.BroadCast.RequestCode", 0));
        assertTrue(answers.get(0).getBooleanExtra("RequestPermissionActivity.BroadCast.Result", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWhenTheFolderPickerIsCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> answers = answers(context);

        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class,
                RequestPermissionActivity.createTreeAccessIntent(context, 60004)).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(1, answers.size());
        assertEquals(60004, answers.get(0).getIntExtra("RequestPermissionActivity.BroadCast.RequestCode", 0));
    }

    /** Collects the activity's answers, as a requester's receiver does. */
    private static List<Intent> answers(Context context) {
        final List<Intent> answers = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("RequestPermissionActivity.Broadcast"));
        return answers;
    }
}
