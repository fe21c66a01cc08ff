/*
 * Holds one compound part of a selector: a class name with a leading '.', or a kind name, plus
 * optional attribute conditions taken from square brackets. parse fills these from text, and
 * matches tests a name and an ad's attribute map against them. equals and hashCode cover type,
 * name and attributes together, so parts compare by value inside Selector.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SimpleSelector
{
	enum SelectorType
	{
		CLASS,	
		KIND	
	}
	
	private String name;
	private SelectorType type;
	/**
	 * Null when no attribute condition was parsed; matches and equals both rely on that.
	 */
	private HashMap<String, String> attributes;
	
	private SimpleSelector() {}
	
	public static SimpleSelector parse(String selectorString)
	{
		SimpleSelector s = new SimpleSelector();
		
		// extract attributes
		int o = selectorString.indexOf('[');
		// A '[' counts only after the first character; the name is the text before it, and the
		// bracket content is split on commas.
		if (o > 0)
		{
			String tmp = selectorString.substring(0, o);
			int c = selectorString.indexOf(']');
			if (c > 0)
			{
				String a = selectorString.substring(o+1, c);
				
				for (String attribute : TextUtils.split(a, ","))
				{
					String key = null, value = null;
					attribute = attribute.trim();
							
					String lowerAttribute = attribute.toLowerCase();
					// Keys are recognized by a case-insensitive prefix against the ItemKeys names
					// and stored under the ItemKeys spelling. Unknown keys and entries without a
					// quoted value are dropped.
					if (lowerAttribute.startsWith(ItemKeys.contentTypeKey.toLowerCase())) 
					{	
						key = ItemKeys.contentTypeKey;
						value = extractQuoted(attribute);
					}
					else if (lowerAttribute.startsWith(ItemKeys.nameKey.toLowerCase())) 
					{	
						key = ItemKeys.nameKey;
						value = extractQuoted(attribute);
					}
					else if (lowerAttribute.startsWith(ItemKeys.layoutTemplateKey.toLowerCase())) 
					{	
						key = ItemKeys.layoutTemplateKey;
						value = extractQuoted(attribute);
					}
					else if (lowerAttribute.startsWith(ItemKeys.menuSelectedCategoryKey.toLowerCase())) 
					{	
						key = ItemKeys.menuSelectedCategoryKey;
						value = extractQuoted(attribute);
					}
					else if (lowerAttribute.startsWith(ItemKeys.loggedInStatusKey.toLowerCase())) 
					{	
						key = ItemKeys.loggedInStatusKey;
						value = extractQuoted(attribute);
					}
					
					if (!TextUtils.isEmpty(value))
					{
						if (s.attributes == null)
						{
							s.attributes = new HashMap<String, String>();
						}
						
						s.attributes.put(key, value);
					}
				}
			}
			
			selectorString = tmp;
		}
		
		if (selectorString.startsWith(".")) {
			s.name = selectorString.substring(1);
			s.type = SelectorType.CLASS;
		} else {
			s.name = selectorString;
			s.type = SelectorType.KIND;
		}
		
		return s;
	}
	
	private static String extractQuoted(String str)
	{
		// Returns the text between the first and last double quote, or null when there are fewer
		// than two quotes or the first sits at index 0. Example: name="x" gives x.
		int f = str.indexOf('"');
		int l = str.lastIndexOf('"');
		return f == l || f <= 0 || l <= 0 ? null : str.substring(f+1, l);
	}

	public SelectorType getType()
	{
		return this.type;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		if (this == o)
			return true;
		
		if (o instanceof SimpleSelector)
		{
			SimpleSelector s = (SimpleSelector)o;
			// Type and name must be equal, and attributes must be both null or equal maps.
			if (this.getType() != s.getType() || !this.name.equals(s.name))
				return false;
			
			if (this.attributes == null && s.attributes == null)
				return true;
			
			if (this.attributes != null && s.attributes != null)
				return this.attributes.equals(s.attributes);
		}
			
		return false;
	}
	
	@Override
	public int hashCode()
	{
		int result = name.hashCode();
		result = 31 * result + type.hashCode();
		result = 31 * result + (attributes == null ? 0 : attributes.hashCode());
		return result;
	}
	
	@Override
	public String toString()
	{
		// The output has no brackets, and every pair is followed by a comma, in HashMap iteration
		// order.
		StringBuilder builder = new StringBuilder(type == SelectorType.CLASS ? 
				"." : "");
		builder.append(name);
		
		if (attributes != null)
		{
			for (Map.Entry<String, String> entry : attributes.entrySet())
			{
				builder.append(entry.getKey());
				builder.append("=");
				builder.append(entry.getValue());
				builder.append(",");
			}
		}
		
		return builder.toString();
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * The name must match exactly. Each stored value is compiled as a case-insensitive regular
	 * expression and only needs to be found somewhere in the ad's value for the same key, so a
	 * stored "^news" matches "News feed". A missing or empty ad value fails. A part with no
	 * conditions matches on name alone, even with null adAttributes.
	 */
	public boolean matches(String name, HashMap<String, String> adAttributes)
	{
		if (!this.name.equals(name))
			return false;
		
		if (attributes == null)
			return true;
		if (adAttributes == null) 
			return false;
		
		for (Map.Entry<String, String> entry : attributes.entrySet())
		{
			String key = entry.getKey();
			Pattern regex = Pattern.compile(attributes.get(key), Pattern.CASE_INSENSITIVE); 
			String adAttributeValue = adAttributes.get(key);
			
			if (TextUtils.isEmpty(adAttributeValue))
				return false;
			if (!regex.matcher(adAttributeValue).find())
				return false;
		}
		
		return true;
	}
	
	public HashMap<String, String> getAttributes() {
		return this.attributes;
	}
}
