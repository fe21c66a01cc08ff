package com.belrivia.model;

/**
 * Width and height are floats with no unit or range check; both read 0 until set.
 */
public class Dimensions {
	
	private float width;
	private float height;

	/**
	 * @return the height
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * @return the width
	 */
	public float getWidth() {
		return width;
	}
	
	/**
	 * @param height the height to set
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(float width) {
		this.width = width;
	}

}
