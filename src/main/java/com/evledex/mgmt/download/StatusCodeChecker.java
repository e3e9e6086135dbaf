/*
 * Holds a fixed list of 23 status codes that isKnownCode scans linearly, so 104 returns true and
 * 100 returns false.
 */
package com.evledex.mgmt.download;

/**
 * 已知状态码检查
 */
public final class StatusCodeChecker {

    private static final int[] knownCodes = new int[] { 71, 72, 73, 74, 75, 91,
            102, 103, 104, 105, 106, 107, 201, 202, 203, 501, 505, 506, 601,
            602, 603, 604, 605 };

    public static boolean isKnownCode(int code) {
        for (int knownCode : knownCodes) {
            if (knownCode == code) {
                return true;
            }
        }
        return false;
    }
}
