/*
 * Reports a View's scroll position to the JavaScript side of a BannerAdView whenever its view tree
 * signals a scroll change. Each report has the previous position as startX/startY and the current
 * one as currX/currY. It also carries the maxX and maxY set in the constructor, all in one reused
 * JSON object.
 */
package com.belrivia.activities.scroll;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

import com.belrivia.banner.BannerAdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to report scroll changes to the JS SDK
 */
public  class ViewScrollReporter implements ViewTreeObserver.OnScrollChangedListener {
        private BannerAdView bridge;
        /**
         * Held weakly so the reporter does not keep the view alive; once the view is collected,
         * reports stop.
         */
        private final WeakReference<View> viewRef;
        JSONObject params = new JSONObject();
        int lastScrollX=0, lastScrollY=0;
        boolean updateLast=false;


        public ViewScrollReporter(View view, boolean updateLast, BannerAdView bridge) {
            this.bridge = bridge;
            this.updateLast=true;

            viewRef = new WeakReference<>(view);
            this.lastScrollX = view.getScrollX();
            this.lastScrollY = view.getScrollY();
            try {

                View v = viewRef.get();
                if(v == null) {
                    return;
                }
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) bridge.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int startX = v.getScrollX();
                int startY = v.getScrollY();
                params.put("startX", startX);
                params.put("startY", startY);
                // Height divided by density, so 900 pixels at density 3.0 gives 300.0.
                params.put("maxX",view.getHeight()/ metrics.density);
                params.put("maxY",1000);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        @Override
        public void onScrollChanged() {
            if(viewRef == null || viewRef.get() == null) {
                return; //don't use this reporter if we don't have a valid view reference
            }
            View view = viewRef.get();
            if(view == null) {
                return;
            }

            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();

            try {
                params.put("startX", lastScrollX);
                params.put("startY", lastScrollY);
            } catch (Exception e) {

            }
            // The last position is saved after being written as start, so each report covers one
            // step: a move from y=100 to y=140 sends startY 100 and currY 140, and the next report
            // starts from 140.
            if(updateLast) {
                lastScrollX = scrollX;
                lastScrollY = scrollY;
            }

            try {
                params.put("currX", scrollX);
                params.put("currY", scrollY);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The params object is turned into JSON text and placed inside the javascript: call.
            bridge.injectJavascript("javascript:MBRIX.scroll(" + params + ")");
        }

}
