/*
 * Keeps one process-wide count in a static int that callers can set back to zero, raise by one and
 * read.
 */
package com.obdalin.mall.global;

public class GlobalProperty {


    private static int auth_counter = 0;

    public static void resetAuthCounter() {
        auth_counter = 0;
    }


    public static void addAuthCounter() {
        auth_counter++;
    }

    public static int getAuthCounter() {
        return auth_counter;
    }


}
