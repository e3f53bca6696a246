package com.sysabex.sdk.utility;

/**
 * The texts the SDK shows to the user.
 */
public class StringProvider {

    public static String installLatestVersion() {
        return "This build is tested with Sysabex. Please install the latest version of the Sysabex app to use it.";
    }

    public static String install() {
        return "Install";
    }

    /** Put before the name of a missing permission. */
    public static String addPermission() {
        // Ends with a space so the permission name can follow directly.
        return "Sysabex needs the permission ";
    }
}
