/*
 * Builds a callout content view that pages through geo overlay items with a ViewPager.
 * prepareContentView asks the subclass for a PagerAdapter, then for a page change listener built
 * from that adapter, and hands both to WSIMapGeoCalloutContentViewWithViewPager. That view takes
 * the ViewPager from the inflated layout. When the layout has an indicator holder and there are at
 * least two pages, it adds one page indicator per page. It forwards every page event to the
 * subclass listener and keeps the selected indicator in step with the current page. The current
 * page index is written to the saved-state bundle and read back from it during construction.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

abstract class WSIMapGeoCalloutContentPagerViewProviderImpl extends AbstractWSIMapGeoCalloutContentViewProviderImpl {

    /**
     * Subclasses build the adapter from the items and from whatever preparedData the caller
     * passed; its getCount decides how many page indicators are created.
     */
    protected abstract PagerAdapter createPageAdapter(final Context ctx,
                                                              final WSIMapSettingsHolder settingsManager,
                                                              final List<GeoOverlayItem> items,
                                                              final Object preparedData);

    /**
     * Receives the adapter created for the same callout; the result may be null, because every
     * forwarding call in the view checks for it.
     */
    protected abstract ViewPager.OnPageChangeListener createOnPageChangeListener(final PagerAdapter pagerAdapter);

    /**
     * Package-private and overridable, so a subclass in this package can return its own subtype of
     * the view.
     */
    WSIMapGeoCalloutContentViewWithViewPager createWSIMapGeoCalloutContentView(final View view,
                                                                                            final WSIMapSettingsHolder settingsManager,
                                                                                            final ViewPager.OnPageChangeListener externalOnPageChangeListener,
                                                                                            final Bundle restoreBundle,
                                                                                            final WSIMapController controller,
                                                                                            final PagerAdapter pageAdapter) {
        return new WSIMapGeoCalloutContentViewWithViewPager(view, settingsManager, pageAdapter, externalOnPageChangeListener, restoreBundle, controller);
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(final View view,
                                                             WSIMapSettingsHolder settingsManager,
                                                             final List<GeoOverlayItem> items,
                                                             final Object preparedData,
                                                             final Bundle restoreBundle,
                                                             WSIMapController controller) {
        // The adapter is created first because the listener factory takes it as input and the view
        // needs both.
        final PagerAdapter pageAdapter = createPageAdapter(view.getContext(), settingsManager, items, preparedData);
        return createWSIMapGeoCalloutContentView(view, settingsManager, createOnPageChangeListener(pageAdapter), restoreBundle, controller, pageAdapter);
    }

    /**
     * Serves as its own ViewPager listener and as the click listener for every page indicator
     * icon.
     */
    protected static class WSIMapGeoCalloutContentViewWithViewPager extends WSIMapGeoCalloutContentView implements ViewPager.OnPageChangeListener, View.OnClickListener
    {
        /**
         * Bundle key under which the current page index is saved and restored.
         */
        private final static String PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM = "param_map_geo_callout_view_pager_current_item";
        private final ViewPager mViewPager;
        private final PagerAdapter mViewPagerAdapter;
        /**
         * Optional in the layout; stays null when the layout has no view with the indicator id.
         */
        private ViewGroup mPageIndicatorHolder;
        private ViewPager.OnPageChangeListener mExternalOnPageChangeListener;
        private PageIndicatorMediator mPageIndicatorMediator;

        WSIMapGeoCalloutContentViewWithViewPager(final View view,
                                                 WSIMapSettingsHolder settingsManager,
                                                 PagerAdapter pagerAdapter,
                                                 final ViewPager.OnPageChangeListener externalOnPageChangeListener,
                                                 final Bundle restoreBundle,
                                                 WSIMapController controller)
        {
            super(view, settingsManager, restoreBundle);
            mViewPagerAdapter = pagerAdapter;
            mViewPager = view.findViewById(R.id.geo_callout_content_view_pager);
            // The ViewPager is mandatory, so a layout without it fails at construction instead of
            // later.
            if (mViewPager == null) {
                throw new IllegalArgumentException("Layout must contain ViewPager with following id: geo_callout_content_view_pager");
            }
            mPageIndicatorHolder = (ViewGroup) findViewById(R.id.geo_callout_content_view_pager_page_indicator);
            mExternalOnPageChangeListener = externalOnPageChangeListener;
            // With a single page no indicators are built, and the holder keeps whatever visibility
            // the layout gives it.
            if (mPageIndicatorHolder != null && mViewPagerAdapter.getCount() > 1) {
                mPageIndicatorHolder.setVisibility(View.VISIBLE);
                mPageIndicatorMediator = new PageIndicatorMediator(mPageIndicatorHolder);
                // Indicators are added in page order before the adapter is attached, so child i of
                // the holder stands for page i.
                for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
                    addPageIndicator(mViewPager, view.getContext());
                }
            }
            // Registered before setAdapter and before the restored setCurrentItem, so a page
            // change made during setup already reaches this view and the external listener.
            mViewPager.addOnPageChangeListener(this);
            mViewPager.setAdapter(mViewPagerAdapter);
            // Runs after setAdapter so the index refers to the attached adapter's pages; a bundle
            // without the key gives 0, the first page. Example: a callout saved on page 2 reopens
            // on page 2.
            if (restoreBundle != null)
                mViewPager.setCurrentItem(restoreBundle.getInt(PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM));
        }

        private void addPageIndicator(ViewPager viewPager, Context context) {
            // Inflated with no parent and then appended to the holder, so each call adds one
            // indicator at the end.
            ImageView pageIndicator = (ImageView) getLayoutInflater(context)
                    .inflate(R.layout.geo_callout_content_view_pager_page_indicator_icon, null);
            pageIndicator.setOnClickListener(this);
            mPageIndicatorHolder.addView(pageIndicator);
            // Only the first indicator added finds no selection, so it becomes selected; later
            // calls leave the selection on index 0.
            if (PageIndicatorMediator.EMPTY_SELECTION == mPageIndicatorMediator.getActivePageIndicator()) {
                mPageIndicatorMediator.setActivePageIndicator(0);
            }
        }

        private static LayoutInflater getLayoutInflater(Context context) {
            return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Linear search of the holder's children by equality; returns -1 when the view is not one
         * of them.
         */
        private int getPageIndicatorItemIndex(View pageIndicator) {
            for (int i = 0 ; i < mPageIndicatorHolder.getChildCount(); i++) {
                View child = mPageIndicatorHolder.getChildAt(i);
                if (child.equals(pageIndicator)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onClick(View pageIndicatorView) {
            // Relies on indicator order matching page order; the true argument animates the scroll
            // to the tapped page.
            mViewPager.setCurrentItem(getPageIndicatorItemIndex(pageIndicatorView), true);
        }

        /**
         * These callbacks forward to the subclass listener when one was supplied; only
         * onPageSelected also moves the indicator selection.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            if (mExternalOnPageChangeListener != null)
                mExternalOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position)
        {
            if (mExternalOnPageChangeListener != null)
                mExternalOnPageChangeListener.onPageSelected(position);
            // no indicators exist when the layout lacks a holder or there is only one page
            if (mPageIndicatorMediator != null)
                mPageIndicatorMediator.setActivePageIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            if (mExternalOnPageChangeListener != null)
                mExternalOnPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            // The superclass state is saved first, then the page index is added to the same bundle
            // for the constructor to read back.
            super.onSaveInstanceState(outState);
            outState.putInt(PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM, mViewPager.getCurrentItem());
        }

        @Override
        protected void updateView() {
            // Only refreshes the adapter's pages; the indicators stay as the constructor built
            // them.
            mViewPagerAdapter.notifyDataSetChanged();
        }

        /**
         * Tracks which indicator child is selected and moves the selected state between children
         * by index.
         */
        private static class PageIndicatorMediator {
            private static final int EMPTY_SELECTION = -1;

            private final ViewGroup mContainer;
            /**
             * Starts as EMPTY_SELECTION so the first addPageIndicator call can tell that nothing
             * is selected yet.
             */
            private int mCheckedChild = EMPTY_SELECTION;

            private PageIndicatorMediator(final ViewGroup container) {
                mContainer = container;
            }

            private int getActivePageIndicator() {
                return mCheckedChild;
            }

            private void setActivePageIndicator(int index) {
                // The old indicator is cleared before the new one is set. Example: moving from 1
                // to 3 deselects child 1, selects child 3 and stores 3.
                setPageIndicatorState(mCheckedChild, false);
                setPageIndicatorState(index, true);
                mCheckedChild = index;
            }

            private void setPageIndicatorState(int index, boolean state) {
                // ViewGroup.getChildAt returns null for an index outside the children, so
                // EMPTY_SELECTION or an index past the last indicator is ignored.
                final View child = mContainer.getChildAt(index);
                if (child != null) {
                    child.setSelected(state);
                }
            }
        }
    }
}
