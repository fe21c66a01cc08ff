/*
 * Resolves the combined CssRules for an element chain from a parsed list of LayoutPair rules.
 * resolve first refreshes width and height for the current orientation and can check a cache. It
 * then keeps the rules whose Selector.specificity is positive, sorts them by that score and
 * applies each layout in turn into a fresh CssRules. Display sizes and cached results live in
 * instance fields that are only ever filled, never cleared.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StyleSheet
{
	private ArrayList<LayoutPair> rules;
	/**
	 * width and height are the current size read by resolve and its comparator; the landscape and
	 * portrait pairs store the measured display size, with 0 meaning not measured yet.
	 */
	private int width, height, landscapeWidth, landscapeHeight, portraitWidth, portraitHeight;
	/**
	 * Keyed by cacheKey; each entry is the same CssRules object handed back to callers.
	 */
	private HashMap<String, CssRules> cache = new HashMap<String, CssRules>();
	
	public StyleSheet(Context context, String css) {
		this.rules = CssParser.parseStyleSheet(context, css);
	}
	
	/**
	 * A rule of the other sheet whose selector equals an existing one is applied onto that existing layout;
	 * other rules are appended. Only the first n entries are searched, so rules added from the other sheet are
	 * never merged with each other.
	 */
	public StyleSheet merge(StyleSheet other)
	{
		// Only the list is copied, so whatever apply does to an existing pair is seen by this
		// sheet too. The inner loop does not stop at the first equal selector, so every equal
		// existing rule receives the incoming layout.
		ArrayList<LayoutPair> result = new ArrayList<LayoutPair>(rules);
		int n = result.size();
		
		for (LayoutPair incoming : other.rules)
		{
			boolean isFound = false;
			for (int i = 0; i < n; ++i)
			{
				LayoutPair existing = result.get(i);
				if (incoming.getBlock().equals(existing.getBlock()))
				{
					existing.getLayout().apply(incoming.getLayout(), true);
					isFound = true;
				}
			}
			
			if (!isFound)
			{
				result.add(incoming);
			}
		}
		
		// The merged sheet starts with an empty cache and unmeasured sizes.
		return new StyleSheet(result);
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		for (LayoutPair ss : rules)
		{
			builder.append(ss.getBlock().toString());
			builder.append(" {\n");
			builder.append(ss.getLayout().toString());
			builder.append("}\n\n");
		}
		
		return builder.toString();
	}

	private boolean isLandscape(Context c)
	{
		return c.getResources().getConfiguration()
				.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Measures the display once per orientation, then copies the stored pair into width and
	 * height.
	 */
	private void updateSize(Context context)
	{
		if (isLandscape(context)) {
			if (landscapeWidth == 0) {
				Point point = getDisplaySize(context);
				landscapeWidth = point.x;
				landscapeHeight = point.y;
			}

			width = landscapeWidth;
			height = landscapeHeight;
		} else {
			if (portraitWidth == 0) {
				Point point = getDisplaySize(context);
				portraitWidth = point.x;
				portraitHeight = point.y;
			}

			width = portraitWidth;
			height = portraitHeight;
		}
	}
	
	
	public StyleSheet(ArrayList<LayoutPair> rules) {
		this.rules = rules;
	}
	
	
    private Point getDisplaySize(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		Point point = new Point();
		display.getSize(point);
		return point;
	}
	
	public CssRules resolve(Context context, final ArrayList<StyleSelector> elements, final HashMap<String, String> adAttributes, boolean cacheMode)
	{	
        String cacheKey = null;
        CssRules sum;
		// Must run before the cache key and the specificity calls, which both read width and
		// height.
		updateSize(context);

        if (cacheMode) {
            cacheKey = cacheKey(elements, width, height, adAttributes);
            sum = cache.get(cacheKey);
            if (sum != null)
                return sum;
            else
                sum = new CssRules();
        }
        else
            sum = new CssRules();
        // find what rules match
		ArrayList<LayoutPair> pairs = new ArrayList<LayoutPair>();
        for(LayoutPair ss : rules) {
            if (ss.getBlock().specificity(elements, width, height, adAttributes) > 0) 
                pairs.add(ss);
        }

        // Ascending order puts the highest score last, so it is applied last. Collections.sort is
        // stable, so equal scores keep sheet order. The comparator recomputes specificity on every
        // comparison.
        Collections.sort(pairs, new Comparator<LayoutPair>()
        {
            @Override
            public int compare(LayoutPair lhs, LayoutPair rhs)
            {
                int a = lhs.getBlock().specificity(elements, width, height, adAttributes);
                int b = rhs.getBlock().specificity(elements, width, height, adAttributes);
                if (a < b) return -1;
                else if (a > b) return 1;
                else return 0;
            }
        });
		
		// apply matched rules sequentially to parent
		for(LayoutPair ss : pairs) 
		{
			// The second argument tells apply whether the selector also passes the end-of-chain
			// check in matches.
			sum.apply(ss.getLayout(), ss.getBlock().matches(elements, adAttributes));
		}

        // Only results computed in cache mode are stored, and an existing entry is not replaced.
        if (cacheKey != null && !cache.containsKey(cacheKey))
            cache.put(cacheKey, sum);
		
		return sum;
	}
	
	/**
	 * Builds width, 'x' and height, then each element's hashCode, each followed by the attribute
	 * map's hashCode when the map is not null. Example: 1080 by 1920 with one element hashing to 7
	 * and attributes hashing to 42 gives "1080x1920742". A null element list gives "".
	 */
	private String cacheKey(ArrayList<StyleSelector> values, int w, int h, HashMap<String, String> adAttributes) {
        if (values != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(w).append('x');
            builder.append(h);
            for (StyleSelector sa : values)
            {
                builder.append(sa.hashCode());
                if (adAttributes != null)
                    builder.append(adAttributes.hashCode());
            }
            return builder.toString();
        }
        else return "";
	}
}
