/*
 * Fetches the bus stops near the device's position and shows them in a list, with a popup menu per
 * row. When no list is held yet, onCreateView calls init, which takes the GPS position (or the
 * configured map centre if there is no fix), puts it into requestProperties and starts
 * getStopsNearPoint with a NearestCallbackV1. That callback shows a blocking progress dialog on
 * the first load or a manual refresh, and the refresh bar otherwise. On success it builds a
 * NearestStopAdapter from the first list in the response. The shared firstRun flag stays set until
 * a load ends, and refresh is ignored while it is set.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.adapter.NearestStopAdapter;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.model.VirtualStopsList;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class NearestStopFragment extends BaseFragment implements AdapterView.OnItemClickListener, CustomProgressDialog.OnCancelClickListener {

    /**
     * Reported through setCurrentFragmentTag in onStart and returned by getFragmentTag.
     */
    private String fragmentTag = "NearestStopFragment";
    private NearestStopAdapter adapter;
    /**
     * Written only by a successful load. While it is null, onCreateView starts a fetch. The popup
     * reads the tapped stop from it by selectedStopPosition.
     */
    private VirtualStopsList vStopList;
    private ListView stopsListView = null;
    /**
     * Row index from the outer list click, kept in a field because the popup listener's own
     * position parameter is the menu entry, not the stop row.
     */
    private int selectedStopPosition;
    /**
     * True from onCreate until any load outcome (results, empty list, exception or error) clears
     * it. It blocks refresh and picks a dialog over the refresh bar.
     */
    private boolean firstRun;
    GPSHelper gpsHelper;
    private ConfigurationManager confMan;
    private Intent intentServiceIntent;
    /**
     * Set by refresh and cleared by onStarted once the blocking dialog is shown, so only the load
     * that the manual refresh started gets a dialog.
     */
    private boolean isManualRefresh = false;
    /**
     * Rebuilt on every init call with the two coordinate strings.
     */
    private HashMap<String, Object> requestProperties;

    /**
     * Arguments are attached only when a bundle is given; a null bundle leaves the fragment with
     * none.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        BaseFragment mFragment = new NearestStopFragment();
        if (bundle != null) mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set here rather than in onCreateView, so recreating the view on the same instance does
        // not count as a first run again.
        firstRun = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.search_result_screen, container,
                false);

        // Assign items from xml
        stopsListView = (ListView) rootView
                .findViewById(R.id.search_result_listView);

        // Set layout attributes
        rootView.setBackgroundColor(Color.WHITE);
        // Marks this screen as refreshable; PrivacyPolicyFragment sets the same flag to false.
        hasRefreshPossibility = true;
        gpsHelper = GPSHelper.getInstance(mContext);
        Log.d(TAG, vStopList == null ? "vStopList is null" : "vStopList is not null");
        confMan = ConfigurationManager.getInstance(mContext);
        //GetVirtualStopList communication
        if (vStopList == null) {
            init();
        } else {
            stopsListView.setAdapter(adapter);
        }
        // The listener is attached in both branches, but a tap only does something once a list has
        // loaded.
        stopsListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set title
        setActionBarTitle(getResources().getString(R.string.nearest_stop));
        setCurrentFragmentTag(fragmentTag);
        // Set action bar parameters
        setBackButtonVisible(true);
        setShareButtonVisible(false);
        setMenuButtonVisible(false);
        setActionBarTitleIcon(Constants.FONT_COMPASS);

    }


    private void init() {
        double lat = gpsHelper.getLatitude();
        double longi = gpsHelper.getLongitude();

        // An exact 0,0 reading is treated as no fix. For example, GPSHelper returning 0.0 and 0.0
        // makes the request use the parsed configuration strings, or the built-in default centre
        // when they are not configured.
        if (lat == 0 && longi == 0) {
            // no GPS fix, fall back to the configured map center
            String latitude = confMan.getString("defaultMapCenterLat",
                    Constants.DEFAULT_MAP_CENTRE_POINT_LATITUDE);
            String longitude = confMan.getString("defaultMapCenterLong",
                    Constants.DEFAULT_MAP_CENTRE_POINT_LONGITUDE);
            lat = Double.parseDouble(latitude);
            longi = Double.parseDouble(longitude);

        }

        // The service gets text, e.g. a latitude of 40.5 becomes "40.5".
        String latitude = String.valueOf(lat);
        String longitude = String.valueOf(longi);

        requestProperties =  new  HashMap<>();
        requestProperties.put("latitude",latitude);
        requestProperties.put("longitude",longitude);

        // The context goes in a WeakReference, and the request is registered with the inherited
        // disposables. NearestCallbackV1 gets every outcome of this request.
        new DownloadServiceV1().getStopsNearPoint(new WeakReference<>(mContext),new NearestCallbackV1(),disposables,requestProperties );
    }


    @Override
    public void refresh(boolean manual) {
        Log.d(TAG, "refresh method called");
        Log.d(TAG, (firstRun) ? "firstRun = true" : "firstRun = false");
        // Until the first load ends, refresh requests are ignored. This avoids a second request
        // while the first is still pending.
        if (!firstRun) { // check not to be first run
            // Stored so that the next onStarted shows the dialog instead of the refresh bar.
            isManualRefresh = manual;
            init();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            final View view, int position, long id) {

        selectedStopPosition = position;

        final MenuPopup stopPopup = new MenuPopup(mContext, view,
                MenuPopup.TYPE.STOP_MENU);
        stopPopup
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // The stop is looked up only when a menu entry is chosen, using the row
                        // saved by the outer click.
                        VirtualStop virtualStop = (VirtualStop) vStopList
                                .get(selectedStopPosition);
                        // Menu entries 0 to 2 each dismiss the popup after acting. Any other
                        // position does nothing and leaves the popup open.
                        switch (position) {
                            case 0:
                                // See on map
                                seeOnMap(virtualStop);

                                stopPopup.dismiss();

                                break;
                            case 1:
                                // See Bus Stop Info
                                seeStopInfo(virtualStop);

                                stopPopup.dismiss();
                                break;
                            case 2:
                                // Add in My Stops

                                saveInMyStops(virtualStop);

                                stopPopup.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        stopPopup.show();
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    private void saveInMyStops(VirtualStop virtualStop) {
        // The existence check is made first, so one stopId cannot be inserted twice from this
        // screen.
        int stopId = virtualStop.getStopId();
        if (isInMyStops(stopId)) {
            // stop is already in My Stops
            showInfoDialog(
                    getResources().getString(R.string.stop_exists),
                    getResources().getString(
                            R.string.stop_is_already_in_my_stops));
        } else {
            // save stop in My Stops
            saveInMyStops(virtualStop.getStopName(),
                    virtualStop.getStopRef(), stopId,
                    virtualStop.getStopLatitude(),
                    virtualStop.getStopLongitude());

            Bundle bundle = new Bundle();
            bundle.putInt("stopId", stopId);
            // Opens My Stops with the saved stopId, but only after a new stop is inserted. A
            // duplicate only shows the dialog.
            switchToFragment(FRAGMENT_MY_STOPS, bundle);
        }
    }

    /**
     * Writes one MyStops row as an ordinary stop with no destination alert, using the stop's own
     * name, reference and coordinates.
     */
    private void saveInMyStops(String stopName, String stopRef, int stopId,
                               double lat, double longitude) {

        DBHelper dbDao = DBHelper.getInstance(mContext);

        ContentValues cValues = new ContentValues();
        cValues.put("stopName", stopName);
        cValues.put("stopRef", stopRef);
        cValues.put("stopId", stopId);
        cValues.put("toHomeOrWork", MyStop.ORDINARY_STOP);
        cValues.put("latitude", lat);
        cValues.put("longitude", longitude);
        cValues.put("hasDestinationAlert", 0);

        // insert values into MyStops
        dbDao.insertValuesIntoTable("MyStops", cValues);

    }

    /**
     * Queries MyStops for rows whose stopId matches. A null cursor or zero rows gives false, and
     * any returned cursor is closed in both branches.
     */
    private boolean isInMyStops(int stopId) {
        DBHelper dbDao = DBHelper.getInstance(mContext);
        boolean isInMyStops = false;
        Cursor myStopsCursor = dbDao
                .getResultsFromSingleTable("MyStops",
                        new String[]{"stopId"},
                        new String[]{String.valueOf(stopId)});
        if (myStopsCursor == null || myStopsCursor.getCount() <= 0) {
            isInMyStops = false;
            if (myStopsCursor != null) {
                myStopsCursor.close();
            }
        } else {
            isInMyStops = true;
            myStopsCursor.close();
        }
        return isInMyStops;
    }

    private void seeOnMap(VirtualStop virtualStop) {

        Bundle mBundle = new Bundle();
        // The marker type tells MapFragment to draw a stop marker at the given coordinates.
        mBundle.putInt(MapFragment.KEYWORD_MARKER_TYPE, MapFragment.STOP_MARKER);
        mBundle.putInt("stopId", virtualStop.getStopId());
        mBundle.putDouble("latitude", virtualStop.getStopLatitude());
        mBundle.putDouble("longitude", virtualStop.getStopLongitude());
        switchToFragment(FRAGMENT_MAP, mBundle);
    }

    private void seeStopInfo(VirtualStop virtualStop) {

        Bundle mBundle = new Bundle();
        // The key is plural, but it carries the single reference of this stop.
        mBundle.putString("stopRefs", virtualStop.getStopRef());
        mBundle.putString("stopName", virtualStop.getStopName());

        switchToFragment(FRAGMENT_STOP_INFO, mBundle);
    }

    @Override
    public void onCancelClick() {

    }

    /**
     * Handles a load's outcomes the same way as NearestCallbackV1, but onStarted also records the
     * service intent in intentServiceIntent.
     */
    DownloadUtils.Callback callback = new DownloadUtils.Callback() {

        @Override
        public void onSuccess(Bundle results) {
            // With no activity the fragment is detached, so the callback returns before touching
            // the dialog, views or resources.
            if (getActivity() == null) {
                return;
            }
            // Closes whichever indicator onStarted opened: the dialog if one exists, otherwise the
            // refresh bar.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            } else {
                showRefreshProgressBar(false);
            }

            BaseResponse responses = (BaseResponse) results
                    .getSerializable("stops_near_point");


            List<Serializable> stopLists = responses.getList();

            // A null list, or a first list with no stops, shows the no-results error and keeps any
            // list already on screen.
            if (stopLists == null || ((VirtualStopsList) stopLists.get(0)).size() <= 0) {
                firstRun = false;
                showNoResultsFoundError();
                Log.e(TAG, "virtualStopList error");
            } else {

                // Only the first element of the response list is used.
                vStopList = (VirtualStopsList) stopLists.get(0);
                adapter = new NearestStopAdapter(mContext,
                        vStopList);
                stopsListView.setAdapter(adapter);

                firstRun = false;
            }
        }

        @Override
        public void onStarted(Intent serviceIntent) {
            intentServiceIntent = serviceIntent;
            // The first load and manual refreshes get a non-cancellable dialog. Automatic
            // refreshes only get the refresh bar.
            if (firstRun || isManualRefresh) {
                dialog = new CustomProgressDialog(mContext,
                        NearestStopFragment.this);
                dialog.setCancelable(false);
                dialog.show(NearestStopFragment.this.getParentFragmentManager(),
                        "CustomProgressDialog");
                isManualRefresh = false;
            } else
                showRefreshProgressBar(true);
        }

        @Override
        public void onException() {
            Log.d(TAG + " - Callback", "onException");
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            } else {
                showRefreshProgressBar(false);
            }
            // Clearing the flag on failure lets a later refresh retry the request.
            firstRun = false;
            showNoResultsFoundError();
        }

        @Override
        public void onError(int error, String ex) {
            Log.e(TAG + " - Callback", "onError");
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            } else {
                showRefreshProgressBar(false);
            }
            firstRun = false;
            showNoResultsFoundError();
        }
    };


    /**
     * Receives the outcome of the request that init starts. Each handler closes the indicator that
     * onStarted opened and clears firstRun. Success swaps in a new adapter; an empty result,
     * exception or error shows the no-results screen.
     */
    class NearestCallbackV1 extends DownloadUtilsV1.CallbackV1 {
        @Override
        public void onSuccess(Bundle results) {
            if (getActivity() == null) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            } else {
                showRefreshProgressBar(false);
            }

            BaseResponse responses = (BaseResponse) results
                    .getSerializable("stops_near_point");


            List<Serializable> stopLists = responses.getList();

            if (stopLists == null || ((VirtualStopsList) stopLists.get(0)).size() <= 0) {
                firstRun = false;
                showNoResultsFoundError();
                Log.e(TAG, "virtualStopList error");
            } else {

                vStopList = (VirtualStopsList) stopLists.get(0);
                adapter = new NearestStopAdapter(mContext,
                        vStopList);
                stopsListView.setAdapter(adapter);
                firstRun = false;
            }
        }

        @Override
        public void onStarted(Intent serviceIntent) {

            // Unlike the callback field, this does not record the service intent.
            if (firstRun || isManualRefresh) {
                dialog = new CustomProgressDialog(mContext,
                        NearestStopFragment.this);
                dialog.setCancelable(false);
                dialog.show(NearestStopFragment.this.getParentFragmentManager(),
                        "CustomProgressDialog");
                isManualRefresh = false;
            } else
                showRefreshProgressBar(true);
        }

        @Override
        public void onException() {
            Log.d(TAG + " - Callback", "onException");
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            } else {
                showRefreshProgressBar(false);
            }
            firstRun = false;
            showNoResultsFoundError();
        }

        @Override
        public void onError(int error, String ex) {
            Log.e(TAG + " - Callback", "onError");
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            } else {
                showRefreshProgressBar(false);
            }
            firstRun = false;
            showNoResultsFoundError();
        }
    }
}
