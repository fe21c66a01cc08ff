/*
 * Builds the list of map overlays from a plist bundled in the app's assets. openPlist opens the
 * asset, and PlistParser reads it into nested maps. loadOverlays then turns each dict of the
 * products array into a MapOverlay. It takes each display name from the string resource whose name
 * equals the product id. The stream is closed after all entries have been read.
 */
package com.garrotor.droid.foxwogx.v2.wdt.parser;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.garrotor.droid.foxwogx.v2.wdt.model.MapOverlay;

import si.garratia.inuit.android.cache.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Load the {@link MapOverlay} provided by the plist.
 */
public class OverlayLoader {
    private static final String PLIST_PATH = "plist/WDTMapOverlays.plist";
    private static final String PRODUCTS_KEY = "products";
    private static final String ID_KEY = "id";
    private static final String LAYER_NAME_KEY = "layerName";
    private static final String LAYER_STYLE_KEY = "layerStyle";

    private static final String STRING_TYPE = "string";

    /**
     * Returns null when the asset cannot be opened; the stack trace is printed, and no exception
     * reaches the caller.
     */
    private static InputStream openPlist(Context context) {
        // the overlay data is stored in a plist in the assets directory
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(PLIST_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    public static ArrayList<MapOverlay> loadOverlays(Context context) {
        InputStream inputStream = openPlist(context);
        // PlistParser parses in its constructor, so the stream is fully read here, before any
        // lookup.
        PlistParser plistParser = new PlistParser(inputStream);
        ArrayList<MapOverlay> products = new ArrayList<>();

        // getArraySize gives -1 when products is absent, so the loop then runs zero times and an
        // empty list is returned.
        for (int i = 0; i < plistParser.getArraySize(PRODUCTS_KEY); i++) {
            MapOverlay productItem = new MapOverlay();
            productItem.setId(plistParser.getStringInArray(PRODUCTS_KEY, i, ID_KEY));
            productItem.setLayerName(plistParser.getStringInArray(PRODUCTS_KEY, i, LAYER_NAME_KEY));
            productItem.setLayerStyle(plistParser.getStringInArray(PRODUCTS_KEY, i, LAYER_STYLE_KEY));

            try {
                // getIdentifier returns 0 when no string resource has that name; getString(0) then
                // throws Resources.NotFoundException, which lands in the fallback below.
                int productId = context.getResources().getIdentifier(productItem.getId(),
                        STRING_TYPE, context.getPackageName());
                productItem.setName(context.getResources().getString(productId));
            } catch (Resources.NotFoundException nfe) {
                // if we cant find this id in the resources then just use the id as the name
                productItem.setName(productItem.getId());
            }

            products.add(productItem);
        }

        IoUtils.closeQuietly(inputStream);

        return products;
    }

}
