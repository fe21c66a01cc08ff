/*
 * Holds one comma-free CSS selector as a list of SimpleSelector parts in source order, plus the
 * MediaQuery of the block it came from. parse builds the parts from CssPatterns.selectorPattern
 * matches. specificity scores the selector against an element chain and the screen size, returning
 * 0 for no match. matches gives a yes/no answer read from the end of the chain. Both read the
 * elements' tag and class names and pass the ad attributes to SimpleSelector.matches.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Selector
{
	private ArrayList<SimpleSelector> parts = new ArrayList<>();
	private MediaQuery media;
	
	/**
	 * Returns the final entry, or null for a null or empty list.
	 */
	private SimpleSelector last(ArrayList<SimpleSelector> parts)
	{
		if (parts == null || parts.size() == 0) 
			return null;
		else if (parts.size() == 1) 
			return parts.get(0);
		else 
			return parts.get(parts.size() - 1);
	}

	public ArrayList<SimpleSelector> getParts()
	{
		return this.parts;
	}
	
	private Selector() {
		parts = new ArrayList<SimpleSelector>();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;

		if (obj instanceof Selector)
		{
			Selector o = (Selector)obj;
			// Two selectors are equal only when their parts lists are equal and their media
			// queries are both null or equal.
			boolean r = parts != null && o.parts != null && parts.equals(o.parts);
			if (r)
			{
				if (media != null && o.media != null)
					r = media.equals(o.media);
				else if (media != null || o.media != null)
					r = false;
			}
			return r;
		}

		return false;
	}
	
	public static Selector parse(String selectorString)
	{
		Selector s = new Selector();
        Matcher matcher = Pattern.compile(CssPatterns.selectorPattern, Pattern.CASE_INSENSITIVE).matcher(selectorString);
        while (matcher.find())
        {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            String part = selectorString.substring(startIndex, endIndex);
            part = CssParser.safeTrim(part);
            s.parts.add(SimpleSelector.parse(part));
        }
		return s;
	}
	
	// returns 0: no match, greater numbers - more precise match.
	public int specificity(ArrayList<StyleSelector> elements, int w, int h, HashMap<String, String> adAttributes)
	{
		// A reversed copy lets last() return the earliest source part, so parts are consumed front
		// to back against elements from index 0 without touching this.parts.
		ArrayList<SimpleSelector> parts = new ArrayList<SimpleSelector>(this.parts);
		Collections.reverse(parts);
		
		int sum = 0;
		int n = elements.size();
		for (int i = 0; i < n && parts.size() > 0; ++i)
		{
			StyleSelector element = elements.get(i);
			String eType = element.getTagName();
			Set<String> eClasses = element.getClassNames();
			
			// A tag match adds 100 times the element's position plus 10 per attribute condition,
			// while a "*" part adds only 1. Example: parts [banner, .big] against one element
			// tagged banner with class big score 100 for the tag and 100 for the class, 200 in
			// all.
			SimpleSelector ss = last(parts);

			// check type
			if (ss.matches(eType, adAttributes))
			{
				parts.remove(ss);
				sum += 100 * (i + 1) + (ss.getAttributes() != null ? ss.getAttributes().size() * 10 : 0);
			}
			else if (ss.matches("*", adAttributes))
			{
				parts.remove(ss);
				++sum;		
			}
			
			if (parts.size() == 0)
				break;
			
			// check class
			int numClassesMatched = 0;
			boolean isClassComplete = false;
			// Keeps consuming the next part while its name equals one of this element's class
			// names, and stops at the first part that equals none.
			do
			{
				SimpleSelector classPart = last(parts);
				if (eClasses != null) {
					for (String cc : eClasses)
					{
						isClassComplete = classPart.matches(cc, adAttributes);
						if (isClassComplete) {
							++numClassesMatched;
							parts.remove(classPart);
							break;
						}
					}
				}
			}
			while (isClassComplete && parts.size() > 0);
			
			// Matched classes add 100 times the position, 5 for each class beyond the first, and
			// the attribute bonus.
			if (numClassesMatched > 0) {
				sum += 100 * (i + 1) + (numClassesMatched - 1) * 5 + (ss.getAttributes() != null ? ss.getAttributes().size() * 10 : 0);
			}
		}
		// Any part left unmatched means no match, whatever was scored so far.
		if (parts.size() > 0)
			return 0;
		
		// Each media check that holds adds 1, and any that fails returns 0. Example: a landscape
		// query with w=800 and h=600 adds 1 for orientation and 1 for each size check that passes.
		if (media != null)
		{
			MediaQuery.Orientation ro = media.getOrientation();
			if (ro == MediaQuery.Orientation.LANDSCAPE) {
				if (w < h) return 0; else ++sum;
			}
			else if (ro == MediaQuery.Orientation.PORTRAIT) {
				if (w > h) return 0; else ++sum;
			}
			if (media.getMinHeight() > h) return 0; else ++sum;
			if (media.getMinWidth() > w) return 0; else ++sum;
			if (media.getMaxWidth() < w) return 0; else ++sum;
			if (media.getMaxHeight() < h) return 0; else ++sum;
		}
		
		return sum;
	}
	
	private StyleSelector lastElement(ArrayList<StyleSelector> selectors)
	{
		if (selectors == null || selectors.size() == 0) 
			return null;
		else if (selectors.size() == 1) 
			return selectors.get(0);
		else 
			return selectors.get(selectors.size() - 1);
	}
	
	/**
	 * Reads the selector from its end: trailing class and "*" parts are collected in reverse order
	 * until the first other part, which becomes select.
	 */
	public boolean matches(ArrayList<StyleSelector> elements, HashMap<String, String> adAttributes)
	{
		if  (parts.size() == 0 || elements.size() == 0)
			return false;

		ArrayList<SimpleSelector> classes = new ArrayList<SimpleSelector>();
        SimpleSelector select = null;
        boolean hasTagName = false;

        // .class1.class2.class3  OR *   (divide to separate *, className and  typeName
        ListIterator<SimpleSelector> li = parts.listIterator(parts.size());
        while(li.hasPrevious()) {
        	SimpleSelector part = li.previous();
        	if (part.getType() == SimpleSelector.SelectorType.CLASS) {
        		classes.add(part);
        	} else {
        		if (part.getName().equals("*"))
        			classes.add(part);
        		else {
        			select = part;
        			break;
        		}
        	}
        	// Set only after a class or "*" part was collected, so it stays false when the
        	// selector ends in a plain tag part.
        	hasTagName = true;
        }
        
		// iterate over last element classes and find elements to match
		StyleSelector lastElement = lastElement(elements);
		ListIterator<StyleSelector> elementIterator = elements.listIterator(elements.size());
		boolean lastElementMatched = false; // indicates whether the parts affecting last element got matched
		// Walks elements from last to first, removing collected classes from the front of the list
		// while the element has the next class or that class is "*".
		while(elementIterator.hasPrevious()) {
			StyleSelector selector = elementIterator.previous();
			Set<String> sc = selector.getClassNames();
			
			// matching
			int sel = classes.size();
			String currentClass = sel > 0 ? classes.get(0).getName() : null;
			boolean isClassComplete = false; // indicates whether parts of current DIV match the classes of the selector or not
			while (sel > 0 && (sc.contains(currentClass) || "*".equals(currentClass))) {
				classes.remove(0);
				isClassComplete = true;
				if (--sel > 0) currentClass = classes.get(0).getName();
			}
			
			// if it's the last element - it must get matched
			if (selector == lastElement) {
				lastElementMatched |= isClassComplete;
			}
			
			// If the last element has class names but matched none of the collected classes,
			// earlier elements are not tried.
			if (selector == lastElement && sc.size() > 0 && !isClassComplete) 
				break;
		}
		// if current classes still present - not matched
		if (classes.size() > 0) return false;
		
		// With no trailing classes and an empty select name, only the last element's tag is
		// compared; otherwise any element whose tag matches select is enough.
		if (select != null)
		{
			if (!hasTagName && TextUtils.isEmpty(select.getName())) // this selector refers to last element in its tagName
			{
				return select.matches(lastElement.getTagName(), adAttributes);
			}
			else	// compare it with all elements (so "*" will work)
			{
				for (StyleSelector selector : elements)
				{
					if (select.matches(selector.getTagName(), adAttributes)) {
						return true;
					}
				}
				return false;
			}
		}
		// With no select part, the result is whether the last element matched at least one
		// collected class.
		return lastElementMatched;
	}
	
	public void setMedia(MediaQuery media) {
		this.media = media;
	}
}
