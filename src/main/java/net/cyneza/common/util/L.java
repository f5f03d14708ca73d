package net.cyneza.common.util;

import android.util.Log;

/**
 * Logger over android.util.Log; the methods without a tag use TAG.
 */
public final class L {
    private static final String TAG = "cyneza";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    /**
     * level is an android.util.Log priority, such as Log.DEBUG (3) or Log.INFO (4).
     */
    public static void ll(String tag, String msg, int level) {
        Log.println(level, tag, msg);
    }

    private L() {
        throw new AssertionError("no instance");
    }
}
