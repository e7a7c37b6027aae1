/*
 * Each method forwards its tag, message and optional throwable unchanged to the matching
 * android.util.Log level; nothing is filtered or formatted here.
 */
package net.elrivan.android.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so that every log line of the app goes through one place.
 */
public class DebugLog {

    private DebugLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
