package com.evledex.mgmt.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a label, name, path, mime type and a list of items.
 */
public final class ResourceDetail {

    private String label;
    private String name;
    private String path;
    private String mimeType;
    private List<String> items;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public List<String> getItems() {
        return items;
    }

    public void addItem(String item) {
        // The list is created on the first add, so getItems returns null until an item has been
        // added.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    private boolean enabled = false;
    private boolean visible = false;

    public void setEnabled(boolean value) {
        enabled = value;
    }
}
