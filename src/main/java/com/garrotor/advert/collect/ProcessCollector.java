package com.garrotor.advert.collect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garrotor.advert.config.NoExpiryConfig;
import com.garrotor.advert.config.ProcessesGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Collect data about running processes
 */
class ProcessCollector extends PayloadItem<ProcessesGroup> {

    /**
     * Static, so every instance of this collector shares one lock, separate from the locks of the
     * other collectors.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    ProcessCollector() {}

    @Override
    protected BaseRecord createRecord() {
        JsonItemList record = new JsonItemList(startTime);

        // When the group disables the process list, the record still carries an empty list, never
        // null.
        record.items = group.getProcessList() ? getRunningProcesses(context) : new ArrayList<JsonItem>();

        return record;
    }

    private List<JsonItem> getRunningProcesses(Context context) {

        ArrayList<JsonItem> processes = new ArrayList<>();

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // At most 100 services are returned, and recent Android versions list only the calling
            // app's own services. Each service yields one item, so a process that runs several
            // services appears more than once.
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo service : list) {
                processes.add(new JsonItem(service.process, getAppLabel(service.process)));
            }
        }

        return processes;
    }

    @Override
    Class getRecordClass() {
        return NoExpiryConfig.class;
    }

    @Override
    Class getDataClass() {
        return ProcessesGroup.class;
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    ProcessCollector(Context context, long startTime, ProcessesGroup config) {
        super(context, startTime, config);
    }

    /**
     * The process name is looked up as a package name. Any lookup failure or an empty label gives
     * "N/A".
     */
    private String getAppLabel(String packageName) {
        String name = "N/A";
        PackageManager packageManager = context.getPackageManager();
        CharSequence label;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            label = packageManager.getApplicationLabel(info);
        } catch (Exception e) {
            label = null;
        }
        if (!TextUtils.isEmpty(label)) {
            name = label.toString();
        }
        return name;
    }

    @Override
    public int getJobType() {
        return 2004;
    }

    @Override
    protected String getEndpointName() {
        return "processes";
    }

    @Override
    String getCacheKey() {
        return "qwnhvyhd892";
    }
}
