/*
 * A named, serializable tree node that links to its parent and keeps an ordered list of
 * serializable values, which may include child nodes. Serializing a node also serializes its
 * parent chain, because the parent is an ordinary serialized field.
 */
package com.garrotor.capi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsObject implements Serializable {
    private static final long serialVersionUID = 6771202715169776178L;
    private String name;

    @SuppressWarnings("FieldCanBeLocal")
    private JsObject parent;

    /**
     * getValues returns this live list, so callers can change it directly.
     */
    private List<Serializable> values = new ArrayList<Serializable>();

    public JsObject(JsObject parent, String tagName) {
        this.parent = parent;
        name = tagName;
    }

    public List<Serializable> getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    public JsObject getParent() {
        return parent;
    }

    @Override
    public String toString() {
        // Prints the parent's name, not the parent object, so the output never recurses up the
        // chain.
        return "[JsObject] \"" + name + "\" (parent = " + (parent != null ? parent.name : "null") + ")";
    }

    public void addValue(Serializable value) {
        values.add(value);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(JsObject parent) {
        this.parent = parent;
    }
}
