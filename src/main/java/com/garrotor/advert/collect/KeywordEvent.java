package com.garrotor.advert.collect;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A keyword saved for the SDK's own ads through ConfigStore.saveKeywordConfiguration.
 */
class KeywordEvent extends ReportItem {
    private final String keyword;
    private final String type;

    KeywordEvent(String keyword, String type, String size, String lastActiveTimestamp) {
        super(null, size, lastActiveTimestamp);
        this.keyword = keyword;
        this.type = type;
    }

    @Override
    JSONObject buildJson() throws Exception {
        JSONObject object = super.buildJson();
        object.put("keyword", !TextUtils.isEmpty(keyword) ? keyword : "N/A");
        object.put("type", !TextUtils.isEmpty(type) ? type : "N/A");
        object.put("size", !TextUtils.isEmpty(size) ? size : "N/A");
        return object;
    }
}
