/*
 * Extends the appcompat image view so that an ImageScaleType given to setScalingMode is reapplied
 * each time the view gets a new frame or is laid out. applyScaling measures the content area
 * inside the padding and reads the drawable's bounds. It then either maps the mode onto a platform
 * scale type, or switches to matrix mode and builds a translate-only matrix with
 * computeAlignedMatrix. Until a mode has been set, the view behaves like its parent.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.garrotor.droid.adwrapper.v2.flexibleui.ImageScaleType;

public class CssImageView2 extends AppCompatImageView {

	/**
	 * Stays null until setScalingMode receives a non-null mode; while it is null, applyScaling
	 * returns at once.
	 */
	private ImageScaleType scaleMode = null;

	public CssImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CssImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CssImageView2(Context context) {
		super(context);
	}

	/**
	 * Builds a translation only, with no scaling, so the drawable keeps its own size. Example: a
	 * 100x50 drawable in a 300x150 area gives dx 100, dy 50 for CENTER; dx 0, dy 50 for LEFT; dx
	 * 200, dy 50 for RIGHT.
	 */
	private Matrix computeAlignedMatrix(float width, float height, int viewWidth, int viewHeight, ImageScaleType alignment) {
		// create a new matrix
		final Matrix matrix = new Matrix();
		float dx = 0;
		float dy = 0;

		switch (alignment) {
			case CENTER:
				dx = (viewWidth - width) * 0.5f;
				dy = (viewHeight - height) * 0.5f;
				break;

			case LEFT:
				dy = (viewHeight - height) * 0.5f;
				break;

			case RIGHT:
				dx = viewWidth - width;
				dy = (viewHeight - height) * 0.5f;
				break;

			// other modes get no translation
			default:
				break;
		}

		matrix.postTranslate(dx, dy);

		return matrix;
	}

	private void applyScaling() {
		// if scale mode is null, we don't want to do anything
		if (scaleMode == null)
			return;

		Matrix matrix = getImageMatrix();
		// Padding is subtracted so alignment is measured against the content area, not the whole
		// view.
		final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		// A missing drawable or a zero-sized area ends the method, so no matrix is built before
		// layout has given the view a size.
		if (getDrawable() == null || viewHeight == 0 || viewWidth == 0)
			return;
		final int bmpWidth = getDrawable().getBounds().width();
		final int bmpHeight = getDrawable().getBounds().height();

		switch (scaleMode) {
			case CENTER:
			case LEFT:
			case RIGHT:
				// Matrix scale type is needed for the platform to draw with the image matrix set
				// below.
				setScaleType(ScaleType.MATRIX);
				matrix = computeAlignedMatrix(bmpWidth, bmpHeight, viewWidth, viewHeight, scaleMode);
				break;

			case FIT_CENTER:
				super.setScaleType(ScaleType.FIT_CENTER);

				break;

			case FIT_XY:
				super.setScaleType(ScaleType.FIT_XY);
				break;

			case CENTER_CROP:
				super.setScaleType(ScaleType.CENTER_CROP);
				break;
		}

		// For the fit and crop modes this is the matrix read from the view, so only the three
		// aligned modes change it.
		setImageMatrix(matrix);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		applyScaling();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Runs before the super call and so still sees the previous frame size; onLayout calls
	 * applyScaling again once the new size is in place.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		applyScaling();

		return super.setFrame(l, t, r, b);
	}

	/**
	 * A null mode is ignored, so a mode already set stays in force; a new mode takes effect on the
	 * next frame change or layout.
	 */
	public void setScalingMode(@Nullable ImageScaleType mode) {
		if (mode != null)
			scaleMode = mode;
	}
}
