/*
 * Persists one library color in a private SharedPreferences file; getColor returns
 * Color.TRANSPARENT until setColor has stored a value.
 */
package com.sysabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

final class Settings {

    private static final String SETTINGS_FILE_NAME = "settings.file";

    private static final String COLOR_PREF = "Lib_Color";

    static int getColor(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE_NAME, 0).getInt(COLOR_PREF, Color.TRANSPARENT);
    }

    static void setColor(int color, Context context) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously before returning.
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_FILE_NAME, 0).edit();
        editor.putInt(COLOR_PREF, color);
        editor.commit();
    }

}
