package com.garrotor.droid.adwrapper.v2.flexibleui;

public class Display2
{
	private static final String VALUE_BLOCK = "block";
	private static final String VALUE_NONE = "none";
	
	private boolean visible = true;
	
	/**
	 * Only the exact lowercase "none" hides. Null, "None" or any other value stays visible.
	 */
	public Display2(String display) 
	{
		visible = !VALUE_NONE.equals(display);
		
	}

	/**
	 * Always writes "block" when visible, so an input such as "inline" does not round-trip.
	 */
	public String toCssValue()
	{
		if(!visible)
			return VALUE_NONE;
		else
			return VALUE_BLOCK;
	}

	public boolean isVisible()
	{
		return visible;
	}


	// The names the callers use: the CSS value, hidden, and the default (visible) display.
	public String getValue()
	{
		return toCssValue();
	}

	public boolean isNone()
	{
		return !visible;
	}

	public boolean isDefault()
	{
		return visible;
	}
}
