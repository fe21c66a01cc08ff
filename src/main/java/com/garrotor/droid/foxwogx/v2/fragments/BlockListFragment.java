package com.garrotor.droid.foxwogx.v2.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.MediaListListener;
import com.garrotor.capi.SessionListener;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.CornerBadgeView;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.DetailsActivity;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.ListingAdManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract parent for all fragments containing lists of content
 *
 */
public abstract class BlockListFragment extends BaseFragment implements SessionListener {
	
	/**
	 * Page size for every content request and the spacing of ad slots. loadMore turns it into a
	 * page index, e.g. 44 items with 2 merged gives (44 - 2) / 21 = page 2.
	 */
	protected static final int PAGE_SIZE = 21;

	/// { the boolean value indicates if this is a photo/video page
	protected boolean photoBlock = false;
	protected boolean videoBlock = false;
	protected boolean savedNewsBlock = false;
	protected boolean savedVideosBlock = false;
	protected boolean searchBlock = false;
	protected boolean savedPhotosBlock = false;
	/// }

	/// top padding of the list, the height of the breaking news bar
	protected int topPadding = 0;
	
	/// running on a tablet?
	protected boolean tablet = false;
	
	protected boolean landscape = false;

	public static final String SEARCH_MORE_TYPE = "searchMore";
	public static final String LOAD_MORE_TYPE = "loadMore";
	public static final String NO_MORE_ITEMS_TYPE = "noMoreItems";
	
	private static final String ORIENTATION_PORTRAIT_KEY = "orientation_portrait";
	
	protected Date lastRefresh;
	
	/// bundle key for the highlighted block
	public static final String HIGHLIGHT_BLOCK_KEY = "NewsFragment.HighlightCategoryBlock";
	
	protected ContentItem savedPhotosItem;

	protected boolean savedPortrait;
	protected boolean portraitNow;
	
	/// cache settings
	public static final long CACHE_TIMEOUT_MS = 300000L;
	protected boolean resuming = false;
	protected boolean reloading = false;
	
	protected View listView;
	protected View emptyView;
	
	protected DisplayBlock block;
	private boolean personalized;
	
	protected boolean showTimestamp = true;
	private boolean configChanged;
	
	protected boolean contentVisible = true;
	
	/**
	 * Starts at CACHE_TIMEOUT_MS (300000 ms, five minutes). createContentView replaces it with a
	 * per-block value.
	 */
	private long refreshIntervalMs = CACHE_TIMEOUT_MS;

	/**
	 * Initialize fragment with the values it will need for creating the view
	 */
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only these two hosts are accepted. The NavigationActivity casts below rely on this
		// check.
		if (!(getActivity() instanceof NavigationActivity) && !(getActivity() instanceof DetailsActivity)) {
			throw new IllegalStateException("This fragment is made for NavigationActivity and DetailsActivity only (highlight category option)");
		}
		detailsScreen = getActivity() instanceof DetailsActivity;
		
		lastRefresh = new Date();
		if (detailsScreen) {
			// The arguments must hold a DisplayBlock under HIGHLIGHT_BLOCK_KEY, because block is
			// dereferenced right after.
			final Bundle args = getArguments();
			block = args.getParcelable(HIGHLIGHT_BLOCK_KEY);
		}
		else {
			block = ((NavigationActivity)getActivity()).getCurrentBlock();
		}
		
		items = new ArrayList<>();
		
		// Personalization and the refresh interval are both looked up by block name.
		personalized = VerveApplication.getInstance().getConfigManager().isPersonalized(block.getName());
		refreshIntervalMs = VerveUtils.getHomepageRefreshMs(block.getName(), personalized);
		
		/// photo? video?
		if (block.getType().contains("photo")) photoBlock = true;
		else if (block.getType().contains("video")) videoBlock = true;
		else if (block.getType().contains("savedNews")) savedNewsBlock = true;
		else if (block.getType().contains("savedVideos")) savedVideosBlock = true;
		else if (block.getType().contains("savedPhotos")) savedPhotosBlock = true;		
		else if (block.getType().contains("search")) searchBlock = true;
		
		tablet = VerveUtils.isTablet();
		
		/// landscape news fragment?
		landscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		// The timestamp is hidden only outside the details screen, when the resource flag is false
		// and this block is the first in the list. The size check keeps get(0) off an empty list.
		if (!detailsScreen && 
			!getResources().getBoolean(R.bool.show_timestamp_for_first_category)) {
			/// this is the first category?
			if (((NavigationActivity)getActivity()).getBlockList().size() > 0 && 
				((NavigationActivity)getActivity()).getBlockList().get(0).equals(block)) {
				/// hide the timestamp
				showTimestamp = false;
			}
		}
		
