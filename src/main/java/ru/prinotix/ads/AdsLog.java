/*
 * Writes to the Android log at info, warning or error level, always under the one tag below; the
 * overloads without a Throwable pass null, so no stack trace is added.
 */
package ru.prinotix.ads;

import android.util.Log;

/**
 * Logs under one tag.
 */
public class AdsLog {

    static final String tag = "Prinotix Ads";

    static void i(String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        w(msg, null);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void w(String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
