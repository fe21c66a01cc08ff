/*
 * Serializes four lists of stored integration entries into one JSON object of four arrays, each
 * element built by the entry's own buildJson.
 */
package com.garrotor.advert.collect;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class IntegrationRecord extends BaseRecord {
    List<ParameterEvent> dfpConfigurations;
    List<KeyValueEvent> mopubConfigurations;
    List<AdNetworkDetails> appnexusConfigurations;
    List<KeywordEvent> verveConfigurations;

    IntegrationRecord(long timeStamp) {
        super(timeStamp);
    }

    @Override
    JSONObject buildJson() throws Exception {
        JSONObject result = new JSONObject();
        JSONArray dfpParams = new JSONArray();
        JSONArray mopubParams = new JSONArray();
        JSONArray appnexusParams = new JSONArray();
        JSONArray verveParams = new JSONArray();
        // A null list yields an empty array rather than a missing key, so all four keys are always
        // present in the output.
        if (dfpConfigurations != null) {
            // Each entry is handled as a ReportItem, the type that supplies buildJson. An
            // exception from any entry propagates and aborts the whole record.
            for (ReportItem item: dfpConfigurations) {
                dfpParams.put(item.buildJson());
            }
        }

        if (mopubConfigurations != null) {
            for (ReportItem item: mopubConfigurations) {
                mopubParams.put(item.buildJson());
            }
        }

        if (appnexusConfigurations != null) {
            for (ReportItem item: appnexusConfigurations) {
                appnexusParams.put(item.buildJson());
            }
        }

        if (verveConfigurations != null) {
            for (ReportItem item: verveConfigurations) {
                verveParams.put(item.buildJson());
            }
        }

        result.put("dfpConfigurations", dfpParams);
        result.put("mopubConfigurations", mopubParams);
        result.put("appnexusConfigurations", appnexusParams);
        result.put("verveConfigurations", verveParams);
        return result;
    }

}
