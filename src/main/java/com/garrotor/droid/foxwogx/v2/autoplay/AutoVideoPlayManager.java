package com.garrotor.droid.foxwogx.v2.autoplay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

public class AutoVideoPlayManager {

    private static final String TAG = "AutoVideoPlay";

    /**
     * This flag is true from showConfirmation() until the dialog reports a result, and it stops a second
     * dialog from opening.
     */
    private static boolean active = false;

    public static boolean needsConfirmation(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance();

        // This reduces to: forced, or enabled by the user.
        boolean hasPermission = VerveUtils.isVideoAutoplayForced() || (!VerveUtils.isVideoAutoplayForced() && AppPreferences.getInstance().isAutoPlayEnabled());

        // The offer is made only once, only on Wi-Fi, and never while a dialog is open.
        return hasPermission && !appPreferences.isAutoPlayShown() && VerveUtils.hasWifiSsid(context) && !active;
    }

    public static boolean isActive() {
        return active;
    }

    public interface AutoVideoPlayCallback {
        void onResult(boolean result);
    }

    public static void showConfirmation(FragmentActivity activity, final AutoVideoPlayCallback callback) {

        // For a finishing activity nothing is shown and no flag changes.
        if (!activity.isFinishing()) {
            AutoPlayVideosDialog dialog = new AutoPlayVideosDialog();
            dialog.setListener(new AutoVideoPlayCallback() {
                @Override
                public void onResult(boolean result) {
                    active = false;
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
            active = true;
            dialog.show(activity.getSupportFragmentManager(), TAG);
            // The dialog is marked shown when it is requested, so needsConfirmation never offers it
            // again, even after a cancel.
            AppPreferences.getInstance().setAutoPlayShown(true);
        }
    }

    public static void resumeAutoPlay() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // With forced auto-play and no prompt shown yet, the preference is enabled.
        if (!appPreferences.isAutoPlayShown() && VerveUtils.isVideoAutoplayForced()) {
            AppPreferences.getInstance().setAutoPlayEnabled(true);
        }
    }

    public static void pauseAutoPlay() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // Marks the prompt as shown, so needsConfirmation stops offering it while auto-play is forced.
        if (!appPreferences.isAutoPlayShown() && VerveUtils.isVideoAutoplayForced()) {
            AppPreferences.getInstance().setAutoPlayShown(true);
        }
    }

    public static boolean isAutoPlayAvailable(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return VerveUtils.hasWifiSsid(context) && appPreferences.isAutoPlayEnabled();
    }
}
