/*
 * Drives the stop-information screen of the running app: reaching a stop's departures from the
 * nearest stops or the home-stop button, paging the departure window with Later and Earlier,
 * opening a departure's service and coming back, and a service's route map. Helpers open the
 * screen, build departure rows straight from the adapter, make bare arrivals and read the
 * fragment's private departure list by reflection. Waits go through TestApp.waitFor because the
 * screens fill from requests on real threads.
 */
package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevan.mybustrip.adapter.StopToHWAdapter;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.StopRealtime;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopInfoTest {

    /** From the nearest stops (a fix by Market Square) to the first stop's info. */
    static MainActivity openStopInfo() throws Exception {
        MainActivity main = TestApp.start();
        LocationTest.fix(52.2335, 0.1531);
        main.findViewById(R.id.nearest_stop_button).performClick();
        // Tapping the first nearest stop shows a popup menu whose second item, picked next, opens
        // the stop's information.
        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 0);
        TestApp.menu(1);
        ListView departures = main.findViewById(R.id.stop_hw_stop_info_listView);
        // Returns only once the departures list has an adapter, so callers can read rows straight
        // away.
        TestApp.waitFor(() -> departures.getAdapter() != null);
        return main;
    }

    /** A departure row as the list shows it. */
    static View departure(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, without needing the ListView to
        // be laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String time(ListView list, int position) {
        return SearchTest.text(departure(list, position), R.id.stop_hw_time_tv);
    }

    /**
     * Only service code, destination and time are set; the rest of the arrival keeps its defaults.
     */
    static StopRealtime arrival(String time) {
        StopRealtime arrival = new StopRealtime();
        arrival.serviceCode = "1";
        arrival.destination = "Hospital";
        arrival.time = time;
        return arrival;
    }

    /** How many departures the screen keeps for its pages. */
    static int kept(MainActivity main) throws Exception {
        Object screen = TestApp.screen(main);
        // getDeclaredField looks only at the showing fragment's own class, so this throws
        // NoSuchFieldException unless that class itself declares mListOfServices.
        Field services = screen.getClass().getDeclaredField("mListOfServices");
        services.setAccessible(true);
        return ((List<?>) services.get(screen)).size();
    }

    /** Opens the first departure's service and comes back to the departures. */
    static void toTheServiceAndBack(MainActivity main) {
        String screen = main.currentFragment;
        ListView departures = main.findViewById(R.id.stop_hw_stop_info_listView);
        // populateItems lays the rows out, so getChildAt(0) below returns the first visible row.
        shadowOf(departures).populateItems();
        departures.getChildAt(0).findViewById(R.id.stop_hw_row_linear_layout_service_holder).performClick();
        // The service holder opens a popup whose first item leads to the service's route line.
        TestApp.menu(0);
        assertEquals("ServiceRoutelineFragment", main.currentFragment);
        main.onBackPressed();
        TestApp.waitFor(() -> screen.equals(main.currentFragment));
        // Looked up again instead of reusing the earlier list, so the waits below watch the list
        // now in the activity.
        ListView again = main.findViewById(R.id.stop_hw_stop_info_listView);
        TestApp.waitFor(() -> again.getAdapter() != null);
    }

    @Test
    public void stopInfoShowsDeparturesAndMessagesAndMovesItsWindow() throws Exception {
        MainActivity main = openStopInfo();
        assertEquals("StopInfoFragment", main.currentFragment);
        // The text joins the stop name with its distance from the fix set in openStopInfo.
        assertEquals("Market Square 16m away", ((TextView) main.findViewById(R.id.stop_hw_stop_info_textView)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.stop_message_layout).getVisibility());
        ListView departures = main.findViewById(R.id.stop_hw_stop_info_listView);
        // More than six rows, so the full list is longer than one page of six from the next test.
        assertTrue(departures.getAdapter().getCount() > 6);
        for (int i = 0; i < departures.getAdapter().getCount(); i++) {
            View row = departure(departures, i);
            String service = SearchTest.text(row, R.id.stop_hw_service_code_tv);
            // String.matches needs the whole code to match, so 1, 2 or X5 pass and 12 fails; the
            // code is the failure message.
            assertTrue(service, service.matches("1|2|X5"));
            assertTrue(SearchTest.text(row, R.id.stop_hw_destination_tv).length() > 0);
            // services 1 and X5 run low-floor buses
            assertEquals(service.equals("2") ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.stop_hw_wheelchair_iv).getVisibility());
        }
        assertTrue(time(departures, 0).matches("Due|\\d+ mins?"));

        View earlier = main.findViewById(R.id.stop_hw_earlier_button);
        assertFalse(earlier.isEnabled());
        main.findViewById(R.id.stop_hw_later_button).performClick();
        // The later window arrives asynchronously, so the test polls until the first time becomes
        // a clock time such as 14:05.
        TestApp.waitFor(() -> time(departures, 0).matches("\\d\\d:\\d\\d"));
        assertTrue(earlier.isEnabled());
        earlier.performClick();
        TestApp.waitFor(() -> !time(departures, 0).matches("\\d\\d:\\d\\d"));
        assertFalse(earlier.isEnabled());

        // a recycled row takes the time of its own arrival, even an empty one
        StopToHWAdapter adapter = new StopToHWAdapter(main, Arrays.asList(arrival("5 mins"), arrival("")));
        // Row 0 is built for 5 mins and passed back as the convertView for row 1, which must show
        // no text and no content description, nothing carried over from 5 mins.
        TextView time = adapter.getView(1, adapter.getView(0, null, departures), departures).findViewById(R.id.stop_hw_time_tv);
        assertEquals("", time.getText().toString());
        assertNull(time.getContentDescription());
    }

    @Test
    public void withMaxItemsOnDeparturesComeInPagesOfSix() throws Exception {
        MainActivity main = TestApp.start();
        // Set before the nearest stops open, so the departures screen opens in pages.
        ConfigurationManager.getInstance(main).putBoolean("SettingsMaxItemsInListChecked", true);
        main.findViewById(R.id.nearest_stop_button).performClick();
        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 0);
        TestApp.menu(1);
        ListView departures = main.findViewById(R.id.stop_hw_stop_info_listView);
        TestApp.waitFor(() -> departures.getAdapter() != null);
        assertEquals(6, departures.getAdapter().getCount());
        // Kept to tell when Later has swapped in a new adapter, which is how the second page shows
        // it has arrived.
        Object firstPage = departures.getAdapter();
        String first = time(departures, 0);

        main.findViewById(R.id.stop_hw_later_button).performClick();
        TestApp.waitFor(() -> departures.getAdapter() != firstPage);
        assertEquals(6, departures.getAdapter().getCount());
        main.findViewById(R.id.stop_hw_earlier_button).performClick();
        // No wait after Earlier: the first page must be back as soon as the click returns, with
        // the same first time as before.
        assertEquals(first, time(departures, 0));
        assertFalse(main.findViewById(R.id.stop_hw_earlier_button).isEnabled());

        // back from a service the pages start over, each departure once
        int before = kept(main);
        toTheServiceAndBack(main);
        // Allows at most one more entry than before, so 12 kept before passes with 12 or 13 but
        // fails with 24 from a second copy of every departure.
        assertTrue(kept(main) <= before + 1);
    }

    @Test
    public void aServicesMenuShowsItsRouteAndItsProgress() throws Exception {
        MainActivity main = openStopInfo();
        ListView departures = main.findViewById(R.id.stop_hw_stop_info_listView);
        String service = SearchTest.text(departure(departures, 0), R.id.stop_hw_service_code_tv);
        toTheServiceAndBack(main);
        assertEquals("StopInfoFragment", main.currentFragment);

        ListView again = main.findViewById(R.id.stop_hw_stop_info_listView);
        shadowOf(again).populateItems();
        again.getChildAt(0).findViewById(R.id.stop_hw_row_linear_layout_service_holder).performClick();
        // Here the second popup item is chosen, which the wait shows lands on the route map.
        TestApp.menu(1);
        TestApp.waitFor(() -> "RouteMapFragment".equals(main.currentFragment));
        assertEquals("Service " + service, ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.ab_title_tv)).getText().toString());
        RelativeLayout rows = main.findViewById(R.id.route_map_relativeLayout);
        assertTrue(rows.getChildCount() >= 5);
        // The child with view id 1 is taken as a stop row; its real-time field must show a clock
        // time.
        View stop = rows.findViewById(1);
        assertTrue(SearchTest.text(stop, R.id.route_map_row_real_time).matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) main.findViewById(R.id.route_map_last_update_time_tv)).getText().toString().startsWith("Last updated "));

        stop.performClick();
        // From a stop on the route map, the popup's second item opens stop information again.
        TestApp.menu(1);
        assertEquals("StopInfoFragment", main.currentFragment);
    }

    @Test
    public void stopToHomeShowsTheHomeStopsDeparturesOrSaysItIsNotDefined() throws Exception {
        MainActivity main = TestApp.start();
        main.findViewById(R.id.bus_stop_home_button).performClick();
        // waitFor with an always-true condition just idles the main looper once.
        TestApp.waitFor(() -> true);
        assertEquals("Stop not defined", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The departures screen still opens but, with no stop, Later stays disabled.
        assertFalse(main.findViewById(R.id.stop_hw_later_button).isEnabled());
        main.onBackPressed();

        // MyStopsTest.save stores a stop named Hospital with these arguments; after it the home
        // button finds a stop to show.
        MyStopsTest.save(main, "Hospital", "0500TOWN106", 1006, 52.223, 0.163, 2, 0);
        main.findViewById(R.id.bus_stop_home_button).performClick();
        ListView departures = main.findViewById(R.id.stop_hw_stop_info_listView);
        TestApp.waitFor(() -> departures.getAdapter() != null && departures.getAdapter().getCount() > 0);
        assertTrue(departures.getAdapter() instanceof StopToHWAdapter);
        assertEquals("1", SearchTest.text(departure(departures, 0), R.id.stop_hw_service_code_tv));
        assertTrue(((TextView) main.findViewById(R.id.stop_hw_stop_info_textView)).getText().toString().startsWith("Hospital "));

        // in pages, back from a service each departure is kept once
        ConfigurationManager.getInstance(main).putBoolean("SettingsMaxItemsInListChecked", true);
        // Back and reopen, so the paged setting applies to a freshly opened screen.
        main.onBackPressed();
        main.findViewById(R.id.bus_stop_home_button).performClick();
        ListView pages = main.findViewById(R.id.stop_hw_stop_info_listView);
        TestApp.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        int before = kept(main);
        toTheServiceAndBack(main);
        assertTrue(kept(main) <= before + 1);
    }
}
