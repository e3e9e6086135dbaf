/*
 * Download kinds, each tied to a fixed code from 1501 to 1508, which is written to the
 * DOWNLOAD_TYPE column through getCode.
 */
package com.evledex.mgmt.download;

/**
 * 下载类型
 */
public enum DownloadType {
    APK(1501), ARCADE_GAME(1502), FC_GAME(1503), ARCHIVE(1504), GBA_GAME(1505), NDS_GAME(
            1506), HIDDEN(1507), ZIP(1508);

    private DownloadType(int code) {
        this.code = code;
    }

    private int code;

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over values. An unknown code such as 1500 returns null, so callers must check
     * for it.
     */
    public static DownloadType fromCode(int type) {
        for (DownloadType dt : DownloadType.values()) {
            if (dt.getCode() == type) {
                return dt;
            }
        }
        return null;
    }
}
