/*
 * Flattens a DemographicsProfile into string entries. clear() runs first, then each field whose
 * text differs from its unknown or -1 default is stored under its own key, and custom parameters
 * go into one JSON array under "other". DemographicsSettings.read reverses this and treats a
 * missing key as the default, so default values need no entry.
 */
package com.garrotor.advert.settings;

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
 * Editor implementation for DemographicsSettings
 */
public class DemographicsEditor extends ForwardingEditor implements DemographicsEditorContract {

    DemographicsEditor(@NonNull EditorSession session) {
        super(session);
    }

    public DemographicsEditor set(DemographicsProfile profile) {

        clear();

        // A null profile still goes through clear() but writes nothing else.
        if (profile != null) {

            // Age and income use "-1" as their not-set marker. Age 30 is stored as "30", while age
            // -1 is skipped and later read back as -1, which read does not apply.
            setIfChanged("age", String.valueOf(profile.getAge()), String.valueOf(-1));
            // Enum fields are keyed by their simple class name, such as "VWGender", which matches
            // the keys DemographicsSettings.read looks up.
            setIfChanged(VWAgeRange.class.getSimpleName(), profile.getAgeRange().toString(), VWAgeRange.UNKNOWN.toString());
            setIfChanged("income", String.valueOf(profile.getIncome()), String.valueOf(-1));
            setIfChanged(VWIncomeRange.class.getSimpleName(), profile.getIncomeRange().toString(), VWIncomeRange.UNKNOWN.toString());
            setIfChanged(VWGender.class.getSimpleName(), profile.getGender().toString(), VWGender.UNKNOWN.toString());
            setIfChanged(VWEducation.class.getSimpleName(), profile.getEducation().toString(), VWEducation.UNKNOWN.toString());
            setIfChanged(VWEthnicity.class.getSimpleName(), profile.getEthnicity().toString(), VWEthnicity.UNKNOWN.toString());
            setIfChanged(VWMaritalStatus.class.getSimpleName(), profile.getMaritalStatus().toString(), VWMaritalStatus.UNKNOWN.toString());
            setOtherItems(profile.getCustomParams());
        }

        return this;
    }

    /**
     * Helper function to set a value which has been changed from its default.
     */
    private void setIfChanged(@NonNull String key, @NonNull String newValue, @Nullable String defaultValue) {
        // A null default never equals newValue, so when there is no default the value is always
        // written.
        if (!newValue.equals(defaultValue)) {
            putString(key, newValue, true);
        }
    }

    /**
     * Sets the list of key/value pairs for the "other" settings.
     */
    private void setOtherItems(@Nullable ArrayList<Pair<String, String>> pairs) {

        // A null list leaves "other" unwritten, while an empty list stores "[]".
        if (pairs != null) {

            JSONArray jsonArray = new JSONArray();

            for (Pair<String, String> pair : pairs) {

                // Each pair becomes an object with "key" and "value". A pair whose put throws
                // JSONException is dropped, and the remaining pairs are still stored.
                try {
                    JSONObject jsonPair = new JSONObject();

                    jsonPair.put("key", pair.first);
                    jsonPair.put("value", pair.second);

                    jsonArray.put(jsonPair);
                } catch (JSONException e) {
                    // skip pairs that cannot be converted
                }
            }

            // The whole array is written once, after the loop, so "other" holds every pair that
            // converted.
            setOtherJson(jsonArray);
        }
    }

    /**
     * Puts the JSON related to the "other" settings into the settings.
     */
    private void setOtherJson(JSONArray jsonArray) {
        putString("other", jsonArray.toString(), true);
    }
}
