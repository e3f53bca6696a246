/*
 * Sends warnings and errors to android.util.Log only while the static switch is on, and writes a
 * null message as "null".
 */
package com.sysabex.sdk.tools;

/**
 * android.util.Log that the SDK can switch off.
 */
public class Log {

    private static boolean sEnabled = true;

    public static void setEnable(boolean enabled) {
        sEnabled = enabled;
    }

    public static void w(String tag, String message) {
        if (sEnabled)
            android.util.Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (sEnabled)
            android.util.Log.e(tag, String.valueOf(message));
    }
}
