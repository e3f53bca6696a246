package com.ralvevan.mybustrip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.utils.DestinationAlertManager;
import com.ralvevan.mybustrip.utils.GPSHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import busdata.BusDataServer;

/**
 * What the tests share: the bus-data stand-in on the port the app's main_request_url names, the
 * app started from its splash screen as a user starts it, and waiting for the app's requests.
 */
public class TestApp {

    /**
     * Set once per JVM. The server outlives each test's application.
     */
    private static boolean serverStarted;

    /**
     * Each test has its own application, so the app's singletons are replaced by ones made for it
     * (in one step: a request left running by the test before may still ask for them).
     */
    public static void resetSingletons() throws Exception {
        // Private static fields are set by name, so manager, instance and mDestAlertMan must match
        // those classes.
        Application app = RuntimeEnvironment.getApplication();
        replace(ConfigurationManager.class, "manager", app);
        replace(DBHelper.class, "instance", app);
        replace(GPSHelper.class, "instance", app.getApplicationContext());
        Field alerts = DestinationAlertManager.class.getDeclaredField("mDestAlertMan");
        alerts.setAccessible(true);
        // DestinationAlertManager's field is set to null, not to a new instance.
        alerts.set(null, null);
    }

    private static void replace(Class<?> type, String field, Context context) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, constructor.newInstance(context));
    }

    /**
     * Synchronized with the flag so the server is started at most once.
     */
    public static synchronized void startServer() throws Exception {
        if (serverStarted)
            return;
        try {
            new BusDataServer().start(BusDataServer.DEFAULT_PORT);
        } catch (BindException e) {
            // the README's server is already running there
        }
        // Also set after a BindException, so later calls do not try the port again.
        serverStarted = true;
    }

    /** Runs the main looper until the condition holds; requests run on real threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds. The looper is idled before each check so that posted
        // callbacks run first, and the 20 ms sleep lets request threads progress. With a condition
        // of true, this idles the looper just once.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app from its launcher activity with location granted: the splash downloads the
     * configuration from the stand-in and opens MainActivity, which is returned resumed.
     */
    public static MainActivity start() throws Exception {
        resetSingletons();
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Moves the clock 3 seconds past the splash's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Peeks, so that the intent is still there for getNextStartedActivity to take.
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        // MainActivity is built from the splash's own intent, so any extras carry over.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The screen now showing. */
    public static Object screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(main.currentFragment);
    }

    /** Waits for the list to fill, lays it out and taps the row as a finger does. */
    public static void tapRow(ListView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        shadowOf(list).populateItems();
        // getChildAt counts only laid-out children, so the first visible position is subtracted.
        // For example, row 5 with row 3 first visible is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the item listener as a tap does, with the adapter's own id for that row.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        waitFor(() -> true);
    }

    /** Picks an item of the popup menu that is showing. */
    public static void menu(int position) {
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // Fails clearly here rather than with a NullPointerException on the next line.
        assertTrue("no menu showing", popup != null && popup.isShowing());
        popup.performItemClick(position);
        waitFor(() -> true);
    }
}
