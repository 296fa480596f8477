/*
 * Logging helpers; each log overload forwards its message and arguments to logt under the shared
 * default tag.
 */
package com.lib.util;

public class MLog {
    private static String TAG = "appplant";

    public static void logt(String tag, String msg, Object... args) {
    }

    public static void log(String msg, Object... args) {
        logt(TAG, msg, args);
    }
    public static void log(String msg) {
        logt(TAG, msg);
    }
    public static void log() {
        logt(TAG, "就给你看看");
    }
}
