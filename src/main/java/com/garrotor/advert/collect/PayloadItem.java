package com.garrotor.advert.collect;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.VerveJob;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.BaseConfig;
import com.garrotor.advert.config.DataGroup;
import com.garrotor.advert.internal.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

/**
 * Base of the device-data collectors (jobs 2000-2008). A run builds one record from the data group
 * of the config and appends it, encrypted, to the collector's cache file in the no-backup
 * directory, where it waits for delivery as {"endpoint name": [records]}.
 */
public abstract class PayloadItem<T extends DataGroup> extends CipherProvider
        implements VerveJob<Object, VerveJob.JobResultListener<PayloadItem.Success, PayloadItem.Failure>> {

    protected Context context;
    protected long startTime;
    protected T group;

    PayloadItem() {
    }

    PayloadItem(Context context, long startTime, T group) {
        this.context = context;
        this.startTime = startTime;
        this.group = group;
    }

    /**
     * The record to store, or null when there is nothing to report.
     */
    @Nullable
    @WorkerThread
    protected abstract BaseRecord createRecord();

    /**
     * The interval section of AdConfig that schedules this collector, or null.
     */
    @Nullable
    abstract Class getRecordClass();

    /**
     * The data group of AdServerConfig that says what this collector reports.
     */
    abstract Class getDataClass();

    /**
     * Name of the report the records are delivered under.
     */
    protected abstract String getEndpointName();

    /**
     * Name of the cache file in the no-backup directory.
     */
    abstract String getCacheKey();

    /**
     * Serialises collections of one collector type.
     */
    protected abstract ReentrantLock getLock();

    /**
     * Collectors that need a location provider return true while there is none.
     */
    protected boolean isLocationRestricted() {
        return false;
    }

    /**
     * Called after a record has been stored.
     */
    void onReportSent() {
    }

    /**
     * Takes the data group from the config; false when it is missing or not enabled.
     */
    @SuppressWarnings("unchecked")
    protected boolean configure(Context context, long startTime, AdConfig config) {
        this.context = context;
        this.startTime = startTime;
        this.group = config != null && config.getSuppDataConfig() != null
                ? (T) config.getSuppDataConfig().getFeature(getDataClass()) : null;
        if (group == null || !group.isEnabled()) {
            return false;
        }
        Class recordClass = getRecordClass();
        if (recordClass != null) {
            BaseConfig section = config.getSection(recordClass);
            return section != null;
        }
        return true;
    }

    @Override
    public boolean execute(Context context, AdConfig adConfig, AdIdInfo adIdInfo, long startTime,
                            final JobResultListener<Success, Failure> resultListener) {
        if (!configure(context, startTime, adConfig) || isLocationRestricted()) {
            resultListener.onError(new Failure());
            return false;
        }
        run(new JobCompletionListener() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    resultListener.onSuccess(new Success());
                } else {
                    resultListener.onError(new Failure());
                }
            }
        });
        return true;
    }

    /**
     * Collects on a background thread without reporting back.
     */
    protected void triggerCollection() {
        run(null);
    }

    /**
     * Collects again with the current group.
     */
    public void refresh() {
        triggerCollection();
    }

    /**
     * Collects a last time; the collector is not used afterwards.
     */
    public void release() {
        triggerCollection();
    }

    void run(@Nullable final JobCompletionListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = collect();
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Builds the record and appends it to the cache file; false when there was no record or it
     * could not be stored.
     */
    @WorkerThread
    boolean collect() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            BaseRecord record = createRecord();
            if (record == null) {
                return false;
            }
            JSONArray records = readRecords();
            records.put(record.toJson());
            writeRecords(records);
            onReportSent();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    File getCacheFile() {
        return new File(DeviceUtils.getNoBackupDir(context), getCacheKey());
    }

    /**
     * The records stored so far; empty when there is no file or it cannot be read.
     */
    @NonNull
    JSONArray readRecords() {
        File file = getCacheFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
                String json = new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
                JSONArray records = new JSONObject(json).optJSONArray(getEndpointName());
                if (records != null) {
                    return records;
                }
            } catch (Exception ignored) {
            }
        }
        return new JSONArray();
    }

    private void writeRecords(JSONArray records) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put(getEndpointName(), records);
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        byte[] data = Base64.encode(cipher.doFinal(payload.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        try (OutputStream out = new FileOutputStream(getCacheFile())) {
            out.write(data);
        }
    }

    public static class Success implements VerveJob.JobResult {
    }

    public static class Failure implements VerveJob.JobError {
    }
}
