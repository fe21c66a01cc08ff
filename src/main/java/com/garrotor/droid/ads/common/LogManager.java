/*
 * Buffers log lines in memory and appends them to one file per UTC day in the app's files folder.
 * appendLine adds to logBuffer and, when the handler reports no run in progress, schedules a
 * delayed flush on the main thread through VerveHandler; flushBuffer hands a snapshot of the
 * buffer to a background WriteLogTask and empties it. The constructor deletes every file in the
 * log folder when today's file does not yet exist, so earlier days are dropped. Writes hold the
 * write half of bufferLock, which getLock exposes so other code can read the file without
 * overlapping a write.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.garrotor.advert.VerveHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LogManager {

    /**
     * Delay before a scheduled flush: one minute.
     */
    private static final int FLUSH_DELAY_MS = 60000;
    private static final String LOG_PREFIX = "log";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String LOG_FOLDER = "verve_logs";

    /**
     * Guarded by synchronizing on itself; appendLine and flushBuffer both take that monitor.
     */
    private final StringBuilder logBuffer = new StringBuilder();
    private final ReadWriteLock bufferLock = new ReentrantReadWriteLock();

    private Context context;
    private String logFileName;
    private VerveHandler handler;

    /**
     * The file name is fixed here, so an instance alive past midnight UTC keeps appending to the
     * first day's file.
     */
    public LogManager(Context context) {
        super();

        this.context = context;

        File log_folder = new File(context.getFilesDir(), LOG_FOLDER);
        if (!log_folder.exists() && !log_folder.mkdir()) {
            VerveLogger.log("LogManager - Cannot create folder: " + log_folder.getName());
        }

        logFileName = createLogFileName();
        File file = getLogFile();

        if (!file.exists()) {
            // Clearing happens only when today's file is missing, as on the first start of a new
            // day.
            if (!deleteLogFiles(log_folder)) {
                VerveLogger.log("LogManager - Cannot clear all previous logs!");
            }

            try {
                if (!file.createNewFile()) {
                    VerveLogger.log("LogManager - Cannot create file: " + file.getName());
                }
            } catch (IOException e) {
                VerveLogger.log("LogManager - Cannot create file: " + e.getMessage());
            }
        }

        this.handler = new VerveHandler() {

            @Override
            public void execute() {
                flushBuffer();
            }
        };
    }

    private String createLogFileName() {
        TimeZone gmt = TimeZone.getTimeZone("UTC");

        Calendar calendar = Calendar.getInstance(gmt);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        sdf.setTimeZone(gmt);

        // Produces log_ followed by the month, day and year in UTC, so all runs on one UTC day
        // share a file.
        return String.format("%s_%s", LOG_PREFIX, sdf.format(calendar.getTime()));
    }

    private void flushBuffer() {
        synchronized (logBuffer) {
            if (logBuffer.length() > 0) {
                try {
                    // The buffer's text is copied to a String before the reset below; if the
                    // executor rejects the task, that text is not written, because the buffer is
                    // cleared either way.
                    new WriteLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logBuffer.toString());
                } catch (RejectedExecutionException ignored) {
                }
                logBuffer.setLength(0);
            }
        }
    }

    private class WriteLogTask extends AsyncTask<String, Void, Void> {
        /**
         * Opens in append mode so each flush adds to the day's file; closing the BufferedWriter
         * also closes the stream, and the finally still closes it if building the writer throws.
         */
        private void writeToFile(String data) throws Exception {
            FileOutputStream outputStream = new FileOutputStream(getLogFile(), true);
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                BufferedWriter bw = new BufferedWriter(outputStreamWriter);

                bw.write(data);
                bw.close();
            } finally {
                outputStream.close();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            // Holding the write lock keeps holders of the read lock from getLock out for the whole
            // write.
            bufferLock.writeLock().lock();

            try {
                writeToFile(params[0]);
            } catch (Exception e) {
                VerveLogger.log("LogManager - Write log data exception: " + e.getMessage());
            } finally {
                bufferLock.writeLock().unlock();
            }

            return null;
        }
    }

    public File getLogFile() {
        File dir = new File(context.getFilesDir(), LOG_FOLDER);

        return new File(dir, logFileName);
    }

    private boolean deleteLogFiles(File dir) {
        File[] files = dir.listFiles();
        boolean result = true;

        // listFiles returns null when the folder is missing or not readable, and the empty array
        // then makes the loop do nothing; a failed delete is logged and reported in the result
        // while the remaining files are still tried.
        for (File file : files != null ? files : new File[0]) {
            if (!file.delete()) {
                VerveLogger.log("LogManager - Cannot delete log file: " + file.getName());
                result = false;
            }
        }

        return result;
    }

    /**
     * Package-level way to write the buffer at once instead of waiting for the timer.
     */
    void flush() {
        flushBuffer();
    }

    public ReadWriteLock getLock() {
        return bufferLock;
    }

    public void appendLine(String line) {
        synchronized (logBuffer) {
            logBuffer.append(line).append(LINE_SEPARATOR);

            // Try to schedule a flush if there isn't one scheduled already
            if (!handler.isRunning()) {
                // The handler calls are posted to the main looper, so they run on that thread
                // whatever thread appends.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.single(FLUSH_DELAY_MS);
                    }
                });
            }
        }
    }

    /**
     * Posts stopRepeat to the main thread; it does not flush, so buffered lines stay in memory
     * until flushBuffer runs again.
     */
    public void cancelFlush() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.stopRepeat();
            }
        });
    }
}
