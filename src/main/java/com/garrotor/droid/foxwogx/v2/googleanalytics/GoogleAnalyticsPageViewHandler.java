/*
 * Reports screen views and user actions to Google Analytics, sending each report once to every
 * tracker built from the ga_id user preference. init must run first to supply the Application and
 * api. Each report method then calls ensureConfiguration, which builds the trackers on first use
 * through configure; if that fails, the report logs a warning and sends nothing. setHierarchy
 * indexes the display-block tree by ID so formatPageUrl and its media variants can turn a block
 * and an item into a slash-separated path. Page views are sent as screen-view hits and other
 * actions as events, each hit carrying the orientation as custom dimension 1.
 */
package com.garrotor.droid.foxwogx.v2.googleanalytics;

import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.ErrorCodes;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.Tracker;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.DebugLogging;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.adwrapper.v2.AppUtils;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@Keep
public class GoogleAnalyticsPageViewHandler implements PageViewTracker {
    /**
     * Event categories: ui_action covers taps, comments, saves, shares and searches; Ads covers ad
     * requests; Video covers playback starts.
     */
    private static final String EVENT_CATEGORY_VIDEO = "Video";
    private static final String EVENT_CATEGORY_ADS = "Ads";
    private static final String EVENT_CATEGORY_UI_ACTION = "ui_action";

    /**
     * Every block from the tree last passed to setHierarchy, keyed by block ID, so
     * getParentBlockName can walk upward by parent ID. While it is empty, paths hold only the
     * block's own name.
     */
    private SparseArray<DisplayBlock> displayBlocks = new SparseArray<>();
    /**
     * Set by init. Its user preferences supply ga_id and must be non-null for any report to be
     * sent.
     */
    protected Tracker api;
    protected Application app;
    protected AppLogger eventLogger;
    protected GoogleAnalytics mGaInstance;
    /**
     * One tracker per distinct non-empty ID, keyed by that ID; LinkedHashMap keeps ga_id order, so
     * hits go out in the order the IDs are listed. configure only adds entries, and only reset
     * empties the map.
     */
    protected Map<String, com.google.android.gms.analytics.Tracker> mGaTrackers = new LinkedHashMap<>();
    /**
     * The raw ga_id value; while it is non-empty, ensureConfiguration treats the handler as
     * configured and skips configure.
     */
    protected String trackingIds;

    public GoogleAnalyticsPageViewHandler() {
        // The logger comes from the application singleton, so that instance must exist before this
        // object is constructed.
        this.eventLogger = VerveApplication.getInstance().getLogger();
    }

    /**
     * Builds the suffix holding the page number and the caption cut to its first 20 characters.
     * For example, ("Sunset", 3) gives " / 3 - Sunset", ("Sunset", -1) gives " / Sunset", (null,
     * 2) gives " / 2", and ("", -1) gives "".
     */
    private String addCaptionToUrl(String caption, int page) {
        String shortCaption = caption;
        if (shortCaption != null && shortCaption.length() > 20) {
            shortCaption = shortCaption.substring(0, 20);
        }
        // The page is shown only when it is 0 or more, and a null caption is handled the same as
        // an empty one.
        return shortCaption != null ? shortCaption.length() > 0 ? page > -1 ? String.format(Locale.US, " / %d - %s", page, shortCaption) : String.format(" / %s", shortCaption) : page > -1 ? String.format(Locale.US, " / %d", page) : "" : page > -1 ? String.format(Locale.US, " / %d", page) : "";
    }

    /**
     * Pre-order recursive walk that stores each block under its ID; if a later block has the same
     * ID, it replaces the earlier one.
     */
    private void fill(DisplayBlock displayBlock) {
        this.displayBlocks.put(displayBlock.getId(), displayBlock);
        for (DisplayBlock child : displayBlock.getChildren()) {
            fill(child);
        }
    }

    /**
     * Uses the block path without the item title, then the item's caption and the page. For
     * example, a block path "News / Photos", the caption "Storm pics" and page 1 give "News /
     * Photos / 1 - Storm pics"; a null item leaves only " / 1" after the path.
     */
    private String formatGalleryMediaPageUrl(DisplayBlock displayBlock, ContentItem contentItem, int page) {
        return new StringBuilder(formatPageUrl(displayBlock, null)).append(addCaptionToUrl(contentItem != null ? contentItem.getCaption() : null, page)).toString();
    }

