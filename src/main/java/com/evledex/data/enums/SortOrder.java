/*
 * Sort orders for lists. Each constant holds a private key string, and that key is empty for all
 * of them.
 */
package com.evledex.data.enums;

public enum SortOrder {

    NAME_ASC(""),
    SIZE_DESC(""),
    DATE_DESC(""),
    DATE_ASC(""),
    INSTALL_STATE(""),
    LOCATION(""),
    ARCHIVE(""),
    DOWNLOAD_STATE("");


    private String key;

    SortOrder(String key) {
        this.key = key;
    }
}
