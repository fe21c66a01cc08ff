/*
 * Shows a swipeable run of content items, one per page, each built from native views,
 * template-rendered web views, a media pager, inline video and banner ads. The item list and its
 * block are registered with the config manager under an id carried in the launching intent:
 * createIntent registers them, getContentItems and getDisplayBlock read them lazily, and
 * onDestroyExtra drops them once the activity finishes. onAfterCreate trims the list and builds
 * the toolbar, login session and player manager, then builds the outer pager after the ad id step.
 * GalleryAdapter then picks a page type per item and chains template load, suggested articles and
 * middle ad setup. Callbacks find pages again by their "page"+position tags and shared generated
 * view ids, and they share currentPosition, the loadedPages and savedPages bits and one rectangle
 * ad view. Web view clients send link taps and load completion back here, and a PageLoadWaiter
 * reveals a page once its web views have a height or a timeout passes.
 */
package com.garrotor.droid.adwrapper.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.SessionListener;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.AdUtils;
import com.garrotor.droid.foxwogx.ads.MediationAdView;
import com.garrotor.droid.foxwogx.ads.MiddleMediationAdView;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.DetailsScrollView;
import com.garrotor.droid.ads.common.MiddleAdWebView;
import com.garrotor.droid.ads.common.PageIndicator;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.cache.ImageLoader;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.managers.EmailSender;
import com.garrotor.droid.foxwogx.managers.ManagedBlock;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.foxwogx.v2.autoplay.AutoVideoPlayManager;
import com.garrotor.droid.adwrapper.v2.flexibleui.ColorParser;
import com.garrotor.droid.adwrapper.v2.flexibleui.NewsListFragment;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageView;
import com.garrotor.droid.foxwogx.v2.fragments.BlockListFragment;
import com.garrotor.droid.foxwogx.v2.fragments.GalleryThumbsFragment;
import com.garrotor.droid.foxwogx.v2.paywall.LoginListener;
import com.garrotor.droid.foxwogx.v2.paywall.LoginProvider;
import com.garrotor.droid.foxwogx.v2.paywall.LoginSession;
import com.garrotor.droid.foxwogx.v2.middlead.MiddleAdHandler;
import com.garrotor.droid.foxwogx.v2.videoplayer.BaseVideoFragment;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerFragment;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerManager;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerParams;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivity;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import si.garratia.inuit.android.ui.webvideo.VideoWebChromeClient;
import si.garratia.inuit.android.ui.webvideo.VideoWebView;
import si.garratia.inuit.android.ui.webvideo.VideoWebViewClient;

/**
 * Besides being the screen, the activity answers the video fragment's playback queries, receives
 * login results from the session and hears middle ad state changes from the page web views.
 */
public class DetailsActivity extends BaseAdActivity implements LoginListener, BaseVideoFragment.PlaybackControls, MiddleAdHandler.MiddleAdListener {

    /**
     * Delay before a scheduled ad refresh runs; scheduleAdRefresh replaces any pending task, so
     * page changes closer together than this end in a single refresh.
     */
    private static final int AD_REFRESH_DELAY_MS = 500;
    /**
     * Delay before the access check runs; checkContentAccess drops any earlier pending check, so
     * quick swipes check only the page the user stops on.
     */
    private static final int ACCESS_CHECK_DELAY_MS = 500;
    /**
     * Bundle keys for state written in onAfterSave and read back in onAfterCreate and
     * onAfterRestore.
     */
    private static final String MEDIA_ITEMS_POSITIONS_KEY = "DetailsActivity.MediaItemsPositions";
    private static final String VIDEO_URL_KEY = "DetailsActivity.VideoUrl";
    private static final String VIDEO_TITLE_KEY = "DetailsActivity.VideoTitle";
    private static final String VIDEO_CAPTION_KEY = "DetailsActivity.VideoCaption";
    private static final String LAST_VIDEO_CLICKED_POSITION_KEY = "DetailsActivity.lastVideoClickedPosition";
    private static final String LAST_VIDEO_CLICKED_ITEM_KEY = "DetailsActivity.lastVideoClickedItem";
    /**
     * Shared by the launching intent and the saved state, so the start page and the restored page
     * are read under the same key.
     */
    private static final String POSITION_KEY = "position";
    /**
     * Intent extra; when true, onAfterCreate reduces the list to the single item at the start
     * position.
     */
    public static final String SHOW_ONLY_HIGHLIGHTED_CATEGORY_KEY = "DetailsActivity.showOnlyHighlightedCategory";
    private static final int REQUEST_ITEM_COUNT = 21;

    /**
     * True when the registered list held fewer than two items; such a screen fetches articles from
     * the first leaf block for the templates' suggestions and the more-articles box, and
     * openArticle starts a new screen instead of paging.
     */
    private boolean singleItemMode = false;

    /**
     * Selects the icon that setActionIcon loads for an article button.
     */
    public enum ItemAction {SAVE, UNSAVE, COMMENT, SHARE}

    /**
     * Compared against the configured header position to decide whether a header web view sits
     * above the media pager.
     */
    enum HeaderPosition {
        ABOVE(2), BELOW(3);
        private int value;
        HeaderPosition(int value) {
            this.value = value;
        }
        public int getValue() {return value;}
    }

    /**
     * Told when a web view's first page load finishes; PageLoadWaiter counts these calls.
     */
    interface PageLoadListener {
        void onPageLoaded(WebView view);
    }

    /**
     * Used to chain the asynchronous steps of building a details page.
     */
    interface SimpleCallback {
        void onComplete();
    }

    /**
     * Receives either the ad id result or onComplete when runWithAdId decides no lookup is needed,
     * so both methods must do the same follow-up work.
     */
    private interface LoadCallback extends AdIdTask.AdIdCallback {
        void onComplete();
    }

    /**
     * Receives fetched articles; ContentResponseListener hands over an empty list, never null, on
     * failure or an empty response.
     */
    private interface ContentListCallback {
        void onContentList(List<ContentItem> items);
    }

    /**
     * Generated once and shared by every page, so each page holds views with the same ids and
     * lookups must go through the page view, not the activity. This one marks the inner media
     * pager.
     */
    @SuppressLint("NewApi")
    private static final int innerPagerId = VerveUtils.generateId();
    /**
     * Id of the media page indicator inside a details page.
     */
    @SuppressLint("NewApi")
    private static final int indicatorId = VerveUtils.generateId();
    /**
     * Id of the optional header web view above the media.
     */
    @SuppressLint("NewApi")
    private static final int headerWebViewId = VerveUtils.generateId();
    /**
     * Id of the main web view; web items use it too, so navigation buttons and middle ad lookups
     * work for both page types.
     */
    @SuppressLint("NewApi")
    private static final int mainWebViewId = VerveUtils.generateId();

    private AppLogger logger;
    private WeatherIconView weatherIcon;
    private TextView leftTitle;
    private TextView pageCounter;
    /**
     * Index of the page shown in the outer pager; onPageSelected, showPage and onAfterCreate set
     * it, and most callbacks act on it rather than on an index of their own.
     */
    private int currentPosition = 0;

    /**
     * Filled by getDisplayBlock and getContentItems from the registered content on first use.
     */
    private DisplayBlock displayBlock;
    private List<ContentItem> items;
    /**
     * Articles from the last single-item fetch; openArticle in single-item mode opens these rather
     * than the pager items.
     */
    private List<ContentItem> fetchedItems = new ArrayList<>();

    private ViewPager galleryPager;
    private MediationAdView bottomAdView;
    private MediationAdView rectangleAdView;

    /**
     * One bit per page: set when onMiddleAdStateChanged reports state 1, cleared for any other
     * state and when the page is destroyed.
     */
    private BitSet loadedPages;
    /**
     * Set only by the middle ad's onAdLoaded callback in setupMiddleAd and cleared when the page
     * is destroyed; updateBottomAdVisibility reads it together with loadedPages.
     */
    private BitSet savedPages;

    /**
     * Set from outside through setMiddleAdEnabled; it gates middle ad setup, visibility notices
     * and the bottom ad rule.
     */
    private boolean middleAdsEnabled;
    /**
     * Created lazily by scheduleAdRefresh; adRefreshTask is the one pending refresh and is
     * replaced on every schedule.
     */
    private Handler adRefreshHandler;
    private AdRefreshTask adRefreshTask;

    /**
     * Block names keyed by page position, filled for category header pages and read by
     * updateLeftTitle.
     */
    private SparseArray<String> blockNames;
    private boolean isTablet = false;
    private boolean isLandscape = false;
    /**
     * Created in onAfterCreate before the pager exists; the pager listener and the page builders
     * use it.
     */
    private VideoPlayerManager videoPlayerManager;
    /**
     * Created once and shared by every NewsListFragment attached to this activity.
     */
    private NavigationActivity.AdVisibilityListener navigationListener;
    /**
     * True when the display block type contains savedNews; such lists skip the access check and
     * drop an item from the pager when it is unsaved.
     */
    private boolean isSavedNews = false;
    private boolean showOnlyHighlightedCategory;

    /**
     * Back and forward for the web view of a link page, shown in place of the weather icon.
     */
    private CssImageButton backButton;
    private CssImageButton forwardButton;
    private View linkButtonsContainer;

    /**
     * Thumbnail size for the more-articles box, read from dimension resources in updateDimensions.
     */
    private int moreArticleImageWidth;
    private int moreArticleImageHeight;
    /**
     * Derived in updateDimensions from the screen size and orientation; page builders read them,
     * so it must run before pages are created and again after a configuration change.
     */
    private int videoHeight;
    private int mediaWidth;
    private int mediaHeight;
    /**
     * Page background as a hex string for the HTML templates, paired with backgroundColor for the
     * native web view backgrounds.
     */
    String backgroundColorHex;
    int backgroundColor;
    /**
     * Stamped when refreshCurrentPage runs a non-resume pass; AdAwareWebViewClient refreshes ads
     * only for taps more than five seconds later.
     */
    private long lastPageChangeTime;
    /**
     * Becomes true with the first ad id result; until then runWithAdId asks for the ad id whenever
     * the template check passes.
     */
    private boolean hasLoadedContent;
    /**
     * Whether any comment provider is configured; canComment also needs a link.
     */
    private boolean hasComments = false;
    /**
     * Null when the user limits ad tracking; handed to the HTML templates.
     */
    private String advertisingId;
    /**
     * Time of the last accepted link tap, for the double-tap guard in DetailsWebViewClient.
     */
    private long lastLinkClickTime = 0L;
    /**
     * Used only for the delayed access check, so checkContentAccess can clear every pending
     * message on it.
     */
    private Handler handler;
    /**
     * Created in initLoginManager and released in releaseHandlers.
     */
    private LoginSession loginManager;

    /**
     * getCacheId() returns the cache id from the intent; load() and clear() act on the content
     * registered under it.
     */
    @NonNull
    private ManagedBlock cacheIdProvider = new ManagedBlock() {
        @Override
        public String getCacheId() {
            return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
        }
    };

    /**
     * Details of the last media clicked for playback; they are saved with the instance state and
     * reused for play analytics.
     */
    private String videoUrl = null;
    private String videoTitle = null;
    private String videoCaption = null;
    /**
     * Selected media index per page position, kept across recreation so a rebuilt page's media
     * pager reopens on the same item.
     */
    private MediaItemsSparseArray mediaItemsPositions = new MediaItemsSparseArray();
    private MediaItem lastVideoClickedItem = null;
    /**
     * One-based index of the last clicked media within its item, reported with video plays.
     */
    private int lastVideoClickedPosition = 1;
    /**
     * Weak references let a destroyed page's waiter be collected; entries are cancelled by
     * cancelPageWaiter or destroyPageWebViews.
     */
    private SparseArray<WeakReference<PageLoadWaiter>> pageWebViews = new SparseArray<>();

