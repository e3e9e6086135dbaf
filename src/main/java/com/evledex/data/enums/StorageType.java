/*
 * Storage location kinds PHONE, ROM, PHONE_UNKNOW and SDCARD, with no data attached.
 */
package com.evledex.data.enums;

public enum StorageType {
    PHONE,
    ROM,
    PHONE_UNKNOW,
    SDCARD
}
