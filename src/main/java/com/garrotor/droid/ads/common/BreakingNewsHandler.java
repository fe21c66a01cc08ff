/*
 * Shows a vertical RecyclerView bar of breaking-news items and tells registered listeners its
 * pixel height. The constructor finds the view, hooks a pre-draw listener, hides the view and
 * attaches a BreakingNewsAdapter. requestBreakingNews loads items through the config manager,
 * passes them to the adapter and shows the bar unless hide() ran meanwhile. Height is checked
 * before each frame and re-sent when adapter data changes. destroy() detaches everything and nulls
 * the listener list, so later listener calls do nothing.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager.BreakingNewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden flag records whether hide() ran since the last requestBreakingNews, so a late load
 * does not reveal a hidden bar.
 */
public class BreakingNewsHandler {

	private RecyclerView recyclerView = null;
	private BreakingNewsAdapter adapter = null;
	/**
	 * Height stored at the last pre-draw pass, zero before the first layout.
	 */
	private int lastMeasuredHeight = 0;
	private List<HeightListener> listeners = new ArrayList<>();
	private AppLogger logger; // Init in constructor
	private boolean hidden;

	public interface HeightListener {
		public void onHeightChanged(final int height);
	}

	private class BreakingNewsLayoutManager extends LinearLayoutManager {

		public BreakingNewsLayoutManager(Context context) {
			super(context, LinearLayoutManager.VERTICAL, false);
		}
	}

	/**
	 * Notifies the view that the height of the recycler view
	 * has changed.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener =
			new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (recyclerView.getMeasuredHeight() != lastMeasuredHeight) {
						lastMeasuredHeight = recyclerView.getMeasuredHeight();
						// A zero height while the adapter still has items is stored but not
						// reported: with 120 then 0 then 120, the 0 is not sent, and the next
						// frame sends 120 again because it differs from the stored 0.
						if (lastMeasuredHeight == 0 && recyclerView.getAdapter().getItemCount() > 0) {
							return true;
						}
						notifyHeightChanged(lastMeasuredHeight);
					}
					return true;
				}
			};


	/**
	 * The listener is added before the view lookup, so it stays registered if setup fails; any
	 * exception is only logged and can leave recyclerView or adapter null, which
	 * requestBreakingNews checks.
	 */
	public BreakingNewsHandler(Context context, View containingView, int recyclerViewId, HeightListener listener) {

		logger = VerveApplication.getInstance().getLogger();

		try {

			addListener(listener);

			recyclerView = (RecyclerView) containingView.findViewById(recyclerViewId);
			recyclerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

			// The bar starts hidden and appears only once loaded items arrive.
			hide();

			AppPreferences.isBreakingNewsActive();
			adapter = new BreakingNewsAdapter(context, new BreakingNewsAdapter.DataChangedListener() {
				@Override
				public void onDataChanged() {
					// Re-sends the stored height without measuring; a new height arrives through
					// the pre-draw listener.
					notifyHeightChanged(lastMeasuredHeight);
				}
			});

			recyclerView.setAdapter(adapter);
			recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0); // keep no recycled views of view type 0

			LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
		}
		catch (Exception e) {
			logger.logError("BreakingNewsHandler", "Recycler view not found, e: "+e.getMessage());
		}

	}

	private void showRecyclerView() {
		if(recyclerView != null && !hidden) {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	public void requestBreakingNews() {
		if( recyclerView == null || adapter == null ) {
			logger.logWarning("BreakingNewsHandler-requestBreakingNewsAndShowBar", "Breaking news request not called. RecyclerView or its adapter is null!");
			return;
		}
		// A hide() before the load returns sets hidden again and keeps the bar gone.
		hidden = false;
		VerveApplication.getInstance().getConfigManager().loadBreakingNews(new ContentCallback() {
			@Override
			public void onContentLoaded(List<BreakingNewsItem> items) {
				// The adapter is rechecked because destroy() may have run before the load
				// returned.
				if (items != null && adapter != null) {
					adapter.updateContentLists(items);
					showRecyclerView();
				}
			}

			@Override
			public void onContentFailed(Exception ex) {
				logger.logWarning("BreakingNewsHandler-requestBreakingNewsAndShowBar-onContentFailed", "BreakingNewsHandler: getContentFailed: "+ex.getMessage());
			}
		});
	}

	public ContentItem getFirstContentItem() {
		if(recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
			List<BreakingNewsItem> dataList = adapter.getContentLists();
			if( dataList != null && dataList.size() > 0 ) {
				return dataList.get(0).getItems().get(0);
			}
		}
		return null;
	}

	public DisplayBlock getFirstDisplayBlock() {
		if(recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
			List<BreakingNewsItem> dataList = adapter.getContentLists();
			if(dataList != null)
				return dataList.get(0).getBlock();
		}
		return null;
	}

	public void hide() {
		if(recyclerView != null) {
			recyclerView.setVisibility(View.GONE);
			hidden = true;
		}
	}

	/**
	 * Duplicates are skipped by equals.
	 */
	public void addListener(@NonNull HeightListener listener) {
		if (listeners != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(@NonNull HeightListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public int getLastMeasuredHeight() {
		return lastMeasuredHeight;
	}

	private void notifyHeightChanged(int newHeight) {
		if (listeners != null) {
			for (HeightListener listener : listeners) {
				if (listener != null) {
					listener.onHeightChanged(newHeight);
				}
			}
		}
	}

	private void applyOverScrollMode(int overScroll) {
		if (recyclerView != null) {
			recyclerView.setOverScrollMode(overScroll);
		}
	}

	public void destroy() {
		adapter = null;
		if (recyclerView != null) {
			// The pre-draw listener reads recyclerView, so it is removed before the field is
			// nulled.
			recyclerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			recyclerView.setAdapter(null);
			recyclerView = null;
		}

		if (listeners != null) {
			listeners.clear();
		}
		listeners = null;
	}
}
