package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.garrotor.advert.demographics.DemographicsProfile;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demographics Settings
 */
public final class DemographicsSettings extends SettingsStore<DemographicsEditor> {

    DemographicsSettings(@NonNull Context context) {
        super(context, DemographicsEditor.class);
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed. Returns an empty list for
     * "[]". Entries lacking "key" or "value" are left out.
     */
    @Nullable
    private ArrayList<Pair<String, String>> getOtherItems() {

        // first get the other json.
        JSONArray otherJson = getOtherJson();
        if (otherJson != null) {
            ArrayList<Pair<String, String>> customParams = new ArrayList<>();

            // add each pair to the returned list and return it.
            for (int i = 0; i < otherJson.length(); i++) {
                try {
                    final JSONObject jsonObject = otherJson.getJSONObject(i);

                    customParams.add(new Pair<>(jsonObject.getString("key"), jsonObject.getString("value")));

                } catch (JSONException e) {
                    // skip malformed entries
                }
            }

            return customParams;
        }

        return null;
    }

    /**
     * Attempt to read the "other" JSON stored in settings.
     */
    private JSONArray getOtherJson() {
        JSONArray otherJsonArray = null;

        try {
            otherJsonArray = new JSONArray(getString("other", null, true));
        } catch (JSONException e) {
            // malformed JSON; return null
        } catch (NullPointerException e) {
            // Expected when nothing is stored, nothing to do here
        }

        return otherJsonArray;
    }

    /**
     * Builds a demographics profile from the stored values.
     */
    public DemographicsProfile read() {

        // Enum keys that were never stored pass null to the lookup methods.
        final DemographicsProfile profile = new DemographicsProfile();

        profile.setAgeRange(VWAgeRange.getAgeRangeForValue(getDemographicValue(VWAgeRange.class.getSimpleName())));
        profile.setIncomeRange(VWIncomeRange.getIncomeRangeForValue(getDemographicValue(VWIncomeRange.class.getSimpleName())));
        profile.setEducation(VWEducation.getEducationForValue(getDemographicValue(VWEducation.class.getSimpleName())));
        profile.setEthnicity(VWEthnicity.getEthnicityForValue(getDemographicValue(VWEthnicity.class.getSimpleName())));
        profile.setMaritalStatus(VWMaritalStatus.getMaritalStatusForValue(getDemographicValue(VWMaritalStatus.class.getSimpleName())));
        profile.setGender(VWGender.getGenderForValue(getDemographicValue(VWGender.class.getSimpleName())));

        // also set other items
        profile.setCustomParams(getOtherItems());

        // only a positive age is applied
        try {
            // A missing age comes back as "-1", not null, so parseInt succeeds and the check below
            // skips it. Only non-numeric stored text throws.
            int age = Integer.parseInt(getDemographicValue("age"));
            // A stored 0 is skipped here just like -1.
            if (age > 0) {
                profile.setAgeIfPositive(age);
            }
        } catch (NumberFormatException e) {
            // intentionally do nothing
        }

        // only a positive income is applied
        try {
            int income = Integer.parseInt(getDemographicValue("income"));
            if (income > 0) {
                profile.setIncome(income);
            }
        } catch (NumberFormatException e) {
            // intentionally do nothing
        }

        return profile;
    }

    /**
     * Gets the value for a demographic key, or the key's default value
     */
    @Nullable
    private String getDemographicValue(@NonNull String key) {

        final String value = getString(key, null, true);

        if (value == null) {
            // Only age and income get "-1". This matches the "-1" that DemographicsEditor treats
            // as unset, while every other key returns null.
            if (key.equals("age") || key.equals("income")) {
                return String.valueOf(-1);
            }

            return null;
        }

        return value;
    }

    @Override
    String getPrefsFileName() {
        return "mncxvhjfdsui";
    }

    @Override
    String getLegacyPrefsName() {
        return "DemographicsData";
    }
}
