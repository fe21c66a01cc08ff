package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.garrotor.droid.core.R;

/**
 * Factory for settings items.  Makes sure items can be styled consistently.
 */
public class SettingsItemFactory {

	/**
	 * Only the application context is kept, so a factory does not hold an activity.
	 */
	private Context appContext;
	private boolean darkTheme;
	private LayoutInflater inflater;
	private static final int NO_TAG_KEY = -1;
    /**
     * Null means no flexible-UI color is set, and the darkTheme flag decides the text shade
     * instead.
     */
    private Integer cellColor = null;
    private Integer sectionTextStyle = null;

    /**
     * Used to create a new factory for a new view thread (e.g., dialog, activity,
     * or fragment).
     *
     * @param darkTheme <code>true</code> if the current theme is dark
     */
	public SettingsItemFactory(Context context, boolean darkTheme) {
		// Section and item colors are read once here. Later flexible-UI changes do not reach
		// headers, buttons, radio or arrow items.
		this.appContext = context.getApplicationContext();
		this.darkTheme = darkTheme;
        this.sectionTextStyle = VerveApplication.getInstance().getFlexibleUi().getSectionHeaderColor(context);
        this.cellColor = VerveApplication.getInstance().getFlexibleUi().getSettingsCellColor(context);
		// The inflater comes from the given context, not the application one, so inflated views
		// use that context's theme.
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Create a section header with the specified string resource.
	 *
	 * @param textRes the header to display at the start of a section
	 */
	public View createSectionHeader(@StringRes int textRes) {
		// Inflated with no parent, so the layout's root params are dropped and the container that
		// adds the view supplies them.
		View view = inflater.inflate(R.layout.settings_item_section, null);
		TextView tv = (TextView)view.findViewById(R.id.textLeft);
		tv.setText(textRes);
        applyTextColor(this.sectionTextStyle, tv);
		VerveApplication.getInstance().getFlexibleUi().styleSettingsSectionHeader(view);

		return view;
	}

	/**
	 * Create a settings item with a radio button.
	 *
	 * @param textRes the main display text (string resource)
	 * @param tagKey the tag key into which the tag value will be stored in the item
	 * @param tagValue the value to store in the item
	 * @param l the on-click listener that on-touch events will be passed to
	 */
	public View createKeyedButtonItem(@StringRes int textRes, @IdRes int tagKey, int tagValue, OnClickListener l) {
		return createRadioItem(
			appContext.getString(textRes),
			tagKey,
			tagValue,
			l);
	}

	/**
	 * A vertical item with no text and no tag keeps the layout's default texts.
	 */
	public View createBlankItem() {
		return buildVerticalItem(
			null,
			null,
			null);
	}

	/**
	 * Create a settings item with a button in the settings (i.e., a grey button
	 * that depresses).
	 *
	 * @param textRes the main display text (string resource)
	 * @param tagValue the value to store in the button
	 */
	public View createButtonItem(@StringRes int textRes, int tagValue, OnClickListener l) {
		return buildButtonItem(
			appContext.getString(textRes),
			NO_TAG_KEY,
			tagValue,
			l);
	}

	private View buildButtonItem(String text, int tagKey, int tagValue, OnClickListener l) {
		View view = inflater.inflate(R.layout.settings_item_with_button, null);

		TextView textView = (TextView)view.findViewById(R.id.textLeft);
        textView.setText(text);
        applyTextColor(this.cellColor, textView);
		View button = view.findViewById(R.id.buttonOnOff);
		button.setOnClickListener(l);
		// NO_TAG_KEY (-1) selects the plain tag. A keyed value is stored under tagKey and must be
		// read with getTag(tagKey). Android requires that key to be an id resource.
		if (tagKey != NO_TAG_KEY) {
			button.setTag(tagKey, tagValue);
		} else {
			button.setTag(tagValue);
		}

		VerveApplication.getInstance().getFlexibleUi().styleSettingsCell(view);

		return view;
	}

	/**
	 * Create an item with a seek bar (returns the root view for the seek bar).
	 */
	public View createSeekBarItem() {
		View view = inflater.inflate(R.layout.settings_item_with_seekbar, null);

		VerveApplication.getInstance().getFlexibleUi().styleSettingsCell(view);

		return view;
	}

	/**
	 * Create a settings item with an arrow in the settings (i.e., a grey, right-facing
	 * arrow).  The tag stored in the view is the tagValue.
	 *
	 * @param tagValue the value to store in the view's tag
	 * @param l the on-click listener that on-touch events will be passed to
	 */
	View createArrowItem(int tagValue, OnClickListener l) {
		// A null text leaves the layout's header text unchanged.
		return buildArrowItem(null, tagValue, l);
	}

	View createArrowItemRes(@StringRes int textRes, int tagValue, OnClickListener l) {
		return buildArrowItem(appContext.getString(textRes), tagValue, l);
	}

	private View buildArrowItem(String text, int tagValue, OnClickListener l) {
		View view = inflater.inflate(R.layout.settings_item_with_arrow, null);

		TextView valueText = (TextView)view.findViewById(R.id.textRight);
		TextView headerText = (TextView)view.findViewById(R.id.textLeft);
		ImageView arrowView = (ImageView)view.findViewById(R.id.nav_arrow);

        applyTextColors(this.cellColor, headerText, valueText);

        // The arrow's shade follows the configured cell color when one is set, otherwise the theme
        // flag.
        boolean darkText;
        if (this.cellColor != null) {
            darkText = VerveUtils.isDarkColor(cellColor);
        }
        else {
            darkText = darkTheme;
        }

        if (darkText) {
			// The themed getDrawable overload exists from Lollipop; older releases use the
			// untheemed form.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				arrowView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.nav_arrow_dark, appContext.getTheme()));
			else
				arrowView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.nav_arrow_dark));
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				arrowView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.nav_arrow_light, appContext.getTheme()));
			else
				arrowView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.nav_arrow_light));
		}

		if (text != null)
			headerText.setText(text);
		view.setOnClickListener(l);
		// The plain tag is always an Integer on the root view and replaces any earlier tag.
		view.setTag(tagValue);

		VerveApplication.getInstance().getFlexibleUi().styleSettingsCell(view);

		return view;
	}

	View createPlainItem() {
		return buildTwoLineItem(null, null);
	}

    /**
     * Create a detail item that may be used for radio buttons.
     *
     * @param text the main display text
     * @param tagKey the tag key into which the tag value will be stored in the item
     * @param tagValue the value to store in the item
     * @param l the onClick listener
     */
	public View createRadioItem(String text, @IdRes int tagKey, int tagValue, OnClickListener l) {
		View view = inflater.inflate(R.layout.settings_item_with_radiobutton, null);

		TextView tv = (TextView)view.findViewById(R.id.textLeft);
		tv.setText(text);
        applyTextColor(this.cellColor, tv);

        view.setOnClickListener(l);
        if (tagKey != NO_TAG_KEY) {
        	view.setTag(tagKey, tagValue);
        } else {
        	view.setTag(tagValue);
        }

        VerveApplication.getInstance().getFlexibleUi().styleSettingsCell(view);

		return view;
	}

	public View createButtonItemRes(@StringRes int textRes, @IdRes int tagKey, int tagValue, OnClickListener l) {
		return buildButtonItem(appContext.getString(textRes), tagKey, tagValue, l);
	}

	View createPlainItemRes(@StringRes int textRes, @StringRes int valueRes) {
		return buildTwoLineItem(
				appContext.getString(textRes),
				appContext.getString(valueRes));
	}

	View createPlainItemLabel(@StringRes int textRes, String valueString) {
		return buildTwoLineItem(
				appContext.getString(textRes),
				valueString);
	}

	public View createValueItem(@StringRes int textRes, String valueString, int tagValue) {
		return buildVerticalItem(
				appContext.getString(textRes),
				valueString,
				tagValue);
	}

	private View buildTwoLineItem(String text, String detailText) {
		return bindItemViews(
				inflater.inflate(R.layout.settings_item, null),
				text,
				detailText,
				null);
	}

	View createTaggedItem(String headerText, int tagValue) {
		return bindItemViews(
				inflater.inflate(R.layout.settings_item, null),
				headerText,
				null,
				tagValue);
	}

	private View buildVerticalItem(String text, String detailText, Integer tagValue) {
		return bindItemViews(
				inflater.inflate(R.layout.settings_item_vertical, null),
				text,
				detailText,
				tagValue);
	}

	/**
	 * The cell color is re-read on every call, unlike the color cached at construction. Null
	 * header, detail or tag leave the layout's defaults in place.
	 */
	private View bindItemViews(@NonNull View vRoot, String headerText, String detailText, Integer tagValue) {
		final TextView headerTv = (TextView) vRoot.findViewById(R.id.textLeft);
		TextView valueTv = (TextView) vRoot.findViewById(R.id.textRight);

        applyTextColors(VerveApplication.getInstance().getFlexibleUi().getSettingsCellColor(this.appContext), headerTv, valueTv);

		if (headerText != null)
			headerTv.setText(headerText);
		if (detailText != null)
			valueTv.setText(detailText);
		if (tagValue != null)
			vRoot.setTag(tagValue);

		VerveApplication.getInstance().getFlexibleUi().styleSettingsCell(vRoot);

		return vRoot;
	}

	/**
	 * A missing nav bar color counts as white, so the title turns black. The close button is
	 * tinted white only on a dark bar; otherwise its background is left untouched.
	 */
	public static void styleTitleBar(View vRoot) {
		Context c = vRoot.getContext();
		TextView headerTv = (TextView) vRoot.findViewById(R.id.text_title);
		Button closeBtn = (Button)vRoot.findViewById(R.id.button_close);

        Integer navBarColor = VerveApplication.getInstance().getFlexibleUi().getModalNavigationBarColor(c.getApplicationContext());
        if (navBarColor == null) {

            navBarColor = Color.WHITE;
        }

        if (VerveUtils.isDarkColor(navBarColor)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                headerTv.setTextColor(c.getResources().getColor(R.color.solid_white, c.getTheme()));
            } else {
                headerTv.setTextColor(c.getResources().getColor(R.color.solid_white));
            }

            Drawable d = c.getResources().getDrawable(R.drawable.btn_settings_close).mutate();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            d.setColorFilter(filter);
            closeBtn.setBackground(d);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                headerTv.setTextColor(c.getResources().getColor(R.color.solid_black, c.getTheme()));
            } else {
                headerTv.setTextColor(c.getResources().getColor(R.color.solid_black));
            }
        }
	}

	/**
	 * The two label colors swap, so the active side always gets the "on" color.
	 */
	public static void setToggleState(@NonNull View vToggle, boolean on) {
		if (on) {
			vToggle.setBackgroundResource(R.drawable.settings_btn_on);
			((TextView)vToggle.findViewById(R.id.textOff)).setTextColor(vToggle.getContext().getResources().getColor(R.color.appv2_settings_off));
			((TextView)vToggle.findViewById(R.id.textOn)).setTextColor(vToggle.getContext().getResources().getColor(R.color.appv2_settings_on));
		}
		else {
			vToggle.setBackgroundResource(R.drawable.settings_btn_off);
			((TextView)vToggle.findViewById(R.id.textOff)).setTextColor(vToggle.getContext().getResources().getColor(R.color.appv2_settings_on));
			((TextView)vToggle.findViewById(R.id.textOn)).setTextColor(vToggle.getContext().getResources().getColor(R.color.appv2_settings_off));
		}
	}

    /**
     * A null color falls back to the darkTheme flag.
     */
    public void applyTextColor(Integer color, TextView tv) {

        applyTextColors(color, tv, null);
    }

    private void applyTextColors(Integer color, TextView headerText, TextView valueText) {

        if (color == null) {
            applyColorMode(darkTheme, headerText, valueText);
        }
        else {
            // This local shadows the field, and is derived from the color's brightness for this
            // call only.
            boolean darkTheme = VerveUtils.isDarkColor(color);
            applyColorMode(darkTheme, headerText, valueText);
        }
    }

    /**
     * Null views are skipped, which lets single-view callers pass null for valueText.
     */
    private void applyColorMode(boolean darkTheme, TextView headerText, TextView valueText) {

        if (darkTheme) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (headerText != null)
                    headerText.setTextColor(appContext.getColorStateList(R.color.appv2_sidemenu_item_text_dark));
                if (valueText != null)
                    valueText.setTextColor(appContext.getColorStateList(R.color.appv2_sidemenu_item_text_dark));
            } else {
                if (headerText != null)
                    headerText.setTextColor(appContext.getResources().getColorStateList(R.color.appv2_sidemenu_item_text_dark));
                if (valueText != null)
                    valueText.setTextColor(appContext.getResources().getColorStateList(R.color.appv2_sidemenu_item_text_dark));
            }
        }
        else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (headerText != null)
                    headerText.setTextColor(appContext.getColorStateList(R.color.appv2_sidemenu_item_text_light));
                if (valueText != null)
                    valueText.setTextColor(appContext.getColorStateList(R.color.appv2_sidemenu_item_text_light));
            } else {
                if (headerText != null)
                    headerText.setTextColor(appContext.getResources().getColorStateList(R.color.appv2_sidemenu_item_text_light));
                if (valueText != null)
                    valueText.setTextColor(appContext.getResources().getColorStateList(R.color.appv2_sidemenu_item_text_light));
            }
        }
    }

}
