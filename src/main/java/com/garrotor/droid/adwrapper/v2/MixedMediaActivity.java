/*
 * Shows a swipeable full-screen gallery of photo and video items, each page drawn from an HTML
 * template in a WebView. onAfterCreate loads a cached block through the cache id in the intent and
 * picks a mode from the block type. It then fills items with either one content item's media
 * (mediaPosition extra) or the block's content items; the static intent builders register that
 * cache entry first. Page changes flow through onPageSelected into control updates, a delayed
 * access check and a view report, while the save and remove buttons change saved state through the
 * config manager. currentPage, items and the mode flags are shared by the adapter, the buttons,
 * the login callbacks and video playback.
 */
package com.garrotor.droid.adwrapper.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.MediaListListener;
import com.garrotor.capi.ResultCallback;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.TransparentPanel;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.managers.ManagedBlock;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.paywall.LoginListener;
import com.garrotor.droid.foxwogx.v2.paywall.LoginProvider;
import com.garrotor.droid.foxwogx.v2.paywall.LoginSession;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Displays photo/video media items.
 * 
 * Allowed extras:
 * <ul>
 * <li><code>position</code>: the zero-based index of the first media
 * item to show.</li>
 * <li><code>ContentApiManager.VerveActivityCacheId</code>: the ContentApiManager
 * cache key to locate the content list to show.</li>
 * </ul>
 */
public class MixedMediaActivity extends BaseActivity implements LoginListener {
    /**
     * Keys for the video fields and the startup-play flag in the saved instance state;
     * START_VIDEO_PLAY_KEY also names the intent extra that createVideoIntent sets.
     */
    private static final String VIDEO_URL_KEY = "MixedMediaActivity.VideoUrl";
    private static final String VIDEO_TITLE_KEY = "MixedMediaActivity.VideoTitle";
    private static final String VIDEO_MIME_TYPE_KEY = "MixedMediaActivity.VideoMimeType";
    private static final String VIDEO_CAPTION_KEY = "MixedMediaActivity.VideoCaption";
    private static final String START_VIDEO_PLAY_KEY = "MixedMediaActivity.StartVideoPlay";
    private static final String STARTUP_VIDEO_ALREADY_PLAYED_KEY = "MixedMediaActivity.StartupVideoAlreadyPlayed";
    /**
     * Delay in milliseconds before scheduleLoad runs an access check, so a check fires only for a
     * page that stays selected that long.
     */
    private static final int DELAY_MS = 500;

    /**
     * Zero-based index of the page shown; filterItems shifts it, onPageSelected updates it, and
     * most actions read items at this index.
     */
    private int currentPage;
    /**
     * Parent content item when the pages are its media items; null in small-gallery mode and
     * saved-photos mode, where media-item reporting and playback skip.
     */
    private ContentItem contentItem;
    /**
     * Holds ContentItem objects when opened from the small gallery, or MediaItem objects when
     * opened on one content item's media, so the code branches on instanceof.
     */
    private List<Object> items;
    private int screenWidth;
    private int screenHeight;
    /**
     * Width divided by height of the activity area, compared against each image's aspect ratio in
     * getTargetSize.
     */
    private double screenRatio;
    /**
     * Set by playCurrentVideo right before playVideo and kept across recreation through
     * onAfterSave and onAfterRestore.
     */
    private String videoTitle;
    private String videoUrl;
    private String videoMimeType;
    private String videoCaption;
    /**
     * Read once from the intent; together with startupVideoAlreadyPlayed it makes applyResumeState
     * start playback only on the first resume.
     */
    private boolean autoPlayVideo;
    private boolean startupVideoAlreadyPlayed;
    /**
     * Mode flags from the block type; at most one is set, and when none is, saving, removing and
     * the login check do nothing.
     */
    private boolean isPhotoBlock = false;
    private boolean isVideoBlock = false;

    private boolean isSavedPhotos = false;
    private boolean isSavedVideos = false;
    private ViewPager galleryPager;
    private TextView pageCounter;
    private Button saveButton;
    private Button removeButton;
    private DisplayBlock displayBlock;
    private ManagedBlock cacheManager;

    /**
     * Lets only the first instantiation of the starting page keep its controls panel; every other
     * page starts with it hidden.
     */
    private boolean firstPageLoad = true;

    // back button, gallery controls, and caption visibility
    private boolean controlsVisible = true;

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        // set up the layout
        setContentView(R.layout.mixed_media_activity);
        autoPlayVideo = getIntent().getBooleanExtra(START_VIDEO_PLAY_KEY, false);
        // grab the data
        cacheManager = new ManagedBlock() {

            @Override
            public String getCacheId() {

                return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
            }
        };

        // The screen fields must be filled before any page or save call reaches getTargetSize.
        measureScreen();
        displayBlock = cacheManager.load().getBlock();

