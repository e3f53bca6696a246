// Stand-in for the Sysabex companion app (package com.sysabex.identity), a host program that is
// not rebuilt here: its service records each call that the SDK makes over the Binder (the call's
// name and contents), and it sends the companion's broadcasts (screen, issue, time_changed).
// install puts it on the Robolectric device as the package and service the SDK binds to.
package com.sysabex.identity.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.sysabex.common.utils.TransactCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

public class SysabexService extends Service {

    public static final String PACKAGE = "com.sysabex.identity";

    /** What the service received, a line a call: its name, then what it carried. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            received.add(describe(code, data));
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private String describe(int code, Parcel data) {
        for (TransactCode call : TransactCode.values()) {
            if (call.getValue() != code)
                continue;
            switch (call) {
                case PACKAGE_INFO_V2:
                case INIT_CHANGED_V2:
                    return call + " " + data.readString() + " " + data.readInt();
                case CRASH_V2:
                    Object crash = data.readValue(getClassLoader());
                    String stack = data.readString();
                    return call + " " + crash + " " + stack.split("\n")[1].trim() + " " + data.readString();
                case SCREENSHOT_SAVED:
                case LOGS:
                case ISSUE_V2:
                    return call + " " + data.readString();
                default:
                    return call.toString();
            }
        }
        return "unknown call " + code;
    }

    /** Installs the companion and its service on the device. */
    public static void install(Application app) {
        PackageInfo companion = new PackageInfo();
        companion.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(companion);
        SysabexService service = Robolectric.buildService(SysabexService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, SysabexService.class.getName()), service.onBind(null));
        received.clear();
    }

    /** Asks the SDK for a screenshot of the app. */
    public static void sendScreen(Context context) {
        context.sendBroadcast(new Intent(PACKAGE).putExtra("screen", true));
    }

    /** Asks the SDK to post an issue. */
    public static void sendIssue(Context context) {
        context.sendBroadcast(new Intent(PACKAGE).putExtra("issue", true));
    }

    /** Tells the SDK how far the companion's clock is ahead, in milliseconds. */
    public static void sendTimeChanged(Context context, long offset) {
        context.sendBroadcast(new Intent(PACKAGE).putExtra("time_changed", offset));
    }
}
