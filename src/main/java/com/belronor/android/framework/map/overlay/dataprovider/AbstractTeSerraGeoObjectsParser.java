package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollectionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObjectBuilder;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.TypedWrapper;
import com.google.android.gms.maps.model.LatLng;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the TeSerra feed parsers: loads the feed of a service, walks it with android.sax
 * listeners that subclasses register on the root, and collects the objects they build. Points and
 * lines are GML coordinates ("lon,lat" tuples by default, separators from the cs/ts attributes).
 */
abstract class AbstractTeSerraGeoObjectsParser {
    static final String GML_NS = "http://www.opengis.net/gml";
    private static final String DEFAULT_ROOT = "FeatureCollection";
    private static final String DEFAULT_COORDINATE_SEPARATOR = ",";
    private static final String DEFAULT_TUPLE_SEPARATOR = " ";
    private static final int FORCED_RETRIES = 3;

    private final String mServiceName;
    private final String mServiceUrl;
    private final GeoDataType mDataType;
    private final boolean mIsRetriesForced;
    private GeoDataCollectionBuilder mCollectionBuilder;

    AbstractTeSerraGeoObjectsParser(String serviceName, String serviceUrl, GeoDataType dataType, boolean isRetriesForced) {
        mServiceName = serviceName;
        mServiceUrl = serviceUrl;
        mDataType = dataType;
        mIsRetriesForced = isRetriesForced;
    }

    String getServiceName() {
        return mServiceName;
    }

    protected RootElement createRootElement() {
        return new RootElement(DEFAULT_ROOT);
    }

    protected GeoDataCollectionBuilder createGeoDataCollectionBuilder(boolean shouldAlwaysUpdateOverlays) {
        return GeoDataItemsFactory.createGeoDataCollectionBuilder()
                .setShouldAlwaysUpdateOverlays(shouldAlwaysUpdateOverlays);
    }

    /** Registers the listeners that build this feed's objects under the root. */
    protected abstract void initGeoObjectElement(Element root, GeoDataType dataType);

    protected void addParsedGeoObject(GeoObject geoObject) {
        mCollectionBuilder.addGeoObject(geoObject);
    }

    /** Loads the service's feed (tried up to three times when retries are forced) and parses it. */
    GeoDataCollection load() throws ConnectionException {
        int attempts = mIsRetriesForced ? FORCED_RETRIES : 1;
        ConnectionException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                return parse(ServiceUtils.loadResourceAsString(mServiceUrl, "UTF-8"));
            } catch (ConnectionException e) {
                last = e;
            }
        }
        throw last;
    }

    /** Parses one feed document; malformed XML is an IllegalArgumentException. */
    GeoDataCollection parse(String xml) {
        mCollectionBuilder = createGeoDataCollectionBuilder(false).setGeoDataType(mDataType);
        RootElement root = createRootElement();
        initGeoObjectElement(root, mDataType);
        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (SAXException e) {
            throw new IllegalArgumentException("Invalid " + mServiceName + " data", e);
        }
        return mCollectionBuilder.build();
    }

    /**
     * Reads the element's GML point (pointProperty/Point/coordinates) into the builder's position.
     */
    void initPointElement(Element element, final GeoObjectBuilder builder) {
        final TypedWrapper<String[]> separators = new TypedWrapper<>();
        Element coordinates = element.getChild(GML_NS, "pointProperty").getChild(GML_NS, "Point")
                .getChild(GML_NS, "coordinates");
        coordinates.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                separators.value = new String[] {attributes.getValue("", "cs"), attributes.getValue("", "ts")};
            }
        });
        coordinates.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                List<LatLng> points = new ArrayList<>(1);
                addCoordinates(points, body, separators.value[1], separators.value[0]);
                if (!points.isEmpty()) {
                    builder.setPosition(points.get(0));
                }
            }
        });
    }

    /**
     * Adds the points of a GML coordinates text: tuples split by the tuple separator, each
     * "lon{cs}lat"; a null separator is the GML default. Tuples that do not parse are skipped.
     */
    void addCoordinates(List<LatLng> points, String body, String tupleSeparator, String coordinateSeparator) {
        if (body == null) {
            return;
        }
        String ts = tupleSeparator == null || tupleSeparator.isEmpty() ? DEFAULT_TUPLE_SEPARATOR : tupleSeparator;
        String cs = coordinateSeparator == null || coordinateSeparator.isEmpty() ? DEFAULT_COORDINATE_SEPARATOR : coordinateSeparator;
        String tuplePattern = ts.trim().isEmpty() ? "\\s+" : java.util.regex.Pattern.quote(ts);
        for (String tuple : body.trim().split(tuplePattern)) {
            String[] parts = tuple.trim().split(java.util.regex.Pattern.quote(cs));
            if (parts.length < 2) {
                continue;
            }
            try {
                double lon = Double.parseDouble(parts[0].trim());
                double lat = Double.parseDouble(parts[1].trim());
                points.add(new LatLng(lat, lon));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
    }
}
