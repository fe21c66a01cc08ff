/*
 * Parses WxFeature elements into tropical model tracks. Text children fill a shared
 * TropicalModelTrackBuilder with the storm number, name, report type and first and last valid
 * strings. The GML coordinates element is split into LatLng points collected in a list. When the
 * feature ends, the points are copied into the builder, the track is built and handed to
 * addParsedGeoObject, and both the builder and the list are cleared for the next feature. The
 * separators for the coordinate text come from that element's own attributes, captured at its
 * start and read at its end.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollectionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrackBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrackReportType;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

class TeSerraTropicalModelsParser extends AbstractTeSerraGeoObjectsParser {
    private static final String E_ROOT = "WxFeature";
    private static final String E_STORM_NUMB = "storm_numb";
    private static final String E_STORM_NAME = "storm_name";
    private static final String E_REPORT_TYPE = "report_typ";
    private static final String E_FIRST_VALID = "first_vali";
    private static final String E_LAST_VALID = "last_valid";

    TeSerraTropicalModelsParser(String serviceName, String dataUrl, GeoDataType dataType, boolean isRetriesForced) {
        super(serviceName, dataUrl, dataType, false);
    }

    @Override
    protected GeoDataCollectionBuilder createGeoDataCollectionBuilder(boolean shouldAlwaysUpdateOverlays) {
        // Tracks use the factory's default collection builder.
        return GeoDataItemsFactory.createGeoDataCollectionBuilder();
    }


    @Override
    protected void initGeoObjectElement(Element root, final GeoDataType dataType) {
        final Element stormCellElement = root.getChild(E_ROOT);
        final TropicalModelTrackBuilder trackBuilder = GeoDataItemsFactory.createTropicalModelBuilder();
        // Holds the cs and ts attributes of the coordinates element currently open, carried from
        // the start of that element to its end.
        final TypedWrapper<android.util.Pair<String, String>> curCoordsAttr = new TypedWrapper<android.util.Pair<String, String>>();
        // Points collected for the current feature; several coordinates elements in one feature
        // would all append here.
        final List<LatLng> coordinates = new ArrayList<LatLng>();

        //end track event:
        stormCellElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Points are added only here, after all children have ended, so the polyline keeps
                // document order.
                for (LatLng point : coordinates)
                    trackBuilder.addPolylineGeoPoint(point);

                addParsedGeoObject(
                        trackBuilder
                                .setGeoDataType(dataType)
                                .build());
                trackBuilder.reset();
                // Clearing the list together with the builder reset keeps one feature's points out
                // of the next.
                coordinates.clear();
            }
        });

        stormCellElement.getChild(E_STORM_NUMB).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                trackBuilder.setStormNumber(body);
            }
        });

        stormCellElement.getChild(E_STORM_NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                trackBuilder.setStormName(body);
            }
        });

        stormCellElement.getChild(E_REPORT_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                trackBuilder.setReportType(TropicalModelTrackReportType.getReportTypeFromString(body));
            }
        });

        stormCellElement.getChild(E_FIRST_VALID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                trackBuilder.setFirstValidDate(body);
            }
        });

        stormCellElement.getChild(E_LAST_VALID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                trackBuilder.setLastValidDate(body);
            }
        });


        // Follows the GML path lineStringProperty, LineString, coordinates, with each step in the
        // GML namespace.
        stormCellElement.getChild(GML_NS, "lineStringProperty").getChild(GML_NS, "LineString").getChild(GML_NS, "coordinates").setTextElementListener(new TextElementListener() {
            @Override
            public void end(String body) {
                final android.util.Pair<String, String> attrPair = curCoordsAttr.value;
                // The pair holds cs first and ts second. Following the GML convention, ts
                // separates tuples and cs separates the values inside a tuple.
                final String tupleSeparator = attrPair.second;
                final String coordinateSeparator = attrPair.first;
                addCoordinates(coordinates, body, tupleSeparator, coordinateSeparator);
            }

            @Override
            public void start(Attributes attributes) {
                // Attributes.getValue returns null for an absent attribute, and that null is what
                // end passes on.
                curCoordsAttr.value = new android.util.Pair<String, String>(
                        attributes.getValue("", "cs"),
                        attributes.getValue("", "ts")
                );
            }
        });

    }


}
