/*
 * Entry point of the content client: it owns one HTTP client, a single-thread executor, the
 * content database, a private preferences file and a connectivity receiver, and shares them with
 * every operation. Each public call wraps its work in an ApiTask, which runTask fills with these
 * shared objects and schedule places on the executor, so tasks run one at a time in submission
 * order. Registration stores the session and builds a signed requester; tasks scheduled as
 * blocking fail with IllegalStateException until isRegistered() is true, while tracking, saving
 * and media tasks run regardless. After close() the executor rejects new tasks, and they are
 * reported through onFailure.
 */
package com.garrotor.capi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class VerveApi implements StatusListener, Tracker {

    private final Context context;
    private final AppInfo config;
    private HttpClient httpClient;
    private DataStore store;
    private SharedPreferences prefs;
    private ExecutorService executor;
    /**
     * Created with the object, so it is bound to the looper of the thread that constructs this
     * instance; onStatus posts listener callbacks through it.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver connectivityReceiver;
    private RegistrationInfo session;
    /**
     * Holds the signed requester shared by all tasks. It is null before registration and after
     * reset, and is set again by register or lazily by ensureTask.
     */
    private AtomicReference<HttpRequester> currentTask = new AtomicReference<HttpRequester>();
    /**
     * Track if connected
     */
    private boolean connected = false;

    private Lifecycle listener;
    /**
     * Set when the first retry callback fires and never cleared, so onRetry reaches the listener
     * at most once per instance.
     */
    private boolean listenerStarted;

    /**
     * Kept even while unregistered, so a later connectivity change can still report it.
     */
    private Location lastLocation;

    public VerveApi(Context context) {
        this(context, AppInfo.fromContext(context));
    }

    public VerveApi(Context context, String partnerKey, String appName) {
        this(context, new AppInfo(partnerKey, appName, ""));
    }

    private String baseUrl() {
        RegistrationInfo info = session;
        // Null when no registration is held; blocking tasks built with it fail in schedule before
        // they use it.
        return info == null ? null : info.getBaseUrl();
    }

    /**
     * Builds the signed requester from the session only when none exists. Callers must have
     * checked isRegistered() first, because it dereferences session.
     */
    private void ensureTask() {
        if (currentTask.get() == null) {
            config.setAppKey(session.getApiId());
            currentTask.set(new SignedHttpClient(session.getApiId(),
                    session.getAuthToken(), httpClient, this));
        }
    }

    @Override
    public void close() {
        Logger.log("Shuting down the API threads");
        if (isRegistered()) {
            startSession(session);
        }
        context.unregisterReceiver(connectivityReceiver);
        Logger.log("Stopping background executor");
        executor.shutdown();
        try {
            Logger.log("Awaiting termination");
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                Logger.warn("Forcing shutdown");
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            Logger.log("Shutdown was interrupted");
            executor.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
        Logger.log("Shutdown completed");
        store.close();
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * Builds new instance from the context
     *
     * @param appInfo Application configuration
     */
    public VerveApi(Context context, AppInfo appInfo) {

        if (context == null) {
            throw new IllegalArgumentException("Context must be non-null");
        }
        config = appInfo;
        this.context = context;
        executor = Executors.newSingleThreadExecutor();

        // Initializing the Apache client
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        // Both the connection and socket timeouts are 300000 ms, five minutes.
        HttpConnectionParams.setConnectionTimeout(params, 300000);
        HttpConnectionParams.setSoTimeout(params, 300000);
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        // The default client only lends its parameters and scheme registry; the client every task
        // receives is backed by a thread-safe connection manager built from them.
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

        // Initializing cache
        this.store = new ContentDatabase(context);

        // Initializing preferences store
        prefs = context.getSharedPreferences("vervecapi", Context.MODE_PRIVATE);

        // Register for connectivity
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    Logger.setDebug(false);
                    return;
                }

                // Counts as connected unless the broadcast carries the no-connectivity extra, so a
                // missing extra also counts as connected.
                connected = !intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                // Getting info from intent
                NetworkInfo info = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (connected) {
                    Logger.log("Connected " + info.getTypeName() + ", state:"
                            + info.getDetailedState());
                } else {
                    Logger.log("No connectivity " + info.getTypeName() + ", state:"
                            + info.getDetailedState());
                }
                // Unregistered instances only log the change, while registered ones send a
                // location update.
                if (isRegistered()) {
                    onConnectivityChanged(info);
                }
            }
        };
        // The receiver stays registered until close() unregisters it.
        context.registerReceiver(connectivityReceiver, filter);
    }


    @Override
    public boolean isHierarchyExpired() {
        // Expiry is judged for the locale saved in preferences, which is null when none was saved.
        return HierarchyTask.isCacheExpired(prefs, getLocale());
    }

    @Override
    public void addSavedItem(ContentItem item, boolean video) {

        // Saving and the other storage tasks pass false, so they run even without registration.
        runTask(new SaveContentTask(item, true, video), false);
    }


    @Override
    public void uploadUserPreferences(final UserPreferences prefs) {
        // The task gets the session as it is at call time; on success the returned preferences
        // replace the session's copy before the caller is notified.
        runTask(new UserPrefsUploadTask(session, prefs) {
            @Override
            public void onSuccess(UserPreferences results) {
                session.setUserPrefs(results);
                super.onSuccess(results);
            }
        }, true);
    }

    @Override
    public void loadContentWithHighlights(ContentRequest request, final SessionListener listener) {
        // -1 makes the four-argument overload use the default 60000 ms cache age.
        loadContentWithHighlights(request, -1, listener);
    }

    @Override
    public void loadContentWithHighlights(final ContentRequest request, final long ttl,
                                         final SessionListener listener) {
        // The content request waits for the hierarchy: loadHierarchy is scheduled first, and only
        // its block callback builds and schedules the content task.
        BlockListener blockListener = new BlockListener() {

            @Override
            public void onItem(ContentError error) {
                listener.onFailure(error);
            }

            @Override
            public void onDisplayBlock(DisplayBlock topBlock) {
                // If the registration was cleared while the hierarchy loaded, nothing is requested
                // and the listener is never called.
                if (session == null) return;
                final String baseUrl = session.getBaseUrl();

                List<ContentRequest> requests = new ArrayList<ContentRequest>();
                requests.add(request);
                List<DisplayBlock> matching = new ArrayList<DisplayBlock>();
                collectBlocks(matching, topBlock);

                // The original request block must be ignored
                removeBlockById(request.getBlock().getId(), matching);
                sortByHighlightPosition(matching);
                // Sorting and then fixBlockOrder give every highlighted block a distinct, rising
                // position, which the multi-mode merge later copies into each item's sort order.
                fixBlockOrder(matching);

                // Each highlighted block is asked for the same item count as the original request.
                // The original request stays first, so the multi-mode merge uses its page as the
                // primary.
                int maxCount = request.getItemCount();
                for (DisplayBlock block : matching) {
                    requests.add(new ContentRequest(block, maxCount, 0));
                }
                final ContentRequest2 task;

                if (ttl == -1) {
                    task = new ContentRequest2(listener, baseUrl, requests.toArray(new ContentRequest[requests.size()]));
                } else {
                    task = new ContentRequest2(listener, baseUrl, ttl, requests.toArray(new ContentRequest[requests.size()]));
                }
                // Multi mode makes ContentRequest2 fetch all blocks in one POST and merge them
                // around the first block.
                task.setMultiMode(true);
                runTask(task, true);
            }
        };
        loadHierarchy(blockListener);
    }

    /**
     * Requests the display block hierarchy
     *
     * @param blockListener Hierarchy listener
     */
    @Override
    public void loadHierarchy(BlockListener blockListener) {
        // Without a session the task gets an empty base URL and no hierarchy page, but it is
        // blocking, so it fails with "Not registered" before it runs.
        runTask(new HierarchyTask(blockListener, session == null ? "" : session.getBaseUrl(), session == null ? null : session.getHierarchyPage()), true);
    }

    void sortByHighlightPosition(List<DisplayBlock> matching) {
        // Sorts ascending by highlight position. Collections.sort is stable, so equal positions
        // keep their tree order.
        Collections.sort(matching, new Comparator<DisplayBlock>() {
            @Override
            public int compare(DisplayBlock first, DisplayBlock second) {
                return (first.getHighlightPosition() == second.getHighlightPosition()) ? 0 :
                        (first.getHighlightPosition() < second.getHighlightPosition()) ? -1 : 1;
            }
        });
    }

    /**
     * Blocking tasks fail at once through onFailure when unregistered, while other tasks run
     * without a key. A task the executor refuses, for example after close(), is also reported
     * through onFailure instead of being thrown.
     */
    private <T> void schedule(TaskCallback<T> task, boolean requiresKey) {
        if (!isRegistered()) {

            if (requiresKey) {
                task.onFailure(new IllegalStateException("Not registered"));
                return;
            }
        }
        if (requiresKey) {
            ensureTask();
        }
        Logger.log("Executing task:" + task.getClass().getCanonicalName() + " in " + executor.getClass());
        try {
            executor.execute(new TaskRunner<T>(handler, task));
        } catch (RejectedExecutionException e) {
            Logger.warn("Cannot schedule a new task", e);
            task.onFailure(e);
        }
    }

    @Override
    public void register(final LocaleInfo locale,
                              final LocaleListener registrationListener) {
        // Old credentials are dropped before the new registration starts, so tasks scheduled
        // meanwhile get no requester, and blocking ones fail.
        session = null;
        currentTask.set(null);
        config.setAppKey(null);
        runTask(new RegistrationTask(locale, registrationListener) {
            @Override
            public void onRegistered(RegistrationInfo info) {
                // The session and app key are in place before the caller's listener is notified,
                // and the signed requester is installed before the session report is queued.
                session = info;
                appInfo.setAppKey(session.getApiId());
                registrationListener.onRegistered(info);
                currentTask.set(new SignedHttpClient(info.getApiId(),
                        info.getAuthToken(), httpClient, VerveApi.this));
                startSession(info);
            }
        }, false);
    }

    private void startSession(RegistrationInfo info) {
        // The active network info passed to the report can be null when no network is active.
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        runTask(new ReportUploadTask(mgr.getActiveNetworkInfo(), info), true);
    }

    private void onConnectivityChanged(NetworkInfo info) {
        if (!isRegistered()) return;
        // Debug logging is switched on here, since this point is only reached while registered.
        Logger.setDebug(isRegistered());

        runTask(new LocationUpdateTask(info, lastLocation), true);
    }

    @Override
    public void register(LocaleListener listener) {
        // A null locale is passed through to the registration task.
        register(null, listener);
    }

    @Override
    public void loadLocales(LocaleListListener listener) {
        runTask(new LocaleListTask(listener), false);
    }

    @Override
    public void removeSavedItem(ContentItem item, boolean video) {
        runTask(new SaveContentTask(item, false, video), false);
    }

    @Override
    public void saveMedia(MediaItem item, int thumbWidth, int thumbHeight, int rawWidth, int rawHeight) {
        runTask(new SaveMediaItemTask(item, thumbWidth, thumbHeight, rawWidth, rawHeight), false);
    }

    @Override
    public void removeSavedMedia(MediaItem item) {
        runTask(new SaveMediaItemTask(item, false, 0, 0, 0, 0), false);
    }

    @Override
    public void loadSavedMedia(MediaListListener listener, boolean images) {
        runTask(new MediaListTask(listener, images), false);
    }

    @Override
    public void loadImagePath(MediaListListener listener, String imageUrl, int width, int height) {
        runTask(new ImagePathTask(listener, imageUrl, width, height), false);
    }

    @Override
    public void checkMediaSaved(ResultCallback callback, String url) {
        runTask(new RemoveItemTask(callback, url), false);
    }

    /**
     * Runs the task through common initialization routine
     *
     * @param blocking If true requires registered instance
     * @param <T>      Type of the callback
     */
    protected <T> void runTask(ApiTask<T> task, boolean blocking) {
        // Every task receives the same shared objects. The requester is whatever currentTask holds
        // at this moment, which may be null.
        task.setRequester(currentTask.get());
        task.setHttpClient(httpClient);
        task.setContext(context);
        task.setAppInfo(config);
        task.setStoryManager(store);
        task.setApi(this);
        task.setPreferences(prefs);
        task.setStatusListener(this);
        schedule(task, blocking);
    }

    @Override
    public void trackBlockContentView(DisplayBlock block, ContentItem item) {
        // Page views record the item GUID, the block id and the item's partner module id; block
        // views pass a null GUID instead.
        PageView view = new PageView(item.getGuid(), block.getId(), item.getPartnerModuleId());
        runTask(new PageRequestTask(view), false);
    }

    @Override
    public void trackPageView(String guid, Integer blockId, Integer partnerModuleId) {
        PageView view = new PageView(guid, blockId, partnerModuleId);
        runTask(new PageRequestTask(view), false);
    }

    @Override
    public void trackBlockView(DisplayBlock block) {
        PageView view = new PageView(null, block.getId(), block.getPartnerModuleId());
        runTask(new PageRequestTask(view), false);
    }

    @Override
    public void setLifecycle(Lifecycle listener) {
        this.listener = listener;

    }

    /**
     * The status is a bit set: 1 asks for re-registration, 2 for a hierarchy refresh, 4 for a
     * retry, and 0x10 for a config update. For example, 6 resets the hierarchy timestamp and then
     * posts onRetry and onHierarchyRefresh. The preference writes happen on the calling thread,
     * while listener callbacks run on the handler's thread.
     */
    @Override
    public void onStatus(int status) {
        final boolean retry = (status & FLAG_RETRY) == FLAG_RETRY;
        final boolean refresh = (status & FLAG_REFRESH_HIERARCHY) == FLAG_REFRESH_HIERARCHY;
        final boolean reregister = (status & FLAG_REREGISTER) == FLAG_REREGISTER;
        boolean updateConfig = (status & FLAG_UPDATE_CONFIG) == FLAG_UPDATE_CONFIG;
        if (refresh) {
            Logger.log("Hieararchy refresh");
            HierarchyTask.setLastUpdate(prefs, getLocale(), -1);
        }
        // A config update only marks registration as needed in preferences; no listener callback
        // is posted for it.
        if (reregister || updateConfig) {
            Logger.log("Reregistration required");
            RegistrationTask.setRegistrationNeeded(prefs, true);
        }
        if (listener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read again inside the posted runnable, because setLifecycle may
                // have replaced or cleared it after posting.
                if (listener == null) return;
                if (retry && !listenerStarted) {
                    listenerStarted = true;
                    listener.onRetry();
                }

                if (refresh)
                    listener.onHierarchyRefresh();
                if (reregister)
                    listener.onRegistrationRequired();
            }
        });
    }

    /**
     * Track location update
     *
     * @param location New location
     */
    @Override
    public void setLocation(Location location) {
        Logger.log("Setting location:" + location);
        // The location is stored first, so a later connectivity change can send it even if it
        // arrives before registration.
        this.lastLocation = location;
        // The location is only reported once registered
        if (!isRegistered()) return;
        Logger.setDebug(isRegistered());
        runTask(new LocationUpdateTask(null, location), true);
    }

    @Override
    public void lookupLocation(ContentCallback callback, double latitude, double longitude) {
        // Lookup and search tasks are blocking, so without a session they fail before the null
        // base URL is used.
        runTask(new PostalCodeTask(callback, baseUrl(), latitude, longitude), true);
    }

    @Override
    public void lookupPostalCode(ContentCallback callback, String postalCode) {
        runTask(new PostalCodeTask(callback, baseUrl(), postalCode), true);
    }

    @Override
    public void lookupContent(ContentLookupRequest request, final ContentLookupListener callback) {
        runTask(new ContentLookupTask(callback, baseUrl(), request), true);
    }

    @Override
    public UserPreferences getUserPreferences() {
        return session == null ? null : session.getUserPrefs();
    }

    @Override
    public void search(SearchRequest request, DataListener listener) {

        runTask(new SearchTask(listener, baseUrl(), request), true);
    }

    @Override
    public String getDeviceId() {
        // Runs on the calling thread, not on the executor.
        return new DeviceId().loadDeviceId(context, prefs);
    }

    @Override
    public void flush() {
        // Does nothing until registered; otherwise it queues the same session report that close()
        // sends.
        if (!isRegistered()) return;
        Logger.log("Flusing page view sessions");
        startSession(session);
    }

    @Override
    public void trackMediaView(ContentItem item, MediaItem mediaItem) {
        // Unused yet
    }

    @Override
    public void reset() {
        // Session and requester are cleared first, so the cache-clearing task runs without
        // credentials as a non-blocking task, and every blocking call fails until register is
        // called again.
        session = null;
        currentTask.set(null);
        // Cleaning the database
        runTask(new ClearCacheTask(), false);
        config.setAppKey(null);
    }

    /**
     * Checking is the registration was done
     *
     * @return True if the registration was done
     */
    @Override
    public boolean isRegistered() {
        // A session without an auth token does not count as registered.
        return session != null && session.getAuthToken() != null;
    }

    @Override
    public Lifecycle getLifecycle() {
        return listener;
    }


    /**
     * Gets the application configuration
     *
     * @return Application configuration
     */
    @Override
    public AppInfo getAppInfo() {
        return config;
    }


    @Override
    public LocaleInfo getLocale() {
        // Rebuilds the saved locale from four preference keys. Without locale-key it returns null;
        // otherwise missing keys fall back to "Unknown", 0 and an empty icon URL.
        String configKey = prefs.getString("locale-key", null);
        if (configKey == null) return null;
        String name = prefs.getString("locale-name", "Unknown");
        int displayOrder = prefs.getInt("locale-displayOrder", 0);
        String iconUrl = prefs.getString("locale-iconUrl", "");
        return new LocaleInfo(configKey, name, displayOrder, iconUrl);
    }

    private void removeBlockById(int blockId, List<DisplayBlock> matching) {
        // Removes only the first block with the id. Breaking right after the removal stops the
        // loop before its iterator runs again over the changed list, which would throw
        // ConcurrentModificationException.
        for (DisplayBlock block : matching) {
            if (block.getId() == blockId) {
                matching.remove(block);
                break;
            }
        }
    }

    /**
     * Walks the tree depth first, parents before children, and keeps every block with a positive
     * highlight position, including the starting block.
     */
    private void collectBlocks(List<DisplayBlock> matching, DisplayBlock current) {
        if (current.getHighlightPosition() > 0) {
            matching.add(current);
        }
        for (DisplayBlock block : current.getChildren()) {
            collectBlocks(matching, block);
        }
    }

    /**
     * Ensuring that the order is stable, i.e. the no block has equal
     * or smaller order than the current
     * <p>
     * This method assumes that the list is sorted
     */
    void fixBlockOrder(List<DisplayBlock> matching) {
        // Example: positions 1, 1, 2, 5 become 1, 2, 3, 5. The second is raised to 2, which then
        // pushes the third to 3, while 5 is already higher. Each comparison uses the already
        // adjusted previous block, so raises cascade, and the blocks themselves are modified.
        int count = matching.size();
        if (count <= 1) return;
        DisplayBlock block = matching.get(0);
        for (int i = 1; i < count; i++) {
            if (block.getHighlightPosition() >= matching.get(i).getHighlightPosition()) {
                matching.get(i).setHighlightPosition(block.getHighlightPosition() + 1);
            }
            block = matching.get(i);
        }

    }

    /**
     * Track single content request
     *
     * @param request      Content request
     * @param ttlMillis    Maximum time of cache in milliseconds
     * @param sessionLisnerCallback Content listener callback
     */
    @Override
    public void loadContent(ContentRequest request, long ttlMillis, SessionListener sessionLisnerCallback) {
        // A caller-supplied ttl is used as given; the overloads without one use the default 60000
        // ms.
        runTask(new ContentRequest2(sessionLisnerCallback, baseUrl(), ttlMillis, new ContentRequest[]{request}), true);
    }

    @Override
    public void loadContentBatch(ContentRequest[] items, long ttlMillis, SessionListener callback) {
        // Batches run outside multi mode, so their pages are merged by GUID.
        runTask(new ContentRequest2(callback, baseUrl(), ttlMillis, items), true);
    }

    @Override
    public void loadLiveStream(LiveStreamingListener callback, LocaleInfo info) {
        // Live stream loading is blocking and fails until registration is done.
        runTask(new LiveStreamingTask(callback, info), true);
    }

    @Override
    public void loadContent(ContentRequest request, SessionListener sessionListenerCallback) {
        runTask(new ContentRequest2(sessionListenerCallback, baseUrl(), new ContentRequest[]{request}), true);
    }

    @Override
    public void loadContentBatch(ContentRequest[] requests, SessionListener sessionListenerCallback) {
        runTask(new ContentRequest2(sessionListenerCallback, baseUrl(), requests), true);
    }
}
