package com.sysabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.common.models.DeviceEnvironment;
import com.sysabex.identity.services.SysabexService;
import com.sysabex.sdk.utility.LockScreen;
import com.sysabex.sdk.utility.screenshot.DefaultScreenshotProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Native graphics mode gives real rendering under Robolectric, so views that are laid out and
 * drawn produce actual pixels, which the screenshot test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SysabexTest {

    private Application app;

    @Before
    public void grantThePermissionsTheSdkNeeds() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any test starts, so the SDK's permission checks
        // treat them as already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        // the SDK keeps its state for the process; each test starts it anew
        for (String field : new String[]{"mInstance", "mIsStarted"}) {
            Field f = Sysabex.class.getDeclaredField(field);
            f.setAccessible(true);
            // Both fields are static, hence the null target. mIsStarted is set to false so the SDK
            // reads as not started, and mInstance is cleared so initialize builds a new instance.
            f.set(null, field.equals("mIsStarted") ? false : null);
        }
    }

    @After
    public void stopTheCrashHandler() {
        // Turning the handler off after each test keeps a handler installed by the SDK from
        // catching uncaught exceptions in later tests.
        Sysabex.disableCrashHandler();
    }

    /**
     * The deadline is ten seconds. Each pass idles the main looper so posted work runs, then
     * sleeps 20 ms so background threads can progress. If the condition is first true on the third
     * check, the method returns after about 40 ms. On timeout the assertion fails and its message
     * lists everything received.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting; the companion received " + SysabexService.received, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first call of that name that the companion received, with the given text if any. */
    static String received(String call, String... containing) {
        // The list is locked while it is iterated, so the loop does not overlap changes made to it
        // under the same lock.
        synchronized (SysabexService.received) {
            for (String line : SysabexService.received) {
                // A match is either the bare name or the name followed by a space. The space keeps
                // "LOGS" from matching a longer name that merely starts with it. Only the first
                // entry of containing is used as a filter.
                if ((line.startsWith(call + " ") || line.equals(call)) && (containing.length == 0 || line.contains(containing[0])))
                    return line;
            }
        }
        return null;
    }

    @Test
    public void withoutTheCompanionInitializeShowsTheInstallLockScreen() {
        Sysabex.initialize(app);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        LockScreen lock = null;
        // The LockScreen is found among the views the shadow window manager has recorded. If none
        // is there, lock stays null and the next assertion throws NullPointerException, which
        // fails the test.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof LockScreen)
                lock = (LockScreen) view;
        }
        assertTrue(((TextView) lock.getChildAt(0)).getText().toString().contains("install the latest version"));
        assertEquals("Install", ((Button) lock.getChildAt(1)).getText().toString());
        // an overlay window that takes the taps, whose button opens the install page securely
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) lock.getLayoutParams()).type);
        // Clicking the Install button at child 1 only posts work. The looper idle below runs that
        // work before the started activity is checked.
        lock.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https", shadowOf(app).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void withTheCompanionThePackageInfoReachesIt() throws Exception {
        SysabexService.install(app);
        Sysabex.initialize(app);
        // The package info arrives asynchronously after initialize, so the test waits for it
        // instead of checking at once.
        waitFor(() -> received("PACKAGE_INFO_V2") != null);
        String info = received("PACKAGE_INFO_V2");
        assertTrue(info, info.contains("\"package_name\":\"com.ralvevan.mybustrip\""));
        assertTrue(info, info.contains("\"version\":\"2.0.6\""));
        // After the JSON, the line carries a separate trailing value, separated by a space, that
        // must match.
        assertTrue(info, info.endsWith(" 1248"));

        Sysabex.showMenu();
        Sysabex.hideMenu();
        Sysabex.takeScreenshot();
        Sysabex.logger().log("journey planned");
        // These lines are checked without waitFor, so each call must already be recorded by the
        // companion when it returns.
        assertTrue(received("OPEN_UT_PAGE") != null && received("HIDE_UT_PAGE") != null && received("TAKE_SCREENSHOT") != null);
        assertTrue(received("LOGS", "\"message\":\"journey planned\"") != null);

        // the companion's issue request, with the app's extras
        Sysabex.setBeforeSendIssueListener(map -> map.add("stop", "0500TOWN101"));
        // The companion asks for an issue. The listener's single extra becomes the whole JSON
        // payload of ISSUE_V2, as the exact-equality check shows.
        SysabexService.sendIssue(app);
        waitFor(() -> received("ISSUE_V2") != null);
        assertEquals("ISSUE_V2 {\"stop\":\"0500TOWN101\"}", received("ISSUE_V2"));
    }

    @Test
    public void crashesCarryTheBeforeSendExtras() throws Exception {
        SysabexService.install(app);
        Sysabex.initialize(app);
        waitFor(() -> received("PACKAGE_INFO_V2") != null);
        Sysabex.setBeforeSendCrashListener(map -> map.add("screen", "map"));

        Sysabex.sendCrash("no stops");
        // a device state whose battery level is unknown still serializes
        assertEquals(JSONObject.NULL, DeviceEnvironment.desiarialize(new JSONObject()).serialize().get("battery_level"));
        // The crash line holds the Throwable's text followed by its top frame, which is this test
        // method, and ends with the extras JSON.
        String crash = received("CRASH_V2");
        assertTrue(crash, crash.startsWith("CRASH_V2 java.lang.Throwable: no stops at com.sysabex.sdk.SysabexTest.crashesCarryTheBeforeSendExtras"));
        assertTrue(crash, crash.endsWith("{\"screen\":\"map\"}"));

        // an uncaught crash goes the same way
        SysabexService.received.clear();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("lost");
        });
        thread.start();
        // An uncaught exception's handler runs on the dying thread before it terminates, so once
        // join returns the crash has been handled.
        thread.join();
        assertTrue(received("CRASH_V2").startsWith("CRASH_V2 java.lang.IllegalStateException: lost"));
    }

    @Test
    public void aTapOnAViewIsTrackedAsALog() throws Exception {
        SysabexService.install(app);
        Sysabex.initialize(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        button.setText("Search");
        activity.setContentView(button);
        // The test waits for layout so the button has a size and a window position to aim the
        // touch at.
        waitFor(() -> button.getWidth() > 0);

        int[] at = new int[2];
        button.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The touch is sent through the window's callback, the path the SDK has to observe. Its
        // point is 5 px inside the button's top-left corner.
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        waitFor(() -> received("LOGS", "\"action\":\"touch\"") != null);
        String log = received("LOGS", "\"action\":\"touch\"");
        assertTrue(log, log.contains("\"element\":\"button:Button\""));
        assertTrue(log, log.contains("\"text\":\"Search\""));
    }

    @Test
    public void eachWindowGetsEveryEventAndItsOwnCallbackBack() throws Exception {
        SysabexService.install(app);
        Sysabex.initialize(app);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        View trackball = new View(first.get()) {
            @Override
            public boolean onTrackballEvent(MotionEvent event) {
                return true;
            }
        };
        trackball.setFocusableInTouchMode(true);
        first.get().setContentView(trackball);
        trackball.requestFocus();
        waitFor(() -> trackball.getWidth() > 0);
        // The true result shows the trackball event still reached the focused view through the
        // window callback, whatever the SDK placed in front of it.
        assertTrue(first.get().getWindow().getCallback().dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)));

        // a second one opened over the first, which then stops
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        // Once the first activity is stopped, its window callback must be the activity itself
        // again.
        assertSame(first.get(), first.get().getWindow().getCallback());
        // paused without a stop, then stopped
        second.pause().resume();
        second.pause().stop();
        assertSame(second.get(), second.get().getWindow().getCallback());
    }

    @Test
    public void theScreenBroadcastGivesASavedScreenshotsPath() throws Exception {
        // a provider set before the SDK starts is ignored
        Sysabex.setScreenshotProvider(new DefaultScreenshotProvider());
        SysabexService.install(app);
        Sysabex.initialize(app);
        // with no task running the app is not on top: nothing is taken
        SysabexService.sendScreen(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received("SCREENSHOT_SAVED"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setText("Townbridge");
        activity.setContentView(text);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, Activity.class);
        // A single fake running task whose base activity belongs to the app makes the app count as
        // being on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        SysabexService.sendScreen(app);
        waitFor(() -> received("SCREENSHOT_SAVED") != null);
        // The saved file's path is everything after the call name and its space.
        File saved = new File(received("SCREENSHOT_SAVED").substring("SCREENSHOT_SAVED ".length()));
        // This check holds whenever the file name contains an underscore. Without one, split
        // returns a single element and indexing [1] throws.
        assertTrue(saved.getName().endsWith("_" + saved.getName().split("_", 2)[1]));
        assertTrue(saved.getPath().contains("/UT-Screenshots/"));
        assertTrue(saved.length() > 0);
    }
}
