/*
 * Supplies ViewPager pages, one per format and size entry stored for QA preview, each holding a
 * ListView backed by a QAParameterListAdapter. refresh rebuilds the entries from AppPreferences
 * for four fixed formats and recreates every page. Pages are tagged by position, so findPage can
 * reach the adapter of a live page. No page state is saved, so pages are always rebuilt from
 * preferences.
 */
package com.garrotor.droid.foxwogx.v2.qapreview;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter which provides page views with custom ad parameters.
 */
public class ParametersPagerAdapter extends PagerAdapter {
		
	/** List of ad units */
	private List<QAPreviewAdUnitAdapter.AdUnitItem> entries = new ArrayList<>();
	
	/** Page tag prefix */
	private static final String PAGE_TAG_PREFIX = "QAPraviewParametersPage_";


	@Override
	public void finishUpdate(ViewGroup container) {
	}

	
	private void loadParameters() {
		
		// Formats are read in this order, which is also the page order.
		final String[] formats = new String[]{ "banner", "inter", "tinter", "splash" };
		
		for (final String format : formats) {
						
			final String[] sizes = AppPreferences.getInstance().getQaPreviewSizes(format).toArray(new String[0]);

			for (final String adsize : sizes) {

				// Blank sizes are skipped, so the page count can be lower than the number of
				// stored sizes.
				if (!TextUtils.isEmpty(adsize)) {
					entries.add(new QAPreviewAdUnitAdapter.AdUnitItem(format, adsize, AppPreferences.getInstance().isAdFlagSet(format, adsize)));					
				}
			}
		}		
	}
	
	@Override
	public int getCount() {
		
		return entries.size();
	}

	/**
	 * Returns the page tag.
	 */
	private String pageTag(int position) {
		
		return PAGE_TAG_PREFIX + position;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final Context context = container.getContext();
		final QAPreviewAdUnitAdapter.AdUnitItem entry = entries.get(position);		
		final QAParameterListAdapter adapter = new QAParameterListAdapter(context, entry.adUnit, entry.size);
		
		// Default items are added before the list is shown, so the page opens already filled.
		adapter.addDefaultItems();
		
		final ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.qa_preview_parameter_pager_item, null);
		final ListView list = (ListView) page.findViewById(R.id.parametersList);
		
		list.setAdapter(adapter);

		// The position tag lets findPage locate this page; after refresh the same position may
		// stand for a different entry.
		page.setTag(pageTag(position));
		container.addView(page);

		return page;
	}

	/**
	 * Finds the page with custom parameters identified by position and shown in the provided pager.
	 */
	public QAParameterListAdapter findPage(ViewPager pager, int position) {
		
		// Returns null when no page for that position is currently attached, such as one the pager
		// has already destroyed.
		final View view = pager.findViewWithTag(pageTag(position));
		
		if (view != null) {			
			final ListView list = (ListView) view.findViewById(R.id.parametersList);
			if (list != null) {
				return (QAParameterListAdapter) list.getAdapter();
			}
		}

		return null;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		 VerveLogger.log("QAPreviewParametersPagerAdapter - destroyItem - position:" + position);
		
		container.removeView((ViewGroup) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		
		// POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
		// so refreshed entries get new lists.
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		
		// Nothing is restored after recreation, because the constructor reloads the entries from
		// preferences.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
		// do nothing
	}
	
	/**
	 * Page label text.
	 */
	public String getPageLabel(int position) {
	
		QAPreviewAdUnitAdapter.AdUnitItem entry = entries.get(position);
		return String.format("%s %s", entry.adUnit, entry.size);
	}
		
	/**
	 * Ad unit entry at specified position.
	 */
	public QAPreviewAdUnitAdapter.AdUnitItem getEntry(int position) {
		
		return entries.get(position);
	}
	
	/**
	 * Reloads the entries and refreshes the pages.
	 */
	public void refresh() {
		
		entries.clear();
		loadParameters();
		notifyDataSetChanged();
	}
	
	@Override
	public void startUpdate(ViewGroup container) {
	}

	
	public ParametersPagerAdapter() {
		
		super();
		// Entries are loaded at construction, so the adapter can be set on a pager right away.
		refresh();
	}
}
