/*
 * Builds a paged map callout for traffic incidents that closes itself after a countdown.
 * prepareContentView caps the item list at eight before handing it to the superclass, and
 * createWSIMapGeoCalloutContentView registers the pager adapter as the content view's orientation
 * callback. The adapter inflates one page per incident, picking a portrait or landscape layout
 * from the orientation it stores. It fills in the icon, type, severity and description, then
 * either an elapsed time or a start/end time frame. The content view runs a sixteen-second
 * countdown that dismisses the callout unless the user touches it or presses close. On attach or
 * configuration change it pushes the orientation to the adapter, switches between page indicator
 * and prev/next arrows, and re-sets the adapter while keeping the current page.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents data provider for pager based callout for {@link TrafficIncident}
 * 
 *
 */
public class TrafficIncidentWSIMapGeoCalloutContentPagetViewProviderImpl extends
		WSIMapGeoCalloutContentPagerViewProviderImpl {

	/**
	 * Morning marker that fixDateString rewrites to "AM", so that DATE_FORMAT's US-locale "a"
	 * field can parse the string.
	 */
	private static final String AM_ABR = "a. m.";

	/**
	 * Upper bound on pages, applied in prepareContentView; longer lists are cut to their first
	 * eight items.
	 */
	private static final int CALLOUT_MAX_ITEMS_COUNT = 8;

	private static final String PM_ABR = "p. m.";

	/**
	 * Input format of incident start and end times after normalization; Locale.US makes the "a"
	 * field expect AM or PM.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy hh:mm:ss a", Locale.US);

	/**
	 * Replaces the "a. m." and "p. m." markers of a date string with "AM" and "PM".
	 * 
	 * @param date
	 *            date string to normalize
	 * @return normalized date string
	 */
	static String normalizeDateString(String date) {
		return fixDateString(date);
	}

	private static String fixDateString(String source) {
		// Null or empty input is returned as is, so a missing time never reaches replaceAll; both
		// markers are passed to replaceAll as regular expressions.
		return TextUtils.isEmpty(source) ? source : source.replaceAll(AM_ABR,
				"AM").replaceAll(PM_ABR, "PM");
	}

	/**
	 * populatePage calls this once per page to get the system LayoutInflater from the pager's
	 * context.
	 */
	private static LayoutInflater getLayoutInflater(Context context) {
		return (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Lets the content view push a new orientation into the pager adapter without knowing the
	 * adapter's type; the adapter implements it and is registered in
	 * createWSIMapGeoCalloutContentView.
	 */
	private interface ScreenOrientationCallback {
		void onOrientationChange(int orientation);
	}
	
	/**
	 * Adapter for pager view
	 * 
	 *
	 */
	private static class TrafficIncidentGeoCalloutPagerAdapterImpl extends
			PagerAdapter implements ScreenOrientationCallback {

		/**
		 * Incidents shown one per page, already capped at eight; getCount and populatePage both
		 * index into this list.
		 */
		private final List<GeoOverlayItem> mItems;

		private final WSIMapSettingsHolder mSettingsHolder;

		/**
		 * Chooses the page layout in populatePage; it is overwritten from the container's
		 * configuration on every instantiateItem and by onOrientationChange.
		 */
		private int mScreenOrientation;

		/**
		 * Constructor.
		 * 
		 * @param items
		 *            provided overlay items
		 * @param settingsHolder
		 *            map settings
		 */
		private TrafficIncidentGeoCalloutPagerAdapterImpl(
				List<GeoOverlayItem> items, WSIMapSettingsHolder settingsHolder) {
			super();
			mItems = items;
			mSettingsHolder = settingsHolder;
		}

		/**
		 * Fill the row with data.
		 * 
		 * @param context
		 *            {@link Context}
		 * @param view
		 *            inflated view
		 * @param geoItem
		 *            with callout data
		 */
		private void fillRow(Context context, View view, GeoOverlayItem geoItem) {

			// Only marker items get an icon here; other items keep whatever the layout supplies.
			// The cast expects the marker drawable to be a BitmapDrawable.
			ImageView iconView = (ImageView) view
					.findViewById(R.id.geo_callout_pager_traffic_incident_icon);
			if (geoItem.isMarkerGeoOverlayItem()) {
				Bitmap icon = ((BitmapDrawable) geoItem.asMarkerGeoOverlayItem()
						.getDrawable(context)).getBitmap();
				iconView.setImageBitmap(icon);
			}

			// Every item is expected to wrap a traffic incident, since the result is used without
			// a null check.
			TrafficIncident trafficIncident = geoItem.getGeoObject()
					.asTrafficIncident();

			// type
			TextView typeTV = (TextView) view
					.findViewById(R.id.geo_callout_pager_traffic_incident_type);
			typeTV.setText(trafficIncident.getType().getTypeStringNameResId());

			// severity
			TextView severityTV = (TextView) view
					.findViewById(R.id.geo_callout_pager_traffic_incident_severity);
			severityTV.setText(trafficIncident.getSeverityStr(context));

			// description
			TextView descriptionTV = (TextView) view
					.findViewById(R.id.geo_callout_pager_traffic_incident_description);
			descriptionTV.setText(geoItem.getDescription(mSettingsHolder,
					context));

			// time
			if (trafficIncident.getType().isRelativeTimeUsed()) {
				setUpRelativeTime(context, view, trafficIncident);
			} else {
				setUpTimeFrame(context, view, trafficIncident);
			}

		}

		/**
		 * Get the elapsed time in days.
		 * 
		 * @param start
		 *            {@link Date}
		 * @param end
		 *            {@link Date}
		 * @return int - days
		 */
		private int getElapsedTimeInDays(Date start, Date end) {
			// Integer division truncates: a difference of 25 hours gives 1 day, and a start time
			// in the future gives zero or a negative count.
			long diff = end.getTime() - start.getTime();
			return (int) (diff / (24 * 60 * 60 * 1000));
		}

		/**
		 * Get the elapsed time in hours.
		 * 
		 * @param start
		 *            {@link Date}
		 * @param end
		 *            {@link Date}
		 * @return int - hours
		 */
		private int getElapsedTimeInHours(Date start, Date end) {
			long diff = end.getTime() - start.getTime();
			// Same truncation as the day count; 90 minutes gives 1 hour.
			return (int) (diff / (60 * 60 * 1000));
		}

		/**
		 * Get the elapsed time in minutes.
		 * 
		 * @param start
		 *            {@link Date}
		 * @param end
		 *            {@link Date}
		 * @return int - minutes
		 */
		private int getElapsedTimeInMinutes(Date start, Date end) {
			long diff = end.getTime() - start.getTime();
			return (int) (diff / (60 * 1000));
		}

		/**
		 * Inflates the page layout for the current orientation and fills it.
		 * 
		 * @param context
		 *            {@link Context}
		 * @param position
		 *            int item's position
		 * @return {@link View}
		 */
		private View populatePage(Context context, int position) {

			// The portrait layout is the default; any orientation other than landscape uses it.
			int layoutId = R.layout.geo_callout_traffic_incident_content_pager_item_layout;

			if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutId = R.layout.geo_callout_traffic_incident_content_pager_item_layout_land;
			}

			// Inflated without a parent; instantiateItem adds the view to the pager container
			// afterwards.
			View view = getLayoutInflater(context).inflate(layoutId, null);

			GeoOverlayItem geoItem = mItems.get(position);
			fillRow(context, view, geoItem);

			return view;
		}

		/**
		 * Set up the relative elapsed time.
		 * 
		 * @param context
		 *            {@link Context}
		 * @param view
		 *            {@link View} inflated view
		 * @param trafficIncident
		 *            the {@link TrafficIncident} callout data
		 */
		private void setUpRelativeTime(Context context, View view,
				TrafficIncident trafficIncident) {

			TextView startTimeTV = (TextView) view
					.findViewById(R.id.geo_callout_pager_traffic_incident_start_time);

			// The start string is normalized and parsed with DATE_FORMAT; the null check below
			// treats a null result as an unparsable time.
			Date startTime = ParserUtils.dateValue(
					normalizeDateString(trafficIncident.getStartTime()),
					DATE_FORMAT);

			// If the time does not parse, the start view keeps the text from its layout.
			if (startTime == null) {
				// The end view is hidden on this path as well, so relative mode never shows an end
				// time.
				view.findViewById(R.id.geo_callout_pager_traffic_incident_end_time)
						.setVisibility(View.GONE);
				return;
			}

			Date now = new Date();

			// All three units are measured against the same "now", and the largest non-zero unit
			// wins. For example, 26 hours ago gives days 1 and shows 1 with the days string; 90
			// minutes ago gives days 0 and hours 1; 30 seconds ago falls through to minutes 0.
			int days = getElapsedTimeInDays(startTime, now);
			int hours = getElapsedTimeInHours(startTime, now);
			int minutes = getElapsedTimeInMinutes(startTime, now);

			String elapsedText;
			int elapsedValue;

			if (days > 0) {
				// days
				elapsedText = context
						.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_days);
				elapsedValue = days;
			} else if (hours > 0) {
				// hours
				elapsedText = context
						.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_hours);
				elapsedValue = hours;
			} else {
				// minutes
				// If minutes less than 1, set value = 0
				elapsedText = context
						.getString(R.string.android_geo_callout_traffic_incident_elapsed_time_minutes);
				// A start time in the future yields negative minutes, which are shown as 0.
				elapsedValue = minutes > 0 ? minutes : 0;
			}

			// The localized strings carry a "%@" placeholder, which is replaced textually rather
			// than through String.format.
			elapsedText = elapsedText.replace("%@",
					String.valueOf(elapsedValue));
			startTimeTV.setText(elapsedText);

			View endTimeTV = view
					.findViewById(R.id.geo_callout_pager_traffic_incident_end_time);
			// hide end time TV
			endTimeTV.setVisibility(View.GONE);

		}

		/**
		 * Set up end and start data time.
		 * 
		 * @param context
		 *            {@link Context}
		 * @param view
		 *            {@link View} inflated view
		 * @param trafficIncident
		 *            the {@link TrafficIncident} callout data
		 */
		private void setUpTimeFrame(Context context, View view,
				TrafficIncident trafficIncident) {

			// The output pattern is chosen by DateTimeHelper from a 12-hour and a 24-hour string
			// resource, and a new formatter is built on each call.
			SimpleDateFormat sdf = new SimpleDateFormat(
					DateTimeHelper
							.chooseFormat(
									R.string.geo_callout_traffic_incident_time_pattern,
									R.string.geo_callout_traffic_incident_time_pattern_h24,
									context));

			// start time
			Date date = ParserUtils.dateValue(
					normalizeDateString(trafficIncident.getStartTime()),
					DATE_FORMAT);
			// If the start time does not parse, the start view keeps its layout text; the end time
			// below is handled independently.
			if (date != null) {
				TextView startTimeTV = (TextView) view
						.findViewById(R.id.geo_callout_pager_traffic_incident_start_time);
				startTimeTV.setText(context
						.getString(R.string.geo_callout_time_start)
						+ " " + sdf.format(date));
			}

			// end time
			date = ParserUtils
					.dateValue(normalizeDateString(trafficIncident.getEndTime()),
							DATE_FORMAT);
			if (date != null) {
				TextView endTimeTV = (TextView) view
						.findViewById(R.id.geo_callout_pager_traffic_incident_end_time);
				endTimeTV.setText(context
						.getString(R.string.geo_callout_time_end)
						+ " " + sdf.format(date));
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned by instantiateItem, so it is removed directly
			// from the container.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The orientation is read from the container's current configuration before each page,
			// so newly created pages match the screen even if onOrientationChange was never
			// called.
			mScreenOrientation = container.getContext().getResources()
					.getConfiguration().orientation;
			View view = populatePage(container.getContext(), position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, matching what instantiateItem returns.
			return view == object;
		}

		@Override
		public void onOrientationChange(int orientation) {
			mScreenOrientation = orientation;
			// PagerAdapter's default getItemPosition keeps existing pages, so this alone does not
			// re-inflate them; updateForOrientation re-sets the adapter afterwards for that.
			notifyDataSetChanged();
		}

	}

	/**
	 * Content view with {@link ViewPager} to provide pagination for
	 * infowindow ({@link TrafficIncidentWSIMapGeoCalloutContentPagetViewProviderImpl})
	 *
	 */
	private static final class WSIMapTrafficIncidentCalloutContentViewWithViewPager
			extends
			WSIMapGeoCalloutContentPagerViewProviderImpl.WSIMapGeoCalloutContentViewWithViewPager
			{

		private static final int MILLISECONDS_PER_SECOND = 1000;

		/**
		 * Sixteen seconds before the callout dismisses itself.
		 */
		private static final int CALLOUT_SHOWING_TIME = MILLISECONDS_PER_SECOND * 16;

		/**
		 * Alpha for the previous or next arrow when there is no page in that direction; the arrows
		 * stay clickable.
		 */
		private static final float NAVIGATION_IMAGE_DISABLE_ALPHA = 0.35f;

		private static final float NAVIGATION_IMAGE_ENABLE_ALPHA = 1.0f;

		private final TextView mCountdownTimeLabel;

		/**
		 * Ticks once a second into the countdown label; it is cancelled by the close button, by
		 * any touch, and on detach.
		 */
		private final CountDownTimer mTimer;
		
		private final ViewPager mViewPager;
		
		/**
		 * Stays null until setScreenOrientationCallback is called; while it is null,
		 * updateForOrientation only re-sets the adapter.
		 */
		private ScreenOrientationCallback mScreenOrientationCallback;

		WSIMapTrafficIncidentCalloutContentViewWithViewPager(
				View parentView,
				WSIMapSettingsHolder settingsHolder,
				PagerAdapter pageAdapter,
				ViewPager.OnPageChangeListener onPageChangeListener,
				Bundle state,
				final WSIMapController controller) {
			super(parentView, settingsHolder, pageAdapter,
					onPageChangeListener, state, controller);

			mViewPager = (ViewPager) parentView
					.findViewById(R.id.geo_callout_content_view_pager);

			final View closeBtn = parentView
					.findViewById(R.id.geo_callout_traffic_incident_content_view_pager_dismiss_button);

			mCountdownTimeLabel = (TextView) parentView
					.findViewById(R.id.geo_callout_traffic_incident_content_view_pager_dismiss_label);

			// onTick shows the whole seconds left, so 15999 ms shows "15". onFinish dismisses
			// through the controller when one was given.
			mTimer = new CountDownTimer(CALLOUT_SHOWING_TIME,
					MILLISECONDS_PER_SECOND) {

				@Override
				public void onFinish() {
					if (controller != null) {
						controller.dismissMapGeoCallout(false);
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
					mCountdownTimeLabel
							.setText(String
									.valueOf(millisUntilFinished
											/ MILLISECONDS_PER_SECOND));
				}
			};

			closeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The timer is cancelled first so that onFinish cannot issue a second
					// dismissal after the close.
					mTimer.cancel();
					if (controller != null) {
						controller.dismissMapGeoCallout(false);
					}
				}
			});

			// The timer start is posted to the view's message queue, so the countdown begins after
			// construction and the current layout pass rather than inside the constructor.
			parentView.post(new Runnable() {
				@Override
				public void run() {
					mTimer.start();
				}
			});

			final View prev = findViewById(R.id.geo_callout_pager_traffic_incident_content_previous);
			prev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentItem = mViewPager.getCurrentItem();
					// ViewPager clamps out-of-range indexes, so pressing previous on the first
					// page or next on the last stays put.
					mViewPager.setCurrentItem(currentItem - 1);
				}
			});

			final View next = findViewById(R.id.geo_callout_pager_traffic_incident_content_next);
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentItem = mViewPager.getCurrentItem();
					mViewPager.setCurrentItem(currentItem + 1);
				}
			});

			// The pager is assumed to start on page 0 when the view is built.
			initNavigationButtonView(0);
		}

		/**
		 * Dims previous on the first page and next on the last; with a single page both are
		 * dimmed. With no pages, count minus one is -1, so next stays at full alpha.
		 */
		private void initNavigationButtonView(int position) {
			View prev = findViewById(R.id.geo_callout_pager_traffic_incident_content_previous);
			if (position == 0) {
				prev.setAlpha(NAVIGATION_IMAGE_DISABLE_ALPHA);
			} else {
				prev.setAlpha(NAVIGATION_IMAGE_ENABLE_ALPHA);
			}

			if (position == mViewPager.getAdapter().getCount() - 1) {
				findViewById(R.id.geo_callout_pager_traffic_incident_content_next)
						.setAlpha(NAVIGATION_IMAGE_DISABLE_ALPHA);
			} else {
				findViewById(R.id.geo_callout_pager_traffic_incident_content_next)
						.setAlpha(NAVIGATION_IMAGE_ENABLE_ALPHA);
			}
		}
		
		/**
		 * Portrait shows the page indicator and hides the arrows, and landscape does the reverse;
		 * these view changes only happen once a callback is set. Any other orientation changes
		 * nothing but still re-sets the adapter below.
		 */
		void updateForOrientation(int orientation) {
			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if (mScreenOrientationCallback != null) {
					mScreenOrientationCallback.onOrientationChange(Configuration.ORIENTATION_PORTRAIT);
					findViewById(R.id.geo_callout_content_view_pager_page_indicator).setVisibility(VISIBLE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setVisibility(GONE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setVisibility(GONE);
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (mScreenOrientationCallback != null) {
					mScreenOrientationCallback.onOrientationChange(Configuration.ORIENTATION_LANDSCAPE);
					findViewById(R.id.geo_callout_content_view_pager_page_indicator).setVisibility(GONE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_previous).setVisibility(VISIBLE);
					findViewById(R.id.geo_callout_pager_traffic_incident_content_next).setVisibility(VISIBLE);
				}
				break;
			default:
				break;
			}
			
			int currentItem = mViewPager.getCurrentItem();
			// Setting the same adapter again makes ViewPager destroy and re-instantiate its pages,
			// so they are re-inflated with the layout for the new orientation. The current item is
			// saved before and restored after, because setAdapter resets the position.
			mViewPager.setAdapter(mViewPager.getAdapter());
			mViewPager.setCurrentItem(currentItem);
		}
		
		void setScreenOrientationCallback(ScreenOrientationCallback callback) {
			mScreenOrientationCallback = callback;
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Applies the current orientation once the view is attached, so the first display
			// already has the right arrows or indicator.
			updateForOrientation(getContext().getResources().getConfiguration().orientation);
		}

		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			
			mViewPager.destroyDrawingCache();
			
			updateForOrientation(newConfig.orientation);
		}

		@Override
		protected void onDetachedFromWindow() {
			mTimer.cancel();
			super.onDetachedFromWindow();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Any touch inside the callout, including a swipe, stops the countdown for good and
			// hides its label; the event still goes through normal interception.
			mTimer.cancel();
			mCountdownTimeLabel.setVisibility(View.GONE);
			return super.onInterceptTouchEvent(event);
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Refreshes the arrow alphas for the newly selected page after the superclass has
			// handled it.
			initNavigationButtonView(position);
		}

	}

	@Override
	public boolean isViewHolderRequired() {
		return false;
	}

	@Override
	protected ViewPager.OnPageChangeListener createOnPageChangeListener(PagerAdapter pageAdapter) {
		// Do not use page change listener
		return null;
	}

	@Override
	protected int getGeoCalloutContentViewLayout() {
		return R.layout.geo_callout_traffic_incident_content_pager_layout;
	}

	@Override
	protected PagerAdapter createPageAdapter(Context context,
			WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> items,
			Object preparedData) {
		// The adapter returned here is the one createWSIMapGeoCalloutContentView later registers
		// as the orientation callback.
		return new TrafficIncidentGeoCalloutPagerAdapterImpl(items,
				settingsHolder);
	}

	@Override
	protected WSIMapGeoCalloutContentPagerViewProviderImpl.WSIMapGeoCalloutContentViewWithViewPager createWSIMapGeoCalloutContentView(
			View parentView, WSIMapSettingsHolder settingsHolder,
			ViewPager.OnPageChangeListener pageChangeListener, Bundle savedInstance,
			WSIMapController controller, PagerAdapter pageAdapter) {
		WSIMapTrafficIncidentCalloutContentViewWithViewPager contentView = new WSIMapTrafficIncidentCalloutContentViewWithViewPager(parentView, settingsHolder, pageAdapter, pageChangeListener, savedInstance, controller);
		// Any other adapter type leaves the callback unset, so orientation changes only rebuild
		// pages without switching indicator and arrows.
		if (pageAdapter instanceof TrafficIncidentGeoCalloutPagerAdapterImpl) {
			contentView.setScreenOrientationCallback((TrafficIncidentGeoCalloutPagerAdapterImpl) pageAdapter);
		}
		return contentView;
	}

	@Override
	public boolean isCalloutCancelable() {
		return false;
	}

	@Override
	protected WSIMapGeoCalloutContentView prepareContentView(View parentView,
			WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> items,
			Object preparedData, Bundle savedInstance,
			WSIMapController controller) {

		// Show at most CALLOUT_MAX_ITEMS_COUNT items
		if (items.size() > CALLOUT_MAX_ITEMS_COUNT) {
			// subList returns a view over the first eight items rather than a copy.
			items = items.subList(0, CALLOUT_MAX_ITEMS_COUNT);
		}

		return super.prepareContentView(parentView, settingsHolder, items,
				preparedData, savedInstance, controller);
	}

}
