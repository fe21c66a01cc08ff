/*
 * Holds a horizontal and a vertical alignment parsed from style text. getGravity turns them into
 * Android gravity flags, and toString turns them back into the "horizontal vertical" text form.
 * Either axis can be DEFAULT, which is what parse returns for anything it does not recognise.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public class Gravity 
{
	enum HorizontalAlignment
	{
		LEFT,
		CENTER,
		RIGHT,
		DEFAULT;
		
		/**
		 * The match ignores case against the constant name, so "Left" and "LEFT" both give LEFT,
		 * and null or unknown text gives DEFAULT.
		 */
		public static HorizontalAlignment parse(String value)
		{
			if(LEFT.toString().equalsIgnoreCase(value))
				return HorizontalAlignment.LEFT;
			else if(CENTER.toString().equalsIgnoreCase(value))
				return HorizontalAlignment.CENTER;
			else if(RIGHT.toString().equalsIgnoreCase(value))
				return HorizontalAlignment.RIGHT;
			else
				return HorizontalAlignment.DEFAULT;
		}
	}

	enum VerticalAlignment
	{
		TOP,
		CENTER,
		BOTTOM,
		DEFAULT;
		
		public static VerticalAlignment parse(String value)
		{
			if(TOP.toString().equalsIgnoreCase(value))
				return VerticalAlignment.TOP;
			else if(CENTER.toString().equalsIgnoreCase(value))
				return VerticalAlignment.CENTER;
			else if(BOTTOM.toString().equalsIgnoreCase(value))
				return VerticalAlignment.BOTTOM;
			else 
				return VerticalAlignment.DEFAULT;
		}
	}	
	
	public final static String LEFT = "left";
	public final static String TOP = "top";
	public final static String RIGHT = "right";
	public final static String BOTTOM = "bottom";
	public final static String CENTER = "center";
	
	HorizontalAlignment horizontal;
	VerticalAlignment vertical;
	
	Gravity()
	{
		horizontal = HorizontalAlignment.DEFAULT;
		vertical = VerticalAlignment.DEFAULT;
	}
	
	/**
	 * A DEFAULT horizontal maps to android's CENTER, which sets both axis centers, and a DEFAULT
	 * vertical adds no bits. So LEFT with DEFAULT gives plain LEFT, and DEFAULT with DEFAULT
	 * centers fully. With DEFAULT and TOP, TOP's bits already contain the vertical-center bit, so
	 * the result is TOP | CENTER_HORIZONTAL.
	 */
	public int getGravity()
	{
		int horizontalGravity, verticalGravity;
		if(horizontal==HorizontalAlignment.LEFT)
			horizontalGravity = android.view.Gravity.LEFT;
		else if(horizontal==HorizontalAlignment.RIGHT)
			horizontalGravity = android.view.Gravity.RIGHT;
		else if(horizontal==HorizontalAlignment.CENTER)
			horizontalGravity = android.view.Gravity.CENTER_HORIZONTAL;
		else 
			horizontalGravity = android.view.Gravity.CENTER;
		
		if(vertical==VerticalAlignment.TOP)
			verticalGravity = android.view.Gravity.TOP;
		else if(vertical==VerticalAlignment.BOTTOM)
			verticalGravity = android.view.Gravity.BOTTOM;
		else if(vertical==VerticalAlignment.CENTER)
			verticalGravity = android.view.Gravity.CENTER_VERTICAL;
		else 
			verticalGravity = 0;
		
		return horizontalGravity | verticalGravity;
	}
	
	@Override
	public String toString()
	{
		// DEFAULT on either axis prints as "center", so a parsed "foo bar" comes back out as
		// "center center".
		String sHorizontal = Gravity.CENTER;
		if(horizontal==HorizontalAlignment.LEFT)
			sHorizontal = Gravity.LEFT;
		else if(horizontal==HorizontalAlignment.RIGHT)
			sHorizontal = Gravity.RIGHT;
		else if(horizontal==HorizontalAlignment.CENTER)
			sHorizontal = Gravity.CENTER;

		String sVertical = Gravity.CENTER;
		if(vertical==VerticalAlignment.TOP)
			sVertical = Gravity.TOP;
		else if(vertical==VerticalAlignment.BOTTOM)
			sVertical = Gravity.BOTTOM;
		else if(vertical==VerticalAlignment.CENTER)
			sVertical = Gravity.CENTER;		
		
		return String.format("%s %s", sHorizontal, sVertical);
	}

	Gravity(HorizontalAlignment horAlign, VerticalAlignment vertAlign)
	{
		this.horizontal = horAlign;
		this.vertical = vertAlign;		
	}
}
