package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ralvevan.mybustrip.core.ConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startDownloadsTheConfigurationAndShowsTheLandingPage() throws Exception {
        MainActivity main = TestApp.start();

        assertEquals("10", ConfigurationManager.getInstance(main).getString("maxResults", null));
        assertEquals("LandingPageFragment", main.currentFragment);
        int[] buttons = {R.id.search_button, R.id.map_view_button, R.id.my_stops_button,
                R.id.bus_stop_home_button, R.id.bus_stop_work_button, R.id.nearest_stop_button};
        for (int id : buttons)
            assertTrue(main.findViewById(id) instanceof Button);
        assertEquals("MyBusTrip", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.ab_title_tv)).getText().toString());
    }

    @Test
    public void offlineStartShowsTheConnectionErrorWhoseOkClosesTheApp() throws Exception {
        TestApp.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.connection_error_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
    }
}
