/*
 * Robolectric tests for the nearest stops list and the saved stops list: saving, ordering, home
 * and work marks, deletion and the destination alert that notifies when a fix comes near a saved
 * stop. Stops are written straight into the database with save, which is why openMyStops must save
 * before it opens the list, and the menu helpers tap a row and pick an item by position. confirm
 * presses the positive button of the latest dialog, which the replace and delete actions ask for
 * before they act.
 */
package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.ralvevan.mybustrip.adapter.MyStopsAdapter;
import com.ralvevan.mybustrip.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyStopsTest {

    /** Saves a stop as the stop menus do, then marks it: home 2 / work 1, alert 1. */
    static void save(Context context, String name, String ref, int id, double lat, double lng, int homeOrWork, int alert) {
        // The column names and types follow those the app reads; toHomeOrWork is stored as a byte,
        // so only small values such as 0, 1 and 2 fit.
        ContentValues values = new ContentValues();
        values.put("stopName", name);
        values.put("stopRef", ref);
        values.put("stopId", id);
        values.put("toHomeOrWork", (byte) homeOrWork);
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("hasDestinationAlert", alert);
        DBHelper.getInstance(context).insertValuesIntoTable("MyStops", values);
    }

    static MainActivity openMyStops() throws Exception {
        MainActivity main = TestApp.start();
        // All three stops start with no home, work or alert mark, so the list shows them in the
        // order they are saved.
        save(main, "Library", "0500TOWN111", 1011, 52.2325, 0.1495, 0, 0);
        save(main, "Hospital", "0500TOWN106", 1006, 52.223, 0.163, 0, 0);
        save(main, "Bridge Street", "0500TOWN103", 1003, 52.2361, 0.1512, 0, 0);
        main.findViewById(R.id.my_stops_button).performClick();
        TestApp.waitFor(() -> true);
        return main;
    }

    /**
     * Each adapter item is cast to String, so this works only on lists whose items are stop names.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    /**
     * Row and item are positions: the row in the saved stops list and the item in the menu that
     * tapping it opens.
     */
    static void tapAndPick(MainActivity main, int row, int item) {
        TestApp.tapRow(main.findViewById(R.id.my_stops_listView), row);
        TestApp.menu(item);
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button is pressed; a test that needs cancelling has to click another
        // button itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true);
    }

    @Test
    public void nearestStopsListStopsNearTheFixWithRefAndDistance() throws Exception {
        MainActivity main = TestApp.start();
        // The nearest stops are measured from this fix, so the first row and its distance depend
        // on it.
        LocationTest.fix(52.2300, 0.1600);
        main.findViewById(R.id.nearest_stop_button).performClick();
        ListView list = main.findViewById(R.id.search_result_listView);
        TestApp.waitFor(() -> list.getAdapter() != null);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Railway Station", SearchTest.text(first, R.id.sr_stop_name_textView));
        assertEquals("0500TOWN105", SearchTest.text(first, R.id.sr_stop_ref_textView));
        // Distances are shown in whole metres while imperial units are off.
        assertEquals("233m", SearchTest.text(first, R.id.sr_distance_textView));
        TestApp.tapRow(list, 0);
        // Item 2 of a nearest stop's menu saves it and opens the saved stops list with that single
        // stop.
        TestApp.menu(2);
        assertEquals("MyStopsFragment", main.currentFragment);
        assertEquals("[Railway Station]", names(main.findViewById(R.id.my_stops_listView)).toString());
    }

    @Test
    public void myStopsSortsSetsHomeAndWorkWithReplaceAndDeletes() throws Exception {
        MainActivity main = openMyStops();
        ListView list = main.findViewById(R.id.my_stops_listView);
        // With no marks, the list keeps the saved order.
        assertEquals("[Library, Hospital, Bridge Street]", names(list).toString());
        View sort = main.getSupportActionBar().getCustomView().findViewById(R.id.ab_sorting_icon_ib);
        // The sort button flips between name order and saved order; a second click puts the saved
        // order back.
        sort.performClick();
        assertEquals("[Bridge Street, Hospital, Library]", names(main.findViewById(R.id.my_stops_listView)).toString());
        sort.performClick();
        assertEquals("[Library, Hospital, Bridge Street]", names(main.findViewById(R.id.my_stops_listView)).toString());

        // Hospital to home: home comes first
        tapAndPick(main, 1, 2);
        assertEquals("[Hospital, Library, Bridge Street]", names(main.findViewById(R.id.my_stops_listView)).toString());
        // Bridge Street to work, then to home, replacing Hospital after the confirmation
        tapAndPick(main, 2, 3);
        assertEquals("[Hospital, Bridge Street, Library]", names(main.findViewById(R.id.my_stops_listView)).toString());
        // Asking for a second home stop shows a confirmation naming both stops before anything
        // changes.
        tapAndPick(main, 1, 2);
        assertEquals("Replace Hospital with Bridge Street?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(main.getString(R.string.my_stops_stop_replaced), ShadowToast.getTextOfLatestToast());
        // The replaced home stop loses its mark and drops behind the unmarked Library, so it goes
        // to the end.
        assertEquals("[Bridge Street, Library, Hospital]", names(main.findViewById(R.id.my_stops_listView)).toString());

        // Item 5 deletes the stop once confirmed; row 2 is Hospital after the replacement above.
        tapAndPick(main, 2, 5);
        confirm();
        assertEquals(main.getString(R.string.my_stops_stop_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("[Bridge Street, Library]", names(main.findViewById(R.id.my_stops_listView)).toString());

        // Item 0 shows the stop on the map and item 1 opens its information screen.
        tapAndPick(main, 1, 0);
        assertEquals("MapFragment", main.currentFragment);
        main.onBackPressed();
        TestApp.waitFor(() -> "MyStopsFragment".equals(main.currentFragment));
        tapAndPick(main, 1, 1);
        assertEquals("StopInfoFragment", main.currentFragment);
    }

    @Test
    public void destinationAlertNotifiesNearTheStopUntilDisabledOrDeleted() throws Exception {
        MainActivity main = openMyStops();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Item 4 turns the destination alert on for row 1, Hospital, and picking it again turns it
        // off.
        tapAndPick(main, 1, 4);
        ListView list = main.findViewById(R.id.my_stops_listView);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.my_stops_destination_alert_iv).getVisibility());
        // a recycled row shows its own stop's icon and highlight
        MyStopsAdapter highlighted = new MyStopsAdapter(main, new String[]{"Library", "Hospital"}, new String[]{"0500TOWN111", "0500TOWN106"}, new byte[2], new boolean[]{false, true}, 1);
        // Row 1 is drawn into the view made for row 0, so it must set its own highlight colour.
        View row = highlighted.getView(1, highlighted.getView(0, null, list), list);
        assertEquals(0xFFCCFFCC, ((ColorDrawable) row.findViewById(R.id.my_stops_row_linear_layout).getBackground()).getColor());
        // Reusing the highlighted view for row 0 must clear the background and hide the alert
        // icon; a row that only set these when true would keep Hospital's look.
        row = highlighted.getView(0, row, list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.findViewById(R.id.my_stops_row_linear_layout).getBackground()).getColor());
        assertEquals(View.GONE, row.findViewById(R.id.my_stops_destination_alert_iv).getVisibility());

        // This fix lies 0.001 degrees of latitude south of Hospital (52.223, 0.163) with the same
        // longitude, about 111m, the distance shown in the alert.
        LocationTest.fix(52.2240, 0.1630);
        Notification alert = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hospital 111m away", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // and, the app being in front, the dialog on its screen
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are near your stop \"Hospital\" (111m away)", shadowOf(dialog).getMessage().toString());
        // The dialog is built on the activity itself, not on the application context.
        assertEquals(main, ((ContextWrapper) dialog.getContext()).getBaseContext());

        // disabled, leaving and coming back gives no alert
        tapAndPick(main, 1, 4);
        // Old notifications are cleared so that only one raised after the alert is turned off
        // would be counted.
        nm.cancelAll();
        // Moving away and back again would raise a fresh alert if it were still on.
        LocationTest.fix(52.2300, 0.1600);
        LocationTest.fix(52.2240, 0.1630);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // enabled again, then the stop deleted: no alert either
        tapAndPick(main, 1, 4);
        // Item 5 deletes Hospital with its alert on; after the deletion no alert may come from it.
        tapAndPick(main, 1, 5);
        confirm();
        LocationTest.fix(52.2300, 0.1600);
        LocationTest.fix(52.2240, 0.1630);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
