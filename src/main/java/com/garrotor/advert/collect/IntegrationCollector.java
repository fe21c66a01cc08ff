/*
 * Builds an IntegrationRecord for the PayloadItem pipeline by loading the four integration lists
 * that ConfigStore's save methods fill. It also supplies the class-wide lock, the record and data
 * classes, the job type, the endpoint name and the cache key to the base class.
 */
package com.garrotor.advert.collect;

import android.content.Context;

import com.garrotor.advert.config.IntegrationDetailsGroup;
import com.garrotor.advert.config.RefreshConfig;

import java.util.concurrent.locks.ReentrantLock;

public class IntegrationCollector extends PayloadItem<IntegrationDetailsGroup> {
    /**
     * Static, so every instance shares one lock through getLock.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    @Override
    protected ReentrantLock getLock() {
        return LOCK;
    }

    IntegrationCollector() {
        super();
    }

    IntegrationCollector(Context context, long timeStamp, IntegrationDetailsGroup config) {
        super(context, timeStamp, config);
    }

    @Override
    protected BaseRecord createRecord() {
        IntegrationRecord result = new IntegrationRecord(startTime);

        // Each load reads storage synchronously, so createRecord must run off the main thread. The
        // lists are never null and are empty when no storage provider exists.
        result.dfpConfigurations = ConfigStore.getInstance().loadParameterConfigurations(context);
        result.mopubConfigurations = ConfigStore.getInstance().loadDataConfigurations(context);
        result.appnexusConfigurations = ConfigStore.getInstance().loadClassConfigurations(context);
        result.verveConfigurations = ConfigStore.getInstance().loadKeywordConfigurations(context);

        return result;
    }

    @Override
    Class getRecordClass() {
        return RefreshConfig.class;
    }

    @Override
    Class getDataClass() {
        return IntegrationDetailsGroup.class;
    }

    @Override
    public int getJobType() {
        return 2007;
    }

    @Override
    protected String getEndpointName() {
        return "integrationDetails";
    }

    @Override
    String getCacheKey() {
        return "1uiowqet7U9";
    }

}