        // The first matching substring wins, so the order of these checks decides the mode of a
        // type that contains more than one of them.
        if (displayBlock.getType().contains("savedPhotos")) {
            isSavedPhotos = true;
        } else if (displayBlock.getType().contains("savedVideos")) {
            isSavedVideos = true;
        } else if (displayBlock.getType().contains("photo")) {
            isPhotoBlock = true;
        } else if (displayBlock.getType().contains("video")) {
            isVideoBlock = true;
        }

        // Pop-up launch: currentPage starts as the requested media index and filterItems may shift
        // it down; the pages become the media items of the first remaining content item.
        if (getIntent().hasExtra("mediaPosition")) {
            // FROM PHOTO POP-UP
            currentPage = getIntent().getIntExtra("mediaPosition", 0);
            contentItem = filterItems(cacheManager.load().getItems()).get(0);
            items = new ArrayList<>();
            items.addAll(contentItem.getMediaItems());

            // Saved photos drop the parent, so loadMedia and playVideo do not attribute these
            // media items to a content item.
            if (isSavedPhotos) {
                contentItem = null;
            }
        } else {
            // FROM SMALL GALLERY
            contentItem = null;
            items = new ArrayList<>();
            // Small-gallery launch: the position is set before filterItems so it can be shifted
            // for the items the filter takes out.
            currentPage = getIntent().getIntExtra("position", 0);
            List<ContentItem> allFromGallery = filterItems(cacheManager.load().getItems());
            items.addAll(allFromGallery);
        }

