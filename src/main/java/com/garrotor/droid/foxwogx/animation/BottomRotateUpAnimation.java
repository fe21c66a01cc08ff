package com.garrotor.droid.foxwogx.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * Rotates the layout upward and around the x axis. The rotation axes 
 * go through the bottom of the layout.
 */
public class BottomRotateUpAnimation extends Rotate3DAnimation {

	@Override
	protected void applyTransformation(float iTime, Transformation t) {
		super.applyTransformation(iTime, t);

		double iTimeInDegrees = (1.0f - iTime) * Math.PI;
		// This runs in reverse: degrees = -depth × (1 - time), going from -85 to 0. The shift
		// -pivotY + time × pivotY goes from -pivotY to 0.
		float degrees = (float) (-getDepth() * iTimeInDegrees / Math.PI);

		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, -pivotY + iTime * pivotY, 0);
		camera.rotateX(degrees);
		camera.translate(0, -pivotY + iTime * pivotY, 0);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
