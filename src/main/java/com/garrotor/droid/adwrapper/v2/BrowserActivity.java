package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.fragments.StaticLinkFragment;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;

/**
 * Activity that is responsible to show only one URL with no customizations
 */
public class BrowserActivity extends BaseActivity
{
	/**
	 * Tag for finding the fragment again after the activity is recreated, so a restored fragment
	 * is reused and not added a second time.
	 */
	private static final String FRAGMENT_TAG = "urlcontent";

	/**
	 * Used to communicate the title field of the activity
	 */
	private static final String EXTRA_TITLE = "title"; //$NON-NLS-1$

	/**
	 * Used to communicate the url field of the activity
	 */
	private static final String EXTRA_URL = "url"; //$NON-NLS-1$

	private StaticLinkFragment contentFragment;

	/**
	 * the url that shall be shown in this activity
	 */
	private String url;
	
	private View linkButtonsContainer;

	/**
	 * Creates the intent that can be used to launch the BrowserActivity
	 * 
	 * @param title
	 *        String title of receiving activity
	 * @param url
	 *        String URL to show
	 * @param returnContext
	 *        Context used to create the intent
	 * @return an intent that can be used with startActivity(intent) that will launch this activity passing all the parameters that are required for this activity to work
	 */
	public static Intent createIntent(String title, String url, Context returnContext)
	{
		// The title and URL extras are read back in onAfterCreate under these same keys.
		Intent intent = new Intent(returnContext, BrowserActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		return intent;
	}

	public View getLinkButtonsContainer()
	{
		return linkButtonsContainer;
	}

	public String getUrl()
	{
		return url;
	}

	@Override
	public Object getCustomService(String name)
	{
		// Returns null until onAfterCreate has assigned the fragment.
		return contentFragment != null ? contentFragment.getCustomService(name) : null;
	}

	@Override
	public void onBackPressed()
	{
		// Back only finishes when the fragment took no back step itself. contentFragment is
		// assigned in onAfterCreate, so this relies on that having run.
		if (!contentFragment.handleBack())
			finish();
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState)
	{
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		url = getIntent().getStringExtra(EXTRA_URL);

		//extract fragment
		contentFragment = (StaticLinkFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		// No fragment with this tag is registered, so create and add one. Otherwise the fragment
		// the manager restored is used.
		if (contentFragment == null)
		{
			contentFragment = new StaticLinkFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, contentFragment, FRAGMENT_TAG).commit();
		}
		else
		{
			if (contentFragment.isDetached())
				getSupportFragmentManager().beginTransaction().attach(contentFragment).commit();
		}
		((TextView)findViewById(R.id.textLeft)).setText(title);
		((CssImageButton)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		((WeatherIconView)findViewById(R.id.weatherIcon)).setVisibility(View.GONE);
		// Kept in a field because getLinkButtonsContainer returns it. The lookup must come after
		// setContentView.
		linkButtonsContainer = findViewById(R.id.link_buttons_container);
		linkButtonsContainer.setVisibility(View.VISIBLE);
		VerveApplication.getInstance().getConfigManager().onSplashBlockOpened(null, this);
	}

	@Override
	protected boolean shouldShowOverlay()
	{
		return true;
	}

}
