/*
 * Shows a title-less, cancelable dialog that asks whether videos may play automatically, using two
 * buttons built in code and tagged with choice strings. A click reads the button's tag, stores the
 * choice in AppPreferences, tells the listener whether playback should start now, and dismisses
 * the dialog. Cancelling only reports false. setListener must be called before the dialog shows,
 * or no result reaches anyone; AutoVideoPlayManager uses this listener to clear its active flag.
 */
package com.garrotor.droid.foxwogx.v2.autoplay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AutoPlayVideosDialog extends DialogFragment implements View.OnClickListener {


    /**
     * These strings serve both as button tags and as the switch cases in onClick. With SOURCE
     * retention the annotation is dropped when compiled, so only the constants matter at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoPlayChoice {
        String CHOICE_POSITIVE = "positive";
        String CHOICE_NEGATIVE = "negative";
        String CHOICE_UNKNOWN = "unknown";
    }

    private static final boolean IS_CANCELABLE = true;

    private AutoVideoPlayManager.AutoVideoPlayCallback listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.auto_play_videos_dialog, container, false);

        // The title feature is requested here, before the returned view is attached to the dialog,
        // because window features cannot be requested after content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Because IS_CANCELABLE is true, a back press or an outside tap cancels the dialog and
        // goes through onCancel instead of onClick.
        setCancelable(IS_CANCELABLE);

        Context context = getContext();

        ((TextView)contentView.findViewById(R.id.textViewText)).setText(getContext().getText(R.string.auto_play_dialog_message));

        ((TextView)contentView.findViewById(R.id.textViewTextSecondary)).setText(getContext().getText(R.string.auto_play_dialog_message_secondary));

        LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.contentView);

        // The buttons are appended after the inflated texts in the contentView layout, positive
        // first and then negative.
        Button buttonPositive = new Button(context);
        buttonPositive.setText(getContext().getText(R.string.auto_play_dialog_button_positive));
        // onClick switches on this tag, not on the label text.
        buttonPositive.setTag(AutoPlayChoice.CHOICE_POSITIVE);
        buttonPositive.setOnClickListener(this);
        Button buttonNegative = new Button(context);
        buttonNegative.setText(getContext().getText(R.string.auto_play_dialog_button_negative));
        buttonNegative.setTag(AutoPlayChoice.CHOICE_NEGATIVE);
        buttonNegative.setOnClickListener(this);

        layout.addView(buttonPositive);
        layout.addView(buttonNegative);

        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling changes no preference and reports that playback should not start.
        if (listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public void onClick(View v) {
        String choice;
        // A tag that is not a String makes the cast throw, and the choice then becomes
        // CHOICE_UNKNOWN.
        try {
            choice = (String)v.getTag();
        }
        catch (Exception e) {
            choice = AutoPlayChoice.CHOICE_UNKNOWN;
        }

        boolean startPlaying = false;

        switch (choice) {
            case AutoPlayChoice.CHOICE_POSITIVE:
                AppPreferences.getInstance().setAutoPlayEnabled(true);
                // Acceptance is stored either way, but playback starts now only when a Wi-Fi SSID
                // is present. For example, accepting while on mobile data stores true yet reports
                // false.
                startPlaying = VerveUtils.hasWifiSsid(v.getContext());

                break;
            case AutoPlayChoice.CHOICE_NEGATIVE:
                AppPreferences.getInstance().setAutoPlayEnabled(false);
                // falls through to logging
            case AutoPlayChoice.CHOICE_UNKNOWN:
            // Unknown or unexpected tags change no preference and are only logged.
            default:
                VerveLogger.log("Type: " + choice);
            break;
        }

        if (listener != null) {
            listener.onResult(startPlaying);
        }

        // Dismissing from code does not run onCancel, so the listener is notified once per click.
        dismiss();
    }

    public void setListener(AutoVideoPlayManager.AutoVideoPlayCallback listener) {
        this.listener = listener;
    }
}