		portraitNow = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		
		// With no saved orientation, savedPortrait equals portraitNow, so a first creation never
		// looks like a rotation.
		if (savedInstanceState != null && savedInstanceState.containsKey(ORIENTATION_PORTRAIT_KEY)) {
			savedPortrait = savedInstanceState.getBoolean(ORIENTATION_PORTRAIT_KEY);
		}
		else {
			savedPortrait = portraitNow;
		}

		// Always null. This method only sets up fields.
		return null;
	}
	
	/**
	 * Finds the badge by the tag that applyCornerBadge puts on it.
	 */
	private View findCornerBadge(View view) {
		return view.findViewWithTag("CornerBadgeView");
	}
	
	/**
	 * Initialize the fragment's data with cached data
	 */
	protected abstract void showCachedContent();
	
	/**
	 * Create the view for the empty content message
	 * 
	 * @return Empty result view
	 */
	public abstract View createEmptyView();
	
	/**
	 * Called when data loading starts
	 */
	protected abstract void onLoadStarted();
	
	/**
	 * Called when data loading finishes
	 */
	protected abstract void onLoadComplete();
	
	/**
	 * Notification received when the data was updated
	 */
	public abstract void notifyDataChanged();
	
	/**
	 * Holds the current list of items
	 */
	protected List<ContentItem> items;
	
	/**
	 * Holds the items to merge into the current list
	 */
	protected List<ContentItem> newItems;
	
	/// is a request in progress?
	protected boolean loading = false;
	
	/**
	 * Load the saved photos block
	 */
	private void loadSavedPhotos() {
		if (!savedPhotosBlock) return;
		
		/// get saved items
		VerveApplication.getInstance().getConfigManager().getSavedPhotos(new MediaListListener() {

			@Override
			public void onTitle(String title) { }

			@Override
			public void onMediaList(List<MediaItem> mediaItems) {
				// The summary item is built once and then reused. Only its media list is replaced
				// on each callback.
				if (savedPhotosItem == null) {
					savedPhotosItem = new ContentItem();
					savedPhotosItem.setTitle(getString(R.string.saved_photos));
					savedPhotosItem.setEncoded("");
				}
				/// cache the media item list
				savedPhotosItem.setMediaItems(mediaItems);
				
				// Each media item gets its own row: the caption becomes the encoded text, with a
				// one-element media list. Three saved photos give three rows.
				final List<ContentItem> mediaItemsAsContent = new ArrayList<>();
				for (MediaItem item : mediaItems) {
					final ContentItem contentItem = new ContentItem();
					contentItem.setEncoded(item.getCaption());
					final List<MediaItem> singleItemAsList = new ArrayList<>();
					singleItemAsList.add(item);
					contentItem.setMediaItems(singleItemAsList);
					
					mediaItemsAsContent.add(contentItem);
				}
				
				// The page is dated now and passed through the same onSuccess path as a server
				// result.
				final ContentPage page = new ContentPage(block, mediaItemsAsContent, new Date());
				onSuccess(page); 				
			}

			@Override
			public void onFailure(ContentError error) {
				BlockListFragment.this.onFailure(error);
			}
			
			// Errors reported here are dropped. Only onFailure reaches the fragment's failure
			// handling.
			@Override
			public void onError(Exception e) { }
		}, true);
	}
	
	@Override
	public void onPauseHook() {
		super.onPauseHook();
		
		/// remember when was resumed
		resuming = true;
	}
	
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		
		// Saved photos are reloaded on every resume and never read the shared cached page.
		if (savedPhotosBlock) {
			loadSavedPhotos();
		}
		/// handle data caching
		else {
			/// has cached content?
			final ContentPage page = VerveApplication.getInstance().getConfigManager().getCachedPage();
			
			/// clear cache
			VerveApplication.getInstance().getConfigManager().setCachedPage(null);
			
			// The shared cached page is taken and cleared on every resume, even when it belongs to
			// another block, so it is used at most once.
			if (page != null) VerveLogger.log("clear cached content for block: " + page.getBlock().getName());
			
			/// was just resumed?
			if (!resuming) {
				/// reload all saved photo blocks onResume
				if (savedPhotosBlock) {
					VerveLogger.log("no cached content for block: " + block.getName());
					loadContent(false);
				}
				/// is the cached data for the correct block?
				else if (page != null &&
					page.getBlock() != null && 
					page.getBlock().equals(block)) {
					
					/// has saved news/videos changed since this was updated?
					if ((savedNewsBlock && page.getDate().getTime() < AppPreferences.getInstance().getSavedNewsLast()) ||
						(savedVideosBlock && page.getDate().getTime() < AppPreferences.getInstance().getSavedVideosLast())) {
						// A cached page dated before the last saved news or videos change is
						// stale, whatever its age.
						VerveLogger.log("cannot use cached content for block: " + 
								block.getName() + " [cached: " + page.getDate() + "] [last change: " +
									new Date(savedNewsBlock ? AppPreferences.getInstance().getSavedNewsLast() : 
										AppPreferences.getInstance().getSavedVideosLast()) + "]");
						
						loadContent(false);
					}
					else if (new Date().getTime() - page.getDate().getTime() < refreshIntervalMs) {
						// Fresh when younger than the interval, e.g. cached 200000 ms ago against
						// 300000 ms.
						onSuccess(page);
						VerveLogger.log("use cached content for block: " + block.getName());
					}
					else {
						VerveLogger.log("cannot use cached content for block: " + 
								block.getName() + " [cached: " + page.getDate() + "]");
						
						loadContent(false);
					}
				}
				else {
					VerveLogger.log("no cached content for block: " + block.getName());
					loadContent(false);
				}
			}
			else {
				if (savedPhotosBlock) {
					VerveLogger.log("use cached content for block: " + block.getName());
					showCachedContent();
				}
				else if ((savedNewsBlock && lastRefresh.getTime() < AppPreferences.getInstance().getSavedNewsLast()) ||
					(savedVideosBlock && lastRefresh.getTime() < AppPreferences.getInstance().getSavedVideosLast())) {
					VerveLogger.log("refresh content for block: " + 
							block.getName() + " [last refresh: " + 
								lastRefresh + "] [last change: " + 
									new Date(savedNewsBlock ? AppPreferences.getInstance().getSavedNewsLast() : 
										AppPreferences.getInstance().getSavedVideosLast()) + "]");
					
					loadContent(false);
				}
				else if (new Date().getTime() - lastRefresh.getTime() >= refreshIntervalMs) {
					VerveLogger.log("refresh content for block: " + block.getName() + 
							" [last refresh: " + lastRefresh + "]");
					loadContent(false);
				}
				else {
					VerveLogger.log("use cached content for block: " + block.getName());
					
					showCachedContent();
				}
			}
		}
		
		// Cleared after every resume, whichever branch ran.
		resuming = false;
		reloading = false;
		
		VerveApplication.getInstance().getFlexibleUi().onBlockResumed(this.getActivity(), block);
	}
	
	/**
	 * Called when a content request fails
	 */
	@Override
	public void onFailure(ContentError error) {
		// Returns early when getActivity() is null, since every step below uses it.
		if (getActivity() == null) return;
		
		/// was this a load more request?
		if (items.size() > 0 && isLoadMoreItem(items.size() - 1)) {
			/// remove the load-more item
			items.remove(items.size() - 1);
		}
		else {
			/// show a dialog with the error
			VerveUtils.showAlertDialog(getActivity().getString(R.string.error_title), 
					VerveUtils.getLocalizedResourceString(error, getActivity()), 
					getActivity());
		}
		onLoadComplete(); 
		
		/// hide loading UI
		setContentVisible(true);
		
		notifyDataChanged();
		
		// Cleared last, so loadMore and loadContent can issue requests again.
		loading = false;
	}
	
	/**
	 * Called when a content request finishes
	 */
	@Override
	public abstract void onSuccess(ContentPage result);
	
	/**
	 * Media and photo blocks drop items without media. Any other block gets the page list back
	 * unchanged, which may be null.
	 */
	protected List<ContentItem> filterItems(ContentPage page) {
		final List<ContentItem> result = page.getItems();
		
		/// media block?
		if ((photoBlock || isMediaBlock()) && result != null) {
			final List<ContentItem> filtered = new ArrayList<>(result.size());
			for (ContentItem item : result) {
				if (item.getMediaItems().size() > 0) {
					filtered.add(item);
				}
			}
			return filtered;
		}
		
		return result;
	}
	
	public boolean getConfigChanged() {
		return configChanged;
	}
	
	/**
	 * onTopPaddingChanged runs only on a real change of padding.
	 */
	public void setTopPadding(int padding) {
		if (padding != topPadding) {
			topPadding = padding;
			onTopPaddingChanged(padding);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stays true until setConfigChanged resets it.
		configChanged = true;
	}
	
	protected abstract void onTopPaddingChanged(int topPadding);
	
	protected int getMergedItemCount() {
		// Counts items added by mergeNewItems. loadMore and isAdSlot subtract it so paging counts
		// only fetched items.
		return itemCount;
	}
	
	protected boolean isMediaBlock() {
		// photoBlock is not a media block, so a full photo page still gets a load-more row;
		// filterItems checks it on its own.
		return (savedPhotosBlock ||
				videoBlock ||
				savedVideosBlock);
	}
	
	protected boolean detailsScreen;
	
	protected int itemCount;
	
	protected abstract void onPageSelected(int index);
	
	public void loadMore() {
		if (loading) return;
		
		// Integer division: fewer than 21 fetched items give page 0, and nothing is requested.
		final int page = (items.size() - getMergedItemCount()) / PAGE_SIZE;
		
		/// NOTE: first page (0) comes from initial fetch
		if (page > 0) {
			// Set only when a request is actually sent.
			loading = true;
			VerveApplication.getInstance().getConfigManager().requestContent(new ContentRequest(block, PAGE_SIZE, page), this);
		}
	}
	
	/**
	 * Mix new items with the current ones
	 */
	protected void mergeNewItems() {
		// The details screen never merges.
		if (detailsScreen) return;
		
		if (newItems != null) {
			for (ContentItem newItem : newItems) {
				// For a personalized block, items from this same block are skipped while the list
				// is still empty.
				if (personalized && items.size() == 0 && newItem.getDisplayBlockId() == block.getId()) continue;
				
				// Sort orders are 1-based. Sort order 3 targets index 2.
				final int index = newItem.getSortOrder() - 1;
				if (index <= items.size()) {
					if (index != items.size()) {
						final int oldIndex = items.get(index).getSortOrder() - 1;
						
						/// only insert before items without a sort order
						if (oldIndex < 0) {
							items.add(index, newItem);
							itemCount++;
						}
					}
					else {
						items.add(index, newItem);
						itemCount++;
					}
				}
				else {
					// A target past the end is appended, so 10 items and sort order 15 put it at
					// index 10.
					items.add(newItem);
					itemCount++;
				}
			}
		}
	}
	
	/**
	 * Checks whether the item at i has an Ad slot
	 * 
	 * @param i Item index
	 * 
	 * @return true if the item has an Ad slot
	 */
	protected boolean isAdSlot(int i) {
		// An empty list never has ad slots.
		if (items.size() == 0) return false;
		
		final int lastItemIndex = items.size() - 1;
		
		final int intervalForAds = i / PAGE_SIZE;
		// Saved and search blocks never get ads. Otherwise index 0 is always a slot. Other indexes
		// qualify when not a multiple of 21, the fetched count per interval is above 21, and the
		// last row is no placeholder. Example: 50 items, none merged, i=45: interval 2, 50/2=25 >
		// 21, so it is a slot. i=42 is never a slot.
		return !savedNewsBlock &&
		!savedPhotosBlock &&
		!savedVideosBlock &&
		!searchBlock &&
		(i == 0 || i % PAGE_SIZE != 0 && 
		(items.size() - getMergedItemCount()) / (intervalForAds > 0 ? intervalForAds : 1) > PAGE_SIZE && !isNoMoreItemsItem(lastItemIndex) && !isLoadMoreItem(lastItemIndex));
	}
	
	protected boolean isLoadMoreItem(int i) {
		return hasItemType(i, LOAD_MORE_TYPE);
	}
	
	protected boolean isNoMoreItemsItem(int i) {
		return hasItemType(i, NO_MORE_ITEMS_TYPE);
	}
	
	protected boolean isSearchMoreItem(int i) {
		ContentItem item = items.get(i);
		
		return item != null && SEARCH_MORE_TYPE.equals(item.getExternalId());
	}
	
	/**
	 * Checks whether the item at i has the specified type
	 * 
	 * @param i Item index
	 * @param type Required item type
	 * 
	 * @return Returns true if the item has the required type
	 */
	private boolean hasItemType(int i, @NonNull String type) {
		// An index at or past the end, a null list or a null entry yields false.
		if (items != null && i < items.size()) {
			final ContentItem item = items.get(i);
			if (item != null) {
				if (type.equals(item.getExternalId())) return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onSaveInstanceStateHook(Bundle outState) {
		super.onSaveInstanceStateHook(outState);
		
		/// remember orientation for future comparison
		outState.putBoolean(ORIENTATION_PORTRAIT_KEY, portraitNow);
		
		/// store the page in the cache
		if (items != null && !items.isEmpty()) {
			/// remove ad items from cached content
			final ContentPage page = new ContentPage(block, VerveUtils.hasListingAds() ? ListingAdManager.stripAdItems(items) : items, lastRefresh);
			
			/// save cached items
			VerveApplication.getInstance().getConfigManager().setCachedPage(page);
			
			// Ad items are stripped before caching when listing ads are on. The page keeps
			// lastRefresh as its date, so the age check in onResumeHook counts from the last
			// refresh. An empty list caches nothing.
			VerveLogger.log("cache content for block: " + block.getName());
		}
	}
	
	/**
	 * Sends a request to download the block's content from the server
	 * 
	 * @param reloading True to keep the content visible while loading
	 */
	public void loadContent(boolean reloading) {
		// Only one request at a time. loading is cleared by onFailure, and presumably by the
		// subclass onSuccess.
		if (loading) return;
		loading = true;
		
		// A reload keeps the list on screen. A first load swaps to the empty view.
		if (!reloading) setContentVisible(false);
		
		/// search results?
		if (searchBlock) {
			// Search results come from the config manager, not the server. The page has a null
			// date.
			final ContentPage page = new ContentPage(block, VerveApplication.getInstance().getConfigManager().getContentItems(), null);
			
			onSuccess(page);
		}	
		/// fetch from the server
		else {
			// Always requests page 0. Later pages go through loadMore.
			if (personalized) 
				VerveApplication.getInstance().getConfigManager().requestPersonalizedContent(new ContentRequest(block, PAGE_SIZE, 0), refreshIntervalMs, this);
			else
				VerveApplication.getInstance().getConfigManager().requestContentWithDelay(new ContentRequest(block, PAGE_SIZE, 0), refreshIntervalMs, this);
		}
	}
	
	/**
	 * Show/hide the empty content message
	 * 
	 * @param visible True to show the message
	 */
	protected void setContentVisible(boolean visible) {
		/// already is that??
		if (contentVisible == visible) return;
		// true fades the list out and the empty view in. false does the reverse.
		contentVisible = visible;
		
		if (visible) {
			listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
			listView.setVisibility(View.GONE);
			
			emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
			listView.setVisibility(View.VISIBLE);
			
			emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
			emptyView.setVisibility(View.GONE);
		}
	}
	
	public void setConfigChanged(boolean configChanged) {
		this.configChanged = configChanged;
	}
	
	protected boolean hasVideoMedia(ContentItem item) {
		// For other blocks, the first media item counts as video unless its type starts with
		// "image/". An empty media list gives false.
		return videoBlock || 
			savedVideosBlock || 
			(item.getMediaItems().size() > 0 && !item.getMediaItems().get(0).getMediaType().startsWith("image/"));
	}
	
	protected boolean isHighlighted(ContentItem item) {
		return item.isGallery() && 
			!videoBlock && 
			!savedVideosBlock;
	}
	
	protected void applyCornerBadge(final ContentItem item, final View view) {
		if (detailsScreen) return;
		
		if (view != null) {
			// Only items with a sort order of 1 or more (merged items) get a badge.
			if (item.getSortOrder() - 1 > -1) {
				final DisplayBlock displayBlock = VerveApplication.getInstance().getConfigManager().findBlockById(item.getDisplayBlockId());
				// Uses the display block's badge text when present. Otherwise it falls back to the
				// item's source image URL.
				final String badgeText = 
					displayBlock != null &&	!TextUtils.isEmpty(displayBlock.getBadgeText()) ?
					displayBlock.getBadgeText() : item.getSourceImageUrl();
				
				if (!TextUtils.isEmpty(badgeText)) {
					// An existing badge is reused. A new one is added to view, which must be a
					// ViewGroup.
					CornerBadgeView cornerBadge = (CornerBadgeView)findCornerBadge(view);
					final boolean cornerBadgeExists = cornerBadge != null;
					
					if (!cornerBadgeExists) {
						cornerBadge = new CornerBadgeView(getContext());					
					}
					cornerBadge.setTag("CornerBadgeView");						
					cornerBadge.setText(badgeText.toUpperCase());
					
					if (cornerBadgeExists) {
						cornerBadge.setVisibility(View.VISIBLE);
					}
					else {							
						((ViewGroup)view).addView(cornerBadge, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					
					final CornerBadgeView layoutBadge = cornerBadge;
					// Once the row is laid out, the badge height is set to the row height. The
					// listener removes itself after its first call, even when the height is still
					// 0.
					view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							final int height = view.getHeight();
							if (height > 0) {
								layoutBadge.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
								layoutBadge.getLayoutParams().height = height;
								layoutBadge.requestLayout();
							}
							
							view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
				}
			}
			else {
				// Hides a badge left on this view by an earlier call.
				final View corner = findCornerBadge(view);
				
				if (corner != null) corner.setVisibility(View.GONE);
			}
		}
	}
}
