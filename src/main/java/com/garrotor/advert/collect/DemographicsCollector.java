/*
 * Builds a demographics record for the PayloadItem pipeline from the SDK's user profile, filtered
 * by DemographicsGroup flags. createRecord gets a profile from fetchDemographics. It returns only
 * defaults when there is no profile or the profile is not adult; otherwise it copies each field
 * whose group flag is on. The lock, record and data classes, job type, endpoint name and cache key
 * are what this collector supplies to the base class.
 */
package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.demographics.DemographicsProfile;
import com.garrotor.advert.config.CacheConfig;
import com.garrotor.advert.config.DemographicsGroup;

import java.util.concurrent.locks.ReentrantLock;

class DemographicsCollector extends PayloadItem<DemographicsGroup> {
    /**
     * Static, so every instance of this collector shares one lock through getLock.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    @Override
    protected ReentrantLock getLock() {
        return LOCK;
    }

    @Override
    protected BaseRecord createRecord() {
        // Starts from whatever defaults DemographicsDetails sets. A null profile returns them
        // unchanged.
        DemographicsDetails demographicsDetails = new DemographicsDetails(startTime);
        DemographicsProfile profile = fetchDemographics();
        if (profile != null) {
            if (!profile.isAdult()) {
                // Only the default values are reported in this case
                return demographicsDetails;
            }

            if (group.getAge()) {
                // A value of -1 is reported as "Unknown"; any other age becomes its decimal text,
                // e.g. 34 gives "34".
                demographicsDetails.age = (profile.getAge() != -1) ? String.valueOf(profile.getAge()) : "Unknown";
            }

            if (group.getAgeRange()) {
                demographicsDetails.ageRange = profile.getAgeRange().toString();
            }

            if (group.getGender()) {
                demographicsDetails.gender = profile.getGender().toString();
            }

            if (group.getIncome()) {
                // Same -1 rule as age, e.g. 52000 gives "52000" and -1 gives "Unknown".
                demographicsDetails.income = (profile.getIncome() != -1) ? String.valueOf(profile.getIncome()) : "Unknown";
            }

            if (group.getIncomeRange()) {
                demographicsDetails.incomeRange = profile.getIncomeRange().toString();
            }

            if (group.getEducation()) {
                demographicsDetails.education = profile.getEducation().toString();
            }

            if (group.getEthnicity()) {
                demographicsDetails.ethnicity = profile.getEthnicity().toString();
            }

            if (group.getMaritalStatus()) {
                demographicsDetails.maritalStatus = profile.getMaritalStatus().toString();
            }

            // Custom parameters are appended in list order as OtherDemographic entries. A null
            // list adds nothing.
            if (group.getOther()) {
                if (profile.getCustomParams() != null) {
                    for (Pair<String, String> item : profile.getCustomParams()) {
                        demographicsDetails.others.add(new OtherDemographic(item.first, item.second));
                    }
                }
            }
        }

        return demographicsDetails;
    }

    @Nullable
    @VisibleForTesting
    DemographicsProfile fetchDemographics() { // can be changed for unit-testing
        // Any exception from the SDK becomes null, so createRecord never fails on a profile lookup.
        try {
            return VerveAdSDK.instance().getUserDemographicsInternal(context);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    Class getRecordClass() {
        return CacheConfig.class;
    }

    @Override
    Class getDataClass() {
        return DemographicsGroup.class;
    }

    DemographicsCollector() {
        super();
    }

    DemographicsCollector(Context context, long timeStamp, DemographicsGroup config) {
        super(context, timeStamp, config);
    }

    @Override
    public int getJobType() {
        return 2005;
    }

    @Override
    protected String getEndpointName() {
        return "demographics";
    }

    @Override
    String getCacheKey() {
        return "uierqyuf908";
    }
}
