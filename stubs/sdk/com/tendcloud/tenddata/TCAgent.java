/*
 * Stand-in for the TalkingData analytics SDK class com.tendcloud.tenddata.TCAgent (a local jar that no
 * package registry serves). Written from the app's calls only: it sends nothing anywhere; it records
 * each call in EVENTS (readable by tests) and writes it to the log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {

    private static final String TAG = "TCAgent";

    /**
     * Every call in the order made, one entry each:
     * "init", "onEvent:&lt;eventId&gt;", "onPageStart:&lt;pageName&gt;",
     * "onLogin:&lt;accountId&gt;:&lt;accountType&gt;:&lt;name&gt;".
     * Synchronized: calls arrive from the main thread and from worker threads.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context) {
        record("init");
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent:" + eventId);
    }

    public static void onPageStart(Context context, String pageName) {
        record("onPageStart:" + pageName);
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
        record("onLogin:" + accountId + ":" + type + ":" + name);
    }

    private static void record(String entry) {
        EVENTS.add(entry);
        Log.i(TAG, entry);
    }
}
