/*
 * A bitmap drawable that places its bitmap according to an ImageScaleType. Each bounds change
 * makes onBoundsChange build a matrix from the bitmap size and the bounds size, and draw then
 * paints the bitmap through that matrix. While no matrix exists, drawing falls back to the normal
 * BitmapDrawable behaviour. A null mode given to the constructor leaves the default of CENTER.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.Nullable;

import com.garrotor.droid.adwrapper.v2.flexibleui.ImageScaleType;

class ScalingBitmapDrawable extends BitmapDrawable {
	
	private ImageScaleType scaleMode = ImageScaleType.CENTER;
	/**
	 * Stays null until the first bounds change that finds a bitmap; it is rebuilt from scratch on
	 * each later change.
	 */
	private Matrix matrix;
		
	ScalingBitmapDrawable(Resources res, Bitmap bitmap, @Nullable ImageScaleType scaleType) {
		super(res, bitmap);

		if (scaleType != null)
			scaleMode = scaleType;

		// if null, don't apply the matrix, super's draw will be called from draw()
		matrix = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// if matrix is not null, we created it in onBoundsChange() - otherwise super (getBounds())
		if (matrix != null)
			canvas.drawBitmap(getBitmap(), matrix, null);
		else
			super.draw(canvas);
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		// if scale mode is null, don't mess with it
		if (scaleMode == null) {
			super.onBoundsChange(bounds);
			return;
		}
		
		final Bitmap bitmap = getBitmap();
		
		// if bitmap is null, don't even try to do anything
		if (bitmap == null) {
			super.onBoundsChange(bounds);
			return;
		}

		// create a new matrix
		matrix = new Matrix();
		
		// image rectangle
		final RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final float imageWidth = imageRect.width();
		final float imageHeight = imageRect.height();
		
		final int viewWidth = bounds.width();
		final int viewHeight = bounds.height();

		// CENTER_CROP goes through applyAlignment together with the pure alignment modes, because
		// the covering scale is computed there.
		switch (scaleMode) {
			case CENTER:
			case CENTER_CROP:
			case LEFT:
			case RIGHT:
				applyAlignment(imageWidth, imageHeight, viewWidth, viewHeight, scaleMode);
				break;
				
			case FIT_CENTER:
				applyFitCenter(imageWidth, imageHeight, viewWidth, viewHeight);
				break;
				
			case FIT_XY:
			{
				// Each axis is scaled on its own, so the aspect ratio is not kept; e.g. a 100x50
				// bitmap in 300x300 bounds gets scales 3 and 6.
				final float scaleX = (float) viewWidth / imageWidth;
				final float scaleY = (float) viewHeight / imageHeight;
				matrix.setScale(scaleX, scaleY);
				break;
			}
		}
	}
	
	/**
	 * Picks the smaller of the two scales so the whole bitmap fits, then centres it. Example: a
	 * 200x100 bitmap in 100x100 bounds: 200*100 > 100*100, so scale is 0.5, the scaled image is
	 * 100x50, and dx is 0, dy is 25.
	 */
	private void applyFitCenter(float imageWidth, float imageHeight, int viewWidth, int viewHeight) {
		float scale;
		if (imageWidth * viewHeight > imageHeight * viewWidth)
			scale = (float) viewWidth / imageWidth;
		else
			scale = (float) viewHeight / imageHeight;

		float dx;
		float dy;
		
		dx = (viewWidth - (imageWidth * scale)) * 0.5f;
		dy = (viewHeight - (imageHeight * scale)) * 0.5f;
		
		// The scale is set before the translation is post-concatenated, so dx and dy are in bounds
		// pixels, not bitmap pixels.
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);
	}
	
	/**
	 * The comparison here picks the larger scale, the one that covers the bounds, but only
	 * CENTER_CROP uses it; the other modes move the bitmap at its own size. Example: a 200x100
	 * bitmap in 100x100 bounds gives scale 1, so CENTER_CROP shifts by dx -50, dy 0.
	 */
	private void applyAlignment(float imageWidth, float imageHeight, int viewWidth, int viewHeight, ImageScaleType alignMode) {
		float scale;
		if (imageWidth * viewHeight > imageHeight * viewWidth)
			scale = (float) viewHeight / imageHeight;
		else
			scale = (float) viewWidth / imageWidth;
		
		float dx = 0;
		float dy = 0;
		
		switch (alignMode) {
			case CENTER:
				dx = (viewWidth - imageWidth) * 0.5f;
				dy = (viewHeight - imageHeight) * 0.5f;
				break;
				
			case LEFT:
				dy = (viewHeight - imageHeight) * 0.5f;
				break;
				
			case RIGHT:
				dx = viewWidth - imageWidth;
				dy = (viewHeight - imageHeight) * 0.5f;
				break;
				
			case CENTER_CROP:
				dx = (viewWidth - (imageWidth * scale)) * 0.5f;
				dy = (viewHeight - (imageHeight * scale)) * 0.5f;
				matrix.setScale(scale, scale);
				break;
				
			default:
				break;
		}

		// Applied after any setScale, so for CENTER_CROP the shift is in bounds pixels; for the
		// other modes the matrix is a pure translation.
		matrix.postTranslate(dx, dy);
	}
}
