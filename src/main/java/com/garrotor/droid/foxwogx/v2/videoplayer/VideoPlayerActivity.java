/*
 * Full-screen activity that hosts a video player fragment and answers BaseAdActivity's queries
 * from that fragment's state and the stream parameters. Launch data arrives as createIntent extras
 * and is saved and restored under the same keys. On first creation the fragment is added only once
 * the ad id task reports, because its factory needs the limited-ad-tracking flag. After
 * recreation, the restored fragment is found by container id and given this activity as callback
 * again. onNativePlayerFallback replaces the fragment with a new one built with the fallback
 * argument set.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.adwrapper.v2.AdIdTask;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.BaseAdActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

public class VideoPlayerActivity extends BaseAdActivity implements BaseVideoFragment.FragmentCallback
{

	/**
	 * Each key serves both as an intent extra in createIntent and as a saved-state entry, so the
	 * two paths must use the same keys.
	 */
	private static final String CONTENT_ITEM_KEY = "content_item";

	private static final String DISPLAY_BLOCK_KEY = "display_block";

	private static final String IS_FALLBACK_KEY = "VideoPlayerActivity.isFallback";

	private static final String IS_STORY_MEDIA_KEY = "is_story_media";

	private static final String MEDIA_ITEM_KEY = "media_item";

	private static final String SWIPE_POS_KEY = "swipe_pos";

	private static final String VIDEO_PARAMS_KEY = "video_params";

	private boolean isFallback;

	/**
	 * Required: onAfterCreate throws when the intent carries none, and the getters below use it
	 * without a null check.
	 */
	private VideoPlayerParams params;

	private VideoPlayerFragment playerFragment;

	private DisplayBlock displayBlock = null;
	private ContentItem contentItem = null;
	private MediaItem mediaItem = null;
	/**
	 * The default of 1 matches the fallback used when reading the extra or the saved state.
	 */
	private int swipePosition = 1;
	private boolean isStoryMedia = false;

	@Override
	public String getAdKeyword()
	{
		return params.getSubtitle();
	}

	/**
	 * Returns the fragment's playback position widened to float, or 0 before a fragment exists.
	 */
	@Override
	public float getVerticalRatio()
	{
		return playerFragment != null ? playerFragment.getPlaybackPosition() : 0;
	}

	/**
	 * Returns the fragment's buffered percent, or 0 before a fragment exists.
	 */
	@Override
	public float getHorizontalRatio()
	{
		return playerFragment != null ? playerFragment.getBufferedPercent() : 0;
	}

	/**
	 * A 0x0 point stands for no fragment yet.
	 */
	@Override
	public Point getMinSize()
	{
		return playerFragment != null ? playerFragment.getVideoSize() : new Point(0, 0);
	}

	@Override
	public String getAdUnitId()
	{
		return params.getTitle();
	}

	@Override
	public String getContentUrl()
	{
		return params.getUrl();
	}

	/**
	 * Returns the fragment's screen size, or 0x0 before a fragment exists.
	 */
	@Override
	public Point getMaxSize()
	{
		return playerFragment != null ? playerFragment.getScreenSize() : new Point(0, 0);
	}

	/**
	 * True only for HLS streams, as decided by VideoPlayerParams.
	 */
	@Override
	public boolean isFullScreen()
	{
		return params.isHls();
	}

	/**
	 * True only once a fragment exists and reports its player ready.
	 */
	@Override
	public boolean isLandscape()
	{
		return playerFragment != null && playerFragment.isPlayerReady();
	}

	/**
	 * Writes every field that onAfterCreate restores, including params, so the activity can
	 * rebuild its state after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean(IS_FALLBACK_KEY, isFallback);
		outState.putParcelable(DISPLAY_BLOCK_KEY, displayBlock);
		outState.putParcelable(CONTENT_ITEM_KEY, contentItem);
		outState.putParcelable(MEDIA_ITEM_KEY, mediaItem);
		outState.putInt(SWIPE_POS_KEY, swipePosition);
		outState.putBoolean(IS_STORY_MEDIA_KEY, isStoryMedia);
		outState.putParcelable(VIDEO_PARAMS_KEY, params);
	}

	@Override
	protected void handleManagerEvent(PageViewTracker.VideoPlayEvent event)
	{
		VerveApplication.getInstance().getConfigManager().reportVideoPlay(params.getUrl(), displayBlock, contentItem, mediaItem, isStoryMedia, swipePosition, event);
	}

	/**
	 * The transition extra is stored as the enum constant's name string, not as the enum itself.
	 */
	public static Intent createIntent(VideoPlayerParams params, Context context, DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int swipePosition, boolean isStoryMedia)
	{
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(VIDEO_PARAMS_KEY, params);
		intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_NO_TRANSITION.name());
		intent.putExtra(DISPLAY_BLOCK_KEY, displayBlock);
		intent.putExtra(CONTENT_ITEM_KEY, contentItem);
		intent.putExtra(MEDIA_ITEM_KEY, mediaItem);
		intent.putExtra(SWIPE_POS_KEY, swipePosition);
		intent.putExtra(IS_STORY_MEDIA_KEY, isStoryMedia);

		return intent;
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState)
	{
		super.onAfterCreate(savedInstanceState);

		setContentView(R.layout.video_player_activity);

		Intent intent = getIntent();
		if (intent != null)
		{
			// Without params the activity cannot play anything, so creation fails at once.
			params = intent.getParcelableExtra(VIDEO_PARAMS_KEY);
			if (params == null)
			{
				throw new IllegalStateException("Params are not set.");
			}

			displayBlock = intent.getParcelableExtra(DISPLAY_BLOCK_KEY);
			contentItem = intent.getParcelableExtra(CONTENT_ITEM_KEY);
			mediaItem = intent.getParcelableExtra(MEDIA_ITEM_KEY);
			swipePosition = intent.getIntExtra(SWIPE_POS_KEY, 1);
			isStoryMedia = intent.getBooleanExtra(IS_STORY_MEDIA_KEY, false);
		}

		// Go completely full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The fragment is created only on a first launch. After recreation the fragment manager
		// has already restored the fragment into the container.
		if (savedInstanceState == null)
		{
			startTask(new AdIdTask.AdIdCallback()
			{
				@Override
				public void onAdIdReady(AdIdTask.AdIdInfo adIdInfo)
				{
					// Runs after the ad id lookup, since newInstance needs
					// adIdInfo.limitAdTracking.
					FragmentManager fm = getSupportFragmentManager();

					playerFragment = BaseVideoFragment.newInstance(params, false, false, adIdInfo.limitAdTracking);
					((BaseVideoFragment) playerFragment).setCallback(VideoPlayerActivity.this);
					// If the activity is finishing or paused by the time the ad id arrives,
					// nothing is committed and the activity finishes. A fragment commit after
					// state has been saved would throw.
					if (playerFragment != null && !isFinishing() && !isPaused())
					{
						// Commit the player fragment
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.add(R.id.video_player_placeholder, playerFragment);
						transaction.commit();
					}
					else
					{
						VerveLogger.warn("Could not show live stream - init error!");
						finish();
					}
				}
			});
		}

		// Saved values overwrite the intent values read above, params included.
		if (savedInstanceState != null)
		{
			isFallback = savedInstanceState.getBoolean(IS_FALLBACK_KEY);
			displayBlock = savedInstanceState.getParcelable(DISPLAY_BLOCK_KEY);
			contentItem = savedInstanceState.getParcelable(CONTENT_ITEM_KEY);
			mediaItem = savedInstanceState.getParcelable(MEDIA_ITEM_KEY);
			swipePosition = savedInstanceState.getInt(SWIPE_POS_KEY, 1);
			isStoryMedia = savedInstanceState.getBoolean(IS_STORY_MEDIA_KEY, false);
			params = savedInstanceState.getParcelable(VIDEO_PARAMS_KEY);

			// This is a new activity instance, so the restored fragment is given it as callback
			// again.
			playerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.video_player_placeholder);
			if (playerFragment != null)
			{
				((BaseVideoFragment) playerFragment).setCallback(this);
			}
		}
	}

	@Override
	public void onNativePlayerFallback(BaseActivity context)
	{
		// Swaps only when this activity is not finishing and the activity passed in is not paused.
		if (!isFinishing() && !context.isPaused())
		{
			// The old fragment's ad tracking flag is reused, so the replacement does not wait for
			// a new ad id.
			boolean isLAT = ((BaseVideoFragment) playerFragment).isLimitedAdTracking();

			// Remove old player fragment
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().remove(playerFragment).commit();
			// The removal runs now, so the container is empty before the new fragment is added.
			fm.executePendingTransactions();

			// Create a new player fragment
			playerFragment = BaseVideoFragment.newInstance(params, false, true, isLAT);
			((BaseVideoFragment) playerFragment).setCallback(this);
			// The replacement uses the same params, with the third newInstance argument true where
			// first launch passes false. It is attached at once by executePendingTransactions.
			fm.beginTransaction().add(R.id.video_player_placeholder, playerFragment).commit();
			fm.executePendingTransactions();
		}
	}

}
