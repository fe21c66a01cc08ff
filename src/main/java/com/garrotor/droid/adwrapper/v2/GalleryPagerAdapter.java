package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.ActionCallback;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.cache.ImageLoader;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssFrameLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssLoaderImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A pager adapter for the details media gallery
 */
public class GalleryPagerAdapter extends PagerAdapter {

	public interface ItemClickListener {

		void onItemClick(int position);
	}

	private List<MediaItem> items;
	private int count;
	private boolean circular;
	private int itemWidth;
	private int itemHeight;
	private int position;
	private int startPosition;
	private int selectedPosition = -1;
	private String source;
	private WeakReference<BaseActivity> host;
	private WeakReference<ItemClickListener> listener;

	/**
	 * A circular pager reports this many pages so the user can swipe far either way from the
	 * middle.
	 */
	private static final int MAX_COUNT = 2000;

	/**
	 * Constructor
	 *
	 * @param activity the parent activity
	 * @param config the UI config object
	 * @param itemWidth the width of one single picture in the gallery (for the view pager page)
	 * @param itemHeight the height of one single picture in the gallery (for the view pager page)
	 * @param source origin of screen (analytics)
	 */
	public GalleryPagerAdapter(BaseActivity activity, DisplayBlock config, int itemWidth, int itemHeight, String source) {

		host = new WeakReference<>(activity);

		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.source = source;
	}

	/**
	 * Sets the click listener that will be called whenever a picture is clicked in the view pager
	 *
	 * @param listener the listener
	 */
	public void setListener(ItemClickListener listener) {
		// Held weakly, so the caller must keep its own reference or clicks are silently dropped.
		this.listener = new WeakReference<>(listener);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		VerveLogger.log("galleryPager - destroyItem - position:"+ position);
		container.removeView((ViewGroup) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

	@Override
	public int getCount() {
		return circular ? MAX_COUNT:count;
	}

	// Returns the media item at the given real position
	public MediaItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces every page to be rebuilt on notifyDataSetChanged, which setSelectedPosition
		// relies on to update the spinners.
		return POSITION_NONE;
	}

	private ItemClickListener getListener() {
		return listener != null && listener.get() != null ? listener.get() : null;
	}

	public int toRealPosition(int position) {
		// Maps virtual pages onto items. For example, count 3 and page 1000 give item 1. count
		// must be non-zero, or this throws ArithmeticException.
		return position % count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {

		// The field holds the latest instantiated page. The load listener uses its own copy taken
		// here, since other pages may be instantiated before the image finishes.
		position = toRealPosition(pos);

		Context context = container.getContext();
		VerveLogger.log("galleryPager - instantiateItem - position:" + position);

		MediaItem media = items.get(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup pagerItem = (ViewGroup) inflater.inflate(R.layout.details_media_pager_item,null);

		CssLoaderImageView icon = pagerItem.findViewById(R.id.imgIcon);
		if(!media.getMimeType().startsWith("image/")) {
			pagerItem.findViewById(R.id.imgVideoOverlay).setVisibility(View.VISIBLE);
		}
		ViewGroup.LayoutParams navItemsParams = icon.getLayoutParams();
		navItemsParams.width = itemWidth;
		navItemsParams.height = itemHeight;
		icon.setLayoutParams(navItemsParams);

		// With a 300x200 page, dstRatio is 1.5. A picture ratio above 1.5 takes the crop branch
		// with width 0. A zero height yields Infinity or NaN rather than throwing, and NaN falls
		// to the fit branch.
		float dstRatio = (float)itemWidth / itemHeight;
		float picRatio = (float)media.getWidth() /  media.getHeight();
		String url;
		if(picRatio > dstRatio) {
			url = VerveUtils.buildMediaUrl(media,0,itemHeight, false);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else {
			url = VerveUtils.buildMediaUrl(media,itemWidth,itemHeight, true);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		VerveApplication.getInstance().getFlexibleUi().applyViews((CssFrameLayout)pagerItem.findViewById(R.id.mediaPagerItemRoot));

		// An empty URL shows no spinner and starts no load.
		if (url.length() != 0) { // has some media

			final ProgressBar progressBar = (ProgressBar)pagerItem.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			final CssLoaderImageView imageView = icon;
			final int loadPosition = position;
			icon.setLoadListener(new ActionCallback() {
				@Override
				public void run() {
					// Hide the spinner unless this page is the selected one
					if (loadPosition != selectedPosition)
						progressBar.setVisibility(View.GONE);
					imageView.setLoadListener(null);
				}
			});
			ImageLoader loader = ImageLoader.getInstance(context);
			loader.displayImage(icon, url);
		}

		container.addView(pagerItem);

		final ItemClickListener clickListener = getListener();
		// The click reports the real item index, not the virtual pager position.
		final int fpos = position;
		if(clickListener != null) {

			pagerItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					clickListener.onItemClick(fpos);
				}
			});
		}

		return pagerItem;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	public void setItems(List<MediaItem> items) {
		this.items = items;
		count = items.size();

		// Circular mode needs the setting and more than one item.
		circular = VerveUtils.isCircularMediaSwipeEnabled() && count > 1;
		VerveApplication.getInstance().getLogger().logNotice("DetailsMediaAdapter-setItems", "circular view pager: " + circular);
		if (circular) {
			// Steps down to a multiple of count so the start page maps to item 0. For example,
			// with count 3 the start is 999.
			startPosition = MAX_COUNT / 2;
			while (startPosition % count != 0)
				startPosition--;
		}
	}

	private BaseActivity getHost() {
		return host != null && host.get() != null ? host.get() : null;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
}
