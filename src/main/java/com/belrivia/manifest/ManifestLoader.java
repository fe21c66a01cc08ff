/*
 * Gets the ad manifest by posting device info to a fixed endpoint for this app id, turns the JSON
 * into a Session and caches it until its ttl runs out. loadManifest fetches over the network;
 * loadManifestFromJson uses JSON the caller already holds. Both rebuild only when nothing is
 * cached or the cache has expired, and both keep the previous Session if building fails. Parsing
 * also changes shared state: privacy and geo update location and device-id macros in
 * MacroRegistry, viewability sets the OM macro, and monitoring goes to TrackerDispatcher before
 * MANIFEST_LOADED is dispatched. Each sub-parser catches its own exceptions and returns whatever
 * it filled in before the failure.
 */
package com.belrivia.manifest;

import com.belrivia.config.TrackerDispatcher;
import com.belrivia.config.TrackerEvents;
import com.belrivia.config2.TimeUtils;
import com.belrivia.device.DeviceInfoProvider;
import com.belrivia.macro.MacroNames;
import com.belrivia.macro.MacroRegistry;
import com.belrivia.model.Ad2;
import com.belrivia.model.AdMeta;
import com.belrivia.model.AdPool;
import com.belrivia.model.Dimensions;
import com.belrivia.model.Flags;
import com.belrivia.model.Links;
import com.belrivia.model.Option;
import com.belrivia.model.Session;
import com.belrivia.model.Tracking;
import com.belrivia.net.HttpClient2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManifestLoader {
    
    /**
     * appId is appended directly after the trailing slash, with no encoding.
     */
    private static final String MANIFEST_BASE_URL = "https://start.adserver.example/v4/manifest/";

    /**
     * Null until the first successful build. A failed or null fetch leaves an expired manifest in
     * place, so callers may get a stale Session.
     */
    private Session manifest;
    private String appId;

    public ManifestLoader(String appId) {
        this.appId = appId;
    }


    /**
     * The advertising id is sent only when a cached manifest has privacy flags without COPPA, so the
     * first request never carries it. Any exception from the post is swallowed and gives null.
     */
    private JSONObject requestManifest(DeviceInfoProvider deviceInfoProvider) {
        boolean includeAdvertisingId = (manifest != null && manifest.getFlags() != null && !manifest.getFlags().isCoppa());
        JSONObject requestJson = deviceInfoProvider.buildInfoJson(includeAdvertisingId);
        JSONObject responseJson = null;
        try {
            HttpClient2 httpClient = new HttpClient2();
            responseJson = httpClient.post(MANIFEST_BASE_URL  + appId, requestJson.toString());
        } catch (Exception e) {
        }
        return responseJson;
    }

    /**
     * Either flag being true masks the device id through setCoppa(true), sets the COPPA macro to
     * "true" and clears location. This happens for gdpr alone as well. Keys that are absent keep
     * the Flags defaults. If a value is not a boolean, getBoolean throws, the registry is left
     * unchanged and the partly filled flags are returned.
     */
    private Flags parsePrivacy(JSONObject json, DeviceInfoProvider deviceInfoProvider) {
        Flags flags = new Flags();

        try {
            if (json.has("coppa")) {
                flags.setCoppa(json.getBoolean("coppa"));
            }

            if (json.has("gdpr")) {
                flags.setGdpr(json.getBoolean("gdpr"));
            }

            if (flags.isCoppa() || flags.isGdpr()) {
                // Clear location and mask the device id
                MacroRegistry.getInstance().setLocation(0, 0);
                MacroRegistry.getInstance().setLocationAccuracyAge(0, 0);
                MacroRegistry.getInstance().setCoppa(true, deviceInfoProvider);
            } else {
                MacroRegistry.getInstance().setCoppa(false, deviceInfoProvider);
                // Only the unrestricted branch restores the advertising id and asks the provider
                // for location.
                deviceInfoProvider.requestLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        return flags;
    }

    /**
     * Reads the keys in order; a failure on one leaves that key and the keys after it unset on the
     * returned Tracking.
     */
    private Tracking parseMonitoring(JSONObject json) {
        Tracking monitoringConfig = new Tracking();

        try {
            if (json.has("baseuri")) {
                monitoringConfig.setBaseUri(json.getString("baseuri"));
            }

            if (json.has("uri_content")) {
                monitoringConfig.setUriContent(json.getString("uri_content"));
            }

            if (json.has("method")) {
                monitoringConfig.setMethod(json.getString("method"));
            }

            if (json.has("loglevel")) {
                monitoringConfig.setLogLevel(json.getString("loglevel"));
            }


        } catch (Exception e) {

        }

        return monitoringConfig;
    }

    /**
     * Same parsing as parseMonitoring, but the result is only stored on the Session and is not
     * passed to TrackerDispatcher.
     */
    private Links parsePerformance(JSONObject json) {
        Links performanceConfig = new Links();

        try {
            if (json.has("baseuri")) {
                performanceConfig.setBaseUri(json.getString("baseuri"));
            }

            if (json.has("uri_content")) {
                performanceConfig.setUriContent(json.getString("uri_content"));
            }

            if (json.has("method")) {
                performanceConfig.setMethod(json.getString("method"));
            }

            if (json.has("loglevel")) {
                performanceConfig.setLogLevel(json.getString("loglevel"));
            }


        } catch (Exception e) {

        }

        return performanceConfig;
    }

    /**
     * Only the "iab" section is read. When it is missing, the list is empty and the OM macro keeps
     * any earlier value.
     */
    private ArrayList<Option> parseViewability(JSONObject json) {
        ArrayList<Option> options = new ArrayList<Option>();

        try {
            Option iab = parseSection(json, "iab");
            if (iab != null) {
                options.add(iab);
                MacroRegistry.getInstance().setOm(iab.isActive());
            }

        } catch (Exception e) {
        }

        return options;
    }

    /**
     * If buildManifest throws, the catch keeps the old manifest, but registry and dispatcher
     * changes it made before throwing remain.
     */
    public Session loadManifest(DeviceInfoProvider deviceInfoProvider) {
        try {
            if (manifest == null || isExpired()) {
                JSONObject json = requestManifest(deviceInfoProvider);
                if (json != null) {
                    manifest = buildManifest(json, deviceInfoProvider);
                    // buildManifest has already passed any monitoring config to the dispatcher, so
                    // this event can be sent with it.
                    TrackerDispatcher.getInstance().dispatch(TrackerEvents.MANIFEST_LOADED);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return manifest;
    }

    /**
     * Every top-level key is optional. A key that is present but holds the wrong type throws out
     * of this method, and both callers catch that.
     */
    private Session buildManifest(JSONObject json, DeviceInfoProvider deviceInfoProvider) throws Exception {
        Session manifest = new Session();

        // The start time is the device's time of parsing, not the value of "generated".
        if (json.has("generated")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            manifest.setStartTime(new Date());
        }

        // isExpired compares this with elapsed milliseconds, so a ttl of 3600000 keeps the
        // manifest for one hour.
        if (json.has("ttl")) {
            manifest.setDuration(json.getLong("ttl"));
        }

        if (json.has("version")) {
            manifest.setVersion(json.getString("version"));
        }

        if (json.has("developer")) {
            manifest.setMeta(parseDeveloper(json.getJSONObject("developer")));
        }

        if (json.has("privacy")) {
            manifest.setFlags(parsePrivacy(json.getJSONObject("privacy"), deviceInfoProvider));
        }

        if (json.has("vast_template_uri")) {
            manifest.setVastTemplateUri(json.getString("vast_template_uri"));
        }

        if (json.has("viewability")) {
            manifest.setOptions(parseViewability(json.getJSONObject("viewability")));
        }

        if (json.has("monitoring")) {
            Tracking monitoringConfig = parseMonitoring(json.getJSONObject("monitoring"));
            manifest.setTracking(monitoringConfig);
            TrackerDispatcher.getInstance().setMonitoringConfig(monitoringConfig);
        }

        if (json.has("performance")) {
            manifest.setLinks(parsePerformance(json.getJSONObject("performance")));
        }

        if (json.has("demandsources")) {
            manifest.setPool(parseDemandSources(json.getJSONObject("demandsources")));
        }

        if (json.has("geo")) {
            manifest.setDimensions(parseGeo(json.getJSONObject("geo")));
        }

        return manifest;
    }
    /**
     * A null response returns the cached manifest unchanged, which may be null or expired.
     */
    public Session loadManifestFromJson(JSONObject response,DeviceInfoProvider deviceInfoProvider) {


        try {

            if ((manifest == null || isExpired()) && response != null) {
                manifest = buildManifest(response, deviceInfoProvider);

                // After successful manifest load, send trackers event
                TrackerDispatcher.getInstance().dispatch(TrackerEvents.MANIFEST_LOADED);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return manifest;
    }

    /**
     * Returns null when the key is absent or its value is not an object, since getJSONObject
     * throws before the Option is created. A later getBoolean failure returns a partly filled
     * Option.
     */
    private Option parseSection(JSONObject json, String key) {
        Option section = null;

        try {
            if (!json.has(key)) return section;

            JSONObject sectionJson = json.getJSONObject(key);
            section = new Option();

            section.setKey(key);

            if (sectionJson.has("active")) {
                section.setActive(sectionJson.getBoolean("active"));
            }

            if (sectionJson.has("included")) {
                section.setIncluded(sectionJson.getBoolean("included"));
            }
        } catch (Exception e) {
        }

        return section;
    }

    /**
     * getLong truncates fractional coordinates, so a latitude of 48.85 becomes 48. The registry
     * location is replaced only when both LONG and LAT macros currently read "0.0".
     */
    private Dimensions parseGeo(JSONObject json) {
        Dimensions dimensions = new Dimensions();

        try {
            if (json.has("longitude")) {
                dimensions.setLongitude(json.getLong("longitude"));
            }

            if (json.has("latitude")) {
                dimensions.setLatitude(json.getLong("latitude"));
            }

            if (MacroRegistry.getInstance().getMacro(MacroNames.LONG).equals("0.0") && MacroRegistry.getInstance().getMacro(MacroNames.LAT).equals("0.0")){
                MacroRegistry.getInstance().setLocation(dimensions.getLatitude(), dimensions.getLongitude());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return dimensions;
    }

    /**
     * Each array element becomes one Ad2 in array order, with missing fields left at their
     * defaults. If any element fails to parse, setAds is never reached, so the pool keeps only its
     * name.
     */
    private AdPool parseDemandSources(JSONObject json) {
        AdPool ads = new AdPool();

        try {
            if (json.has("workflow")) {
                ads.setName(json.getString("workflow"));
            }

            if (json.has("demandsource")) {
                ArrayList<Ad2> list = new ArrayList<Ad2>();

                JSONArray jsonArray = json.getJSONArray("demandsource");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Ad2 ad = new Ad2();

                    if (jsonObject.has("source")) {
                        ad.setSource(jsonObject.getString("source"));
                    }

                    if (jsonObject.has("rank")) {
                        ad.setRank(jsonObject.getInt("rank"));
                    }

                    if (jsonObject.has("timeout")) {
                        ad.setTimeout(jsonObject.getInt("timeout"));
                    }

                    if (jsonObject.has("autofetch")) {
                        ad.setAutoFetch(jsonObject.getBoolean("autofetch"));
                    }

                    if (jsonObject.has("url")) {
                        ad.setUrl(jsonObject.getString("url"));
                    }
                    list.add(ad);
                }

                ads.setAds(list);
            }
        } catch (Exception e) {

        }

        return ads;
    }

    /**
     * The JSON key "active" sets the developer's enabled flag.
     */
    private AdMeta parseDeveloper(JSONObject json) {
        AdMeta developer = new AdMeta();

        try {
            if (json.has("publisherid")) {
                developer.setPublisherId(json.getString("publisherid"));
            }

            if (json.has("applicationid")) {
                developer.setApplicationId(json.getString("applicationid"));
            }

            if (json.has("applicationname")) {
                developer.setApplicationName(json.getString("applicationname"));
            }

            if (json.has("active")) {
                developer.setEnabled(json.getBoolean("active"));
            }
        } catch (Exception e) {
        }

        return developer;
    }

    public Session getManifest() {
        return manifest;
    }

    /**
     * With no manifest this is always true. Otherwise the manifest stays fresh while elapsed <
     * duration: with a duration of 60000, 59999 ms is fresh and 60000 ms is expired. A ttl of 0
     * means every call fetches again.
     */
    private boolean isExpired() {
        boolean expired = true;

        if (manifest != null) {
            Date startTime = manifest.getStartTime();
            long duration = manifest.getDuration();
            long elapsedTime = TimeUtils.getElapsedTime(startTime, new Date(), TimeUnit.MILLISECONDS);
            expired = (elapsedTime < duration) ? false : true;
        }

        return expired;
    }
}
