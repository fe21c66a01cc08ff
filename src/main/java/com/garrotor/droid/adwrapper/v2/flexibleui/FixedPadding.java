/*
 * Gives a distinct Padding type with the same top, right, bottom, left values.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public class FixedPadding extends Padding
{
	public FixedPadding(int top, int right, int bottom, int left) 
	{
		super(top, right, bottom, left);
	}		
}
