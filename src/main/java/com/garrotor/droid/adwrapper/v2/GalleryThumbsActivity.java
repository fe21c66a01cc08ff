package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.MediationAdView;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.managers.ManagedBlock;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.fragments.GalleryThumbsFragment;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;

/**
 * Activity that is responsible to show gallery in Thumbnail view
 */
@Deprecated
public class GalleryThumbsActivity extends BaseActivity
{
    /**
     * Used to communicate the position within the blocks array of the activity. an integer that specifies the position of the block in the blocks array.
     */
    private static final String EXTRA_ITEM_POSITION = "GalleryThumbsActivity.ContentItemPosition"; //$NON-NLS-1$

    /**
     * Tag used to find the gallery fragment after recreation, so a second one is not added.
     */
    private static final String FRAGMENT_TAG = "galleryfragment";

    private int itemPosition;
    private ManagedBlock cacheIdProvider;

    /**
     * mediation ad view instance
     */
    private MediationAdView adView;

    private GalleryThumbsFragment galleryFragment;

	private WeatherIconView weatherIcon;

    @Override
    protected void onDestroyExtra()
    {
        // adView is assigned in onAfterCreate. This and the pause and resume hooks rely on that
        // having run.
        super.onDestroyExtra();
        // stop loading other parts of ad
        adView.stopLoading();
    }

    /**
     * Creates the intent that can be used to launch the GalleryThumbsActivity
     * 
     * @param position
     *        int position of displayblock
     * @return an intent that can be used with startActivity(intent) that will launch this activity passing all the parameters that are required for this activity to work
     */
    public static Intent createIntent(int position, String intentId, Context returnContext)
    {
        Intent intent = new Intent(returnContext, GalleryThumbsActivity.class);
        intent.putExtra(EXTRA_ITEM_POSITION, position);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", intentId);
        
        return intent;
    }

    @Override
    protected void pauseAdPreview()
    {
        super.pauseAdPreview();

        // pause the ad if necessary
        adView.pauseAds();
    }

    @Override
    protected void applyResumeState(boolean firstRun)
    {
        super.applyResumeState(firstRun);

        // resume the ad
        adView.resumeAds();

		// The weather provider is refreshed on every resume, including the first.
		weatherIcon.refreshProvider();

        // On the first run this method neither reports a view nor loads a banner. Both happen only
        // on later resumes.
        if (!firstRun)
        {
            // Retrieve the block and item object
        	ContentApiManager.BlockContent blockContent = cacheIdProvider.load();
            DisplayBlock block = blockContent.getBlock();
            // itemPosition must be a valid index into the block's items. Otherwise get throws.
            ContentItem item = blockContent.getItems().get(itemPosition);
            // report that the user viewed the item
            VerveApplication.getInstance().getConfigManager().reportThumbView(block, item);
            // Now we let the configuration manager know that splash block has been opened
            VerveApplication.getInstance().getConfigManager().onSplashBlockOpened(block, this);

            GalleryThumbsFragment gallery = galleryFragment;
            // Without a fragment the ad is loaded with a null placeholder.
            View adPlaceholder = gallery != null ? gallery.getAdPlaceholder() : null;

            // load the ad
            adView.loadBannerAd(block, null, adPlaceholder);
        }
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState)
    {
        super.onAfterCreate(savedInstanceState);
        setContentView(R.layout.gallery_thumbs_activity);

        cacheIdProvider = new ManagedBlock() {
			@Override
			public String getCacheId() {
				return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
			}
        };
        
        // Defaults to 0 when the extra is absent.
        itemPosition = getIntent().getIntExtra(EXTRA_ITEM_POSITION, 0);
        //extract fragment
		galleryFragment = (GalleryThumbsFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (galleryFragment == null)
		{
			// The fragment receives the same position and cache id, so it resolves the same block
			// as this activity.
			galleryFragment = GalleryThumbsFragment.newInstance(itemPosition, cacheIdProvider.getCacheId());
	        getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, galleryFragment, FRAGMENT_TAG).commit();
		}
		else
		{
			if (galleryFragment.isDetached())
				getSupportFragmentManager().beginTransaction().attach(galleryFragment).commit();
		}
   
        ((TextView)findViewById(R.id.textLeft)).setText(getResources().getString(R.string.story_media));
        ((CssImageButton)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        weatherIcon = (WeatherIconView)findViewById(R.id.weatherIcon);
        weatherIcon.setIntentMode(0);

        
        //configure mediation view
        adView = (MediationAdView)findViewById(R.id.adview_bottom);

        // The block behind the cache id is bound to the flexible UI once, at creation.
        DisplayBlock block = cacheIdProvider.load().getBlock();
        VerveApplication.getInstance().getFlexibleUi().bindBlock(this, block);
    }

}
