/*
 * Loads the detail record for one storm cell from an XML service. getLoadDataURL builds the
 * request address from the services settings and the storm id of the first overlay item.
 * createXmlDataLoadController supplies a parser that exposes a SAX ContentHandler for the response
 * and, afterwards, the built EWSDStormCellDetails through getParseResult. Each Cell element's
 * attributes are read as floats into a builder, which produces the details object when that
 * element ends.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetails;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetailsBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetailsBuilderFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

class EWSDWSIMapGeoCalloutContentDataXmlLoaderImpl
        extends AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl {

    /**
     * Appended after the storm id as the last path segment of the request.
     */
    private static final String STORM_CELL_DETAILS_REQUEST_URL_SUFFIX = "/stormcells.xml";

    /**
     * Element names the handler matches: a StormCells root with Cell children. Elements elsewhere
     * in the tree are not handled.
     */
    private static final String E_STORM_CELLS = "StormCells";
    private static final String E_CELL = "Cell";
    /**
     * Attribute keys of a Cell element; start() below passes each one to exactly one builder
     * setter.
     */
    private static final String A_HS = "hs";
    private static final String A_TP = "tp";
    private static final String A_HP = "hp";
    private static final String A_WP = "wp";
    private static final String A_LP = "lp";
    private static final String A_FP = "fp";
    private static final String A_MC = "mc";
    private static final String A_MN = "mn";
    private static final String A_MI = "mi";
    private static final String A_S1 = "s1";
    private static final String A_S6 = "s6";
    private static final String A_H3 = "h3";
    private static final String A_FH = "fh";
    private static final String A_EH = "eh";
    private static final String A_VIL = "vil";
    private static final String A_HZ = "hz";
    private static final String A_H5 = "h5";
    private static final String A_R2 = "r2";
    private static final String A_MZ = "mz";
    private static final String A_MH = "mh";
    private static final String A_POSH = "posh";
    private static final String A_POH = "poh";
    private static final String A_PRATE = "prate";
    private static final String A_ETOP = "etop";
    private static final String A_SV = "sv";
    private static final String A_MV = "mv";
    private static final String A_MG = "mg";
    private static final String A_T1 = "t1";
    private static final String A_CT = "ct";

    @Override
    protected String getLoadDataURL(
            final WSIMapSettingsHolder settings,
            final List<GeoOverlayItem> geoOverlayItems) {
        WSIMapServicesSettings serviceSettings = settings.getSettings(WSIMapServicesSettings.class);

        String serviceUrl = serviceSettings.getServicesUrl();
        String servicesId = serviceSettings.getServiceId();

        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing setting
        // also throws here, with both values in the message.
        if (TextUtils.isEmpty(serviceUrl) ||
                TextUtils.isEmpty(servicesId)) {
            throw new IllegalArgumentException(
                    "Service URL and service ID can't be empty:"
                            + " serviceUrl = " + serviceUrl
                            + "; servicesId = " + servicesId);
        }

        // The parts are joined as they are, with one "/" added after the service id only.
        // serviceUrl must therefore already end with whatever separator comes before the id. For
        // serviceUrl "U/", id "S" and storm id "42" the result is "U/S/42/stormcells.xml". Only
        // the first item is read, so the list must be non-empty and its object must be a storm
        // cell.
        return serviceUrl
                + servicesId
                + "/"
                + geoOverlayItems.get(0).getGeoObject().asStormCellBase().getStormId()
                + STORM_CELL_DETAILS_REQUEST_URL_SUFFIX;
    }

    @Override
    protected AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl.XmlDataParser createXmlDataLoadController() {
        return new EWSDXmlDataParserImpl();
    }

    /**
     * Holds the state of one parse: the details of the most recently finished Cell.
     */
    private static class EWSDXmlDataParserImpl implements XmlDataParser {

        /**
         * Stays null until a Cell element has ended, so a response without a Cell yields null from
         * getParseResult.
         */
        private EWSDStormCellDetails mStormCellDetails;

        @Override
        public ContentHandler getDataContentHandler() {

            // Each call builds a new element tree and a new builder. Handlers from separate calls
            // on the same parser still write to the one mStormCellDetails field.
            final RootElement rootElement = new RootElement(E_STORM_CELLS);
            final Element cellElement = rootElement.getChild(E_CELL);
            final EWSDStormCellDetailsBuilder builder = EWSDStormCellDetailsBuilderFactory.createEWSDStormCellDetailsBuilder();
            cellElement.setElementListener(new ElementListener() {

                @Override
                public void start(final Attributes attributes) {
                    // Attributes.getValue returns null for an absent attribute. Each raw value is
                    // passed to ParserUtils.floatValue with 0 as the default argument.
                    builder.setHotStormIndex(ParserUtils.floatValue(attributes.getValue(A_HS), 0));
                    builder.setTornadoImpact(ParserUtils.floatValue(attributes.getValue(A_TP), 0));
                    builder.setHailImpact(ParserUtils.floatValue(attributes.getValue(A_HP), 0));
                    builder.setWindImpact(ParserUtils.floatValue(attributes.getValue(A_WP), 0));
                    builder.setLightingImpact(ParserUtils.floatValue(attributes.getValue(A_LP), 0));
                    builder.setFloodingImpact(ParserUtils.floatValue(attributes.getValue(A_FP), 0));
                    builder.setMixedLayerCAPE(ParserUtils.floatValue(attributes.getValue(A_MC), 0));
                    builder.setMixedLayerCIN(ParserUtils.floatValue(attributes.getValue(A_MN), 0));
                    builder.setMixedLayerLiftedIndex(ParserUtils.floatValue(attributes.getValue(A_MI), 0));
                    builder.setShear01KM(ParserUtils.floatValue(attributes.getValue(A_S1), 0));
                    builder.setShear06KM(ParserUtils.floatValue(attributes.getValue(A_S6), 0));
                    builder.setStmRelativeHelicity03KM(ParserUtils.floatValue(attributes.getValue(A_H3), 0));
                    builder.setFreezingLevelHeight(ParserUtils.floatValue(attributes.getValue(A_FH), 0));
                    builder.setEnergyHelicityIndex(ParserUtils.floatValue(attributes.getValue(A_EH), 0));
                    builder.setVIL(ParserUtils.floatValue(attributes.getValue(A_VIL), 0));
                    builder.setHeightOfMaxDBZ(ParserUtils.floatValue(attributes.getValue(A_HZ), 0));
                    builder.setHeightOf50DBZ(ParserUtils.floatValue(attributes.getValue(A_H5), 0));
                    builder.setReflectivityAtn20Isotherm(ParserUtils.floatValue(attributes.getValue(A_R2), 0));
                    builder.setMaxDBZ(ParserUtils.floatValue(attributes.getValue(A_MZ), 0));
                    builder.setMaxHailSize(ParserUtils.floatValue(attributes.getValue(A_MH), 0));
                    builder.setProbOfSevereHail(ParserUtils.floatValue(attributes.getValue(A_POSH), 0));
                    builder.setProbOfHail(ParserUtils.floatValue(attributes.getValue(A_POH), 0));
                    builder.setPrecipRate(ParserUtils.floatValue(attributes.getValue(A_PRATE), 0));
                    builder.setStormTopAt30DBZ(ParserUtils.floatValue(attributes.getValue(A_ETOP), 0));
                    builder.setStormVolume(ParserUtils.floatValue(attributes.getValue(A_SV), 0));
                    builder.setMesoLowLevelVelocity(ParserUtils.floatValue(attributes.getValue(A_MV), 0));
                    builder.setMesoMaxGateToGateShear(ParserUtils.floatValue(attributes.getValue(A_MG), 0));
                    builder.setTVSLowLevelGateToGateShear(ParserUtils.floatValue(attributes.getValue(A_T1), 0));
                    builder.setTotalCGLightningStrikes(ParserUtils.floatValue(attributes.getValue(A_CT), 0));
                }

                @Override
                public void end() {
                    // Building in end() means every value set in start() is in the result. reset()
                    // clears the builder so the next Cell starts empty. When a response has
                    // several Cell elements, only the last one's details are kept.
                    mStormCellDetails = builder.build();
                    builder.reset();
                }
            });
            return rootElement.getContentHandler();
        }

        @Override
        public Object getParseResult() {
            return mStormCellDetails;
        }

    }

}
