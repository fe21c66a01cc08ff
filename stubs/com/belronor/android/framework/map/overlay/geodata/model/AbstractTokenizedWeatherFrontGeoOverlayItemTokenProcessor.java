// Stand-in for the WSI map SDK renderer: the token processor base of weather fronts; the renderer's tokenizer
// would call these hooks per token of a front polyline.
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import java.util.List;

abstract class AbstractTokenizedWeatherFrontGeoOverlayItemTokenProcessor
        implements PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor {

    protected abstract void doProcessToken(List<PointF> origPoints, int tokenIndex);

    protected abstract double getTokenAdditionalGeometrySegmentLength();

    protected abstract void processTokenAdditionalGeometry(int tokenIndex, List<PointF> origPoints,
                                                           PointF tokenStartPoint, PointF tokenCentralPoint,
                                                           PointF tokenEndPoint, float tokenOrientationAngleDeg);
}
