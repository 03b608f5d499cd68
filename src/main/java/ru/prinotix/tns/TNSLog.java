/*
 * Logcat wrappers under one tag that print nothing unless logEnabled is set. The flag starts false
 * and is changed through TNSCounter.setLoggingEnabled. Each one-argument form passes a null
 * throwable to the matching two-argument form.
 */
package ru.prinotix.tns;

import android.util.Log;

class TNSLog {

    static String tag = "TNS Events";
    static boolean logEnabled = false;

    /**
     * Splits text into 1000-char verbose lines between separator lines; for example, 2500 chars
     * are logged as 1000, 1000 and 500.
     */
    static void logLongText(String text) {
        if (logEnabled) {
            v("=========");
            while (text.length() > 0) {
                if (text.length() > 1000) {
                    String part = text.substring(0, 1000);
                    text = text.substring(1000, text.length());
                    v(part);
                } else {
                    v(text);
                    text = ""; //break
                }
            }
            v("=========");
        }
    }

    static void d(String msg) {
        d(msg, null);
    }

    static void e(String msg) {
        e(msg, null);
    }

    static void i(String msg) {
        i(msg, null);
    }

    static void w(String msg) {
        w(msg, null);
    }

    static void v(String msg) {
        v(msg, null);
    }

    static void d(String msg, Throwable t) {
        if (logEnabled) {
            Log.d(tag, msg, t);
        }
    }

    static void e(String msg, Throwable t) {
        if (logEnabled) {
            Log.e(tag, msg, t);
        }
    }

    static void i(String msg, Throwable t) {
        if (logEnabled) {
            Log.i(tag, msg, t);
        }
    }

    static void w(String msg, Throwable t) {
        if (logEnabled) {
            Log.w(tag, msg, t);
        }
    }

    static void v(String msg, Throwable t) {
        if (logEnabled) {
            Log.v(tag, msg, t);
        }
    }
}
