package com.garrotor.droid.foxwogx.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * An Animation the rotates downward and around the x axis. The rotation axes 
 * go through the middle of the layout.
 */
public class RotateDownAnimation extends Rotate3DAnimation {

	@Override
	protected void applyTransformation(float iTime, Transformation t) {
		super.applyTransformation(iTime, t);

        float iTimeInverse = 1.0f - iTime;
        double iTimeInDegrees = iTimeInverse * Math.PI;
        // degrees = depth × (1 - time), going from 85 at the start to 0 at the end. The shift
        // shrinks from pivotY to 0 along with it.
        float degrees = (float) (getDepth() * iTimeInDegrees / Math.PI);

		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, iTimeInverse * pivotY, 0);
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
