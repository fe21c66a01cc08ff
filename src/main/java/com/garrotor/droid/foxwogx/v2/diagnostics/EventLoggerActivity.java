/*
 * Shows the app's log file as a list that can be filtered and is loaded a page at a time. On
 * create, the saved context and level filters are restored and a LoadLogsTask starts. The task
 * reads the logger's file on a background thread under the logger's read lock. It splits each line
 * into a LogEntry and keeps the entries that pass both filters, up to a limit. If more matching
 * lines remain, it appends a progress placeholder. onPostExecute replaces the shared logs list and
 * refreshes the adapter. Binding the placeholder starts a larger load. Pull-to-refresh and each
 * filter choice also restart loading, and both filters are saved to preferences when the activity
 * is destroyed.
 */
package com.garrotor.droid.foxwogx.v2.diagnostics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.LineReader;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the list of log messages.
 */

public class EventLoggerActivity extends BaseActivity {

    /**
     * One preferences file holds both filter values, so a filter chosen in one session is applied
     * on the next open.
     */
    private static final String SETTINGS_PREFS = "EventLoggerActivity.Settings";

    private static final String KEY_CONTEXT_FILTER = "EventLoggerActivity.ContextFilter";

    private static final String KEY_LEVEL_FILTER = "EventLoggerActivity.LevelFilter";

    /**
     * Passed to showFilterDialog; any value other than TYPE_CONTEXT opens the level dialog.
     */
    private static final int TYPE_CONTEXT = 0;

    private static final int TYPE_LEVEL = 1;

    /**
     * Each load allows this many more matching lines than the rows already shown, so the list
     * grows by about one page per load.
     */
    private static final int MAX_LOGS_PER_LOAD = 100;

    /**
     * Holds either a category or level name, or the matching default string below, which means no
     * filter.
     */
    private String contextFilter;
    private String levelFilter;

    /**
     * Read from resources in onAfterCreate. They act as the "no filter" value and as the fallback
     * when nothing is saved.
     */
    private String contextDefault;
    private String levelDefault;

    private TextView contextFilterView;
    private TextView levelFilterView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView logCountText;

    private AppLogger appLogger;
    private LoadLogsTask loadTask;
    private LogAdapter adapter;
    /**
     * Written only in onPostExecute and read by the adapter. When more lines remain, its last
     * element is the progress placeholder.
     */
    private final ArrayList<LogEntry> logs = new ArrayList<>();

    /**
     * The isProgress entry carries no text fields. A line that fails to parse gives an entry whose
     * fields are all null.
     */
    private class LogEntry {

        String displayTime;
        String level;
        String category;
        String methodInfo;
        String description;
        boolean isProgress;
    }

    /**
     * The count includes the placeholder row, so a first page of 99 entries plus the placeholder
     * reads as 100.
     */
    private String buildLogCountTitle() {

        synchronized (this) {
            return String.format(Locale.US, "%s (%d)",
                    getString(R.string.diagnostics_event_logs), logs.size());
        }
    }

    /**
     * Falls back to contextDefault, so the first open shows all categories; contextDefault must
     * already be set.
     */
    private String loadContextFilter() {

        return getSharedPreferences(SETTINGS_PREFS, MODE_PRIVATE)
                .getString(KEY_CONTEXT_FILTER, contextDefault);
    }

    private String loadLevelFilter() {

        return getSharedPreferences(SETTINGS_PREFS, MODE_PRIVATE)
                .getString(KEY_LEVEL_FILTER, levelDefault);
    }

    /**
     * apply() writes in the background, which keeps onDestroyExtra from blocking on disk.
     */
    private void saveContextFilter() {

        getSharedPreferences(SETTINGS_PREFS, MODE_PRIVATE)
                .edit()
                .putString(KEY_CONTEXT_FILTER, contextFilter)
                .apply();
    }

    private void saveLevelFilter() {

        getSharedPreferences(SETTINGS_PREFS, MODE_PRIVATE)
                .edit()
                .putString(KEY_LEVEL_FILTER, levelFilter)
                .apply();
    }

