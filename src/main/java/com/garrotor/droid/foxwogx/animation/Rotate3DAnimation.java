/*
 * Base for the flip animations: each runs for 600 ms at constant speed, and initialize places the
 * pivot at the view's centre and sets a depth of 85 that the subclasses use as their peak rotation
 * in degrees.
 */
package com.garrotor.droid.foxwogx.animation;

import android.graphics.Camera;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * Base class for any 3D rotation animation. 
 */
public class Rotate3DAnimation extends Animation {

	protected float pivotX;
	protected float pivotY;
    private double depth;
	protected Camera camera;

	public Rotate3DAnimation() {
		super();
		setDuration(600);
		setFillAfter(false);
		setInterpolator(new LinearInterpolator());
	}

	@Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // For a 400 by 200 view the pivot is (200, 100).
        pivotX = width /2f;
        pivotY = height/2f;
        camera = new Camera();
        depth = 85;
    }

    protected double getDepth() {
        return depth;
    }
}
