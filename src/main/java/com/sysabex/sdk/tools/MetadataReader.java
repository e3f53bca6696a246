package com.sysabex.sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the host app's settings for the SDK from its manifest's meta-data.
 */
public class MetadataReader {

    public static final String PROJECT_ID = "com.sysabex.PROJECT_ID";

    /**
     * The project id, or null when the manifest gives none; never throws.
     */
    public static String readProjectId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(PROJECT_ID) == null)
                return null;
            // Numeric meta-data arrives as a number, and valueOf turns 12345 into "12345".
            return String.valueOf(info.metaData.get(PROJECT_ID));
        } catch (Exception e) {
            return null;
        }
    }
}