    private void showContextFilter() {

        contextFilterView.setText(contextFilter);
    }

    private void showLevelFilter() {

        levelFilterView.setText(levelFilter);
    }

    @Override
    protected void onDestroyExtra() {

        super.onDestroyExtra();
        saveContextFilter();
        saveLevelFilter();

        // Cancelling makes the running task stop at its next per-line check. Its finally block
        // still releases the read lock.
        if(loadTask != null){
            loadTask.cancel(true);
        }
    }

    /**
     * With no active filter, all three levels are offered. Otherwise the active level is left out
     * and a no-filter entry is added; with Warning active the list is Debug, Error, then the
     * no-filter label.
     */
    private CharSequence[] levelFilterOptions() {

        String[] levels = new String[]{"Debug", "Warning", "Error"};
        CharSequence[] result;

        if (levelDefault.equals(levelFilter)) {

            result = levels;
        } else {

            ArrayList<String> res = new ArrayList<>();

            for (String l : levels) {

                if (!levelFilter.equals(l)) {

                    res.add(l);
                }
            }

            res.add(getString(R.string.diagnostics_event_logs_no_filter));
            result = new CharSequence[res.size()];
            result = res.toArray(result);
        }

        return result;
    }

    /**
     * Same scheme as the level options: with Push active, the other seven categories are offered,
     * followed by the no-filter label.
     */
    private CharSequence[] contextFilterOptions() {

        String[] filters = new String[]{"Content", "Push", "Weather", "Paywall", "Configuration", "Analytics", "Ads", "Other"};
        CharSequence[] result;
        if (contextDefault.equals(contextFilter)) {

            result = filters;
        } else {

            ArrayList<String> res = new ArrayList<>();
            for (String filter : filters) {

                if (!contextFilter.equals(filter)) {

                    res.add(filter);
                }
            }
            res.add(getString(R.string.diagnostics_event_logs_no_filter));

            result = new CharSequence[res.size()];
            result = res.toArray(result);
        }

        return result;
    }

    private int categoryColor(String category) {

        final int resId;
        // A switch on a null String throws NullPointerException, so null is mapped to "" and falls
        // to the default colour, like any unknown category.
        switch (category == null ? "" : category) {

            case "Content":
                resId = R.color.event_logger_content;
                break;
            case "Push":
                resId = R.color.event_logger_push;
                break;
            case "Weather":
                resId = R.color.event_logger_weather;
                break;
            case "Paywall":
                resId = R.color.event_logger_paywall;
                break;
            case "Configuration":
                resId = R.color.event_logger_configuration;
                break;
            case "Analytics":
                resId = R.color.event_logger_analytics;
                break;
            case "Ads":
                resId = R.color.event_logger_ada;
                break;
            default:
                resId = R.color.event_logger_other;
        }

        return ContextCompat.getColor(this, resId);
    }

    private String levelIcon(String level) {

        // This default icon is used for every level other than Warning and Error, including Debug
        // and null.
        String res = "\uD83D\uDCAC";

        if ("Warning".equals(level)) {
            res = "\u261D\uFE0F";
        } else {
            if ("Error".equals(level)) {
                res = "\u203C\uFE0F";
            }
        }

        return res;
    }

    private class LoadLogsTask extends AsyncTask<Void, Void, Void> {

        private boolean fromStart;
        private final ArrayList<LogEntry> loaded = new ArrayList<>();

        /**
         * When true, the load ignores how many rows are showing and stops after the first page.
         */
        public LoadLogsTask(boolean fromStart) {

            super();
            this.fromStart = fromStart;

        }

