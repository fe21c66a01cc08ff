package com.garrotor.droid.adwrapper.v2;

import android.view.View;
import android.view.ViewGroup;

import com.garrotor.droid.ads.common.DetailsScrollView;
import com.garrotor.droid.ads.common.MiddleAdWebView;

/**
 * Simple callback wrapper for DetailsActivity
 */
class ScrollCallback implements DetailsActivity.SimpleCallback
{
	/**
	 * - the gallery adapter that is notified
	 */
	final DetailsActivity.GalleryAdapter galleryAdapter;
	
	/**
	 * - view of View class
	 */
	final View view;
	
	/**
	 * - represents position
	 */
	final int position;
	
	/**
	 * - view of DetailsScrollView class
	 */
	final DetailsScrollView scrollView;
	
	/**
	 * - view of MiddleAdWebView class
	 */
	final MiddleAdWebView middleAdWebView;
	
	/**
	 * - Parameterized group of ViewGroup class
	 */
	final ViewGroup container;
	
	/**
	 * Creates Scroll callback
	 * @param galleryAdapter Represents the GalleryAdapter
	 * @param view Represents the View class view
	 * @param position Represents the position
	 * @param scrollView Represents the DetailsScrollView class view
	 * @param middleAdWebView 	Represents the MiddleAdWebView class view
	 * @param container Represents the Parameterized group of ViewGroup class
	 */
	ScrollCallback(DetailsActivity.GalleryAdapter galleryAdapter, View view, int position, DetailsScrollView scrollView, MiddleAdWebView middleAdWebView, ViewGroup container)
	{
		// All fields are final, so the second step (ScrollCallbackAdapter) places the middle ad
		// into the same views that were captured here.
		this.galleryAdapter = galleryAdapter;
		this.view = view;
		this.position = position;
		this.scrollView = scrollView;
		this.middleAdWebView = middleAdWebView;
		this.container = container;
	}

	/**
	 * Implements onComplete() method
	 */
	@Override
	public void onComplete()
	{
		// First step of a two-step chain. loadSuggestedArticles gets an adapter wrapping this callback.
		// When that adapter completes, it calls setupMiddleAd with this callback's scroll view, ad
		// web view and container.
		galleryAdapter.loadSuggestedArticles(view, position, new ScrollCallbackAdapter(this));
	}
}
