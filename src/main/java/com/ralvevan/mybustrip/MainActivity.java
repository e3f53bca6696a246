/*
 * Hosts every screen of the app as a fragment in one container, builds a custom action bar whose
 * buttons all route through one click listener, and seeds default settings on first launch.
 * Fragments navigate through switchToFragment with an integer screen code, and report which screen
 * is showing through setCurrentFragmentTag; that tag decides back handling, sorting and which
 * refresh path applies. Screens listed in isLocationNeededForRefresh as not needing a location fix
 * are refreshed by a Handler timer, and all others only by the location path through
 * refreshFragmentContent(true). onResume calls startGps before startScheduleRefresh because
 * startGps loads refreshRate, which the timer reads. isInBackground, true between onStop and
 * onStart, blocks both screen switches and refreshes.
 */
package com.ralvevan.mybustrip;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.fragment.AboutFragment;
import com.ralvevan.mybustrip.fragment.BaseFragment;
import com.ralvevan.mybustrip.fragment.FaqFragment;
import com.ralvevan.mybustrip.fragment.LandingPageFragment;
import com.ralvevan.mybustrip.fragment.MapFragment;
import com.ralvevan.mybustrip.fragment.MyStopsFragment;
import com.ralvevan.mybustrip.fragment.NearestStopFragment;
import com.ralvevan.mybustrip.fragment.PrivacyPolicyFragment;
import com.ralvevan.mybustrip.fragment.RouteMapFragment;
import com.ralvevan.mybustrip.fragment.SearchPageFragment;
import com.ralvevan.mybustrip.fragment.SearchServicesResultFragment;
import com.ralvevan.mybustrip.fragment.SearchStopsResultFragment;
import com.ralvevan.mybustrip.fragment.ServiceRoutelineFragment;
import com.ralvevan.mybustrip.fragment.ServiceStopsFragment;
import com.ralvevan.mybustrip.fragment.SettingsFragment;
import com.ralvevan.mybustrip.fragment.StopInfoFragment;
import com.ralvevan.mybustrip.fragment.StopToHWFragment;
import com.ralvevan.mybustrip.interfaces.FragmentSwitcherInterface;
import com.ralvevan.mybustrip.interfaces.RefreshFragmentInterface;
import com.ralvevan.mybustrip.utils.DestinationAlertManager;
import com.ralvevan.mybustrip.utils.DialogUtils;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;
import com.ralvevan.mybustrip.utils.PermissionUtils;

/**
 * Fragments reach this activity through the two interfaces to change screen and to trigger or
 * query refreshes.
 */
public class MainActivity extends AppCompatActivity implements FragmentSwitcherInterface, RefreshFragmentInterface {

    /**
     * Assigned in onCreate and again in onStart, and used by the popups, dialogs, toast and GPS
     * helper calls.
     */
    Context mContext;

    ActionBar mActionBar = null;
    CustomProgressDialog dialog;
    DestinationAlertManager destAlertMan;
    GPSHelper gpsHelper = null;
    private ConfigurationManager confMan;

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Tag of the visible screen, set by fragments through setCurrentFragmentTag and null until the
     * first one does. It is used both for findFragmentByTag lookups and for the string checks in
     * isLocationNeededForRefresh, onBackPressed and sortMyStops.
     */
    public String currentFragment;

    TextView backButton;
    ImageButton homeButton;
    TextView refreshButton;
    TextView sortingButton;
    ImageButton shareButton;
    ImageButton menuButton;
    TextView actionBarTitle, titleIcon;

    TextView currentLocationTextView;
    private ProgressBar refreshProgressBar;
    private FrameLayout screenLayout;
    private LinearLayout actionBarLinearLayout;

    private boolean isColorSchemeSet = false;
    /**
     * Set by the refresh button, read by fragments through isManualRefresh(), and cleared after
     * each refreshFragmentContent pass that is not skipped.
     */
    private boolean isManualRefresh = false;
    /**
     * True from onStop until the next onStart; switchFragment and refreshFragmentContent return
     * early while it is set.
     */
    private boolean isInBackground;
    /**
     * Interval in seconds, multiplied by 1000 where it is posted; it is loaded only in startGps,
     * and only when auto refresh is enabled.
     */
    public int refreshRate;
    private AlertDialog alertDialog;
    private View.OnClickListener listener;

