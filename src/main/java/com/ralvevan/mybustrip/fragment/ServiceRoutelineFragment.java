package com.ralvevan.mybustrip.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.map.MapItemsGroupBuilder;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.MapPoint;
import com.ralvevan.mybustrip.model.MapPointList;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.model.PublicServiceVariant;
import com.ralvevan.mybustrip.model.RouteSearchResponse;
import com.ralvevan.mybustrip.model.StopDetails;
import com.ralvevan.mybustrip.model.StopDetailsList;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for displaying service route line on the map.
 *
 */
public class ServiceRoutelineFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener, CustomProgressDialog.OnCancelClickListener, OnMapReadyCallback {

    /**
     * Google maps view.
     */
    private MapView mapView;

    /**
     * Google maps object.
     */
    private GoogleMap map;

    /**
     * Dummy view that has a place for popup menu
     */
    private View dummyView;

    /**
     * Fragment arguments.
     */
    private Bundle arguments;

    /**
     * HashMap with operator id and background colour as value.
     */
    private HashMap<Integer, String> mOperatorIdAndBackgroundColoursMap;

    /**
     * Tag indicating what fragment will be shown.
     */
    private String fragmentTag = "ServiceRoutelineFragment";

    /**
     * Configuration manager object.
     */
    private ConfigurationManager confMan;

    /**
     * Intent of the started download service.
     */
    private Intent intentServiceIntent;

    /**
     * Content values that will be saved into database.
     */
    private ContentValues values;

    /**
     * Stop ID.
     */
    private int stopId;

    /**
     * Bundle with data for the stop info screen.
     */
    private Bundle stopInfoBundle;

    /**
     * List with HashMap that has markers and objects coresponding those markers as keys-value pairs.
     */
    private List<Map<Marker, Serializable>> stopMapList;

    /**
     * Gps helper object.
     */
    private GPSHelper gpsHelper;

    /**
     * Database helper object.
     */
    private DBHelper dbHelper = null;

    /**
     * Selected stop stopRef, saved when opening the popup menu.
     */
    private String selectedStopStopRef = null;

    /**
     * boolean that indicates when showing or saving stop.
     */
    private boolean saveInMyStops = false;

    /**
     * HashMap for save request properties.
     */
    private HashMap<String, Object> requestProperties;

    /**
     * Method for creating a new instance of ServiceRoutelineFragment class.
     *
     * @param args Fragment arguments
     * @return New instance of ServiceRoutelineFragment class
     */
    public static BaseFragment newInstance(final Bundle args) {
        BaseFragment fragment = new ServiceRoutelineFragment();
        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map_fragment, container, false);
        rootView.setBackgroundColor(Color.WHITE);

        mapView = (MapView) rootView.findViewById(R.id.map);

        dummyView = rootView.findViewById(R.id.map_fragment_dummy_view);

        // MapView needs its lifecycle calls forwarded from the fragment. onCreate must come before
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        stopMapList = new ArrayList<>();

        confMan = ConfigurationManager.getInstance(mContext);
        // Must run before any route response is handled, because getDataFromBundle reads this map.
        getOperatorColoursConfiguration();

        gpsHelper = GPSHelper.getInstance(mContext);

        // Kept for onMapReady, which builds the route request from these arguments.
        arguments = getArguments();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        setActionBarTitle(getResources().getString(R.string.map_view));
        setActionBarTitleIcon(Constants.FONT_MAP);
        setBackButtonVisible(true);
        setShareButtonVisible(false);
        setMenuButtonVisible(false);
        setCurrentFragmentTag(fragmentTag);
        setHomeButtonVisible(true);
        hasRefreshPossibility = false;
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        setUpMap(map);

        // Throws NumberFormatException if the configured value is not an integer. Example: the
        // default "15" gives zoom level 15.
        int defaultZoomLvl = Integer.parseInt(confMan.getString("defaultZoomAndr", Constants.CONF_DEFAULT_ZOOM_ANDROID_VALUE));