    /**
     * Updates the media dimensions based on device type and orientation
     */
    private void updateDimensions() {
        // All three results use a 16:9 ratio, height = width / 16 * 9, truncated by the int cast.
        int width = VerveUtils.getActivityScreenWidth(this);
        int height = VerveUtils.getActivityScreenHeight(this);
        if (isTablet) {
            if (isLandscape) {
                // the details controls area on the right side has a fixed width
                int controlsWidth = width - VerveUtils.dpToPx(120, this);
                // Example: a 2560 px wide screen where 120 dp is 240 px and the control column is
                // 600 px leaves 1720 px, giving a 1720 x 967 media area.
                controlsWidth -= getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
                mediaHeight = (int) (controlsWidth / 16.0 * 9.0);
                mediaWidth = controlsWidth;
                videoHeight = mediaHeight;
            } else {
                // Portrait tablets lose 20 dp of width; a 1600 px screen at 2 px per dp gives 1560
                // x 877.
                int controlsWidth = width - VerveUtils.dpToPx(20, this);
                mediaHeight = (int) (controlsWidth / 16.0 * 9.0);
                mediaWidth = controlsWidth;
                videoHeight = mediaHeight;
            }
        } else {
            // phones
            int widthOrHeight = isLandscape ? height : width;
            // Phone media always spans the full width, but in landscape its height comes from the
            // screen height: a 2340 x 1080 landscape screen gives 1080 / 16 * 9 = 607.5, stored as
            // 607.
            mediaHeight = (int) (widthOrHeight / 16.0 * 9.0);
            mediaWidth = width;
            videoHeight = mediaHeight;
        }

        // set more articles image size
        moreArticleImageWidth = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_more_article_img_width);
        moreArticleImageHeight = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_more_article_img_height);
    }

    /**
     * Cancels any pending ad refresh
     */
    private void cancelAdRefresh() {
        // Clearing the active flag as well as removing the callback makes a task that was already
        // handed out do nothing when it runs.
        if (adRefreshTask != null)
            adRefreshTask.cancel();
        if (adRefreshHandler != null && adRefreshTask != null) {
            adRefreshHandler.removeCallbacks(adRefreshTask);
        }
    }

    /** Cancels the load waiters of all the pages */
    private void destroyPageWebViews() {
        // Entries whose waiter was already collected are skipped; the map is emptied either way.
        // onDestroyExtra calls this before the adapter is detached.
        if (pageWebViews != null) {
            int count = pageWebViews.size();
            for (int i = 0; i < count; i++) {
                int position = pageWebViews.keyAt(i);
                WeakReference<PageLoadWaiter> ref = pageWebViews.get(position);
                if (ref != null && ref.get() != null)
                    ref.get().cancelAll();
            }
            pageWebViews.clear();
        }
    }

    /**
     * Builds the outer pager. It runs only from the ad id step in onAfterCreate, after
     * videoPlayerManager, the login handler and the toolbar views exist, since the listener below
     * uses them.
     */
    private void setupGalleryPager() {
        galleryPager = (ViewPager) findViewById(R.id.details_gallery_pager);
        galleryPager.setAdapter(new GalleryAdapter());
        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The screen size is read on the first drag that needs it and then kept.
            Point size;
            Display display;
            int tabletLandscapeOffset;

            {
                display = getWindowManager().getDefaultDisplay();
                // Extra offset on tablet landscape, equal to the right margin given to page
                // content: 70 dp plus the control column width.
                tabletLandscapeOffset = isTablet && isLandscape ?
                        VerveUtils.dpToPx(70, DetailsActivity.this) + getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width) : 0;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the inline player with its page so it slides along with the article.
                if (videoPlayerManager.isActive()) {
                    // position is the left one of the two visible pages. When it differs from
                    // currentPosition the user is dragging back, so the current page sits at
                    // screen width minus the offset: on a 1080 px screen with 300 px dragged the
                    // player goes to 780, plus the tablet offset.
                    if (currentPosition != position) {
                        if (size == null) {
                            size = new Point();
                            display.getSize(size);
                        }
                        videoPlayerManager.setOffset(size.x - positionOffsetPixels + tabletLandscapeOffset);
                    } else {
                        // Dragging forward: the current page is the left one and moves left by the
                        // dragged pixels.
                        videoPlayerManager.setOffset(-positionOffsetPixels);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The old index is kept so the leaving page's web views and ads are paused before
                // the new page's are resumed.
                int oldPosition = currentPosition;
                currentPosition = position;
                VideoWebView oldWebView = findVideoWebView(oldPosition, headerWebViewId);
                if (oldWebView != null)
                    oldWebView.setPauseState(true);

                VideoWebView newWebView = findVideoWebView(position, headerWebViewId);
                if (newWebView != null)
                    newWebView.notifyResume();

                oldWebView = findVideoWebView(oldPosition, mainWebViewId);
                if (oldWebView != null)
                    oldWebView.setPauseState(true);

                newWebView = findVideoWebView(position, mainWebViewId);
                if (newWebView != null)
                    newWebView.notifyResume();

                // Web items decide the bottom ad from their own flag; article pages apply the
                // loaded-ad rule and announce their middle ad.
                if (newWebView instanceof MiddleAdWebView) {
                    MiddleAdWebView middleWebView = (MiddleAdWebView) newWebView;
                    if (middleWebView.isWebItemFlag()) {
                        if (bottomAdView != null) {
                            if (middleWebView.isWebItemWithAd()) {
                                bottomAdView.setVisibility(View.VISIBLE);
                            } else {
                                bottomAdView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (middleWebView.getMiddleAdHandler() != null && bottomAdView != null) {
                            updateBottomAdVisibility();
                        }
                        if (middleAdsEnabled) {
                            middleWebView.notifyAdVisible();
                        }
                    }
                }

                // Page ads follow the selection too: the old page's ads pause and the new page's
                // resume.
                View oldPageView = findPageView(oldPosition);
                if (oldPageView != null) {
                    pausePageAds(oldPageView);
                }
                View pageView = findPageView(position);
                if (pageView != null) {
                    resumePageAds(pageView);
                }

                // left/right title
                pageCounter.setText(String.format(getString(R.string.page_of_total), position + 1, getContentItems().size()));
                // The title and the delayed access check follow the newly selected item.
                ContentItem item = getContentItems().get(position);
                updateLeftTitle(item);
                checkContentAccess(item);

                // analytics
                VerveApplication.getInstance().getConfigManager().reportPageview(getDisplayBlock(), getContentItems().get(position),
                        true, null, AppPreferences.getInstance().getLayoutMode());
                // A page view is reported above for every selection, then the splash block hook
                // runs.
                VerveApplication.getInstance().getConfigManager().onSplashBlockOpened(getDisplayBlock(), DetailsActivity.this);

                // Link pages swap the weather icon for back and forward buttons.
                updateLinkBarVisibility();
                // schedule ad refresh
                scheduleAdRefresh();

                // Any media selection and player from the old page are cleared before autoplay is
                // tried for media 0 of the new page.
                selectMediaItem(-1);
                closeVideo();
                playMediaItem(position, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted so it runs after the pager lays out its first pages. At position 0 no page change
        // fires, so autoplay starts directly; otherwise setCurrentItem fires onPageSelected, which
        // starts it.
        galleryPager.post(new Runnable() {
            @Override
            public void run() {
                if (currentPosition == 0) {
                    // initialize the screen
                    playMediaItem(0, 0);
                } else {
                    galleryPager.setCurrentItem(currentPosition, false);
                }
            }
        });
    }

    /**
     * Drops pending access checks and releases the login session; onDestroyExtra calls it.
     */
    private void releaseHandlers() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loginManager != null) {
            loginManager.release();
        }
    }

    private void updateOrientation() {
        // Kept in a field because dimensions, layouts and player sizing all branch on it.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Nullable
    private ContentApiManager.BlockContent getContentRequest() {
        // load() looks up the content registered under the intent's cache id.
        ContentApiManager.BlockContent request = cacheIdProvider.load();
        if (request != null)
            return request;

        // finish activity if bad content request
        finish();
        // Callers get null and must stop; the two getters below turn that into empty results.
        return null;
    }

    /**
     * @return Always returns non-null content items list
     */
    @NonNull
    private List<ContentItem> getContentItems() {
        // Loaded once. onAfterCreate later trims the same list, and unsaveItemAt edits it in place.
        if (items == null) {
            // When the lookup fails, the returned empty list is not stored, so the next call tries
            // the lookup again.
            ContentApiManager.BlockContent contentRequest = getContentRequest();
            if (contentRequest == null) {
                finish();
                return new ArrayList<>();
            }

            items = contentRequest.getItems();
        }
        return items;
    }

    /**
     * @return Always returns non-null display block
     */
    @NonNull
    private DisplayBlock getDisplayBlock() {
        if (displayBlock == null) {
            ContentApiManager.BlockContent contentRequest = getContentRequest();
            if (contentRequest == null) {
                finish();
                // A blank DisplayBlock keeps callers running until finish takes effect; it is not
                // stored either.
                return new DisplayBlock();
            }

            displayBlock = contentRequest.getBlock();
        }
        return displayBlock;
    }

    /**
     * Only the current page's main web view is navigated; when there is no history to go back to,
     * the buttons are refreshed so a stale enabled state is corrected.
     */
    private void goBackInPage() {
        // go back, if possible, otherwise update the navigation buttons
        WebView webView = findVideoWebView(currentPosition, mainWebViewId);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            updateNavButtons();
        }
    }

    private void goForwardInPage() {
        // go forward, if possible, otherwise update the navigation buttons
        WebView webView = findVideoWebView(currentPosition, mainWebViewId);
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        } else {
            updateNavButtons();
        }
    }

    /**
     * Schedules the next ad refresh
     */
    private void scheduleAdRefresh() {
        // No refresh while the fullscreen player is visible; the next page change or configuration
        // change schedules one.
        if (videoPlayerManager != null && videoPlayerManager.isPlayerVisible() && videoPlayerManager.isFullscreen()) {
            return;
        }
        if (adRefreshHandler == null) {
            adRefreshHandler = new Handler();
        }
        // The pending task is cancelled first, so at most one refresh is queued.
        cancelAdRefresh();
        adRefreshTask = new AdRefreshTask();
        adRefreshHandler.postDelayed(adRefreshTask, AD_REFRESH_DELAY_MS);
    }

    /**
     * When the current page has no main web view, both buttons are disabled.
     */
    private void updateNavButtons() {
        // update navigation buttons
        WebView webView = findVideoWebView(currentPosition, mainWebViewId);
        if (webView != null) {
            backButton.setEnabled(webView.canGoBack());
            forwardButton.setEnabled(webView.canGoForward());
        } else {
            backButton.setEnabled(false);
            forwardButton.setEnabled(false);
        }
    }

    private void updateBottomAdVisibility() {
        // With middle ads on, the bottom ad hides only when the page has both a reported ad state
        // and a loaded middle ad; with them off, the reported state alone hides it. Example:
        // middle ads on, loaded bit set, saved bit clear gives VISIBLE.
        if (bottomAdView != null) {
            // hidden when the current page shows its own ad
            int visibility = (middleAdsEnabled && isLoadedItem(currentPosition) && isSavedItem(currentPosition)) || (!middleAdsEnabled && isLoadedItem(currentPosition)) ?
                    View.GONE : View.VISIBLE;
            bottomAdView.setVisibility(visibility);
        }
    }

    /**
     * Also refreshes the back and forward enabled state for the new page.
     */
    private void updateLinkBarVisibility() {
        ContentItem contentItem = getContentItems().get(currentPosition);
        if (contentItem.isWebLink()) {
            weatherIcon.setVisibility(View.GONE);
            linkButtonsContainer.setVisibility(View.VISIBLE);
        } else {
            weatherIcon.setVisibility(View.VISIBLE);
            linkButtonsContainer.setVisibility(View.GONE);
        }

        updateNavButtons();
    }

    // implementation of PlaybackControls interface
    @Override
    public String getContentVideoPath() {
        // The answers to the video fragment fall back to an empty string or zero values when no
        // manager or fragment exists.
        if (videoPlayerManager != null) {
            BaseVideoFragment fragment = videoPlayerManager.getPlayerFragment(this);
            if (fragment != null) {
                return fragment.getContentVideoPath();
            }
        }
        return "";
    }

    // implementation of PlaybackControls interface
    @Override
    public Point getScreenSize() {
        // Same fallback as above: a zero point stands for no player.
        if (videoPlayerManager != null) {
            VideoPlayerFragment fragment = videoPlayerManager.getPlayerFragment(this);
            if (fragment != null) {
                return fragment.getScreenSize();
            }
        }
        return new Point(0, 0);
    }

    /**
     * Returns false only when no manager exists; otherwise the answer comes from the current
     * player fragment.
     */
    @Override
    public boolean isLiveContent() {
        if (videoPlayerManager != null) {
            return videoPlayerManager.getPlayerFragment(this).isLiveContent();
        }
        return false;
    }

    @Override
    public boolean isPlayerReady() {
        if (videoPlayerManager != null) {
            return videoPlayerManager.getPlayerFragment(this).isPlayerReady();
        }
        return false;
    }

    public MediationAdView getBottomAdView() {
        return bottomAdView;
    }

    public boolean isLandscapeMode() {
        return isLandscape;
    }

    public boolean isMiddleAdEnabled() {
        return middleAdsEnabled;
    }

    /**
     * Returns false when the current page is not instantiated, so AdRefreshTask can defer the load
     * until the pager makes the page primary.
     */
    public boolean refreshAdOnCurrentPage() {
        View pageView = findPageView(currentPosition);
        if (pageView != null) {
            loadPageAd(pageView);
            return true;
        }
        VerveLogger.log("refreshAdOnCurrentPage - current page not ready!!!");
        return false;
    }

    /**
     * Synchronized on the activity, like playMediaItem and toggleItemSave.
     */
    public synchronized void stopVideoPlayback() {
        videoPlayerManager.stopPlayback(this);
    }

    /**
     * Gives the current page's video web view the first chance at a system service. With id -1
     * only a child without an id matches, and a null answer falls back to the activity's own
     * service.
     */
    @Override
    public Object getSystemService(String name) {
        VideoWebView video = findVideoWebView(currentPosition, -1);
        if (video != null) {
            Object obj = video.getSystemService(name);
            if (obj != null) {
                return obj;
            }
        }

        return super.getSystemService(name);
    }

    /**
     * The listener is created once and handed to each NewsListFragment; it only shows or hides the
     * bottom ad.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof NewsListFragment) {
            if (navigationListener == null) {
                navigationListener = new NavigationActivity.AdVisibilityListener() {
                    @Override
                    public void onAdVisibilityChanged(boolean visible) {
                        if (bottomAdView != null) {
                            bottomAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    }
                };
            }
            ((NewsListFragment) fragment).setNavCallback(navigationListener);
        }
        super.onAttachFragment(fragment);
    }

    /**
     * Back first leaves the fullscreen player and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (videoPlayerManager.isPlayerVisible() && videoPlayerManager.isFullscreen()) {
            videoPlayerManager.closePlayer(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Recomputes layout values, marks the player as needing a restore and adjusts the two banner
     * slots for the new orientation. It then rebuilds the pages: getItemPosition returns
     * POSITION_NONE, so notifyDataSetChanged recreates every instantiated page with the new sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateOrientation();
        updateDimensions();

        if (videoPlayerManager != null) {
            videoPlayerManager.setRestorePending(true);
        }

        // tablet
        if (isTablet && isLandscape) {
            // hide bottom ad in landscape mode
            bottomAdView.setVisibility(View.GONE);
        } else if (isTablet && !isLandscape) {
            // remove the rectangle ad
            if (rectangleAdView != null) {
                // Stopping and dropping the rectangle ad lets loadPageAd inflate a fresh one if
                // landscape returns; portrait pages use the bottom ad.
                rectangleAdView.stopLoading();
                rectangleAdView = null;
            }
        }

        if (galleryPager != null && galleryPager.getAdapter() != null) {
            galleryPager.getAdapter().notifyDataSetChanged();
        }

        // reschedule ad refresh
        scheduleAdRefresh();
    }

    /**
     * Needs the item's link; without it the user gets an error dialog and no comment analytics are
     * sent.
     */
    private void openComments(int position) {
        ContentItem item = getContentItems().get(position);
        if (!TextUtils.isEmpty(item.getLink())) {
            startActivity(CommentsActivity.createIntent(item.getTitle(), item.getLink(), cacheIdProvider.getCacheId(), this));

            // analytics
            VerveApplication.getInstance().getConfigManager().reportComment(getDisplayBlock(), item);
        } else {
            VerveUtils.showAlertDialog(getString(R.string.details_error_dialog_title), getString(R.string.details_error_dialog_comment), this);
        }
    }

    /**
     * Handles a tap in the current page's media pager. Images open the media activity at the
     * tapped index, and other types start playback once the ad id is known. The index is out of
     * range when the item has no media or fewer than mediaPosition + 1 of them, and that case is
     * only logged.
     */
    private void onMediaItemClick(int mediaPosition) {
        final ContentItem item = getContentItems().get(currentPosition);
        final int mediaCount = item.getMediaItems().size();
        if (mediaCount > 0 && mediaPosition < mediaCount) {
            final MediaItem mediaItem = item.getMediaItems().get(mediaPosition);
            if (!mediaItem.getMimeType().startsWith("image/")) {
                // audio or video
                videoTitle = item.getTitle();
                videoUrl = mediaItem.getUrl();
                videoCaption = mediaItem.getCaption();
                final String mediaType = mediaItem.getMimeType();

                if (videoUrl != null) {
                    lastVideoClickedItem = mediaItem;
                    // Stored one-based: tapping the first media gives 1.
                    lastVideoClickedPosition = mediaPosition + 1;

                    // The page is captured so a page change while the id is fetched cancels
                    // playback.
                    final int position = currentPosition;
                    // The callback may run later; the selection made just after this call marks
                    // the tapped media until the player opens and clears it.
                    startTask(new AdIdTask.AdIdCallback() {
                        @Override
                        public void onAdIdReady(AdIdTask.AdIdInfo adInfo) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }

                            if (position != currentPosition) {
                                // the page changed while waiting for the ad id
                                return;
                            }

                            // Phones in landscape open straight into fullscreen; tablets never do.
                            boolean openfull = !VerveUtils.isTablet() && isLandscape;

                            ViewGroup pageView = (ViewGroup) findPageView(currentPosition);
                            videoPlayerManager.play(DetailsActivity.this, new VideoPlayerParams(videoTitle, videoUrl, videoCaption, mediaType), currentPosition, openfull, adInfo.limitAdTracking);
                            // remove the current selection, the actual selected item will be put back when the fullscreen player is closed
                            selectMediaItem(-1);

                            // The middle ad indicator is turned on only for items with more than
                            // one media.
                            if (mediaCount > 1) {
                                MiddleAdHandler middleAdHandler = ((MiddleAdWebView) pageView.findViewById(mainWebViewId)).getMiddleAdHandler();
                                if (middleAdHandler != null) {
                                    middleAdHandler.setIndicatorShown(true);
                                }
                            }
                        }
                    });

                    // remember the index of the selected item
                    selectMediaItem(mediaPosition);
                }
            } else {
                // image
                startActivity(MixedMediaActivity.createVideoIntent(getDisplayBlock(), item, mediaPosition, false, this));
            }
        } else {
            // item position is out of bounds
            logger.logInfo("DetailsActivity-onMediaItemClick", "mediaPosition out of bounds");
        }
    }

    /**
     * Sharing needs a non-empty link; otherwise an error dialog is shown.
     */
    private void shareItem(int position) {
        if (!TextUtils.isEmpty(getContentItems().get(position).getLink())) {
            EmailSender.getInstance().showShareDialog(getSupportFragmentManager(), getDisplayBlock(), getContentItems().get(position));
        } else {
            VerveUtils.showAlertDialog(getString(R.string.details_error_dialog_title), getString(R.string.details_error_dialog_share), this);
        }
    }

    /**
     * Marks a media item in the current page's inner pager, and -1 clears the mark. It does
     * nothing when the page or its inner pager is absent, as on link and fragment pages.
     */
    private void selectMediaItem(int mediaPosition) {
        View pageView = findPageView(currentPosition);
        if (pageView == null) {
            return;
        }
        ViewPager pager = (ViewPager) pageView.findViewById(innerPagerId);
        if (pager != null) {
            ((GalleryPagerAdapter) pager.getAdapter()).setSelectedPosition(mediaPosition);
        }
    }

    /**
     * Order: page waiters are cancelled, the adapter is detached with any error logged rather than
     * thrown, the refresh is cancelled and the banners stopped, then the login handler and session
     * are released.
     */
    @Override
    protected void onDestroyExtra() {
        super.onDestroyExtra();

        destroyPageWebViews();

        try {
            galleryPager.setAdapter(null);
        } catch (Throwable e) {
            VerveApplication.getInstance().getLogger().logFailure("DetailsActivity-onDestroyExtra", e.getMessage());
        }

        cancelAdRefresh();

        // stop the banner ads
        if (bottomAdView != null) {
            bottomAdView.stopLoading();
        }
        if (rectangleAdView != null) {
            rectangleAdView.stopLoading();
        }

        releaseHandlers();
        // The registered content is dropped only when the activity is finishing; after a
        // configuration recreation the new instance reads it again through the same cache id in
        // its intent.
        if (isFinishing())
            cacheIdProvider.clear();
    }

    /**
     * Counterpart of the resume path in refreshCurrentPage: the media selection is cleared, both
     * web views of the current page are paused, then the bottom and page ads.
     */
    @Override
    protected void onPauseExtra() {
        super.onPauseExtra();

        selectMediaItem(-1);
        VideoWebView view = findVideoWebView(currentPosition, headerWebViewId);
        if (view != null) {
            view.setPauseState(true);
        }

        view = findVideoWebView(currentPosition, mainWebViewId);
        if (view != null) {
            view.setPauseState(true);
        }

        if (bottomAdView != null) {
            bottomAdView.pauseAds();
        }

        View pageView = findPageView(currentPosition);
        if (pageView != null) {
            pausePageAds(pageView);
        }
    }

    @Override
    public String getVideoId() {
        if (videoPlayerManager != null) {
            BaseVideoFragment fragment = videoPlayerManager.getPlayerFragment(this);
            if (fragment != null) {
                return fragment.getVideoSubtitle();
            }
        }
        return "";
    }

    @Override
    public float getPlaybackRate() {
        if (videoPlayerManager != null) {
            VideoPlayerFragment fragment = videoPlayerManager.getPlayerFragment(this);
            if (fragment != null) {
                return fragment.getPlaybackRate();
            }
        }
        return 0.0F;
    }

    @Override
    public float getBufferedPercent() {
        if (videoPlayerManager != null) {
            return videoPlayerManager.getPlayerFragment(this).getBufferedPercent();
        }
        return 0.0F;
    }

    @Override
    public Point getVideoSize() {
        if (videoPlayerManager != null) {
            VideoPlayerFragment fragment = videoPlayerManager.getPlayerFragment(this);
            if (fragment != null) {
                return fragment.getVideoSize();
            }
        }
        return new Point(0, 0);
    }

    // Whether the activity is laid out in landscape; the video player manager sizes the player by it.
    public boolean isInLandscape() {
        return isLandscape;
    }

    /** The listener the page's middle ad handler reports to, or null while middle ads are off. */
    public MiddleAdHandler.MiddleAdListener getMiddleAd() {
        return middleAdsEnabled ? this : null;
    }

    // BaseAdActivity's view of the inline player: the same values as the PlaybackControls above.
    @Override
    public String getContentUrl() {
        return getVideoUrl();
    }

    @Override
    public String getAdUnitId() {
        return getVideoId();
    }

    @Override
    public boolean isFullScreen() {
        return isLiveContent();
    }

    @Override
    public boolean isLandscape() {
        return isPlayerReady();
    }

    @Override
    public Point getMaxSize() {
        return getScreenSize();
    }

    @Override
    public Point getMinSize() {
        return getVideoSize();
    }

    @Override
    public float getVerticalRatio() {
        return getPlaybackRate();
    }

    @Override
    public float getHorizontalRatio() {
        return getBufferedPercent();
    }

    @Override
    public String getAdKeyword() {
        return getContentVideoPath();
    }

    @Override
    public String getVideoUrl() {
        if (videoPlayerManager != null) {
            BaseVideoFragment fragment = videoPlayerManager.getPlayerFragment(this);
            if (fragment != null) {
                return fragment.getVideoTitle();
            }
        }
        return "";
    }

    /**
     * An expanded bottom ad is collapsed only when the player was inline; the player is closed in
     * both cases.
     */
    @Override
    public void onPlaybackStopped() {
        if (!videoPlayerManager.isFullscreen()) {
            if (bottomAdView != null)
                bottomAdView.closeExpanded();
        }
        videoPlayerManager.closePlayer(this);
    }

    /**
     * Ignored once destroyed. USE_LOGIN lets the session show its own login; USE_LOGIN_INTENT
     * starts its intent with request code 1500, which handleActivityResult answers; any other
     * action does nothing.
     */
    @Override
    public void onLoginRequired() {
        if (isDestroyed()) {
            return;
        }

        switch (loginManager.getLoginAction()) {
            case USE_LOGIN:
                loginManager.requestLogin(this);
                break;
            case USE_LOGIN_INTENT:
                startActivityForResult(loginManager.getLoginIntent(), 1500);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the delayed access check again for the page now shown.
     */
    @Override
    public void onLoginSucceeded() {
        checkContentAccess(getContentItems().get(currentPosition));
    }

    /**
     * Runs after the ad id step on every resume. With resuming true it only resumes the current
     * page's web views and ads and rechecks access. With false it also reports a page view,
     * refreshes the toolbar and weather, stamps lastPageChangeTime, schedules an ad refresh and
     * announces the middle ad.
     */
    private void refreshCurrentPage(boolean resuming) {
        if (!isFinishing()) {
            // resume current video player, if any
            VideoWebView view = findVideoWebView(currentPosition, headerWebViewId);
            if (view != null) {
                view.notifyResume();
            }

            view = findVideoWebView(currentPosition, mainWebViewId);
            if (view != null) {
                view.notifyResume();
            }

            View pageView = findPageView(currentPosition);
            if (pageView != null) {
                resumePageAds(pageView);
            }

            if (bottomAdView != null) {
                bottomAdView.resumeAds();
            }

            List<ContentItem> items = getContentItems();
            // An empty list means the content lookup failed and finish is pending.
            if (!items.isEmpty()) {
                checkContentAccess(items.get(currentPosition));
            }

            if (!resuming) {
                // analytics
                VerveApplication.getInstance().getConfigManager().reportPageview(getDisplayBlock(), getContentItems().get(currentPosition),
                        false, null, AppPreferences.getInstance().getLayoutMode());

                updateLinkBarVisibility();
                if (weatherIcon.getVisibility() == View.VISIBLE) {
                    weatherIcon.refreshProvider();
                }

                lastPageChangeTime = System.currentTimeMillis();
                // reschedule ad refresh
                scheduleAdRefresh();

                if (pageView != null && middleAdsEnabled) {
                    MiddleAdWebView middleWebView = (MiddleAdWebView) pageView.findViewById(mainWebViewId);
                    if (middleWebView != null) {
                        middleWebView.notifyAdVisible();
                    }
                }
            }

            // Runs on both paths, hiding the consent banner once it has been dismissed.
            CookieConsentBanner.hideBannerIfDismissed(findViewById(R.id.detailsRootView));
        }
    }

    /**
     * Reveals a details page once its web views are ready; PageLoadWaiter calls it, or a web view
     * client without a waiter. It does nothing when the page is no longer instantiated.
     */
    private void showPageContent(int position) {
        View pageView = findPageView(position);
        if (pageView != null) {
            MiddleAdWebView headerWebView = (MiddleAdWebView) pageView.findViewById(headerWebViewId);
            MiddleAdWebView bottomWebView = (MiddleAdWebView) pageView.findViewById(mainWebViewId);
            ScrollView detailsScrollView = (DetailsScrollView) pageView.findViewById(R.id.detailsScrollView);

            // Outside tablet landscape, a page with both header and main web views starts with its
            // middle ad hidden.
            if ((!isTablet || !isLandscape) && middleAdsEnabled && headerWebView != null && bottomWebView != null
                    && bottomWebView.getMiddleAdHandler() != null) {
                bottomWebView.getMiddleAdHandler().hideAd();
            }

            View placeholderView = pageView.findViewById(R.id.webview_placeholder);
            if (middleAdsEnabled && detailsScrollView != null && placeholderView != null && bottomWebView != null
                    && bottomWebView.getMiddleAdHandler() != null) {
                // The ad is marked as fitting when the content is taller than the scroll view: a
                // 1800 px scroll view, a 2400 px placeholder and 40 px of padding give 1800 <
                // 2440, so true.
                int webViewHeight = placeholderView.getHeight();
                boolean adFits = detailsScrollView.getHeight() < webViewHeight + detailsScrollView.getPaddingTop() + detailsScrollView.getPaddingBottom();
                bottomWebView.getMiddleAdHandler().setAdFits(adFits);
            }

            // apply flexible ui theme
            VerveApplication.getInstance().getFlexibleUi().applyLoadedPageStyle(getApplicationContext(), getDisplayBlock(), bottomWebView, headerWebView);

            // The progress spinner gives way to the content.
            pageView.findViewById(R.id.contentContainer).setVisibility(View.VISIBLE);
            pageView.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        }
    }

    /**
     * BitSet.get returns false for any index never set, so pages beyond the initial size read as
     * false.
     */
    private boolean isSavedItem(int position) {
        return savedPages.get(position);
    }

    private boolean isLoadedItem(int position) {
        return loadedPages.get(position);
    }

    /**
     * Out-of-range positions are ignored.
     */
    private void showPage(int position) {
        if (position >= 0 && position <= getContentItems().size() - 1) {
            currentPosition = position;
            galleryPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * Pages are tagged "page" plus their index by createWebItem and createDetailsItem. It returns
     * null before the pager exists or when the pager does not hold that page at the moment.
     */
    private View findPageView(int position) {
        ViewGroup pager = galleryPager;
        if (pager == null)
            return null;
        return pager.findViewWithTag("page" + position);
    }

    /**
     * @param items the list to copy
     * @return Always returns a non-null array list without the trailing load more, no more items or search more entry
     */
    @NonNull
    private static List<ContentItem> stripSpecialItems(@NonNull List<ContentItem> items) {
        List<ContentItem> copyItems = new ArrayList<>(items);
        // remove LoadMore, NoMoreItems and SearchMore
        if (copyItems.size() > 0) {
            // Only the last entry is checked, so at most one trailing entry is dropped, and the
            // caller's list is left as it was. Example: [A, B, loadMore] becomes [A, B].
            String itemType = copyItems.get(copyItems.size() - 1).getItemType();
            if ("searchMore".equals(itemType) || "loadMore".equals(itemType) || "noMoreItems".equals(itemType)) {
                copyItems.remove(copyItems.size() - 1);
            }
        }
        return copyItems;
    }

    /**
     * The rectangle ad is one shared view, so it resumes whichever page is passed; the middle ad
     * belongs to that page's main web view.
     */
    private void resumePageAds(View pageView) {
        if (rectangleAdView != null) {
            rectangleAdView.resumeAds();
        }

        if (middleAdsEnabled) {
            MiddleAdWebView middleWebView = (MiddleAdWebView) pageView.findViewById(mainWebViewId);
            if (middleWebView != null) {
                MediationAdView adView = middleWebView.getMiddleMraidAd();
                if (adView != null) {
                    adView.resumeAds();
                }
            }
        }
    }

    /**
     * Restores the last video details; the page index and media positions are read in
     * onAfterCreate instead. A missing click position defaults to 1.
     */
    @Override
    protected void onAfterRestore(Bundle savedInstanceState) {
        super.onAfterRestore(savedInstanceState);

        if (savedInstanceState != null) {
            videoTitle = savedInstanceState.getString(VIDEO_TITLE_KEY);
            videoUrl = savedInstanceState.getString(VIDEO_URL_KEY);
            videoCaption = savedInstanceState.getString(VIDEO_CAPTION_KEY);
            lastVideoClickedItem = savedInstanceState.getParcelable(LAST_VIDEO_CLICKED_ITEM_KEY);
            lastVideoClickedPosition = savedInstanceState.getInt(LAST_VIDEO_CLICKED_POSITION_KEY, 1);
        }
    }

    /**
     * Stops playback and turns off the middle ad indicator that playback turned on.
     */
    @Override
    public void closeVideo() {
        videoPlayerManager.stopPlayback(this);
        View page = findPageView(currentPosition);
        if (page != null) {
            MiddleAdWebView webView = (MiddleAdWebView) page.findViewById(mainWebViewId);
            if (webView != null) {
                MiddleAdHandler middleAdHandler = webView.getMiddleAdHandler();
                if (middleAdHandler != null) {
                    middleAdHandler.setIndicatorShown(false);
                }
            }
        }
    }

    /**
     * Both methods end in refreshCurrentPage; the ad id method also records the id, null under
     * limited tracking, for later template loads.
     */
    @Override
    protected void applyResumeState(final boolean resuming) {
        super.applyResumeState(resuming);
        runWithAdId(new LoadCallback() {
            @Override
            public void onComplete() {
                refreshCurrentPage(resuming);
            }

            @Override
            public void onAdIdReady(AdIdTask.AdIdInfo adInfo) {
                advertisingId = adInfo.limitAdTracking ? null : adInfo.advertisingId;
                hasLoadedContent = true;
                refreshCurrentPage(resuming);
            }
        });
    }

    /**
     * A category header item, with category index 1 or more, shows the block name stored under
     * currentPosition; any other item shows the display block's name.
     */
    void updateLeftTitle(ContentItem item) {
        if (item != null && item.getCategoryIndex() - 1 > -1) {
            leftTitle.setText(blockNames.get(currentPosition));
        } else {
            leftTitle.setText(getDisplayBlock().getName());
        }
    }

    /**
     * A failed login closes the screen.
     */
    @Override
    public void onLoginFailed(Exception e) {
        finish();
    }

    /**
     * Cancels and forgets one page's waiter; if the waiter was already collected, the stale entry
     * stays until destroyPageWebViews empties the map.
     */
    private void cancelPageWaiter(int position) {
        WeakReference<PageLoadWaiter> ref = pageWebViews.get(position);
        if (ref != null && ref.get() != null) {
            ref.get().cancelAll();
            pageWebViews.remove(position);
        }
    }

    /**
     * A null or empty link means no share button.
     */
    public static boolean hasShareLink(ContentItem item) {
        return item.getLink() != null && item.getLink().length() > 0;
    }

    public void setMiddleAdEnabled(boolean middleAdEnabled) {
        this.middleAdsEnabled = middleAdEnabled;
    }

    /**
     * Counterpart of resumePageAds for the shared rectangle ad and the page's middle ad.
     */
    private void pausePageAds(View pageView) {
        if (rectangleAdView != null) {
            rectangleAdView.pauseAds();
        }

        if (middleAdsEnabled) {
            MiddleAdWebView middleWebView = (MiddleAdWebView) pageView.findViewById(mainWebViewId);
            if (middleWebView != null) {
                MediationAdView adView = middleWebView.getMiddleMraidAd();
                if (adView != null) {
                    adView.pauseAds();
                }
            }
        }
    }

    /**
     * @param displayBlock Cannot be null.
     * @param items  Cannot be null
     *
     * @return Returns the id to be passed to the Intent extra
     */
    private static String registerContent(@NonNull DisplayBlock displayBlock, @NonNull List<ContentItem> items) {
        // The returned id is what getCacheId later reads back from the intent.
        ContentApiManager.BlockContent result = VerveApplication.getInstance().getConfigManager().new BlockContent(
                displayBlock, items);
        return VerveApplication.getInstance().getConfigManager().registerCallback(result);
    }

    /**
     * Everything written here is read back in onAfterCreate (page index, media positions) or
     * onAfterRestore (video fields).
     */
    @Override
    protected void onAfterSave(Bundle outState) {
        super.onAfterSave(outState);
        outState.putInt(POSITION_KEY, currentPosition);
        outState.putString(VIDEO_TITLE_KEY, videoTitle);
        outState.putString(VIDEO_URL_KEY, videoUrl);
        outState.putString(VIDEO_CAPTION_KEY, videoCaption);
        outState.putParcelable(MEDIA_ITEMS_POSITIONS_KEY, mediaItemsPositions);
        outState.putParcelable(LAST_VIDEO_CLICKED_ITEM_KEY, lastVideoClickedItem);
        outState.putInt(LAST_VIDEO_CLICKED_POSITION_KEY, lastVideoClickedPosition);
    }

    /**
     * The start position refers to the list before stripping; only a trailing entry can be
     * dropped, so earlier positions still point at the same items.
     */
    public static Intent createIntent(@NonNull DisplayBlock displayBlock, @NonNull List<ContentItem> items, int position, Context context) {
        String cacheId = registerContent(displayBlock, stripSpecialItems(items));
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra(POSITION_KEY, position);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", cacheId);

        return intent;
    }

    /**
     * A login error prompts for login again rather than closing the screen.
     */
    @Override
    public void onLoginError(Exception e) {
        onLoginRequired();
    }

    /**
     * Updates the buttons, records the save, then tells the page's script the new state.
     */
    private void saveItemAt(int position, View saveView, View unsaveView) {
        ContentItem item = getContentItems().get(position);
        VerveLogger.log("save item - position:" + position);
        saveItem(item, getDisplayBlock(), saveView, unsaveView);
        notifySaveState(position, true);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        // The layout comes first, since every findViewById below depends on it.
        setContentView(R.layout.details_activity);
        // Hardware acceleration is requested on every API level except Jelly Bean.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        logger = VerveApplication.getInstance().getLogger();

        // Also the first call of getContentItems, which fills items; the direct uses of items
        // below depend on it. The mode is decided on the full list, before any trimming.
        singleItemMode = getContentItems().size() < 2;

        // A restored instance returns to its saved page and media positions; a fresh one starts at
        // the intent's position.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(POSITION_KEY, 0);
            mediaItemsPositions = savedInstanceState.getParcelable(MEDIA_ITEMS_POSITIONS_KEY);
        } else {
            currentPosition = getIntent().getIntExtra(POSITION_KEY, 0);
        }

        // Saved-news lists skip access checks and shrink when an item is unsaved.
        if (getDisplayBlock().getType() != null && getDisplayBlock().getType().contains("savedNews")) {
            isSavedNews = true;
        }

        showOnlyHighlightedCategory = getIntent().getBooleanExtra(SHOW_ONLY_HIGHLIGHTED_CATEGORY_KEY, false);
        // The replacement is a new list, so the registered list is not changed.
        if (showOnlyHighlightedCategory) {
            ContentItem contentItem = items.get(currentPosition);
            items = new ArrayList<>();
            items.add(contentItem);
            currentPosition = 0;
        }

        // remove content headers, if any
        if (!showOnlyHighlightedCategory && !VerveUtils.keepsContentHeaders()) {
            // Header items are those with category index 1 or more. pos drops by one for each
            // header before the start page, so the same item stays selected. Example: [A, H1, B,
            // H2, C] starting at 4 (C) becomes [A, B, C] at 2. If the start item is itself a
            // header, pos lands on the item after it.
            int pos = currentPosition;
            int listIndex = 0;
            Iterator<ContentItem> it = items.iterator();
            while (it.hasNext()) {
                int itemPosition = it.next().getCategoryIndex() - 1;
                if (itemPosition > -1) {
                    it.remove();
                    if (currentPosition > listIndex)
                        pos--;
                }
                listIndex++;
            }
            currentPosition = pos;
        }

        // Sized after trimming; a BitSet grows on demand, so the size is only a hint.
        loadedPages = new BitSet(getContentItems().size());
        savedPages = new BitSet(getContentItems().size());

        UserPreferences prefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        String comments = prefs.getString("disqus_comments", null);

        String fbAppId = getString(R.string.facebook_app_id);
        // Comments count as available when either the comment preference or the app id string
        // resource is non-empty.
        hasComments = (comments != null && comments.length() > 0) || (fbAppId != null && fbAppId.length() > 0);

        // initialize dimensions
        isTablet = VerveUtils.isTablet();
        updateOrientation();
        updateDimensions();

        backgroundColor = ContextCompat.getColor(this, R.color.appv2_article_background);
        backgroundColorHex = String.format("#%06X", ColorParser.argbToRgba(backgroundColor));
        Integer customBackColor = VerveApplication.getInstance().getFlexibleUi().getBackgroundColorOverride(getApplicationContext(), getDisplayBlock());
        if (customBackColor != null) {
            backgroundColor = customBackColor;
            // %06X pads to at least six digits. The override is converted to RGBA like the
            // default.
            backgroundColorHex = String.format("#%06X", ColorParser.argbToRgba(customBackColor));
        }

        // ui
        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
        weatherIcon.setIntentMode(0);
        linkButtonsContainer = findViewById(R.id.link_buttons_container);
        backButton = (CssImageButton) findViewById(R.id.button_link_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackInPage();
            }
        });

        forwardButton = (CssImageButton) findViewById(R.id.button_link_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForwardInPage();
            }
        });

        leftTitle = (TextView) findViewById(R.id.textLeft);
        CssImageButton closeButton = (CssImageButton) findViewById(R.id.button_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pageCounter = (TextView) findViewById(R.id.textRight);
        // The counter is one-based: start position 2 of 10 items reads as 3 and 10.
        pageCounter.setText(String.format(getString(R.string.page_of_total), currentPosition + 1, getContentItems().size()));

        // The counter background takes the secondary color through an SRC_ATOP filter.
        pageCounter.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.appv2_secondary), PorterDuff.Mode.SRC_ATOP);

        // In the single highlighted-item mode the counter is not made visible here.
        if (!showOnlyHighlightedCategory) {
            pageCounter.setVisibility(View.VISIBLE);
        }

        // set left title - section based on the content item
        ContentItem currentItem = getContentItems().get(currentPosition);
        // A header item's block name is looked up by block id and stored for updateLeftTitle; the
        // map is created on first use.
        if (currentItem.getCategoryIndex() - 1 > -1) {
            DisplayBlock db = VerveApplication.getInstance().getConfigManager().findBlockById(currentItem.getBlockId());
            if (blockNames == null) {
                blockNames = new SparseArray<>();
            }
            blockNames.put(currentPosition, db.getName());
        }
        updateLeftTitle(currentItem);

        bottomAdView = (MediationAdView) findViewById(R.id.adview_bottom);
        // hide the bottom ad on tablets in landscape
        if (bottomAdView != null && isTablet && isLandscape)
            bottomAdView.setVisibility(View.GONE);

        // Must run before the pager exists: checkContentAccess, reached from onPageSelected and
        // refreshCurrentPage, uses the handler and session created here.
        initLoginManager(prefs);

        // Also created before the pager, since its listener and pages use it.
        videoPlayerManager = new VideoPlayerManager(this);

        if (CookieConsentBanner.shouldShowBanner()) {
            new CookieConsentBanner().showBanner(findViewById(R.id.detailsRootView));
        }

        VerveApplication.getInstance().getFlexibleUi().initPage(this, getDisplayBlock());
        VerveApplication.getInstance().getFlexibleUi().applyPageTheme(this, getDisplayBlock());

        VerveApplication.getInstance().getConfigManager().resetInterstitialCounters();

        // The pager is built only after the ad id step, because page templates receive that value
        // through advertisingId.
        runWithAdId(new LoadCallback() {
            @Override
            public void onComplete() {
                setupGalleryPager();
            }

            @Override
            public void onAdIdReady(AdIdTask.AdIdInfo adInfo) {
                advertisingId = adInfo.limitAdTracking ? null : adInfo.advertisingId;
                hasLoadedContent = true;
                setupGalleryPager();
            }
        });
    }

    /**
     * In single-item mode the suggested articles are not pages of this pager, so a new details
     * screen opens on the fetched list under the first leaf block; otherwise the pager moves to
     * the index.
     */
    private void openArticle(int position) {
        if (singleItemMode) {
            startActivity(createIntent(VerveApplication.getInstance().getConfigManager().getFirstLeafBlock(), fetchedItems, position, this));
        } else {
            showPage(position);
        }
    }

    /**
     * Static so other screens can reuse it. The save is recorded and reported only once per item,
     * but the two views are toggled on every call.
     */
    public static void saveItem(ContentItem item, DisplayBlock displayBlock, View saveView, View unsaveView) {
        if (!item.isSaved()) {
            boolean isVideo = VerveUtils.isVideoItem(item, displayBlock);
            VerveApplication.getInstance().getConfigManager().addSavedItem(item, isVideo);
            item.setSaved(true);
            // analytics
            if (isVideo) {
                VerveApplication.getInstance().getConfigManager().reportSaveVideo(displayBlock, item, 0);
            } else {
                VerveApplication.getInstance().getConfigManager().reportSaveStory(displayBlock, item);
            }
        }
        if (saveView != null) {
            saveView.setVisibility(View.GONE);
        }
        if (unsaveView != null) {
            unsaveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates ads for the given page
     *
     * @param pageView
     */
    private void loadPageAd(View pageView) {
        ViewGroup placeholder = (ViewGroup) pageView.findViewById(R.id.rectAdViewPlaceholder);
        MediationAdView adView;

        // A rectangle placeholder in the page means the ad goes inline. The single rectangle view
        // is inflated on first use and otherwise moved from its old page into this one, and the
        // bottom banner is cleared and hidden. Pages without a placeholder use the bottom banner.
        if (placeholder != null) {
            if (rectangleAdView == null) {
                // create the ad view
                LayoutInflater.from(this).inflate(R.layout.rectangle_mediation_adview, placeholder);
                rectangleAdView = (MediationAdView) placeholder.findViewById(R.id.adview_rectangle);
            } else {
                // update the parent
                ViewGroup parent = (ViewGroup) rectangleAdView.getParent();
                // A view can have only one parent, so it must leave the previous page before
                // addView.
                if (parent != null) {
                    parent.removeView(rectangleAdView);
                }

                rectangleAdView.setVisibility(View.INVISIBLE);
                placeholder.addView(rectangleAdView);
            }

            adView = rectangleAdView;
            bottomAdView.clearAds(true);
            bottomAdView.setVisibility(View.GONE);
        } else {
            updateBottomAdVisibility();
            adView = bottomAdView;
        }

        // Whichever slot was chosen, the ad is tied to the current item and the page's scroll
        // view.
        adView.loadBannerAd(getDisplayBlock(), getContentItems().get(currentPosition), pageView.findViewById(R.id.detailsScrollView));
    }

    /**
     * Reports a play of the last clicked media with its one-based index.
     */
    @Override
    protected void handleManagerEvent(PageViewTracker.VideoPlayEvent playType) {
        VerveApplication.getInstance().getConfigManager().reportVideoPlay(videoUrl, getDisplayBlock(), getContentItems().get(currentPosition),
                lastVideoClickedItem, true, lastVideoClickedPosition, playType);
    }

    /**
     * Tries to autoplay one media item of a page and returns quietly when the page, its inner
     * pager, adapter or item is missing; images do nothing. Confirmation is asked when required;
     * otherwise playback starts only if autoplay is available and not already running.
     */
    public synchronized void playMediaItem(final int position, final int mediaIndex) {
        View pageView = findPageView(position);
        if (pageView != null) {
            ViewPager pager = (ViewPager) pageView.findViewById(innerPagerId);
            if (pager == null)
                return;

            GalleryPagerAdapter adapter = (GalleryPagerAdapter) pager.getAdapter();
            if (adapter == null)
                return;

            final MediaItem mediaItem = adapter.getItem(mediaIndex);
            if (mediaItem == null) {
                return;
            }

            if (!mediaItem.getMimeType().startsWith("image/")) {
                if (AutoVideoPlayManager.needsConfirmation(getApplicationContext())) {
                    AutoVideoPlayManager.showConfirmation(this, new AutoVideoPlayManager.AutoVideoPlayCallback() {
                        @Override
                        public void onResult(boolean confirmed) {
                            if (confirmed) {
                                playVideo(mediaItem, position, mediaIndex);
                            }
                        }
                    });
                } else if (AutoVideoPlayManager.isAutoPlayAvailable(this)
                        && !AutoVideoPlayManager.isActive()) {
                    playVideo(mediaItem, position, mediaIndex);
                }
            }
        }
    }

    /**
     * Each call cancels the earlier pending check, so only the item the user stays on for 500 ms
     * is checked.
     */
    private void checkContentAccess(final ContentItem item) {
        if (!isSavedNews) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginManager.checkAccess(getDisplayBlock(), item, DetailsActivity.this);
                }
            }, ACCESS_CHECK_DELAY_MS);
        } else {
            // Saved news is granted at once.
            onAccessGranted();
        }
    }

    /**
     * Chooses save or unsave from the item's current flag; the page script's save action comes
     * through here.
     */
    private synchronized void toggleItemSave(int position, View saveView, View unsaveView) {
        if (getContentItems().get(position).isSaved()) {
            unsaveItemAt(position, saveView, unsaveView);
        } else {
            saveItemAt(position, saveView, unsaveView);
        }
    }

    private void setSavedFlag(int position, boolean flag) {
        if (flag) {
            savedPages.set(position);
        } else {
            savedPages.clear(position);
        }
    }

    private VideoWebView findVideoWebView(int position, int id) {
        View pageView = findPageView(position);
        if (pageView == null) {
            return null;
        }
        return findVideoInView(pageView, id);
    }

    private void setLoadedFlag(int position, boolean flag) {
        if (flag) {
            loadedPages.set(position);
        } else {
            loadedPages.clear(position);
        }
    }

    /**
     * The ad id is fetched only when the application's template check passes and either the app
     * has just returned to the foreground or no content has loaded yet. In every other case
     * onComplete runs at once, so a second resume without backgrounding skips the lookup.
     */
    private void runWithAdId(@NonNull LoadCallback callback) {
        if (VerveApplication.getInstance().hasTaboolaTemplates() && (VerveApplication.getInstance().wasJustForegrounded() || !hasLoadedContent)) {
            startTask(callback);
        } else {
            callback.onComplete();
        }
    }

    /**
     * Detaches the shared rectangle ad from a page being destroyed so loadPageAd can move it to
     * another page.
     */
    private void removeRectangleAd(View pageView) {
        ViewGroup adHost = (ViewGroup) pageView.findViewById(R.id.rectAdViewPlaceholder);
        if (adHost != null && rectangleAdView != null) {
            adHost.removeView(rectangleAdView);
        }
    }

    /**
     * The handler is bound to the thread running onAfterCreate, the main thread.
     */
    private void initLoginManager(UserPreferences prefs) {
        handler = new Handler();
        loginManager = LoginProvider.getSession();
        loginManager.attach(this);
    }

    /**
     * Renders the article templates into the page's web views; suggestedItems is null except in
     * single-item mode. The waiter is passed on for load tracking, and the ad id is whatever
     * advertisingId holds at this moment.
     */
    private void loadMoreArticles(List<ContentItem> items, List<ContentItem> suggestedItems, MiddleAdWebView mainWebView,
                                  MiddleAdWebView headerWebView, int crucialHeight, int nonCrucialHeight, int position, PageLoadWaiter waiter) {
        new HtmlTemplates(this, getDisplayBlock(), items, suggestedItems, position, moreArticleImageWidth, moreArticleImageHeight,
                backgroundColorHex, isTablet, isLandscape, singleItemMode)
                .load(mainWebView, headerWebView, crucialHeight, nonCrucialHeight, advertisingId, waiter);
    }

    private void setupItemControls(View control, int position, boolean videoOverlay) {
        bindItemControls(control, getContentItems().get(position), videoOverlay);
    }

    /**
     * Two layouts: the tablet landscape side column with share, comment, save and remove buttons,
     * and the info bar with save, remove and share icons, which videoPlayer also selects. Click
     * handlers act on currentPosition at click time; the item passed in only sets the initial
     * visibility.
     */
    public void bindItemControls(View control, ContentItem item, boolean videoPlayer) {
        if (isTablet && isLandscape && !videoPlayer) {
            final View share = control.findViewById(R.id.button_share);
            final View comments = control.findViewById(R.id.button_comment);
            final View save = control.findViewById(R.id.button_save);
            final View unsave = control.findViewById(R.id.button_remove);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareItem(currentPosition);
                }
            });

            comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openComments(currentPosition);
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveItemAt(currentPosition, save, unsave);
                }
            });

            unsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unsaveItemAt(currentPosition, save, unsave);
                }
            });

            share.setVisibility(hasShareLink(item) ? View.VISIBLE : View.GONE);
            comments.setVisibility(canComment(item) ? View.VISIBLE : View.GONE);
            save.setVisibility(item.isSaved() ? View.GONE : View.VISIBLE);
            unsave.setVisibility(!item.isSaved() ? View.GONE : View.VISIBLE);

            // set margins so that the visible buttons are equally distributed in the tablet landscape ctrl area
            int visibleCtrls = 3;
            if (share.getVisibility() == View.GONE) visibleCtrls--;
            if (comments.getVisibility() == View.GONE) visibleCtrls--;
            // visibleCtrls counts share, comments and the one visible save or remove button, so it
            // is 1 to 3. Each button gets equal side margins of the spare width over 2 *
            // (visibleCtrls + 1): a 300 px column with 60 px buttons and all three shown gives 120
            // / 8 = 15 px.
            int width = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width) -
                    getResources().getDimensionPixelSize(R.dimen.details_item_controls_button_size) * visibleCtrls;
            int marginLR = width / (2 * (visibleCtrls + 1));
            ((LinearLayout.LayoutParams) share.getLayoutParams()).setMargins(marginLR, 0, marginLR, 0);
            ((LinearLayout.LayoutParams) comments.getLayoutParams()).setMargins(marginLR, 0, marginLR, 0);
            // Save and remove use a fixed 10 dp left margin instead.
            int marginSR = VerveUtils.dpToPx(10, this);
            ((LinearLayout.LayoutParams) save.getLayoutParams()).setMargins(marginSR, 0, marginLR, 0);
            ((LinearLayout.LayoutParams) unsave.getLayoutParams()).setMargins(marginSR, 0, marginLR, 0);

            // apply theme for the button panel
            VerveApplication.getInstance().getFlexibleUi().applyControlsTheme(control);

        } else {
            final View save = control.findViewById(R.id.saveDetailsImage);
            setActionIcon((ImageView) save, ItemAction.SAVE);

            final View unsave = control.findViewById(R.id.unSaveDetailsImage);
            setActionIcon((ImageView) unsave, ItemAction.UNSAVE);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveItemAt(currentPosition, save, unsave);
                }
            });

            unsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unsaveItemAt(currentPosition, save, unsave);
                }
            });

            save.setVisibility(item.isSaved() ? View.GONE : View.VISIBLE);
            unsave.setVisibility(!item.isSaved() ? View.GONE : View.VISIBLE);

            View share = control.findViewById(R.id.shareDetailsImage);
            setActionIcon((ImageView) share, ItemAction.SHARE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareItem(currentPosition);
                }
            });
            share.setVisibility(hasShareLink(item) ? View.VISIBLE : View.GONE);

            VerveApplication.getInstance().getFlexibleUi().applyActionIcons((CssImageView) save, (CssImageView) unsave, (CssImageView) share, getDisplayBlock());
        }
    }

    /**
     * Needs both a configured comment provider and a non-empty link.
     */
    public boolean canComment(ContentItem item) {
        return hasComments && item.getLink() != null && item.getLink().length() > 0;
    }

    /**
     * Removes the save; in a saved-news list the item also leaves the pager. The list is edited in
     * place and every page rebuilt, and an empty list closes the screen. When the removed item was
     * last, the pager falls back to the previous page; otherwise the same index now shows the next
     * item and only the counter needs updating.
     */
    private void unsaveItemAt(int position, View saveView, View unsaveView) {
        ContentItem item = getContentItems().get(position);
        if (item.isSaved()) {
            boolean isVideoItem = VerveUtils.isVideoItem(item, getDisplayBlock());
            VerveApplication.getInstance().getConfigManager().removeSavedItem(item, isVideoItem);
            item.setSaved(false);

            if (isSavedNews) {
                getContentItems().remove(position);
                // The player is marked as needing a restore before the rebuild, as on a
                // configuration change.
                videoPlayerManager.setRestorePending(true);
                galleryPager.getAdapter().notifyDataSetChanged();
                if (getContentItems().size() == 0) {
                    finish();
                    return;
                }

                if (position == getContentItems().size()) {
                    VerveLogger.log("galleryPager - after remove - moved to previous position:" + currentPosition);
                } else {
                    pageCounter.setText(String.format(getString(R.string.page_of_total), currentPosition + 1, getContentItems().size()));
                    VerveLogger.log("galleryPager - after remove - stayed at current position:" + currentPosition);
                }
            }
        }
        if (saveView != null)
            saveView.setVisibility(View.VISIBLE);
        if (unsaveView != null)
            unsaveView.setVisibility(View.GONE);

        notifySaveState(position, false);
    }

    /**
     * Static counterpart of unsaveItemAt, without the list removal or the script notice.
     */
    public static void unsaveItem(ContentItem item, DisplayBlock displayBlock, View saveView, View unsaveView) {
        if (item.isSaved()) {
            boolean isVideo = VerveUtils.isVideoItem(item, displayBlock);
            VerveApplication.getInstance().getConfigManager().removeSavedItem(item, isVideo);
            item.setSaved(false);
        }
        if (saveView != null) {
            saveView.setVisibility(View.VISIBLE);
        }
        if (unsaveView != null) {
            unsaveView.setVisibility(View.GONE);
        }
    }

    /**
     * Calls storySaveState in the page script with true or false, skipping destroyed web views.
     * Example: saving sends javascript: storySaveState(true);.
     */
    private void notifySaveState(int position, boolean saved) {
        // notify webview on save/unsave
        View pageView = findPageView(position);
        if (pageView != null) {
            MiddleAdWebView mainWebView = (MiddleAdWebView) pageView.findViewById(mainWebViewId);
            if (mainWebView != null && !mainWebView.isDestroyed()) {
                mainWebView.loadUrl(String.format("javascript: storySaveState(%s);", saved));
            }
        }
    }

    /**
     * Only request 1500 from onLoginRequired is handled: result -1 counts as success and 0 as
     * failure; any other result is ignored.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1500) {
            if (resultCode == -1) {
                onLoginSucceeded();
            } else if (resultCode == 0) {
                onLoginFailed(new IllegalStateException("login failed"));
            }
        }
    }

    /**
     * Searches only the direct children of the page's web view placeholder. A child matches with
     * the wanted id or with no id (-1), so asking for -1 picks the first child without an id.
     */
    private VideoWebView findVideoInView(Object obj, int id) {
        if (obj instanceof ViewGroup) {
            ViewGroup placeholder = (ViewGroup) ((ViewGroup) obj).findViewById(R.id.webview_placeholder);
            if (placeholder != null && placeholder.getChildCount() > 0) {
                int childCount = placeholder.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = placeholder.getChildAt(i);
                    if (child instanceof VideoWebView && (child.getId() == id || child.getId() == -1)) {
                        return (VideoWebView) child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rearranges a page while its inline video plays. The media pager becomes INVISIBLE, keeping
     * its space so the player can cover it, while the indicator is removed from the layout.
     */
    public void layoutVideoControls(boolean videoPlaying, int position) {
        View pageView = findPageView(position);
        if (pageView != null) {
            View galleryPagerView = pageView.findViewById(innerPagerId);
            if (galleryPagerView != null) {
                boolean isAbove = VerveUtils.getHeaderPosition() == HeaderPosition.ABOVE;
                galleryPagerView.setVisibility(videoPlaying ? View.INVISIBLE : View.VISIBLE);
                View indicator = pageView.findViewById(indicatorId);
                if (indicator != null)
                    indicator.setVisibility(videoPlaying ? View.GONE : View.VISIBLE);

                // With the header above the media, the header, pager and save view are removed and
                // added again in a new order, since their RelativeLayout rules refer to siblings
                // by id.
                if (isAbove) {
                    View topWebView = pageView.findViewById(headerWebViewId);
                    View saveView = pageView.findViewById(R.id.saveView);

                    int leftMargin;
                    int rightMargin;
                    if (isTablet && isLandscape) {
                        leftMargin = VerveUtils.dpToPx(10, this);
                        rightMargin = VerveUtils.dpToPx(70, this) + getResources().getDimensionPixelSize(
                                R.dimen.tablet_details_item_landscape_controls_width);
                    } else {
                        leftMargin = 0;
                        rightMargin = 0;
                    }

                    ViewGroup detailsContainer = (ViewGroup) pageView.findViewById(R.id.webview_placeholder);
                    detailsContainer.removeView(topWebView);
                    detailsContainer.removeView(galleryPagerView);
                    detailsContainer.removeView(saveView);

                    // Playing: pager at the top, header below it, main web view below the header;
                    // addRule with 0 clears the old BELOW rule.
                    if (videoPlaying) {
                        // the gallery pager goes to the top, the header below it
                        RelativeLayout.LayoutParams viewPagerLp = (RelativeLayout.LayoutParams) galleryPagerView.getLayoutParams();
                        viewPagerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        viewPagerLp.addRule(RelativeLayout.BELOW, 0);
                        detailsContainer.addView(galleryPagerView, viewPagerLp);

                        RelativeLayout.LayoutParams topWebViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        topWebViewLp.addRule(RelativeLayout.BELOW, innerPagerId);
                        topWebViewLp.setMargins(leftMargin, 0, rightMargin, 0);
                        detailsContainer.addView(topWebView, topWebViewLp);

                        View mainWebView = pageView.findViewById(mainWebViewId);
                        RelativeLayout.LayoutParams mainWebViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mainWebViewLp.addRule(RelativeLayout.BELOW, headerWebViewId);
                        mainWebViewLp.setMargins(leftMargin, 0, rightMargin, 0);
                        mainWebView.setLayoutParams(mainWebViewLp);

                        if (saveView != null) {
                            RelativeLayout.LayoutParams savedViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            savedViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            savedViewLp.addRule(RelativeLayout.BELOW, innerPagerId);
                            detailsContainer.addView(saveView, savedViewLp);
                        }
                    } else {
                        // the header goes to the top, the gallery pager below it
                        RelativeLayout.LayoutParams topWebViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Not playing: header at the top with the save view at its right, pager
                        // below the header, main web view below the indicator when there is one,
                        // else below the pager.
                        topWebViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        topWebViewLp.setMargins(leftMargin, 0, rightMargin, 0);
                        detailsContainer.addView(topWebView, topWebViewLp);

                        if (saveView != null) {
                            RelativeLayout.LayoutParams savedViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            savedViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            savedViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            detailsContainer.addView(saveView, savedViewLp);
                        }

                        RelativeLayout.LayoutParams viewPagerLp = (RelativeLayout.LayoutParams) galleryPagerView.getLayoutParams();
                        viewPagerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        viewPagerLp.addRule(RelativeLayout.BELOW, headerWebViewId);
                        detailsContainer.addView(galleryPagerView, viewPagerLp);

                        View mainWebView = pageView.findViewById(mainWebViewId);
                        RelativeLayout.LayoutParams mainWebViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mainWebViewLp.addRule(RelativeLayout.BELOW, pageView.findViewById(indicatorId) != null ? indicatorId : innerPagerId);
                        mainWebViewLp.setMargins(leftMargin, 0, rightMargin, 0);
                        mainWebView.setLayoutParams(mainWebViewLp);
                    }

                    // Lays out and redraws the reordered children.
                    detailsContainer.requestLayout();
                    detailsContainer.invalidate();
                }
            }

            // disable container scrolling
            if (!VerveUtils.isTablet() || !isLandscape) {
                // Tablet landscape pages keep their scrolling.
                DetailsScrollView scrollView = (DetailsScrollView) pageView.findViewById(R.id.detailsScrollView);
                if (scrollView != null)
                    scrollView.setVideoIsPlaying(videoPlaying);
            }
        }
    }

    /**
     * Autoplay path, reached from playMediaItem. The caption is passed as the title and the stored
     * videoCaption as the caption, and the player opens on the page that is current when the ad id
     * arrives.
     */
    private void playVideo(MediaItem mediaItem, int position, int mediaIndex) {
        final String url = mediaItem.getUrl();
        final String mType = mediaItem.getMimeType();
        final String title = mediaItem.getCaption();
        if (url != null) {
            lastVideoClickedItem = mediaItem;
            lastVideoClickedPosition = mediaIndex + 1;

            startTask(new AdIdTask.AdIdCallback() {
                @Override
                public void onAdIdReady(AdIdTask.AdIdInfo adInfo) {
                    if (!isFinishing() && !isDestroyed()) {
                        boolean openfull = !VerveUtils.isTablet() && isLandscape;

                        ViewGroup pageView = (ViewGroup) findPageView(currentPosition);
                        videoPlayerManager.play(DetailsActivity.this, new VideoPlayerParams(title, url, videoCaption, mType), currentPosition, openfull, adInfo.limitAdTracking);
                        // remove the current selection, the actual selected item will be put back when the fullscreen player is closed
                        selectMediaItem(-1);
                        // The indicator is turned on whenever the page has a middle ad handler,
                        // whatever the media count.
                        MiddleAdHandler middleAdHandler = pageView != null ? ((MiddleAdWebView) pageView.findViewById(mainWebViewId)).getMiddleAdHandler() : null;
                        if (middleAdHandler != null) {
                            middleAdHandler.setIndicatorShown(true);
                        }
                    }
                }
            });
            // remember the index of the selected item
            selectMediaItem(mediaIndex);
        }
    }

    /**
     * Ignored when a rectangle ad exists or there is no bottom banner. The flag is set for state 1
     * and cleared for any other state; the visibility update runs on the UI thread and only if
     * that page is still current.
     */
    @Override
    public void onMiddleAdStateChanged(int state, final int position) {
        if (rectangleAdView == null && bottomAdView != null) {
            setLoadedFlag(position, state == 1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentPosition == position && bottomAdView != null && !isFinishing()) {
                        updateBottomAdVisibility();
                    }
                }
            });
        }
    }

    public static void setActionIcon(ImageView view, ItemAction action) {
        view.setImageResource(VerveUtils.getArticleButtonIcon(action, view.getContext()));
    }

    /**
     * Granted access leaves the page as it is.
     */
    @Override
    public void onAccessGranted() {
    }

    protected boolean hasOwnAds() {
        return true;
    }

    /**
     * Adapts a content session result for single-item mode. On success fetchedItems becomes the
     * returned list, or a new empty one; on failure the current list is cleared. The callback
     * always gets a non-null list.
     */
    private class ContentResponseListener implements SessionListener {
        ContentListCallback callback;

        ContentResponseListener(ContentListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ContentPage result) {
            if (result == null || result.getItems() == null) {
                fetchedItems = new ArrayList<>();
            } else {
                fetchedItems = result.getItems();
            }

            if (callback != null) {
                if (result != null && result.getItems() != null)
                    callback.onContentList(result.getItems());
                else
                    callback.onContentList(new ArrayList<ContentItem>());
            }
        }

        @Override
        public void onFailure(ContentError error) {
            fetchedItems.clear();
            if (callback != null) {
                callback.onContentList(new ArrayList<ContentItem>());
            }
        }
    }

    /**
     * Holds back a details page until its web views have loaded and laid out. start sets the count
     * from the non-null views; each onPageLoaded lowers it, and at zero checkLoaded polls every
     * 100 ms until each view has a height, then shows the page. An 8 s timeout shows it
     * regardless.
     */
    class PageLoadWaiter implements PageLoadListener {
        private static final int TIMEOUT_MS = 8000;
        private int pendingCount;
        private TimeoutTask timeoutTask;
        private Handler waitHandler;
        private int position;
        private ArrayList<WebView> views;

        PageLoadWaiter(int position, WebView[] views) {
            this.position = position;
            this.views = new ArrayList<>();
            for (WebView view : views) {
                if (view != null)
                    this.views.add(view);
            }
        }

        /**
         * views becomes null, so the page is shown at most once, whichever path gets here first.
         */
        private void finishWaiting() {
            if (views != null) {
                views.clear();
                views = null;
                showPageContent(position);
            }
        }

        private void checkLoaded() {
            if (views != null) {
                int ready = 0;

                for (WebView v : views) {
                    // A view counts as ready once it has a non-zero height.
                    if (v == null || v.getHeight() > 0) {
                        ready++;
                    }
                }

                if (ready == views.size()) {
                    cancelTimeout();
                    finishWaiting();
                } else {
                    // Polls again in 100 ms, since layout can trail the load callback.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    checkLoaded();
                                }
                            }, 100);
                }
            } else {
                finishWaiting();
            }
        }

        private void startTimeout() {
            cancelTimeout();
            waitHandler = new Handler();
            timeoutTask = new TimeoutTask();
            waitHandler.postDelayed(timeoutTask, TIMEOUT_MS);
        }

        private void cancelTimeout() {
            if (waitHandler != null) {
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                    waitHandler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }
                waitHandler = null;
            }
        }

        private void cancelAll() {
            cancelTimeout();
            if (views != null) {
                views.clear();
            }
        }

        /**
         * Must run before any load callback, since it resets the count that onPageLoaded lowers.
         */
        public void start() {
            pendingCount = views.size();
            startTimeout();
        }

        @Override
        public void onPageLoaded(WebView view) {
            // Reaching zero means each tracked view has reported once.
            pendingCount--;

            if (pendingCount == 0) {
                checkLoaded();
            }
        }

        private class TimeoutTask implements Runnable {
            /**
             * The flag lets cancelTimeout make an already queued run do nothing.
             */
            private volatile boolean active = true;

            public void cancel() {
                active = false;
            }

            @Override
            public void run() {
                if (active) {
                    finishWaiting();
                }
            }
        }
    }

    /**
     * Parcelable SparseArray from page position to selected media index. writeToParcel writes the
     * map itself; the Parcel constructor reads it into array and copies each entry into this map.
     */
    private static class MediaItemsSparseArray extends SparseArray<Object> implements Parcelable {

        public static final Parcelable.Creator<MediaItemsSparseArray> CREATOR = new Parcelable.Creator<MediaItemsSparseArray>() {
            @Override
            public MediaItemsSparseArray createFromParcel(Parcel in) {
                return new MediaItemsSparseArray(in);
            }

            @Override
            public MediaItemsSparseArray[] newArray(int size) {
                return new MediaItemsSparseArray[size];
            }
        };

        private SparseArray<Object> array;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSparseArray(this);
        }

        MediaItemsSparseArray() {

        }

        private MediaItemsSparseArray(Parcel in) {
            // Values are read back with this class's class loader; a null read leaves the map
            // empty.
            array = in.readSparseArray(MediaItemsSparseArray.class.getClassLoader());
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    put(array.keyAt(i), array.valueAt(i));
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Client for the template-rendered article web views. It intercepts every navigation and
     * handles it natively, so the web view never follows a link itself.
     */
    private class DetailsWebViewClient extends BasicWebViewClient {
        private static final int DOUBLE_CLICK_INTERVAL_MS = 600;

        private static final String STORY_SCHEME = "vrv-story://";
        private static final String SAVE_ACTION = "save";
        private static final String SHARE_ACTION = "share";
        private static final String COMMENT_ACTION = "comment";

        private static final String SAVE_ACTION_URL = "http://save_action";
        private static final String SHARE_ACTION_URL = "http://share_action";
        private static final String COMMENT_ACTION_URL = "http://comment_action";

        private static final String SHOW_ARTICLE_URL_PREFIX = "http://showarticle/";
        private static final String WDT_WEATHER_URL_PREFIX = "http://wlappurl/wdtweather?";

        DetailsWebViewClient(int position, PageLoadListener listener) {
            super(position, listener);
        }

        /**
         * Picks the save and remove buttons of whichever layout the page uses, then toggles the
         * item.
         */
        private void toggleSave(int position) {
            View pageView = findPageView(position);
            View saveView;
            View unsaveView;

            if (isTablet && isLandscape) {
                saveView = pageView.findViewById(R.id.button_save);
                unsaveView = pageView.findViewById(R.id.button_remove);
            } else {
                saveView = pageView.findViewById(R.id.saveDetailsImage);
                unsaveView = pageView.findViewById(R.id.unSaveDetailsImage);
            }

            toggleItemSave(position, saveView, unsaveView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            long now = new Date().getTime();
            // Taps within 600 ms of the last accepted one are ignored and do not move the
            // timestamp: taps at 1000, 1400 and 1700 ms accept the first and third.
            if ((now - lastLinkClickTime) <= DOUBLE_CLICK_INTERVAL_MS) {
                VerveLogger.log("Ignored double click on link");
                return true;
            }

            lastLinkClickTime = now;
            final ContentItem currentItem = getContentItems().get(currentPosition);
            // The checks run in this order and the first match wins; the app-action URLs match
            // anywhere in the string, the story scheme and file URLs only as prefixes.
            if (url.contains(SHOW_ARTICLE_URL_PREFIX)) {
                try {
                    // The text after the prefix must be an item index; anything else is logged and
                    // ignored.
                    int position = Integer.parseInt(url.replace(SHOW_ARTICLE_URL_PREFIX, ""));
                    openArticle(position);
                } catch (Exception e) {
                    logger.logError("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading", e.getMessage());
                }
            } else if (url.contains(COMMENT_ACTION_URL)) {
                openComments(currentPosition);
            } else if (url.contains(SHARE_ACTION_URL)) {
                shareItem(currentPosition);
            } else if (url.contains(SAVE_ACTION_URL)) {
                toggleSave(currentPosition);
            } else if (url.startsWith(STORY_SCHEME)) {
                switch (url.replace(STORY_SCHEME, "")) {
                    case COMMENT_ACTION:
                        openComments(currentPosition);
                        break;
                    case SHARE_ACTION:
                        shareItem(currentPosition);
                        break;
                    case SAVE_ACTION:
                        toggleSave(currentPosition);
                        break;
                    default:
                        logger.logDebugMessage("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading", "Cannot handle url:" + url);
                        break;
                }
            } else if (url.startsWith("file://")) {
                // Local file links from articles are not loaded.
                logger.logInfo("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading", "Disabled loading of: %s" + url);
            } else if (url.contains(WDT_WEATHER_URL_PREFIX)) {
                // An invalid endpoint only shows a warning; the weather screen still opens when a
                // location exists.
                if (!VerveUtils.isWdtEndpointValid(getApplicationContext())) {
                    VerveUtils.showAlertDialog(getString(R.string.wdt_endpoint_error_title), getString(R.string.wdt_endpoint_error_message), DetailsActivity.this);
                }

                if (VerveApplication.getInstance().getConfigManager().getWdtLocation() != null) {
                    Intent weatherIntent = WeatherActivity.createIntent(2, url, DetailsActivity.this);
                    startActivity(weatherIntent);
                } else {
                    logger.logInfo("DetailsActivity-DetailsWebViewClient-shouldOverrideUrlLoading", "Cannot load: " + url + " , no WDT weather block!");
                }
            } else {
                // Every other link is reported first; phone and SMS links then go to their
                // handlers, and the rest is resolved against the item's link before opening.
                VerveApplication.getInstance().getConfigManager().reportStaticLink(getDisplayBlock(), currentItem, url, null);
                if (url.startsWith("tel:")) {
                    EmailSender.getInstance().dialNumber(url, DetailsActivity.this);
                } else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                    EmailSender.getInstance().openSms(url, DetailsActivity.this);
                } else {
                    new InterAppLinkHandler(currentItem.getLink(), url, DetailsActivity.this).findArticle(new ArticleCallback() {
                        @Override
                        public void onArticle(String url) {
                            EmailSender.getInstance().openUrl(url, DetailsActivity.this);
                        }
                    });
                }
            }
            return true;
        }
    }

    /**
     * Used by web items. When refreshAds is set, a navigation more than 5 s after
     * lastPageChangeTime schedules an ad refresh: a tap 6 s after the page change refreshes, one
     * after 3 s does not.
     */
    public class AdAwareWebViewClient extends BasicWebViewClient {
        private boolean refreshAds;

        public AdAwareWebViewClient(int position, boolean setRefreshAds) {
            super(position);
            refreshAds = setRefreshAds;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (refreshAds && (System.currentTimeMillis() - lastPageChangeTime) > 5000) {
                scheduleAdRefresh();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Base client that keeps its page index; when a load finishes it updates the navigation
     * buttons for the current page and pauses video on any other page. The listener is held
     * weakly.
     */
    private class BasicWebViewClient extends VideoWebViewClient {
        protected int position;
        private WeakReference<PageLoadListener> listenerRef;

        BasicWebViewClient(int position) {
            this.position = position;
        }

        BasicWebViewClient(int position, PageLoadListener listener) {
            this.position = position;
            listenerRef = new WeakReference<>(listener);
        }

        private PageLoadListener getListener() {
            return listenerRef != null ? listenerRef.get() : null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (position == currentPosition) {
                updateNavButtons();
            } else {
                ((VideoWebView) view).pauseVideo();
                logger.logDebugMessage("BasicWebViewClient-onPageFinished", String.format(Locale.US, "Pausing video web view (page : %d) %s", position, view.hashCode()));
            }

            // The listener is told once and then dropped, so later navigations in the same view do
            // not count again; with no listener the page is shown directly.
            PageLoadListener listener = getListener();
            if (listener != null) {
                listener.onPageLoaded(view);
                listenerRef = null;
            } else {
                showPageContent(position);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Adapter for the outer pager, one page per content item. A page is either a plain view tagged
     * "page"+position or a fragment added under that tag, and isViewFromObject and destroyItem
     * handle both.
     */
    class GalleryAdapter extends PagerAdapter {
        /**
         * Position whose page should load its ad once it becomes primary; -1 means none is
         * pending.
         */
        private int primaryPosition = -1;
        private GalleryPagerAdapter.ItemClickListener itemClickListener = new GalleryPagerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onMediaItemClick(position);
            }
        };

        private GalleryAdapter() {
        }

        /**
         * Reuses a thumbs fragment found by tag: a detached one is reattached, one being removed
         * is replaced by a new one after its removal executes, and an attached one is returned as
         * is.
         */
        private Object instantiateFragmentItem(ViewGroup container, int position) {
            String tag = "page" + position;
            GalleryThumbsFragment thumbsFragment = (GalleryThumbsFragment) getSupportFragmentManager().findFragmentByTag(tag);

            if (thumbsFragment == null) {
                // if there is no fragment, just create a new one
                thumbsFragment = createThumbsFragment(container, position, tag);
            } else if (thumbsFragment.isDetached()) {
                getSupportFragmentManager().beginTransaction().attach(thumbsFragment).commit();
            } else if (thumbsFragment.isRemoving()) {
                // remove the existing fragment and add a new one
                getSupportFragmentManager().beginTransaction().remove(thumbsFragment).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                thumbsFragment = createThumbsFragment(container, position, tag);
            }

            thumbsFragment.setMenuVisibility(false);
            return thumbsFragment;
        }

        /**
         * Plain pages are torn down fully: waiter cancelled, scroll listener and inner adapter
         * cleared, web views told to destroy, shared rectangle ad detached and the page's ad bits
         * cleared. Fragment pages are removed unless the activity is finishing or its state is
         * already saved.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            cancelPageWaiter(position);

            if (!(object instanceof GalleryThumbsFragment) && !(object instanceof BlockListFragment)) {
                View view = (View) object;
                DetailsScrollView scrollView = (DetailsScrollView) view.findViewById(R.id.detailsScrollView);
                if (scrollView != null) {
                    scrollView.setScrollListener(null);
                }
                container.removeView(view);

                ViewPager pager = (ViewPager) view.findViewById(innerPagerId);
                if (pager != null) {
                    pager.setAdapter(null);
                }

                VideoWebView webView = findVideoInView(object, headerWebViewId);
                if (webView != null)
                    webView.notifyDestroy();

                webView = findVideoInView(object, mainWebViewId);
                if (webView != null) {
                    webView.notifyDestroy();
                }
                removeRectangleAd(view);

                loadedPages.clear(position);
                savedPages.clear(position);
            } else if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                Fragment f = (Fragment) object;
                try {
                    getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    VerveApplication.getInstance().getLogger().logFailure("DetailsActivity-GalleryAdapter-destroyItem", e.getMessage());
                }
            }
        }

        @Override
        public int getCount() {
            return getContentItems().size();
        }

        /**
         * Order matters: header items become block lists, video items become details pages even
         * when they are galleries, galleries become thumbs fragments, web links web items, and
         * everything else a details page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ContentItem item = getContentItems().get(position);

            // items of a highlighted category show the whole block
            if (item.getCategoryIndex() - 1 > -1) {
                return createBlockFragment(container, VerveApplication.getInstance().getConfigManager().findBlockById(item.getBlockId()), position);
            }

            if (VerveUtils.isVideoItem(item, getDisplayBlock())) {
                return createDetailsItem(container, position);
            }
            if (item.isGallery()) {
                return instantiateFragmentItem(container, position);
            }
            if (item.isWebLink()) {
                return createWebItem(container, position, AdUtils.isVrvDisplayAd(item.getContentType()));
            }
            return createDetailsItem(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            if (obj instanceof GalleryThumbsFragment) {
                return ((GalleryThumbsFragment) obj).getView() == view;
            }
            if (obj instanceof BlockListFragment) {
                return ((BlockListFragment) obj).getView() == view;
            }
            return obj == view;
        }

        /**
         * Loads the page ad once for the page AdRefreshTask deferred, resetting primaryPosition so
         * it does not repeat; fragment pages are reached through their root views.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object obj) {
            if (primaryPosition == position) {
                View pageView;
                if (obj instanceof GalleryThumbsFragment) {
                    pageView = ((GalleryThumbsFragment) obj).getView();
                } else if (obj instanceof BlockListFragment) {
                    pageView = ((BlockListFragment) obj).getView();
                } else {
                    pageView = (View) obj;
                }
                // If a fragment's view does not exist yet, the request stays pending for a later
                // call.
                if (pageView != null) {
                    primaryPosition = -1;
                    loadPageAd(pageView);
                }
            }
        }

        public void setPrimaryPosition(int position) {
            primaryPosition = position;
        }

        /**
         * Records the block name for the title bar, then reuses or creates the fragment under the
         * page tag, as instantiateFragmentItem does.
         */
        private Object createBlockFragment(ViewGroup container, DisplayBlock block, int position) {
            String tag = "page" + position;
            if (blockNames == null) {
                blockNames = new SparseArray<>();
            }

            if (block != null) {
                blockNames.put(position, block.getName());
            }

            BlockListFragment blockFragment = (BlockListFragment) getSupportFragmentManager().findFragmentByTag(tag);

            if (blockFragment == null) {
                // if there is no fragment, just create a new one
                blockFragment = createBlockFragmentInstance(container, block, tag);
            } else if (blockFragment.isDetached()) {
                getSupportFragmentManager().beginTransaction().attach(blockFragment).commit();
            } else if (blockFragment.isRemoving()) {
                // remove the existing fragment and add a new one
                getSupportFragmentManager().beginTransaction().remove(blockFragment).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                blockFragment = createBlockFragmentInstance(container, block, tag);
            }

            blockFragment.setMenuVisibility(false);
            return blockFragment;
        }

        private GalleryThumbsFragment createThumbsFragment(ViewGroup container, int position, String tag) {
            GalleryThumbsFragment f = GalleryThumbsFragment.newInstance(position, cacheIdProvider.getCacheId());
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
            getSupportFragmentManager().beginTransaction().add(container.getId(), f, tag).commitAllowingStateLoss();

            return f;
        }

        /**
         * Every branch produces a NewsListFragment; the media branches first prepare the media
         * fragment. With the DFP flag on, video and saved video blocks take the first branch
         * instead.
         */
        private BlockListFragment createBlockFragmentInstance(ViewGroup container, DisplayBlock block, String tag) {
            // create fragment for block
            BlockListFragment newFragment;
            boolean isDfpEnabled = VerveUtils.isDfpEnabled();
            String blockType = block != null ? block.getType() : "";
            if (block != null && "Editorial".equals(block.getCategory()) || blockType.contains("contentModule") || blockType.contains("NewsModule") || blockType.contains("savedNews") || blockType.contains("search") ||
                    (isDfpEnabled && (blockType.contains("video") || blockType.contains("savedVideos")))) {
                newFragment = createNewsFragment();
            } else if (blockType.contains("video") || blockType.contains("savedVideos") || blockType.contains("photo")) {
                VerveApplication.getInstance().getFlexibleUi().prepareMediaFragment(getApplicationContext());
                newFragment = new NewsListFragment();
            } else if (blockType.contains("savedPhotos")) {
                VerveApplication.getInstance().getFlexibleUi().prepareMediaFragment(getApplicationContext());
                newFragment = new NewsListFragment();
            } else {
                newFragment = createNewsFragment();
            }
            // The block is passed only when known; otherwise the fragment gets no arguments.
            if (block != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("NewsFragment.HighlightCategoryBlock", block);
                newFragment.setArguments(bundle);
            }

            getSupportFragmentManager().beginTransaction().add(container.getId(), newFragment, tag).commitAllowingStateLoss();

            return newFragment;
        }

        private BlockListFragment createNewsFragment() {
            return new NewsListFragment();
        }

        /**
         * Builds a page for a web link: one full-size main web view with JavaScript and DOM
         * storage on, loading the item's link directly. It has no waiter, so BasicWebViewClient
         * shows it on its first finished load.
         */
        @SuppressLint("SetJavaScriptEnabled")
        private Object createWebItem(ViewGroup container, int position, boolean isVrvAdDisplay) {
            View rootView = getLayoutInflater().inflate(R.layout.details_web_item, null);

            MiddleAdWebView webview = new MiddleAdWebView(DetailsActivity.this);
            webview.setId(mainWebViewId);
            webview.setWebChromeClient(new VideoWebChromeClient(webview));
            webview.setIsWebItem(true);
            webview.setWebItemWithAd(isVrvAdDisplay);
            webview.setWebViewClient(new AdAwareWebViewClient(position, isVrvAdDisplay));
            webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webview.setBackgroundColor(backgroundColor);
            VerveApplication.getInstance().getFlexibleUi().applyWebViewStyle(webview, getDisplayBlock());

            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webview.setHorizontalScrollBarEnabled(true);
            webview.setVerticalScrollBarEnabled(true);

            WebSettings settings = webview.getSettings();
            settings.setUseWideViewPort(false);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            ((ViewGroup) rootView.findViewById(R.id.webview_placeholder)).addView(webview);

            String url = getContentItems().get(position).getLink();
            // An empty link is replaced by the bare http scheme.
            if (TextUtils.isEmpty(url))
                url = "http://";
            webview.loadUrl(url);

            rootView.setTag("page" + position);
            container.addView(rootView);

            return rootView;
        }

        /**
         * Gives each non-null article web view a client that reports to the same waiter, plus the
         * page background, styling and the user's web font size.
         */
        @SuppressLint("SetJavaScriptEnabled")
        private void attachWebViewClients(int position, PageLoadWaiter waiter, MiddleAdWebView... webViews) {
            for (MiddleAdWebView webview : webViews) {
                if (webview != null) {
                    webview.setWebChromeClient(new VideoWebChromeClient(webview));
                    webview.setWebViewClient(new DetailsWebViewClient(position, waiter));
                    webview.setBackgroundColor(backgroundColor);
                    VerveApplication.getInstance().getFlexibleUi().applyWebViewStyle(webview, getDisplayBlock());

                    webview.setHorizontalScrollBarEnabled(false);
                    webview.setVerticalScrollBarEnabled(false);

                    WebSettings settings = webview.getSettings();
                    settings.setUseWideViewPort(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setJavaScriptEnabled(true);

                    settings.setDefaultFontSize(AppPreferences.getInstance().getFontSize().getWebFontSize());
                }
            }
        }

        /**
         * Instantiates an item inside the gallery
         *
         * @param container  - the pager
         * @param position  - position in pager
         * @return the page view
         */
        private Object createDetailsItem(ViewGroup container, final int position) {
            // Style flags: whether the media pager is shown and whether its page indicator is.
            boolean showVideo = VerveApplication.getInstance().getFlexibleUi().isInlineGalleryShown(getApplicationContext());
            boolean showIndicator = VerveApplication.getInstance().getFlexibleUi().isInlinePagingShown(getApplicationContext());
            View rootView = getLayoutInflater().inflate(isTablet ? R.layout.tablet_details_item : R.layout.details_item, null);

            // init the action icons
            if (isTablet && isLandscape) {
                setActionIcon((ImageView) rootView.findViewById(R.id.saveImage), ItemAction.SAVE);
                setActionIcon((ImageView) rootView.findViewById(R.id.unsaveImage), ItemAction.UNSAVE);
                setActionIcon((ImageView) rootView.findViewById(R.id.shareImage), ItemAction.SHARE);
                setActionIcon((ImageView) rootView.findViewById(R.id.commentImage), ItemAction.COMMENT);
            }

            final MiddleAdWebView bottomWebView = new MiddleAdWebView(DetailsActivity.this);
            bottomWebView.setId(mainWebViewId);

            final ViewGroup detailsContainer = (ViewGroup) rootView.findViewById(R.id.webview_placeholder);

            ContentItem item = getContentItems().get(position);
            int mediaCount = item.getMediaItems().size();

            // The header web view above the media is used only when the header position is ABOVE
            // and the item's first image yields a non-empty URL.
            MediaItem firstImageItem = VerveUtils.getFirstImageMedia(item);
            String url;
            if (firstImageItem != null) {
                url = VerveUtils.buildMediaUrl(firstImageItem, 0, mediaHeight, false);
            } else {
                url = null;
            }
            boolean containsImage = url != null && url.length() > 0;
            boolean addHeaderView = VerveUtils.getHeaderPosition() == HeaderPosition.ABOVE && containsImage;
            logger.logVerbose("DetailsActivity-instantiateDetailsItem", "isHeaderAbove: " + addHeaderView);
            // More than one media item enables swiping within the media and the page indicator.
            final boolean hasImages = mediaCount > 1;

            int statusBar = VerveUtils.getStatusBarHeight(DetailsActivity.this);
            int mediaBottom;

            RelativeLayout.LayoutParams bottomWebViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewPager viewPager;
            if (getContentItems().get(position).getMediaItems().size() > 0) {
                // While a multi-media pager sees a move, the outer pager is asked not to
                // intercept, so horizontal swipes page the media rather than the articles.
                viewPager = new ViewPager(DetailsActivity.this) {
                    @Override
                    public boolean dispatchTouchEvent(MotionEvent event) {
                        if (hasImages && event.getAction() == MotionEvent.ACTION_MOVE) {
                            galleryPager.requestDisallowInterceptTouchEvent(true);
                        }
                        return super.dispatchTouchEvent(event);
                    }
                };
                viewPager.setId(innerPagerId);

                RelativeLayout.LayoutParams viewPagerParams;
                // mediaBottom is where the text starts below the status bar; the video height
                // counts only when the media pager is shown.
                if (showVideo) {
                    viewPagerParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
                    mediaBottom = videoHeight + statusBar;
                } else {
                    viewPagerParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mediaBottom = statusBar;
                }

                if (addHeaderView) {
                    viewPagerParams.addRule(RelativeLayout.BELOW, headerWebViewId);
                } else {
                    viewPagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                // tablet offsets for margins
                int tabletOffsetTop;
                int tabletOffsetLeft;
                int tabletOffsetRight;
                // Tablet margins: 10 dp on top for all tablets, plus in landscape 10 dp left and
                // 70 dp plus the control column on the right; the top offset also adds to
                // mediaBottom.
                if (isTablet) {
                    tabletOffsetTop = VerveUtils.dpToPx(10, DetailsActivity.this);
                    if (isLandscape) {
                        tabletOffsetLeft = VerveUtils.dpToPx(10, DetailsActivity.this);
                        tabletOffsetRight = VerveUtils.dpToPx(70, DetailsActivity.this) + getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
                    } else {
                        tabletOffsetRight = 0;
                        tabletOffsetLeft = 0;
                    }
                    mediaBottom += tabletOffsetTop;
                } else {
                    tabletOffsetLeft = 0;
                    tabletOffsetTop = 0;
                    tabletOffsetRight = 0;
                }
                viewPagerParams.setMargins(tabletOffsetLeft, tabletOffsetTop, tabletOffsetRight, 0);

                // The adapter maps pager pages to media indices through toRealPosition and has its
                // own start page.
                final GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(DetailsActivity.this, getDisplayBlock(), mediaWidth, videoHeight, item.getTitle());
                pagerAdapter.setListener(itemClickListener);
                pagerAdapter.setItems(getContentItems().get(position).getMediaItems());
                viewPager.setAdapter(pagerAdapter);

                // check videos
                for (MediaItem mediaItem : item.getMediaItems()) {
                    // Player bounds are set once if any media is not an image.
                    if (!mediaItem.getMimeType().startsWith("image/")) {
                        videoPlayerManager.setPlayerBounds(DetailsActivity.this, mediaWidth, videoHeight, tabletOffsetLeft, tabletOffsetTop);
                        break;
                    }
                }

                if (hasImages) {
                    // set up the page indicator
                    Integer mediaCurrentPos = (Integer) mediaItemsPositions.get(position);
                    // The saved media index for this page, or 0.
                    int startPosition = mediaCurrentPos != null ? mediaCurrentPos : 0;

                    final PageIndicator indicator = new PageIndicator(DetailsActivity.this);
                    indicator.configure(DetailsActivity.this, mediaCount, mediaWidth, startPosition);

                    RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.details_media_items_indicator_height)));
                    indicatorParams.addRule(RelativeLayout.BELOW, innerPagerId);
                    indicatorParams.setMargins(tabletOffsetLeft, 0, tabletOffsetRight, 0);
                    indicator.setId(indicatorId);
                    detailsContainer.addView(indicator, indicatorParams);

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int page) {
                            // The media index is remembered per page so a rebuilt page or a
                            // recreated activity reopens on it.
                            int realPosition = pagerAdapter.toRealPosition(page);
                            mediaItemsPositions.put(position, realPosition);
                            indicator.setCurrentPage(realPosition);
                            selectMediaItem(-1);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

                        }
                    });

                    // The adapter's start page plus the saved index: a saved index of 2 opens the
                    // third media.
                    viewPager.setCurrentItem(pagerAdapter.getStartPosition() + startPosition);

                    if (!showIndicator) {
                        indicator.setVisibility(View.GONE);
                    }
                }

                detailsContainer.addView(viewPager, viewPagerParams);
            } else {
                mediaBottom = statusBar;
                viewPager = null;
            }

            // Without the inline gallery the media pager stays in the layout for positioning but
            // is hidden.
            if (!showVideo && viewPager != null) {
                viewPager.setVisibility(View.GONE);
            }

            MiddleAdWebView topWebView;
            View infoBarView;
            // Tablets in landscape use the side column instead of the info bar.
            if (isTablet && isLandscape) {
                topWebView = null;
                infoBarView = null;
            } else {
                topWebView = null;
                infoBarView = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.details_top_actions_view, null);
                CssImageView saveView = (CssImageView) infoBarView.findViewById(R.id.saveDetailsImage);
                setActionIcon(saveView, ItemAction.SAVE);
                CssImageView unsaveView = (CssImageView) infoBarView.findViewById(R.id.unSaveDetailsImage);
                setActionIcon(unsaveView, ItemAction.UNSAVE);
                CssImageView shareView = (CssImageView) infoBarView.findViewById(R.id.shareDetailsImage);
                setActionIcon(shareView, ItemAction.SHARE);
                // Share gets extra top padding, 30 dp on tablets and 20 dp on phones; if styling
                // hid share, save and remove take that padding instead.
                int topPadding = VerveUtils.dpToPx(isTablet ? 30 : 20, DetailsActivity.this);
                shareView.setPadding(shareView.getPaddingLeft(), topPadding, shareView.getPaddingRight(), shareView.getPaddingBottom());
                VerveApplication.getInstance().getFlexibleUi().applyActionIcons(saveView, unsaveView, shareView, getDisplayBlock());
                if (shareView.getVisibility() == View.GONE) {
                    saveView.setPadding(saveView.getPaddingLeft(), topPadding, saveView.getPaddingRight(), saveView.getPaddingBottom());
                    unsaveView.setPadding(unsaveView.getPaddingLeft(), topPadding, unsaveView.getPaddingRight(), unsaveView.getPaddingBottom());
                }
            }

            // The header web view goes at the top, with the info bar over its right corner.
            if (addHeaderView) {
                RelativeLayout.LayoutParams headerWebViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                headerWebViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                topWebView = new MiddleAdWebView(DetailsActivity.this);
                topWebView.setId(headerWebViewId);

                detailsContainer.addView(topWebView, headerWebViewParams);
                if (infoBarView != null) {
                    RelativeLayout.LayoutParams infoBarLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    infoBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    infoBarLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    detailsContainer.addView(infoBarView, infoBarLp);
                }
            }

            // The main web view goes below the indicator when there is one, else below the media
            // pager.
            bottomWebViewParams.addRule(RelativeLayout.BELOW, hasImages ? indicatorId : innerPagerId);

            // The waiter tracks only the non-null views; it is registered by page so destroyItem
            // can cancel it.
            PageLoadWaiter waiter = new PageLoadWaiter(position, new WebView[]{bottomWebView, topWebView});
            pageWebViews.put(position, new WeakReference<>(waiter));
            attachWebViewClients(position, waiter, bottomWebView, topWebView);

            detailsContainer.addView(bottomWebView, bottomWebViewParams);
            if (infoBarView != null && !addHeaderView) {
                RelativeLayout.LayoutParams infoBarLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                infoBarLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                infoBarLp.addRule(RelativeLayout.BELOW, hasImages ? indicatorId : innerPagerId);
                detailsContainer.addView(infoBarView, infoBarLp);
            }

            Resources res = getResources();

            // Heights handed to the templates for where the text starts. Example: a 670 px
            // mediaBottom, a 100 px title height and a 42 px term for 14 scaled dp plus 2 dp give
            // 812; the indicator height is added when the media pager and several media both show.
            // nonCrucialHeight leaves out the media.
            int crucialHeight = (int) (mediaBottom
                    + res.getDimensionPixelSize(R.dimen.details_title_height)
                    + (VerveUtils.scaledDpToPx(14.0F, DetailsActivity.this) + VerveUtils.dpToPx(2, DetailsActivity.this)));
            if (showVideo && hasImages) {
                // account for the height of the page indicator
                crucialHeight += res.getDimensionPixelSize(R.dimen.details_media_items_indicator_height);
            }

            int nonCrucialHeight = (int) (statusBar
                    + res.getDimensionPixelSize(R.dimen.details_title_height)
                    + (VerveUtils.scaledDpToPx(14.0F, DetailsActivity.this) + VerveUtils.dpToPx(2, DetailsActivity.this)));

            final DetailsScrollView scrollView = (DetailsScrollView) rootView.findViewById(R.id.detailsScrollView);
            final View moreArticlesView = rootView.findViewById(R.id.more_articles);
            // Templates first, then the more-articles box, then the middle ad; in single-item mode
            // the first two steps each wait for a delayed fetch, and a finishing activity stops
            // the chain.
            loadArticleSection(bottomWebView, topWebView, containsImage, position, crucialHeight, nonCrucialHeight, waiter, new SimpleCallback() {
                @Override
                public void onComplete() {
                    // after the article html, load the more articles section and then set up the middle ad
                    loadSuggestedArticles(moreArticlesView, position, new SimpleCallback() {
                        @Override
                        public void onComplete() {
                            setupMiddleAd(scrollView, bottomWebView, detailsContainer);
                        }
                    });
                }
            });

            // Tablet landscape pages bind the side column and move the web views left of it with
            // the same margins as the media.
            if (isTablet && isLandscape) {
                View controlsView = rootView.findViewById(R.id.detail_controls);
                setupItemControls(controlsView, position, false);

                // apply margins while we are in landscape mode
                int offsetLeft = VerveUtils.dpToPx(10, DetailsActivity.this);
                int offsetRight = VerveUtils.dpToPx(70, DetailsActivity.this) + getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
                ((RelativeLayout.LayoutParams) bottomWebView.getLayoutParams()).setMargins(offsetLeft, 0, offsetRight, 0);
                if (topWebView != null) {
                    ((RelativeLayout.LayoutParams) topWebView.getLayoutParams()).setMargins(offsetLeft, 0, offsetRight, 0);
                }
            } else {
                // Other layouts put the buttons in the info bar.
                setupItemControls(infoBarView, position, false);
            }

            rootView.setTag("page" + position);
            container.addView(rootView);

            // The page is tagged and added to the container before the player manager is attached
            // to it.
            videoPlayerManager.attachToPage(DetailsActivity.this, position);

            VerveApplication.getInstance().getFlexibleUi().applyItemTheme(rootView, getDisplayBlock());
            return rootView;
        }

        /**
         * Fills the more-articles box and always calls back, except when a delayed single-item
         * fetch returns after the activity began finishing. The box is hidden when the style sheet
         * hides the related stories or the fetch returns nothing.
         */
        void loadSuggestedArticles(final View view, final int position, @NonNull final SimpleCallback callback) {
            if (view != null) {
                if (VerveApplication.getInstance().getFlexibleUi().isRelatedStoriesShown(getApplicationContext())) {
                    // Single-item mode fetches up to REQUEST_ITEM_COUNT items of the first leaf
                    // block after a 2 s delay.
                    if (singleItemMode) {
                        VerveApplication.getInstance().getConfigManager().requestContentWithDelay(
                                new ContentRequest(VerveApplication.getInstance().getConfigManager().getFirstLeafBlock(), REQUEST_ITEM_COUNT, 0), 2000L,
                                new ContentResponseListener(new ContentListCallback() {
                                    @Override
                                    public void onContentList(List<ContentItem> articles) {
                                        if (!isFinishing() && !isDestroyed()) {
                                            if (!articles.isEmpty()) {
                                                bindMoreArticles(view, articles, position);
                                            } else {
                                                view.setVisibility(View.GONE);
                                            }
                                            callback.onComplete();
                                        }
                                    }
                                }));
                    } else {
                        bindMoreArticles(view, getContentItems(), position);
                        callback.onComplete();
                    }
                } else {
                    view.setVisibility(View.GONE);
                    callback.onComplete();
                }
            } else {
                callback.onComplete();
            }
        }

        /**
         * Only pages whose main web view has a middle ad handler take part. With middle ads on,
         * the handler asks for an ad by item position; once it loads, its container is shown, the
         * page's saved bit is set and the bottom ad rule is applied again. The scroll listener is
         * attached whether or not middle ads are on.
         */
        void setupMiddleAd(final DetailsScrollView scrollView, final MiddleAdWebView webView, ViewGroup container) {
            if (webView.getMiddleAdHandler() != null) {
                if (middleAdsEnabled) {
                    webView.initMiddleAd(DetailsActivity.this, container, new MiddleAdHandler.AdRequestCallback() {
                        @Override
                        public void onAdRequested(final int position) {
                            final MiddleMediationAdView middleMraidAd = webView.getMiddleMraidAd();
                            if (middleMraidAd != null) {
                                middleMraidAd.loadMiddleAd(getDisplayBlock(), getContentItems().get(position),
                                        new MiddleMediationAdView.AdLoadedListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                ((View) middleMraidAd.getParent()).setVisibility(View.VISIBLE);
                                                setSavedFlag(position, true);
                                                updateBottomAdVisibility();
                                            }
                                        }, new MiddleMediationAdView.AdDisplayedListener() {
                                            @Override
                                            public void onAdDisplayed() {
                                                if (!isFinishing()) {
                                                    // deviceInfo is filled only on Jelly Bean; elsewhere
                                                    // String.format turns the null into the text null,
                                                    // so the script receives 'null'.
                                                    String deviceInfo = null;
                                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                                                        deviceInfo = "Manufacturer: " + Build.MANUFACTURER + ", Board: " + Build.BOARD
                                                                + ", Display: " + Build.DISPLAY + ", API: "
                                                                + Build.VERSION.SDK_INT;
                                                    }
                                                    if (webView != null && !webView.isDestroyed()) {
                                                        webView.loadUrl(String.format("javascript: setMiddleMraidAdLoadedSize('%s');",
                                                                deviceInfo));
                                                    }
                                                }
                                            }
                                        }, scrollView);
                            }
                        }
                    });
                }
                if (scrollView != null) {
                    webView.setMiddleAdHandlerScrollListener(scrollView);
                }
            }
        }

        /**
         * Fills two slots. Normal lists show the previous and the next item, the previous wrapping
         * to the end: with 5 items, page 0 shows 4 and 1 and page 4 shows 3 and 0. Lists of two or
         * fewer show only the previous item, and compact screens only the next one, wrapping to 0.
         */
        private void bindMoreArticles(@NonNull View view, List<ContentItem> list, int position) {
            int nextIndex = 0;
            view.setVisibility(View.VISIBLE);
            boolean compactScreen = VerveUtils.getScreenHeight(DetailsActivity.this) < getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_minScreenHeight);
            int index2 = -1;
            int index1;
            // In single-item mode the fetched list is indexed with the page position. Slot one is
            // that index unless it is the last, slot two the next index unless it reaches the
            // last, both wrapping to 0; slot two also needs more than two items and a non-compact
            // screen.
            if (singleItemMode) {
                if (position < list.size() - 1) {
                    index1 = position;
                } else {
                    index1 = 0;
                }
                if (!compactScreen && list.size() > 2) {
                    index2 = position + 1;
                    if (index2 >= list.size() - 1) {
                        index2 = 0;
                    }
                }
            } else if (compactScreen) {
                if (position < list.size() - 1) {
                    index1 = position + 1;
                } else {
                    index1 = 0;
                }
            } else {
                index1 = position > 0 ? position - 1 : list.size() - 1;
                if (list.size() > 2) {
                    if (position < list.size() - 1) {
                        nextIndex = position + 1;
                    }
                } else {
                    nextIndex = -1;
                }
                index2 = nextIndex;
            }
            ContentItem item1 = list.get(index1);
            ContentItem item2 = index2 >= 0 ? list.get(index2) : null;
            if (item1 != null) {
                StaticTextView text = (StaticTextView) view.findViewById(R.id.more_article1_title);
                ImageView imageView = (ImageView) view.findViewById(R.id.more_article1_imgIcon);
                text.setText(item1.getTitle() != null ? item1.getTitle() : "");

                String imgUrl = null;
                MediaItem mediaItem1 = VerveUtils.getFirstImageMedia(item1);
                if (mediaItem1 != null) {
                    imgUrl = VerveUtils.buildMediaUrl(mediaItem1, moreArticleImageWidth, moreArticleImageHeight, true);
                }

                // Without an image URL the thumbnail box is hidden.
                if (imgUrl != null && imgUrl.length() > 0) {
                    ImageLoader.getInstance(DetailsActivity.this).displayImage(imageView, imgUrl);
                } else {
                    view.findViewById(R.id.more_article1_imgBox).setVisibility(View.GONE);
                }
                final int index = index1;
                view.findViewById(R.id.more_article1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(index);
                    }
                });
            } else {
                view.findViewById(R.id.more_article1).setVisibility(View.GONE);
            }

            if (item2 != null) {
                StaticTextView text2 = (StaticTextView) view.findViewById(R.id.more_article2_title);
                ImageView imageView2 = (ImageView) view.findViewById(R.id.more_article2_imgIcon);
                text2.setText(item2.getTitle() != null ? item2.getTitle() : "");

                String imgUrl2 = null;
                MediaItem mediaItem2 = VerveUtils.getFirstImageMedia(item2);
                if (mediaItem2 != null) {
                    imgUrl2 = VerveUtils.buildMediaUrl(mediaItem2, moreArticleImageWidth, moreArticleImageHeight, true);
                }

                if (imgUrl2 != null && imgUrl2.length() > 0) {
                    ImageLoader.getInstance(DetailsActivity.this).displayImage(imageView2, imgUrl2);
                } else {
                    view.findViewById(R.id.more_article2_imgBox).setVisibility(View.GONE);
                }
                final int index = index2;
                view.findViewById(R.id.more_article2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticle(index);
                    }
                });
            } else {
                view.findViewById(R.id.more_article2).setVisibility(View.GONE);
            }
            VerveApplication.getInstance().getFlexibleUi().applyCardLayout(view);
        }

        /**
         * Renders the templates; in single-item mode it first waits for a delayed fetch whose
         * result becomes the suggestions, and runs the callback only if the activity is still
         * alive by then.
         */
        private void loadArticleSection(final MiddleAdWebView mainWebView, final MiddleAdWebView headerWebView, boolean containsImage, final int position,
                                        final int crucialHeight, final int nonCrucialHeight, final PageLoadWaiter waiter, @NonNull final SimpleCallback callback) {
            if (singleItemMode) {
                ContentRequest contentRequest = new ContentRequest(VerveApplication.getInstance().getConfigManager().getFirstLeafBlock(), REQUEST_ITEM_COUNT, 0);
                VerveApplication.getInstance().getConfigManager().requestContentWithDelay(contentRequest, 2000L, new ContentResponseListener(new ContentListCallback() {
                    @Override
                    public void onContentList(List<ContentItem> articles) {
                        if (!isFinishing() && !isDestroyed()) {
                            loadMoreArticles(getContentItems(), articles, mainWebView, headerWebView, crucialHeight, nonCrucialHeight, position, waiter);
                            callback.onComplete();
                        }
                    }
                }));
            } else {
                loadMoreArticles(getContentItems(), null, mainWebView, headerWebView, crucialHeight, nonCrucialHeight, position, waiter);
                callback.onComplete();
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all instantiated pages, which
            // configuration changes and saved-news removals need.
            return PagerAdapter.POSITION_NONE;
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
    }

    /**
     * On tablet landscape only the current page's rectangle ad is refreshed, and if that page is
     * not instantiated the load waits for setPrimaryItem; elsewhere the bottom banner reloads for
     * the current item.
     */
    private final class AdRefreshTask implements Runnable {
        private volatile boolean active = true;

        public void cancel() {
            active = false;
        }

        @Override
        public void run() {
            if (active) {
                if (isTablet && isLandscape) {
                    // only the current page ad is refreshed in landscape mode on tablet
                    if (!refreshAdOnCurrentPage()) {
                        ((GalleryAdapter) galleryPager.getAdapter()).setPrimaryPosition(currentPosition);
                    }
                } else {
                    // refresh the bottom ad view
                    View pageView = findPageView(currentPosition);
                    bottomAdView.loadBannerAd(getDisplayBlock(), getContentItems().get(currentPosition),
                            pageView != null ? pageView.findViewById(R.id.detailsScrollView) : null);
                }
            }
        }
    }
}
