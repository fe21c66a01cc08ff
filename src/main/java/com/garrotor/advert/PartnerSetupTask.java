/*
 * Loads config through ConfigLoader2 and saves it with AdSettingsWriter, reporting success to the
 * listener in every outcome. The loader receives a freshly built AdIdInfo and zero delay instead
 * of the values passed to execute.
 */
package com.garrotor.advert;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.garrotor.advert.collect.AdIdInfo;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.AdRequest2;
import com.garrotor.advert.config.ConfigLoader2;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class PartnerSetupTask implements VerveJob<Object, VerveJob.JobResultListener<PartnerSetupTask.PartnerSetupResult, VerveJob.JobError>> {
    static class PartnerSetupResult implements VerveJob.JobResult { }

    @Override
    public int getJobType() {
        return 4000;
    }

    @Override
    public boolean execute(final Context context, final AdConfig config, AdIdInfo adIdInfo, long postDelay, final JobResultListener<PartnerSetupResult, JobError> resultListener) {
        // Returns whatever the loader's execute returns.
        return runSetup(context, config, resultListener);
    }

    private boolean runSetup(final Context context, final AdConfig config,
                             final JobResultListener<PartnerSetupResult, JobError> listener) {
        ConfigLoader2 loader = new ConfigLoader2();
        AdIdInfo info = new AdIdInfo();
        return loader.execute(context, config, info, 0L,
                new JobResultListener<AdRequest2, AdRequest2>() {
            @Override
            public void onSuccess(AdRequest2 result) {
                applySuccess(result);
            }

            @Override
            public void onError(AdRequest2 error) {
                applyFailure(error);
            }

            public void applySuccess(AdRequest2 result) {
                AdConfig updatedConfig = result.getConfig();
                // A result without a config falls back to the original one, so the writer receives
                // the old config as both arguments.
                if(updatedConfig == null) {
                    updatedConfig = config;
                }
                AdSettingsWriter.write(context, config, updatedConfig);
                listener.onSuccess(new PartnerSetupResult());
            }

            // Failure writes the original config as both old and new and still calls onSuccess
            // with an empty PartnerSetupResult.
            public void applyFailure(AdRequest2 result) {
                AdSettingsWriter.write(context, config, config);
                listener.onSuccess(new PartnerSetupResult());
            }
        });
    }
}
