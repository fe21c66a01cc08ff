/*
 * Parses a document rooted at collection that holds FRONT and PRESSURE_CENTER elements, turning
 * them into weather fronts and pressure centers. Each kind has its own builder and end listener. A
 * front is added only when its FRONT_TYPE maps to a type other than NONE; this is tracked in an
 * instance flag that also gates coordinate capture and is cleared at each front's end. Pressure
 * centers are always added, taking time, source, type and pressure from text children and location
 * from the shared point listeners. initGeoObjectElement registers both, so they can appear in any
 * mix under the root.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.TextElementListener;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterType;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFrontBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFrontType;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

class TeSerraWeatherFrontsParser extends AbstractTeSerraGeoObjectsParser {
    private static final String E_FRONT = "FRONT";
    private static final String E_SOURCE = "SOURCE";
    private static final String E_VALID_TIME = "VALID_TIME";
    private static final String E_PRESSURE_CENTER = "PRESSURE_CENTER";
    private static final String E_PC_TYPE = "PC_TYPE";
    private static final String E_PRESSURE = "PRESSURE";
    private static final String E_PRESSURE_MB = "PRESSURE_MB";
    private static final String E_FRONT_TYPE = "FRONT_TYPE";

    /**
     * Shared by the FRONT_TYPE, coordinates and front-end listeners; true only between a
     * recognised FRONT_TYPE and the end of the same front.
     */
    private boolean mIsWeatherFrontTypeIdentifiable = false;

    TeSerraWeatherFrontsParser(String serviceName, String dataUrl, GeoDataType dataType, boolean isRetriesForced) {
        super(serviceName, dataUrl, dataType, isRetriesForced);
    }



    private void initFrontElement(Element root, final GeoDataType dataType) {

        final Element frontElement = root.getChild(E_FRONT);
        final WeatherFrontBuilder builder = GeoDataItemsFactory.createWeatherFrontBuilder();

        final List<LatLng> coordinates = new ArrayList<LatLng>();

        //end front event:
        frontElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Fronts whose type is unknown or missing are dropped; the reset below still runs.
                if(mIsWeatherFrontTypeIdentifiable) {
                    for (LatLng point : coordinates) {
                        builder.addPolylineGeoPoint(point);
                    }

                    addParsedGeoObject(
                            builder
                                    .setGeoDataType(dataType)
                                    .build());
                }
                builder.reset();
                coordinates.clear();
                // Clearing the flag keeps a previous front's type from admitting the next front
                // before its own FRONT_TYPE is read.
                mIsWeatherFrontTypeIdentifiable = false;
            }
        });

        frontElement.getChild(E_FRONT_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                final WeatherFrontType type = WeatherFrontType.getWeatherFrontTypeForStr(body);
                builder.setType(type);
                // Type NONE marks a front as unidentifiable, so its points and the front itself
                // are skipped.
                mIsWeatherFrontTypeIdentifiable = (WeatherFrontType.NONE != type);
            }
        });

        final TypedWrapper<android.util.Pair<String, String>> curCoordsAttr = new TypedWrapper<android.util.Pair<String, String>>();
        frontElement.getChild(GML_NS, "lineStringProperty").getChild(GML_NS, "LineString").getChild(GML_NS, "coordinates").setTextElementListener(new TextElementListener() {
            @Override
            public void end(String body) {
                // Coordinates are kept only when FRONT_TYPE has already ended. A front whose
                // FRONT_TYPE comes after its coordinates loses its points, and if its type turns
                // out to be known it is built without them.
                if(mIsWeatherFrontTypeIdentifiable){
                    final android.util.Pair<String, String> attrPair = curCoordsAttr.value;
                    final String tupleSeparator = attrPair.second;
                    final String coordinateSeparator = attrPair.first;
                    addCoordinates(coordinates, body, tupleSeparator, coordinateSeparator);
                }
            }

            @Override
            public void start(Attributes attributes) {
                // cs is stored first and ts second, matching the order in which end reads them
                // back.
                if(mIsWeatherFrontTypeIdentifiable) {
                    curCoordsAttr.value = new android.util.Pair<String, String>(
                            attributes.getValue("", "cs"),
                            attributes.getValue("", "ts")
                    );
                }
            }
        });
    }

    private void initPressureCenterElement(Element root, final GeoDataType dataType){
        final Element pressureCenterElement = root.getChild(E_PRESSURE_CENTER);
        final PressureCenterBuilder builder = GeoDataItemsFactory.createPressureCenterBuilder();

        //end pressure center event:
        pressureCenterElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // No filter or type check applies here; every pressure center is added.
                addParsedGeoObject(
                        builder
                                .setGeoDataType(dataType)
                                .build());
                builder.reset();
            }
        });

        pressureCenterElement.getChild(E_VALID_TIME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                builder.setValidTimeStr(body);
            }
        });

        pressureCenterElement.getChild(E_SOURCE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                builder.setSource(body);
            }
        });

        pressureCenterElement.getChild(E_PC_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                builder.setType(PressureCenterType.getPressureCenterTypeForStr(body));
            }
        });

        // PRESSURE and PRESSURE_MB both set the millibar value; when both appear, whichever ends
        // later wins.
        pressureCenterElement.getChild(E_PRESSURE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                builder.setPressureMillibars(ParserUtils.intValue(body, 0));
            }
        });

        pressureCenterElement.getChild(E_PRESSURE_MB).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                builder.setPressureMillibars(ParserUtils.intValue(body, 0));
            }
        });

        // Location children are handled by the shared point listeners, which write into this same
        // builder.
        initPointElement(pressureCenterElement, builder);
    }


    @Override
    protected RootElement createRootElement(){
        // Root tag of the fronts document; the FRONT and PRESSURE_CENTER listeners hang below it.
        return new RootElement("collection");
    }

    @Override
    protected void initGeoObjectElement(Element root, final GeoDataType dataType) {
        // Each call registers listeners on a different child of root, so the order of these two
        // calls does not affect parsing.
        initFrontElement(root, dataType);
        initPressureCenterElement(root, dataType);
    }
}
