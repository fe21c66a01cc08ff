/*
 * Extends a row spec with an always flag and builds it by copying every field of a parsed
 * CellSpec.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public class PinnedCellSpec extends CellSpec implements Cloneable
{
	public boolean always;
	
	/**
	 * always starts false, and LayoutSpecs.parse sets it only for rows ending in "always".
	 */
	public PinnedCellSpec(CellSpec spec)
	{
		cellCount = spec.cellCount;
		aspectRatio = spec.aspectRatio;
		cellHeight = spec.cellHeight;
		cellAlign = spec.cellAlign;
		aspectWidth = spec.aspectWidth;
		aspectHeight = spec.aspectHeight;
	}

	@Override
	public PinnedCellSpec copy() 
	{
		try 
		{
			// The clone keeps the always flag as well as the inherited fields.
			return (PinnedCellSpec) super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			throw new IllegalStateException(); // should never happen
		}
	}	
}
