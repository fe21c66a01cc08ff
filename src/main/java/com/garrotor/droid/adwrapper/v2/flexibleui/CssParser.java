/*
 * Splits a style sheet into an ordered list of LayoutPair objects, one per selector.
 * parseStyleSheet strips comments and finds each @media block with CssPatterns.mediaRulePattern
 * and findBlockEnd. The plain rules before, between and after those blocks are parsed with no
 * media query, and each block body is parsed with the MediaQuery built from its header. parseRules
 * turns every rule into pairs through CssRules.parse, Selector.parse and setMedia, and source
 * order is kept in the result.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garrotor.droid.ads.common.LogUtil;

public class CssParser
{
	/**
	 * Returns null when a media block's braces never balance; otherwise returns a list, possibly
	 * empty.
	 */
	public static ArrayList<LayoutPair> parseStyleSheet(Context context, String css)
	{
		ArrayList<LayoutPair> cssRules = new ArrayList<LayoutPair>();
		css = stripComments(css);

		// search for @media blocks and extract them one by one
		final String media = CssPatterns.mediaRulePattern;
		Matcher matcher = Pattern.compile (media, Pattern.CASE_INSENSITIVE).matcher(css);
		if (!matcher.find())
		{
			cssRules.addAll(parseRules(css, null));
		}
		else
		{
			// The find() above consumed the first media match, so the matcher is rewound to visit
			// every block in the loop.
			matcher.reset();

			int lastEndPosition = 0;

			while (matcher.find())
			{
	        	if (matcher.groupCount() == 1)
	        	{
	        		String mediaHeader = matcher.group(0);
	        		String query = matcher.group(1);
	        		int startPosition = matcher.start(0);
	        		int endPosition = findBlockEnd(css, startPosition);
	        		if (endPosition == -1)
	        		{
	        			LogUtil.warnMessage("CSS Error: unmatched curly brackets!");
	            		return null;
	        		}

	        		// add block before media formatted blocks
	        		if (startPosition - lastEndPosition > 3) // ensure block has content (i.e. not only whitespace)
	        		{
	        			String precedingCss = css.substring(lastEndPosition, startPosition).trim();
	        			cssRules.addAll(parseRules(precedingCss, null));
	        		}
	        		
	        		MediaQuery mq = MediaQuery.parse(context, query);

	        		// TODO: optimization - remove everything that doesn't match media query here
	        		// create UI element layout pairs (one per selector in order of appearance)
	        		cssRules.addAll(parseRules(css.substring(startPosition + mediaHeader.length(), endPosition-1), mq));

	        		// Later plain text is taken from after this block's closing brace, so no block
	        		// content is parsed twice.
	        		lastEndPosition = endPosition;
	        	}
			}

			if (css.length() - lastEndPosition > 3) // ensure block has content (i.e. not only whitespace)
			{
				String trailingCss = css.substring(lastEndPosition, css.length()).trim();
    			cssRules.addAll(parseRules(trailingCss, null));
			}
		}

		return cssRules;
	}
	
	public static String safeTrim(String value)
	{
		return !TextUtils.isEmpty(value) ? value.trim() : value;
	}
	
	private static int findBlockEnd(String css, int startPosition)
	{
		char[] cs = css.toCharArray();
		int n = cs.length;
		int depth = 0;
		boolean foundFirst = false;
		for (int i = startPosition; i < n; ++i)
		{
			switch (cs[i]) {
			case '{': ++depth; foundFirst = true; break;
			case '}': --depth; break;
			}
			if (foundFirst && depth == 0)
				return i+1;
		}
		return -1;
	}


	/**
	 * Group 1 of each rule holds the comma-separated selectors and group 2 the declarations. A
	 * rule with an empty side, or whose CssRules is not valid, adds nothing.
	 */
	private static ArrayList<LayoutPair> parseRules(String css, MediaQuery media)
	{
		ArrayList<LayoutPair> cssRules = new ArrayList<LayoutPair>();
		final String pattern = CssPatterns.rulePattern;
		Matcher matcher = Pattern.compile (pattern, Pattern.CASE_INSENSITIVE).matcher(css);
		
        while (matcher.find())
        {
        	if (matcher.groupCount() == 2)
        	{
        		String sel = matcher.group(1);
        		String rules = matcher.group(2);
        		
        		sel = safeTrim(sel);
        		rules = safeTrim(rules);
        		
        		
        		if (TextUtils.isEmpty(sel) || TextUtils.isEmpty(rules))
        		{
        			LogUtil.warnMessage("Error occured while parsing CSS: no selector or rules!");
        		}
        		else
        		{        			
        			// One CssRules object is shared by all selectors of the group, so a change
        			// made through one pair's layout shows in its siblings.
        			CssRules groupRules = CssRules.parse(rules);	
        			String[] selectors = TextUtils.split(sel, ",");
        			
        			if (selectors != null && selectors.length > 0 && groupRules.isValid()) {
        				
        				for (String s : selectors)
        				{
        					if (!TextUtils.isEmpty(s))
        					{
        						s = safeTrim(s);
        						Selector selector = Selector.parse(s);
        						selector.setMedia(media);
        						cssRules.add(new LayoutPair(selector, groupRules));
        					}
        				}
        			}	
        		}
        	}
        }
        
        return cssRules;
	}

	public static String stripComments(String str)
	{
		return !TextUtils.isEmpty(str) ? str.replaceAll(
				"(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?:(?<![:/])//.*)", "").trim()
				: str;
	}
}
