package com.garrotor.advert.collect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NetworkStatisticsReport extends BaseRecord {
    List<EndpointStatsRow> endpoints = new ArrayList<>();
    /**
     * When false, every row reports "N/A" in place of the duration object.
     */
    boolean includeDuration = true;

    NetworkStatisticsReport(long startTime) {
        super(startTime);
    }

    @Override
    JSONObject buildJson() throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        for (EndpointStatsRow endpoint : endpoints) {
            // Rows with no name, no protocol and no counted requests are left out.
            if (endpoint.name.equals("N/A") && endpoint.protocol.equals("N/A")
                    && (endpoint.count.equals("N/A") || endpoint.count.equals("0"))) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("name", endpoint.name);
            json.put("protocol", endpoint.protocol);
            json.put("networkType", endpoint.networkType);
            JSONObject duration = new JSONObject();
            duration.put("count", endpoint.count);
            duration.put("min", endpoint.min);
            duration.put("max", endpoint.max);
            duration.put("average", endpoint.average);
            if (includeDuration) {
                json.put("duration", duration);
            } else {
                json.put("duration", "N/A");
            }
            jsonArray.put(json);
        }
        jsonObject.put("endpoints", jsonArray);
        return jsonObject;
    }

    /**
     * Holds data of the endpoint to report
     */
    static final class EndpointStatsRow {
        /**
         * Strings defaulting to "N/A" so missing or disabled values report as that text.
         */
        String name = "N/A";
        String protocol = "N/A";
        String networkType = "N/A";
        String min = "N/A";
        String max = "N/A";
        String average = "N/A";
        String count = "N/A";
    }
}
