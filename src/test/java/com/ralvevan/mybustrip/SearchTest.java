/*
 * Robolectric tests for the search screen's stop, place, postcode and service searches, the result
 * lists they show and the menus reached from each row, plus the messages for empty, too short,
 * unmatched and offline searches. The search helper types into one field and taps Search, and the
 * tests then wait for the results screen by name before reading its list. The text helper is also
 * used by the map, saved stops and settings tests to read a TextView inside a row or window.
 */
package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.mybustrip.fragment.MapFragment;
import com.ralvevan.mybustrip.fragment.MyStopsFragment;
import com.ralvevan.mybustrip.fragment.StopInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static String text(View row, int id) {
        // The view found by id must be a TextView, or the cast throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** From the start, the search screen with the text typed in the field and Search tapped. */
    static MainActivity search(int field, String text) throws Exception {
        MainActivity main = TestApp.start();
        main.findViewById(R.id.search_button).performClick();
        TestApp.waitFor(() -> true);
        ((EditText) main.findViewById(field)).setText(text);
        main.findViewById(R.id.search_page_search_button).performClick();
        return main;
    }

    @Test
    public void stopSearchListsStopsWhoseMenuShowsMapInfoAndSaves() throws Exception {
        MainActivity main = search(R.id.search_page_stop_editText, "market");
        TestApp.waitFor(() -> "SearchStopsResultFragment".equals(main.currentFragment));
        ListView list = main.findViewById(R.id.search_result_listView);
        // "Market Square" twice (its ref tells the two apart) and "Newmarket Road"
        assertEquals(3, list.getAdapter().getCount());
        int squares = 0;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean square = text(row, R.id.sr_stop_name_textView).equals("Market Square");
            squares += square ? 1 : 0;
            // The stop reference is shown only on rows whose name is shared with another result,
            // so the two squares can be told apart.
            assertEquals(square ? View.VISIBLE : View.GONE, row.findViewById(R.id.sr_stop_ref_textView).getVisibility());
            // Distances match whole or decimal numbers ending in m or km, for example "12m" or
            // "1.2km".
            assertTrue(text(row, R.id.sr_distance_textView).matches("[\\d.]+(m|km)"));
        }
        assertEquals(2, squares);

        TestApp.tapRow(list, 0);
        // Item 0 of a stop result's menu opens the map, item 1 the stop information and item 2
        // saves the stop.
        TestApp.menu(0);
        assertTrue(TestApp.screen(main) instanceof MapFragment);
        main.onBackPressed();
        TestApp.waitFor(() -> "SearchStopsResultFragment".equals(main.currentFragment));

        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 0);
        TestApp.menu(1);
        assertTrue(TestApp.screen(main) instanceof StopInfoFragment);
        main.onBackPressed();
        TestApp.waitFor(() -> "SearchStopsResultFragment".equals(main.currentFragment));

        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 0);
        TestApp.menu(2);
        assertTrue(TestApp.screen(main) instanceof MyStopsFragment);
        ListView myStops = main.findViewById(R.id.my_stops_listView);
        // Saving from the results leaves exactly one stop in the saved stops list.
        assertEquals(1, myStops.getAdapter().getCount());
        main.onBackPressed();
        TestApp.waitFor(() -> "SearchStopsResultFragment".equals(main.currentFragment));

        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 0);
        // Saving the same stop a second time does not add it again but shows a dialog saying it is
        // already saved.
        TestApp.menu(2);
        AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.stop_is_already_in_my_stops), org.robolectric.Shadows.shadowOf(exists).getMessage().toString());
    }

    @Test
    public void placeSearchListsCategoriesThenTheirStopsAndSavesByRef() throws Exception {
        MainActivity main = TestApp.start();
        // the configuration download stores poiSearch; here the place search is on
        com.ralvevan.mybustrip.core.ConfigurationManager.getInstance(main).storeString("poiSearch", "true");
        main.findViewById(R.id.search_button).performClick();
        TestApp.waitFor(() -> true);
        ((EditText) main.findViewById(R.id.search_page_stop_editText)).setText("town");
        main.findViewById(R.id.search_page_search_button).performClick();
        TestApp.waitFor(() -> "SearchStopsResultFragment".equals(main.currentFragment));
        ListView list = main.findViewById(R.id.search_result_listView);
        // City, Landmark and Reference, in the adapter's order
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Landmark", text(list.getAdapter().getView(1, null, list), R.id.poi_category_name));

        // Tapping a category replaces the same list's items with its four places, which is why the
        // list read earlier can be checked again.
        TestApp.tapRow(list, 1);
        assertEquals(4, list.getAdapter().getCount());
        // Going back from a category restores the three categories in the same list.
        main.onBackPressed();
        TestApp.waitFor(() -> true);
        assertEquals(3, list.getAdapter().getCount());

        TestApp.tapRow(list, 1);
        // Tapping a place opens the same stop menu as a stop result, and item 2 saves it.
        TestApp.tapRow(list, 0);
        TestApp.menu(2);
        TestApp.waitFor(() -> "MyStopsFragment".equals(main.currentFragment));
        assertEquals(1, ((ListView) main.findViewById(R.id.my_stops_listView)).getAdapter().getCount());
    }

    @Test
    public void postcodeSearchListsNearbyStopsWithTheWarningLine() throws Exception {
        // The postcode is typed in lower case; the warning below shows it in upper case.
        MainActivity main = search(R.id.search_page_post_code_editText, "tb1 1aa");
        TestApp.waitFor(() -> "SearchStopsResultFragment".equals(main.currentFragment));
        ListView list = main.findViewById(R.id.search_result_listView);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Market Square", text(first, R.id.sr_stop_name_textView));
        // Distances in this search are measured from the postcode, not from any location fix.
        assertEquals("12m", text(first, R.id.sr_distance_textView));
        TextView warning = main.findViewById(R.id.postcode_distances_warning);
        // The warning line is shown only for postcode results, to say where distances are measured
        // from.
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("Distances are from the postcode TB1 1AA", warning.getText().toString());
    }

    @Test
    public void serviceSearchListsServicesWhoseMenuShowsRouteAndStops() throws Exception {
        MainActivity main = search(R.id.search_page_service_editText, "1");
        TestApp.waitFor(() -> "SearchServicesResultFragment".equals(main.currentFragment));
        ListView list = main.findViewById(R.id.search_result_listView);
        // Two rows come back for service 1, one per direction.
        assertEquals(2, list.getAdapter().getCount());
        View outbound = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(outbound, R.id.sr_service_code_textView));
        // Each row names the two ends of its direction; row 0 runs from Science Park to Hospital.
        assertEquals("From Science Park to Hospital", text(outbound, R.id.sr_service_from_to_textView));
        assertEquals("Townbus", text(outbound, R.id.sr_operator_name_textView));

        TestApp.tapRow(list, 0);
        // Item 0 of a service's menu shows its route line and item 1 lists its stops.
        TestApp.menu(0);
        assertEquals("ServiceRoutelineFragment", main.currentFragment);
        main.onBackPressed();
        TestApp.waitFor(() -> "SearchServicesResultFragment".equals(main.currentFragment));

        TestApp.tapRow(main.findViewById(R.id.search_result_listView), 1);
        TestApp.menu(1);
        TestApp.waitFor(() -> "ServiceStopsFragment".equals(main.currentFragment));
        ListView stops = main.findViewById(R.id.service_stops_result_listView);
        // Row 1 is the other direction, so its list of seven stops starts at Hospital.
        assertEquals(7, stops.getAdapter().getCount());
        assertEquals("Hospital", text(stops.getAdapter().getView(0, null, stops), R.id.sr_stop_name_textView));
        TestApp.tapRow(stops, 0);
        // A stop in a service's stop list has the same menu, where item 2 saves it.
        TestApp.menu(2);
        assertEquals("MyStopsFragment", main.currentFragment);
    }

    @Test
    public void mistakesAreToldApart() throws Exception {
        MainActivity main = TestApp.start();
        main.findViewById(R.id.search_button).performClick();
        TestApp.waitFor(() -> true);
        EditText stop = main.findViewById(R.id.search_page_stop_editText);
        // The keyboard's search action with an empty field is treated like the button and only
        // shows a toast.
        stop.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.search_field_empty), ShadowToast.getTextOfLatestToast());

        stop.setText("ab");
        main.findViewById(R.id.search_page_search_button).performClick();
        // Two letters are too short for a stop search, which gives a toast about the field's
        // requirements, not a search.
        assertEquals(main.getString(R.string.search_stop_requirements), ShadowToast.getTextOfLatestToast());

        stop.setText("nowhere");
        main.findViewById(R.id.search_page_search_button).performClick();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A search that finds nothing shows a dialog and stays on the search page.
        assertEquals(main.getString(R.string.no_results_error),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("SearchPageFragment", main.currentFragment);

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next search report a connection error.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        stop.setText("market");
        main.findViewById(R.id.search_page_search_button).performClick();
        // The dialog is read right after the click, with no wait, so the offline case is reported
        // before any request is made.
        assertEquals(main.getString(R.string.connection_error_message),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
