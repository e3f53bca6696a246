/*
 * Checks the app's start under Robolectric: the full launch through the splash screen to the
 * landing page, the splash starting MainActivity once after being left and resumed and not at all
 * once destroyed, the loading dialog outliving a recreation, and the connection-error dialog with
 * no active network. Tests that drive the splash themselves reset the singletons, grant location,
 * advance the main looper's clock three seconds and then poll with TestApp.waitFor, because
 * downloads run on real threads.
 */
package com.ralvevan.mybustrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.db.DBHelper;

import java.time.Duration;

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

        // The 10 comes from the downloaded configuration, so this shows the splash's download
        // finished and was stored.
        assertEquals("10", ConfigurationManager.getInstance(main).getString("maxResults", null));
        assertTrue(DBHelper.getInstance(main).hasTableData("CityCenters"));
        assertEquals("LandingPageFragment", main.currentFragment);
        int[] buttons = {R.id.search_button, R.id.map_view_button, R.id.my_stops_button,
                R.id.bus_stop_home_button, R.id.bus_stop_work_button, R.id.nearest_stop_button};
        for (int id : buttons)
            assertTrue(main.findViewById(id) instanceof Button);
        assertEquals("MyBusTrip", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.ab_title_tv)).getText().toString());
    }

    @Test
    public void theSplashOpensTheAppOnceWhenLeftAndNotAfterItIsClosed() throws Exception {
        // Built by hand rather than with TestApp.start, which consumes the started intent and
        // returns MainActivity; here the splash's own controller is needed.
        TestApp.resetSingletons();
        TestApp.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Leaves the screen and returns, so resume runs a second time; a second start of
        // MainActivity would be caught below.
        left.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getNextStartedActivity removes the intent it returns, so the later check only sees
        // starts made after this one.
        TestApp.waitFor(() -> shadowOf(left.get()).getNextStartedActivity() != null);
        // Two seconds of real time in which waitFor idles the main looper every 20 ms, letting any
        // late start run.
        long end = System.currentTimeMillis() + 2000;
        TestApp.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // closed once the configuration is in, before the timeout
        ConfigurationManager.getInstance(app).clear();
        // The configuration was cleared just above, so the wait below sees this splash's own
        // download put maxResults back.
        ActivityController<SplashScreenActivity> closed = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestApp.waitFor(() -> ConfigurationManager.getInstance(app).contains("maxResults"));
        closed.pause().stop().destroy();
        // After destroy, advancing the clock the same three seconds must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void theLoadingDialogOutlivesARotationAndItsButtonStillClosesIt() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new CustomProgressDialog(screen.get(), () -> { }).show(screen.get().getSupportFragmentManager(), "CustomProgressDialog");
        // show commits asynchronously, so the looper runs before recreate for the fragment to
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog found by tag below is whatever the fragment manager restored into the new
        // activity.
        screen.recreate();
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("CustomProgressDialog");
        assertEquals(screen.get().getString(R.string.loading), ((TextView) dialog.getDialog().findViewById(R.id.cpd_message_textview)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn_action).performClick();
        // Lets the dismissal commit before the tag lookup expects null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("CustomProgressDialog"));
    }

    @Test
    public void offlineStartShowsTheConnectionErrorWhoseOkClosesTheApp() throws Exception {
        // No server is started; with no active network the splash is expected to stop at the error
        // dialog.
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
        // isFinishing shows that OK ended the splash, not just the dialog.
        assertTrue(splash.get().isFinishing());
    }
}
