package com.garrotor.droid.foxwogx.managers;

import android.content.Context;
import android.net.Uri;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item.ToolbarButton;
import com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item.ToolbarSide;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the toolbar buttons from the hierarchy's hot-link blocks (type "hotLink"): the block's
 * link is the button's title and hint, its icon style names the icon, and the link's "side"
 * parameter ("left", else right) places it.
 */
public class ToolbarBuilder implements ToolbarSource {

	private static final String HOT_LINK_TYPE = "hotLink";

	private final Context context;
	private final List<ToolbarButton> leftButtons = new ArrayList<>();
	private final List<ToolbarButton> rightButtons = new ArrayList<>();

	public ToolbarBuilder( Context context ) {
		this.context = context;
	}

	@Override
	public void load( DisplayBlock root ) {
		leftButtons.clear();
		rightButtons.clear();
		collect( root );
	}

	private void collect( DisplayBlock parent ) {
		for ( DisplayBlock child : parent.getChildren() ) {
			if ( HOT_LINK_TYPE.equalsIgnoreCase( child.getType() ) && child.getXmlUrl() != null ) {
				ToolbarButton button = new ToolbarButton();
				button.setTitle( child.getXmlUrl() );
				button.setHint( child.getXmlUrl() );
				button.setSubtitle( child.getIconStyle() );
				button.setSideName( Uri.parse( child.getXmlUrl() ).getQueryParameter( "side" ) );
				( button.getSide() == ToolbarSide.LEFT ? leftButtons : rightButtons ).add( button );
			}
			collect( child );
		}
	}

	@Override
	public List<ToolbarButton> getLeftButtons() {
		return leftButtons;
	}

	@Override
	public List<ToolbarButton> getRightButtons() {
		return rightButtons;
	}
}
