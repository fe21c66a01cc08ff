/*
 * Parses a comma-separated layout spec into row specs. Each row is a cell count, an optional ratio
 * or pixel height, an optional layout name and an optional repeat or always flag. Rows marked
 * repeat go into the repeating list, and all other rows are wrapped as PinnedCellSpec in the
 * single list. toString writes the same syntax back out, and equality compares those strings.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.text.TextUtils;

import com.garrotor.droid.adwrapper.common.SdkLogger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayoutSpecs
{
	public static LayoutSpecs parse(String specString)
	{
		LayoutSpecs specs = new LayoutSpecs();

		// An empty spec string yields no rows, which leaves both lists empty.
		String[] rows = TextUtils.split(specString, ",");
		
		// Groups are: 1, a single-digit cell count; 2, a ratio such as 16:9 or 16/9; 3, a pixel
		// height such as 110 or 110.5; 4, a layout name made of letters and hyphens; 5, the flag.
		// The lookahead keeps a bare repeat or always from being taken as the layout name.
		Pattern pattern = Pattern.compile(
				"(\\d)" 
				+ "(?:\\s+(\\d+[:/]\\d+)|\\s+(\\d+(?:[.]\\d+)?)px)?" // single spec only groups 2 (aspect ratio) or group 3 (size in pixels)
				+ "\\s*(?!(?:repeat|always)(?:\\s|$))([-a-zA-Z]+)?" // the layout can be optional  
				+  "(?:\\s+(repeat|always))?",  
				Pattern.CASE_INSENSITIVE);

		for(String row : rows)
		{			
			Matcher m = pattern.matcher(row);

			// find rather than matches, so the space left after a comma before the next row is
			// skipped over.
			if(m.find())
			{
				if(m.groupCount() == 5)
				{
					String numberOfCellsString = m.group(1);
					String aspectRatioString = m.group(2);
					String cellHeightString = m.group(3);
					String rowElementsAlignment = m.group(4);
					String singleString = m.group(5);				

					int numberOfCells, cellHeight;

					CellSpec spec = new CellSpec();

					if(!TextUtils.isEmpty(cellHeightString))
					{
						try 
						{
							// Fractional heights are rounded, so "110.6px" gives 111.
							cellHeight = Math.round(Float.parseFloat(cellHeightString));
						}
						catch (NumberFormatException e) 
						{
							SdkLogger.warnMessage("LayoutSpecs" + " - cellHeightString: " + cellHeightString + ", " +  e.getMessage());
							cellHeight = 0;
						}
					}
					else 
					{
						cellHeight = 0;
					}
					spec.cellHeight = cellHeight;

					spec.aspectRatio = aspectRatioString;

					if(!TextUtils.isEmpty(aspectRatioString))
					{
						String[] aspectRatios = null;
						// Example: "16:9" sets aspectWidth 16 and aspectHeight 9, while rows with
						// no ratio keep the 4:3 defaults.
						if(aspectRatioString.contains("/"))
							aspectRatios = TextUtils.split(aspectRatioString, "/");
						else if(aspectRatioString.contains(":"))
							aspectRatios = TextUtils.split(aspectRatioString, ":");
						if(aspectRatios!=null && aspectRatios.length>0)
						{
							spec.aspectWidth = Integer.parseInt(aspectRatios[0]);
							spec.aspectHeight = Integer.parseInt(aspectRatios[1]);
						}
					}

					if(!TextUtils.isEmpty(numberOfCellsString))
					{						
						try 
						{
							numberOfCells = Integer.parseInt(numberOfCellsString);
						}
						catch (NumberFormatException e) 
						{
							SdkLogger.warnMessage("LayoutSpecs" + " - numberOfCellsString: " + numberOfCellsString + ", " +  e.getMessage());
							numberOfCells = 1; // default
						}
					}
					else
					{
						numberOfCells = 1;
					}
					spec.cellCount = numberOfCells;
					spec.cellAlign = rowElementsAlignment;

					// Example: "2 16:9 title-below-photo repeat" adds a two-cell repeating row,
					// while "1 100px thumbnail-on-left always" adds a pinned row with always set.
					if("repeat".equalsIgnoreCase(singleString))
					{
						specs.repeatingCells.add(spec);
					}
					else
					{
						PinnedCellSpec pinned = new PinnedCellSpec(spec);
						if("always".equalsIgnoreCase(singleString))
							pinned.always = true;
						specs.singleCells.add(pinned);
					}
				}
				else
				{
					SdkLogger.warnMessage("Layout spec string has invalid row part.");
					// Replaces everything gathered so far with the default spec.
					specs = getDefault();
				}
			}
			else
			{
				SdkLogger.warnMessage("Layout spec string has invalid row part.");
				specs = getDefault();
			}
		}

		return specs;
	}
	
	/**
	 * DEFAULT_SPEC must parse without error, since an invalid row makes parse call getDefault,
	 * which calls parse again.
	 */
	public static LayoutSpecs getDefault()
	{
		return parse(DEFAULT_SPEC);
	}

	/**
	 * Only pinned rows are counted: "2 4:3 a, 1 100px b, 3 c repeat" gives 3.
	 */
	public int totalCellCount()
	{
		int count = 0;
		for(PinnedCellSpec cell : singleCells)
		{
			count += cell.cellCount;
		}
		return count;
	}
	
	/**
	 * One repeating row of one cell, 110 pixels high, with layout thumbnail-on-right.
	 */
	private final static String DEFAULT_SPEC = "1 110px thumbnail-on-right repeat";
	
	private ArrayList<PinnedCellSpec> singleCells;
	
	private ArrayList<CellSpec> repeatingCells;

	private LayoutSpecs()
	{
		singleCells = new ArrayList<PinnedCellSpec>();
		repeatingCells = new ArrayList<CellSpec>();
	}

	public ArrayList<PinnedCellSpec> getSingleCells()
	{
		return singleCells;
	}

	public ArrayList<CellSpec> getRepeatingCells()
	{
		return repeatingCells;
	}

	@Override
	public boolean equals(Object other)
	{
		if(other==null)
			return false;
		else if(this==other)
			return true;
		else if(other instanceof LayoutSpecs)
			return sameAs((LayoutSpecs)other);
		else
			return false;
	}

	@Override
	public String toString()
	{
		ArrayList<String> strings = new ArrayList<String>();
		if(singleCells!=null)
		{
			for(CellSpec spec : singleCells)
			{
				strings.add(spec.toString());
			}			
		}
		if(repeatingCells!=null)
		{
			for(CellSpec spec : repeatingCells)
			{
				// Pinned rows come first without any flag, so the always flag is not written out.
				strings.add(spec.toString() + " repeat");
			}
		}

		StringBuilder builder = new StringBuilder();
		int count = strings.size();
		for(int i=0; i<count; i++)
		{
			String spec = strings.get(i);
			builder.append(spec);
			if(i<(count-1))
				builder.append(", ");
		}	

		return builder.toString();
	}


	/**
	 * Because the comparison uses toString, two specs that differ only in a pinned row's always
	 * flag count as equal.
	 */
	public boolean sameAs(LayoutSpecs specs)
	{
		return this.toString().equals(specs.toString());
	}
}
