package com.garrotor.advert.collect;

import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class KeyValueEvent extends ReportItem {
    private List<Pair<String, String>> entries;

    KeyValueEvent(String className, String size, List<Pair<String, String>> entries, String lastActiveTimestamp) {
        super(className, size, lastActiveTimestamp);
        this.entries = entries;
    }

    /**
     * size and className fall back to "N/A" when empty. Each entry becomes its own one-key object
     * in list order, so duplicate keys survive; a null list gives an empty array.
     */
    @Override
    public JSONObject buildJson() throws Exception {
        JSONObject json = super.buildJson();
        json.put("size", !TextUtils.isEmpty(this.size) ? this.size : "N/A");
        json.put("className", !TextUtils.isEmpty(this.className) ? this.className : "N/A");
        JSONArray array = new JSONArray();
        if (this.entries != null) {
            for (Pair<String, String> entry : entries) {
                JSONObject obj = new JSONObject();
                obj.put(entry.first, entry.second);
                array.put(obj);
            }
        }

        json.put("data", array);
        return json;
    }
}
