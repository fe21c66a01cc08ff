/*
 * Loads ad content into a web view after wrapping it with a script block made from the environment
 * info and two raw script resources, and keeps its own list of visited URLs for back and forward.
 * Remote content is fetched by a ContentLoaderTask, whose LoadCallback either sends the fetched
 * HTML through the same wrapping path or loads an error page built from a raw template.
 * Page-finished events come from the MraidWebViewClient hooked up in onWebViewClientSet, and
 * onPageLoaded appends their URLs to the history unless a back or forward step set
 * ignoreNextPageLoad. Touches are checked against the controller's positions and a list of ignore
 * zones before dispatch.
 */
package com.garrotor.advert.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garrotor.advert.AsyncExecutor;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.properties.Position;
import com.garrotor.advert.internal.webview.AdWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A web view that injects the SDK and MRAID scripts into loaded content and keeps its own navigation history.
 *
 */
public class MraidWebView extends AdWebView implements MraidWebViewClient.PageFinishedListener {

    public interface SizeChangeListener {

        public void onWebViewSizeChanged(int w, int h, int oldw, int oldh);

    }

    /**
     * Rectangles, offset by the controller's current position, where touches are swallowed; null
     * or empty turns the check in dispatchTouchEvent off.
     */
    private List<TouchIgnoreZone> touchIgnoreZones;

    /**
     * Set only by the first non-null value passed to setBaseUrlIfUnset, then reused by goBack and
     * goForward when they restore the first history entry.
     */
    private String baseUrl;

    /**
     * Script text placed at the start of the injected script block, before the two raw controller
     * scripts.
     */
    private String environmentInfo;

    /**
     * Unwrapped HTML of the latest content; it is replayed at history index 0 so the scripts are
     * injected again.
     */
    private String baseHtml;

    private final ArrayList<String> history = new ArrayList<String>();

    /**
     * -1 means nothing has loaded yet; the first addToHistory moves it to 0.
     */
    private int historyIndex = -1;

    /**
     * Set by goBack and goForward so the page they trigger is not appended as a new entry; the
     * next onPageLoaded clears it.
     */
    private boolean ignoreNextPageLoad = false;

    /**
     * Holds at most one pending fetch, cancelled before any new load so an older result cannot
     * replace newer content.
     */
    private ContentLoaderTask loadTask = null;

    private WeakReference<WebViewClient> viewClient = new WeakReference<WebViewClient>(null);

    private WeakReference<SizeChangeListener> sizeChangeListener = new WeakReference<SizeChangeListener>(null);

    /**
     * The listener, the client and the controller are all held weakly, so each get() may return
     * null.
     */
    private WeakReference<MraidController> mraidBridge = new WeakReference<MraidController>(null);

    public MraidWebView(Activity c) {
        super(c);
    }

    private void setBaseUrlIfUnset(@Nullable String baseUrl) {
        if (this.baseUrl == null && baseUrl != null) {
            this.baseUrl = baseUrl;
        }
    }

