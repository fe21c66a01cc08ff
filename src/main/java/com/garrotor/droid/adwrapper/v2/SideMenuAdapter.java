/*
 * Builds the side navigation menu's rows from a list of DisplayBlock items and reuses inflated
 * rows through a holder kept in each view's tag. For each row it sets the title, an optional
 * state-dependent icon and an arrow for blocks with children. A row counts as selected when its
 * block is the activity's selected block or is on its forward stack. That flag is passed as "TRUE"
 * or "FALSE" to the flexible-UI styler, both for styling and for looking up the cell's CSS rules.
 * Background and pressed colours come from those rules, and missing colours fall back to resource
 * colours chosen by selection and block type.
 */
package com.garrotor.droid.adwrapper.v2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssStyleManager;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.ripple.BackgroundHelper;

import java.util.List;

/**
 * Adapter to use for navigation menu on the side of the screen
 */
public class SideMenuAdapter extends ArrayAdapter<DisplayBlock> {

	/**
	 * Supplies the layout inflater, the selected block and the forward stack for each row.
	 */
	private NavigationActivity activity;
	/**
	 * The same list is handed to the superclass; getView reads rows from this reference.
	 */
	private List<DisplayBlock> items = null;

	/**
	 * When false, the icon is hidden in every row.
	 */
	private boolean highlightSelected;
    private CssStyleManager styler;

	public SideMenuAdapter(NavigationActivity activity,  List<DisplayBlock> items, boolean highlightSelected) {

		super(activity, R.layout.side_menu_item, items);

		this.activity = activity;
		this.items = items;
        this.highlightSelected = highlightSelected;
        this.styler = VerveApplication.getInstance().getFlexibleUi();
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		SideMenuItemHolder holder;
        View view;
		
		// A new row is inflated and its child views cached in a holder. A recycled row gets its
		// holder back from the tag, which assumes every convertView was created by this method.
		if (convertView == null) {

			holder = new SideMenuItemHolder();

			view = activity.getLayoutInflater().inflate(R.layout.side_menu_item, null);

			holder.icon = (ImageView) view.findViewById(R.id.side_menu_item_icon);
			holder.title = (TextView) view.findViewById(R.id.side_menu_item_title);
			holder.arrow = (ImageView) view.findViewById(R.id.nav_arrow);

			view.setTag(holder);
		} else {
			holder = (SideMenuItemHolder) convertView.getTag();
            view = convertView;
		}

		DisplayBlock navItem = items.get(position);

		if (highlightSelected) {
			// The full icon is used for the pressed, selected and focused states, and the darkened
			// icon otherwise.
			Drawable activeDrawable = VerveUtils.getNavIcon(navItem, parent.getContext());
			Drawable normalDrawable = VerveUtils.getDarkenedIcon(navItem, parent.getContext());

			// Create the state list drawable
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_pressed}, activeDrawable);
			states.addState(new int[] {android.R.attr.state_selected}, activeDrawable);
			states.addState(new int[] {android.R.attr.state_focused}, activeDrawable);
			// StateListDrawable picks the first state set that matches, and an empty set matches
			// anything, so this default entry must come last.
			states.addState(new int[] {}, normalDrawable);

			holder.icon.setImageDrawable(states);
			holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setColorFilter(0x8b);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		holder.title.setText(navItem.getName());

		// Shows the arrow only for blocks that have children; getChildren is read without a null
		// check.
		if (navItem.getChildren().size() > 0) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.GONE);
		}

        // Blocks on the forward stack are shown as selected too
        boolean selected = activity.getSelectedBlock().equals(navItem) || activity.getForwardStack().contains(navItem);

        styler.styleSideMenuItem(view, navItem.getName(), navItem.getType(), selected?"TRUE":"FALSE");

        CssRelativeLayout relativeLayout = (CssRelativeLayout) view.findViewById(R.id.side_menu_item);

        Integer backgroundColor = null;
        Integer pressedColor = null;

        Integer defaultPressedColor;

        // The rules may be null, in which case both the background colour and the pressed colour
        // fall back to resources below.
        CssRules rules = styler.getMenuCellStyle(getContext().getApplicationContext(), navItem.getName(), navItem.getType(), selected?"TRUE":"FALSE");

        if (rules != null) {
            backgroundColor = rules.getBackgroundColor();
            pressedColor = rules.getPressedBackgroundColor();
        }

        // A pressed colour from the rules wins; otherwise the shared pressed resource colour is
        // used for every row kind.
        if (pressedColor != null) {
            defaultPressedColor = pressedColor;
        }
        else {
            defaultPressedColor = ContextCompat.getColor(getContext(), R.color.appv2_sidemenu_background_pressed);
        }

        // Selection takes precedence over block type. After that, types containing savedNews,
        // savedPhotos, savedVideos or settings as a substring get the special background. In each
        // case a background colour from the rules overrides the resource colour.
        if (selected) {
            BackgroundHelper.applyRippleWithStroke(backgroundColor != null ? backgroundColor : ContextCompat.getColor(getContext(), R.color.appv2_sidemenu_background_selected), defaultPressedColor, relativeLayout);
        }
        else if( navItem.getType().contains("savedNews") ||
                navItem.getType().contains("savedPhotos")||
                navItem.getType().contains("savedVideos") ||
                navItem.getType().contains("settings")) {
            BackgroundHelper.applyRippleWithStroke(backgroundColor != null ? backgroundColor : ContextCompat.getColor(getContext(), R.color.appv2_sidemenu_background_special), defaultPressedColor, relativeLayout);
        }
        else {
            BackgroundHelper.applyRippleWithStroke(backgroundColor != null ? backgroundColor : ContextCompat.getColor(getContext(), R.color.appv2_sidemenu_background),  defaultPressedColor, relativeLayout);
        }
		
		return view;
	}

	private static class SideMenuItemHolder {
		ImageView icon;
		TextView title;
		ImageView arrow;
	}

}
