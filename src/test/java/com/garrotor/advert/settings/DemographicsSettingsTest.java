package com.garrotor.advert.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.garrotor.advert.VWUserDemographicsBuilder;
import com.garrotor.advert.demographics.DemographicsProfile;
import com.garrotor.advert.demographics.VWGender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemographicsSettingsTest {

    @Test
    public void keepsTheUserDemographics() {
        Context context = RuntimeEnvironment.getApplication();
        DemographicsProfile profile = new VWUserDemographicsBuilder(context)
                .age(34).gender(VWGender.FEMALE).other("team", "blue").build().getUserDemographicsInternal();
        ServiceCache storage = new ServiceCache(context);
        storage.getDemographicsSettings(context).edit(context).set(profile).commit();

        DemographicsProfile read = new ServiceCache(context).getDemographicsSettings(context).read();
        assertEquals(34, read.getAge());
        assertEquals(VWGender.FEMALE, read.getGender());
        assertEquals("blue", read.getCustomParams().get(0).second);
    }
}
