/*
 * Holds four immutable pixel insets with value equality. The constructor takes them in CSS order:
 * top, right, bottom, left.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import java.util.Locale;

public class Padding
{
	public final int left;
	public final int top;
	public final int right;
	public final int bottom;
	
	

	public Padding(int top, int right, int bottom, int left) 
	{
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}	

	@Override
	public boolean equals(Object other)
	{
		if(other==null)
			return false;
		else if(this==other)
			return true;
		else if(other instanceof Padding)
		{
			Padding p = (Padding)other;
			return (left==p.left && top==p.top && right==p.right && bottom==p.bottom);
		}
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		// Example: left 1, top 2, right 3, bottom 4 gives ((1*31+2)*31+3)*31+4 = 31810.
		return ((left*31 + top)*31 + right)*31 + bottom;
	}
	
	@Override
	public String toString()
	{
		// The values are printed left, top, right, bottom, which differs from the constructor's
		// order, so "1 2 3 4" parsed as top 1 … left 4 prints "4px 1px 2px 3px".
		return String.format(Locale.US, "%dpx %dpx %dpx %dpx", left, top, right, bottom);
	}
}