        CssImageButton backBtn = (CssImageButton) findViewById(R.id.button_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        pageCounter = (TextView) findViewById(R.id.textCenter);// pager
        // One-based counter through the page_of_total format, e.g. currentPage 0 of 5 items shows
        // page 1 of 5.
        pageCounter.setText(String.format(getString(R.string.page_of_total), currentPage + 1, items.size()));

        saveButton = (Button) findViewById(R.id.button_image_save);// save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCurrentItem();
            }
        });
        removeButton = (Button) findViewById(R.id.button_image_remove);// remove button
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCurrentItem();
            }
        });

        galleryPager = (ViewPager) findViewById(R.id.gallery_pager);
        galleryPager.setAdapter(new GalleryAdapter());
        // The starting page is set before the listener is added, so it does not pass through
        // onPageSelected; applyResumeState runs the access check and the report for it instead.
        galleryPager.setCurrentItem(currentPage);

        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // Controls hide while a swipe drags or settles and come back when the pager rests,
                // unless the user hid them by tapping.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setControlsVisibility(ControlsState.SHOW);
                } else {
                    setControlsVisibility(ControlsState.HIDE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated first because setControlsVisibility, playback and the
                // login callbacks read it rather than the position argument.
                currentPage = position;
                updatePageControls(position);
                // scheduleLoad delays the access check, while loadMedia reports the view at once,
                // with explicit true for a page the user moved to.
                scheduleLoad(items.get(position));
                loadMedia(items.get(position), position + 1, true);
                VerveApplication.getInstance().getConfigManager().openBlock(displayBlock, MixedMediaActivity.this);

                VerveLogger.log("galleryPager - onPageSelected - position:" + position);
            }
        });

        // handler and loginSession are created only when login applies; scheduleLoad and
        // applyTransitionAnimation check needsLogin before using them.
        needsLogin = setupOverlay();

        if (needsLogin) {
            initLogin(VerveApplication.getInstance().getConfigManager().getUserPreferences());
        }
    }

    @Override
    protected void applyResumeState(boolean wasDestroyed) {
        super.applyResumeState(wasDestroyed);

        // Clears the flag that pauseAdPreview sets, so onLoginRequired acts again.
        isPaused = false;

        // Access is checked again on every resume for the page shown.
        scheduleLoad(items.get(currentPage));

        // The view report and openBlock run only when wasDestroyed is false, with explicit false
        // since no page change caused them.
        if (!wasDestroyed) {
            loadMedia(items.get(currentPage), currentPage + 1, false);
            VerveApplication.getInstance().getConfigManager().openBlock(displayBlock, MixedMediaActivity.this);

        }

        // The flag is set before playback and restored from saved state, so a recreated activity
        // does not start the video a second time.
        if (autoPlayVideo && !startupVideoAlreadyPlayed) {
            startupVideoAlreadyPlayed = true;
            playCurrentVideo();
        }
    }

    private void measureScreen() {

        screenWidth = VerveUtils.getActivityScreenWidth(this);
        screenHeight = VerveUtils.getActivityContentHeight(this);
        // Example: a 1080 by 1920 area gives a ratio of 0.5625.
        screenRatio = (double) screenWidth / (double) screenHeight;
    }

    /**
     * Clears the saved state of the current page's item; in the saved modes it also takes the page
     * out of the pager, while other modes keep the page and only swap the buttons.
     */
    private void removeCurrentItem() {
        int position = currentPage;
        Object itemAtPosition = items.get(position);
        if (isPhotoBlock || isSavedPhotos) {
            // photos
            MediaItem photoItem;
            // In saved-photos mode a page may be a content item, whose first media item carries
            // the saved flag, or the media item itself.
            if (itemAtPosition instanceof ContentItem) {
                photoItem = ((ContentItem) itemAtPosition).getMediaItems().get(0);
            } else {
                photoItem = (MediaItem) itemAtPosition;
            }

            // isReady serves as a photo's saved flag; clearing it makes updatePageControls offer
            // saving again.
            if (photoItem.isReady()) {
                VerveLogger.log("remove image - position:" + position);
                VerveApplication.getInstance().getConfigManager().removeSavedPhoto(photoItem);
                photoItem.setReady(false);
            }

        } else if (isVideoBlock || isSavedVideos) {
            // videos
            ContentItem blockItem = (ContentItem) itemAtPosition;

            // isFeatured serves as a video's saved flag, set and cleared in step with the config
            // manager's saved list.
            if (blockItem.isFeatured()) {
                VerveLogger.log("remove video - position:" + position);
                VerveApplication.getInstance().getConfigManager().removeSavedItem(blockItem, true);
                blockItem.setFeatured(false);
            }
        }
        if (isSavedPhotos || isSavedVideos) {
            // getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page
            // and the page tags match the new indices.
            items.remove(position);
            galleryPager.getAdapter().notifyDataSetChanged();
            // Removing the last remaining item closes the activity; the return skips control
            // updates on an empty list.
            if (items.size() == 0) {
                finish();
                return;
            }
            // A position equal to the new size means the removed item was the last page; both
            // branches only log.
            if (position == items.size()) {
                VerveLogger.log("galleryPager - after remove - moved to previous position:" + currentPage);
            } else {
                VerveLogger.log("galleryPager - after remove - stayed at current position:" + currentPage);
            }
            setControlsVisibility(ControlsState.SHOW);
        }
        updatePageControls(currentPage);
    }

    /**
     * Shows the page counter, and the save or the remove button for the item at the position: a
     * photo is saved once ready, a video once featured. The saved modes show only the remove button.
     */
    private void updatePageControls(int position) {
        pageCounter.setText(String.format(getString(R.string.page_of_total), position + 1, items.size()));
        // Falls back when the position is past the end, the mode is not a plain photo or video
        // block, or the page is a media item; save then hides and remove shows only in a saved
        // mode at a valid position.
        if (position >= items.size() || !(isPhotoBlock || isVideoBlock) || !(items.get(position) instanceof ContentItem)) {
            saveButton.setVisibility(View.GONE);
            removeButton.setVisibility(position < items.size() && (isSavedPhotos || isSavedVideos) ? View.VISIBLE : View.GONE);
            return;
        }
        ContentItem blockItem = (ContentItem) items.get(position);
        // Photo blocks read the first media item's ready flag, video blocks the item's featured
        // flag.
        boolean saved = isPhotoBlock ? blockItem.getMediaItems().get(0).isReady() : blockItem.isFeatured();
        saveButton.setVisibility(saved ? View.GONE : View.VISIBLE);
        removeButton.setVisibility(saved ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the current page's item if it is not saved yet, then refreshes the buttons;
     * updatePageControls shows the save button only for content-item pages in photo or video
     * blocks, which the casts below rely on.
     */
    private void saveCurrentItem() {
        int position = currentPage;
        Object itemAtPosition = items.get(position);
        if (isPhotoBlock) {
            ContentItem blockItem = (ContentItem) itemAtPosition;
            MediaItem photoItem = blockItem.getMediaItems().get(0);
            // The caption is copied from the content item's plain text before saving, so the
            // stored photo carries it.
            photoItem.setCaption(blockItem.getPlainText());

            if (!photoItem.isReady()) {
                VerveLogger.log("save image - position:" + position);
                // Example: on a 1080 by 1920 screen a 4000 by 3000 photo is saved with target
                // width 1080 and height 0.
                MediaSize targetSize = getTargetSize(photoItem);

                VerveApplication.getInstance().getConfigManager()
                        .savePhoto(photoItem, VerveUtils.getThumbnailHeight(), VerveUtils.getThumbnailWidth(),
                                targetSize.getWidth(), targetSize.getHeight());
                // Marked saved right after the call so the buttons swap at once; bindPreview later
                // sets this flag again from checkPhotoSaved.
                photoItem.setReady(true);
                // Save reports, like view reports, use one-based positions.
                VerveApplication.getInstance().getConfigManager().reportSavePhoto(displayBlock, blockItem, photoItem, position + 1);
            }

        } else if (isVideoBlock) {
            ContentItem blockItem = (ContentItem) itemAtPosition;
            if (!blockItem.isFeatured()) {
                VerveLogger.log("save video - position:" + position);

                VerveApplication.getInstance().getConfigManager().addSavedItem(blockItem, true);
                blockItem.setFeatured(true);
                VerveApplication.getInstance().getConfigManager().reportSaveVideo(displayBlock, blockItem, position + 1);

            }
        }
        updatePageControls(currentPage);
    }

    /**
     * Launches the player with the video fields set by playCurrentVideo or restored from saved
     * state; a null URL only logs a warning.
     */
    private void playVideo() {
        if (videoUrl == null) {
            VerveLogger.warnMessage("Cannot play video - url:" + videoUrl);
            return;
        }

        VerveLogger.log("Video trying to play: " + videoUrl);

        try {

            Object itemAtPosition = items.get(currentPage);

            // Content-item pages pass the item and its first media item; media-item pages need the
            // parent contentItem and launch nothing without it. The last argument differs between
            // the two cases.
            if (itemAtPosition instanceof ContentItem) {

                VerveUtils.launchVideoPlayer(new VideoPlayerParams(videoTitle, videoUrl, videoCaption, videoMimeType), this, displayBlock,
                        (ContentItem) itemAtPosition, ((ContentItem) itemAtPosition).getMediaItems().get(0), currentPage + 1, false);
            } else {
                if (contentItem != null) {
                    VerveUtils.launchVideoPlayer(new VideoPlayerParams(videoTitle, videoUrl, videoCaption, videoMimeType), this, displayBlock,
                            contentItem, (MediaItem) itemAtPosition, currentPage + 1, true);
                }
            }
        } catch (Exception e) {
            // Any exception from launching goes to handleVideoError with the URL that was tried.
            handleVideoError(e, videoUrl);
        }
    }

    @Override
    protected void onDestroyExtra() {
        super.onDestroyExtra();

        // Clearing only when finishing keeps the cached block for a recreated instance, which
        // loads it again through the same cache id.
        if (isFinishing()) {
            cacheManager.clear();
        }

        // Cancels pending access checks and releases the login session when login applies.
        applyTransitionAnimation();

    }

    @Override
    protected void pauseAdPreview() {
        super.pauseAdPreview();
        // While paused, onLoginRequired ignores requests until applyResumeState clears the flag.
        isPaused = true;

    }

    @Override
    protected void onAfterRestore(Bundle savedInstanceState) {
        super.onAfterRestore(savedInstanceState);

        if (savedInstanceState != null) {
            videoTitle = savedInstanceState.getString(VIDEO_TITLE_KEY);
            videoUrl = savedInstanceState.getString(VIDEO_URL_KEY);
            videoMimeType = savedInstanceState.getString(VIDEO_MIME_TYPE_KEY);
            videoCaption = savedInstanceState.getString(VIDEO_CAPTION_KEY);

            // Restoring this flag keeps autoplay from repeating after recreation.
            startupVideoAlreadyPlayed = savedInstanceState.getBoolean(STARTUP_VIDEO_ALREADY_PLAYED_KEY);
        }
    }

    @Override
    protected void onAfterSave(Bundle outState) {
        super.onAfterSave(outState);

        outState.putString(VIDEO_TITLE_KEY, videoTitle);
        outState.putString(VIDEO_URL_KEY, videoUrl);
        outState.putString(VIDEO_MIME_TYPE_KEY, videoMimeType);
        outState.putString(VIDEO_CAPTION_KEY, videoCaption);

        outState.putBoolean(STARTUP_VIDEO_ALREADY_PLAYED_KEY, startupVideoAlreadyPlayed);
    }

    /**
     * Handles links inside each page's preview HTML: no link navigates, the play marker starts
     * playback, and a finished load hides the page's progress view.
     */
    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true for every URL keeps the WebView on the template; only a URL
            // containing the play marker has an effect.
            if (url.contains("http://playvideo")) {
                playCurrentVideo();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                // The progress view is looked up in the WebView's parent, the inflated page
                // layout.
                View progressBar = ((View) parent).findViewById(R.id.progressContainer);

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Finds a playable media item for the current page and fills the video fields before
     * playVideo; when none is found it lists the candidate URLs in an alert.
     */
    private void playCurrentVideo() {
        final Object itemAtPosition = items.get(currentPage);
        final boolean isContentItem = itemAtPosition instanceof ContentItem;
        MediaItem videoMediaItem;
        if (isContentItem) {
            videoMediaItem = VerveUtils.getVideoMediaItem(this, itemAtPosition);
        } else {
            videoMediaItem = VerveUtils.getVideoMediaItem(this, itemAtPosition);
        }
        // A null result means none of the item's formats is supported.
        if (videoMediaItem == null) {
            StringBuilder dialogMessageBuilder = new StringBuilder(
                    getString(R.string.error_no_supported_media_formats_available));

            if (isContentItem) {
                // Appends each media URL and each of its child URLs after a blank line, so the
                // alert shows every candidate that was passed over.
                for (MediaItem mediaItem : ((ContentItem) itemAtPosition).getMediaItems()) {
                    dialogMessageBuilder.append("\n\n");
                    dialogMessageBuilder.append(mediaItem.getUrl());
                    for (MediaItem child : mediaItem.getChildren()) {
                        dialogMessageBuilder.append("\n\n");
                        dialogMessageBuilder.append(child.getUrl());
                    }
                }
            } else {
                MediaItem mediaItem = (MediaItem) itemAtPosition;
                dialogMessageBuilder.append("\n\n");
                dialogMessageBuilder.append(mediaItem.getUrl());
                for (MediaItem child : mediaItem.getChildren()) {
                    dialogMessageBuilder.append("\n\n");
                    dialogMessageBuilder.append(child.getUrl());
                }
            }
            VerveUtils.showAlertDialog(
                    getResources().getString(R.string.error_unable_to_play), dialogMessageBuilder.toString(),
                    this);
        } else {
            videoUrl = videoMediaItem.getUrl();
            // The title comes from the page's content item, else from the parent, and is null when
            // there is no parent.
            videoTitle = isContentItem ? ((ContentItem) itemAtPosition).getTitle()
                    : ((contentItem == null) ? null : contentItem.getTitle());
            videoMimeType = videoMediaItem.getMediaType();
            videoCaption = videoMediaItem.getCaption();
            playVideo();
        }
    }

    /**
     * Builds one WebView page per item; pages are tagged by index so setControlsVisibility can
     * find the current one, and the adapter saves no state.
     */
    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public Object instantiateItem(ViewGroup container, final int position) {
            VerveLogger.log("galleryPager - instantiateItem - position:" + position);
            // Inflated without a parent; container.addView at the end attaches it.
            View view = getLayoutInflater().inflate(R.layout.mixed_media_item, null);
            final WebView webView = (WebView) view.findViewById(R.id.webView);

            VerveUtils.configureWebView(webView);

            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.appv2_gallery_background));

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new PageClient());
            final LinearLayout controls = (TransparentPanel) view.findViewById(R.id.popup_window);
            // The controls panel starts visible only on the first load of the starting page, and
            // only if the user has not hidden it.
            if (currentPage == position && firstPageLoad) {// Show controls only at first image page load
                firstPageLoad = false;
                if (!controlsVisible) {
                    controls.setVisibility(View.GONE);
                }
            } else {
                controls.setVisibility(View.GONE);
            }

            final TextView txtcaption = (TextView) view.findViewById(R.id.txtcaption);
            int size = AppPreferences.getInstance().getFontSize().getWebFontSize();
            // When the chosen web font size equals that of FontSize.VALUES[1], the caption uses 18
            // dip; any other size is used as is.
            txtcaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    size == AppPreferences.FontSize.VALUES[1].getWebFontSize() ? 18 : size);

            String caption = getCaptionAt(position);

            txtcaption.setText(caption);

            if (!TextUtils.isEmpty(caption)) {
                // Returning false leaves the touch to the WebView so it still scrolls and follows
                // links; only a finger lift toggles the controls.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            setControlsVisibility(ControlsState.SHOW_OR_HIDE);
                        }
                        return false;
                    }
                });

                txtcaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setControlsVisibility(ControlsState.SHOW_OR_HIDE);
                    }
                });
            } else {
                setControlsVisibility(ControlsState.HIDE);
            }

            fetchPreview(webView, controls, position);

            // This tag is how setControlsVisibility finds the page for currentPage among the
            // pager's children.
            view.setTag("image_" + position);
            container.addView(view);

            return view;
        }

        /**
         * For saved photos, first asks for the local file of the image at the target size and
         * binds the preview from the callback; other modes bind at once with no file.
         */
        private void fetchPreview(final WebView webView, final View controls, final int position) {
            if (isSavedPhotos) {
                final Object itemAtPosition = items.get(position);
                final MediaItem photoItem = itemAtPosition instanceof ContentItem ? ((ContentItem) itemAtPosition).getMediaItems().get(0)
                        : (MediaItem) itemAtPosition;
                final MediaSize targetSize = getTargetSize(photoItem);

                VerveApplication.getInstance().getConfigManager().loadImagePath(new MediaListListener() {
                    @Override
                    public void onError(Exception e) {
                        // An error falls back to binding without a file, which uses the remote
                        // sized URL.
                        bindPreview(webView, controls, position, null);
                    }

                    @Override
                    public void onFailure(ContentError contentError) {}

                    @Override
                    public void onTitle(String title) {
                        bindPreview(webView, controls, position, title);
                    }

                    @Override
                    public void onMediaList(List<MediaItem> mediaItemList) {}
                }, photoItem.getUrl(), targetSize.getWidth(), targetSize.getHeight());

            } else {
                bindPreview(webView, controls, position, null);
            }
        }

        /**
         * Fills the preview template, loads it, then refreshes the item's saved flag through
         * checkPhotoSaved.
         */
        private void bindPreview(final WebView webView, final View controls, final int position, String fileName) {
            Object itemAtPosition = items.get(position);
            final MediaItem photoItem = itemAtPosition instanceof ContentItem ? ((ContentItem) itemAtPosition).getMediaItems().get(0)
                    : (MediaItem) itemAtPosition;
            String baseHtml = VerveUtils.readAssetText("v2_image_preview.html");
            String previewHtml;
            // ###ISVIDEO### gets none for image types and block for anything else; non-image items
            // use their thumbnail URL instead of the media URL.
            if (photoItem.getMediaType().startsWith("image/")) {
                String isVideoStyle = baseHtml.replace("###ISVIDEO###", "none");
                String mediaUrl;
                if (isSavedPhotos && fileName != null) {
                    previewHtml = isVideoStyle.replace("###PHOTOURL###", "file://" + fileName);
                } else {
                    mediaUrl = buildMediaUrl(photoItem, false);
                    // With no URL the ###PHOTOURL### placeholder stays in the HTML unchanged.
                    previewHtml = mediaUrl != null ? isVideoStyle.replace("###PHOTOURL###", mediaUrl) : isVideoStyle;
                }
            } else {
                String isVideoStyle = baseHtml.replace("###ISVIDEO###", "block");
                String mediaUrl;
                if (isSavedPhotos && fileName != null) {
                    previewHtml = isVideoStyle.replace("###PHOTOURL###", "file://" + fileName);
                } else {
                    mediaUrl = buildMediaUrl(photoItem, true);
                    previewHtml = mediaUrl != null ? isVideoStyle.replace("###PHOTOURL###", mediaUrl) : isVideoStyle;
                }

            }
            webView.loadDataWithBaseURL(getString(R.string.template_base_url), previewHtml, "text/html",
                    "utf-8", null);
            VerveApplication.getInstance().getConfigManager().checkPhotoSaved(new ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    photoItem.setReady(success);

                    // By the time the callback reports, another page may be showing, so the
                    // buttons are refreshed only if this page is still current.
                    if (currentPage == position) {
                        updatePageControls(currentPage);
                    }
                }
            }, photoItem.getUrl());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, since instantiateItem returns the view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            VerveLogger.log("galleryPager - destroyItem - position:" + position);

            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is kept; pages are rebuilt from items.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, which
            // removeCurrentItem relies on to reindex pages.
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(ViewGroup container) {}

        @Override
        public void finishUpdate(ViewGroup container) {}

    }

    /**
     * Target size for an image; a zero side means no limit on that side, and getTargetSize sets at
     * most one side.
     */
    private static class MediaSize {
        private int width;
        private int height;

        public MediaSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    private boolean isPaused = false;
    private boolean needsLogin;
    private Handler handler;
    private LoginSession loginSession;

    @Override
    public void onLoginRequired() {
        // Requests while paused are dropped; the access check on the next resume can raise them
        // again.
        if (isPaused) {
            return;
        }

        switch (loginSession.getLoginAction()) {
            case USE_LOGIN:
                loginSession.requestLogin(this);
                return;
            case USE_LOGIN_INTENT:
                // Request code 1500 ties the result back to handleActivityResult.
                startActivityForResult(loginSession.getLoginIntent(), 1500);
                return;
            default:
                // Any other login action does nothing.
                break;
        }
    }

    @Override
    public void onLoginSucceeded() {
        // Runs the delayed access check again for the page shown.
        scheduleLoad(items.get(currentPage));
    }

    @Override
    public void onLoginFailed(Exception e) {
        finish();
    }

    @Override
    public void onAccessGranted() {}

    @Override
    public void onLoginError(Exception e) {
        // A login error prompts again through the same path.
        onLoginRequired();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK or canceled are ignored.
        if (requestCode == 1500) {
            if (resultCode == Activity.RESULT_OK) {
                onLoginSucceeded();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onLoginFailed(new IllegalStateException("login failed"));
            }
        }
    }

    private boolean setupOverlay() {
        // Login applies only to plain photo or video blocks, and only when LoginProvider reports
        // the matching access.
        return isPhotoBlock && LoginProvider.canAccessPhotos() || isVideoBlock && LoginProvider.canAccessVideos();
    }

    private void initLogin(final UserPreferences settings) {
        // The handler uses the calling thread's looper and runs the delayed access checks posted
        // by scheduleLoad.
        handler = new Handler();
        loginSession = LoginProvider.getSession();
        loginSession.attach(this);

    }

    private void applyTransitionAnimation() {
        // The handler and session exist only when needsLogin is true.
        if (needsLogin) {
            handler.removeCallbacksAndMessages(null);
            loginSession.release();
        }
    }

    /**
     * Each call cancels any pending check and posts a new one DELAY_MS later, so swiping across
     * three pages within 500 ms leaves only the check for the last page. Media-item pages and
     * blocks without login go straight to onAccessGranted, which does nothing here.
     */
    private void scheduleLoad(final Object item) {
        // login tracking only for block items, not individual media items
        final ContentItem blockItem = item instanceof ContentItem ? (ContentItem) item : null;

        if (needsLogin && blockItem != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginSession.checkAccess(displayBlock, blockItem, MixedMediaActivity.this);
                }
            }, DELAY_MS);
        } else {
            onAccessGranted();
        }
    }

    /**
     * @param item
     *            the content item or media item being viewed
     * @param mediaNumber
     *            the one-based position of the media
     */
    private void loadMedia(Object item, int mediaNumber, boolean explicit) {
        // Content items report their first media item with false; media items report with true and
        // need the parent, otherwise nothing is reported.
        if (item instanceof ContentItem) {
            VerveApplication.getInstance().getConfigManager().reportMediaView(displayBlock, (ContentItem) item,
                    ((ContentItem) item).getMediaItems().get(0), false, mediaNumber, explicit);
        } else {
            if (contentItem != null) {
                VerveApplication.getInstance().getConfigManager().reportMediaView(displayBlock, contentItem, (MediaItem) item, true,
                        mediaNumber, explicit);
            }
        }

    }

    /**
     * Fits an image to the screen on one side: an aspect narrower than the screen fixes the
     * height, otherwise the width. On a 1080 by 1920 screen (0.5625), a 1000 by 3000 image (0.333)
     * gets height 1920 and a 4000 by 3000 image gets width 1080; unknown sizes give 0 by 0.
     */
    private MediaSize getTargetSize(MediaItem item) {
        int fullImageWidth = item.getWidth();
        int fullImageHeight = item.getHeight();
        int width = 0, height = 0;

        if (fullImageWidth > 0 && fullImageHeight > 0) {
            // Relies on measureScreen having filled the screen fields first. A zero screen height
            // makes screenRatio infinite, so every sized image takes the height branch.
            if ((double) fullImageWidth / (double) fullImageHeight < screenRatio) {
                height = screenHeight;
            } else {
                width = screenWidth;
            }
        }

        return new MediaSize(width, height);
    }

    /**
     * Appends the target size as query parameters, e.g. "a.jpg" with width 1080 becomes
     * "a.jpg?width=1080" and "a.jpg?v=2" becomes "a.jpg?v=2&width=1080". Videos use the thumbnail
     * URL; a missing URL gives null.
     */
    private String buildMediaUrl(MediaItem media, boolean isVideo) {
        String url = isVideo ? media.getThumbUrl() : media.getUrl();
        if (url == null) {
            return null;
        }
        MediaSize targetSize = getTargetSize(media);

        StringBuilder urlBuilder = new StringBuilder(url);

        if (targetSize.getWidth() > 0) {
            urlBuilder.append(urlBuilder.toString().contains("?") ? "&" : "?");
            urlBuilder.append("width=");
            urlBuilder.append(targetSize.getWidth());
        }
        if (targetSize.getHeight() > 0) {
            urlBuilder.append(urlBuilder.toString().contains("?") ? "&" : "?");
            urlBuilder.append("height=");
            urlBuilder.append(targetSize.getHeight());
        }
        return urlBuilder.toString();
    }

    /**
     * SHOW and HIDE follow swipes and leave controlsVisible alone; SHOW_OR_HIDE is the user's tap
     * and records its outcome there.
     */
    private static enum ControlsState {
        SHOW, HIDE, SHOW_OR_HIDE
    }

    private void setControlsVisibility(ControlsState state) {
        View view = null;
        // Only pages the pager currently holds are searched; if the current page is not among them
        // nothing changes.
        for (int i = 0; i < galleryPager.getChildCount(); i++) {
            View child = galleryPager.getChildAt(i);
            if (("image_" + currentPage).equals(child.getTag())) {
                view = child;
                break;
            }
        }
        if (view != null) {
            LinearLayout controls = (TransparentPanel) view.findViewById(R.id.popup_window);
            if (controls != null) {
                switch (state) {
                    case SHOW:
                        // SHOW respects a hide the user chose by tapping.
                        if (controlsVisible) {
                            controls.setVisibility(View.VISIBLE);
                        }
                        break;
                    case HIDE:
                        controls.setVisibility(View.GONE);
                        break;
                    case SHOW_OR_HIDE:
                        if (controls.getVisibility() != View.VISIBLE) {
                            controls.setVisibility(View.VISIBLE);
                            controlsVisible = true;
                        } else {
                            controls.setVisibility(View.GONE);
                            controlsVisible = false;
                        }
                        break;
                }
            }
        }
    }

    private void handleVideoError(Exception ex, String url) {
        VerveLogger.warn("Video player error", ex);

        // A valid URL offers an external player; anything else gets an error alert.
        if (URLUtil.isValidUrl(url)) {
            VerveUtils.showExternalPlayerDialog(url, this);
        } else {
            VerveUtils.showAlertDialog(getString(R.string.video_error), getString(R.string.video_error_not_valid_url), this);
        }
    }

    private String getCaptionAt(int pos) {
        Object item = items.get(pos);
        String caption;
        if (item instanceof ContentItem) {
            caption = ((ContentItem) item).getPlainText();
        } else {
            caption = ((MediaItem) item).getCaption();
        }
        // Captions that are null or shorter than two characters are replaced with the no-caption
        // resource text.
        if (caption == null || caption.length() < 2) {
            caption = getString(R.string.no_caption_available);
        }
        return caption;
    }

    /**
     * Given a block and list of content items, create a {@link ContentApiManager}
     * cache item that {@link MixedMediaActivity} can retrieve.
     * 
     * @param block
     *            the displayBlock with the given content
     * @param items
     *            the content for the block
     * @return the key to access the {@link ContentApiManager} cache
     */
    private static String cacheItems(DisplayBlock block, List<ContentItem> items) {
        // Registers the block and items with the config manager; the returned key is what the
        // activity's ManagedBlock reads back from the intent.
        ContentApiManager.BlockContent result = VerveApplication.getInstance().getConfigManager().new BlockContent(block, items);

        return VerveApplication.getInstance().getConfigManager().registerCallback(result);
    }

    /**
     * Removes, in place, every item with a positive sort order and lowers currentPage by the
     * number of removed items whose sort position is below it. Example: currentPage 3 and sort
     * orders 0, 2, 0, 0, 1 remove the items with positions 1 and 0, both below 3, so currentPage
     * becomes 1.
     */
    private List<ContentItem> filterItems(List<ContentItem> incoming) {
        int advance = 0;
        int openOnPosition = currentPage;

        for (Iterator<ContentItem> it = incoming.iterator(); it.hasNext();) {
            ContentItem current = it.next();
            int sortPosition = current.getSortOrder() - 1;

            if (sortPosition > -1) {
                it.remove();

                // Compares against the sort position, not the item's index in the list.
                if (openOnPosition > sortPosition) {
                    advance++;
                }
            }
        }

        currentPage = openOnPosition - advance;
        return incoming;
    }

    /**
     * Creates an Intent for showing the media of a single content item.
     * 
     * @param block
     *            the block that holds the content item
     * @param blockItem
     *            the content item whose media will be shown
     * @param position
     *            the media position to open onto
     * @param playAllVideos
     *            whether video playback starts when the activity opens
     * @param context
     *            the context to launch from; the owning activity is a likely choice
     * @return Intent to launch this activity appropriately
     */
    public static Intent createVideoIntent(DisplayBlock block, ContentItem blockItem, int position, boolean playAllVideos, Context context) {
        // A single-item list; the mediaPosition extra selects the pop-up branch of onAfterCreate.
        List<ContentItem> blockItems = new ArrayList<ContentItem>(1);

        blockItems.add(blockItem);

        String cacheId = cacheItems(block, blockItems);
        Intent intent = new Intent(context, MixedMediaActivity.class);

        intent.putExtra("mediaPosition", position);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", cacheId);
        intent.putExtra(START_VIDEO_PLAY_KEY, playAllVideos);

        return intent;
    }

    /**
     * Creates an Intent for showing the given items. If the incoming items
     * contain a page turner, either load-more marker or no-more-items, the trailing
     * item will be removed before this activity shows the items.
     * 
     * @param block
     *            the displayBlock with the given content
     * @param items
     *            the content for the block to display
     * @param openOnPosition
     *            the media position to open onto
     * @param context
     *            the context to launch from; the owning activity is a likely choice
     * @return Intent to launch this activity appropriately
     */
    public static Intent createGalleryIntent(@NonNull DisplayBlock block, @NonNull List<ContentItem> items, int openOnPosition,
            Context context) {
        List<ContentItem> filtered = null;
        String cacheId;

        if (items != null) {
            // Copies the list so the caller's list is left unchanged when the marker is removed.
            filtered = new ArrayList<ContentItem>();
            filtered.addAll(items);

            // The external id of the last item; null for an empty list.
            String cursor = filtered.isEmpty() ? null : filtered.get(filtered.size() - 1).getExternalId();

            // last item might be the next page indicator for the gallery, remove it
            if (filtered.size() > 0 && ("loadMore".equals(cursor) || "noMoreItems".equals(cursor))) {
                filtered.remove(filtered.size() - 1);
            }
        }

        // A null item list is registered as null.
        cacheId = cacheItems(block, filtered);

        Intent intent = new Intent(context, MixedMediaActivity.class);

        // The position extra selects the small-gallery branch of onAfterCreate.
        intent.putExtra("position", openOnPosition);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", cacheId);

        return intent;

    }
}
