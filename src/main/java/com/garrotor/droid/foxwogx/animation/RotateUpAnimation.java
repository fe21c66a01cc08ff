package com.garrotor.droid.foxwogx.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * An Animation the rotates upward and around the x axis. The rotation axes 
 * go through the middle of the layout.
 */
public class RotateUpAnimation extends Rotate3DAnimation {

	@Override
	protected void applyTransformation(float iTime, Transformation t) {
		super.applyTransformation(iTime, t);

        double iTimeInDegrees = iTime * Math.PI;
        // degrees = depth × time: 0, then 42.5 halfway, then 85. The shift grows from 0 to pivotY,
        // half the view's height.
        float degrees = (float) (getDepth() * iTimeInDegrees / Math.PI);

		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, iTime * pivotY, 0);
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
