package com.garrotor.advert.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that resizes itself to match a specified aspect ratio.
 */
public class AspectRatioFrameLayout extends FrameLayout {

	/** The aspect ratio that this {@link AspectRatioFrameLayout} should satisfy. */
	private float aspectRatio;

	/**
	 * {@inheritDoc}
	 */
  public AspectRatioFrameLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// A ratio of 0 means unset, so the parent's measurement is kept.
		if (aspectRatio == 0) {
			// Aspect ratio not set.
			return;
		}

		int width;
		int height;
		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();

		float viewAspectRatio = (float)viewWidth / viewHeight;
		// For example, a target of 16/9 (about 1.778) on a 1000x1000 view gives 0.778. That is
		// above 0, so the width is kept and the height becomes 562.
		float aspectDeformation = aspectRatio / viewAspectRatio - 1;
		// Differences within 1% keep the current size.
		if (Math.abs(aspectDeformation) <= 0.01f) {
			// We're within the allowed tolerance.
			return;
		}
    if (aspectDeformation > 0) {
			width = viewWidth;
			height = (int) (width / aspectRatio);
		} else {
			height = viewHeight;
			width = (int) (height * aspectRatio);
		}

		// Measures again with the exact corrected size.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * Set the aspect ratio that this {@link AspectRatioFrameLayout} should
	 * satisfy.
	 * 
	 * @param widthHeightRatio
	 *            The width to height ratio.
	 */
	public void setAspectRatio(float widthHeightRatio) {
		// Layout is requested only when the ratio actually changes.
		if (aspectRatio != widthHeightRatio) {
			aspectRatio = widthHeightRatio;
			requestLayout();
		}
	}

  public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
