package com.garrotor.droid.foxwogx.managers;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

import java.util.Stack;

/**
 * The hierarchy's app-link block ("wlappurl") whose URL names a keyword, found depth-first; its
 * settings are the URL's query parameters. The blocks above it (root first) are the menu path that
 * leads to it.
 */
public class CachedWeatherBlock {

	/**
	 * Marker of app links, as ContentApiManager.WLAPP_URL_TYPE.
	 */
	private static final String WLAPP_URL_TYPE = "wlappurl";

	private final String keyword;
	private DisplayBlock block;
	private final Stack<DisplayBlock> forwardStack = new Stack<>();

	protected CachedWeatherBlock( @Nullable DisplayBlock root, String keyword ) {
		this.keyword = keyword;
		block = find( root );
	}

	@Nullable
	private DisplayBlock find( @Nullable DisplayBlock parent ) {
		if ( parent == null ) {
			return null;
		}
		String xmlUrl = parent.getXmlUrl();
		if ( xmlUrl != null && xmlUrl.contains( WLAPP_URL_TYPE ) && xmlUrl.contains( keyword ) ) {
			return parent;
		}
		forwardStack.push( parent );
		for ( DisplayBlock child : parent.getChildren() ) {
			DisplayBlock found = find( child );
			if ( found != null ) {
				return found;
			}
		}
		forwardStack.pop();
		return null;
	}

	public void reset() {
		block = null;
		forwardStack.clear();
	}

	public boolean isEnabled() {
		return block != null;
	}

	@Nullable
	public DisplayBlock getBlock() {
		return block;
	}

	public Stack<DisplayBlock> getForwardStack() {
		return forwardStack;
	}

	@Nullable
	public String getLocationUrl() {
		return block != null ? block.getXmlUrl() : null;
	}

	@Nullable
	protected String getParameter( String name ) {
		String xmlUrl = getLocationUrl();
		return xmlUrl != null ? Uri.parse( xmlUrl.replace( "&amp;", "&" ) ).getQueryParameter( name ) : null;
	}

	/**
	 * The configured city ("location" parameter).
	 */
	@Nullable
	public String getLocation() {
		return getParameter( "location" );
	}

	/**
	 * Throws NumberFormatException or NullPointerException when the parameter is missing or bad.
	 */
	public double getLatitude() {
		return Double.parseDouble( getParameter( "latitude" ) );
	}

	public double getLongitude() {
		return Double.parseDouble( getParameter( "longitude" ) );
	}
}
