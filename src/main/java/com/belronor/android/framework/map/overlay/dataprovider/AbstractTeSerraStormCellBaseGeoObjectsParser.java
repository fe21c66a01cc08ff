/*
 * Sets up SAX listeners that turn repeated storm-cell XML elements into StormCellBase objects,
 * leaving the element names, the date format, the builder and any extra fields to subclasses.
 * initGeoObjectElement fetches every name once and wires child listeners that write into one
 * shared builder. An end listener on the cell element then builds the cell, passes it through
 * shouldAddStormCell, hands it to addParsedGeoObject and resets the builder. Because android.sax
 * fires a parent's end listener after those of its children, each cell is built only after its
 * fields are set.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBase;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;

abstract class AbstractTeSerraStormCellBaseGeoObjectsParser extends AbstractTeSerraGeoObjectsParser {

    AbstractTeSerraStormCellBaseGeoObjectsParser(
            String serviceName, String serviceUrl, GeoDataType dataType, boolean isRetriesForced) {
        super(serviceName, serviceUrl, dataType, isRetriesForced);
    }

    /**
     * Hook consulted after each cell is built; returning false drops that cell. The default keeps
     * all of them.
     */
    boolean shouldAddStormCell(StormCellBase stromCell) {
        return true;
    }

    @Override
    protected final void initGeoObjectElement(Element root, final GeoDataType dataType) {
        final Element stormCellElement = root.getChild(getStormCellElementName());
        // One builder serves every cell in the document; resetting it at each cell end keeps
        // values from one cell out of the next.
        final StormCellBaseBuilder stormCellBuilder = createStormCellBuilder();

        //end StormCell event:
        stormCellElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                final StormCellBase stormCell =
                        stormCellBuilder
                                .setGeoDataType(dataType)
                                .build();

                if (shouldAddStormCell(stormCell))
                    addParsedGeoObject(stormCell);
                // Reset runs whether or not the cell was kept, so a rejected cell's fields never
                // carry over.
                stormCellBuilder.reset();
            }
        });

        //common StormCells param
        initPointElement(stormCellElement, stormCellBuilder);

        stormCellElement.getChild(getValidTimeElementName()).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                stormCellBuilder.setValidTime(ParserUtils.dateValue(body,
                        getDateFormatForValidTime()));
            }
        });

        //the direction from the service is turned by 180 degrees
        stormCellElement.getChild(getDirectionElementName()).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Adds 180 and wraps the sum into 0 to 360: a reading of 270 becomes 90, and 10
                // becomes 190.
                stormCellBuilder.setDirection((ParserUtils.floatValue(body, 0)+180)%360);
            }
        });

        stormCellElement.getChild(getSpeedElementName()).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                stormCellBuilder.setSpeed(ParserUtils.floatValue(body, 0));
            }
        });

        stormCellElement.getChild(getStormIdElementName()).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                stormCellBuilder.setStormId(body);
            }
        });

        //specific StormCell family details:
        initStormCellElementDetails(stormCellElement, stormCellBuilder);
    }

    //add here specific stormCell family params for xml parsing
    protected abstract void initStormCellElementDetails(Element storCellElement,
                                                        StormCellBaseBuilder stormCellBuilder);

    /**
     * Called once per initGeoObjectElement; the returned builder is shared by all cells and is
     * also passed to initStormCellElementDetails.
     */
    protected abstract StormCellBaseBuilder createStormCellBuilder();

    protected abstract String getStormCellElementName();

    protected abstract String getValidTimeElementName();

    protected abstract String getDirectionElementName();

    protected abstract String getSpeedElementName();

    protected abstract String getStormIdElementName();

    protected abstract SimpleDateFormat getDateFormatForValidTime();
}