        private LogEntry parseLine(String line) {

            final LogEntry entry = new LogEntry();
            // A valid line has five semicolon-separated fields: time, level, category, method info
            // and description. A description that itself contains a semicolon gives more parts and
            // is rejected like any other malformed line.
            String[] parts = TextUtils.split(line, ";");

            // A rejected line still returns an entry, with null fields, which passes
            // matchesFilters only when both filters are at their defaults.
            if (parts.length != 5) {

                VerveLogger.warnMessage("Invalid Log File");
            } else {

                entry.level = parts[1];
                entry.displayTime = String.format("%s %s", levelIcon(entry.level), parts[0]);
                entry.category = parts[2];
                entry.methodInfo = parts[3];
                entry.description = parts[4];
            }

            return entry;
        }

        private boolean matchesFilters(LogEntry entry) {

            // Each filter passes when it holds its default string or exactly equals the entry's
            // field; null fields never match a set filter.
            return (contextDefault.equals(contextFilter)
                    || contextFilter.equals(entry.category))
                    && (levelDefault.equals(levelFilter) || levelFilter.equals(entry.level));
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The finally block unlocks on every exit path, including the early return on
            // cancellation and any exception.
            appLogger.getLock().readLock().lock();

            LineReader reader = null;

            try {

                reader = new LineReader(appLogger.getLogFile(), 4096, "UTF-8");
                String line;
                boolean hasMore = false;
                // index counts only lines that pass the filters, so the page limit applies to
                // visible rows, not to lines in the file.
                int index = 0;

                // startPos reflects how many rows were showing. With fromStart it is -1 and
                // matching lines with index below 99 are kept; otherwise 50 listed rows give a
                // cap of 149.
                int startPos = fromStart ? -1 : logs.size() - 1;
                loaded.clear();

                while ((line = reader.readLine()) != null) {

                    // Checked on each line so that a newer loadLogs can stop this task. AsyncTask
                    // skips onPostExecute for a cancelled task, so its partial results never reach
                    // logs.
                    if (isCancelled()) {
                        return null;
                    }

                    LogEntry entry = parseLine(line);

                    if (!matchesFilters(entry)) {
                        continue;
                    }

                    if (index < (startPos + MAX_LOGS_PER_LOAD)) {

                        synchronized (logs) {
                            loaded.add(entry);
                        }
                    } else {

                        // Reading stops at the first match past the limit; only its existence
                        // matters.
                        hasMore = true;
                        break;
                    }

                    index++;
                }//while


                // The placeholder row is what triggers the next page when RecyclerView binds it.
                if (hasMore) {

                    LogEntry progress = new LogEntry();
                    progress.isProgress = true;
                    loaded.add(progress);
                }

            } catch (Exception eek) {

                // Any failure ends the read, but onPostExecute still publishes the entries
                // gathered before it.
                VerveLogger.log(String.format("ReadFileTask - failed: %s", eek.getMessage()));
            } finally {

                if (reader != null) {

                    try {

                        reader.close();
                    } catch (IOException eek) {

                        VerveLogger.log("ReadFileTask - Cannot close file reader");
                    }
                }

                appLogger.getLock().readLock().unlock();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            swipeRefresh.setRefreshing(false);

            // Each load re-reads from the start of the file, so the list is replaced rather than
            // appended to.
            logs.clear();
            logs.addAll(loaded);
            adapter.notifyDataSetChanged();
            logCountText.setText(buildLogCountTitle());
        }
    }

