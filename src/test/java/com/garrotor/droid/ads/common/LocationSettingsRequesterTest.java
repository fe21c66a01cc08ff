package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSettingsRequesterTest {

    @Test
    public void withoutAnActivityNoPromptCanBeShown() {
        final List<LocationSettingsRequester.SettingsResult> results = new ArrayList<>();
        new LocationSettingsRequester().checkLocationSettings(RuntimeEnvironment.getApplication(), results::add);
        assertEquals(List.of(LocationSettingsRequester.SettingsResult.SETTINGS_ERROR), results);
    }
}