    /* Customer Information */
    public static String FACEBOOK_PAGE_ID;
    /**
     * These static values are filled from configuration in getCustomerInformation and read by the
     * share popup and sendEmail.
     */
    public static String FACEBOOK_PAGE_NAME;
    public static String TWITTER_ID;
    public static String TWITTER_NAME;
    public static String[] EMAIL_TO;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * ticks run on the main thread.
     */
    private Handler refreshHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Only screens that refresh without a location fix are refreshed here; location
            // screens are refreshed from the location path. The runnable reschedules itself on
            // every screen, so the timer screens opened later still refresh.
            if (!isLocationNeededForRefresh()) {
                refreshFragmentContent(false);
            }
            // With refreshRate 30, the next tick comes 30 * 1000 = 30000 ms later.
            refreshHandler.postDelayed(refreshRunnable, refreshRate * 1000);
        }
    };

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // A grant needs no action; after a denial with no rationale allowed, nothing more
                // is done.
                if (!isGranted) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {
                        // Ask again while the system still allows showing the request
                        requestNotificationPermission();
                    }
                }
            });
    private IntentFilter filter;


    /**
     * Runs on every onStart, so the check keeps a granted permission from being requested again.
     */
    private void requestNotificationPermission() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission if it is not granted
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate ActionBar
        mActionBar = getSupportActionBar();
        // The custom layout replaces the default title, and the Toolbar padding and content insets
        // are zeroed so it spans the full width.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar_layout);
        View customActionbarView = mActionBar.getCustomView();
        Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        // Action bar views are found through customActionbarView, while content views are found
        // with findViewById after this call.
        setContentView(R.layout.activity_main);

        backButton = (TextView) customActionbarView.findViewById(R.id.ab_back_button);
        refreshButton = (TextView) customActionbarView.findViewById(R.id.ab_refresh_button);
        sortingButton = (TextView) customActionbarView.findViewById(R.id.ab_sorting_icon_ib);
        homeButton = (ImageButton) customActionbarView.findViewById(R.id.ab_home_button_ib);
        // The delegate makes accessibility services announce the home text and report the button
        // as not clickable.
        homeButton.setAccessibilityDelegate(new View.AccessibilityDelegate(){

            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.setContentDescription(getString(R.string.home));
                info.setClickable(false);
            }
        });
        shareButton = (ImageButton) customActionbarView.findViewById(R.id.share_menu_button);
        menuButton = (ImageButton) customActionbarView.findViewById(R.id.more_menu_imageButton);
        actionBarTitle = (TextView) customActionbarView.findViewById(R.id.ab_title_tv);
        titleIcon = (TextView) customActionbarView.findViewById(R.id.ab_title_icon);
        refreshProgressBar = (ProgressBar) customActionbarView.findViewById(R.id.ab_refresh_progressbar);

        screenLayout = (FrameLayout) findViewById(R.id.whole_screen_layout);
        actionBarLinearLayout = (LinearLayout) customActionbarView.findViewById(R.id.ab_linearLayout);
        LinearLayout locationView = (LinearLayout) findViewById(R.id.current_location_layout);
        locationView.setBackgroundColor(Color.WHITE);

        // Needs the action bar buttons found above; the listeners reach mContext only on click,
        // after it is assigned below.
        setOnClickListeners();

        // The same array receives the asset font here and the header text colour in
        // applyColorScheme.
        TextView[] tfs = {backButton, titleIcon, refreshButton, sortingButton};
        setFont(tfs);

        mContext = this;

        currentLocationTextView = (TextView) findViewById(R.id.location_tv);

        confMan = ConfigurationManager.getInstance(mContext);
        // Each default is written only when its key is missing, so values the user has chosen
        // survive a restart.
        if(!confMan.contains("SettingsAutoRefreshIsChecked"))
            confMan.putBoolean("SettingsAutoRefreshIsChecked", true);

        if(!confMan.contains("SettingsPowerSaveIsChecked"))
            confMan.putBoolean("SettingsPowerSaveIsChecked", true);

        if(!confMan.contains("SettingsRefreshRate"))
            confMan.storeInt("SettingsRefreshRate", Constants.SETTINGS_AUTO_REFRESH_RATE_DEFAULT_VALUE);

        // One-time step: while the applied flag is absent, proximity is forced to 3 even if a
        // value was already stored, and the flag then stops later overwrites.
        if(!confMan.getBoolean("SettingsProximityChangeApplied", false))
        {
            confMan.storeInt("SettingsProximity", 3);
            confMan.storeBoolean("SettingsProximityChangeApplied", true);
        }

        if(!confMan.contains("SettingsProximity"))
            confMan.storeInt("SettingsProximity", 3);

        // A scheme is applied only when both pageColor and headerColor are stored; otherwise the
        // layout colours stay.
        isColorSchemeSet = checkIfColorSchemeIsSet();
        if (isColorSchemeSet)
        {
            applyColorScheme(actionBarLinearLayout, screenLayout, tfs);
        }

        getCustomerInformation();

        // The manager receives this activity so it can act on the UI; onStart re-obtains it with
        // false only when the field is null.
        destAlertMan = DestinationAlertManager.getInstance(getApplicationContext(),true);
        destAlertMan.SetActivity(MainActivity.this);
        // After recreation the fragment manager restores the screens, so the landing page is added
        // only on a fresh start.
        if(savedInstanceState == null)
        {
            switchToFragment(FRAGMENT_LANDING_PAGE, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestNotificationPermission();
        // Cleared before any screen switch or refresh can run again.
        isInBackground = false;
        mContext = this;
        if (destAlertMan == null) {
            destAlertMan = DestinationAlertManager.getInstance(getApplicationContext(), false);
        }
        // Set false again in onStop, so the manager can tell whether the app is in the foreground.
        destAlertMan.userIsInApp = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //if system permissions are not granted
        if (!PermissionUtils.isPermissionGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = DialogUtils.showRationaleWithInstance(mContext, true);

        } else {
            // startGps must run first, because it loads refreshRate for the timer.
            startGps();
            startScheduleRefresh();
        }

        // Registered here and unregistered in onPause so the pair stays balanced; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(onBatteryLowReceiver, filter);

        // The location text is selected only while the activity is visible; onStop clears it.
        currentLocationTextView.setSelected(true);
    }

    @Override
    protected void onPause(){
        unregisterReceiver(onBatteryLowReceiver);
        // GPS keeps running while a destination alert is set, so the alert still gets location
        // updates when the app is paused.
        if(gpsHelper != null && !destAlertMan.isDestinationAlertSet())
        {
            gpsHelper.stopUsingGPS();
        }
        stopScheduleRefresh();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // From here on, screen switches and refreshes are skipped until onStart.
        isInBackground = true;
        destAlertMan.userIsInApp = false;
        currentLocationTextView.setSelected(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unlike onPause, GPS is stopped here even when a destination alert is set.
        if(gpsHelper != null)
        {
            gpsHelper.stopUsingGPS();
        }


        Log.d(TAG, "MainActivity onDestroy()");
        super.onDestroy();
    }

    BroadcastReceiver onBatteryLowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onBatteryLowReceiver", "onReceive");
            // Battery events are ignored unless power save is on; onCreate seeds that setting as
            // true.
            if (ConfigurationManager.getInstance(context).getBoolean("SettingsPowerSaveIsChecked", false)) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
                    // gpsHelper is only assigned in startGps or refresh, so it is null when
                    // neither ran.
                    if (gpsHelper != null) gpsHelper.stopUsingGPS();
                    String title = getResources().getString(R.string.low_battery_info_title);
                    String message = getResources().getString(R.string.low_battery_info_message);
                    DialogUtils.showAlertDialog(mContext, title, message);
                    Log.d("onBatteryLowReceiver", "Battery is low");
                }
                // startGps applies the auto-refresh and destination-alert settings again, so GPS
                // may stay stopped if both are off.
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
                    startGps();
                    Log.d("onBatteryLowReceiver", "Battery is OK");
                }
            }
        }
    };

    @Override
    public void switchToFragment(int fragmentType, Bundle b){
        switchFragment(fragmentType, false, b);
    }

    @Override
    public void switchToFragmentAndClear(int fragmentType, Bundle b){
        switchFragment(fragmentType, true, b);
    }

    /**
     * Each FRAGMENT_ code maps to its fragment; any other value does nothing.
     */
    public void switchFragment(int fragmentType, boolean clear, Bundle b)
    {
        switch(fragmentType)
        {
            case FRAGMENT_LANDING_PAGE:
                switchFragment(LandingPageFragment.newInstance(b),clear);
                break;
            case FRAGMENT_SETTINGS_PAGE:
                switchFragment(SettingsFragment.newInstance(b),clear);
                break;
            case FRAGMENT_ABOUT:
                switchFragment(AboutFragment.newInstance(b),clear);
                break;
            case FRAGMENT_FAQ:
                switchFragment(FaqFragment.newInstance(b),clear);
                break;
            case FRAGMENT_SEARCH_PAGE:
                switchFragment(SearchPageFragment.newInstance(b),clear);
                break;
            case FRAGMENT_SEARCH_STOPS_RESULT:
                switchFragment(SearchStopsResultFragment.newInstance(b),clear);
                break;
            case FRAGMENT_MAP:
                switchFragment(MapFragment.newInstance(b),clear);
                break;
            case FRAGMENT_SEARCH_SERVICES_RESULT:
                switchFragment(SearchServicesResultFragment.newInstance(b),clear);
                break;
            case FRAGMENT_MY_STOPS:
                switchFragment(MyStopsFragment.newInstance(b),clear);
                break;
            case FRAGMENT_STOP_TO_HW:
                switchFragment(StopToHWFragment.newInstance(b),clear);
                break;
            case FRAGMENT_STOP_INFO:
                switchFragment(StopInfoFragment.newInstance(b),clear);
                break;
            case FRAGMENT_ROUTE_MAP:
                switchFragment(RouteMapFragment.newInstance(b),clear);
                break;
            case FRAGMENT_NEAREST_STOP:
                switchFragment(NearestStopFragment.newInstance(b),clear);
                break;
            case FRAGMENT_SERVICE_ROUTELINE:
                switchFragment(ServiceRoutelineFragment.newInstance(b),clear);
                break;
            case FRAGMENT_SERVICE_STOPS:
                switchFragment(ServiceStopsFragment.newInstance(b),clear);
                break;
            case FRAGMENT_PRIVACY_POLICY:
                switchFragment(PrivacyPolicyFragment.newInstance(b),clear);
                break;
        }
    }

    /**
     * Does nothing while stopped, because committing a transaction after the state is saved throws
     * IllegalStateException.
     */
    private void switchFragment(BaseFragment fragment,boolean clear)
    {
        if (isInBackground)
        {
            Log.d(TAG, "The app is in the background ... switching to fragment cancelled");
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        Log.d(TAG,"currentFragment = " + currentFragment + " xxx new fragment = " + fragment.getFragmentTag());
        // The landing page is the root. On first launch (no tag yet) it is added; later the whole
        // back stack is popped immediately, before this replace is committed, so back does not
        // return to the earlier screens.
        if(fragment instanceof LandingPageFragment)
        {
            if(currentFragment == null)
                transaction.add(R.id.main_screen_layout, fragment, fragment.getFragmentTag());
            else
            {
                transaction.replace(R.id.main_screen_layout, fragment, fragment.getFragmentTag());
                manager.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        else
        {
            // Every other screen goes on the back stack so the back button returns to the previous
            // one.
            transaction.replace(R.id.main_screen_layout, fragment, fragment.getFragmentTag());
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Runs the commit at once, so the optional clear pops entries that already include this
        // transaction.
        manager.executePendingTransactions();
        if(clear)
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Goes through the landing page path, which empties the back stack.
     */
    public void goToHomePage(View v)
    {
        switchToFragment(FRAGMENT_LANDING_PAGE, null);
    }

    public void showMorePopup(View view) {
        final MenuPopup morePopup = new MenuPopup(mContext, view, MenuPopup.TYPE.MORE_MENU);

        // Clickable popup menu items
        morePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions must match the item order in the MORE_MENU popup: 0 settings, 1 FAQ, 2
                // about, 3 privacy policy.
                switch (position) {
                    case 0:
                        switchToFragment(FRAGMENT_SETTINGS_PAGE, null);
                        morePopup.dismiss();
                        break;
                    case 1:
                        switchToFragment(FRAGMENT_FAQ, null);
                        morePopup.dismiss();
                        break;
                    case 2:
                        switchToFragment(FRAGMENT_ABOUT, null);
                        morePopup.dismiss();
                        break;
                    case 3:
                        switchToFragment(FRAGMENT_PRIVACY_POLICY, null);
                        morePopup.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        morePopup.show();
    }

    public void showSharePopup(View view) {
        final MenuPopup sharePopup = new MenuPopup(mContext, view, MenuPopup.TYPE.SHARE_MENU);

        // Clickable popup menu items
        sharePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 and 1 first try the app URI scheme and, when no activity handles it,
                // open the web address built from the page or user name; position 2 starts the
                // email chooser.
                switch (position) {
                    case 0:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + FACEBOOK_PAGE_ID)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + FACEBOOK_PAGE_NAME)));
                        }
                        sharePopup.dismiss();
                        break;
                    case 1:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + TWITTER_ID)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + TWITTER_NAME)));
                        }
                        sharePopup.dismiss();
                        break;
                    case 2:
                        sendEmail();
                        sharePopup.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        sharePopup.setGravity(Gravity.END);
        sharePopup.show();
    }

    public void setActionBarTitle(String title)
    {
        actionBarTitle.setText(title);
    }

    public void setActionbarTitleIcon(String title)
    {
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setText(title);
    }

    public void removeActionBarTitleIcon(){
        titleIcon.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the back button's space in the bar, while the home, share and menu buttons
     * use GONE and give it up.
     */
    public void setBackButtonVisible(boolean visible)
    {
        if (visible)
            backButton.setVisibility(View.VISIBLE);
        else
            backButton.setVisibility(View.INVISIBLE);
    }

    public void setHomeButtonVisible(boolean visible)
    {
        if (visible)
            homeButton.setVisibility(View.VISIBLE);
        else
            homeButton.setVisibility(View.GONE);
    }

    public void setShareButtonVisible(boolean visible)
    {
        // The share and menu buttons are null-checked here and in setOnClickListeners, since
        // findViewById returns null when the layout lacks them.
        if (shareButton != null)
        {
            if (visible)
                shareButton.setVisibility(View.VISIBLE);
            else
                shareButton.setVisibility(View.GONE);
        }
    }

    public void setMenuButtonVisible(boolean visible)
    {
        if (menuButton != null)
        {
            if (visible)
                menuButton.setVisibility(View.VISIBLE);
            else
                menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * The text is drawn with the asset font set in setFont, so the string passed in acts as the
     * icon.
     */
    public void setSortingButtonImage(String text)
    {
        sortingButton.setText(text);
    }

    public void setSortingButtonVisibility(boolean visible)
    {
        if (visible)
            sortingButton.setVisibility(View.VISIBLE);
        else
            sortingButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The progress bar takes the refresh button's place while loading, and the button comes back
     * when it ends.
     */
    public void showRefreshProgressBar(boolean start){
        if (start) {
            refreshButton.setVisibility(View.GONE);
            refreshProgressBar.setVisibility(View.VISIBLE);
        }else{
            refreshProgressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tag must equal the fragment's getFragmentTag value, or lookups by tag find nothing.
     */
    public void setCurrentFragmentTag(String fragmentTag)
    {
        currentFragment = fragmentTag;
    }

    public void pressBackButton(View v)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        // A search-stops result screen gets the back press first; when its onBackPressed returns
        // true, the press is consumed.
        if(currentFragment.equalsIgnoreCase("SearchStopsResultFragment"))
        {
            SearchStopsResultFragment ssrf = (SearchStopsResultFragment)getSupportFragmentManager().findFragmentByTag("SearchStopsResultFragment");
            if (ssrf != null)
                if (ssrf.onBackPressed())
                    return;
        }
        super.onBackPressed();
    }

    public void sendEmail() {
        // EXTRA_EMAIL takes an array of recipients, built in getCustomerInformation.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, EMAIL_TO);
        emailIntent.setType("text/plain");

        try {
            startActivity(emailIntent);
        } catch (Exception e) {
            Toast.makeText(mContext, getResources().getString(R.string.no_email_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Re-fetches the helper each call. With auto refresh on, rate 30 and no destination alert, it
     * calls initialize with false and 30. With auto refresh off it initializes with -1 only when
     * an alert is set, and stops GPS otherwise.
     */
    public void startGps(){
        gpsHelper = GPSHelper.getInstance(mContext);
        if(ConfigurationManager.getInstance(mContext).getBoolean("SettingsAutoRefreshIsChecked", true))
        {
            refreshRate = ConfigurationManager.getInstance(mContext).getInt("SettingsRefreshRate", Constants.SETTINGS_AUTO_REFRESH_RATE_DEFAULT_VALUE);

            if (destAlertMan.isDestinationAlertSet())
                gpsHelper.initialize(mContext, currentLocationTextView, true, refreshRate, MainActivity.this);
            else
                gpsHelper.initialize(mContext, currentLocationTextView, false, refreshRate, MainActivity.this);
        }
        else
        {
            if(destAlertMan.isDestinationAlertSet())
                gpsHelper.initialize(mContext, currentLocationTextView, true, -1, MainActivity.this);
            else
                gpsHelper.stopUsingGPS();
        }
    }

    /**
     * Timer screens refresh at once; location screens refresh when the new fix arrives through the
     * location path, so isManualRefresh stays true until then. The helper is created if no earlier
     * startGps did it.
     */
    public void refresh(View v)
    {
        isManualRefresh = true;
        if (!isLocationNeededForRefresh())
        {
            refreshFragmentContent(false);
        }
        if (gpsHelper == null)
            gpsHelper = GPSHelper.getInstance(mContext);
        gpsHelper.initialize(mContext, currentLocationTextView, false, 0, MainActivity.this);
    }

    public void sortMyStops(View v)
    {
        // Sorting applies only when MyStopsFragment is showing; any other screen ignores the
        // button.
        if (currentFragment.equals("MyStopsFragment"))
        {
            MyStopsFragment frag = (MyStopsFragment)getSupportFragmentManager().findFragmentByTag(currentFragment);
            if (frag != null)
                frag.sortMyStops();
        }
    }

    @Override
    public void refreshFragmentContent(boolean checkForLocation)
    {
        if (isInBackground)
            return;
        if (!isLocationNeededForRefresh() && checkForLocation)
            return;
        BaseFragment frag = (BaseFragment)getSupportFragmentManager().findFragmentByTag(currentFragment);
        if (frag != null && frag.hasRefreshPossibility)
            frag.refresh(isManualRefresh);
        isManualRefresh = false;
    }

    @Override
    public boolean isManualRefresh() {
        return isManualRefresh;
    }

    private void getCustomerInformation()
    {
        // Each value falls back to a constant default when nothing is stored.
        FACEBOOK_PAGE_ID = confMan.getString("facebookId", Constants.CONF_DEFAULT_FACEBOOK_ID);
        FACEBOOK_PAGE_NAME = confMan.getString("facebookPageName", Constants.CONF_DEFAULT_FACEBOOK_PAGE_NAME);
        TWITTER_ID = confMan.getString("twitterId", Constants.CONF_DEFAULT_TWITTER_ID);
        TWITTER_NAME = confMan.getString("twitterName", Constants.CONF_DEFAULT_TWITTER_NAME);
        EMAIL_TO = new String[]{ confMan.getString("emailAddress", "contact@transit-office.example") };
    }

    private boolean checkIfColorSchemeIsSet()
    {
        return confMan.contains("pageColor") && confMan.contains("headerColor");
    }

    /**
     * Header and page backgrounds come from stored strings, and headerForeColor defaults to black.
     * A stored value Color.parseColor can't read throws IllegalArgumentException.
     */
    private void applyColorScheme(LinearLayout headerLayout, FrameLayout pageLayout, TextView[] textviews)
    {
        String headerColor = confMan.getString("headerColor", "#FFFFFF");
        String pageColor = confMan.getString("pageColor", "#FFFFFF");
        headerLayout.setBackgroundColor(Color.parseColor(headerColor));
        pageLayout.setBackgroundColor(Color.parseColor(pageColor));
        int headerForeColor = Color.parseColor(confMan.getString("headerForeColor", "#000000"));
        actionBarTitle.setTextColor(headerForeColor);
        for(TextView tv : textviews)
        {
            tv.setTextColor(headerForeColor);
        }
    }

    private void setFont(TextView[] textviews)
    {
        // The typeface is loaded from the assets once and shared by all given views.
        Typeface tf = Typeface.createFromAsset(getAssets(),"font.ttf");

        for(TextView tv : textviews)
        {
            tv.setTypeface(tf);
        }

        // The back and refresh buttons show glyphs from that font instead of images.
        backButton.setText(Constants.FONT_LEFT_ARROW);
        refreshButton.setText(Constants.FONT_REFRESH);
    }

    /**
     * Falls back to the singleton when called before onCreate assigns the field.
     */
    public ConfigurationManager getConfMan() {
        if (confMan == null)
            return ConfigurationManager.getInstance(this);
        return confMan;
    }

    private void setOnClickListeners()
    {
        // One listener serves all action bar buttons, dispatching on the clicked view's id.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId();
                if (id == R.id.ab_home_button_ib)
                    goToHomePage(v);
                else if (id == R.id.ab_refresh_button)
                    refresh(v);
                else if (id == R.id.ab_back_button)
                    pressBackButton(v);
                else if (id == R.id.ab_sorting_icon_ib)
                    sortMyStops(v);
                else if (id == R.id.share_menu_button)
                    showSharePopup(v);
                else if (id == R.id.more_menu_imageButton)
                    showMorePopup(v);
            }
        };
        homeButton.setOnClickListener(listener);
        refreshButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        sortingButton.setOnClickListener(listener);
        if(shareButton != null)
            shareButton.setOnClickListener(listener);
        if(menuButton != null)
            menuButton.setOnClickListener(listener);
    }

    private boolean isLocationNeededForRefresh()
    {
        // With no tag yet, the location path is assumed. The four listed tags, such as
        // "MapFragment", return false and are refreshed by the timer. Every other tag returns
        // true. The strings must match the tags fragments register.
        if(currentFragment == null)
            return true;
        else
            return (
                    !currentFragment.equals("MapFragment")
                            && !currentFragment.equals("RouteMapFragment")
                            && !currentFragment.equals("StopInfoFragment")
                            && !currentFragment.equals("StopToHomeOrWorkFragment")
            );
    }

    public void startScheduleRefresh() {
        // Schedules the first tick only; later ticks are posted by the runnable itself. A pending
        // tick is dropped first, so a second call does not start a second chain.
        refreshHandler.removeCallbacks(refreshRunnable);
        // The timer is started only when auto refresh is enabled, and the first tick comes after a
        // full interval.
        if(confMan.getBoolean("SettingsAutoRefreshIsChecked", true))
            refreshHandler.postDelayed(refreshRunnable, refreshRate * 1000);
        // A timer screen is refreshed at once on resume instead of waiting a full interval.
        if(!isLocationNeededForRefresh())
        {
            refreshFragmentContent(false);
        }
    }

    public void stopScheduleRefresh() {
        // Removes the pending tick, which ends the self-posting chain until startScheduleRefresh
        // runs again.
        if (refreshHandler != null)
            refreshHandler.removeCallbacks(refreshRunnable);
    }
}
