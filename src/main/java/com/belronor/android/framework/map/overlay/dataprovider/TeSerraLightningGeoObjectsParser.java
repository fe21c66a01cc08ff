/*
 * Parses LIGHTNING elements into Lightning objects. Location fields come from the shared point
 * listeners. At each element end the object is built and kept only if the optional filter accepts
 * it, and then the single builder is reset for the next strike.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.Lightning;
import com.belronor.android.framework.map.overlay.geodata.model.LightningBuilder;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

class TeSerraLightningGeoObjectsParser extends AbstractTeSerraGeoObjectsParser {

    private static final String E_LIGHTNING = "LIGHTNING";
    private final GeoOverlayFilter mFilter;

    TeSerraLightningGeoObjectsParser(
            final String serviceName, final String dataUrl, GeoDataType dataType ,  boolean isRetriesForced, GeoOverlayFilter geoOverlayFilter) {
        super(serviceName, dataUrl, dataType, isRetriesForced);
        mFilter = geoOverlayFilter;
    }

    /**
     * A null filter accepts every strike; otherwise the filter decides.
     */
    private boolean shouldAddLightning(Lightning lightning){
        return mFilter == null || mFilter.filter(lightning);
    }

    @Override
    protected void initGeoObjectElement(Element root, final GeoDataType dataType) {
        final Element lightningElement = root.getChild(
                E_LIGHTNING);
        final LightningBuilder builder = GeoDataItemsFactory.createLightingBuilder();

        lightningElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                final Lightning lightinig = builder.build();
                if (shouldAddLightning(lightinig)) {
                    addParsedGeoObject(lightinig);
                }
                // Reset happens even for rejected strikes, so no values leak into the next
                // element.
                builder.reset();
            }
        });

        initPointElement(lightningElement, builder);
    }
}
