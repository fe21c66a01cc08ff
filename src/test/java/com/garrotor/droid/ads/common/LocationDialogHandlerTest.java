package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.ContentServer;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationDialogHandlerTest.LocationOff.class)
public class LocationDialogHandlerTest {
    static {
        ContentServer.start();
    }

    /**
     * Robolectric's device has no Play services app to answer the settings check; this answers it
     * through the client's public API as Play services does on a device whose location is off.
     */
    @Implements(LocationServices.class)
    public static class LocationOff {
        static int checks;

        @Implementation
        protected static SettingsClient getSettingsClient(final Context context) {
            return new SettingsClient() {
                @Override
                public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
                    checks++;
                    PendingIntent dialog = PendingIntent.getActivity(context, 0,
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                    return Tasks.forException(new ResolvableApiException(
                            new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, dialog)));
                }

                @Override
                public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
                    return null;
                }
            };
        }
    }

    @Test
    public void promptsOnceAndRecordsIt() {
        AppPreferences.getInstance().setLocationDialogLastShown(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationDialogHandler handler = new LocationDialogHandler();
        long before = System.currentTimeMillis();

        handler.handleLocation(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance().getLocationDialogLastShown() >= before);
        assertEquals(LocationSettingsRequester.REQUEST_RESOLUTION_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        int checks = LocationOff.checks;
        handler.handleLocation(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checks, LocationOff.checks);
    }
}