    /**
     * Joins the ancestor chain, the block's name and, when the item and its title are non-null, "
     * / " plus the title. A null block gives an empty path, so the result is " / Title" or "".
     */
    private String formatPageUrl(DisplayBlock displayBlock, ContentItem contentItem) {
        String blockPath = "";
        if (displayBlock != null) {
            blockPath = new StringBuilder(getParentBlockName(displayBlock.getParentId())).append(displayBlock.getName()).toString();
        }
        return new StringBuilder(blockPath).append((contentItem == null || contentItem.getTitle() == null) ? "" : " / " + contentItem.getTitle()).toString();
    }

    /**
     * Keeps the item title in the path, then adds " / Media" and the media caption with the page.
     * For example, "News", the title "Storm", the caption "Radar" and page 1 give "News / Storm /
     * Media / 1 - Radar"; a null media item passes "", so only the page is appended.
     */
    private String formatStoryMediaPageUrl(DisplayBlock displayBlock, ContentItem contentItem, MediaItem media, int page) {
        return new StringBuilder(formatPageUrl(displayBlock, contentItem)).append(" / Media").append(addCaptionToUrl(media != null ? media.getCaption() : "", page)).toString();
    }

    /**
     * Returns the ancestors of blockId joined with " / " and ending in " / ". It stops at an ID
     * missing from the index and at a block whose parent ID is 0, and that top block is left out.
     * Example: root(id 1, parent 0) > News(id 5, parent 1) > Photos(parent 5). For Photos this is
     * called with 5: News has parent 1, which is not 0, so the call recurses to 1, where root has
     * parent 0 and returns "". That gives "News / ", and the full path is "News / Photos".
     */
    private String getParentBlockName(int blockId) {
        DisplayBlock displayBlock = this.displayBlocks.get(blockId);
        return (displayBlock != null && displayBlock.getParentId() != 0) ? new StringBuilder(getParentBlockName(displayBlock.getParentId())).append(displayBlock.getName()).append(" / ").toString() : "";
    }

