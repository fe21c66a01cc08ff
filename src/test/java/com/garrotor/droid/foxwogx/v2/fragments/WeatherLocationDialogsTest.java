package com.garrotor.droid.foxwogx.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.foxwogx.v2.accuweather.AccuWeatherLocationActivity;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecastLocationActivity;
import com.garrotor.stubs.ContentServer;
import com.garrotor.stubs.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A city search with several matches lists them in the location dialog; the row picked is stored. */
@RunWith(RobolectricTestRunner.class)
public class WeatherLocationDialogsTest {
    static {
        ContentServer.start();
    }

    @Test
    public void thePickedCityIsStored() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        AppStateSupport.registered();
        pickMadrid(Robolectric.buildActivity(WsiForecastLocationActivity.class).setup().get());
        assertEquals("Madrid", AppPreferences.getInstance().getWsiLocation().getName());
        pickMadrid(Robolectric.buildActivity(AccuWeatherLocationActivity.class).setup().get());
        assertEquals("Madrid", AppPreferences.getInstance().getAccuLocation().getAdminArea());
    }

    /** Searches "M" (Miami and Madrid in the stand-in's cities) and picks Madrid in the dialog. */
    private static void pickMadrid(FragmentActivity activity) throws InterruptedException {
        EditText query = activity.findViewById(R.id.locationQuery);
        query.setText("M");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog dialog = SplashActivityTest.await(() -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("location_dialog");
            return f == null ? null : (AlertDialog) f.getDialog();
        });
        int row = 0;
        while (!dialog.getListView().getAdapter().getItem(row).toString().startsWith("Madrid")) {
            row++;
        }
        shadowOf(dialog).clickOnItem(row);
        assertTrue(activity.isFinishing());
    }
}
