/*
 * Stands in for a remote image: the first draw asks the ImageLoader for the url at the given size,
 * passing itself as listener, and later draws forward to the loaded drawable. The result is held
 * softly, so if it is collected the next draw loads it again, while a failure stops further
 * attempts. The loader keeps only a weak reference to this listener, so the drawable must stay
 * reachable elsewhere until the load ends.
 */
package com.garrotor.droid.foxwogx.cache;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.lang.ref.SoftReference;

/**
 * A placeholder drawable used when we need something to put in the drawable slot until the image is loaded!
 */
public class UrlDrawable extends Drawable implements ImageLoadListener {

	private String url;
	private boolean loading = false;
	private boolean failed;

	private ImageLoader loader;

	private SoftReference<Drawable> cachedDrawable = new SoftReference<Drawable>(null);
	private ImageLoadListener callback;
	private int intrinsicWidth = -1;
	private int intrinsicHeight = -1;
	private int gravity = Gravity.FILL;
	private int width = -1;
	private int height = -1;

	public UrlDrawable(ImageLoader loader, String url, int width, int height) {
		this.loader = loader;
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getWidth() {
		return width;
	}

	public boolean isFailed() {
		return failed;
	}

	/**
	 * Counts a failure as loaded so callers can stop waiting; returns false again once the soft
	 * reference has been cleared.
	 */
	public boolean isLoaded() {
		return cachedDrawable.get() != null || failed;
	}

	/**
	 * Draws nothing until loaded. loading is set before calling the loader because a memory cache
	 * hit calls onImageLoaded synchronously, which resets it; without the flag each redraw would
	 * queue the same load.
	 */
	@Override
	public void draw(Canvas canvas) {
		Drawable drawable = cachedDrawable.get();
		if (drawable != null) {
			drawable.draw(canvas);
		} else if (!loading && !failed) {
			loading = true;
			// lazy load image
			loader.loadSizedImage(url, width, height, this);
		}
	}

	/**
	 * -1 until an image arrives, then that image's own height.
	 */
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public void setAlpha(int alpha) {
		// ignored
	}

	/**
	 * Keeps the inner drawable's bounds in step with this one.
	 */
	@Override
	public void setBounds(Rect bounds) {
		Drawable drawable = cachedDrawable.get();
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
		super.setBounds(bounds);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		Drawable drawable = cachedDrawable.get();
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// ignored
	}

	@Override
	public int getOpacity() {
		return 0; // neither opqaue or translucent
	}

	public void setLoadCallback(ImageLoadListener callback) {
		this.callback = callback;
	}

	/**
	 * Resizes this drawable to the image's intrinsic size, copies those bounds to the image and
	 * asks for a redraw; the optional load callback is told last.
	 */
	@Override
	public void onImageLoaded(String url, Drawable drawable) {
		// store as soft reference so it won't hang around for too long.
		cachedDrawable = new SoftReference<Drawable>(drawable);
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).setGravity(gravity);
		}

		// adjust our own bounds according to drawable size
		setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.setBounds(getBounds());
		loading = false;
		// keep track of dynamic sizes
		intrinsicHeight = drawable.getIntrinsicHeight();
		intrinsicWidth = drawable.getIntrinsicWidth();
		invalidateSelf();

		if (callback != null) {
			callback.onImageLoaded(url, drawable);
		}
	}

	/**
	 * Marks the load as failed so draw never retries it.
	 */
	@Override
	public void onImageFailed(String url, Throwable e) {
		loading = false;
		failed = true;
		if (callback != null) {
			callback.onImageFailed(url, e);
		}
	}

	public int getHeight() {
		return height;
	}
}
