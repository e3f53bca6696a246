/*
 * Robolectric tests for the settings screen, the more and share menus, manual and timed refresh,
 * and the reaction to low and okay battery broadcasts. The settings test checks that each choice
 * is written to ConfigurationManager and then changes what other screens show, such as distances
 * in feet. The share tests register fake activities in the package manager with handles before
 * tapping, so the menu can be checked both with and without an app able to open each link or mail.
 * The battery tests follow the location listeners held by the LocationManager.
 */
package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvevan.mybustrip.core.ConfigurationManager;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens the overflow menu from the custom action bar and picks an item by position: 0
     * settings, 1 help, 2 about, 3 privacy policy.
     */
    static void more(MainActivity main, int item) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.more_menu_imageButton).performClick();
        TestApp.menu(item);
    }

    @Test
    public void openingSettingsChangesNothingAndEachChoiceIsStoredAndUsed() throws Exception {
        MainActivity main = TestApp.start();
        ConfigurationManager conf = ConfigurationManager.getInstance(main);
        more(main, 0);
        assertEquals("SettingsFragment", main.currentFragment);
        // Merely opening settings must store neither imperial key, so the configured default still
        // applies until the user picks.
        assertFalse(conf.contains("SettingsUseImperialSystemChecked"));
        assertFalse(conf.contains("SettingsImperialOverride"));
        // Auto refresh reads as on when nothing has turned it off.
        assertTrue(conf.getBoolean("SettingsAutoRefreshIsChecked", false));

        ((Spinner) main.findViewById(R.id.refresh_rate_spinner)).setSelection(2);
        ((Spinner) main.findViewById(R.id.proximity_spinner)).setSelection(5);
        TestApp.waitFor(() -> true);
        // Spinner position 2 is stored as 120 seconds, which the label shows as "2 mins".
        assertEquals(120, conf.getInt("SettingsRefreshRate", 0));
        assertEquals("2 mins", ((TextView) main.findViewById(R.id.refresh_mins_text_view)).getText().toString());
        // The proximity choice is stored as the number 5.
        assertEquals(5, conf.getInt("SettingsProximity", 0));
        ((Switch) main.findViewById(R.id.max_items_limit_switch)).performClick();
        assertTrue(conf.getBoolean("SettingsMaxItemsInListChecked", false));

        ((Switch) main.findViewById(R.id.auto_refresh_switch)).performClick();
        // Turning auto refresh off also disables the rate, proximity and power save controls,
        // which only matter while it is on.
        assertFalse(conf.getBoolean("SettingsAutoRefreshIsChecked", true));
        assertFalse(main.findViewById(R.id.refresh_rate_spinner).isEnabled());
        assertFalse(main.findViewById(R.id.proximity_spinner).isEnabled());
        assertFalse(main.findViewById(R.id.power_save_switch).isEnabled());

        ((Switch) main.findViewById(R.id.use_imperial_system_of_measurement_switch)).performClick();
        assertTrue(conf.getBoolean("SettingsUseImperialSystemChecked", false));
        // With imperial units the proximity choices are listed in feet, starting at 300ft.
        assertEquals("300ft", ((Spinner) main.findViewById(R.id.proximity_spinner)).getItemAtPosition(0));
        main.onBackPressed();
        // Two backs return to the landing page, where the nearest stop button is.
        main.onBackPressed();
        LocationTest.fix(52.2300, 0.1600);
        main.findViewById(R.id.nearest_stop_button).performClick();
        ListView list = main.findViewById(R.id.search_result_listView);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // The same fix that showed 233m in metric now shows feet: 233 × 3.28 ≈ 764, so "764ft".
        assertEquals("764ft", SearchTest.text(list.getAdapter().getView(0, null, list), R.id.sr_distance_textView));
    }

    @Test
    public void withImperialAsTheConfiguredDefaultTheSwitchShowsIt() throws Exception {
        MainActivity main = TestApp.start();
        // A configured default of "0" for metric units makes imperial the starting choice, with no
        // key stored by the user.
        ConfigurationManager.getInstance(main).storeString("defaultToMetricUnits", "0");
        more(main, 0);
        assertTrue(((Switch) main.findViewById(R.id.use_imperial_system_of_measurement_switch)).isChecked());
        assertEquals("300ft", ((Spinner) main.findViewById(R.id.proximity_spinner)).getItemAtPosition(0));
    }

    /** A tap on a link to the address. */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void moreMenuOpensHelpAboutAndPrivacy() throws Exception {
        MainActivity main = TestApp.start();
        more(main, 1);
        assertEquals("FaqFragment", main.currentFragment);
        // The help page with no configured address is loaded from the app's bundled asset.
        assertEquals("file:///android_asset/FAQ.html", shadowOf((WebView) main.findViewById(R.id.faq_webview)).getLastLoadedUrl());
        main.onBackPressed();

        more(main, 2);
        assertEquals("AboutFragment", main.currentFragment);
        assertEquals("Version 2.0", ((TextView) main.findViewById(R.id.about_page_app_version)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.about_page_customers_text)).getText().toString().startsWith("Bus times for Townbridge"));
        Spanned attribution = (Spanned) ((TextView) main.findViewById(R.id.about_page_icons_attribution)).getText();
        // The icon attribution text is a link, so its first URL span is read instead of the shown
        // words.
        assertEquals("http://creativecommons.org/licenses/by-sa/4.0/", attribution.getSpans(0, attribution.length(), URLSpan.class)[0].getURL());
        main.onBackPressed();

        // The privacy page address comes from the configuration and is loaded as stored.
        ConfigurationManager.getInstance(main).storeString("privacyPolicyUrlAddress", "http://localhost:8089/privacy.html");
        more(main, 3);
        assertEquals("PrivacyPolicyFragment", main.currentFragment);
        assertEquals("http://localhost:8089/privacy.html", shadowOf((WebView) main.findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl());
        main.onBackPressed();

        // a secure help page keeps its own links in the app
        ConfigurationManager.getInstance(main).storeString("helpPageUrlAddress", "https://localhost:8089/help.html");
        more(main, 1);
        WebView help = main.findViewById(R.id.faq_webview);
        // Returning false means the WebView loads the help page's own link itself instead of
        // handing it to another app.
        assertFalse(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, link("https://localhost:8089/help.html")));
    }

    /**
     * Registers a made-up activity that answers the action with the given scheme or MIME type, so
     * that intent resolution finds a handler; either may be null to leave it out.
     */
    private static void handles(String action, String scheme, String type) {
        // The component name is built from the action's hash, so calls with the same action share
        // one component, which gains one more filter on each call.
        ComponentName app = new ComponentName("example.app", "example.app." + action.hashCode());
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null)
            filter.addDataScheme(scheme);
        try {
            if (type != null)
                filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed MIME type is a mistake in the test, so it fails at once.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void share(MainActivity main, int item) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.share_menu_button).performClick();
        TestApp.menu(item);
    }

    @Test
    public void shareMenuOpensPagesAndTheMailComposerOrSaysThereIsNone() throws Exception {
        MainActivity main = TestApp.start();
        // With activity checking on, starting an intent that no registered activity handles fails,
        // so the menu must resolve a handler first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handles(Intent.ACTION_VIEW, "https", null);

        // With only https handled, item 0 opens the page's web address.
        share(main, 0);
        assertEquals(Uri.parse("https://www.facebook.com/townbus.example"), shadowOf(main).getNextStartedActivity().getData());
        // Once the app link scheme is handled too, item 0 opens that link instead of the web page.
        handles(Intent.ACTION_VIEW, "fb", null);
        share(main, 0);
        assertEquals(Uri.parse("fb://page/7654321"), shadowOf(main).getNextStartedActivity().getData());
        share(main, 1);
        assertEquals(Uri.parse("https://twitter.com/townbus_example"), shadowOf(main).getNextStartedActivity().getData());

        // No app handles sending yet, so item 2 only shows a toast saying there is no mail app.
        share(main, 2);
        assertEquals(main.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
        handles(Intent.ACTION_SEND, null, "text/plain");
        share(main, 2);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail is addressed through EXTRA_EMAIL, an array whose first entry is the configured
        // address.
        assertEquals("travel@townbus.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // a row whose configuration is missing is disabled
        ConfigurationManager.getInstance(main).clear();
        main.getSupportActionBar().getCustomView().findViewById(R.id.share_menu_button).performClick();
        ListPopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertFalse(menu.getListView().getAdapter().isEnabled(0));
    }

    @Test
    public void refreshReloadsTheScreenAndAutoRefreshKeepsItsRate() throws Exception {
        MainActivity main = StopInfoTest.openStopInfo();
        ListView departures = main.findViewById(R.id.stop_hw_stop_info_listView);
        // The adapter object is kept so a refresh can be seen as a new adapter being set.
        Object loaded = departures.getAdapter();
        View refresh = main.getSupportActionBar().getCustomView().findViewById(R.id.ab_refresh_button);
        refresh.performClick();
        TestApp.waitFor(() -> departures.getAdapter() != loaded);

        // the timer ticks every minute (the default rate) on the screens that use it, whichever
        // screen the earlier ticks fell on
        main.onBackPressed();
        main.onBackPressed();
        TestApp.waitFor(() -> "LandingPageFragment".equals(main.currentFragment));
        // A minute passes on the landing page first, so the map must still reload a minute after
        // it opens however the earlier ticks fell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        main.findViewById(R.id.map_view_button).performClick();
        com.google.android.gms.maps.GoogleMap map = MapTest.map(main);
        TestApp.waitFor(() -> MapTest.hasBus(map));
        // The first marker object is kept; a reload replaces the markers, so a different object at
        // index 0 shows the refresh happened.
        Object firstMarker = map.getMarkers().get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestApp.waitFor(() -> map.getMarkers().get(0) != firstMarker);
    }

    @Test
    public void withoutLocationALowBatteryOnlyWarns() throws Exception {
        // The singletons are reset and the activity is built directly, so it runs without whatever
        // set-up TestApp.start performs.
        TestApp.resetSingletons();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The battery broadcast is sent to the application, so it reaches receivers registered
        // there.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        TestApp.waitFor(() -> true);
        assertEquals(main.getString(R.string.low_battery_info_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void lowBatteryWithPowerSaveStopsTheGpsUntilTheBatteryIsOkay() throws Exception {
        MainActivity main = TestApp.start();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // One location listener is registered after a normal start.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        TestApp.waitFor(() -> true);
        // The low battery broadcast removes the listener, stopping location updates, and shows the
        // same warning as without location.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals(main.getString(R.string.low_battery_info_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The okay broadcast registers the listener again, bringing the count back to one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        TestApp.waitFor(() -> true);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
