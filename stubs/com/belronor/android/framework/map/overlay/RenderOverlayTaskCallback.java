// Stand-in for the WSI map SDK renderer: the callback of an overlay render task, asked whether the task was cancelled.
package com.belronor.android.framework.map.overlay;

public interface RenderOverlayTaskCallback {
    boolean isCanceled();
}