        // Move camera to specific position
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(getLocation()).zoom(defaultZoomLvl).build()));

        if (arguments != null) {
            final String publicServiceCode = arguments.getString("publicServiceCode");
            final int operatorId = arguments.getInt("operatorId");
            (requestProperties = new HashMap<>()).put("publicServiceCode", publicServiceCode);
            requestProperties.put("operatorId", operatorId);

            // A missing key yields 0, which is treated as "not passed".
            int localServiceID = arguments.getInt("localServiceID", 0);

            // if localServiceID is not passed(is 0) just don't add it to requestProperties
            if (localServiceID != 0) {
                requestProperties.put("localServiceID", localServiceID);
            }

            DownloadServiceV1 downloadServiceV1 = new DownloadServiceV1();
            downloadServiceV1.getRouteForPublicService(new WeakReference<>(mContext),
                    new ServiceRoutelineCallbackV1(), disposables, requestProperties);
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Method for setting up google maps object.
     *
     * @param map Google maps object
     */
    private void setUpMap(GoogleMap map) {
        this.map = map;

        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        map.setMyLocationEnabled(true);

        // Set up info window (markers "balloon" popup)
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here keeps the default frame, and getInfoContents below supplies
                // only the inner content.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.map_info_window_layout, null);

                TextView titleText = v.findViewById(R.id.map_info_window_title);
                TextView snippetText = v.findViewById(R.id.map_info_window_snippet);

                titleText.setText(marker.getTitle());
                snippetText.setText(marker.getSnippet());

                return v;
            }
        });
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is destroyed together with the fragment's view, matching its creation in
        // onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * onInfoWindowClick implemented from GoogleMap.OnInfoWindowClickListener.
     * Shows a stop menu for the clicked marker.
     *
     * @param marker Marker for which we want to click
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Clean up previous data
        stopInfoBundle = null;
        values = null;
        selectedStopStopRef = null;

        // Fill the Bundle and ContentValues objects for the selected stop
        getDataForSeeStopInfoAndSaveInMyStops(marker);

        final MenuPopup popup = new MenuPopup(mContext, dummyView, MenuPopup.TYPE.STOP_MENU);

        // Add listener for click on list item and show info for particular item
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions follow the stop menu order: 0 shows the stop on the map, 1 opens
                // stop info, 2 saves the stop. Positions 0 and 2 both need a stop id request
                // first.
                switch (position) {
                    case 0:
                        // Show the selected stop on the map
                        getStopIdAndShowStopOnMap(selectedStopStopRef);
                        popup.dismiss();
                        break;
                    case 1:
                        // Show stop info
                        switchToFragment(FRAGMENT_STOP_INFO, stopInfoBundle);
                        popup.dismiss();
                        break;
                    case 2:
                        // Save the selected stop in MyStops
                        getStopIdAndSaveInMyStops(selectedStopStopRef);
                        popup.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        popup.show();
    }

    /**
     * Collects data for the stop info screen and for saving into MyStops database.
     * Does not send any request.
     *
     * @param marker Marker whose click has triggered displaying menu options.
     */
    private void getDataForSeeStopInfoAndSaveInMyStops(final Marker marker) {
        // Selected stop info holder
        StopDetails selectedStop = null;

        // The loop does not break, so if several variant maps hold the same marker the last match
        // wins. Markers are separate per variant, so at most one normally matches.
        for (Map<Marker, Serializable> hashMap : stopMapList) {
            if (hashMap.containsKey(marker)) {
                selectedStop = (StopDetails) hashMap.get(marker);
            }

        }

        stopInfoBundle = new Bundle();
        values = new ContentValues();
        if (selectedStop != null) {
            // selectedStopStopRef stays null when no stop matches the marker. The later stop id
            // request is then made with a null stopRef.
            selectedStopStopRef = selectedStop.stopRef;
            stopInfoBundle.putString("stopRefs", selectedStop.stopRef);
            stopInfoBundle.putString("stopName", selectedStop.stopName);
            values.put("stopName", selectedStop.stopName);
            values.put("stopRef", selectedStop.stopRef);
            values.put("latitude", selectedStop.latitude);
            values.put("longitude", selectedStop.longitude);
        }
        // setting byte to 0 as false boolean
        values.put("toHomeOrWork", MyStop.ORDINARY_STOP);
        values.put("hasDestinationAlert", 0);
    }

    /**
     * Save stop information into MyStops database table.
     *
     * @param stopId Integer representing stop record id
     */
    private void saveStopInMyStops(final int stopId) {
        // Get reference to database
        dbHelper = DBHelper.getInstance(mContext);

        String[] columnNames = {"stopId"};
        String[] selectionArgs = {String.valueOf(stopId)};

        // Looks up MyStops by stopId. Any returned row means the stop is already saved, so a
        // duplicate insert is avoided.
        Cursor cursor = dbHelper.getResultsFromSingleTable("MyStops", columnNames, selectionArgs);

        // If stop is already in my stops list show info message and close cursor
        if (cursor != null && cursor.getCount() > 0) {
            showInfoDialog(getResources().getString(R.string.stop_exists), getResources().getString(R.string.stop_is_already_in_my_stops));
            // The cursor is closed on both branches. The null check covers a helper that returns
            // no cursor, which is then treated as "not yet saved".
            cursor.close();
        } else { // add current stop to DB of MyStops
            if (cursor != null) {
                cursor.close();
            }
            // values must already contain stopId, which the stop info callback adds just before
            // this call.
            dbHelper.insertValuesIntoTable("MyStops", values);

            // Pass the saved stop id to the next screen
            final Bundle stopRefBundle = new Bundle();
            stopRefBundle.putInt("stopId", stopId);
            switchToFragment(FRAGMENT_MY_STOPS, stopRefBundle);
        }
    }

    /**
     * Get data from BaseResponse object and perform logic on it.
     *
     * @param data Bundle object with all data from download service as request code is key
     */
    private void getDataFromBundle(final Bundle data) {
        // extract deserialized response from data
        BaseResponse baseResponse = (BaseResponse) data.getSerializable("getRouteForPublicServiceResult");
        // Assumes the bundle holds a BaseResponse under this key. A missing entry would fail here
        // before the null-list check below.
        List<Serializable> responseList = baseResponse.getList();
        // Number of route variants for this service
        int numberOfVariants;

        if (responseList != null) {
            // Only the first RouteSearchResponse is drawn. Its operatorId picks the line colour
            // for every variant.
            RouteSearchResponse routeSearchResponse = (RouteSearchResponse) responseList.get(0);

            // Used Operator ID to get the correct colour for polyline
            int operatorId = routeSearchResponse.operatorId;

            // Set default polyline color then try to get operator specific polyline color
            int polylineColor = Color.RED;

            if (mOperatorIdAndBackgroundColoursMap.containsKey(operatorId)) {
                try {
                    // Color.parseColor throws IllegalArgumentException for unknown strings. It is
                    // caught so one bad configuration entry only falls back to the default colour.
                    polylineColor = Color.parseColor(mOperatorIdAndBackgroundColoursMap.get(operatorId));
                } catch (Exception e) {
                    // Exception that would be raised would be exception that color parsing threw
                    // as we are sure the map contains desired operatorId.
                    // Take all info and write it on log if exception is thrown.
                    Log.e(TAG, e.getMessage() + " (" + mOperatorIdAndBackgroundColoursMap.get(operatorId) + ")");
                }
            }


            // Get number of variants that service has
            numberOfVariants = routeSearchResponse.variants.size();

            // With zero variants nothing is drawn, no error is shown and no info window listener
            // is attached.
            if (numberOfVariants > 0) {
                Log.d(TAG, "Number of variants = " + String.valueOf(numberOfVariants));

                List<MapPointList> linkNodesList = new ArrayList<>();
                List<StopDetailsList> stopList = new ArrayList<>();

                for (int i = 0; i < numberOfVariants; i++) {
                    PublicServiceVariant variant = routeSearchResponse.variants.get(i);
                    linkNodesList.add(variant.linkNodes);
                    stopList.add(variant.stops);
                }

                if (stopList.size() > 0) {
                    // Add stops to map
                    for (StopDetailsList stops : stopList) {
                        MapItemsGroupBuilder stopsMap = new MapItemsGroupBuilder();
                        // Each variant gets its own marker map. All of them are kept in
                        // stopMapList so any clicked marker can be resolved back to its
                        // StopDetails.
                        Map<Marker, Serializable> tempMap  = stopsMap.addStopsToMap(map, stops, mContext);

                        stopMapList.add(tempMap);
                    }
                }

                if (linkNodesList.size() > 0) {
                    // Used for calculating bounds that show all locations
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    // This is used to check if any point was added on map.
                    boolean cameraToBounds = false;

                    // Add polyline line
                    for (int i = 0; i < linkNodesList.size(); i++) {
                        MapPointList linkNodes = linkNodesList.get(i);

                        // Variants with no link nodes are skipped. They add no polyline and do not
                        // count towards the camera bounds.
                        if (linkNodes != null && linkNodes.size() > 0) {
                            PolylineOptions polylineOptions = new PolylineOptions();

                            for (MapPoint point : linkNodes) {
                                // Get LatLng object
                                LatLng tempLatLng = new LatLng(point.latitude, point.longitude);

                                // Add every point to polyline object
                                polylineOptions.add(tempLatLng);

                                // Include point in builder for calculating bound rectangle
                                builder.include(tempLatLng);
                            }

                            polylineOptions.color(polylineColor);
                            polylineOptions.geodesic(true);

                            map.addPolyline(polylineOptions);

                            cameraToBounds = true;
                        }
                    }

                    // Build bounds only if there are points on map
                    if (cameraToBounds) {
                        LatLngBounds bounds = builder.build();

                        // Move the camera to previously calculated bounds so it can fit all locations in given area
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Constants.MAP_BOUNDS_PADDING));
                    }

                    // The listener is attached only after a route with variants was processed, so
                    // info window clicks before that do nothing.
                    map.setOnInfoWindowClickListener(this);
                }
            }
        } else { // Show message if couldn't get data from the server
            showNoResultsFoundError();
            Log.e(TAG, "getDataFromBundle error (soap response is null)");
        }
    }

    /**
     * Used for getting stop reference and saving that stop to MyStops
     *
     * @param stopRef stop reference number
     */
    private void getStopIdAndSaveInMyStops(final String stopRef) {
        // The flag must be set before the request starts, because the asynchronous callback reads
        // it to pick save or show.
        saveInMyStops = true;
        getStopId(stopRef);
    }

    /**
     * Used for getting stop id to show the stop on the map
     *
     * @param stopRef stop reference number of the stop to display
     */
    private void getStopIdAndShowStopOnMap(final String stopRef) {
        // Cleared so a later show request is not treated as a save left over from an earlier menu
        // choice.
        saveInMyStops = false;
        getStopId(stopRef);
    }

    /**
     * Get stop id
     *
     * @param stopRef Stop reference whose ID is needed
     */
    private void getStopId(final String stopRef) {
        // Reset first so the success callback can tell a fresh result from a value left over by an
        // earlier request. A response without a list then keeps 0.
        stopId = 0;

        HashMap<String, Object> requestProperties = new HashMap<>();

        // Add stop reference to request property
        requestProperties.put("stopRefs", stopRef);

        DownloadServiceV1 downloadServiceV1 = new DownloadServiceV1();
        downloadServiceV1.getArrivalsForOneStopToShowOnMap(new WeakReference<>(mContext),
                new StopInfoCallbackV1(), disposables, requestProperties);
    }

    /**
     * Method that returns current location coordinates.
     * @return current location coordinates
     */
    private LatLng getLocation() {
        // Current GPS coordinates location
        double currentLatitude = gpsHelper.getLatitude();
        double currentLongitude = gpsHelper.getLongitude();

        // Check if location is known
        if (currentLatitude == 0 && currentLongitude == 0) {
            currentLatitude = Double.parseDouble(confMan.getString("defaultMapCenterLat", Constants.DEFAULT_MAP_CENTRE_POINT_LATITUDE));
            currentLongitude = Double.parseDouble(confMan.getString("defaultMapCenterLong", Constants.DEFAULT_MAP_CENTRE_POINT_LONGITUDE));
        }

        return new LatLng(currentLatitude, currentLongitude);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelClick() {
    }

    /**
     * Method that gets operator ids and background colours from configuration.
     */
    private void getOperatorColoursConfiguration() {
        mOperatorIdAndBackgroundColoursMap = new HashMap<>();

        String opIdAndBackgroundColors = confMan.getString("OpBackgroundColour", "");
        if (!TextUtils.isEmpty(opIdAndBackgroundColors)) {
            // The expected format is comma separated "operatorId=colour" pairs, for example
            // "3=#FF0000, 7=#00AA00" gives {3:"#FF0000", 7:"#00AA00"}. Entries are trimmed before
            // splitting.
            String[] opIdAndBackgroundArray = opIdAndBackgroundColors.split(",");
            if (opIdAndBackgroundArray.length > 0) {
                for (String opIdColour : opIdAndBackgroundArray) {
                    String[] temp = opIdColour.trim().split("=");
                    // Entries without exactly one "=" are skipped silently. A non-numeric id is
                    // logged and skipped. Colours are not validated here but later, when parsed in
                    // getDataFromBundle.
                    if (temp.length == 2) {
                        try {
                            int opId = Integer.parseInt(temp[0]);
                            String colour = temp[1];
                            mOperatorIdAndBackgroundColoursMap.put(opId, colour);
                        } catch (NumberFormatException e) {
                            // Log number format exception
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh(boolean synchronise) {
        // this fragment doesn't support refresh
    }

    /**
     * Callback for the route line request.
     */
    class ServiceRoutelineCallbackV1 extends DownloadUtilsV1.CallbackV1 {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(Bundle data) {
            // A response can arrive after the fragment has left its activity. In that case it is
            // dropped so no UI is touched.
            if (getActivity() == null) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }

            getDataFromBundle(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStarted(Intent initialIntent) {
            // One shared dialog field is used by every callback. Any later success, error or
            // exception dismisses it.
            dialog = new CustomProgressDialog(mContext, ServiceRoutelineFragment.this);
            // The dialog cannot be cancelled by the user. It closes only through a callback
            // result.
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onException() {
            Log.e(TAG + " - Callback", "onException");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(int httpResponseCode, String exceptionMessage) {
            Log.e(TAG + " - Callback", "onError");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }
    }

    /**
     * Callback for the stop id request.
     */
    class StopInfoCallbackV1 extends DownloadUtilsV1.CallbackV1 {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(Bundle data) {
            if (getActivity() == null) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }

            // extract deserialized response from data
            BaseResponse baseResponse = (BaseResponse) data.getSerializable("virtual_stop");
            List<Serializable> responseList = baseResponse.getList();

            // Declare virtual stop outside if statement block
            VirtualStop virtualStop = null;
            if (responseList != null) {
                // Get virtual stop object and get virtual ID
                virtualStop = (VirtualStop) responseList.get(0);
                stopId = virtualStop.getStopId();
            }

            // A stopId of 0 means no usable answer. It is reset to 0 in getStopId before each
            // request, so a null response list leaves it at 0 and nothing happens. No error is
            // shown in that case.
            if (stopId != 0) {
                // saveInMyStops is set just before the request by getStopIdAndSaveInMyStops or
                // getStopIdAndShowStopOnMap. The flag read here therefore belongs to the most
                // recent menu choice.
                if (saveInMyStops) {
                    // The stop id arrives only in this response, so it is added to the
                    // ContentValues prepared earlier by getDataForSeeStopInfoAndSaveInMyStops
                    // before the row is inserted.
                    values.put("stopId", stopId);
                    saveStopInMyStops(stopId);
                } else {
                    // Fill the data into bundle to display the stop on the map
                    Bundle bundle = new Bundle();
                    bundle.putInt(MapFragment.KEYWORD_MARKER_TYPE, MapFragment.STOP_MARKER);
                    bundle.putInt("stopId", stopId);
                    // Coordinates are added only when a VirtualStop was parsed. Because stopId is
                    // non-zero here, this always holds on this path.
                    if (virtualStop != null) {
                        bundle.putDouble("latitude", virtualStop.getStopLatitude());
                        bundle.putDouble("longitude", virtualStop.getStopLongitude());
                    }

                    switchToFragment(FRAGMENT_MAP, bundle);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStarted(Intent initialIntent) {
            dialog = new CustomProgressDialog(mContext, ServiceRoutelineFragment.this);
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onException() {
            Log.e(TAG, "stopInfoCallback onException");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(int httpResponseCode, String exceptionMessage) {
            Log.e(TAG, "stopInfoCallback onError");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }
    }

    /**
     * Older callback variant with the same behaviour as ServiceRoutelineCallbackV1, and it also
     * stores the service intent on start.
     */
    DownloadUtils.Callback serviceRoutelineCallback = new DownloadUtils.Callback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(Bundle data) {
            if (getActivity() == null) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }

            getDataFromBundle(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStarted(Intent initialIntent) {
            // The started service intent is kept in intentServiceIntent.
            intentServiceIntent = initialIntent;
            dialog = new CustomProgressDialog(mContext, ServiceRoutelineFragment.this);
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onException() {
            Log.e(TAG + " - Callback", "onException");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(int httpResponseCode, String exceptionMessage) {
            Log.e(TAG + " - Callback", "onError");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }
    };

    /**
     * Older callback variant matching StopInfoCallbackV1, and it also stores the service intent on
     * start.
     */
    DownloadUtils.Callback stopInfoCallback = new DownloadUtils.Callback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(Bundle data) {
            if (getActivity() == null) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }

            // extract deserialized response from data
            BaseResponse baseResponse = (BaseResponse) data.getSerializable("virtual_stop");
            List<Serializable> responseList = baseResponse.getList();

            // Declare virtual stop outside if statement block
            VirtualStop virtualStop = null;
            if (responseList != null) {
                // Get virtual stop object and get virtual ID
                virtualStop = (VirtualStop) responseList.get(0);
                // Overwrites the stopId that was reset to 0 in getStopId. The check below depends
                // on that reset.
                stopId = virtualStop.getStopId();
            }

            // Same rule as the V1 callback: a stopId of 0 means no result, and the stop is neither
            // saved nor shown.
            if (stopId != 0) {
                if (saveInMyStops) {
                    values.put("stopId", stopId);
                    saveStopInMyStops(stopId);
                } else {
                    // Fill the data into bundle to display the stop on the map
                    Bundle bundle = new Bundle();
                    bundle.putInt(MapFragment.KEYWORD_MARKER_TYPE, MapFragment.STOP_MARKER);
                    bundle.putInt("stopId", stopId);
                    if (virtualStop != null) {
                        bundle.putDouble("latitude", virtualStop.getStopLatitude());
                        bundle.putDouble("longitude", virtualStop.getStopLongitude());
                    }

                    switchToFragment(FRAGMENT_MAP, bundle);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStarted(Intent initialIntent) {
            intentServiceIntent = initialIntent;
            dialog = new CustomProgressDialog(mContext, ServiceRoutelineFragment.this);
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onException() {
            Log.e(TAG, "stopInfoCallback onException");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(int httpResponseCode, String exceptionMessage) {
            Log.e(TAG, "stopInfoCallback onError");
            if (dialog != null) {
                dialog.dismiss();
            }
            showNoResultsFoundError();
        }
    };
}
