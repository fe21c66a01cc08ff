package com.garrotor.droid.foxwogx.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garrotor.droid.adwrapper.v2.SettingsActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings' text size row opens the size dialog; the size picked there is stored. */
@RunWith(RobolectricTestRunner.class)
public class FontSizeDialogTest {
    static {
        ContentServer.start();
    }

    @Test
    public void thePickedSizeIsStored() throws Exception {
        SplashActivityTest.startToNavigation();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = SplashActivityTest.await(() -> settings.findViewById(R.id.settingsContainer).findViewWithTag(1)); // ClickType.TEXT_SIZE
        int size = (AppPreferences.getInstance().getFontSize().getValue() + 1) % AppPreferences.FontSize.VALUES.length;

        row.performClick();
        AlertDialog dialog = SplashActivityTest.await(() -> {
            FontSizeDialog f = (FontSizeDialog) settings.getSupportFragmentManager().findFragmentByTag("font_size_dialog");
            return f == null ? null : (AlertDialog) f.getDialog();
        });
        shadowOf(dialog).clickOnItem(size);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(size, AppPreferences.getInstance().getFontSize().getValue());
    }
}
