/*
 * Holds an immutable pair of horizontal and vertical pixel gaps with value equality.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public final class Spacing 
{
	private final int horizontal;
	private final int vertical;

	public Spacing(int nHorizontal, int nVertical)
	{
		this.horizontal = nHorizontal;
		this.vertical = nVertical;	
	}

	public int getHorizontal() 
	{
		return horizontal;
	}

	public int getVertical() 
	{
		return vertical;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if(other==null)
			return false;
		
		if(this==other)
			return true;
		
		if(other instanceof Spacing)
		{
			Spacing s = (Spacing)other;
			return (this.horizontal==s.horizontal && this.vertical==s.vertical);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		// Example: horizontal 10 and vertical 4 give 31*10+4 = 314.
		return 31 * horizontal + vertical;
	}
	
	@Override
	public String toString()
	{
		// Gives "10px 4px", the same form that StyleParser.parseSpacing reads back.
		return horizontal + "px " + vertical + "px";
	}
}
