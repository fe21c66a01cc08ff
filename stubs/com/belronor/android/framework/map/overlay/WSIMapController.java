// Stand-in for the WSI map SDK renderer: the controller that redraws the layers for the camera;
// it counts the requests and draws nothing, and it closes the shown callout.
package com.belronor.android.framework.map.overlay;

public class WSIMapController {
    private int cameraNotifications;
    private int calloutDismissals;

    public void notifyCameraPosition() {
        cameraNotifications++;
    }

    public void dismissMapGeoCallout(boolean animated) {
        calloutDismissals++;
    }
}
