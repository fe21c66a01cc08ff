/*
 * Hosts the app's main screen: a sliding side menu, a content pane whose fragment is chosen from
 * the current display block, a top bar that switches to a search field, a breaking-news bar and a
 * bottom banner ad. Navigation state lives in selectedBlock, menuActiveBlock and their forward and
 * back stacks, which the tree-walking restore and select methods rebuild; getCurrentBlock reads
 * that state, and showCurrentFragment turns it into a new content fragment and then refreshes the
 * title, breaking news and ads. The paused flag is set in onPauseExtra and cleared in
 * applyResumeState. While it is set, content and hierarchy refreshes are recorded as pending and
 * run on resume. Launch intents carry push, video or recovery extras, which onAfterCreate handles
 * in a fixed priority before it builds the fragments.
 */
package com.garrotor.droid.adwrapper.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.garrotor.capi.BlockListener;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DataListener;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.ErrorCodes;
import com.garrotor.capi.Lifecycle;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.capi.SearchRequest;
import com.garrotor.capi.SearchResult;
import com.garrotor.capi.SettingsBase;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.MediationAdView;
import com.garrotor.droid.foxwogx.animation.AnimRelativeLayout;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.BreakingNewsHandler;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.pushnotifications.PushHandler;
import com.garrotor.droid.foxwogx.pushnotifications.PushNavigationHandler;
import com.garrotor.droid.foxwogx.v2.accuweather.AccuWeatherFragment;
import com.garrotor.droid.foxwogx.v2.adpreview.AdPreviewParametersActivity;
import com.garrotor.droid.foxwogx.v2.device.DeviceFlags;
import com.garrotor.droid.foxwogx.v2.diagnostics.EventLoggerActivity;
import com.garrotor.droid.adwrapper.v2.flexibleui.NewsListFragment;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssEditText;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.flexibleui.diagnostics.CSSDiagnosticsActivity;
import com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.ToolbarView;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;
import com.garrotor.droid.foxwogx.v2.fragments.BlockListFragment;
import com.garrotor.droid.foxwogx.v2.fragments.SideMenuFragment;
import com.garrotor.droid.foxwogx.v2.fragments.StaticLinkFragment;
import com.garrotor.droid.foxwogx.v2.fragments.SubmitStoryFragment;
import com.garrotor.droid.foxwogx.v2.paywall.verve.PaywallLoginHandler;
import com.garrotor.droid.foxwogx.v2.paywall.verve.ProtectedContentFragment;
import com.garrotor.droid.foxwogx.v2.paywall.verve.VervePaywallActivity;
import com.garrotor.droid.foxwogx.v2.qapreview.QAPreviewActivity;
import com.garrotor.droid.foxwogx.v2.paywall.LoginProvider;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerParams;
import com.garrotor.droid.foxwogx.v2.wdt.forecast.WDTForecastFragment;
import com.garrotor.droid.foxwogx.v2.weather.WeatherFragment;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecastFragment;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiRadarFragment;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiRadarParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The activity registers itself as the config manager's Lifecycle on create and on resume, and
 * clears that registration on pause; as panel listener it only reacts to the menu closing.
 */