    /**
     * Adds a URL after the current index and drops any forward entries. Example: history [a, b, c]
     * at index 0 after two back steps; loading d makes the index 1, removes c and b, and leaves
     * [a, d].
     */
    private void addToHistory(String url) {
        int lastIndex = history.size() - 1;
        //Skip the url if it is already the current last entry
        if (lastIndex >= 0 && historyIndex == lastIndex && url.equals(history.get(lastIndex))) {
            return;
        }

        historyIndex++;
        if (history.size() != historyIndex) {
            for (int i = history.size() - 1; i >= historyIndex; i--) {
                history.remove(i);
            }
        }
        history.add(url);
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public boolean canGoBack () {
        // Index 0 is the first page, so going back needs an index of at least 1.
        return historyIndex > 0;
    }

    @Override
    public boolean canGoForward () {
        return historyIndex + 1 < history.size();
    }

    @Override
    public void destroy(){
        // Tells the page scripts the ad is no longer visible before cancelling any fetch and
        // tearing the view down.
        loadUrl(String.format("javascript:vrvsdk.executeVisibilityChangeListeners('%s');", JsonResults.buildVisibilityStateJson(false)));
        cancelLoadTask();
        super.destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch coordinates are turned into dp relative to the content area, shifted up by the
        // action bar height when one is showing, then compared with the controller's positions;
        // touches with no ignore zones or no controller pass straight through.
        if (touchIgnoreZones != null && !touchIgnoreZones.isEmpty()) {
            MraidController controller = (mraidBridge == null || mraidBridge.get() == null) ? null : mraidBridge.get();
            if (controller == null) {
                return super.dispatchTouchEvent(event);
            }
            boolean isActionBarShowing = false;
            Activity activity = (Activity) getActivityContext();

            // get top of decor view (with status and action bars)
            Window window = activity.getWindow();
            View androidDecorView = window.getDecorView();
            View view = androidDecorView.findViewById(android.R.id.content);
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int actionbarSize = 0;

            // Check if it's standard Android action bar
            if (getActivityContext() instanceof Activity && ((Activity) getActivityContext()).getActionBar() != null) {
                isActionBarShowing = ((Activity) getActivityContext()).getActionBar().isShowing();
            }
            if (getActivityContext() instanceof AppCompatActivity && (((AppCompatActivity) getActivityContext()).getSupportActionBar() != null)) {
                // a support action bar takes precedence over the standard one
                isActionBarShowing = ((AppCompatActivity) getActivityContext()).getSupportActionBar().isShowing();
            }

            if (isActionBarShowing) {
                // The theme's actionBarSize attribute gives the bar height in pixels; the array is
                // recycled after reading.
                TypedArray actionbarSizeTypedArray = getActivityContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                actionbarSize = (int) actionbarSizeTypedArray.getDimension(0, 0);
                actionbarSizeTypedArray.recycle();
            }

            int l = rect.left;
            int t = rect.top - actionbarSize; // fix for status/action bars

            float x = DeviceUtils.pixelsToDp(getContext(), (int) event.getRawX() - l);
            float y = DeviceUtils.pixelsToDp(getContext(), (int) event.getRawY() - t);

            // let the touch event go through if it is inside the default position
            Position defaultPos = controller.getDefaultPosition();
            int globalXD = defaultPos.getX();
            int globalYD = defaultPos.getY();
            int widthD = defaultPos.getWidth();
            int heightD = defaultPos.getHeight();
            // Bounds are half-open, so a touch exactly on the right or bottom edge of the default
            // position is outside it.
            if (x >= globalXD && x < globalXD + widthD
                    && y >= globalYD && y < globalYD + heightD) {
                return super.dispatchTouchEvent(event);
            }

            // get current ad container coordinates on screen
            int globalX = 0;
            int globalY = 0;
            // Ignore zones are relative to the current position. Example: current position (20,
            // 40) and a zone at (10, 0) sized 30 by 20 swallow touches with x in [30, 60) and y in
            // [40, 60).
            Position pos = controller.getCurrentPosition();
            globalX = pos.getX();
            globalY = pos.getY();

            int size = touchIgnoreZones.size();
            for (int i = 0; i < size; i++) {
                TouchIgnoreZone zone = touchIgnoreZones.get(i);
                int ignoreZoneX = zone.getPosition().x;
                int ignoreZoneY = zone.getPosition().y;
                int ignoreZoneWidth = zone.getSize().getWidth();
                int ignoreZoneHeight = zone.getSize().getHeight();

                if (x >= globalX + ignoreZoneX && x < ignoreZoneWidth + globalX + ignoreZoneX &&
                        y >= globalY + ignoreZoneY && y < ignoreZoneHeight + globalY + ignoreZoneY) {
                    // Returning false skips the web view entirely and reports the event as not
                    // handled.
                    return false;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns null before any client is set or once the client has been collected.
     */
    public WebViewClient getVerveWebViewClient() {
        return viewClient.get();
    }

    @Override
    public void goBack() {
        // Callers must check canGoBack first; at index 0 the decrement gives -1 and history.get
        // throws.
        historyIndex--;
        String url = history.get(historyIndex);
        ignoreNextPageLoad = true;
        // The first entry is restored from baseHtml through the overriding loadDataWithBaseURL, so
        // the scripts are injected again instead of reloading the bare URL.
        if (historyIndex == 0){
            loadDataWithBaseURL(this.baseUrl, this.baseHtml, "text/html", "utf-8", this.baseUrl);
        }
        else {
            loadUrl(url);
        }
    }

    @Override
    public void goForward() {
        // Callers must check canGoForward first, or history.get throws past the last entry.
        historyIndex++;
        String url = history.get(historyIndex);
        ignoreNextPageLoad = true;
        if (historyIndex == 0){
            loadDataWithBaseURL(this.baseUrl, this.baseHtml, "text/html", "utf-8", this.baseUrl);
        }
        else {
            loadUrl(url);
        }
    }

    @Override
    public void loadDataWithBaseURL (String baseUrl, String html, String mimeType, String encoding, String historyUrl)  {
        //holds the base html and loads it together with the SDK scripts
        cancelLoadTask();
        // Stored before wrapping, so going back to index 0 wraps it fresh.
        baseHtml = html;
        loadHtmlWithScripts(baseUrl, html, mimeType, encoding, historyUrl);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final SizeChangeListener listener = sizeChangeListener.get();
        if (listener != null) {
            listener.onWebViewSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setEnvironmentInfo(String environmentInfo) {
        this.environmentInfo = environmentInfo;
    }

    public void setMraidBridge(MraidController bridge) {
        this.mraidBridge = new WeakReference<MraidController>(bridge);
    }

    public void setOnSizeChangeListener(WeakReference<SizeChangeListener> listener) {
        this.sizeChangeListener = listener;
    }

    public void setTouchIgnoreZones(List<TouchIgnoreZone> touchIgnoreZones) {
        this.touchIgnoreZones = touchIgnoreZones;
    }


    /**
     * Loads HTML as given with no script injection; the error page goes through here, and with a
     * null base URL the stored base URL stays unchanged.
     */
    private void loadDataDirect (String baseUrl, String html, String mimeType, String encoding, String historyUrl) {
        setBaseUrlIfUnset(baseUrl);
        super.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
    }

    @SuppressLint("NewApi")
    private void loadUrlAsync(@Nullable String baseUrl) {
        // Cancels the previous fetch so only the newest URL can deliver a result.
        cancelLoadTask();
        loadTask = new ContentLoaderTask(new LoadCallback(), baseUrl);
        // If scheduling throws, onContentLoaded(null) runs right away on this thread, and since
        // the task was not cancelled the listener's onLoadFailed shows the error page.
        try {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch ( Throwable t ) {
            //This can throw exceptions
            loadTask.onContentLoaded(null);
        }
    }

    @Override
    protected void onWebViewClientSet(WebViewClient client) {
        super.onWebViewClientSet(client);
        // The client must be a MraidWebViewClient; the cast below throws otherwise. This view is
        // registered weakly as its page listener.
        viewClient = new WeakReference<WebViewClient>(client);
        ((MraidWebViewClient)client).setPageListener(new WeakReference<MraidWebViewClient.PageFinishedListener>(this));
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        // A load started by goBack or goForward skips history, and the flag is cleared either way
        // so only one page load is skipped.
        if (!ignoreNextPageLoad) {
            addToHistory(url);
        }
        ignoreNextPageLoad = false;
    }

    /**
     * Builds the page with the SDK scripts in the background and loads it.
     */
    private void loadHtmlWithScripts(final String baseUrl, final String html, final String mimeType, final String encoding, final String historyUrl) {
        // compute builds the wrapped page and onResult loads it through the superclass method,
        // skipping this class's override so baseHtml and loadTask stay untouched.
        setBaseUrlIfUnset(baseUrl);

        final Context context = getContext();
        AsyncExecutor executor = new AsyncExecutor();
        AsyncExecutor.ValueGetter getter = new AsyncExecutor.ValueGetter() {
            @Override
            public Object compute() {
                return buildPageHtml();
            }

            @Override
            public void onResult(@Nullable Object result) {
                loadBuiltHtml((String)result);
            }

            String buildPageHtml()  {
                String newHtml = html;
                String others;
                StringBuilder scriptBuilder = new StringBuilder();
                scriptBuilder.append("<script type=\"text/javascript\">");

                if (!TextUtils.isEmpty(environmentInfo)) {
                    scriptBuilder.append(environmentInfo);
                }

                // Without a context only the environment info goes into the script block.
                if (context != null) {
                    others = DeviceUtils.readRawResource(context, R.raw.vrvsdk_controller);
                    scriptBuilder.append(others);
                    others = DeviceUtils.readRawResource(context, R.raw.mraid_controller);
                    scriptBuilder.append(others);
                }
                scriptBuilder.append("</script>");
                //here handle missing pieces, not fully formed
                if (newHtml.contains("<html>")) {
                    // Inserts the scripts right after the first head tag, matched without regard
                    // to case and with or without attributes; quoteReplacement keeps any $ or
                    // backslash in the scripts literal. Only HTML containing the exact text <html>
                    // reaches this branch.
                    String withScripts = newHtml.replaceFirst("(?i)<head(\\s[^>]*)?>", "$0" + Matcher.quoteReplacement(scriptBuilder.toString()));
                    if (withScripts.equals(newHtml)) {
                        // No head tag matched, so one is created. Example:
                        // <html><body>x</body></html> becomes
                        // <html><head>SCRIPTS</head><body>x</body></html>.
                        withScripts = newHtml.replace("<html>", "<html><head>" + scriptBuilder.toString() + "</head>");
                    }
                    newHtml = withScripts;
                } else {
                    // A fragment with no <html> tag is placed in the body of a new document whose
                    // head holds the scripts.
                    newHtml  = "<!DOCTYPE html><html><head>" + scriptBuilder.toString() + "</head><body>" + newHtml + "</body></html>";
                }
                return  newHtml;
            }

            void loadBuiltHtml(@Nullable String newHtml) {
                try {
                    // Calls the superclass directly so the already wrapped HTML is not wrapped
                    // again; any exception from the load is swallowed.
                    MraidWebView.super.loadDataWithBaseURL(baseUrl, newHtml, mimeType, encoding, historyUrl);
                }catch ( Throwable t ){
                    //This can throw exceptions
                }
            }

        };
        executor.executeGet(getter);
    }

    public void initialize() {
        // Zero is a fully transparent colour, so whatever sits behind the view shows through until
        // the page paints.
        setBackgroundColor(0);
    }

    /**
     * Loads the content of the given url asynchronously; "about:blank" loads an empty page.
     *
     * @param triggerUrl url to load
     */
    public void loadUrlContent(@Nullable String triggerUrl) {
        // A null URL is ignored and leaves the current page and history as they are.
        if (triggerUrl == null) {
            return;
        }
        if (triggerUrl.equals("about:blank")) {
            // Goes through the overriding loadDataWithBaseURL, so the empty string is wrapped into
            // a document that still carries the scripts.
            loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        } else {
            //remember the base url and load the content asynchronously
            setBaseUrlIfUnset(triggerUrl);
            loadUrlAsync(triggerUrl);
        }
    }

    /**
     * Receives the fetch result; onContentLoaded only calls it when the task was not cancelled.
     */
    private class LoadCallback implements ContentLoaderTask.ContentLoadListener {

        @Override
        public void onLoadFailed(String triggerUrl) {
            // The template placeholder is replaced with the failed URL passed through
            // fromHtmlText, and the page is loaded without scripts.
            String html = DeviceUtils.readRawResource( MraidWebView.this.getContext(), R.raw.template_error_page);
            html = html.replace("###URL###", DeviceUtils.fromHtmlText(triggerUrl).toString());
            MraidWebView.this.loadDataDirect(null, html, "text/html", "UTF-8", null);
        }

        @Override
        public void onLoadSucceeded(String triggerUrl, String result) {
            // baseHtml is set here because loadHtmlWithScripts does not store it, and index 0 of
            // the history relies on it.
            MraidWebView.this.baseHtml = result;
            MraidWebView.this.loadHtmlWithScripts(triggerUrl, result, "text/html", "UTF-8", triggerUrl);
        }
    }
}
