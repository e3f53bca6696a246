/*
 * Robolectric tests that drive the map screen through the activity's buttons and menus and check
 * the stops and buses placed on the map, their info windows, where the camera goes and how route
 * lines are drawn. The static helpers map, marker and hasBus are also called from SettingsTest.
 * The map is fetched through MapView.getMapAsync and waited for, so each helper must run after the
 * screen showing the map is open.
 */
package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.ralvevan.mybustrip.core.ConfigurationManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** The map of the screen showing, once its stops and buses are placed. */
    static GoogleMap map(MainActivity main) {
        // A one-slot array lets the async callback lambda hand the map back, since a lambda cannot
        // assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        TestApp.waitFor(() -> main.findViewById(R.id.map) != null);
        ((MapView) main.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waiting for at least one marker means a caller gets the map after a load has placed
        // something; a screen with nothing near never satisfies this.
        TestApp.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    /**
     * Returns the first marker whose title starts with the prefix, skipping untitled markers;
     * callers pass a name with " (" so that, for example, "Market Square (" cannot match a longer
     * name that merely starts with the same words.
     */
    static Marker marker(GoogleMap map, String titleStart) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().startsWith(titleStart))
                return marker;
        }
        // Raised as an AssertionError so a missing stop fails the test instead of returning null.
        throw new AssertionError("no marker " + titleStart);
    }

    @Test
    public void mapShowsStopsAndBusesAroundTheFixAndTheirWindowsOpenMenusAndJourneys() throws Exception {
        MainActivity main = TestApp.start();
        // The location fix is set before the map is opened, so the first load is centred on it, as
        // the latitude check below shows.
        LocationTest.fix(52.2459, 0.1421);
        main.findViewById(R.id.map_view_button).performClick();
        GoogleMap map = map(main);
        // More than two markers shows that both stops and buses have arrived, not only the first
        // stop.
        TestApp.waitFor(() -> map.getMarkers().size() > 2);
        assertEquals(52.2459, map.getCameraPosition().target.latitude, 1e-9);

        Marker sciencePark = marker(map, "Science Park (");
        // The info window view is returned by the map, so its title and snippet can be read as on
        // screen.
        View window = map.clickMarker(sciencePark);
        // The title carries the distance from the fix in whole metres, for example "Science Park
        // (140m)".
        assertTrue(SearchTest.text(window, R.id.map_info_window_title).matches("Science Park \\(\\d+m\\)"));
        // the destinations of its next departures
        assertTrue(SearchTest.text(window, R.id.map_info_window_snippet).length() > 0);
        // Clicking the info window opens the stop's menu; item 1 saves the stop and shows the
        // saved stops list.
        map.clickInfoWindow(sciencePark);
        TestApp.menu(1);
        assertEquals("MyStopsFragment", main.currentFragment);
        main.onBackPressed();

        // The map is fetched again after going back, since the screen showing it is shown anew.
        GoogleMap again = map(main);
        TestApp.waitFor(() -> hasBus(again));
        // The loop keeps the last marker whose snippet starts with "Service ", the mark that
        // hasBus also uses for a bus.
        Marker bus = null;
        for (Marker marker : again.getMarkers()) {
            if (marker.getSnippet() != null && marker.getSnippet().startsWith("Service "))
                bus = marker;
        }
        assertTrue(bus.getSnippet().matches("Service (1|2|X5) to .+"));
        // A bus's info window leads straight to its route map, with no menu in between.
        again.clickInfoWindow(bus);
        TestApp.waitFor(() -> "RouteMapFragment".equals(main.currentFragment));
    }

    /**
     * Buses are told from stops only by a snippet starting with "Service "; stop markers are
     * expected not to use that prefix.
     */
    static boolean hasBus(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getSnippet() != null && marker.getSnippet().startsWith("Service "))
                return true;
        }
        return false;
    }

    @Test
    public void withoutAFixTheMapLoadsAroundTheConfiguredCentreAndReloadsWhereItIsMoved() throws Exception {
        MainActivity main = TestApp.start();
        // a bus colour that cannot be read leaves those buses grey
        ConfigurationManager.getInstance(main).storeString("OpVehIconColour", "0=#808080, 12=townbus red, 7=#1565C0");
        main.findViewById(R.id.map_view_button).performClick();
        GoogleMap map = map(main);
        assertEquals(52.233643, map.getCameraPosition().target.latitude, 1e-9);
        TestApp.waitFor(() -> hasBus(map));
        marker(map, "Market Square (");

        // The zoom is kept so that only the centre changes when the camera is moved.
        float zoom = map.getCameraPosition().zoom;
        // out of town no stops are near: the screen says so and still reloads on the next move
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(52.4, 0.4), zoom)));
        // Advancing the main looper clock by a second lets the reload that follows a camera move
        // run before the dialog is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.no_results_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(52.2235, 0.1625), zoom)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The first marker placed after the move back into town is the stop nearest the new
        // centre.
        TestApp.waitFor(() -> map.getMarkers().get(0).getTitle().startsWith("Hospital ("));
    }

    @Test
    public void aFirstLoadWithNothingNearStillReloadsWhereTheMapIsMoved() throws Exception {
        MainActivity main = TestApp.start();
        LocationTest.fix(52.4, 0.4);
        main.findViewById(R.id.map_view_button).performClick();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // map(main) is not used here because it waits for a marker, and this first load places
        // none.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestApp.waitFor(() -> map[0] != null);
        float zoom = map[0].getCameraPosition().zoom;
        // Moving the camera after the empty load must still start a new load; otherwise the wait
        // below times out.
        map[0].moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(52.2235, 0.1625), zoom)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestApp.waitFor(() -> !map[0].getMarkers().isEmpty() && map[0].getMarkers().get(0).getTitle().startsWith("Hospital ("));
    }

    @Test
    public void seeOnMapCentresOnTheStopAndHighlightsIt() throws Exception {
        MainActivity main = TestApp.start();
        main.findViewById(R.id.nearest_stop_button).performClick();
        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 0);
        TestApp.menu(0);
        GoogleMap map = map(main);
        // The camera centres on the chosen stop, the first nearest stop in the list, and not on
        // any fix.
        assertEquals(52.23364, map.getCameraPosition().target.latitude, 1e-9);
        // the highlighted stop is placed last, in brown
        Marker last = map.getMarkers().get(map.getMarkers().size() - 1);
        TestApp.waitFor(() -> hasBus(map));
        // Every marker with the brown stop icon must be the highlighted stop, so no other stop is
        // drawn in that colour.
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().resourceId == R.drawable.stop_brown)
                assertTrue(marker.getTitle().startsWith("Market Square ("));
        }
        assertEquals(R.drawable.stop_brown, last.getIcon().resourceId);
    }

    @Test
    public void routeLineDrawsEachDirectionInTheOperatorsColourWithItsStops() throws Exception {
        MainActivity main = SearchTest.search(R.id.search_page_service_editText, "X5");
        TestApp.waitFor(() -> "SearchServicesResultFragment".equals(main.currentFragment));
        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 0);
        TestApp.menu(0);
        GoogleMap map = map(main);
        // Two polylines are expected, one for each direction of the service.
        TestApp.waitFor(() -> map.getPolylines().size() == 2);
        for (Polyline line : map.getPolylines()) {
            // Both directions take the colour configured for the operator, so the line colour does
            // not tell the directions apart.
            assertEquals(Color.parseColor("#1565C0"), line.getColor());
            assertEquals(5, line.getPoints().size());
        }
        // Ten markers in all, next to two lines of five points each.
        assertEquals(10, map.getMarkers().size());
        // fitted between Science Park and Railway Station
        assertEquals((52.246 + 52.228) / 2, map.getCameraPosition().target.latitude, 1e-9);

        Marker station = marker(map, "Railway Station (");
        // A stop marker on the route map still has an info window, which opens the stop's menu;
        // item 1 shows the stop's information.
        assertNotNull(map.clickMarker(station));
        map.clickInfoWindow(station);
        TestApp.menu(1);
        assertEquals("StopInfoFragment", main.currentFragment);
    }
}
