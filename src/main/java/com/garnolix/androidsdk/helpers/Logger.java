package com.garnolix.androidsdk.helpers;

import android.util.Log;

/**
 * The SDK's log. Every level takes a tag and any number of message parts, which are written as
 * one line joined by single spaces, for example info("Task", "run()", "DnsLookupTask") logs
 * "run() DnsLookupTask".
 */
public class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String... msgs) {
        Log.v(tag, join(msgs));
    }

    public static void debug(String tag, String... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void info(String tag, String... msgs) {
        Log.i(tag, join(msgs));
    }

    public static void warning(String tag, String... msgs) {
        Log.w(tag, join(msgs));
    }

    public static void error(String tag, String... msgs) {
        Log.e(tag, join(msgs));
    }

    /**
     * A null part prints as the word null, like string concatenation does.
     */
    private static String join(String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(msgs[i]);
        }
        return sb.toString();
    }
}
