/*
 * Pages through the screenshots full screen, starting at the position passed to createIntent. The
 * current page is saved when the preview pauses and restored after the adapter reloads on resume,
 * so returning keeps the user's page rather than the original tap.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

public class AdPreviewScreenShotsPagerActivity extends BaseActivity {

	private final static String INIT_POSITION_KEY = "AdPreviewScreenShotsPagerActivity.initPosition";

	private ViewPager viewPager;
	private ScreenShotPagerAdapter pagerAdapter;
	private int initPosition;

	public static Intent createIntent(Context context, int position) {
		Intent intent = new Intent(context, AdPreviewScreenShotsPagerActivity.class);
		intent.putExtra(INIT_POSITION_KEY, position);
		return intent;
	}

	@Override
	protected void pauseAdPreview() {
		super.pauseAdPreview();
		// Overwrites the intent's start position so that applyResumeState returns to the page last
		// shown.
		initPosition = viewPager.getCurrentItem();
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState)
	{
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.ad_preview_screenshot_viewpager_activity);

		// Falls back to the first page when the extra is absent.
		initPosition = getIntent().getIntExtra(INIT_POSITION_KEY, 0);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		pagerAdapter = new ScreenShotPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		TextView title = (TextView)findViewById(R.id.textLeft);
		title.setText(getString(R.string.ad_preview_screenshots));

		CssImageButton backButton = (CssImageButton)findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void applyResumeState(boolean isFirstAppear) {
		super.applyResumeState(isFirstAppear);

		// Reloading first lets setCurrentItem apply to the refreshed page count, and ViewPager
		// clamps a position past the end.
		pagerAdapter.reload();

		viewPager.setCurrentItem(initPosition);
	}
}