    private void showFilterDialog(final int filterType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final boolean isContext = filterType == TYPE_CONTEXT;
        final CharSequence[] options = isContext ? contextFilterOptions() : levelFilterOptions();

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The chosen item is checked against the no-filter label text; choosing it
                // restores the default string.
                final boolean noFilter = getString(R.string.diagnostics_event_logs_no_filter)
                        .equals(options[which]);

                if (isContext) {
                    if (noFilter) {

                        contextFilter = contextDefault;
                    } else {

                        contextFilter = options[which].toString();
                    }

                    showContextFilter();
                } else {
                    if (noFilter) {

                        levelFilter = levelDefault;
                    } else {

                        levelFilter = options[which].toString();
                    }

                    showLevelFilter();
                }

                // Clearing first keeps the old rows and their placeholder from being bound, and
                // perhaps starting a load, while the new one runs. With an empty list,
                // loadLogs(false) gets startPos -1, the same as a load from the start.
                swipeRefresh.setRefreshing(true);
                logs.clear();
                adapter.notifyDataSetChanged();
                loadLogs(false);
            }

        }).setTitle(isContext ? R.string.diagnostics_event_logs_filter_context
                : R.string.diagnostics_event_logs_filter_level).show();
    }

    private class LogAdapter extends RecyclerView.Adapter<LogViewHolder> {

        private static final int VIEW_TYPE_LOG = 0;
        private static final int VIEW_TYPE_PROGRESS = 1;

        @Override
        public synchronized void onBindViewHolder(final LogViewHolder logViewHolder, int position) {

            LogEntry entry = logs.get(position);

            if (!entry.isProgress) {

                logViewHolder.bind(entry);
            } else {

                loadLogs(false);
            }
        }

        @Override
        public synchronized int getItemCount() {

            return logs.size();
        }

        @Override
        public int getItemViewType(int position) {

            // The view type is what lets the placeholder row use the progress layout.
            return logs.get(position).isProgress ? VIEW_TYPE_PROGRESS : VIEW_TYPE_LOG;
        }

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            int layoutId = viewType == VIEW_TYPE_LOG ? R.layout.event_log_item : R.layout.event_log_progress;
            return new LogViewHolder(LayoutInflater.from(EventLoggerActivity.this).inflate(layoutId,
                    parent, false));
        }
    }

    /**
     * Used for both layouts, but bind is only called for log rows.
     */
    class LogViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView methodView;
        private TextView categoryView;
        private TextView descriptionView;

        public LogViewHolder(View v) {

            super(v);
            timeView = (TextView) v.findViewById(R.id.logTime);
            methodView = (TextView) v.findViewById(R.id.methodInfo);
            categoryView = (TextView) v.findViewById(R.id.category);
            descriptionView = (TextView) v.findViewById(R.id.description);
        }

        void bind(LogEntry entry) {

            timeView.setText(entry.displayTime);
            methodView.setText(entry.methodInfo);
            categoryView.setText(entry.category);
            categoryView.setTextColor(categoryColor(entry.category));
            descriptionView.setText(entry.description);
        }
    }

    /**
     * Cancelling the previous task first means only the latest load can publish into logs.
     */
    private synchronized void loadLogs(boolean fromStart) {

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new EventLoggerActivity.LoadLogsTask(fromStart);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {

        super.onAfterCreate(savedInstanceState);

        setContentView(R.layout.event_logger_activity);

        // The defaults must be read before loadContextFilter and loadLevelFilter below, which use
        // them as fallbacks.
        appLogger = VerveApplication.getInstance().getLogger();
        contextDefault = getString(R.string.diagnostics_event_logs_context);
        levelDefault = getString(R.string.diagnostics_event_logs_level);

        logCountText = (TextView) findViewById(R.id.textLeft);
        // Shows a count of zero until the first load completes.
        logCountText.setText(buildLogCountTitle());

        contextFilterView = (TextView) findViewById(R.id.contextTextView);
        contextFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(TYPE_CONTEXT);
            }
        });

        levelFilterView = (TextView) findViewById(R.id.levelTextView);
        levelFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(TYPE_LEVEL);
            }
        });

        CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh goes back to the first page and drops any extra pages that were loaded.
                loadLogs(true);
            }
        });

        adapter = new LogAdapter();
        RecyclerView logsView = (RecyclerView) findViewById(R.id.logsRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(EventLoggerActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        logsView.setLayoutManager(layoutManager);
        logsView.setAdapter(adapter);

        contextFilter = loadContextFilter();
        showContextFilter();

        levelFilter = loadLevelFilter();
        showLevelFilter();

        // The spinner stays on until onPostExecute turns it off.
        swipeRefresh.setRefreshing(true);
        loadLogs(false);
    }
}//class
