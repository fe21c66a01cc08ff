// Stand-in for the WSI map SDK renderer: the controller that redraws the layers for the camera;
// it counts the requests and draws nothing.
package com.belronor.android.framework.map.overlay;

public class WSIMapController {
    private int cameraNotifications;

    public void notifyCameraPosition() {
        cameraNotifications++;
    }

    public int getCameraNotifications() {
        return cameraNotifications;
    }
}
