/*
 * Persists ad integration settings as JSON strings through the storage provider's
 * IntegrationDetailsSettings and reads them back as typed event objects. Each of the four save
 * methods builds a JSON object inside an AsyncExecutor callback, stamps it with the current time
 * in seconds and stores it through one of four setters. The matching load method walks the keys
 * from the corresponding getter, parses each stored string and rebuilds the objects. The JSON
 * field names written by a save must match those read by its load, or the entry is dropped by the
 * caught JSONException. With no storage provider, saves do nothing and loads return an empty list.
 */
package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.garrotor.advert.AsyncExecutor;
import com.garrotor.advert.diagnostics.SdkAccessor;
import com.garrotor.advert.settings.IntegrationDetailsSettings;
import com.garrotor.advert.settings.StorageProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * partly constructed instance.
     */
    private static volatile ConfigStore instance;

    private ConfigStore() {

    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * The write is handed to an AsyncExecutor callback rather than done in this method's body, so
     * callers should not rely on the entry being stored when this returns.
     */
    public void saveClassConfiguration(@NonNull final Context context, final String className, final String networkId, final String networkParameter, final String size) {
        new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
            @Override
            public void onResult(Void result) {
                StorageProvider sp = SdkAccessor.loadStorageProvider(context);
                if (sp == null) {
                    return;
                }
                IntegrationDetailsSettings idt = sp.getIntegrationDetailsSettings(context);
                try {
                    JSONObject value = new JSONObject();
                    value.put("className", className);
                    value.put("networkID", networkId);
                    value.put("networkParameter", networkParameter);
                    value.put("size", size);
                    // The timestamp is Unix seconds kept as a string, e.g. 1700000000123 ms
                    // becomes "1700000000". The loaders read it back with getString.
                    value.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis() / 1000));

                    // Any JSONException from a put skips this line, so no partial entry is stored.
                    // apply() commits the edit.
                    idt.edit(context).setAppnexus(size, value.toString()).apply();
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Rebuilds AdNetworkDetails from every key listed by getAppnexus, reading storage
     * synchronously, hence the worker-thread marking. Empty strings are skipped. Entries missing
     * any of the five fields throw JSONException and are left out, so the list holds only complete
     * entries.
     */
    @WorkerThread
    List<AdNetworkDetails> loadClassConfigurations(@NonNull final Context context) {
        List<AdNetworkDetails> result = new ArrayList<AdNetworkDetails>();
        StorageProvider sp = SdkAccessor.loadStorageProvider(context);
        if (sp == null) {
            return result;
        }
        IntegrationDetailsSettings ids = sp.getIntegrationDetailsSettings(context);

        for (String key : ids.getAppnexus()) {
            try {
                String stored = ids.getSetting(key);
                if (stored.length() > 0) {
                    JSONObject value = new JSONObject(stored);
                    result.add(new AdNetworkDetails(value.getString("networkID"), value.getString("networkParameter"), value.getString("className"), value.getString("size"), value.getString("lastActiveTimestamp")));
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Same pattern as loadClassConfigurations, over the keys from getVerve. Each entry needs
     * keyword, type, size and lastActiveTimestamp, exactly as saveKeywordConfiguration writes
     * them.
     */
    @WorkerThread
    List<KeywordEvent> loadKeywordConfigurations(@NonNull final Context context) {
        List<KeywordEvent> result = new ArrayList<KeywordEvent>();
        StorageProvider sp = SdkAccessor.loadStorageProvider(context);
        if (sp == null) {
            return result;
        }

        IntegrationDetailsSettings ids = sp.getIntegrationDetailsSettings(context);
        for (String key : ids.getVerve()) {
            try {
                String stored = ids.getSetting(key);
                if (stored.length() > 0) {
                    JSONObject value = new JSONObject(stored);
                    result.add(new KeywordEvent(value.getString("keyword"), value.getString("type"), value.getString("size"), value.getString("lastActiveTimestamp")));
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Same pattern over the keys from getMopub, but each entry also carries a nested data object
     * that is flattened into key/value pairs.
     */
    @WorkerThread
    List<KeyValueEvent> loadDataConfigurations(@NonNull final Context context) {
        List<KeyValueEvent> result = new ArrayList<KeyValueEvent>();
        StorageProvider sp = SdkAccessor.loadStorageProvider(context);
        if (sp == null) {
            return result;
        }
        IntegrationDetailsSettings ids = sp.getIntegrationDetailsSettings(context);

        for (String key : ids.getMopub()) {
            try {
                String stored = ids.getSetting(key);
                if (stored.length() > 0) {
                    JSONObject value = new JSONObject(stored);
                    // getJSONObject throws if data is missing or not an object, which drops the
                    // whole entry, not just its pairs.
                    JSONObject dataObject = value.getJSONObject("data");
                    List<Pair<String, String>> data = new ArrayList<>();
                    // Pairs are added in the order the key iterator yields them, so callers should
                    // not depend on the original map order.
                    Iterator<String> it = dataObject.keys();
                    while (it.hasNext()) {
                        String dataKey = it.next();
                        String dataValue = dataObject.getString(dataKey);
                        data.add(new Pair<String, String>(dataKey, dataValue));
                    }

                    result.add(new KeyValueEvent(value.getString("className"), value.getString("size"), data, value.getString("lastActiveTimestamp")));
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Unlike the other saves, the payload here is a whole map, stored as a nested object under
     * data.
     */
    public void saveDataConfiguration(@NonNull final Context context, final String className, final Map<String, String> data, final String size) {
        new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
            @Override
            public void onResult(Void result) {
                StorageProvider sp = SdkAccessor.loadStorageProvider(context);
                if (sp == null) {
                    return;
                }
                IntegrationDetailsSettings idt = sp.getIntegrationDetailsSettings(context);
                try {
                    JSONObject value = new JSONObject();
                    value.put("className", className);
                    JSONObject dataObject = new JSONObject();
                    // Copies the map into the nested object that loadDataConfigurations later
                    // flattens back into pairs. Keys are unique because they come from a Map.
                    for (Map.Entry<String, String> e : data.entrySet()) {
                        dataObject.put(e.getKey(), e.getValue());
                    }
                    value.put("data", dataObject);
                    value.put("size", size);
                    value.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis() / 1000));

                    idt.edit(context).setMopub(size, value.toString()).apply();
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Writes the fields type, size, keyword and a seconds timestamp, the exact names
     * loadKeywordConfigurations requires.
     */
    public void saveKeywordConfiguration(@NonNull final Context context, final String keywordType, final String keywordValue, final String size) {
        new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
            @Override
            public void onResult(Void result) {
                StorageProvider sp = SdkAccessor.loadStorageProvider(context);
                if (sp == null) {
                    return;
                }
                IntegrationDetailsSettings idt = sp.getIntegrationDetailsSettings(context);
                try {
                    JSONObject value = new JSONObject();
                    value.put("type", keywordType);
                    value.put("size", size);
                    value.put("keyword", keywordValue);
                    value.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis() / 1000));

                    idt.edit(context).setVerve(size, value.toString()).apply();
                } catch (JSONException e) {
                }
            }
        });
    }

    @WorkerThread
    List<ParameterEvent> loadParameterConfigurations(@NonNull final Context context) {
        List<ParameterEvent> result = new ArrayList<ParameterEvent>();
        StorageProvider sp = SdkAccessor.loadStorageProvider(context);
        if (sp == null) {
            return result;
        }
        IntegrationDetailsSettings ids = sp.getIntegrationDetailsSettings(context);
        // Parameter entries are listed by getDfp. Entries that are empty or malformed
        // are skipped.
        for (String key : ids.getDfp()) {
            try {
                String stored = ids.getSetting(key);
                if (stored.length() > 0) {
                    JSONObject value = new JSONObject(stored);

                    result.add(new ParameterEvent(value.getString("label"), value.getString("parameter"), value.getString("className"), value.getString("size"), value.getString("lastActiveTimestamp")));
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Parameters are renamed on storage: filterValue becomes parameter, filterName becomes label
     * and adUnit becomes className. This is how loadParameterConfigurations reads them back into
     * ParameterEvent.
     */
    public void saveParameterConfiguration(@NonNull final Context context, final String filterValue, final String filterName, final String adUnit, final String size) {
        new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
            @Override
            public void onResult(Void result) {
                StorageProvider sp = SdkAccessor.loadStorageProvider(context);
                if (sp == null) {
                    return;
                }
                IntegrationDetailsSettings idt = sp.getIntegrationDetailsSettings(context);
                try {
                    JSONObject value = new JSONObject();
                    value.put("parameter", filterValue);
                    value.put("label", filterName);
                    value.put("className", adUnit);
                    value.put("size", size);
                    value.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis() / 1000));

                    idt.edit(context).setDfp(size, value.toString()).apply();
                } catch (JSONException e) {
                }
            }
        });
    }

}
