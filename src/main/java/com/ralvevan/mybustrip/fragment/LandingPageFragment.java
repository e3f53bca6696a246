/*
 * Top-level home screen with six navigation buttons. Every button shares one OnClickListener, this
 * fragment. Its onClick maps the view id to a fragment identifier and calls switchToFragment,
 * which asks MainActivity to switch without clearing the back stack. The home and work buttons
 * both open the same stop fragment and differ only by the destination value put in the bundle.
 * onStart shows the app name with no title icon, hides back and home, and shows menu and share.
 */
package com.ralvevan.mybustrip.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.utils.Log;

public class LandingPageFragment extends BaseFragment implements View.OnClickListener {

    Button searchButton;
    Button busStopHomeButton;
    Button busStopWorkButton;
    Button nearestStopButton;
    Button mapViewButton;
    Button myStopsButton;
    private String fragmentTag = "LandingPageFragment";

    public static BaseFragment newInstance(Bundle arguments) {
        LandingPageFragment f = new LandingPageFragment();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    /**
     * Each of the six buttons must exist in landing_page_fragment; otherwise its lookup returns
     * null and setting its listener throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.landing_page_fragment, container, false);
        rootView.setBackgroundColor(Color.WHITE);

        // Binding UI
        busStopHomeButton = (Button) rootView.findViewById(R.id.bus_stop_home_button);
        busStopWorkButton = (Button) rootView.findViewById(R.id.bus_stop_work_button);
        nearestStopButton = (Button) rootView.findViewById(R.id.nearest_stop_button);
        mapViewButton = (Button) rootView.findViewById(R.id.map_view_button);
        searchButton = (Button) rootView.findViewById(R.id.search_button);
        myStopsButton = (Button) rootView.findViewById(R.id.my_stops_button);

        // Setting callback to UI
        busStopHomeButton.setOnClickListener(this);
        busStopWorkButton.setOnClickListener(this);
        nearestStopButton.setOnClickListener(this);
        mapViewButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        myStopsButton.setOnClickListener(this);

        // Cleared so this screen is marked as having no refresh ability.
        hasRefreshPossibility = false;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getResources().getString(R.string.app_name));
        removeActionBarTitleIcon();
        setBackButtonVisible(false);
        setHomeButtonVisible(false);
        setMenuButtonVisible(true);
        setShareButtonVisible(true);
        setCurrentFragmentTag(fragmentTag);

    }


    /**
     * Matches by id in an if/else chain, so a view whose id is none of the six does nothing.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.search_button) {
            // Null arguments are allowed here; switchToFragment forwards them unchanged to
            // MainActivity.
            switchToFragment(FRAGMENT_SEARCH_PAGE, null);
        } else if (id == R.id.map_view_button) {
            switchToFragment(FRAGMENT_MAP, null);
        } else if (id == R.id.my_stops_button) {
            switchToFragment(FRAGMENT_MY_STOPS, null);
        } else if (id == R.id.bus_stop_home_button) {
            // Home and work share one fragment; STOP_DESTINATION tells them apart.
            Bundle homeArgs = new Bundle();
            homeArgs.putInt(StopToHWFragment.STOP_DESTINATION, MyStop.STOP_TO_HOME);
            switchToFragment(FRAGMENT_STOP_TO_HW, homeArgs);
        } else if (id == R.id.bus_stop_work_button) {
            Bundle workArgs = new Bundle();
            // Same target as the home button; only MyStop.STOP_TO_WORK in place of STOP_TO_HOME
            // changes what that fragment receives.
            workArgs.putInt(StopToHWFragment.STOP_DESTINATION, MyStop.STOP_TO_WORK);
            switchToFragment(FRAGMENT_STOP_TO_HW, workArgs);
        } else if (id == R.id.nearest_stop_button) {
            switchToFragment(FRAGMENT_NEAREST_STOP, null);
        }
    }

    /**
     * Nothing on this page is reloaded, so a refresh request is only logged.
     */
    @Override
    public void refresh(boolean forced) {
        Log.d(TAG, "refresh method called");
    }


    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

}
