/*
 * Rate prompt that DeviceFlags.showDialog creates. It builds its three buttons in code and turns
 * each tap into a reported result plus a DeviceFlags state change. The positive button marks the
 * app rated and opens the store page. The later button and a cancel schedule a reminder. The
 * negative button marks the app rated and calls the listener's onRate. After any tap the
 * listener's onClose runs before dismissal, which is how DeviceFlags learns the prompt is gone.
 */
package com.garrotor.droid.foxwogx.v2.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

public class RateAppDialog extends DialogFragment implements View.OnClickListener {

	private enum ButtonTag {
		UNKNOWN,
		POSITIVE,
		NEGATIVE,
		NEUTRAL
	}

	/**
	 * DeviceFlags sets this before show(); it may be null, so each use checks it first.
	 */
	private DeviceFlags.RateAppListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.rate_app_dialog, container, false);
		// Drops the window title, which leaves the layout's title TextView as the only heading.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// RateAppStrings.isEnabled() decides whether back or a touch outside can dismiss the
		// dialog; onCancel handles such a dismissal.
		setCancelable(RateAppStrings.isEnabled());
		// Kept across a rotation, so the listener set by DeviceFlags still gets the button taps.
		setRetainInstance(true);
		final Context context = getContext();
		final TextView textView = (TextView) root.findViewById(R.id.textViewTitle);
		textView.setText(RateAppStrings.getMessage(getContext()));

		final LinearLayout layout = (LinearLayout) root.findViewById(R.id.contentView);
		Button button;
		button = new Button(context);
		button.setText(RateAppStrings.getYesButtonText(context));
		button.setTag(ButtonTag.POSITIVE);
		button.setOnClickListener(this);

		Button button2 = new Button(context);
		button2.setText(RateAppStrings.getNoButtonText(context));
		button2.setTag(ButtonTag.NEGATIVE);
		button2.setOnClickListener(this);

		Button button3 = new Button(context);
		button3.setText(RateAppStrings.getLaterButtonText(context));
		button3.setTag(ButtonTag.NEUTRAL);
		button3.setOnClickListener(this);

		// The buttons are added as positive, neutral, negative, so the later button sits between
		// the other two whatever order they were built in.
		layout.addView(button);
		layout.addView(button3);
		layout.addView(button2);
		return root;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		VerveApplication.getInstance().getConfigManager()
				.reportRateApp(PageViewTracker.RateAppResult.NEUTRAL);
		// Reports the same result and sets the same reminder as the later button.
		DeviceFlags.scheduleRemind();
	}

	@Override
	public void onClick(View view) {
		ButtonTag tag;
		try {
			// A tag that isn't a ButtonTag throws ClassCastException and falls to UNKNOWN, which
			// only logs.
			tag = (ButtonTag) view.getTag();
		} catch (Exception e) {
			tag = ButtonTag.UNKNOWN;
		}
		switch (tag) {
		case POSITIVE:
			VerveApplication.getInstance().getConfigManager()
					.reportRateApp(PageViewTracker.RateAppResult.POSITIVE);
			DeviceFlags.setRated(true);
			Context context = getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(VerveUtils.getPlayStoreUrl(getContext())));
			// Opens the store link as a plain ACTION_VIEW, so the system picks the app that
			// handles it.
			context.startActivity(intent);
			break;
		case NEUTRAL:
			VerveApplication.getInstance().getConfigManager()
					.reportRateApp(PageViewTracker.RateAppResult.NEUTRAL);
			DeviceFlags.scheduleRemind();
			break;
		case NEGATIVE:
			VerveApplication.getInstance().getConfigManager().reportRateApp(PageViewTracker.RateAppResult.NEGATIVE);
			DeviceFlags.setRated(true);
			if (listener != null) {
				listener.onRate();
			}
			break;
		default:
			VerveLogger.log("Type: " + tag.toString());
			break;
		}

		// Runs for every tap, UNKNOWN included, so DeviceFlags clears dialogShowing before
		// dismissal.
		if (listener != null) {
			listener.onClose();
		}
		dismiss();
	}

	public void setListener(DeviceFlags.RateAppListener listener) {
		this.listener = listener;
	}

}
