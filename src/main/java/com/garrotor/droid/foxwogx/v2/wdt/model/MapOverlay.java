/*
 * Holds one map overlay product: an id, a display name, and the layer name and style it uses.
 * OverlayLoader fills the three data fields from the plist. It sets the name from the string
 * resource named by the id, or from the id itself when no such resource exists.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

/**
 * A very simple model that has the {@link MapOverlay} name and its id.
 */
public class MapOverlay {

    private String name;
    private String id;
    private String layerName;
    private String layerStyle;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getLayerName() {
        return layerName;
    }

    public String getLayerStyle() {
        return layerStyle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setLayerStyle(String layerStyle) {
        this.layerStyle = layerStyle;
    }
}