    /**
     * Null and "" are invalid, but whitespace-only strings count as valid.
     */
    protected static boolean isValid(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Reads ga_id, splits it into IDs and creates one tracker per non-empty ID. It returns false,
     * leaving the handler unconfigured, when the value is missing, empty or contains only
     * separators.
     */
    protected boolean configure() {
        trackingIds = api.getUserPreferences().getString("ga_id", null);
        if (!isValid(trackingIds)) {
            eventLogger.error("GoogleAnalyticsPageViewHandler-configure", "ga_id is empty");
            return false;
        }
        // Commas and the whitespace around them are removed: "a , b" gives ["a", "b"]. Whitespace
        // before the first ID or after the last one is kept.
        String[] ids = trackingIds.split("\\s*,\\s*");
        // A value made only of separators, such as ",", splits to an empty array because split
        // drops trailing empty strings.
        if (ids.length == 0) {
            eventLogger.error("GoogleAnalyticsPageViewHandler-configure", "no ids in ga_id");
            // Clearing the value keeps isValid false, so the next report tries configure again.
            trackingIds = null;
            return false;
        }
        // The demographics setting is applied to every tracker below.
        boolean demographicsEnabled = AppUtils.isDemographicsEnabled();
        eventLogger.info("GoogleAnalyticsPageViewHandler-configure", "ids: " + Arrays.toString(ids) + ", audience capabilities enabled: " + demographicsEnabled);
        // The application context is passed, so the analytics singleton is not tied to any single
        // activity.
        mGaInstance = GoogleAnalytics.getInstance(app.getApplicationContext());
        if (DebugLogging.isEnabled()) {
            mGaInstance.getLogger().setLogLevel(0);
        }

        // Entries are added to whatever the map already holds. If an ID is repeated, its newer
        // tracker replaces the earlier one.
        for (String id : ids) {
            // Empty pieces, such as the middle one in "a,,b", are skipped and get no tracker.
            if (isValid(id)) {
                com.google.android.gms.analytics.Tracker tracker = mGaInstance.newTracker(id);
                tracker.enableAdvertisingIdCollection(demographicsEnabled);
                mGaTrackers.put(id, tracker);
            }
        }
        // Queued hits are dispatched every 30 seconds rather than one at a time.
        mGaInstance.setLocalDispatchPeriod(30);
        return true;
    }

    /**
     * Gate run at the start of every report. It needs init to have set api, and it sends no
     * warning itself; each caller logs its own.
     */
    protected boolean ensureConfiguration() {
        // Settings must be available
        if (api.getUserPreferences() == null)
            return false;

        // Configure if needed
        return isValid(trackingIds) || configure();
    }

    /**
     * Read again for every hit, so a rotation between reports is reflected.
     */
    protected String getOrientation() {
        Configuration configuration = app.getApplicationContext().getResources().getConfiguration();
        // Any other value, including undefined, is reported as "Portrait".
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait";
    }

    /**
     * Must run before any report, because ensureConfiguration, configure and getOrientation use
     * api and app.
     */
    @Override
    public void init(Application application, Tracker api) {
        this.app = application;
        this.api = api;
    }

    /**
     * Sends an event whose action is the dialog outcome, with no label. A value that none of the
     * cases matches is reported as "Unknown".
     */
    @Override
    public void reportAllowLocationDialog(LocationDialogResult locationDialogResult) {

        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportRateApp", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        String label;
        switch (locationDialogResult) {
            case ALLOW_LOCATION:
                label = "Location Dialog Allow Tapped";
                break;
            case DISALLOW_LOCATION:
                label = "Location Dialog Don't Allow Tapped";
                break;
            case CANCELED:
                label = "Location Dialog Canceled Dialog";
                break;
            default:
                label = "Unknown";
                break;
        }

        for (Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker : this.mGaTrackers.entrySet()) {
            String id = tracker.getKey();
            (tracker.getValue()).send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction(label)
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportRateApp", "Reported GoogleAnalytics [" + id + "] location dialog");
        }
    }

    /**
     * Sends a "Comment Screen" event whose label is the block path plus the item title.
     */
    @Override
    public void reportComment(DisplayBlock block, ContentItem item) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportComment", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        // The path is built once, before the loop, and every tracker gets the same label.
        String formattedUrl = formatPageUrl(block, item);

        Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = this.mGaTrackers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker = it.next();
            String id = tracker.getKey();
            com.google.android.gms.analytics.Tracker mGaTracker = tracker.getValue();
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Comment Screen")
                    .setLabel(formattedUrl)
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportComment", "[" + id + "] comment for " + formattedUrl);
        }
    }

    /**
     * Only position decides what is sent; the other two arguments are not read here.
     */
    @Override
    public void reportCustomPageview(String className, Integer tabIdx, Integer position) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportCustomPageview", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        // code303 means a search event; code306 and code304 send Settings screen views; any other
        // value sends nothing.
        if (position == ErrorCodes.code303) {
            // Search type
            String searchQuery = null;
            // The search text is taken from the "q" parameter of the pending block's XML URL. No
            // hit is sent when there is no pending block or the parameter is absent.
            if (((VerveApplication) app).getConfigManager().getPendingBlock() != null) {
                String pushUrl = ((VerveApplication) app).getConfigManager().getPendingBlock().getXmlUrl();
                Uri pageUri = Uri.parse(pushUrl);
                searchQuery = pageUri.getQueryParameter("q");
            }

            if (searchQuery != null) {
                final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
                    String id = trackerNext.getKey();
                    com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCustomDimension(1, getOrientation())
                            .setCategory(EVENT_CATEGORY_UI_ACTION)
                            .setAction("Search")
                            .setLabel(searchQuery)
                            .build());

                    eventLogger.debug("GoogleAnalyticsPageViewHandler-reportCustomPageview", "[" + id + "] search for \"" + searchQuery + "\"");
                }
            }
        } else {
            // Custom Page View type
            String reportingVisibleClassName = null;
            // Maps the two settings positions to fixed screen names; any other position leaves the
            // name null.
            if (position == ErrorCodes.code306) {
                reportingVisibleClassName = "Settings";
            } else if (position == ErrorCodes.code304) {
                reportingVisibleClassName = "Settings / About";
            }

            if (reportingVisibleClassName != null) {
                final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
                    String id = trackerNext.getKey();
                    com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
                    // The screen name set here is put back to null right after the hit. Every
                    // page-view path in this class keeps that pair around its hit.
                    tracker.setScreenName(reportingVisibleClassName);
                    tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(1, getOrientation())
                            .build());
                    tracker.setScreenName(null);

                    eventLogger.debug("GoogleAnalyticsPageViewHandler-reportCustomPageview", "[" + id + "] page view for " + reportingVisibleClassName);
                }
            }
        }
    }

    /**
     * amp picks between the media-viewer and the plain interstitial action; neither one carries a
     * label.
     */
    @Override
    public void reportInterstitialAdRequest(boolean amp) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportInterstitialAdRequest", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_ADS)
                    .setAction(amp ? "Media Viewer Interstitial Ad Request" : "Interstitial Ad Request")
                    .build());

            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportInterstitialAdRequest", "[" + id + "] interstitial ad request");
        }
    }

    /**
     * Sends an action-only event for each tracker.
     */
    @Override
    public void reportLiveStreamingTapped() {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportLiveStreamingTapped", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Live Streaming Button Tap")
                    .build());

            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportLiveStreamingTapped", "[" + id + "] Live Streaming tapped");
        }
    }

    /**
     * Sends a screen view named by the block path with the item title, followed by " / Media",
     * with no caption or page suffix.
     */
    @Override
    public void reportMediaThumbsView(DisplayBlock blockWithGallery, ContentItem block) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportMediaThumbsView", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        String formattedUrl = new StringBuilder(formatPageUrl(blockWithGallery, block)).append(" / Media").toString();

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.setScreenName(formattedUrl);
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, getOrientation())
                    .build());
            tracker.setScreenName(null);

            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportMediaThumbsView", "[" + id + "] page view for " + formattedUrl);
        }
    }

    /**
     * Configuration is checked before any path is built. fromStory picks the story format, which
     * keeps the item title and media caption, over the gallery format, which uses the item caption
     * instead.
     */
    @Override
    public void reportMediaView(DisplayBlock blockWithGallery, ContentItem contentItem, MediaItem mediaItem, boolean fromStory, int position, boolean amp) {
        String formattedUrl;
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportMediaView", "GoogleAnalytics not configured, page reporting disabled");
            return;
        } else if (fromStory) {
            formattedUrl = formatStoryMediaPageUrl(blockWithGallery, contentItem, mediaItem, position);
        } else {
            formattedUrl = formatGalleryMediaPageUrl(blockWithGallery, contentItem, position);
        }

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.setScreenName(formattedUrl);
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, getOrientation())
                    .build());
            tracker.setScreenName(null);

            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportMediaView", "[" + id + "] page view for " + formattedUrl);
        }
    }

    /**
     * Sends an action-only event for each tracker.
     */
    @Override
    public void reportMenuOpen() {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportMenuOpen", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Menu Open")
                    .build());

            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportMenuOpen", "[" + id + "] menu open");
        }
    }

    /**
     * Sends a screen view named by the block path plus the item title; the single and parentBlock
     * arguments are not used in the path.
     */
    @Override
    public void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean single, DisplayBlock parentBlock, AppPreferences.LayoutMode mode) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportPageview", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        String formattedUrl = formatPageUrl(displayBlock, contentItem);

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.setScreenName(formattedUrl);
            HitBuilders.ScreenViewBuilder screenView = new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, getOrientation());
            // Custom dimension 2 carries the layout mode's value, or null when no mode is passed.
            screenView.setCustomDimension(2, mode != null ? mode.getValue() : null);

            tracker.send(screenView.build());
            tracker.setScreenName(null);

            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportPageview", "[" + id + "] page view for " + formattedUrl);
        }
    }

    /**
     * Same pattern as the location-dialog report: the result picks the action, and any other value
     * is reported as "Unknown".
     */
    @Override
    public void reportRateApp(RateAppResult rateAppResult) {

        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportRateApp", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        String label;
        switch (rateAppResult) {
            case POSITIVE:
                label = "Rate app - Yes, rate it - tapped";
                break;
            case NEUTRAL:
                label = "Rate app - Ask Later - tapped";
                break;
            case NEGATIVE:
                label = "Rate app - No, give feedback - tapped";
                break;
            default:
                label = "Unknown";
                break;
        }

        for (Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker : this.mGaTrackers.entrySet()) {
            String id = tracker.getKey();
            (tracker.getValue()).send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction(label)
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportRateApp", "Reported GoogleAnalytics [" + id + "] rate app");
        }
    }

    /**
     * The label uses the gallery format from the item caption and position; the media item is not
     * used.
     */
    @Override
    public void reportSavePhoto(DisplayBlock blockWithGallery, ContentItem contentItem, MediaItem mediaItem, int position) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportSavePhoto", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        String formattedUrl = formatGalleryMediaPageUrl(blockWithGallery, contentItem, position);

        Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = this.mGaTrackers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker = it.next();
            String id = tracker.getKey();
            com.google.android.gms.analytics.Tracker mGaTracker = tracker.getValue();
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Save Photo")
                    .setLabel(formattedUrl)
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportSavePhoto", "[" + id + "] save photo for " + formattedUrl);
        }
    }

    /**
     * The label is the block path plus the item title, in the same format as page views.
     */
    @Override
    public void reportSaveStory(DisplayBlock blockWithGallery, ContentItem contentItem) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportSaveStory", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        final String formattedUrl = formatPageUrl(blockWithGallery, contentItem);

        Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = this.mGaTrackers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker = it.next();
            String id = tracker.getKey();
            com.google.android.gms.analytics.Tracker mGaTracker = tracker.getValue();
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Save Story")
                    .setLabel(formattedUrl)
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportSaveStory", "[" + id + "] save story for " + formattedUrl);
        }
    }

    /**
     * The label uses the same gallery format as saved photos, built from the item caption and
     * position.
     */
    @Override
    public void reportSaveVideo(DisplayBlock blockWithGallery, ContentItem contentItem, int position) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportSaveVideo", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        String formattedUrl = formatGalleryMediaPageUrl(blockWithGallery, contentItem, position);

        Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = this.mGaTrackers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker = it.next();
            String id = tracker.getKey();
            com.google.android.gms.analytics.Tracker mGaTracker = tracker.getValue();
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Save Video")
                    .setLabel(formattedUrl)
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportSaveVideo", "[" + id + "] save video for " + formattedUrl);
        }
    }

    /**
     * AppUtils.isVideoBlock picks both the action and the label format; shareType appears only in
     * the debug log.
     */
    @Override
    public void reportShare(DisplayBlock blockWithGallery, ContentItem contentItem, String shareType) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportShare", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        String action;
        final boolean isVideo = AppUtils.isVideoBlock(contentItem, blockWithGallery);

        if (isVideo) {
            action = "Share Video";
        } else {
            action = "Share Story";
        }

        String formattedUrl;
        if (isVideo) {
            // Page 0 is passed, so a video label always has a page number: the caption "Clip"
            // gives "... / 0 - Clip".
            formattedUrl = formatGalleryMediaPageUrl(blockWithGallery, contentItem, 0);
        } else {
            formattedUrl = formatPageUrl(blockWithGallery, contentItem);
        }

        Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = this.mGaTrackers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker = it.next();
            String id = tracker.getKey();
            com.google.android.gms.analytics.Tracker mGaTracker = tracker.getValue();
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction(action)
                    .setLabel(formattedUrl)
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportShare", "[" + id + "] share:" + shareType + " for " + formattedUrl);
        }
    }

    @Override
    public void reportSplashAdRequest() {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportSplashAdRequest", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_ADS)
                    .setAction("Splash Ad Request")
                    .build());

            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportSplashAdRequest", "[" + id + "] splash ad request");
        }
    }

    /**
     * Sends a screen view only when item is null, so the name is just the block path; the url and
     * parentBlock arguments are not used.
     */
    @Override
    public void reportStaticLink(DisplayBlock block, ContentItem item, String url, DisplayBlock parentBlock) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportStaticLink", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }
        if (item != null) {
            return;
        }
        String formattedUrl = formatPageUrl(block, item);

        Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = this.mGaTrackers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker = it.next();
            String id = tracker.getKey();
            com.google.android.gms.analytics.Tracker mGaTracker = tracker.getValue();
            mGaTracker.setScreenName(formattedUrl);
            mGaTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, getOrientation())
                    .build());
            mGaTracker.setScreenName(null);
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportStaticLink", "[" + id + "] static link page view for " + formattedUrl);
        }
    }

    /**
     * Sends nothing for a null item; otherwise the label is the item's link.
     */
    @Override
    public void reportTappingBreakingNewsBar(DisplayBlock blockWithGallery, ContentItem item) {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportTappingBreakingNewsBar", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }
        if (item == null) {
            return;
        }
        for (Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker : this.mGaTrackers.entrySet()) {
            String id = tracker.getKey();
            (tracker.getValue()).send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Breaking News Ticker Tap")
                    .setLabel(item.getLink())
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportTappingBreakingNewsBar",
                    "[" + id + "] Breaking News tap");
        }
    }

    /**
     * Sends an action-only event for each tracker.
     */
    @Override
    public void reportTappingPushNotification() {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportTappingPushNotification", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        final Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = mGaTrackers.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, com.google.android.gms.analytics.Tracker> trackerNext = it.next();
            String id = trackerNext.getKey();
            com.google.android.gms.analytics.Tracker tracker = trackerNext.getValue();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Push Notification Tap")
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportTappingPushNotification", "[" + id + "] push notify tap");
        }
    }

    /**
     * Only VIDEO_START sends a hit; every other event returns after the configuration check.
     */
    @Override
    public void reportVideoPlay(String screenName, DisplayBlock blockWithGallery, ContentItem contentItem, MediaItem mediaItem, boolean fromStory, int position, VideoPlayEvent action) {
        String url = screenName;
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportVideoPlay", "GoogleAnalytics not configured, page reporting disabled");
            return;
        } else if (action != VideoPlayEvent.VIDEO_START) {
            return;
        } else {
            // Without a block, the label is the caller's screenName; with one, it uses the same
            // story or gallery format as reportMediaView.
            if (blockWithGallery != null) {
                url = fromStory ? formatStoryMediaPageUrl(blockWithGallery, contentItem, mediaItem, position) : formatGalleryMediaPageUrl(blockWithGallery, contentItem, position);
            }

            Iterator<Map.Entry<String, com.google.android.gms.analytics.Tracker>> it = this.mGaTrackers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker = it.next();
                String id = tracker.getKey();
                com.google.android.gms.analytics.Tracker mGaTracker = tracker.getValue();
                mGaTracker.send(new HitBuilders.EventBuilder()
                        .setCustomDimension(1, getOrientation())
                        .setCategory(EVENT_CATEGORY_VIDEO)
                        .setAction("Video play")
                        .setLabel(url)
                        .build());
                eventLogger.debug("GoogleAnalyticsPageViewHandler-reportVideoPlay", "[" + id + "] video view for " + url);
            }
        }
    }

    /**
     * Sends an action-only event for each tracker.
     */
    @Override
    public void reportWeatherIconTapped() {
        if (!ensureConfiguration()) {
            eventLogger.warning("GoogleAnalyticsPageViewHandler-reportWeatherIconTapped", "GoogleAnalytics not configured, page reporting disabled");
            return;
        }

        for (Map.Entry<String, com.google.android.gms.analytics.Tracker> tracker : this.mGaTrackers.entrySet()) {
            String id = tracker.getKey();
            (tracker.getValue()).send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getOrientation())
                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                    .setAction("Weather Button Tap")
                    .build());
            eventLogger.debug("GoogleAnalyticsPageViewHandler-reportWeatherIconTapped",
                    "[" + id + "] Weather Icon tapped");
        }
    }

    /**
     * Drops the IDs and trackers so the next report runs configure again; the block index is left
     * as it is.
     */
    @Override
    public void reset() {
        this.trackingIds = null;
        this.mGaInstance = null;
        this.mGaTrackers.clear();
    }

    /**
     * Replaces the whole index with the blocks of the new tree, so blocks that are no longer
     * present stop showing up in paths.
     */
    @Override
    public void setHierarchy(DisplayBlock rootBlock) {
        this.displayBlocks.clear();
        fill(rootBlock);
    }
}
