package com.evledex.mgmt.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The data-pack config read from an apk's manifest.data: label, package name, version name and
 * code, Google service support and the destination paths of the data.
 */
public final class DataPackConfig {

    private String label;
    private String packageName;
    private String versionName;
    private String versionCode;
    private List<String> destinations;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public List<String> getDestinations() {
        return destinations;
    }

    public void addDestination(String destination) {
        // The list is created on the first add, so getDestinations returns null until a destination
        // has been added.
        if (destinations == null) {
            destinations = new ArrayList<>();
        }
        destinations.add(destination);
    }

    private boolean googleServiceSupport = false;
    private boolean visible = false;

    public void setGoogleServiceSupport(boolean value) {
        googleServiceSupport = value;
    }
}
