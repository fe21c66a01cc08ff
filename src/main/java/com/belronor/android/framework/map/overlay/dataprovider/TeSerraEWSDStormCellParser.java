/*
 * Parses EWSD storm-cell elements. It supplies the tag names and a fourteen-digit valid-time
 * format to the base parser, adds listeners for the integer ICON and TYPE fields, and keeps only
 * the cells that an optional GeoOverlayFilter accepts. The base class drives the parsing; this
 * class only answers its hooks.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBase;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;

class TeSerraEWSDStormCellParser extends AbstractTeSerraStormCellBaseGeoObjectsParser {
    private static final String E_EWSD = "EWSD";//storm cell element tag
    private static final String E_STORM_ID = "ID";
    private static final String E_ICON = "ICON";
    private static final String E_TYPE = "TYPE";
    private static final String E_VALID_TIME = "VT";
    private static final String E_DIRECTION = "DIR";
    private static final String E_SPEED = "SPD";

    /**
     * The pattern expects year, month, day, hour, minute and second as fourteen consecutive
     * digits, read with the service locale. One static instance serves every parser of this class.
     */
    private static final SimpleDateFormat EWSD_VALID_TIME_DATE_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss", Constants.SERVICE_LOCALE);
    private final GeoOverlayFilter mFilter;

    TeSerraEWSDStormCellParser(
            String serviceName,
            String serviceUrl,
            GeoDataType dataType,
            boolean isRetriesForced,
            GeoOverlayFilter geoOverlayFilter) {
        super(serviceName, serviceUrl, dataType, isRetriesForced);
        // May be null; shouldAddStormCell then keeps everything.
        mFilter = geoOverlayFilter;
    }

    @Override
    boolean shouldAddStormCell(StormCellBase stormCell) {
        // A null filter keeps every cell.
        return mFilter == null || mFilter.filter(stormCell);
    }

    @Override
    protected void initStormCellElementDetails(Element stormCellElement,
                                               StormCellBaseBuilder stormCellBuilder) {
        stormCellElement.getChild(E_ICON).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The builder here is the one from createStormCellBuilder, an
                // EWSDStormCellBuilder, so asEWSDStormCellBuilder reaches the EWSD-only setters.
                // The text is parsed as an int, with 0 given as the second argument to intValue.
                stormCellBuilder.asEWSDStormCellBuilder().setIcon(ParserUtils.intValue(body, 0));
            }
        });

        stormCellElement.getChild(E_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                stormCellBuilder.asEWSDStormCellBuilder().setType(ParserUtils.intValue(body, 0));
            }
        });
    }

    @Override
    protected EWSDStormCellBuilder createStormCellBuilder() {
        // Returns the narrowed EWSD builder type, which the icon and type listeners rely on.
        return GeoDataItemsFactory.createEWSDStromCellBuilder();
    }

    @Override
    protected String getStormCellElementName() {
        return E_EWSD;
    }

    @Override
    protected String getValidTimeElementName() {
        return E_VALID_TIME;
    }

    @Override
    protected String getDirectionElementName() {
        return E_DIRECTION;
    }

    @Override
    protected String getSpeedElementName() {
        return E_SPEED;
    }

    @Override
    protected String getStormIdElementName() {
        return E_STORM_ID;
    }

    @Override
    protected SimpleDateFormat getDateFormatForValidTime() {
        return EWSD_VALID_TIME_DATE_FORMAT;
    }
}
