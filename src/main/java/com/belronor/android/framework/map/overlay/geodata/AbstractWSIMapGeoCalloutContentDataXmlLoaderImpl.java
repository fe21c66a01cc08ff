package com.belronor.android.framework.map.overlay.geodata;

import android.util.Xml;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ServiceUtils;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import java.util.List;

/**
 * Loads the data a geo callout shows from an XML service: the subclass names the URL for the
 * callout's items and supplies a fresh parser for each load, whose result is the loaded data.
 */
abstract class AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl {
    private static final String CHARSET = "UTF-8";

    /**
     * Reads one document through its content handler and then gives what it read.
     */
    interface XmlDataParser {
        ContentHandler getDataContentHandler();

        Object getParseResult();
    }

    protected abstract String getLoadDataURL(WSIMapSettingsHolder settings, List<GeoOverlayItem> geoOverlayItems);

    protected abstract XmlDataParser createXmlDataLoadController();

    /**
     * Fetches and parses the data of the items; this blocks on the network, so it runs off the
     * main thread.
     */
    public Object loadData(WSIMapSettingsHolder settings, List<GeoOverlayItem> geoOverlayItems)
            throws ConnectionException, SAXException {
        final String xml = ServiceUtils.loadResourceAsString(getLoadDataURL(settings, geoOverlayItems), CHARSET);
        final XmlDataParser parser = createXmlDataLoadController();
        Xml.parse(xml, parser.getDataContentHandler());
        return parser.getParseResult();
    }
}
