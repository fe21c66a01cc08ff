/*
 * Builds an Ad from a JSON ad response: parse copies the optional creative_tag, adType and copy
 * fields, then buildMarkup fetches markup from the creative tag and the raw JSON becomes the ad
 * id. load ignores templateUrl, and any exception, from malformed JSON to a failed fetch, ends in
 * emptyAd, so callers get a populated Ad or null.
 */
package com.belrivia.ad.loader;

import com.belrivia.ad.pojos.Ad;
import com.belrivia.ad.pojos.Copy;
import com.belrivia.net.HttpClient2;

import org.json.JSONObject;

public class JsonAdLoader implements AdLoader {

    @Override
    public Ad load(String json, String templateUrl) {
        return parse(json);
    }

    private Ad parse(String data) {
        try {

            Ad ad = new Ad();
            JSONObject json = new JSONObject(data);
            if (json.has("creative_tag")) {
                String creativeTag = json.getString("creative_tag");
                if (creativeTag == null) return emptyAd();
                ad.setCreativeTag(creativeTag);
            }

            if (json.has("adType")) {

                String adType = json.getString("adType");
                // Only the exact value "hosted" sets the flag; any other adType leaves it false.
                if (adType.equals("hosted")) {
                    ad.setHosted(true);
                }

            }

            if (json.has("copy")) {
                JSONObject copyObj = json.getJSONObject("copy");
                // A copy object without brandName gives null here, so the Ad simply keeps no Copy.
                Copy copy = parseCopy(copyObj);
                if (copy != null) ad.setCopy(copy);
            }

            // Must run after creative_tag is read, because the markup is fetched from that stored
            // address.
            ad.setHtml(buildMarkup(ad));
            if (ad.getHtml() == null) return emptyAd();
            ad.setAdId(data);

            return ad;


        } catch (Exception e) {
            return emptyAd();
        }
    }


    private Copy parseCopy(JSONObject parent) {

        Copy copy = new Copy();
        try {

            copy.setBrandName(parent.getString("brandName"));
            return copy;

        } catch (Exception e1) {
            return null;
        }
    }


    private String buildMarkup(Ad ad) {

        HttpClient2 httpClient = new HttpClient2();
        String html = httpClient.fetch(ad.getCreativeTag());
        // Every bridge placeholder in the fetched markup is replaced with a fixed script address;
        // a null fetch result throws here, which parse turns into null.
        html = html.replaceAll("<!--BRIDGE_SRC-->", "http://templates-dev.example/bridge/android-next.js");
        return html;
    }

    /**
     * Returns null; every failure path in parse ends here.
     */
    private Ad emptyAd() {
        return null;
    }
}
