package com.sysabex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.sysabex.identity.services.SysabexService;
import com.sysabex.sdk.Sysabex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK in an app under Robolectric (README: mvn -B test -Dtest=SdkExample): the companion
 * stand-in installed, the SDK initialized, a log, a crash and a screenshot request sent; prints
 * what the companion received.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK needs both permissions to start; they are granted before initialize runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Installed before initialize, because without the companion initialize shows the install
        // lock screen instead.
        SysabexService.install(app);

        Sysabex.initialize(app);
        // Runs the work queued on the main looper before the calls below.
        shadowOf(Looper.getMainLooper()).idle();
        Sysabex.logger().log("hello from the app");
        Sysabex.sendCrash("something went wrong");
        Sysabex.takeScreenshot();
        // Removes the crash handler the SDK set.
        Sysabex.disableCrashHandler();

        System.out.println("The companion received:");
        for (String call : SysabexService.received)
            System.out.println("  " + call);
    }
}
