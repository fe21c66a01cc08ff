/*
 * Shows a block's content items in a RecyclerView grid whose column pattern comes from a
 * PatternAdapter chosen by a state key, with listing ads mixed into the same list when a
 * ListingAdManager exists. createContentView builds the views, ad manager and adapter. onSuccess
 * merges each page, repopulates the pattern, reinserts ads and appends a load-more or
 * no-more-items placeholder. Because items can hold ad entries, ad-aware code converts adapter
 * positions with toDataIndex or toAdjustedPosition before reading pattern cells or the ad-free
 * list. Ads are paused and resumed from lifecycle hooks, content visibility and row attach/detach,
 * and a weakly held navigation callback hears about ad visibility.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.ListingMediationAdView;
import com.garrotor.droid.foxwogx.cache.ImageLoader;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.DetailsActivity;
import com.garrotor.droid.adwrapper.v2.MixedMediaActivity;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.BlockListFragment;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.AdUnitConfig;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.ListingAdManager;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ActionViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.AdViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ArticleBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ArticleViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.AuthorViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.BaseNewsViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.CssViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.GalleryViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.HiddenTextViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ImageViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.InfoViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsTextViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.SizedViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.SummaryViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ThumbnailBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.TitleDateViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.UnderlineViewHolder;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternViewHolderHelper.PatternType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListFragment extends BlockListFragment {
    /**
     * Created in createContentView; refreshAds checks it for null, so an ad refresh arriving
     * before the view exists does nothing.
     */
    private ItemAdapter adapter;
    private RecyclerView recyclerView;
    private VerveSwipeRefreshLayout swipeRefresh;
    /**
     * The RecyclerView's own top padding from the layout, recorded once so each
     * onTopPaddingChanged sets padding to this plus the new value instead of stacking on the
     * previous call.
     */
    private int topPaddingOffset;
    private CssTextView emptyTextView;
    /**
     * Read from an integer resource and passed to getTruncatedText for the thumbnail-with-body
     * cell types.
     */
    private int maxBodyChars;

    /**
     * Null when listing ads are not enabled or after onDestroyHook releases it, which is why every
     * ad path checks it first.
     */
    private ListingAdManager adManager;
    private AdsChangeListener adsListener;

    /**
     * Set before ItemAdapter is built because its constructor reads this flag once to decide
     * useWideLayout.
     */
    private boolean adsDisabled;
    /**
     * Held weakly so this fragment does not keep the navigation listener alive; getNavCallback
     * returns null once it is collected.
     */
    private WeakReference<NavigationActivity.AdVisibilityListener> navCallbackRef;

    /**
     * Supplies column count, per-position columns and cells; it is indexed by data positions,
     * which exclude ad entries.
     */
    private PatternAdapter<ContentItem> itemSections;
    /**
     * Key taken when the view is created and reused on resume and destroy, because buildStateKey
     * gives a different key once item counts change.
     */
    private String loaderKey;

    /**
     * Without an ad manager this returns the live items list itself; otherwise a new list without
     * ad entries, whose indices match positions converted by toAdjustedPosition.
     */
    private List<ContentItem> getVisibleItems() {
        if (adManager == null) {
            return items;
        }

        List<ContentItem> filtered = new ArrayList<ContentItem>();
        for (ContentItem item : items) {
            if (!adManager.isAdItem(item)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Returns null both when no listener was set and when the weakly held one has been collected.
     */
    private NavigationActivity.AdVisibilityListener getNavCallback() {
        if (navCallbackRef != null && navCallbackRef.get() != null) {
            return navCallbackRef.get();
        }
        return null;
    }

    /**
     * Built from block name, item count and highlighted count, e.g.
     * "Top;contentItems:21;highlightedItems:3". The key changes whenever either count changes, so
     * the one taken at view creation is kept for selectLoader and removeLoader.
     */
    private String buildStateKey() {
        // A null block or list is written as the text "null", so a key is still produced before
        // any content exists.
        String key = new StringBuilder()
                .append((block != null) ? block.getName() : "null").append(";")
                .append("contentItems:").append((items != null) ? items.size() : "null").append(";")
                .append("highlightedItems:").append((newItems != null) ? newItems.size() : "null").toString();

        return key;
    }

    /**
     * Replaces the initial single-column layout manager with one whose span count equals the
     * pattern's column count; onSuccess calls it after the first page is populated.
     */
    private void configureGrid() {
        final int spanCount = itemSections.getColumnCount();
        GridLayoutManager layout = new GridLayoutManager(getActivity(), spanCount);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Load-more item takes up all columns
                if (isLoadMoreItem(position) || isNoMoreItemsItem(position)) {
                    return spanCount;
                }
                // Listing ads take up all columns
                if (adManager != null && adManager.isAdIndex(position)) {
                    return spanCount;
                }

                if (adManager != null) {
                    // Ad rows have no pattern cell, so the adapter position is shifted to a data
                    // index before asking the pattern for the column.
                    position = adManager.toDataIndex(position);
                }
                // An item spans the total columns divided by its column's cell count; with 6 spans
                // and a cell count of 3 each item takes 2 spans, so three share a row, and integer
                // division gives 1 for a cell count of 4.
                return spanCount / itemSections.getColumnAt(position).cellCount;
            }
        });
        recyclerView.setLayoutManager(layout);
    }

    /**
     * Drops the trailing placeholder row; callers check that the list is non-empty first.
     */
    private void removeLastItem() {
        int index = items.size() - 1;
        items.remove(index);
    }

    /**
     * Releases the ad manager before removing this fragment's loader; the key built here is only a
     * fallback for a fragment whose view was never created.
     */
    @Override
    public void onDestroyHook() {
        if (adsListener != null) {
            this.adsListener = null;
        }
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
        VerveApplication.getInstance().getFlexibleUi().removeLoader(loaderKey != null ? loaderKey : buildStateKey());
        super.onDestroyHook();
    }

    /**
     * Pauses listing ads before the base class pause handling runs.
     */
    @Override
    public void onPauseHook() {
        if (adManager != null) {
            adManager.pauseAds();
        }
        super.onPauseHook();
    }

    /**
     * Reselects the pattern loader under the saved key, then resumes ads with the current
     * navigation callback, which may be null.
     */
    @Override
    public void onResumeHook() {
        VerveApplication.getInstance().getFlexibleUi().selectLoader(loaderKey != null ? loaderKey : buildStateKey());
        if (adManager != null) {
            adManager.resumeAds(getNavCallback());
        }
        super.onResumeHook();
    }

    /**
     * Adds the ad entries mixed into items to the base item count.
     */
    @Override
    protected int getMergedItemCount() {
        int suppressed = itemCount;
        if (adManager != null) {
            suppressed += adManager.adCount();
        }
        return suppressed;
    }

    /**
     * The RecyclerView doubles as the empty view handed back to the base class.
     */
    @Override
	public View createEmptyView() {
		return recyclerView;
	}

	/**
	 * Ends the pull-to-refresh spinner and shows the empty text only when items is empty;
	 * placeholder and ad entries count as content here.
	 */
	@Override
	protected void onLoadComplete() {
		if(swipeRefresh.isRefreshing()){
			swipeRefresh.setRefreshing(false);
		}
		emptyTextView.setVisibility(items.size()>0?View.GONE:View.VISIBLE);
	}

	/**
	 * onSuccess calls this once a page has arrived; only a pull-to-refresh shows the toast, which
	 * reports the last refresh time when the network is reachable and a no-connection message
	 * otherwise.
	 */
	@Override
	protected void onLoadStarted() {
		if(swipeRefresh.isRefreshing()){
			swipeRefresh.setRefreshing(false);
	        String mesg =VerveUtils.isNetworkAvailable(getActivity())?
	        		getString(R.string.ptr_up_to_date_as_of_, lastRefresh.toLocaleString()):
	        			getString(R.string.ptr_no_connection);
	        Toast.makeText(getActivity(), mesg,Toast.LENGTH_SHORT).show();
		}
		emptyTextView.setVisibility(items.size()>0?View.GONE:View.VISIBLE);
	}

    /**
     * The empty check uses the adapter count, which is zero when items is null.
     */
    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
        emptyTextView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Outside the details screen the activity is a NavigationActivity, so its breaking news block
     * is included in the pageview report; on the details screen null is passed.
     */
    @Override
    protected void showCachedContent() {
        DisplayBlock breakingNewsBlock = null;
        if (!detailsScreen) {
            breakingNewsBlock = ((NavigationActivity) getActivity()).getBreakingNewsBlock();
        }

        VerveApplication.getInstance().getConfigManager()
        		.reportPageview(block, null,false, breakingNewsBlock,
                        AppPreferences.getInstance().getLayoutMode());
    }

    /**
     * False when listing ads are off or after the manager was released.
     */
    public boolean hasLoadedListingAd() {
        return adManager != null && adManager.hasLoadedAd();
    }
    
    /**
     * The marker string is stored as the new item's external id, and the item is appended after
     * ads were loaded, so it is always the last row.
     */
    private void addPlaceholder(String itemType){
        ContentItem loadMore = new ContentItem();
        loadMore.setExternalId(itemType);
        items.add(loadMore);
    }

	@Override
	protected void onPageSelected(int position) {
		// Adjust the items list with ads removed
		List<ContentItem> itemsList = items;
		ContentItem item;
		if (adManager != null) {
			// Clicks arrive with adapter positions that count ad rows; converting the position and
			// switching to the ad-free list keeps both on the same indexing.
			position = adManager.toAdjustedPosition(position);
			itemsList = getVisibleItems();
		}
		item = itemsList.get(position);
		// The search-more row only starts an online search, and only on the navigation screen; it
		// never opens details and leaves the reloading flag untouched.
		if("searchMore".equals(item.getExternalId())){
			if(!detailsScreen)
				((NavigationActivity)getActivity()).performOnlineSearch();
			return;
		}
		
		// Guards against double taps; the flag is set just before navigating, so further taps are
		// ignored until it is cleared again.
		if(reloading == true){
			VerveLogger.log("Ignored double click on item");
			return;
		}
		boolean activityInStack = true;
		reloading=true;
				
		// An item with sort order 0 or lower (0 - 1 = -1 < 0) in a photo, video or saved-video
		// block opens the gallery with the ad-free list and position.
		if ((item.getSortOrder()-1 < 0) && (photoBlock || videoBlock || savedVideosBlock)) {
			Intent intent = MixedMediaActivity.createGalleryIntent(block, itemsList, position, getActivity());
			getActivity().startActivity(intent);
		}
		else if(savedPhotosBlock){
			// Saved photos use savedPhotosItem rather than the visible list, indexed by the same
			// converted position.
			Intent intent = MixedMediaActivity.createVideoIntent(block, savedPhotosItem, position, false, getActivity());
			startActivity(intent);
		}
		else{
			Activity activity = getActivity();
			// Items with sort order 0 or lower on the navigation screen, and every item when
			// highlights sit between stories or on the details screen, clear activityInStack,
			// which is sent as the showOnlyHighlightedCategory extra.
			if ((item.getSortOrder() - 1 <= -1) && !detailsScreen) {
				((NavigationActivity)activity).getSelectedBlock();
				activityInStack = false;
			} else if (VerveUtils.isHighlightBetweenStories() || detailsScreen) {
				activityInStack = false;
			}

			// An item whose display block is a static link navigates to that block in place, but
			// only when hosted by a NavigationActivity; otherwise details open.
			DisplayBlock linkedBlock = VerveApplication.getInstance().getConfigManager().findBlockById(item.getDisplayBlockId());
			if(activity instanceof NavigationActivity && linkedBlock !=null && linkedBlock.getType().contains("staticLink")){
					((NavigationActivity)activity).navigateToBlock(linkedBlock);	
			}			
			else{
					Intent intent = DetailsActivity.createIntent(block, itemsList, position, activity);
					intent.putExtra("DetailsActivity.showOnlyHighlightedCategory", activityInStack);
					activity.startActivity(intent);
			}
		}
	}
	
    /**
     * Called by the ad manager when ads refresh; it rebuilds the ad entries and redraws, and
     * refreshAds returns false when the adapter or manager is gone, as after onDestroyHook.
     */
    private class AdsChangeListener implements ListingAdManager.AdRefreshListener {

        private boolean refreshAds() {
            if (adapter != null && adManager != null) {

                // In the simple layout ads are not inserted into items, so only a redraw is done.
                if (!adManager.isSimpleLayout()) {
                    items = adManager.loadAds(getActivity(), itemSections, items);
                }

                adapter.notifyDataSetChanged();

                return true;
            }

            return false;
        }
        
        @Override
        public void onRefresh() {
            refreshAds();
        }
    }

    @Override
	public void onTopPaddingChanged(int topPadding){
		if(recyclerView != null && swipeRefresh !=null){
			// The trigger distance is one twentieth of the screen height. For example, 1920 px
			// gives 96 px, and the spinner travels from topPadding to topPadding + 96.
			int offset = VerveUtils.getActivityScreenHeight((Activity)getActivity()) / 20;
            swipeRefresh.setDistanceToTriggerSync(offset);
			swipeRefresh.setProgressViewOffset(true, topPadding, topPadding + offset);
            swipeRefresh.invalidate();
            // Padding is the layout's original top padding plus the given value, so repeated calls
            // replace rather than accumulate.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), topPaddingOffset + topPadding,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.invalidate();
			// When orientation differs from the saved one, the list jumps back to the first row
			// with no offset.
			if(portraitNow!= savedPortrait){
				((GridLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
			}
            // Overscroll is allowed only when no top padding is applied.
            if (topPadding > 0) {
                // Deactivate overscroll
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            } else {
                recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }
		}
	}

    @Override
    protected void setContentVisible(boolean contentVisible) {
        // Returning early on an unchanged state keeps ads from being resumed or paused twice for
        // one transition.
        if (this.contentVisible == contentVisible) {
            return;
        }

        if (adManager != null) {
            if (contentVisible) {
                adManager.resumeAds(getNavCallback());
            } else {
                adManager.pauseAds();

                // When content is hidden the callback is told onAdVisibilityChanged(true) after
                // the ads are paused.
                NavigationActivity.AdVisibilityListener navCallback = getNavCallback();
                if (navCallback != null) {
                    navCallback.onAdVisibilityChanged(true);
                }
            }
        }

        super.setContentVisible(contentVisible);
    }

    /**
     * The base view is created first, then the ad manager and adsDisabled, which must exist before
     * ItemAdapter is constructed.
     */
    @Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
		super.createContentView(inflater, container, savedInstanceState);

        if (VerveUtils.hasListingAds()) {
            adsListener = new AdsChangeListener();
            adManager = new ListingAdManager(block, adsListener);
        }
        adsDisabled = VerveUtils.isEditorialVideoGallery();

        CssStyleManager flexibleUi = VerveApplication.getInstance().getFlexibleUi();
        // The key is built from the counts present now and stored so later lookups and removal use
        // this same key.
        loaderKey = buildStateKey();
        itemSections = flexibleUi.selectLoader(loaderKey);
		maxBodyChars = this.getResources().getInteger(R.integer.news_list_tablet_textviewBody_numMaxChars);

        adapter = new ItemAdapter();

		// listView and emptyView are fields of the base class, assigned here from the inflated
		// layout.
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.pattern_news_list, null);
		listView = contentView.findViewById(R.id.progressContainer);
		emptyView = contentView.findViewById(R.id.listContainer);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

		// Rows attaching and detaching drive ad pause/resume, ad preparation and paging.
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// An attached ad slot resumes its ad view, marks it on screen and, once the view
				// has been added, reports onAdVisibilityChanged(false).
				int position = recyclerView.getChildAdapterPosition(view);
				// check for listing ad slots first
				if (adManager != null && adManager.hasAdSlot(position)) {
					ViewGroup slot = (ViewGroup) view;
					ListingMediationAdView adView = adManager.getAdView(slot, position);
					if (adView != null) {
						adView.resumeAds();
						adView.setVisibleOnScreen(true);

						NavigationActivity.AdVisibilityListener navCallback = getNavCallback();
						if (navCallback != null && adView.isViewAdded()) {
							navCallback.onAdVisibilityChanged(false);
						}
					}
				} else {
					// The last row triggers loadMore only while its info text reads the loading
					// string, which tells a load-more row from a no-more-items row.
					if (position == items.size() - 1) {
						// load more item
						TextView infoText = (TextView) view.findViewById(R.id.infoText);
						// check if is loading item
						if (infoText != null && getString(R.string.info_view_loading).equals(infoText.getText().toString())) {
							loadMore();
						}
					} else if (adManager != null && !adManager.isSimpleLayout()) {
						adManager.prepareAd(getContext(), position);
					}
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				// Only an ad view that was marked on screen reports a change on detach, passing
				// true when no listing ad has loaded.
				if (adManager != null && adManager.hasAdSlot(recyclerView.getChildAdapterPosition(view))) {
					ListingMediationAdView adView = (ListingMediationAdView) view.findViewById(R.id.listAdView);
					if (adView != null) {
						adView.pauseAds();
						if (adView.isVisibleOnScreen()) {
							adView.setVisibleOnScreen(false);
							NavigationActivity.AdVisibilityListener navCallback = getNavCallback();
							if (navCallback != null) {
								navCallback.onAdVisibilityChanged(!adManager.hasLoadedAd());
							}
						}
					}
				}
			}
		});

		recyclerView.setAdapter(adapter);

		emptyTextView = (CssTextView) contentView.findViewById(R.id.listEmpty);
		flexibleUi.styleRecyclerView(recyclerView, emptyTextView,block);
		// A one-column grid with prefetch off is used until configureGrid replaces it after the
		// first page.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
		layoutManager.setItemPrefetchEnabled(false);
		recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
		
		swipeRefresh=(VerveSwipeRefreshLayout)contentView.findViewById(R.id.swipeToRefresh);
		swipeRefresh.setRecyclerView(recyclerView);	
		// Pull-to-refresh reloads content with true and, outside the details screen, also
		// refreshes the breaking news bar.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadContent(true); 
					 	if(!detailsScreen)
					 		((NavigationActivity)getActivity()).updateBreakingNewsBar();
					}
				});
				
		// Saved and search blocks cannot be refreshed by pulling.
		swipeRefresh.setEnabled(!(savedNewsBlock || savedVideosBlock || searchBlock || savedPhotosBlock));
				
		ImageLoader.getInstance(getActivity()).attachToRecyclerView(recyclerView);

        // save the original top padding to use as offset
        topPaddingOffset = recyclerView.getPaddingTop();
        // Applies the current top padding once the original padding has been recorded.
        onTopPaddingChanged(topPadding);
		return contentView;
	}
	
	@Override
	public void onSuccess(ContentPage page){
		// Loading is cleared before the activity check so a detached fragment does not stay in the
		// loading state.
		loading=false;
		if (getActivity() == null) {
			return;
		}
		
		// A null page, item list or block is handled as a finished load with no change to items.
		if (page == null || page.getItems()==null || page.getBlock()==null){
			onLoadStarted();
			setContentVisible(true);
			notifyDataChanged();
		}
		else{				
			// Counted before filtering, so the paging decision below uses the server's batch size,
			// not the filtered size.
			int newItemsCount = page.getItems().size();

			if (page.getSortedItems() != null) {
				this.newItems = page.getSortedItems();
			}
						
			// Trailing placeholders are removed before merging, load-more first and then
			// no-more-items, so neither ends up in the middle of the list.
			if(items.size()>0 && isLoadMoreItem(items.size() -1)){
				removeLastItem();
			}

			if(items.size()>0 && isNoMoreItemsItem(items.size() -1)){
				removeLastItem();
			}

			// Position 0 marks the first page, which replaces items and resets itemCount; later
			// pages strip ads, append, then repopulate the whole list and reinsert ads.
			List<ContentItem> filteredItems = filterItems(page);			
			
			if(page.getPosition() == 0 ){
				itemCount = 0;

				items = filteredItems;
                mergeNewItems();

                itemSections.populate(items, block, false,
						VerveUtils.getActivityScreenWidth(getActivity()), getActivity());

                if (adManager != null) {
                    items = adManager.loadAds(getActivity(), itemSections, items);
                }

                configureGrid();
			}
			else{
                // Ads are stripped before appending so new items do not land among old ad entries
                // and loadAds can place them again across the full list.
                if (adManager != null) {
                    items = adManager.stripAds(items);
                }
				items.addAll(filteredItems);
                mergeNewItems();
				
				itemSections.populate(items, block, false,
						VerveUtils.getActivityScreenWidth(getActivity()), getActivity());

                if (adManager != null) {
                    items = adManager.loadAds(getActivity(), itemSections, items);
                }
			}				
			
			// A page without a date records the current time, which the refresh toast later shows.
			lastRefresh=page.getDate()==null?(new Date()):page.getDate();
			
			// a full batch of 21 items means more may be available
			if ((savedPhotosBlock || savedNewsBlock || savedVideosBlock || searchBlock) 
					|| newItemsCount <= 0 || (newItemsCount % PAGE_SIZE) != 0) {
				// Saved and search blocks, an empty batch or a count that is not a multiple of
				// PAGE_SIZE end paging; a no-more-items row is then added only when isAdSlot
				// accepts the count, while a full multiple outside media blocks adds a load-more
				// row.
				if (isAdSlot(newItemsCount)) {
                    addPlaceholder("noMoreItems");
				}
			}else if(newItemsCount > 0 && !isMediaBlock()){ 
				addPlaceholder("loadMore");
			}
			
			onLoadStarted();
			setContentVisible(true);				
			notifyDataChanged();
            // The first page reports a pageview; later pages refresh the screen ads unless a
            // listing ad has already loaded.
            if (page.getPosition() == 0) {
                showCachedContent();
            } else if (adManager == null || !adManager.hasLoadedAd()) {
                if (detailsScreen) {
                    ((DetailsActivity)getActivity()).refreshAdOnCurrentPage();
                } else {
                    ((NavigationActivity)getActivity()).updateAds(true);
                }
            }
		}
	}

    /**
     * Repopulates the pattern from the given list with the reorder flag, then reinserts ads into
     * this fragment's items.
     */
    public void updateItems(List<ContentItem> items, boolean reorderList) {
        itemSections.populate(items, block, reorderList,
                VerveUtils.getActivityScreenWidth(getActivity()), getActivity());

        if (adManager != null) {
            this.items = adManager.loadAds(getActivity(), itemSections, this.items);
        }
    }

    /**
     * Wraps the listener weakly and replaces any earlier one.
     */
    public void setNavCallback(NavigationActivity.AdVisibilityListener listener) {
        navCallbackRef = new WeakReference<>(listener);
    }

    /**
     * Binds each row by its view type, reading the item by adapter position but the pattern cell
     * by data index.
     */
    public class ItemAdapter extends RecyclerView.Adapter<CssViewHolder> implements BaseNewsViewHolder.OnBadgeMovedListener {

        private final boolean useWideLayout;

        /**
         * Wide layout is used for photo or media blocks unless ads are disabled for the editorial
         * video gallery.
         */
        public ItemAdapter() {
            useWideLayout = (photoBlock || isMediaBlock()) && !adsDisabled;
        }
        @Override
        public void onBindViewHolder(CssViewHolder holder, int pos) {
			// The view type is computed from the raw adapter position, and the item too, while
			// position is shifted to a data index only for pattern cell lookups.
			int viewTypeId = getItemViewType(pos);
			int position = pos;
			ContentItem item = items.get(position);
			if(adManager!=null){
				position = adManager.toDataIndex(position);
			}
            switch (viewTypeId) {
                case PatternType.TYPE_TITLE_OVER_PHOTO:
                    ((SizedViewHolder) holder).bind(item, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp);
                    break;
                case PatternType.TYPE_TITLE_BELOW_PHOTO:
                    ((HiddenTextViewHolder) holder).bind(item, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp, useWideLayout);
                    break;
                case PatternType.TYPE_THUMBNAIL_ON_RIGHT:
                case PatternType.TYPE_THUMBNAIL_ON_LEFT:
                    ((GalleryViewHolder) holder).bind(item, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp);
                    break;
                case PatternType.TYPE_THUMBNAIL_ON_RIGHT_WITH_BODY:
                case PatternType.TYPE_THUMBNAIL_ON_LEFT_WITH_BODY: {
                    PatternAdapter.Cell cell = itemSections.getCell(position);
                    ((ThumbnailBodyViewHolder) holder).bind(item, cell,
                            PatternViewHolderHelper.getTruncatedText(item, cell, maxBodyChars),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp);
                    break;
                }
                case PatternType.TYPE_PHOTO_ONLY:
                    ((ImageViewHolder) holder).bind(item, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item));
                    break;
                case PatternType.TYPE_TEXT_ONLY:
                    ((NewsTextViewHolder) holder).bind(item, itemSections.getCell(position), showTimestamp);
                    break;
                case PatternType.TYPE_TEXT_ONLY_WITH_BODY:
                    ((NewsBodyViewHolder) holder).bind(item, itemSections.getCell(position), showTimestamp);
                    break;
                case PatternType.TYPE_TEXT_ONLY_TALL_WITH_BODY:
                    ((ActionViewHolder) holder).bind(item, block, itemSections.getCell(position), showTimestamp,(BaseActivity)getActivity());
                    break;
                case PatternType.TYPE_TEXT_ONLY_UNDERLINED_WITH_DETAILS:
                case PatternType.TYPE_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS:
                    ((AuthorViewHolder) holder).bind(item, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp);
                    break;
                case PatternType.TYPE_TALL_WITH_BODY:
                    ((ArticleBodyViewHolder) holder).bind(item, block, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp,(BaseActivity)getActivity());
                    break;
                case PatternType.TYPE_TITLE_OVER_PHOTO_UNDERLINED:
                    ((TitleDateViewHolder) holder).bind(item, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp);
                    break;
                case PatternType.TYPE_SQUARISH_WITH_TITLE_ABOVE:
                case PatternType.TYPE_SQUARISH_WITH_TITLE_BELOW:
                    ((ArticleViewHolder) holder).bind(item, block, itemSections.getCell(position), isHighlighted(item),
							hasVideoMedia(item), showTimestamp, (BaseActivity)getActivity());
                    break;
                case PatternType.TYPE_BODY_BELOW_PHOTO:
                    ((SummaryViewHolder) holder).bind(item, itemSections.getCell(position),
                            isHighlighted(item), hasVideoMedia(item), showTimestamp, useWideLayout);
                    break;
                case PatternType.TYPE_INFO:
                case PatternType.TYPE_INFO_ALT:
                    ((InfoViewHolder) holder).showStatus(isNoMoreItemsItem(pos));
                    break;
                case PatternType.TYPE_SEARCH_ONLINE:
					((NewsViewHolder) holder).bind(item, itemSections.getCell(position));
					break;
                case PatternType.TYPE_TEXT_ONLY_WITH_BODY_UNDERLINED:
					((UnderlineViewHolder) holder).bind(item, itemSections.getCell(position),
							showTimestamp);
					break;
                // The ad config is found by adapter position and the cell by data index; without a
                // manager or config the row stays an unbound placeholder and gets no click
                // listener.
                case PatternType.TYPE_LIST_ADVIEW_PLACEHOLDER:
                    if (adManager != null) {
                        final AdUnitConfig tag = adManager.findConfigForPosition(pos);
                        if (tag != null) {
                            final PatternAdapter.Cell samplePosition = adManager.getCell(itemSections, position);
                            ((AdViewHolder) holder).bind(tag, samplePosition);
                        } else {
                            // We did not find ads config at the specified position - do not bind
                            return;
                        }
                    } else {
                        // We do not have any ad manager, so we don't have to bind, there is just a placeholder for ads
                        return;
                    }
                    break;
                // Unknown view types are logged and bound as text-only rows.
                default:
					VerveLogger.warnMessage("No ViewHolder Type found, defaulting to Text only");
                    ((NewsTextViewHolder) holder).bind(item, itemSections.getCell(position), showTimestamp);
                    break;
            }
			
			// The click listener captures the adapter position at bind time, and onPageSelected
			// converts it to the ad-free index.
			if(holder.isStyled()){
				final int adapterPos = holder.getAdapterPosition();
				holder.setItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onPageSelected(adapterPos);
					}
				});
			}		
        }

        /**
         * A null list yields zero rows rather than failing.
         */
        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Placeholder and search rows are checked before ad slots, which are checked before
         * pattern cells, since only data positions have a cell.
         */
        @Override
        public int getItemViewType(int position) {
            if (isLoadMoreItem(position)) {
                return PatternType.TYPE_INFO;
            }
            if (isNoMoreItemsItem(position)) {
                return PatternType.TYPE_INFO_ALT;
            }

            if (isSearchMoreItem(position)) {
                return PatternType.TYPE_SEARCH_ONLINE;
            }
            
            if (adManager != null && adManager.hasAdSlot(position)) {
                return PatternType.TYPE_LIST_ADVIEW_PLACEHOLDER;
            }
			if(adManager!=null){
				position = adManager.toDataIndex(position);
			}
			
			// Cells without an image map their column alignment through CellSpec, and cells with
			// an image map the same alignment name through PatternType.
			PatternAdapter.Cell listingCol = itemSections.getCell(position);
			if (!listingCol.hasImage)
				return CellSpec.toLayoutType(itemSections.getColumnAt(position).cellAlign);
			else
				return PatternViewHolderHelper.PatternType.getTypeFromName(itemSections.getColumnAt(position).cellAlign);
        }

        /**
         * PatternViewHolderHelper builds the holder for each view type and receives this adapter
         * as the badge listener.
         */
        @Override
        public CssViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return PatternViewHolderHelper.createViewHolder(parent, this, viewType);
        }

        /**
         * Redraws only the row at the given index when its badge moves.
         */
        @Override
        public void onBadgeMoved(int index) {
            notifyItemChanged(index);
        }
    }

}
