/*
 * Shows a one-line status row whose text comes from one of two string resources, chosen by
 * isLastItem. It then sets white or black text depending on whether the stylesheet's section
 * colour is dark.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.graphics.Color;
import android.view.View;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;

public class InfoViewHolder extends CssViewHolder {

	private CssTextView infoText;

	public InfoViewHolder(View itemView) {
		super(itemView);
		itemView.setTag(InfoViewHolder.TAG);
		// The holder is tagged with TAG and excluded from RecyclerView recycling, so each instance
		// stays with its own view.
		setIsRecyclable(false);
		infoText = itemView.findViewById(R.id.infoText);
	}

	public void showStatus(boolean isLastItem) {
		int stringId = isLastItem ? R.string.info_view_no_more_items : R.string.info_view_loading;
		infoText.setText(itemView.getContext().getString(stringId));
		applyCssStyles();
	}

	@Override
	protected void applyCssStyles() {
		// The rules are resolved for a section tag only, with no class or selector, against the
		// styler's stylesheet and theme.
		CssRules rules = new CssRules.Builder(styler.getStyleSheet(), styler.getSettings().getTheme())
				.tagName("section")
				.resolve(infoText.getContext().getApplicationContext());

		Integer color = rules.getColor();

		// When the resolved rules have no colour, the text keeps whatever colour it already had.
		if (color != null) {
			if (VerveUtils.isDarkColor(color)) {
				infoText.setTextColor(Color.WHITE);
			} else {
				infoText.setTextColor(Color.BLACK);
			}
		}
	}

	@Override
	public boolean isStyled() {
		return false;
	}


	public static final String TAG = "InfoItem";
}
