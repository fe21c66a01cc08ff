/*
 * Plays the configured live-streaming item in a StaticLinkFragment, titled with the live-streaming
 * block's name, beside a breaking-news list and a bottom banner ad. onAfterCreate builds the
 * fragment, the BreakingNewsHandler and the ad view. applyResumeState resumes ads and requests
 * breaking news, and it loads the banner only when firstRun is false. pauseAdPreview pauses the
 * ad, and onDestroyExtra also destroys the handler and stops ad loading. Network changes reach the
 * fragment as visibility changes.
 */
package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.MediationAdView;
import com.garrotor.droid.ads.common.BreakingNewsHandler;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;
import com.garrotor.droid.foxwogx.v2.fragments.StaticLinkFragment;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;

public class LiveStreamingActivity extends BaseActivity
{
	private static final String FRAGMENT_TAG = "LiveStreamingIframeContent";

	private DisplayBlock displayBlock;
	private BreakingNewsHandler breakingNewsController;
	private BaseFragment streamFragment;

	/**
	 * mediation ad view instance
	 */
	private MediationAdView adView;

	private View linkButtonsContainer;

	public static Intent createIntent(Context context)
	{
		return new Intent(context, LiveStreamingActivity.class);
	}

	@Override
	protected void onDestroyExtra()
	{
		super.onDestroyExtra();
		breakingNewsController.destroy();
		//stop loading other parts of ad
		adView.stopLoading();
	}

	@Override
	protected void pauseAdPreview()
	{
		super.pauseAdPreview();
		adView.pauseAds();
	}

	public View getLinkButtonsContainer()
	{
		return linkButtonsContainer;
	}

	/**
	 * This delegates to the handler, so it works only after onAfterCreate has created it.
	 */
	public DisplayBlock getFirstDisplayBlock()
	{
		return breakingNewsController.getFirstDisplayBlock();
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState)
	{
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.weather_activity);
		// The copy without children supplies the title and is the block passed to loadBannerAd.
		displayBlock = VerveApplication.getInstance().getConfigManager().getLiveStreamingBlock().getBlock().copyWithoutChildren();
		//check if stream fragment is already added
		streamFragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		// A fragment restored under the tag is reused, or reattached if detached, so recreation
		// never adds a second stream fragment.
		if (streamFragment == null)
		{
			// The fragment shows the live-streaming item's content.
			streamFragment = StaticLinkFragment.newInstance(VerveApplication.getInstance().getConfigManager().getLiveStreamingItem().getContent());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, streamFragment, FRAGMENT_TAG).commit();
		}
		else
		{
			if (streamFragment.isDetached())
				getSupportFragmentManager().beginTransaction().attach(streamFragment).commit();
		}

		((WeatherIconView)findViewById(R.id.weatherIcon)).setVisibility(View.GONE);
		linkButtonsContainer = findViewById(R.id.link_buttons_container);
		linkButtonsContainer.setVisibility(View.VISIBLE);

		String title = displayBlock.getName();
		((TextView)findViewById(R.id.textLeft)).setText(title);
		((CssImageButton)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Must exist before applyResumeState calls requestBreakingNews and before
		// getFirstDisplayBlock reads from it.
		breakingNewsController = new BreakingNewsHandler(this, findViewById(R.id.weatherActivityRootView), R.id.recyclerViewBreakingNews, null);

		//configure mediation view
		adView = (MediationAdView)findViewById(R.id.adview_bottom);
	}

	@Override
	protected void applyResumeState(boolean firstRun)
	{
		super.applyResumeState(firstRun);

		// resume the ad
		adView.resumeAds();

		breakingNewsController.requestBreakingNews();
		// On the first run the banner is only resumed here, not loaded.
		if (!firstRun)
		{
			// load the adnetwork bottom view ad
			adView.loadBannerAd(displayBlock, null, null);
		}

	}

	@Override
	public void onNetworkChanged(boolean isConnected)
	{
		// Connectivity is passed on as the fragment's visibility. This assumes onAfterCreate has
		// already assigned streamFragment.
		streamFragment.onVisibilityChanged(isConnected);
	}

	@Override
	protected boolean shouldShowOverlay()
	{
		return true;
	}
}
