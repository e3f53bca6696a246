/*
 * Robolectric tests that push simulated GPS fixes through the shadow LocationManager. They check
 * three results: the location bar text, the nearest-stops list reloading after a fix, and a
 * destination alert notification once a fix comes near a saved stop. Each test starts the app
 * through TestApp before any fix is sent.
 */
package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.utils.GPSHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Location fixes as the device gives them: the location bar, location screens and destination alerts. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Shared by every call to fix, so each new fix carries a later elapsed-realtime stamp than the
     * one before.
     */
    private static long fixTime;

    /** A fix from the GPS, a refresh interval (at most five minutes) after the one before. */
    static void fix(double lat, double lng) {
        // 300,000,000,000 ns is 300 s, or five minutes, so each fix is that much newer than the
        // last.
        fixTime += 300_000_000_000L;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(fixTime);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Hands the fix to the listeners registered with the shadow for the GPS provider. waitFor
        // is then called before the caller reads the screen.
        shadowOf(lm).simulateLocation(location);
        TestApp.waitFor(() -> true);
    }

    @Test
    public void fixReachesTheLocationBarAndRefreshesTheNearestStops() throws Exception {
        MainActivity main = TestApp.start();
        // With no fix yet, GPSHelper has no location to report, so both coordinates read as 0.
        assertEquals(0, GPSHelper.getInstance(main).getLatitude(), 0);
        assertEquals(0, GPSHelper.getInstance(main).getLongitude(), 0);

        main.findViewById(R.id.nearest_stop_button).performClick();
        ListView list = main.findViewById(R.id.search_result_listView);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // no fix yet: the stops around the configured centre
        assertEquals("Market Square", ((VirtualStop) list.getAdapter().getItem(0)).getStopName());

        fix(52.2459, 0.1421);
        // The bar prints five decimals in Locale.US, so 52.2459 shows as 52.24590.
        assertEquals("52.24590, 0.14210", ((TextView) main.findViewById(R.id.location_tv)).getText().toString());
        // The first stop changes from the one nearest the centre to the one nearest the fix, which
        // shows the list was reloaded by the fix alone.
        TestApp.waitFor(() -> "Science Park".equals(((VirtualStop) list.getAdapter().getItem(0)).getStopName()));
    }

    @Test
    public void nearestStopsWithNothingNearReloadOnTheNextFix() throws Exception {
        MainActivity main = TestApp.start();
        // A fix far from every stop, so the nearest-stop search shows an alert dialog instead of a
        // list.
        fix(52.4, 0.4);
        main.findViewById(R.id.nearest_stop_button).performClick();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A fix next to Hospital then fills the list with no second click.
        fix(52.2240, 0.1630);
        ListView list = main.findViewById(R.id.search_result_listView);
        TestApp.waitFor(() -> list.getAdapter() != null && "Hospital".equals(((VirtualStop) list.getAdapter().getItem(0)).getStopName()));
    }

    @Test
    public void fixNearAStopWithAnAlertPostsTheNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestApp.resetSingletons();
        // The stop is saved after resetSingletons and before start, so the app starts with it
        // already saved.
        MyStopsTest.save(app, "Hospital", "0500TOWN106", 1006, 52.223, 0.163, 0, 1);
        TestApp.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // 52.2300, 0.1600 is about 800 m from the stop, so nothing is posted. 52.2240, 0.1630
        // differs by 0.001° of latitude, about 111 m, which is the distance the notification text
        // shows.
        fix(52.2300, 0.1600);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        fix(52.2240, 0.1630);
        Notification alert = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Destination alert", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hospital 111m away", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
