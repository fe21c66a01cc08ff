/*
 * Sends a RecyclerView's scroll offsets to the JavaScript side of a BannerAdView on every scroll
 * callback. The constructor records the starting offsets and fills a shared params object.
 * onScrolled then sets startX/startY to those offsets, adds the current offsets and injects
 * MBRIX.scroll with the whole object.
 */
package com.belrivia.activities.scroll;

import android.app.Activity;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

import com.belrivia.banner.BannerAdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to report scroll changes to the JS SDK
 */
public class RecyclerScrollReporter extends RecyclerView.OnScrollListener {
    private BannerAdView bridge;
    /**
     * Reused for every report, so maxX and maxY from the constructor go out with each scroll.
     */
    JSONObject params = new JSONObject();
    int startScrollX = 0, startScrollY = 0;
    public RecyclerScrollReporter(RecyclerView listView, BannerAdView bridge) {
        this.bridge = bridge;
        startScrollX = listView.computeHorizontalScrollOffset();
        startScrollY = listView.computeVerticalScrollOffset();

        try {

            // The banner's context must be an Activity; otherwise the cast throws
            // ClassCastException, which this catch does not handle.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) bridge.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int startX = listView.getScrollX();
            int startY = listView.getScrollY();
            params.put("startX", startX);
            params.put("startY", startY);
            // Height divided by density, so 900 pixels at density 3.0 gives 300.0.
            params.put("maxX",listView.getHeight()/ metrics.density);
            params.put("maxY",1000);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


        int scrollX = recyclerView.computeHorizontalScrollOffset();
        int scrollY = recyclerView.computeVerticalScrollOffset();

        try {
            // Replaces the getScrollX/getScrollY values from the constructor with the computed
            // start offsets, so every report measures from the same starting point.
            params.put("startX", startScrollX);
            params.put("startY", startScrollY);
        } catch (Exception e) {

        }

        try {
            params.put("currX", scrollX);
            params.put("currY", scrollY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bridge.injectJavascript("javascript:MBRIX.scroll(" + params + ")");
    }
}
