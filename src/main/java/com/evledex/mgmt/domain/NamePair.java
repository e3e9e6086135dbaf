package com.evledex.mgmt.domain;

/**
 * Lightweight value object holding a title and subtitle pair.
 */
public final class NamePair {

    /**
     * Both fields stay null until set, and the getters return them with no defaults.
     */
    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
