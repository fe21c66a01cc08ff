package com.garrotor.advert.collect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The processes record: one entry per running process.
 */
class JsonItemList extends BaseRecord {
    List<JsonItem> items;

    JsonItemList(long sessionId) {
        super(sessionId);
    }

    @Override
    JSONObject buildJson() throws Exception {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (JsonItem item : items) {
                array.put(item.buildJson());
            }
        }
        JSONObject object = new JSONObject();
        object.put("processes", array);
        return object;
    }
}
