package com.garrotor.droid.foxwogx.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * Rotates the layout downward and around the x axis. The rotation axes 
 * go through the bottom of the layout.
 */
public class BottomRotateDownAnimation extends Rotate3DAnimation {

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

        double interpolationInDegrees = interpolatedTime * Math.PI;
        // Math.PI cancels, so degrees = -depth × time: 0 at the start, -42.5 halfway, -85 at the
        // end.
        float degrees = (float) (-getDepth() * interpolationInDegrees / Math.PI);

		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, -interpolatedTime * pivotY, 0);
		camera.rotateX(degrees);
		camera.translate(0, -interpolatedTime * pivotY, 0);
		camera.getMatrix(matrix);
		camera.restore();
		// The origin is moved to the view center before the camera transform and back after it, so
		// the rotation acts around the center.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
