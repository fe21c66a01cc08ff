/*
 * Builds ad requests and tracking beacons for the ad SDK out of a display block, the
 * AppPreferences singleton and a content item's annotations, then hands them to the ad API held by
 * VerveApplication. Annotation helpers scan a JsObject's values for JsParam entries or for a
 * nested "requestparams" object. Chain helpers check and extend the mediation chain arrays read by
 * MediationInterstitial. Splash requests first pass through configureRequest, which adds
 * ad-preview query parameters and a preview location when admin mode or ad preview is on.
 */
package com.garrotor.droid.foxwogx.ads;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.Category;
import com.garrotor.advert.CustomOptions;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.SplashAdView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.JsObject;
import com.garrotor.capi.JsParam;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.AdSdkBridge;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AdUtils {

    /**
     * Banner variant: it passes no fullscreen size, so the AdSize overload of the beacon is used.
     */
    public static void sendBannerBeacon(String url, DisplayBlock block, ContentItem contentItem, boolean useVrvSportsCategory, AdPosition adPosition, AdSize adSize, Map<String, String> customParams, String networkId) {
        sendTrackingBeaconRequest(url, block, contentItem, useVrvSportsCategory, adPosition, adSize, null, customParams, networkId);
    }

    /**
     * Returns the inline ad query for the block, with a postal code when location mode is 1 and
     * the admin location in admin mode; gives "" when the ad API call throws.
     */
    public static String buildInlineAdQuery(DisplayBlock displayBlock) {
        final AdRequest req = new AdRequest();
        req.setDisplayBlockId(displayBlock.getId());
        req.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));
        req.setPartnerModuleId(String.valueOf(displayBlock.getPartnerModuleId()));

        // Add location, if supposed to use a postal code
        if (AppPreferences.getInstance().getLocationMode() == 1) {
            req.setPostal(AppPreferences.getInstance().getPostalCode());
        }

        // The admin location is set only when one is stored; otherwise the request keeps whatever
        // location it had, which for a fresh request is none.
        if (AppPreferences.getInstance().isAdminMode()) {
            android.location.Location loc = AppPreferences.getInstance().getAdminAdLocation();
            if (loc != null) {
                req.setLocation(loc);
            }
        }

        // Stays "" if getInlineAdUriQuery throws, so callers get an empty query instead of an
        // exception.
        String result = "";
        try {
            result = VerveApplication.getInstance().getConfigManager().getAdApi().getInlineAdUriQuery(req);
        } catch (Exception e) {//ignore
        }

        return result;
    }

    /**
     * Returns the value of the first JsParam whose name matches exactly, case included; nested
     * JsObjects are skipped, and null comes back when annotations is null or nothing matches.
     */
    private static String getParamValue(JsObject annotations, String paramName) {
        if (annotations == null) return null;
        List<Serializable> list = annotations.getValues();

        for (Object oitem : list) {
            if (oitem instanceof JsParam) {
                JsParam param = (JsParam) oitem;
                if (param.getName().equals(paramName)) {
                    return param.getValue();
                }
            }
        }

        return null;
    }

    public static String getCategory(JsObject annotations) {
        return getParamValue(annotations, "category");
    }

    public static String getColor(JsObject annotations) {
        return getParamValue(annotations, "color");
    }

    /**
     * True when a parameter with the given name has paramValue among its comma-separated values.
     * For example, with ignoreCase true, the value "Yes , no" splits into "Yes" and "no", and
     * "yes" matches the first piece. A null paramValue never matches. Later parameters with the
     * same name are still checked when an earlier one has no match.
     */
    public static boolean hasParamValue(JsObject annotations, String paramName, String paramValue, boolean ignoreCase) {
        if (annotations == null) return false;

        if (ignoreCase && paramValue != null) {
            paramValue = paramValue.toLowerCase();
        }

        List<Serializable> list = annotations.getValues();
        for (Object oitem : list) {
            if (oitem instanceof JsParam) {
                JsParam param = (JsParam) oitem;

                String name = param.getName();
                if (ignoreCase) {
                    name = name.toLowerCase();
                }

                // && binds tighter than ?:, so the name is lowercased only when ignoreCase is set
                // and the name is not null.
                if (name.equals(ignoreCase && (paramName != null) ? paramName.toLowerCase() : paramName)) {
                    String valuesStr = param.getValue();
                    // The regex removes whitespace around each comma only; leading or trailing
                    // whitespace of the whole value stays, so " yes" does not equal "yes".
                    String[] values = valuesStr.split("\\s*,\\s*");
                    for (String val : values) {

                        if (ignoreCase && (val != null)) {
                            val = val.toLowerCase();
                        }

                        if (val != null && val.equals(paramValue)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public static boolean hasParamValue(JsObject annotations, String paramName, String paramValue) {
        return hasParamValue(annotations, paramName, paramValue, false);
    }

    /**
     * True when a "vrvdisplayad" parameter, in any letter case, lists "yes" in any letter case.
     */
    public static boolean isVrvDisplayAd(JsObject annotations) {
        return hasParamValue(annotations, "vrvdisplayad", "yes", true);
    }

    public static String getOmniParam(JsObject annotations) {
        return getParamValue(annotations, "omni");
    }

    /**
     * Copies the JsParam entries of the first nested JsObject named "requestparams" into a table;
     * returns null when annotations is null or no such object exists, and an empty table when the
     * object holds no JsParam.
     */
    public static Hashtable<String, String> getRequestParams(JsObject annotations) {
        if (annotations == null) return null;

        List<Serializable> list = annotations.getValues();
        for (Object oitem : list) {
            if (oitem instanceof JsObject) {
                JsObject item = (JsObject) oitem;

                if (item.getName().equals("requestparams")) {
                    // Hashtable throws NullPointerException on a null name or value, so every
                    // JsParam inside "requestparams" needs both.
                    Hashtable<String, String> params = new Hashtable<>();

                    List<Serializable> paramsList = item.getValues();
                    for (Object superItem : paramsList) {
                        if (superItem instanceof JsParam) {
                            JsParam param = (JsParam) superItem;
                            params.put(param.getName(), param.getValue());
                        }
                    }

                    return params;
                }
            }
        }

        return null;
    }


    /**
     * Fullscreen beacons carry no content annotations, no position and only the block's own
     * category.
     */
    public static void sendFullscreenBeacon(String url, DisplayBlock block, FullscreenAdSize size, Map<String, String> customParams, String networkId) {
        sendTrackingBeaconRequest(url, block, null, false, null, null, size, customParams, networkId);
    }

    /**
     * Returns without sending anything for a null or empty url; block must not be null. A non-null
     * adSize selects the banner overload of sendTrackingBeacon, and otherwise fullscreenAdSize is
     * passed.
     */
    private static void sendTrackingBeaconRequest(String url, DisplayBlock block, ContentItem contentItem, boolean useVrvSportsCategory, AdPosition adPosition, AdSize adSize, FullscreenAdSize fullscreenAdSize, Map<String, String> customParams, String networkId) {
        if (url == null || url.length() == 0) return;

        AdRequest request = new AdRequest();
        request.setDisplayBlockId(block.getId());
        request.setPartnerModuleId(String.valueOf(block.getPartnerModuleId()));
        request.setPosition(adPosition);
        request.setAdFillNetwork(networkId);

        // The sports variant sends two categories: the block's category first, then INDEX_PAGE.
        if (useVrvSportsCategory) {
            // Add the block's category and the index page category
            List<Category> cats = new ArrayList<>(2);
            cats.add(Category.valueOf(block.getAdCategoryId()));
            cats.add(Category.INDEX_PAGE);
            request.setCategories(cats);
        } else {
            // Just add the standard category
            request.setCategory(Category.valueOf(block.getAdCategoryId()));
        }

        JsObject annotations = contentItem == null ? null : contentItem.getAnnotations();
        // With no content item the annotations are null, so the extra info parameters are set to
        // null.
        Hashtable<String, String> params = getRequestParams(annotations);
        request.setExtraInfoParams(params);

        // Add location, if supposed to use a postal code
        if (AppPreferences.getInstance().getLocationMode() == 1) {
            request.setPostal(AppPreferences.getInstance().getPostalCode());
        }

        if (AppPreferences.getInstance().isAdminMode()) {
            android.location.Location loc = AppPreferences.getInstance().getAdminAdLocation();
            if (loc != null) {
                request.setLocation(loc);
            }
        }

        // Each custom parameter is added separately, in the map's iteration order.
        if (customParams != null && !customParams.isEmpty()) {
            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                request.addCustomParameter(entry.getKey(), entry.getValue());
            }
        }

        if (adSize != null) {
            VerveApplication.getInstance().getConfigManager().getAdApi().sendTrackingBeacon(url, request, adSize);
        } else {
            VerveApplication.getInstance().getConfigManager().getAdApi().sendTrackingBeacon(url, request, fullscreenAdSize);
        }
    }

    /**
     * Exact, case-sensitive match against "verve"; a null array gives false.
     */
    public static boolean containsVerve(String[] chainItems) {
        if (chainItems != null) {
            for (String network : chainItems) {
                if (AdNetworkNames.VERVE_NETWORK.equals(network)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new array with "verve" first, followed by every non-empty entry in its original
     * order. For example, ["dfp", "", "adx"] becomes ["verve", "dfp", "adx"]. originalArray must
     * not be null.
     */
    public static String[] withVerveDefault(String[] originalArray) {
        String[] result = new String[]{AdNetworkNames.VERVE_NETWORK};
        for (String item : originalArray) {
            if (!TextUtils.isEmpty(item)) {
                result = Arrays.copyOf(result, result.length + 1);
                result[result.length - 1] = item;
            }
        }
        return result;
    }

    /**
     * Used for splash requests. A value of -1 for the block id or the partner module id leaves
     * that field unset. Unlike buildInlineAdQuery, this request never gets the admin location.
     */
    private static AdRequest buildAdRequest(DisplayBlock displayBlock) {
        AdRequest adRequest = new AdRequest();
        int displayBlockId = displayBlock.getId();
        if (displayBlockId != -1)
            adRequest.setDisplayBlockId(displayBlockId);

        adRequest.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));

        int partnerModuleId = displayBlock.getPartnerModuleId();
        if (partnerModuleId != -1)
            adRequest.setPartnerModuleId(String.valueOf(partnerModuleId));

        // Add location, if supposed to use a postal code
        if (AppPreferences.getInstance().getLocationMode() == 1) {
            adRequest.setPostal(AppPreferences.getInstance().getPostalCode());
        }
        return adRequest;
    }

    /**
     * splashAd must be a SplashAdView or a SplashAd, or IllegalArgumentException is thrown. In
     * admin or preview mode the request goes through AdSdkBridge and is counted with the config
     * manager, and any exception is only logged. Otherwise the splash object requests the ad
     * itself and no count is made.
     */
    public static void requestSplashAd(Object splashAd, DisplayBlock displayBlock) {

        boolean isSplashAdView = splashAd instanceof SplashAdView;
        boolean isSplashAd = splashAd instanceof SplashAd;
        if (!(isSplashAdView || isSplashAd))
            throw new IllegalArgumentException("No Splash Ad input!");

        final AdRequest adRequest = buildAdRequest(displayBlock);
        Context context = isSplashAdView ? ((SplashAdView) splashAd).getContext() : ((SplashAd) splashAd).getContext();
        // Both splash types are passed to configureRequest as CustomOptions, with the deep-link
        // scheme, the unit "splash" and the splash size's request value as the extent.
        configureRequest(isSplashAdView ? (SplashAdView) splashAd : (SplashAd) splashAd, adRequest,
                context.getString(R.string.deep_link_schema),
                "splash", isSplashAdView ? ((SplashAdView) splashAd).getSplashAdSize().getAdRequestValue() : ((SplashAd) splashAd).getSplashAdSize().getAdRequestValue());

        if (AppPreferences.getInstance().isAdminMode() || AppPreferences.getInstance().isAdPreviewEnabled()) {
            try {
                AdSdkBridge.requestSplashAd(splashAd, adRequest, true);
                VerveApplication.getInstance().getConfigManager().notifySplashAdRequest();
            } catch (Exception e) {
                VerveLogger.warn("Ad contains errors", e);
            }
        } else {
            if (isSplashAdView) {
                ((SplashAdView) splashAd).requestAd(adRequest);
            } else {
                ((SplashAd) splashAd).requestAd(adRequest);
            }
        }
    }

    /**
     * Always sets the scheme. In admin mode, when the flag for this unit and extent is set, the
     * filtered preview parameters are used; otherwise, when ad preview is enabled, all preview
     * parameters are used. Parameters other than lat and lon become a custom query. For example,
     * (a,1), (lat,40.5), (lon,-3), (b,null) gives "&a=1&b=" plus a location of 40.5,-3 when
     * location services are enabled.
     */
    public static void configureRequest(CustomOptions opts, AdRequest adRequest, String scheme, String adUnit, String adExtent) {
        opts.setScheme(scheme);
        
        List<Pair<String, String>> paramArray = null;

        AppPreferences prefs = AppPreferences.getInstance();

        if (prefs.isAdminMode() && prefs.isAdFlagSet(adUnit, adExtent)) {
            paramArray = prefs.getFilteredAdPreviewParameters(adUnit, adExtent);
        } else if (prefs.isAdPreviewEnabled()) {
            paramArray = prefs.getAdPreviewParameters();
        }

        // With no parameters, the custom query and the location are left untouched.
        if (paramArray != null && paramArray.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            String latStr = "";
            String lonStr = "";
            for (Pair<String, String> pair : paramArray) {
                if ("lat".equals(pair.first)) {
                    latStr = pair.second;
                } else if ("lon".equals(pair.first)) {
                    lonStr = pair.second;
                } else {
                    String value = (pair.second != null) ? pair.second : "";
                    buffer.append(String.format("&%s=%s", pair.first, value));
                }
            }

            // The preview location needs location services enabled and both lat and lon present.
            // Double.parseDouble throws NumberFormatException on a non-numeric value.
            boolean bLocationEnable = VerveUtils.isLocationEnabled(VerveApplication.getInstance());
            if (bLocationEnable) {
                if ((!TextUtils.isEmpty(latStr)) && (!TextUtils.isEmpty(lonStr))) {
                    Location location = new Location("PreviewLocation");
                    location.setLatitude(Double.parseDouble(latStr));
                    location.setLongitude(Double.parseDouble(lonStr));
                    adRequest.setLocation(location);
                }
            }

            opts.setCustomQuery(buffer.toString());
        }
    }
}
