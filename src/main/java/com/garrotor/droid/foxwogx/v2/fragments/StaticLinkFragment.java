/*
 * Shows web content in a fragment's WebView and picks what to load from the hosting activity: a
 * comments page built in memory, a browser URL, a block URL with location and device tokens filled
 * in, or HTML passed as an argument. createContentView inflates the view and WebView once and
 * keeps them while the retained instance lives, and onStartHook does the first load, guarded by
 * needsLoad. Back and forward buttons taken from the host call canGoBack/goBack and
 * canGoForward/goForward. These use either the WebView's own history or, for the comments host, a
 * URL list that appendHistory fills from the web view client. File chooser requests from the
 * chrome client go through launchFileChooser and come back in onActivityResultNormal.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.BreakingNewsHandler;
import com.garrotor.droid.ads.common.FocusOnTouchWebView;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.EmailSender;
import com.garrotor.droid.adwrapper.v2.AdIdTask;
import com.garrotor.droid.adwrapper.v2.BrowserActivity;
import com.garrotor.droid.adwrapper.v2.CommentsActivity;
import com.garrotor.droid.adwrapper.v2.LiveStreamingActivity;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.util.ArrayList;

import si.garratia.inuit.android.ui.webvideo.VideoWebChromeClient;
import si.garratia.inuit.android.ui.webvideo.VideoWebView;
import si.garratia.inuit.android.ui.webvideo.VideoWebViewClient;

public class StaticLinkFragment extends BaseFragment implements BreakingNewsHandler.HeightListener {
    /**
     * The fragment argument holding the HTML content to show.
     */
    private static final String ARG_LINK_URL = "StaticLinkFragment.LiveStreaming";
    /**
     * 8 * 1024 * 1024 = 8,388,608 bytes; used both as the app cache limit and as the quota granted
     * in onExceededDatabaseQuota.
     */
    private static final int APP_CACHE_MAX_SIZE = 8 * 1024 * 1024;
    /**
     * Base URL and history entry for the in-memory comments page; goBack and goForward compare
     * history entries with it to reload commentsHtml instead of fetching anything.
     */
    private static final String LOCAL_HTML_URL = "http://localhost/index.html";
    /**
     * Lets onActivityResultNormal pick out the chooser result among other activity results.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1329;
    private View contentView;
    private View progressView;
    private View rootView;
    private FocusOnTouchWebView webView;
    private CssImageButton backButton;
    private CssImageButton forwardButton;
    /**
     * Starts true, so the first setLoadingVisible(false) in onStartHook really swaps to the
     * progress view instead of returning early.
     */
    private boolean contentVisible = true;
    /**
     * Set only when the host is a CommentsActivity; appendHistory does nothing while it is false.
     */
    private boolean usesCustomHistory = false;
    private ArrayList<String> historyUrls = new ArrayList<String>();
    /**
     * Index of the current entry in historyUrls; -1 means the list is empty.
     */
    private int historyIndex = -1;
    /**
     * True once htmlContent has been loaded against the template base URL; enables the
     * fallbackIndex counting.
     */
    private boolean showingTemplate = false;
    /**
     * Counts navigations away from the template page: shouldOverrideUrlLoading and goForward raise
     * it, goBack lowers it, and -1 means the template itself is showing.
     */
    private int fallbackIndex = -1;
    /**
     * Recomputed in createContentView: true only when the root view was freshly inflated, so
     * onStartHook loads content just once per view.
     */
    private boolean needsLoad = true;
    private String commentsHtml = null;
    private String htmlContent;
    /**
     * Set by setInsetProvider and released in onDetachHook; its height becomes the root's top
     * padding.
     */
    private BreakingNewsHandler topInsetProvider;

    // the following fields for handling the web file chooser
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending chooser callbacks: the single-URI form comes from chooseFileWithCapture, the array
     * form from onShowFileChooser. Each is cleared once answered, and while one is set, new
     * requests of the same kind are not started.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * On the template with fallbackIndex at -1 there is no page before it. Otherwise the custom
     * history needs an entry before index 0, or the WebView decides.
     */
    private boolean canGoBack() {
        if (showingTemplate && fallbackIndex <= -1) {
            return false;
        }
        if (usesCustomHistory) {
            return (historyIndex > 0);
        } else {
            return webView.canGoBack();
        }
    }

    /**
     * Example: three custom entries with historyIndex 1 gives 2 < 3, so forward is allowed; at
     * index 2 it is not.
     */
    private boolean canGoForward() {
        if (usesCustomHistory) {
            return (historyIndex + 1 < historyUrls.size());
        } else {
            return webView.canGoForward();
        }
    }

    /**
     * Clears the custom list and the WebView's own history together, then refreshes the buttons so
     * they match the empty state.
     */
    private void resetHistory() {
        if (usesCustomHistory) {
            historyUrls.clear();
            historyIndex = -1;
            fallbackIndex = -1;
        }
        webView.clearHistory();
        updateNavButtons();
    }

    /**
     * Storage paths come from the application context's files and cache directories. The chrome
     * client set here handles file choosing, database quota and geolocation prompts.
     */
    private void configureWebView() {
        Context context = VerveApplication.getInstance().getApplicationContext();

        WebSettings webSettings = webView.getSettings();

    /* set up the chrome client for file chooser, quota and geolocation requests */
        webView.setWebChromeClient(new StaticLinkChromeClient(webView));

        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(context.getFilesDir().getPath() + "/app_database");

        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheMaxSize(APP_CACHE_MAX_SIZE);
        webSettings.setAppCachePath(context.getCacheDir().getPath());
        webSettings.setAppCacheEnabled(true);
    }

    /**
     * Wide viewport plus overview mode lays the page out at its own width and zooms out to fit;
     * pinch zoom stays on without the on-screen zoom buttons.
     */
    @SuppressLint("NewApi")
    private void configureViewport() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
    }

    /**
     * Method to go back in the history
     */
    private void goBack() {

        // The counter moves before the branches below, so the template check sees the new value:
        // stepping back from 0 reaches -1.
        if (showingTemplate) {
            fallbackIndex--;
        }
        // Moves the index back and reloads that entry. The local comments URL is rebuilt from
        // commentsHtml because it has nothing to fetch. canGoBack must have been true, or the
        // index would fall below 0.
        if (usesCustomHistory) {
            historyIndex--;
            String url = historyUrls.get(historyIndex);
            if (url.equals(LOCAL_HTML_URL)) {
                VerveLogger.log("goBack to pos:" + historyIndex + " - show localhost html");
                webView.loadDataWithBaseURL(LOCAL_HTML_URL, commentsHtml, "text/html", "utf-8", LOCAL_HTML_URL);
            } else {
                VerveLogger.log("goBack to pos:" + historyIndex + " url:" + url);
                webView.loadUrl(url);
            }
        } else if (showingTemplate && fallbackIndex == -1) {
            resetHistory();
            // The base URL from resources lets relative links in the HTML resolve; a null history
            // URL leaves no separate entry.
            webView.loadDataWithBaseURL(getString(R.string.template_base_url), htmlContent, "text/html", "utf-8", null);
        } else {
            webView.goBack();
        }
    }

    /**
     * method to go forward in the history
     */
    private void goForward() {
        // Mirrors goBack: the template counter rises with each forward step.
        if (showingTemplate) {
            fallbackIndex++;
        }
        // Custom history moves the index forward and loads that entry; canGoForward must hold
        // first so the index stays within the list.
        if (usesCustomHistory) {
            historyIndex++;
            String url = historyUrls.get(historyIndex);
            if (url.equals(LOCAL_HTML_URL)) {
                VerveLogger.log("goBack to pos:" + historyIndex + " - show localhost html");
                webView.loadDataWithBaseURL(LOCAL_HTML_URL, commentsHtml, "text/html", "utf-8", LOCAL_HTML_URL);
            } else {
                VerveLogger.log("goForward to pos:" + historyIndex + " url:" + url);
                webView.loadUrl(url);
            }
        } else {
            webView.goForward();
        }
    }

    /**
     * Buttons belong to the host layout and may be absent; each one's enabled state follows the
     * matching can-go check.
     */
    private void updateNavButtons() {
        if (null != backButton) {
            backButton.setEnabled(canGoBack());
        }
        if (null != forwardButton) {
            forwardButton.setEnabled(canGoForward());
        }
    }

    /**
     * True reveals the content and hides the progress view, false does the reverse, with fades on
     * both. Returning early when nothing changes keeps the animations from replaying.
     */
    private void setLoadingVisible(boolean visible) {
        if (contentVisible == visible) {
            return;
        }
        contentVisible = visible;
        if (visible) {
            progressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
            progressView.setVisibility(View.GONE);
            contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
            contentView.setVisibility(View.VISIBLE);
        } else {
            progressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
            progressView.setVisibility(View.VISIBLE);
            contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the root view and notifies the web view
     */
    @Override
    public void onDestroyHook() {
        super.onDestroyHook();
        // Dropping the retained view makes the next createContentView inflate a fresh one and set
        // needsLoad again.
        rootView = null;

        if (null != webView) {
            webView.notifyDestroy();
        }
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
        // The retained rootView may still sit in the old container; removing it lets
        // createContentView hand it to a new parent, since a view with a parent cannot be added
        // elsewhere.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // The buttons are owned by the host activity, so their listeners, which reference this
        // fragment, are cleared with the view.
        if (null != backButton && null != forwardButton) {
            backButton.setOnClickListener(null);
            forwardButton.setOnClickListener(null);
        }
    }

    /**
     * Stops listening for height changes
     */
    @Override
    public void onDetachHook() {
        super.onDetachHook();

        // Undoes the addListener from setInsetProvider so height changes stop reaching this
        // fragment.
        if (topInsetProvider != null) {
            topInsetProvider.removeListener(this);
            topInsetProvider = null;
        }
    }

    /**
     * Method to pause
     */
    @Override
    public void onPauseHook() {
        super.onPauseHook();

        if (null != webView) {
            webView.setPauseState(true);
        }
    }

    /**
     * Method to resume
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();

        // For a navigation block without argument HTML, reports the static link to the config
        // manager with the block's URL stripped of its display suffix.
        if (getActivity() instanceof NavigationActivity && TextUtils.isEmpty(htmlContent)) {
            DisplayBlock block = ((NavigationActivity) getActivity()).getCurrentBlock();
            String mXmlUrl = trimDisplaySuffix(getActivity(), block.getXmlUrl());
            VerveApplication.getInstance().getConfigManager().reportStaticLink(block, null, mXmlUrl, ((NavigationActivity) getActivity()).getBreakingNewsBlock());
        } else if (!TextUtils.isEmpty(htmlContent)) {
        }

        if (null != webView) {
            webView.notifyResume();
        }
    }

    /**
     * Loads the content the first time the view is shown
     */
    @Override
    public void onStartHook() {
        super.onStartHook();
        // Cleared before loading, so later starts of the same view don't reload it.
        if (needsLoad) {
            needsLoad = false;
            // The progress view stays up until onPageFinished calls setLoadingVisible(true).
            setLoadingVisible(false);
            // Host checks run in order and the first match wins; hosts other than comments and
            // browser load by URL only when no argument HTML was given.
            if (getActivity() instanceof CommentsActivity) {
                commentsHtml = ((CommentsActivity) getActivity()).buildCommentsHtml();
                // Custom history starts with the local comments entry at index 0, so back is
                // disabled on the comments page itself.
                usesCustomHistory = true;
                appendHistory(LOCAL_HTML_URL);
                webView.loadDataWithBaseURL(LOCAL_HTML_URL, commentsHtml, "text/html", "utf-8", LOCAL_HTML_URL);
            } else if (getActivity() instanceof BrowserActivity) {
                String mXmlUrl = ((BrowserActivity) getActivity()).getUrl();
                webView.loadUrl(mXmlUrl);
            } else if (getActivity() instanceof NavigationActivity && TextUtils.isEmpty(htmlContent)) {
                DisplayBlock block = ((NavigationActivity) getActivity()).getCurrentBlock();
                final String mXmlUrl = trimDisplaySuffix(getActivity(), block.getXmlUrl());
                // The advertising-id lookup runs on the thread pool; its callback loads the block
                // URL with tokens replaced, passing limitAdTracking as the needAdid flag.
                new AdIdTask(getActivity(), new AdIdTask.AdIdCallback() {
                    @Override
                    public void onAdIdReady(AdIdTask.AdIdInfo adIdInfo) {
                        webView.loadUrl(resolveUrlWithLocation(mXmlUrl, adIdInfo.limitAdTracking));
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (getActivity() instanceof LiveStreamingActivity && TextUtils.isEmpty(htmlContent)) {
                // With no live streaming block nothing is loaded, and the progress view stays
                // visible.
                DisplayBlock block = VerveApplication.getInstance().getConfigManager().getLiveStreamingBlock().getBlock();
                if (null != block) {
                    final String mXmlUrl = trimDisplaySuffix(getActivity(), block.getXmlUrl());

                    new AdIdTask(getActivity(), new AdIdTask.AdIdCallback() {
                        @Override
                        public void onAdIdReady(AdIdTask.AdIdInfo adIdInfo) {
                            webView.loadUrl(resolveUrlWithLocation(mXmlUrl, adIdInfo.limitAdTracking));
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (!TextUtils.isEmpty(htmlContent)) {
                // Marks template mode so canGoBack and goBack can treat the template as the start
                // of the history.
                showingTemplate = true;
                webView.loadDataWithBaseURL(getString(R.string.template_base_url), htmlContent, "text/html", "utf-8", null);
            }
        }
    }


    /**
     * Returns true when a back step was taken, and false when the caller should handle back
     * itself.
     */
    public boolean handleBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Reads the HTML content from the fragment arguments
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreateHook(Bundle savedInstanceState) {
        super.onCreateHook(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            htmlContent = args.getString(ARG_LINK_URL);
        }
        // Keeps this instance, with its rootView and webView, across activity re-creation; that is
        // why createContentView reuses rootView.
        setRetainInstance(true);
    }

    /**
     * add the item to history (for back and forward buttons)
     */
    private void appendHistory(String url) {
        // Drops any forward entries before adding. Example: [A, B, C] at index 0, add D: index
        // becomes 1, indices 2 then 1 are removed, giving [A, D] at index 1. At the end, [A, B] at
        // index 1 just appends.
        if (!usesCustomHistory) {
            return;
        }
        historyIndex++;
        int endOfHistory = historyUrls.size() - 1;
        if (historyIndex != endOfHistory + 1) {
            // remove all the histories after the current pos
            for (int i = endOfHistory; i >= historyIndex; i--) {
                VerveLogger.log("remove item from history list - pos:" + i);
                historyUrls.remove(i);
            }
        }
        VerveLogger.log("add the new item to history list - pos:" + historyIndex + " url:" + url);
        historyUrls.add(url);
        updateNavButtons();
    }

    /**
     * Method to get instance of this fragment
     *
     * @param linkURL the HTML content to show
     * @return an instance of the fragment
     */
    public static StaticLinkFragment newInstance(String linkURL) {
        StaticLinkFragment fragment = new StaticLinkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK_URL, linkURL);
        fragment.setArguments(args);
        return fragment;
    }

    private void launchFileChooser(String acceptType) {
        // An empty accept type from the page falls back to any MIME type.
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "*/*"; //take anything
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        // The system chooser wraps the GET_CONTENT intent; the pick returns through
        // onActivityResultNormal.
        startActivityForResult(Intent.createChooser(i, getActivity().getString(R.string.select_file)), FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is null on first creation or after onDestroyHook, and only then are the view
        // and WebView built.
        needsLoad = (rootView == null);
        if (needsLoad) {
            rootView = inflater.inflate(R.layout.staticlink_screen, null);

            progressView = rootView.findViewById(R.id.progressContainer);
            contentView = rootView.findViewById(R.id.contentContainer);

            FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.webview_placeholder);
            // The WebView is built in code with the activity context and placed in the layout's
            // placeholder frame.
            webView = new FocusOnTouchWebView(getActivity());
            webView.setWebViewClient(new StaticLinkWebViewClient());
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setBackgroundColor(0xffffffff);

            WebSettings webSettings = webView.getSettings();
            // JavaScript, script-opened windows and file access are all enabled for the loaded
            // pages.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);

            configureViewport();
            configureWebView();

            contentContainer.addView(webView);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.requestFocus(View.FOCUS_DOWN);
        }

        // Buttons are looked up again on each call because the host may be a new activity
        // instance. The final branch expects the host to be a NavigationActivity.
        if (getActivity() instanceof CommentsActivity) {
            backButton = (CssImageButton) ((CommentsActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_back);
            forwardButton = (CssImageButton) ((CommentsActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_forward);
        } else if (getActivity() instanceof BrowserActivity) {
            backButton = (CssImageButton) ((BrowserActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_back);
            forwardButton = (CssImageButton) ((BrowserActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_forward);
        } else if (getActivity() instanceof LiveStreamingActivity) {
            backButton = (CssImageButton) ((LiveStreamingActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_back);
            forwardButton = (CssImageButton) ((LiveStreamingActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_forward);
        } else {
            backButton = (CssImageButton) ((NavigationActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_back);
            forwardButton = (CssImageButton) ((NavigationActivity) getActivity()).getLinkButtonsContainer().findViewById(R.id.button_link_forward);
        }
        if (null != backButton) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the action is no longer possible, the click just refreshes the enabled
                    // state.
                    if (canGoBack()) {
                        goBack();
                    } else {
                        updateNavButtons();
                    }
                }
            });
        }
        if (null != forwardButton) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canGoForward()) {
                        goForward();
                    } else {
                        updateNavButtons();
                    }
                }
            });
        }
        // Sets the initial button state from whichever history is active.
        updateNavButtons();

        return rootView;
    }

    @Override
    public Object getCustomService(String key) {
        // Delegates to the WebView's getSystemService and returns null when there is no WebView or
        // no such service.
        if (webView != null) {
            Object res = webView.getSystemService(key);
            if (res != null)
                return res;
        }

        return null;
    }

    @Override
    public void onActivityResultNormal(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // The single-URI callback gets the picked URI, or null when cancelled or when no data
            // came back; clearing it lets the next request through.
            if (uploadMessage != null) {
                Uri uri = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            } else if (uploadMessageArray != null) {
                // The array callback is built from the data string alone; with no data it receives
                // null, which the WebView treats as a cancelled chooser.
                Uri[] uris = null;
                String s = data != null ? data.getDataString() : null;
                if (s != null) {
                    uris = new Uri[]{Uri.parse(s)};
                }
                uploadMessageArray.onReceiveValue(uris);
                uploadMessageArray = null;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A provider set before the view exists still gets its last measured height applied as top
        // padding.
        if (topInsetProvider != null) {
            View root = view.findViewById(R.id.staticLinkRoot);
            if (root != null) {
                root.setPadding(root.getPaddingLeft(), topInsetProvider.getLastMeasuredHeight(), root.getPaddingRight(), root.getPaddingBottom());
            }
        }
    }

    /**
     * Finds the root through the activity because height changes arrive outside view creation;
     * with no activity or no such view nothing changes.
     */
    private void applyTopInset(@Nullable Activity activity, int height) {
        if (activity != null) {
            View root = activity.findViewById(R.id.staticLinkRoot);
            if (root != null) {
                root.setPadding(root.getPaddingLeft(), height, root.getPaddingRight(), root.getPaddingBottom());
            }
        }
    }

    /**
     * Registers for height changes; a null handler just clears the field.
     */
    public void setInsetProvider(BreakingNewsHandler breakingNewsHandler) {
        topInsetProvider = breakingNewsHandler;
        if (topInsetProvider != null) {
            topInsetProvider.addListener(this);
        }
    }

    /**
     * Example: "?lat=_LAT_&lon=_LON_" with a fix at 46.05, 14.5 becomes "?lat=46.05&lon=14.5".
     * With no location the tokens become empty. Device tokens are replaced afterwards. An empty
     * URL is returned untouched, and url must not be null.
     */
    public String resolveUrlWithLocation(String url, boolean needAdid) {
        if (!url.isEmpty()) {
            Location lastloc = VerveApplication.getInstance().refreshLocation();
            String replacement_lat = "";
            String replacement_lon = "";
            String replacement_acc = "";
            if (lastloc != null) {
                replacement_lat = String.valueOf(lastloc.getLatitude());
                replacement_lon = String.valueOf(lastloc.getLongitude());
                replacement_acc = String.valueOf(lastloc.getAccuracy());
            }
            url = url.replace("_LAT_", replacement_lat)
                    .replace("_LON_", replacement_lon)
                    .replace("_ACC_", replacement_acc);
            url = VerveUtils.replaceDeviceTokens(url, needAdid);
        }
        return url;
    }

    @Override
    public void onHeightChanged(int height) {
        applyTopInset(getActivity(), height);
    }

    /**
     * Null or empty input gives "". The URL is lower-cased only for the suffix test, and the
     * resource suffix is compared as it is, so an upper-case suffix string would never match.
     */
    public String trimDisplaySuffix(Context ctx, @Nullable String xmlUrl) {
        if (TextUtils.isEmpty(xmlUrl)) {
            return "";
        }

        String suffix = ctx.getString(R.string.static_link_url_display_suffix);
        if (xmlUrl.toLowerCase().endsWith(suffix)) {
            return VerveUtils.truncateAt(xmlUrl, suffix);
        }

        return xmlUrl;
    }

    private class StaticLinkChromeClient extends VideoWebChromeClient {

        public StaticLinkChromeClient(VideoWebView webView) {
            super(webView);
        }

        public void chooseFile(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Goes through the capture variant with an empty capture value.
            chooseFileWithCapture(uploadMsg, acceptType, "");
        }

        public void chooseAnyFile(ValueCallback<Uri> uploadMsg) {

        }

        public void chooseFileWithCapture(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // A pending single-URI request makes new ones return without opening a chooser or
            // answering the new callback.
            if (uploadMessage != null) {
                return;
            }
            uploadMessage = uploadMsg;
            launchFileChooser(acceptType);
        }

        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> uploadMsg,
                                         FileChooserParams fileChooserParams) {
            if (uploadMessageArray != null) {
                return true;
            }
            uploadMessageArray = uploadMsg;
            // Only the first accept type is passed on; returning true tells the WebView the app
            // will answer through the callback.
            launchFileChooser(fileChooserParams.getAcceptTypes()[0]);
            return true;
        }

        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier,
                                            long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants the fixed 8 MiB limit whatever size the page estimates.
            long newQuota = APP_CACHE_MAX_SIZE;
            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            Activity activity = getActivity();
            // With no live activity the request is denied at once instead of showing a dialog.
            if (activity == null || activity.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            // OK grants and cancel or dismissal denies; the third argument false means the choice
            // is not remembered, so the origin is asked again next time.
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_menu_mylocation)
                    .setTitle(origin)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    }

    private class StaticLinkWebViewClient extends VideoWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ignore the callback when the fragment is not attached to an activity.
            if (getActivity() == null) {
                return;
            }

            // In the comments host, finishing one of these social login completion pages resets
            // history and reloads the comments page so it shows the logged-in state.
            if ((getActivity() instanceof CommentsActivity) && (url.startsWith("https://m.facebook.com/plugins/login_success.php?") || url.startsWith("https://m.facebook.com/plugins/close_popup.php?") || url.startsWith("http://disqus.com/next/login-success/") || (url.startsWith("http://disqus.com/_ax/") && url.contains("/complete/")))) {
                //Social login success, reload comments
                resetHistory();
                appendHistory(LOCAL_HTML_URL);
                webView.loadDataWithBaseURL(LOCAL_HTML_URL, commentsHtml, "text/html", "utf-8", LOCAL_HTML_URL);
            } else {
                // Any other finished page reveals the content and syncs the buttons with the new
                // history.
                setLoadingVisible(true);
                updateNavButtons();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Ignore the callback when the fragment is not attached to an activity.
            if (getActivity() == null) {
                return;
            }

            // When the WebView itself navigates to the local URL past the first entry, the load is
            // stopped and history is rebuilt with only the comments entry.
            if ((getActivity() instanceof CommentsActivity) && url.equals(LOCAL_HTML_URL) && historyIndex > 0) {
                //If we're going back to comments page, clear history and reload the comments.
                webView.stopLoading();
                resetHistory();
                appendHistory(LOCAL_HTML_URL);
                webView.loadDataWithBaseURL(LOCAL_HTML_URL, commentsHtml, "text/html", "utf-8", LOCAL_HTML_URL);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link followed from the template moves the counter one step further away from
            // it.
            if (showingTemplate) {
                fallbackIndex++;
            }
            Uri uri = null;
            if (!TextUtils.isEmpty(url)) {
                // replace the problematic URL
                if (url.startsWith("pinterest://")) {
                    url = url.replace("pinterest://", "http://");
                }
            }
            try {
                uri = Uri.parse(url);
            } catch (IllegalArgumentException iae) {
                // If parsing fails, the URL is still recorded and left to the WebView.
                appendHistory(url);
                return false;
            }

            // Relative URIs have no scheme, so the relative check must come first to avoid calling
            // startsWith on null; http and https load in place and are recorded.
            if (uri.isRelative() || uri.getScheme().startsWith("http")) {
                //Inside
                appendHistory(url);
                return false;
            }

            if (uri.getScheme().startsWith("tel")) {
                //Dial
                EmailSender.getInstance().dialNumber(url, getActivity());
                return true;
            }

            // "smsto" also starts with "sms", so the first test already covers both.
            if (uri.getScheme().startsWith("sms") || uri.getScheme().startsWith("smsto")) {
                //Send SMS
                EmailSender.getInstance().openSms(url, getActivity());
                return true;
            }

            //Open external app
            if (!uri.getScheme().startsWith("data"))
                EmailSender.getInstance().openUrl(url, getActivity());
            return true;
        }
    }
}
