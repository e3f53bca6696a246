package com.ralvevan.mybustrip.utils;

/**
 * android.util.Log with a default tag for the one-argument forms; a null message is logged as
 * "null" instead of throwing.
 */
public class Log {

    /**
     * Used by e, i and v when no tag is given; d always takes the caller's tag.
     */
    private static final String TAG = "MyBusTrip";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        android.util.Log.v(TAG, String.valueOf(msg));
    }
}
