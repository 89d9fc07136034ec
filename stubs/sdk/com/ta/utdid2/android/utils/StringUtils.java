/*
 * Stand-in for com.ta.utdid2.android.utils.StringUtils from the Alibaba UTDID jar (a local jar that no
 * package registry serves). Only the member the app calls.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

    /**
     * True for null and for "" (a string of spaces is not empty).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
