/*
 * Stand-in for the Bugsnag error-reporting client, whose service must not be reached from here.
 * Reports are only written to the log.
 */
package com.bugsnag.android;

import android.util.Log;

public class Bugsnag {
    private static final String TAG = "Bugsnag";

    public static void notify(Throwable exception) {
        // No start call is needed first, unlike the Bugsnag client.
        Log.e(TAG, "Error report (not sent)", exception);
    }
}
