package com.garrotor.advert.collect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Demographic fields for a session. Each defaults to "N/A" so unset values still serialize.
 */
class DemographicsDetails extends BaseRecord {

    String age;
    String ageRange;
    String gender;
    String income;
    String incomeRange;
    String ethnicity;
    String education;
    String maritalStatus;
    final ArrayList<DemographicAttribute> others = new ArrayList<>();

    DemographicsDetails(long sessionId) {
        super(sessionId);
        age = "N/A";
        ageRange = "N/A";
        gender = "N/A";
        income = "N/A";
        incomeRange = "N/A";
        ethnicity = "N/A";
        education = "N/A";
        maritalStatus = "N/A";
    }

    @Override
    JSONObject buildJson() throws Exception {

        JSONObject object = new JSONObject();

        object.put("age", age);
        object.put("ageRange", ageRange);
        object.put("gender", gender);
        object.put("income", income);
        object.put("incomeRange", incomeRange);
        object.put("ethnicity", ethnicity);
        object.put("education", education);
        object.put("maritalStatus", maritalStatus);

        // The "other" key is always present, as an empty array when nothing was added. Each
        // attribute contributes its own JSON object.
        JSONArray others = new JSONArray();
        if (this.others != null) {
            for (DemographicAttribute other : this.others) {
                others.put(other.buildJson());
            }
        }
        object.put("other", others);

        return object;
    }
}
