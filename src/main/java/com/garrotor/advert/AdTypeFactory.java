package com.garrotor.advert;

import android.os.Build;

import androidx.annotation.Nullable;

import com.garrotor.advert.collect.ReportFactory;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.location.LocationProvider;

/**
 * Maps an ad type to the job that loads it. Unknown types, and 4000 before Lollipop, yield null,
 * which tryLoad treats as not started.
 */
final class AdTypeFactory {

    @Nullable
    JobHolder<?, ?, ?, ?> forType(int adType) {
        switch (adType) {
            case 1000:
                return new JobHolder<>(new ConfigLoader2());
            case 1001:
                return LocationProvider.newFactory();
            case 4000:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return new JobHolder<>(new PartnerSetupTask());
                }
                break;
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 2008:
            case 2009:
                return ReportFactory.create(adType);
        }
        return null;
    }
}