public class NavigationActivity extends BaseActivity implements Lifecycle, SlidingPaneLayout.PanelSlideListener
{
	/**
	 * Registered in applyResumeState and unregistered in onPauseExtra, so a
	 * REFRESH_BREAKING_NEWS_BAR_ACTION broadcast refreshes the bar only while the activity is
	 * resumed.
	 */
	private class RefreshBreakingNewsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			VerveLogger.log("Broadcast received - refresh breaking news bar!");
			updateBreakingNewsBar();
		}
	}

	/**
	 * Request code for the settings screen; handleActivityResult picks its branch by this code
	 * together with the result code.
	 */
	private static final int SETTINGS_REQUEST_CODE = 1310;

	/**
	 * Fragment manager tags; onAfterCreate first looks fragments up by tag so that a recreated
	 * activity reattaches the existing menu and content instead of adding second copies.
	 */
	public static final String MENU_TAG = "menu";
	public static final String CONTENT_TAG = "content";

	/**
	 * Tags given to weather fragments by createContentFragment; the tag in use is kept in
	 * currentFragmentTag and reused for the fragment lookup in onAfterCreate.
	 */
	private static final String WDT_FRAGMENT_TAG = "TAG_WDT_FRAGMENT";
	private static final String ACCU_FRAGMENT_TAG = "TAG_ACCU_FRAGMENT";
	private static final String WSI_FORECAST_TAG = "WSI_FORECAST";

	/**
	 * Read from the launching intent by openSplashScreen and copied onto the splash restart intent
	 * so the push message id survives a restart.
	 */
	public static final String RICH_PUSH_MESSAGE_ID_EXTRA = "NotificationRoutingActivity.RichPushMessageId";

	public static final String OPEN_RICH_PUSH_EXTRA = "NavigationActivity.OpenRichPushNotification";

	/**
	 * Set by createVideoIntent; onAfterCreate plays the URL and removes this flag from the intent,
	 * so a later openSplashScreen no longer forwards it.
	 */
	public static final String PLAY_VIDEO_FROM_PUSH_EXTRA = "NavigationActivity.playVideoFromPushNotification";
	public static final String VIDEO_URL_EXTRA = "NavigationActivity.videoUrl";

	/**
	 * Bundle keys written in onAfterSave and read back in onAfterCreate; the RECOVER keys below
	 * are intent extras used by the recover intents and by openSplashScreen instead.
	 */
	private static final String WDT_TAB_SAVED_STATE_KEY = "WDTTabSavedState";
	private static final String SAVED_STATE_FRAGMENT_KEY = "saved_state_fragment_key";
	private static final String MENU_ACTIVE_BLOCK_ID_KEY = "menuActiveBlockId";
	private static final String MENU_SELECTED_BLOCK_ID_KEY = "menuSelectedBlockId";
	private static final String SLIDE_MENU_SHOWN_KEY = "slideMenuShown";
	private static final String SEARCH_MENU_SHOWN_KEY = "searchMenuShown";
	private static final String RECOVER_ACTIVE_BLOCK_ID_KEY = "recoverActiveBlockId";
	private static final String RECOVER_SELECTED_BLOCK_ID_KEY = "recoverSelectedBlockId";

	/**
	 * Fallback interval of 300 seconds, used when the breaking_news_autorefresh_secs preference is
	 * missing, zero or negative.
	 */
	private static final long DEFAULT_REFRESH_SECS = 5 * 60L;

	public static final String REFRESH_BREAKING_NEWS_BAR_ACTION = NavigationActivity.class.getName() + ".REFRESH_BREAKING_NEWS_BAR";

	/**
	 * Set by showStaticPage and cleared by showCurrentFragment; while true, getCurrentBlock
	 * reports the live-streaming block unless a pending block exists.
	 */
	private boolean staticPageActive;
	private TextView titleView;
	private View linkButtonsContainer;
	private AnimRelativeLayout topBarLayout;
	private CssImageButton searchCloseButton;
	private CssEditText searchEditText;
	/**
	 * True only after the top bar has actually switched to the search field; the hamburger button,
	 * the search callbacks and closeSearch all test it.
	 */
	private boolean searchMenuShown;
	private DisplayBlock rootBlock;
	/**
	 * Leaf blocks of the root, built once by getBlockList; nothing in this class rebuilds it after
	 * that.
	 */
	private List<DisplayBlock> blockList;
	private ToolbarView toolbarView;
	/**
	 * backStack holds the ancestors of menuActiveBlock from the root down, as built by
	 * restoreActiveBlock; forwardStack holds the ancestors of selectedBlock in the same order.
	 */
	private Stack<DisplayBlock> backStack;
	private Stack<DisplayBlock> forwardStack;
	private WeatherIconView weatherIconView;
	private DisplayBlock menuActiveBlock;
	private MediationAdView bottomAdView;
	private DisplayBlock selectedBlock;
	private SlidingPanelController slidingMenu;
	/**
	 * Null means no refresh is scheduled; ensureBreakingNewsRefresh relies on this to avoid
	 * starting a second chain of refreshes.
	 */
	private Runnable breakingNewsRefreshTask;
	private SideMenuFragment menuFragment;
	private BaseFragment contentFragment;
	private AppLogger logger;
	private PushNavigationHandler pushHandler;
	private AdVisibilityListener adVisibilityListener;
	private BreakingNewsHandler breakingNewsBar;
	private PaywallLoginHandler paywallManager;
	private RefreshBreakingNewsReceiver breakingNewsReceiver;

	/**
	 * Tag under which the content fragment is added; createContentFragment sets it and onAfterSave
	 * stores the fragment's state key for the lookup after recreation.
	 */
	private String currentFragmentTag = "";

	/**
	 * Set by markRefreshOnPanelClose so the content is rebuilt once, when the side menu finishes
	 * closing.
	 */
	private boolean refreshOnPanelClose = false;
	private boolean paused = false;
	/**
	 * hierarchyRefreshing stops overlapping hierarchy reloads; hierarchyUpdatePending remembers a
	 * reload asked for while paused so that applyResumeState can run it.
	 */
	private boolean hierarchyRefreshing = false;
	private boolean hierarchyUpdatePending = false;

	// last value reported by the breaking news bar, handed to newly shown fragments
	private int breakingNewsHeight = 0;

	/**
	 * Created while the activity is constructed on the main thread, so it posts the breaking-news
	 * refresh tasks to the main looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Set when a content refresh is asked for while paused or after a paywall or settings result;
	 * onResumeFragments consumes it.
	 */
	private boolean resumeRefreshPending = false;

	/**
	 * The side menu's search entry marks the search bar shown before toggling the menu, then waits
	 * 1000 ms before it focuses the field and asks for the soft keyboard.
	 */
	private SideMenuFragment.OnSearchListener menuListener = new SideMenuFragment.OnSearchListener()
	{
		@Override
		public void onSearch()
		{
			// open search menu
			markSearchShown();
			slidingMenu.toggleMenu();

			if(searchEditText != null)
			{
				searchEditText.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						searchEditText.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(imm != null)
						{
							imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				}, 1000);
			}
		}
	};

	/**
	 * Handed to each NewsListFragment in onAttachFragment; the list reports whether the bottom
	 * banner should be visible.
	 */
	public interface AdVisibilityListener
	{
		void onAdVisibilityChanged(boolean isVisible);
	}

	/**
	 * Reads the interval from user preferences on every call, so a changed value takes effect from
	 * the next cycle. Each run refreshes the bar and schedules the next run, which forms a chain
	 * that lasts until cancelBreakingNewsRefresh removes the pending task. Example: 120 seconds
	 * gives 120000 ms and logs "2 minutes"; 90 seconds logs "1 minute" because of integer
	 * division.
	 */
	private void scheduleBreakingNewsRefresh()
	{
		SettingsBase settings = (SettingsBase) VerveApplication.getInstance().getConfigManager().getUserPreferences();
		long breaking_news_autorefresh_secs = settings.getLong("breaking_news_autorefresh_secs", 0);
		if(breaking_news_autorefresh_secs <= 0)
		{
			breaking_news_autorefresh_secs = DEFAULT_REFRESH_SECS;
		}
		final long intervalMs = breaking_news_autorefresh_secs * 1000;

		breakingNewsRefreshTask = new Runnable()
		{
			@Override
			public void run()
			{
				VerveLogger.log("automatically refresh breaking news bar! (every " + (intervalMs / (60 * 1000)) + " minutes)");
				updateBreakingNewsBar();
				scheduleBreakingNewsRefresh();
			}
		};
		handler.postDelayed(breakingNewsRefreshTask, intervalMs);
	}

	/**
	 * Releases this activity's push navigation handler and tells the application-wide push handler
	 * to drop its navigation handler as well.
	 */
	private void cleanupPushNotifications()
	{
		if(pushHandler != null)
		{
			pushHandler.cleanup();
			pushHandler = null;
		}
		PushHandler appPushHandler = VerveApplication.getInstance().getPushHandler();
		if(appPushHandler != null)
		{
			appPushHandler.cleanNavigationHandler();
		}
	}

	/**
	 * Builds the fragment for getCurrentBlock by testing its content kind and substring matches on
	 * its type, in order. A block behind the "verve" paywall gets ProtectedContentFragment first
	 * and returns at once. List-like types get a NewsListFragment after the flexible UI is
	 * prepared, and staticLink blocks go through createFragmentForBlock. Unknown types are only
	 * logged and fall through to a plain BaseFragment tagged CONTENT_TAG; a null result from
	 * createFragmentForBlock does the same.
	 */
	private BaseFragment createContentFragment()
	{
		DisplayBlock block = getCurrentBlock();
		BaseFragment targetFragment = null;
		String type = block.getType();
		String contentKind = block.getContentKind();

		// The two branches differ only in grouping: with the editorial video gallery the video
		// types join the first group, without it they share a group with photo; every one of them
		// still yields a NewsListFragment.
		if(VerveUtils.isEditorialVideoGallery())
		{
			if(VerveUtils.getPaywallMode().equals("verve") && PaywallLoginHandler.requiresPaywall(block))
			{
				return new ProtectedContentFragment();
			}
			else if("Editorial".equals(contentKind) ||
					type.contains("contentModule") ||
					type.contains("NewsModule") ||
					type.contains("savedNews") ||
					type.contains("search") ||
					type.contains("video") ||
					type.contains("savedVideos"))
			{
				VerveApplication.getInstance().getFlexibleUi().prepare(getApplicationContext());
				targetFragment = new NewsListFragment();
			}
			else if(type.contains("photo"))
			{
				VerveApplication.getInstance().getFlexibleUi().prepare(getApplicationContext());
				targetFragment = new NewsListFragment();
			}
			else if(type.contains("savedPhotos"))
			{
				VerveApplication.getInstance().getFlexibleUi().prepare(getApplicationContext());
				targetFragment = new NewsListFragment();
			}
			else if(type.contains("staticLink"))
			{
				targetFragment = createFragmentForBlock(block);
			}
			else
			{
				VerveLogger.warnMessage("Unsupported block type:" + type + ", cType:" + contentKind);
			}
		}
		else
		{
			if(VerveUtils.getPaywallMode().equals("verve") && PaywallLoginHandler.requiresPaywall(block))
			{
				return new ProtectedContentFragment();
			}
			else if("Editorial".equals(contentKind) ||
					type.contains("contentModule") ||
					type.contains("NewsModule") ||
					type.contains("savedNews") ||
					type.contains("search"))
			{
				VerveApplication.getInstance().getFlexibleUi().prepare(getApplicationContext());
				targetFragment = new NewsListFragment();
			}
			else if(type.contains("video") || type.contains("savedVideos") || type.contains("photo"))
			{
				VerveApplication.getInstance().getFlexibleUi().prepare(getApplicationContext());
				targetFragment = new NewsListFragment();
			}
			else if(type.contains("savedPhotos"))
			{
				VerveApplication.getInstance().getFlexibleUi().prepare(getApplicationContext());
				targetFragment = new NewsListFragment();
			}
			else if(type.contains("staticLink"))
			{
				targetFragment = createFragmentForBlock(block);
			}
			else
			{
				VerveLogger.warnMessage("Unsupported block type:" + type + ", cType:" + contentKind);
			}
		}

		// The tag follows the fragment's class so that onAfterCreate can find the same kind of
		// fragment again by tag.
		if(targetFragment != null)
		{
			if(targetFragment instanceof AccuWeatherFragment)
			{
				currentFragmentTag = ACCU_FRAGMENT_TAG;
			}
			else if(targetFragment instanceof WsiForecastFragment)
			{
				currentFragmentTag = WSI_FORECAST_TAG;
			}
			else if(targetFragment instanceof WDTForecastFragment)
			{
				currentFragmentTag = WDT_FRAGMENT_TAG;
			}
			else
			{
				currentFragmentTag = CONTENT_TAG;
			}
			return targetFragment;
		}

		currentFragmentTag = CONTENT_TAG;
		return new BaseFragment();
	}

	/**
	 * Builds the intent that restarts this activity on the same menu and selected blocks after a
	 * hierarchy reload; onAfterCreate restores from these ids only when both are above zero. The
	 * selected WDT tab is carried along, and FLAG_ACTIVITY_CLEAR_TOP brings this activity back
	 * instead of stacking a new one.
	 */
	private Intent createRecoverIntent()
	{
		Intent result = new Intent(this, NavigationActivity.class);
		result.putExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, menuActiveBlock.getId());
		result.putExtra(RECOVER_SELECTED_BLOCK_ID_KEY, selectedBlock.getId());

		result.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_NO_TRANSITION.name());

		if(contentFragment instanceof WDTForecastFragment)
		{
			WDTForecastFragment wdtForecastFragment = (WDTForecastFragment) contentFragment;
			result.putExtra(WDT_TAB_SAVED_STATE_KEY, wdtForecastFragment.getSelectedTab());
		}
		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return result;
	}

	private void cancelBreakingNewsRefresh()
	{
		// Cancel any pending refresh
		if(breakingNewsRefreshTask != null)
		{
			handler.removeCallbacks(breakingNewsRefreshTask);
			breakingNewsRefreshTask = null;
		}
	}

	private void ensureBreakingNewsRefresh()
	{
		if(breakingNewsRefreshTask == null)
		{
			scheduleBreakingNewsRefresh();
		}
	}

	/**
	 * Every content and menu transaction in this class is built here, so all of them share the
	 * same fade animations.
	 */
	private FragmentTransaction beginFragmentTransaction()
	{
		FragmentTransaction result = getSupportFragmentManager().beginTransaction();
		result.setCustomAnimations(R.anim.fullscreen_fade_in, R.anim.fullscreen_fade_out);
		return result;
	}

	private void performOnlineSearchIfEnabled()
	{
		if(VerveUtils.getSearchServerState() == VerveUtils.FlagState.ENABLED)
		{
			performOnlineSearch();
		}
	}

	/**
	 * Only a NewsListFragment is told to redraw; other content fragments ignore list changes.
	 */
	private void refreshBlockList()
	{
		if(contentFragment instanceof NewsListFragment)
		{
			((NewsListFragment) contentFragment).notifyDataChanged();
		}
	}

	private void updateWeatherIcon()
	{
		if(contentFragment instanceof WDTForecastFragment || contentFragment instanceof WsiForecastFragment)
		{
			weatherIconView.refreshDisplay();
		}
	}

	/**
	 * Looks only at the last item, which is where addSearchMoreItem appends its placeholder; the
	 * placeholder is recognised by the external id "searchMore".
	 */
	private void removeSearchMoreItem()
	{
		List<ContentItem> list = VerveApplication.getInstance().getConfigManager().getContentItems();
		if(list.size() > 0)
		{
			ContentItem item = list.get(list.size() - 1);
			if("searchMore".equals(item.getExternalId()))
			{
				list.remove(list.size() - 1);
				refreshBlockList();
			}
		}
	}

	/**
	 * checks found items for duplicate items and add the non-duplicate ones to
	 * the config manager's content item list
	 */
	private void mergeContentItems(List<ContentItem> found)
	{
		List<ContentItem> list = VerveApplication.getInstance().getConfigManager().getContentItems();
		if(list == null)
		{
			return;
		}

		boolean shouldAnimate = list.size() > 0;

		List<ContentItem> toAdd = new ArrayList<ContentItem>();
		for(ContentItem item : found)
		{
			// check for duplicates
			boolean shouldAdd = true;
			if(item.getGuid() != null)
			{
				for(ContentItem existingItem : list)
				{
					if(item.getGuid().equals(existingItem.getGuid()))
					{
						shouldAdd = false;
						break;
					}
				}
			}

			if(shouldAdd)
			{
				toAdd.add(item);
			}
		}

		list.addAll(toAdd);

		if(contentFragment instanceof NewsListFragment)
		{
			((NewsListFragment) contentFragment).updateItems(toAdd, shouldAnimate);
		}

		refreshBlockList();
	}

	/**
	 * Tears down in a set order: push handlers, the breaking-news bar, the banner loader and the
	 * network monitor; the base class runs last.
	 */
	@Override
	protected void onDestroyExtra()
	{
		cleanupPushNotifications();

		if(breakingNewsBar != null)
		{
			breakingNewsBar.destroy();
		}

		if(bottomAdView != null)
		{
			bottomAdView.stopLoading();
		}

		stopNetworkMonitor();
		super.onDestroyExtra();
	}

	@Override
	protected void onPauseExtra()
	{
		super.onPauseExtra();

		// Set before anything else so that callbacks that arrive during or after pause see the
		// activity as paused.
		paused = true;

		if(bottomAdView != null)
		{
			bottomAdView.pauseAds();
		}

		// Cancel any pending refresh
		cancelBreakingNewsRefresh();

		// Unregistering a receiver that is not registered throws IllegalArgumentException, for
		// example when pause comes before any resume has registered it.
		try
		{
			unregisterReceiver(breakingNewsReceiver);
			breakingNewsReceiver = null;
		}
		catch(IllegalArgumentException e)
		{
			// receiver was not registered
		}

		// The registration is dropped for any NavigationActivity, so the config manager does not
		// call back into an activity that is not in the foreground.
		if(VerveApplication.getInstance().getConfigManager().getLifecycle() instanceof NavigationActivity)
		{
			VerveApplication.getInstance().getConfigManager().setLifecycle(null);
		}
	}

	@Override
	protected void onStartExtra()
	{
		super.onStartExtra();
		// Push handling starts with the activity, and the login session is refreshed each time it
		// becomes visible.
		if(pushHandler != null)
		{
			pushHandler.onStart(this);
		}
		LoginProvider.refreshSession();
	}

	@Override
	protected void onStopExtra()
	{
		super.onStopExtra();
		if(pushHandler != null)
		{
			pushHandler.onStop();
		}
	}

	/**
	 * Runs a non-cached server search scoped to rootBlock. The query is read back from the "q"
	 * parameter of the pending block's URL, which createSearchBlock wrote: "rain today" is stored
	 * as q=rain%20today and decoded back to "rain today". Before the search starts, the
	 * "searchMore" placeholder is removed. Results are merged without duplicates, and errors are
	 * shown as an alert.
	 */
	public void performOnlineSearch()
	{
		if(VerveApplication.getInstance().getConfigManager().getPendingBlock() == null)
		{
			return;
		}

		String query = Uri.parse(VerveApplication.getInstance().getConfigManager().getPendingBlock().getXmlUrl()).getQueryParameter("q");
		if(query.length() > 0)
		{
			VerveUtils.showProgressDialog(getResources().getString(R.string.online_searching_), "", this);
			removeSearchMoreItem();

			SearchRequest request = new SearchRequest(rootBlock, query);
			request.setCached(false);

			VerveApplication.getInstance().getConfigManager().search(request, new DataListener()
			{

				@Override
				public void onResult(SearchResult result)
				{
					VerveUtils.dismissProgressDialog();
					mergeContentItems(result.getItems());
					VerveApplication.getInstance().getConfigManager().setSearchState(null, null, ErrorCodes.code303);
				}

				@Override
				public void onError(ContentError error)
				{
					VerveUtils.dismissProgressDialog();
					String message = VerveUtils.getLocalizedResourceString(error, NavigationActivity.this);
					VerveUtils.showAlertDialog(getString(R.string.error_title), message, NavigationActivity.this);
				}
			});
		}
	}

	public BaseFragment getContentFragment()
	{
		return contentFragment;
	}

	/**
	 * Priority is pending block first, then the live-streaming block while a static page is shown,
	 * then the selected block; this makes a search block, once set as pending, win over
	 * navigation.
	 */
	public DisplayBlock getCurrentBlock()
	{
		if(VerveApplication.getInstance().getConfigManager().getPendingBlock() != null)
		{
			return VerveApplication.getInstance().getConfigManager().getPendingBlock();
		}
		else if(staticPageActive)
		{
			return VerveApplication.getInstance().getConfigManager().getLiveStreamingBlock().getBlock();
		}
		else
		{
			return getSelectedBlock();
		}
	}

	public View getLinkButtonsContainer()
	{
		return linkButtonsContainer;
	}

	/**
	 * Falls back to the root and keeps it; with no root, each call returns a new empty block and
	 * nothing is cached.
	 */
	public DisplayBlock getMenuActiveBlock()
	{
		if(menuActiveBlock == null)
		{
			if(rootBlock != null)
			{
				menuActiveBlock = rootBlock;
			}
			else
			{
				return new DisplayBlock();
			}
		}
		return menuActiveBlock;
	}

	public Stack<DisplayBlock> getBackStack()
	{
		if(backStack == null)
		{
			backStack = new Stack<DisplayBlock>();
		}
		return backStack;
	}

	public SideMenuFragment getMenuFragment()
	{
		return this.menuFragment;
	}

	/**
	 * Built lazily from a depth-first walk of the root; if the root is missing at that time, the
	 * list stays empty.
	 */
	public List<DisplayBlock> getBlockList()
	{
		if(blockList == null)
		{
			blockList = new ArrayList<DisplayBlock>();
			if(rootBlock != null)
			{
				collectLeafBlocks(rootBlock, blockList);
			}
		}
		return blockList;
	}

	/**
	 * On first use, selects the first leaf of the root and rebuilds forwardStack as a side effect;
	 * with no root or no leaf, a new empty block is returned each time.
	 */
	public DisplayBlock getSelectedBlock()
	{
		if(selectedBlock == null)
		{
			if(rootBlock == null || !selectFirstLeaf(rootBlock))
			{
				return new DisplayBlock();
			}
		}
		return selectedBlock;
	}

	public Stack<DisplayBlock> getForwardStack()
	{
		if(forwardStack == null)
		{
			forwardStack = new Stack<DisplayBlock>();
		}
		return forwardStack;
	}

	public SlidingPanelController getSlidingMenu()
	{
		return slidingMenu;
	}

	public DisplayBlock getBreakingNewsBlock()
	{
		return breakingNewsBar.getFirstDisplayBlock();
	}

	/**
	 * Used together with onPanelClosed: the refresh happens after the menu has closed rather than
	 * while it slides.
	 */
	public void markRefreshOnPanelClose()
	{
		refreshOnPanelClose = true;
	}

	public boolean isNewsListShown()
	{
		return contentFragment instanceof NewsListFragment;
	}

	/**
	 * True while one of the saved lists (stories, photos, videos) is shown; ContentLayout then
	 * swallows multi-touch gestures.
	 */
	public boolean isSavedItemsFragment()
	{
		DisplayBlock block = getCurrentBlock();
		return block != null && (block.getType().contains("savedNews")
				|| block.getType().contains("savedPhotos")
				|| block.getType().contains("savedVideos"));
	}

	

	/**
	 * When the activity is finishing or paused, the refresh is recorded and onResumeFragments
	 * carries it out.
	 */
	public void refreshContentOrDefer()
	{
		if(!isFinishing() && !paused)
		{
			showCurrentFragment();
		}
		else
		{
			resumeRefreshPending = true;
		}
	}

	/**
	 * Called by the side menu after a paywall logout: the content is shown again, now locked.
	 */
	public void onPaywallLogout()
	{
		refreshContentOrDefer();
	}

	/**
	 * The flag is set only when showSecond reports true, so the search listeners and the
	 * hamburger check match the bar.
	 */
	public void markSearchShown()
	{
		if(searchMenuShown)
		{
			return;
		}

		if(topBarLayout.showSecond())
		{
			searchMenuShown = true;
		}
	}

	/**
	 * The saved story, photo and video lists and the submit-story screen hide the bar; for every
	 * other screen new breaking news is requested.
	 */
	public void updateBreakingNewsBar()
	{
		DisplayBlock block = getCurrentBlock();
		boolean hideBreakingNews = block.getType().contains("savedNews")
				|| block.getType().contains("savedPhotos")
				|| block.getType().contains("savedVideos") || contentFragment instanceof SubmitStoryFragment;
		if(hideBreakingNews)
		{
			breakingNewsBar.hide();
		}
		else
		{
			breakingNewsBar.requestBreakingNews();
		}
	}

	/**
	 * Static link pages swap the weather icon for the link buttons; other screens show the icon
	 * again and refresh its provider.
	 */
	public void updateTitle()
	{
		DisplayBlock block = getCurrentBlock();
		titleView.setText(block.getName());

		if(contentFragment instanceof StaticLinkFragment)
		{
			// Display specific icon when it is a static page.
			weatherIconView.setVisibility(View.GONE);
			linkButtonsContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			weatherIconView.refreshProvider();
			linkButtonsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the content fragment for the current block and then updates title, breaking news
	 * and ads and tells the config manager and flexible UI which block is open.
	 * executePendingTransactions makes the new fragment current before those updates run.
	 * Paywalled blocks skip the top padding step; other list and weather fragments get the last
	 * reported breaking-news height, except the saved lists.
	 */
	public void showCurrentFragment()
	{
		staticPageActive = false;
		BaseFragment newFragment = createContentFragment();
		if(PaywallLoginHandler.requiresPaywall(getCurrentBlock()))
		{
			beginFragmentTransaction().replace(R.id.news_placeholder, newFragment, currentFragmentTag).commit();
			contentFragment = newFragment;
			getSupportFragmentManager().executePendingTransactions();
			updateTitle();
			updateBreakingNewsBar();
			updateAds(false);

			VerveApplication.getInstance().getConfigManager().openBlock(getCurrentBlock(), this);
			VerveApplication.getInstance().getFlexibleUi().onBlockShown(this, getCurrentBlock());
			return;
		}

		String type = getCurrentBlock().getType();
		if(newFragment instanceof BlockListFragment &&
				!type.contains("savedVideos") &&
				!type.contains("savedPhotos") &&
				!type.contains("savedNews"))
		{
			((BlockListFragment) newFragment).setTopPadding(breakingNewsHeight);
		}
		else if(newFragment instanceof WeatherFragment)
		{
			((WeatherFragment) newFragment).setLayoutMode(breakingNewsHeight);
		}

		beginFragmentTransaction().replace(R.id.news_placeholder, newFragment, currentFragmentTag).commit();
		contentFragment = newFragment;
		getSupportFragmentManager().executePendingTransactions();
		updateTitle();
		updateBreakingNewsBar();
		updateAds(false);

		VerveApplication.getInstance().getConfigManager().openBlock(getCurrentBlock(), this);
		VerveApplication.getInstance().getFlexibleUi().onBlockShown(this, getCurrentBlock());
	}

	public void openSettings()
	{
		startActivityForResult(SettingsActivity.createIntent(this), SETTINGS_REQUEST_CODE);
	}

	/**
	 * Re-applies the current locale and then restarts through the splash screen, which finishes
	 * this activity.
	 */
	@Override
	public void onRegistrationRequired()
	{
		LocaleInfo locale = VerveApplication.getInstance().getConfigManager().getCurrentLocale();
		VerveApplication.getInstance().getConfigManager().setLocale(locale);

		openSplashScreen(null);
	}

	/**
	 * A single listener is created on first use and shared by every NewsListFragment. It posts the
	 * visibility change to the main looper so the banner is changed outside the caller's current
	 * call. Static link fragments get the breaking-news bar to read their inset from.
	 */
	@Override
	public void onAttachFragment(Fragment nextFragment)
	{
		if(nextFragment instanceof NewsListFragment)
		{
			if(adVisibilityListener == null)
			{
				adVisibilityListener = new AdVisibilityListener()
				{
					@Override
					public void onAdVisibilityChanged(final boolean isVisible)
					{
						Handler handler = new Handler();
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(bottomAdView != null)
								{
									bottomAdView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
								}
							}
						});
					}
				};
			}
			((NewsListFragment) nextFragment).setNavCallback(adVisibilityListener);
		}
		else if(nextFragment instanceof StaticLinkFragment)
		{
			((StaticLinkFragment) nextFragment).setInsetProvider(breakingNewsBar);
		}
		super.onAttachFragment(nextFragment);
	}

	/**
	 * An open menu is closed first; next a static page may consume Back itself; only then is the
	 * activity finished.
	 */
	@Override
	public void onBackPressed()
	{
		if(slidingMenu.isMenuOpen())
		{
			slidingMenu.closeMenu();
		}
		else if(contentFragment instanceof StaticLinkFragment && ((StaticLinkFragment) contentFragment).handleBack())
		{
			return;
		}
		else
		{
			finish();
		}
	}

	/**
	 * Runs the refresh asked for with markRefreshOnPanelClose, but not while paused or finishing;
	 * in that case the flag stays set for the next close.
	 */
	@Override
	public void onPanelClosed(View panel)
	{
		if(!isFinishing() && !paused && refreshOnPanelClose)
		{
			showCurrentFragment();
			refreshOnPanelClose = false;
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset)
	{
	}

	@Override
	public void onPanelOpened(View panel)
	{
	}

	/**
	 * Consumes a refresh deferred by refreshContentOrDefer or by an activity result once the
	 * fragments are resumed.
	 */
	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();

		if(resumeRefreshPending && !paused && !isFinishing())
		{
			showCurrentFragment();
			resumeRefreshPending = false;
		}
	}

	/**
	 * Reloads the block hierarchy behind a locked progress dialog. On success the activity
	 * restarts itself through createRecoverIntent on the same blocks; on error it falls back to
	 * the splash screen. The refreshing flag is cleared in both callbacks, so a failed load does
	 * not block later reloads.
	 */
	@Override
	public void onHierarchyRefresh()
	{
		//Do not refresh hierarchy, if activity is paused. Will do that when activity resumes.
		if(paused)
		{
			VerveLogger.log("update hierarchy ignored - refresh will be done when NavigationActivity is resumed");
			hierarchyUpdatePending = true;
			return;
		}

		if(hierarchyRefreshing)
		{
			VerveLogger.log("update hierarchy ignored - already refreshing!");
			return;
		}

		hierarchyRefreshing = true;
		hierarchyUpdatePending = false;

		logger.logInfo("NavigationActivity-hiearachyUpdated", "update hierarchy");
		String waitMessage = getString(R.string.refreshing_, getString(R.string.menu_header).toLowerCase());
		VerveUtils.showLockedProgressDialog(waitMessage, "", this);
		VerveApplication.getInstance().getConfigManager().clearHierarchy();
		VerveApplication.getInstance().getConfigManager().loadHierarchy(new BlockListener()
		{
			@Override
			public void onDisplayBlock(DisplayBlock block)
			{
				VerveUtils.dismissProgressDialog();
				hierarchyRefreshing = false;
				Intent recoverIntent = createRecoverIntent();
				DeviceFlags.clearShowing();
				startActivity(recoverIntent);
			}

			@Override
			public void onItem(ContentError error)
			{
				VerveUtils.dismissProgressDialog();
				hierarchyRefreshing = false;
				openSplashScreen(null);
			}
		});
	}

	/**
	 * Shows the update-available message formatted with the app name, with an empty title.
	 */
	@Override
	public void onRetry()
	{
		String message = String.format(getResources().getString(R.string.update_available), getResources().getString(R.string.app_name));
		VerveUtils.showAlertDialog("", message, this);
	}

	/**
	 * Clears the config manager's search block and items before building the intent, so a launch
	 * does not carry an earlier search; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the
	 * task.
	 */
	public static Intent createLaunchIntent(Context context)
	{
		VerveApplication.getInstance().getConfigManager().setSearchBlock(null);
		VerveApplication.getInstance().getConfigManager().setSearchItems(null);

		Intent result = new Intent(context, NavigationActivity.class);
		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return result;
	}

	/**
	 * Builds an in-memory block of type "search" with id 0 whose parent is the root; the query
	 * travels URL-encoded in its XML URL, where performOnlineSearch reads it back.
	 */
	private DisplayBlock createSearchBlock(String query)
	{
		DisplayBlock result = new DisplayBlock();
		result.setId(0);
		result.setAdCategoryId(999);

		result.setName(VerveApplication.getInstance().getString(R.string.search_results));
		result.setPartnerModuleId(ErrorCodes.code303);
		result.setParentDbId(rootBlock.getId());
		result.setType("search");
		result.setContentType("");
		result.setIconStyle("Search.png");
		result.setDisplayOrder(0);

		result.setXmlUrl("http://wlappurl/search?q=" + Uri.encode(query));
		return result;
	}

	/**
	 * Shows an empty result list at once, with the placeholder item when the server setting allows
	 * it, and then starts the online search if the server search is enabled.
	 */
	private void runPlainSearch(String query)
	{
		query = query.trim();
		if(query.length() > 0)
		{
			DisplayBlock searchBlock = createSearchBlock(query);
			List<ContentItem> list = new ArrayList<ContentItem>();
			showSearchResults(list, searchBlock);

			VerveApplication.getInstance().getConfigManager().setSearchState(null, null, ErrorCodes.code303);

			performOnlineSearchIfEnabled();
		}
	}

	/**
	 * Chooses by device and server search settings. With device search disabled and server search
	 * enabled, only the online search runs. With device search enabled, a cached local search runs
	 * first and then the online one if enabled. With device search disabled and server search
	 * optional, an empty list with the "searchMore" placeholder is shown. Any other combination
	 * does nothing.
	 */
	private void runSearch(String query)
	{
		VerveUtils.FlagState deviceState = VerveUtils.getSearchDeviceState();
		VerveUtils.FlagState serverState = VerveUtils.getSearchServerState();
		if(deviceState == VerveUtils.FlagState.DISABLED && serverState == VerveUtils.FlagState.ENABLED)
		{
			runPlainSearch(query);
		}
		else if(deviceState == VerveUtils.FlagState.ENABLED)
		{
			query = query.trim();
			if(query.length() > 0)
			{
				VerveUtils.showProgressDialog(getResources().getString(R.string.local_searching_), "", NavigationActivity.this);

				final DisplayBlock searchBlock = createSearchBlock(query);

				SearchRequest request = new SearchRequest(null, query);
				request.setCached(true);

				VerveApplication.getInstance().getConfigManager().search(request, new DataListener()
				{

					@Override
					public void onResult(SearchResult result)
					{
						VerveUtils.dismissProgressDialog();
						// Results that arrive after the activity paused or the search bar closed
						// are dropped, so they cannot replace the content the user has moved to.
						if(paused || !searchMenuShown)
						{
							// not interesting anymore!
							VerveLogger.log("Search finished - too late!");
							return;
						}
						List<ContentItem> list = result.getItems();
						showSearchResults(list, searchBlock);
						VerveApplication.getInstance().getConfigManager().setSearchState(null, null, ErrorCodes.code303);
						performOnlineSearchIfEnabled();
					}

					@Override
					public void onError(ContentError error)
					{
						VerveUtils.dismissProgressDialog();
						if(paused || !searchMenuShown)
						{
							// not interesting anymore!
							VerveLogger.log("Search finished - too late!");
							return;
						}
						List<ContentItem> list = new ArrayList<ContentItem>();
						showSearchResults(list, searchBlock);
						performOnlineSearchIfEnabled();
					}
				});
			}
		}
		else if(deviceState == VerveUtils.FlagState.DISABLED && serverState == VerveUtils.FlagState.OPTIONAL)
		{
			DisplayBlock searchBlock = createSearchBlock(query);
			List<ContentItem> list = new ArrayList<ContentItem>();
			showSearchResults(list, searchBlock);
			VerveApplication.getInstance().getConfigManager().setSearchState(null, null, ErrorCodes.code303);
		}
	}

	/**
	 * Only URLs containing "wlappurl" map to special fragments, matched by substring in the listed
	 * order, so the first matching keyword decides. Any other URL, and any unmatched wlappurl URL
	 * for which the publisher makes no fragment, becomes a StaticLinkFragment. The only null
	 * result is a WDT weather link with no WDT endpoint, after an alert is shown.
	 */
	@Nullable
	private BaseFragment createFragmentForBlock(DisplayBlock block)
	{
		BaseFragment result = null;
		String url = block.getXmlUrl();
		if(url.contains("wlappurl"))
		{
			if(url.contains("accuweather"))
			{
				result = new AccuWeatherFragment();
			}
			else if(url.contains("wsiforecast"))
			{
				result = new WsiForecastFragment();
			}
			else if(url.contains("wsiradar"))
			{
				// The radar fragment is assigned before its parameters are parsed, so a parse
				// failure still returns the fragment.
				try
				{
					WsiRadarFragment wsiRadarFragment = WsiRadarFragment.newInstance(false);
					result = wsiRadarFragment;
					wsiRadarFragment.setParameters(Uri.parse(url).getQuery());
				}
				catch(WsiRadarParameters.InvalidParametersException e)
				{
					// invalid parameters: the fragment is used without them
				}
			}
			else if(url.contains("wsitraffic"))
			{
				try
				{
					WsiRadarFragment wsiTrafficFragment = WsiRadarFragment.newInstance(true);
					result = wsiTrafficFragment;
					wsiTrafficFragment.setParameters(Uri.parse(url).getQuery());
				}
				catch(WsiRadarParameters.InvalidParametersException e)
				{
					// invalid parameters: the fragment is used without them
				}
			}
			else if(url.contains("wdtweather"))
			{
				if(VerveUtils.hasWdtEndpoint(getApplicationContext()))
				{
					result = new WDTForecastFragment();
				}
				else
				{
					VerveUtils.showAlertDialog(getString(R.string.wdt_endpoint_error_title),
							getString(R.string.wdt_endpoint_error_message), NavigationActivity.this);
					return null;
				}
			}
			else if(url.contains("usernews"))
			{
				result = new SubmitStoryFragment();
			}
			else if(url.contains("login"))
			{
				result = new ProtectedContentFragment();
			}
			else
			{
				Uri uri = Uri.parse(url);
				BaseFragment fragment = VerveApplication.getInstance().getAdConfig().getPublisher().createFragment(uri);
				if(fragment != null)
				{
					result = fragment;
				}
			}
		}

		if(result == null)
		{
			result = new StaticLinkFragment();
		}

		return result;
	}

	/**
	 * A null URL is only logged. Any exception from starting the player goes to handleVideoError,
	 * which offers an external player for a valid URL.
	 */
	private void playVideo(String url)
	{
		if(url == null)
		{
			logger.logInfo("NavigationActivity-startPlayingVideo", "Cannot play video - url, it is null");
			return;
		}

		logger.logInfo("NavigationActivity-startPlayingVideo", "Video trying to play: " + url);
		try
		{
			VideoPlayerParams params = new VideoPlayerParams("Video", url, "", null);
			VerveUtils.launchVideoPlayer(params, this);
		}
		catch(Exception e)
		{
			handleVideoError(e, url);
		}
	}

	/**
	 * The getters used here may lazily pick the root or its first leaf when nothing was selected
	 * yet. The content fragment's state key becomes currentFragmentTag on recreation.
	 */
	@Override
	protected void onAfterSave(Bundle outState)
	{
		super.onAfterSave(outState);

		outState.putInt(MENU_ACTIVE_BLOCK_ID_KEY, getMenuActiveBlock().getId());
		outState.putInt(MENU_SELECTED_BLOCK_ID_KEY, getSelectedBlock().getId());
		outState.putBoolean(SLIDE_MENU_SHOWN_KEY, slidingMenu.isMenuOpen());
		outState.putBoolean(SEARCH_MENU_SHOWN_KEY, searchMenuShown);
		outState.putString(SAVED_STATE_FRAGMENT_KEY, contentFragment.getStateKey());
		
		if(pushHandler != null)
		{
			pushHandler.onSavedInstanceState(outState);
		}
	}

	/**
	 * Carries the launch context to the splash screen in priority order: a pending push video,
	 * then a push block name, then the saved block ids from extras. The rich push id is forwarded
	 * on its own. The activity finishes after starting the splash screen.
	 */
	@Override
	public void openSplashScreen(Bundle extras)
	{
		Intent intent = SplashActivity.createRestartIntent(this);
		if(getIntent().hasExtra(PLAY_VIDEO_FROM_PUSH_EXTRA))
		{
			intent.putExtra(PLAY_VIDEO_FROM_PUSH_EXTRA, getIntent().getBooleanExtra(PLAY_VIDEO_FROM_PUSH_EXTRA, false));
			intent.putExtra(VIDEO_URL_EXTRA, getIntent().getStringExtra(VIDEO_URL_EXTRA));
		}
		else if(getIntent().hasExtra("NotificationRoutingActivity.NavigationBlockName"))
		{
			intent.putExtra("NotificationRoutingActivity.NavigationBlockName", getIntent().getStringExtra("NotificationRoutingActivity.NavigationBlockName"));
		}
		else if(extras != null)
		{
			// The ids are read with the bundle keys but written under the recover keys; a missing
			// id becomes 0.
			intent.putExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, extras.getInt(MENU_ACTIVE_BLOCK_ID_KEY, 0));
			intent.putExtra(RECOVER_SELECTED_BLOCK_ID_KEY, extras.getInt(MENU_SELECTED_BLOCK_ID_KEY, 0));
		}

		if(getIntent().hasExtra(RICH_PUSH_MESSAGE_ID_EXTRA))
		{
			intent.putExtra(RICH_PUSH_MESSAGE_ID_EXTRA, getIntent().getStringExtra(RICH_PUSH_MESSAGE_ID_EXTRA));
		}
		startActivity(intent);
		finish();
	}

	public void setMenuActiveBlock(DisplayBlock block)
	{
		this.menuActiveBlock = block;
	}

	/**
	 * Creates a Intent that allows the Rich Push extras to be passed to the
	 * NavigationActivity
	 *
	 * @param msgId            the msgId from the Rich Push Message
	 * @param navigationBlock  the navigation block information passed in from the message
	 * @param context          the context used to build the intent
	 */
	public static Intent createPushIntent(String msgId, String navigationBlock, Context context)
	{
		return PushNavigationHandler.createPushIntent(msgId, navigationBlock, context);
	}

	/**
	 * Depth-first search for dbId. On a hit, forwardStack is reset and the block becomes selected;
	 * while the recursion unwinds, each ancestor is inserted at index 0, so the stack runs from
	 * the root down to the direct parent. Example: root(1) to A(2) to B(3) with dbId 3 selects B
	 * and leaves [root, A]. With no match nothing is changed.
	 */
	public boolean restoreSelectedBlock(int dbId, DisplayBlock parent)
	{
		if(parent.getId() == dbId)
		{
			forwardStack = null;
			selectedBlock = parent;
			return true;
		}

		for(DisplayBlock child : parent.getChildren())
		{
			if(restoreSelectedBlock(dbId, child))
			{
				getForwardStack().add(0, parent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike createRecoverIntent, this intent sets no flags and carries no tab or animation
	 * extras.
	 */
	public static Intent createRecoverIntentFor(int menuActiveBlockId, int selectedBlockId, Context context)
	{
		Intent result = new Intent(context, NavigationActivity.class);
		result.putExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, menuActiveBlockId);
		result.putExtra(RECOVER_SELECTED_BLOCK_ID_KEY, selectedBlockId);
		return result;
	}

	/**
	 * The placeholder is appended only when server search is optional; removeSearchMoreItem later
	 * takes it off the end of the list.
	 */
	private void addSearchMoreItem(List<ContentItem> list)
	{
		if(VerveUtils.getSearchServerState() == VerveUtils.FlagState.OPTIONAL)
		{
			ContentItem item = new ContentItem();
			// mark item as "search more"
			item.setExternalId("searchMore");
			list.add(item);
		}
	}

	public static Intent createVideoIntent(String videoUrl, Context context)
	{
		Intent result = new Intent(context, NavigationActivity.class);
		result.putExtra(PLAY_VIDEO_FROM_PUSH_EXTRA, true);
		result.putExtra(VIDEO_URL_EXTRA, videoUrl);
		return result;
	}

	/**
	 * Same unwinding pattern as restoreSelectedBlock; the first leaf in depth-first order is
	 * selected, with its ancestors from the root down in forwardStack.
	 */
	private boolean selectFirstLeaf(DisplayBlock parent)
	{
		if(parent.getChildren().size() == 0)
		{
			forwardStack = null;
			selectedBlock = parent;
			return true;
		}

		for(DisplayBlock child : parent.getChildren())
		{
			if(selectFirstLeaf(child))
			{
				getForwardStack().add(0, parent);
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean shouldShowOverlay()
	{
		return true;
	}

	/**
	 * The current content fragment is told the new network availability through its visibility
	 * callback.
	 */
	@Override
	public void onNetworkChanged(boolean networkAvailable)
	{
		contentFragment.onVisibilityChanged(networkAvailable);
	}

	@Override
	protected void onAfterCreate(Bundle state)
	{
		super.onAfterCreate(state);
		setContentView(R.layout.navigation_activity);

		VerveApplication application = VerveApplication.getInstance();
		application.getFlexibleUi().onBlockShown(this, getCurrentBlock());
		logger = application.getLogger();
		pushHandler = application.getPushHandler() != null ? application.getPushHandler().getNavigationHandler() : null;

		rootBlock = application.getConfigManager().getRootBlock();

		toolbarView = (ToolbarView) findViewById(R.id.toolbarView);
		toolbarView.setShowMenuButton(true);

		// Launch routing takes exactly one path: push video, then push block name, then recovery
		// ids, then saved state. Each handled extra is removed from the intent so that a later
		// openSplashScreen does not forward it again.
		boolean playVideoFromPush = getIntent().getBooleanExtra(PLAY_VIDEO_FROM_PUSH_EXTRA, false);
		String blockNameFromPush = getIntent().getStringExtra("NotificationRoutingActivity.NavigationBlockName");
		int recoverActiveBlockId = getIntent().getIntExtra(RECOVER_ACTIVE_BLOCK_ID_KEY, 0);
		int recoverSelectedBlockId = getIntent().getIntExtra(RECOVER_SELECTED_BLOCK_ID_KEY, 0);

		if(playVideoFromPush)
		{
			getIntent().removeExtra(NavigationActivity.PLAY_VIDEO_FROM_PUSH_EXTRA);
			String videoUrl = getIntent().getStringExtra(VIDEO_URL_EXTRA);
			playVideo(videoUrl);
		}
		else if(blockNameFromPush != null)
		{
			selectBlockByName(blockNameFromPush, false, rootBlock);
			getIntent().removeExtra("NotificationRoutingActivity.NavigationBlockName");
		}
		else if(recoverActiveBlockId > 0 && recoverSelectedBlockId > 0)
		{
			restoreActiveBlock(recoverActiveBlockId, rootBlock);
			restoreSelectedBlock(recoverSelectedBlockId, rootBlock);
			getIntent().removeExtra(RECOVER_ACTIVE_BLOCK_ID_KEY);
			getIntent().removeExtra(RECOVER_SELECTED_BLOCK_ID_KEY);
		}
		else if(state != null)
		{
			int activeBlockId = state.getInt(MENU_ACTIVE_BLOCK_ID_KEY, 0);
			int selectedBlockId = state.getInt(MENU_SELECTED_BLOCK_ID_KEY, 0);
			// The saved state key becomes the lookup tag, so the fragment restored by the fragment
			// manager is found again below.
			currentFragmentTag = state.getString(SAVED_STATE_FRAGMENT_KEY, CONTENT_TAG);
			if(activeBlockId > 0 && selectedBlockId > 0)
			{
				restoreActiveBlock(activeBlockId, rootBlock);
				restoreSelectedBlock(selectedBlockId, rootBlock);
			}
		}

		bottomAdView = (MediationAdView) findViewById(R.id.adview_bottom);

		// Caches the height for fragments created later in showCurrentFragment and applies it at
		// once to the current list, weather or radar fragment.
		BreakingNewsHandler.HeightListener listener = new BreakingNewsHandler.HeightListener()
		{
			@Override
			public void onHeightChanged(int height)
			{
				breakingNewsHeight = height;
				if(contentFragment != null)
				{
					if(contentFragment instanceof BlockListFragment)
					{
						((BlockListFragment) contentFragment).setTopPadding(height);
					}
					else if(contentFragment instanceof WeatherFragment)
					{
						((WeatherFragment) contentFragment).setLayoutMode(height);
					}
					else if(contentFragment instanceof WsiRadarFragment)
					{
						((WsiRadarFragment) contentFragment).setTopPadding(height);
					}
				}
			}
		};

		breakingNewsBar = new BreakingNewsHandler(this,
				findViewById(R.id.navigationRootView), R.id.recyclerViewBreakingNews, listener);

		paywallManager = new PaywallLoginHandler();

		// A fragment already restored under the tag is reused, and reattached if detached;
		// otherwise a new one is built for the current block.
		BaseFragment next = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
		if(next == null)
		{
			next = createContentFragment();
			beginFragmentTransaction().add(R.id.news_placeholder, next, currentFragmentTag).commit();
		}
		else if(next.isDetached())
		{
			beginFragmentTransaction().attach(next).commit();
		}

		contentFragment = next;

		// Opens the paywall screen when the "verve" paywall is required or the block is a login
		// link and the user is not authorized; its result is handled in handleActivityResult.
		if(getCurrentBlock() != null && getCurrentBlock().getXmlUrl() != null)
		{
			boolean isVerveLogin = VerveUtils.getPaywallMode().equals("verve") && application.getConfigManager().isPaywallRequired();
			boolean isLoginLink = getCurrentBlock().getXmlUrl().contains("wlappurl") && getCurrentBlock().getXmlUrl().contains("login");
			if((isVerveLogin || isLoginLink) && !paywallManager.isAuthorized())
			{
				// 9191: paywall screen request
				startActivityForResult(VervePaywallActivity.createIntent(this), 9191);
			}
		}

		// restore the selected WDT tab
		if(contentFragment instanceof WDTForecastFragment)
		{
			WDTForecastFragment wdtForecastFragment = (WDTForecastFragment) contentFragment;
			wdtForecastFragment.selectTab(getIntent().getStringExtra(WDT_TAB_SAVED_STATE_KEY));
		}
		else if(contentFragment instanceof StaticLinkFragment)
		{
			StaticLinkFragment staticLinkFragment = (StaticLinkFragment) contentFragment;
			staticLinkFragment.setInsetProvider(breakingNewsBar);
		}

		// Same reuse-or-add pattern as the content fragment, under MENU_TAG.
		menuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentByTag(MENU_TAG);
		if(menuFragment == null)
		{
			menuFragment = new SideMenuFragment();
			beginFragmentTransaction().add(R.id.menu_placeholder, menuFragment, MENU_TAG).commit();
		}
		else if(menuFragment.isDetached())
		{
			beginFragmentTransaction().attach(menuFragment).commit();
		}

		menuFragment.setSearchListener(menuListener);
		// The menu opens in the state saved before recreation, closed when there is no saved
		// state.
		boolean slideMenuShown = (state != null && state.getBoolean(SLIDE_MENU_SHOWN_KEY, false));
		slidingMenu = new SlidingPanelController(this, slideMenuShown);
		slidingMenu.getSlidingPane().setPanelSlideListener(this);
		titleView = (TextView) findViewById(R.id.textLeft);
		linkButtonsContainer = findViewById(R.id.link_buttons_container);

		weatherIconView = (WeatherIconView) findViewById(R.id.weatherIcon);
		weatherIconView.setIntentMode(1);
		weatherIconView.setWeatherProviderListener(new WeatherIconView.OnProviderSelectedListener()
		{
			@Override
			public void onProviderSelected(int newSelection)
			{
				int newProvider = weatherIconView.getWeatherProvider();

				// Provider values 0, 1 and 2 select the stored AccuWeather, WSI and WDT blocks;
				// any other value returns without changing anything. The stored forward stack is
				// cloned so that later pushes onto this activity's stack do not change the stored
				// one.
				switch(newProvider)
				{
					case 0:
						setForwardStack((Stack<DisplayBlock>) application.getConfigManager().getAccuWeather().getForwardStack().clone());
						setSelectedBlock(application.getConfigManager().getAccuWeather().getBlock());
						break;
					case 1:
						setForwardStack((Stack<DisplayBlock>) application.getConfigManager().getWsiWeather().getForwardStack().clone());
						setSelectedBlock(application.getConfigManager().getWsiWeather().getBlock());
						break;
					case 2:
						setForwardStack((Stack<DisplayBlock>) application.getConfigManager().getWdtLocation().getForwardStack().clone());
						setSelectedBlock(application.getConfigManager().getWdtLocation().getBlock());
						break;
					default:
						return;
				}

				menuFragment.refreshMenu();
				showCurrentFragment();
			}
		});
		updateTitle();

		CssImageButton hamburgerButton = (CssImageButton) findViewById(R.id.hamburger_button_menu);
		hamburgerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// While the search bar is shown the hamburger does nothing, which keeps the menu
				// and search from being open together.
				if(!searchMenuShown)
				{
					slidingMenu.toggleMenu();
				}
			}
		});

		topBarLayout = (AnimRelativeLayout) findViewById(R.id.topbar);

		View searchbar = findViewById(R.id.toptitle_search);
		// A search bar that was open before recreation is shown again without animation, with the
		// flag set to match.
		if(state != null && state.getBoolean(SEARCH_MENU_SHOWN_KEY, false))
		{
			searchMenuShown = true;
			topBarLayout.showSecondWithoutAnimation();
		}
		else
		{
			searchMenuShown = false;
		}

		ImageView searchViewIcon = (ImageView) searchbar.findViewById(R.id.search_icon);

		// Tints the search icon with the theme's search hint colour.
		TypedValue searchTextViewHintColor = new TypedValue();
		getTheme().resolveAttribute(R.attr.titleSearchTextColorHint, searchTextViewHintColor, true);
		searchViewIcon.setColorFilter(ContextCompat.getColor(this, searchTextViewHintColor.resourceId), PorterDuff.Mode.SRC_ATOP);

		searchEditText = (CssEditText) searchbar.findViewById(R.id.search_text);

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				// The keyboard's search action runs the same search as the go button and reports
				// the event as handled; other actions are left to the default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					InputMethodManager manager = (InputMethodManager) textView.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(textView.getWindowToken(), 0);

					searchCloseButton.requestFocus();
					runSearch(searchEditText.getText().toString());
					return true;
				}
				else
				{
					return false;
				}
			}
		});

		CssImageButton searchButton = (CssImageButton) searchbar.findViewById(R.id.button_go);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				searchCloseButton.requestFocus();
				runSearch(searchEditText.getText().toString());
			}
		});

		searchCloseButton = (CssImageButton) searchbar.findViewById(R.id.button_close);
        searchCloseButton.setFocusable(false);
        searchCloseButton.setFocusableInTouchMode(false);
    searchCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// The type is checked before closeSearch clears the search state; only when search
				// results were on screen is the regular content shown again.
				boolean searchShown = getCurrentBlock().getType().contains("search");
				closeSearch(true);
				if(searchShown)
				{
					showCurrentFragment();
				}
			}
		});

		startNetworkMonitor();

		// From here on the config manager can call back into this activity, for example
		// onHierarchyRefresh or onRegistrationRequired.
		application.getConfigManager().setLifecycle(this);

		if(pushHandler != null)
		{
			pushHandler.handleBundleOnCreate(this, state);
		}

		if(CookieConsentBanner.shouldShowBanner())
		{
			final CookieConsentBanner cookieConsentBanner = new CookieConsentBanner();
			cookieConsentBanner.showBanner(findViewById(R.id.navigationRootView));
		}

		application.getFlexibleUi().attachSearchField(this, searchEditText);

		if(DeviceFlags.shouldShow())
		{
			DeviceFlags.showDialog(this);
		}
	}

	/**
	 * Closing does nothing unless search is shown and the top bar agrees to switch back. The flag
	 * is cleared only after the switch succeeds. The query text and the config manager's search
	 * block and items are cleared, and the keyboard is hidden 1000 ms later.
	 */
	public void closeSearch(boolean animated)
	{
		if(!searchMenuShown)
		{
			return;
		}

		if(animated)
		{
			if(!topBarLayout.showFirst())
			{
				return;
			}
		}
		else
		{
			if(!topBarLayout.showFirstWithoutAnimation())
			{
				return;
			}
		}

		searchMenuShown = false;
		searchCloseButton.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null)
				{
					imm.hideSoftInputFromWindow(searchCloseButton.getWindowToken(), 0);
				}
				searchCloseButton.requestFocus();
			}
		}, 1000);
		searchEditText.setText("");

		VerveApplication.getInstance().getConfigManager().setSearchBlock(null);
		VerveApplication.getInstance().getConfigManager().setSearchItems(null);
	}

	public void setSelectedBlock(DisplayBlock selectedBlock)
	{
		this.selectedBlock = selectedBlock;
	}

	/**
	 * Runs on resume. It clears paused and registers the Lifecycle again, refreshes title and
	 * breaking news, and reloads ads unless the activity was restored. It restarts the
	 * breaking-news chain if none is pending, registers the refresh receiver and runs a pending
	 * hierarchy reload. Then it opens at most one diagnostics screen and refreshes weather
	 * content.
	 */
	@Override
	protected void applyResumeState(boolean restored)
	{
		super.applyResumeState(restored);

		paused = false;

		bottomAdView.resumeAds();
		VerveApplication.getInstance().getConfigManager().setLifecycle(this);

		updateTitle();
		updateBreakingNewsBar();

		// When hasLoadedListingAd returns true for a news list, the ad update is skipped.
		if(!restored)
		{
			if(contentFragment instanceof NewsListFragment)
			{
				NewsListFragment fragment = (NewsListFragment) contentFragment;
				if(!fragment.hasLoadedListingAd())
				{
					updateAds(false);
				}
			}
			else
			{
				updateAds(false);
			}
		}

		// Only schedule if not scheduled yet. I.e. most probably started first time.
		ensureBreakingNewsRefresh();

		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_BREAKING_NEWS_BAR_ACTION);
		if(breakingNewsReceiver == null)
		{
			breakingNewsReceiver = new RefreshBreakingNewsReceiver();
		}
		registerReceiver(breakingNewsReceiver, filter);

		// A pending hierarchy update takes priority. The live-stream availability refresh runs only when
		// no update is pending.
		if(hierarchyUpdatePending)
		{
			onHierarchyRefresh();
		}
		else if(VerveApplication.getInstance().getConfigManager().isLiveStreamEnabled())
		{
			if(mOverlay != null)
			{
				mOverlay.refreshAvailability();
			}
		}

		if(pushHandler != null)
		{
			pushHandler.onResume(this);
		}

		// The else-if chain opens at most one diagnostics screen per resume; the other flags stay
		// set and are handled on later resumes.
		if(AppPreferences.getInstance().isAdPreviewShowParametersOnDeepLink())
		{
			AppPreferences.getInstance().setAdPreviewShowParametersOnDeepLink(false);
			startActivity(new Intent(this, AdPreviewParametersActivity.class));
		}
		else if(AppPreferences.getInstance().isQaPreviewShowDeepLink())
		{
			AppPreferences.getInstance().setQaPreviewShowDeepLink(false);
			startActivity(new Intent(this, QAPreviewActivity.class));
		}
		else if(AppPreferences.getInstance().isCssDiagnosticsShowDeepLink())
		{
			AppPreferences.getInstance().setCssDiagnosticsShowDeepLink(false);
			startActivity(new Intent(this, CSSDiagnosticsActivity.class));
		}
		else if(AppPreferences.getInstance().isAdminShowLoggerOnDeepLink())
		{
			AppPreferences.getInstance().setAdminShowLoggerOnDeepLink(false);
			startActivity(new Intent(this, EventLoggerActivity.class));
		}

		if(contentFragment != null)
		{
			if(contentFragment instanceof WsiForecastFragment)
			{
				((WsiForecastFragment) contentFragment).refreshContent();
			}
			else if(contentFragment instanceof AccuWeatherFragment)
			{
				((AccuWeatherFragment) contentFragment).refreshContent();
			}
			else if(contentFragment instanceof WDTForecastFragment)
			{
				((WDTForecastFragment) contentFragment).refreshContent();
			}
		}

		CookieConsentBanner.hideBannerIfDismissed(getWindow().getDecorView().getRootView());

		VerveApplication.getInstance().getFlexibleUi().onBlockResumed(this, getCurrentBlock());
	}

	/**
	 * Hides the banner for static pages unless their URL ends with the configured display suffix,
	 * for the submit-story screen, and for news lists in landscape when landscape ads are not
	 * allowed. Example: an empty static URL hides ads, while one ending with the suffix keeps
	 * them. The landscape test runs only when a news list is shown and ads are not already hidden.
	 * Otherwise the banner loads for the current block with the fragment's empty or scroll view.
	 */
	public void updateAds(boolean keepExpandableState)
	{
		DisplayBlock block = getCurrentBlock();
		boolean newsListShown = isNewsListShown();
		boolean hasStaticLink = contentFragment instanceof StaticLinkFragment;
		boolean submitStory = contentFragment instanceof SubmitStoryFragment;

		boolean shouldHideAds = false;
		if(hasStaticLink)
		{
			String targetUrl = block.getXmlUrl();
			boolean loadsExternalUrl = !TextUtils.isEmpty(targetUrl);
			String suffix = getString(R.string.static_link_url_display_suffix);
			loadsExternalUrl = loadsExternalUrl && targetUrl.toLowerCase().endsWith(suffix);
			shouldHideAds = !loadsExternalUrl;
		}
		shouldHideAds |= submitStory;

		if(!shouldHideAds && newsListShown)
		{
			boolean allowsLandscapeMode = getResources().getBoolean(R.bool.allowLandscapeAds);
			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			shouldHideAds = !allowsLandscapeMode && landscape;
		}

		if(shouldHideAds)
		{
			bottomAdView.clearAds(true);
			bottomAdView.setVisibility(View.GONE);
		}
		else
		{
			bottomAdView.setVisibility(View.VISIBLE);

			View view = null;
			if(contentFragment != null)
			{
				if(contentFragment instanceof BlockListFragment)
				{
					BlockListFragment fragment = (BlockListFragment) contentFragment;
					view = fragment.createEmptyView();
				}
				else if(contentFragment instanceof WeatherFragment)
				{
					WeatherFragment fragment = (WeatherFragment) contentFragment;
					view = fragment.getScrollView();
				}
			}

			bottomAdView.loadBannerAd(block, null, newsListShown, keepExpandableState, view);
		}
	}

	@Override
	public Object getCustomService(String name)
	{
		return contentFragment != null ? contentFragment.getCustomService(name) : null;
	}

	/**
	 * Replaces the content with the fragment for the given block, always under CONTENT_TAG and
	 * without executing the transaction at once. It then selects the block in the tree and opens
	 * its path in the side menu. The fallback BaseFragment is used only when
	 * createFragmentForBlock returns null.
	 */
	public void navigateToBlock(DisplayBlock block)
	{
		contentFragment = createFragmentForBlock(block);
		if(contentFragment == null)
		{
			currentFragmentTag = CONTENT_TAG;
			contentFragment = new BaseFragment();
		}
		beginFragmentTransaction().replace(R.id.news_placeholder, contentFragment, CONTENT_TAG).commit();
		restoreSelectedBlock(block.getId(), rootBlock);
		restoreBlockPath(block);
		updateTitle();
		updateBreakingNewsBar();
		updateAds(false);

		VerveApplication.getInstance().getConfigManager().openBlock(block, this);
	}

	/**
	 * Shows the URL in a StaticLinkFragment under the live-streaming block's title;
	 * staticPageActive makes getCurrentBlock report that block until showCurrentFragment runs
	 * again.
	 */
	public void showStaticPage(String url)
	{
		staticPageActive = true;
		contentFragment = StaticLinkFragment.newInstance(url);
		beginFragmentTransaction().replace(R.id.news_placeholder, contentFragment, CONTENT_TAG).commit();
		DisplayBlock block = VerveApplication.getInstance().getConfigManager().getLiveStreamingBlock().getBlock();
		titleView.setText(block.getName());

		weatherIconView.setVisibility(View.GONE);
		linkButtonsContainer.setVisibility(View.VISIBLE);

		StaticLinkFragment staticLinkFragment = (StaticLinkFragment) contentFragment;
		staticLinkFragment.setInsetProvider(breakingNewsBar);

		updateBreakingNewsBar();
		updateAds(false);

		VerveApplication.getInstance().getConfigManager().openBlock(block, this);
	}

	/**
	 * Stores the results as the config manager's search block and items, and shows them only while
	 * the activity is active; this method does not defer the refresh.
	 */
	private void showSearchResults(List<ContentItem> list, DisplayBlock searchBlock)
	{
		addSearchMoreItem(list);
		VerveApplication.getInstance().getConfigManager().setSearchBlock(searchBlock);
		VerveApplication.getInstance().getConfigManager().setSearchItems(list);
		if(!isFinishing() && !paused)
		{
			showCurrentFragment();
		}
	}

	public void setForwardStack(Stack<DisplayBlock> forwardStack)
	{
		this.forwardStack = forwardStack;
	}

	/**
	 * Same depth-first pattern as restoreSelectedBlock, applied to menuActiveBlock and backStack.
	 */
	public boolean restoreActiveBlock(int dbId, DisplayBlock parent)
	{
		if(parent.getId() == dbId)
		{
			backStack = null;
			menuActiveBlock = parent;
			return true;
		}

		for(DisplayBlock child : parent.getChildren())
		{
			if(restoreActiveBlock(dbId, child))
			{
				getBackStack().add(0, parent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches names case-insensitively. Once a block matches, subTreeHit is passed down so the
	 * first leaf under it is selected; a matching leaf is selected itself. The flag travels by
	 * value, so a match affects only that subtree. Example: name "Sports" with Sports having
	 * children Local and National selects Local.
	 */
	public boolean selectBlockByName(String name, boolean subTreeHit, DisplayBlock parent)
	{
		if(name.equalsIgnoreCase(parent.getName()))
		{
			subTreeHit = true;
		}
		if(subTreeHit && parent.getChildren().size() == 0)
		{
			forwardStack = null;
			selectedBlock = parent;
			return true;
		}

		for(DisplayBlock child : parent.getChildren())
		{
			if(selectBlockByName(name, subTreeHit, child))
			{
				getForwardStack().add(0, parent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends leaves in depth-first order; a parent with no children counts as a leaf.
	 */
	private void collectLeafBlocks(DisplayBlock parent, List<DisplayBlock> leaves)
	{
		if(parent.getChildren().size() == 0)
		{
			leaves.add(parent);
			return;
		}
		for(DisplayBlock child : parent.getChildren())
		{
			collectLeafBlocks(child, leaves);
		}
	}

	/**
	 * Changed settings restart through the splash screen. Result 9090 from the paywall screen or
	 * from settings only marks a deferred refresh. Other settings results update push state and
	 * the weather icon. Every other request goes to the WDT fragment when it is shown, and
	 * otherwise refreshes the weather icon.
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == SETTINGS_REQUEST_CODE && resultCode == SettingsActivity.RESULT_SETTINGS_CHANGED)
		{
			openSplashScreen(null);
		}
		else if(requestCode == 9191 && resultCode == 9090)
		{
			resumeRefreshPending = true;
		}
		else if(requestCode == SETTINGS_REQUEST_CODE && resultCode == 9090)
		{
			resumeRefreshPending = true;
		}
		else if(requestCode == SETTINGS_REQUEST_CODE)
		{
			if(pushHandler != null)
			{
				pushHandler.updatePushOnResult(resultCode);
			}
			updateWeatherIcon();
			super.handleActivityResult(requestCode, resultCode, data);
		}
		else
		{
			if(contentFragment instanceof WDTForecastFragment)
			{
				WDTForecastFragment wdtCurrentFragment = (WDTForecastFragment) contentFragment;
				wdtCurrentFragment.onActivityResultNormal(requestCode, resultCode, data);
				weatherIconView.refreshDisplay();
			}
			else
			{
				updateWeatherIcon();
			}
			super.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Offers an external player for a valid URL and otherwise shows an invalid-URL error.
	 */
	private void handleVideoError(Exception error, String videoUrl)
	{
		logger.logErrorMessage("NavigationActivity-handleVideoPlayerError", "Video player error: " + error.getMessage());
		if(URLUtil.isValidUrl(videoUrl))
		{
			VerveUtils.showExternalPlayerDialog(videoUrl, this);
		}
		else
		{
			VerveUtils.showAlertDialog(getString(R.string.video_error), getString(R.string.video_error_not_valid_url), this);
		}
	}

	/**
	 * Walks parent ids up through the config manager until it reaches the root id or an unknown
	 * parent, and builds the path top-down without the root. Example: root(1) to A(2) to B(3) with
	 * target B gives [A, B]. Each entry is pushed onto forwardStack and opened in the side menu,
	 * which is refreshed once at the end.
	 */
	public void restoreBlockPath(DisplayBlock target)
	{
		List<DisplayBlock> path = new ArrayList<DisplayBlock>();
		while(target != null && target.getId() != rootBlock.getId())
		{
			path.add(0, target);
			target = VerveApplication.getInstance().getConfigManager().findBlockById(target.getParentDbId());
		}

		for(DisplayBlock pathEntry : path)
		{
			getForwardStack().push(pathEntry);
			menuFragment.openBlock(pathEntry);
		}
		menuFragment.refreshMenu();
	}
}
