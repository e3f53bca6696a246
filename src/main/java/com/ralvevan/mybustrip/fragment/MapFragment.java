/*
 * Shows bus stops and live vehicles around a point on a Google map and reloads them when the user
 * pans. From the map, the user can open a stop's info, save a stop to My Stops, or open a
 * vehicle's route. When the map is ready, the camera is placed according to the marker type in the
 * arguments: the current fix or the default centre, a passed stop, or the last saved camera.
 * init() then asks DownloadServiceV1 for stops near that point. A successful stops result redraws
 * the map and chains a vehicles request for the same point, and the vehicles result draws the
 * buses and ends the cycle. The flags firstRun, isInitRunning, mapMoved and markerClicked are
 * shared by the lifecycle methods, camera listeners and download callbacks, and they gate when a
 * fetch may start and when the progress bar shows.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.model.VehicleRealtime;
import com.ralvevan.mybustrip.model.VehicleRealtimesList;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.model.VirtualStopsList;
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
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener,
        CustomProgressDialog.OnCancelClickListener, OnMapReadyCallback
{
    /**
     * Values read from the KEYWORD_MARKER_TYPE argument. onMapReady centres on a passed stop for
     * STOP_MARKER and does nothing for BUS_MARKER; 0 means the current location, and -1 marks that
     * the first placement is done.
     */
    public final static int STOP_MARKER = 1;
    public final static int BUS_MARKER = 2;
    /**
     * Configuration keys under which saveCurrentLocationAndZoom stores the camera on pause, and
     * from which the default case of onMapReady reads it back.
     */
    public final static String KEYWORD_SAVED_LATITUDE = "mapfragment_saved_latitude";
    public final static String KEYWORD_SAVED_LONGITUDE = "mapfragment_saved_longitude";
    public final static String KEYWORD_SAVED_ZOOM = "mapfragment_saved_zoom";
    public final static String KEYWORD_MARKER_TYPE = "marker_type";
    private final String fragmentTag = "MapFragment";
    /**
     * The current fix as strings, set by getCurrentLocation; used as fallbacks in onMapReady when
     * no camera has been saved yet.
     */
    private String currentLatitude;
    private String currentLongitude;
    /**
     * Each maps a drawn marker to its VirtualStop or VehicleRealtime so an info window click can
     * find the model behind a marker; both are rebuilt on every successful result.
     */
    private Map<Marker, Serializable> stopsMap;
    private Map<Marker, Serializable> busesMap;
    /**
     * True from onCreate until the first fetch cycle ends in any way. While set, refresh() returns
     * at once and camera moves schedule nothing, so the initial camera placement does not start a
     * second request.
     */
    private boolean firstRun;
    private int markerType;
    /**
     * Latitude and longitude of the current fetch, kept as a field so the chained vehicles request
     * is sent for the same point as the stops request.
     */
    private HashMap<String, Object> requestProperties;
    private View dummyView;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Guards init(). It is set when a stops request goes out and cleared only when the cycle ends
     * (vehicles result, empty result, error, exception or cancel), so init calls during a cycle
     * are dropped, not queued.
     */
    private boolean isInitRunning;
    private ConfigurationManager confMan;
    private int stopId;
    private ContentValues values;
    private Bundle stopInfoBundle;
    private Bundle arguments;
    private Intent intentServiceIntent;
    private GPSHelper gpsHelper;
    private VirtualStopsList vStopList;
    private VehicleRealtimesList vehicleRealtimeList;
    /**
     * Set by camera moves and cleared by refresh, by a vehicles result or by onStarted; while set,
     * onStarted does not show the refresh progress bar.
     */
    private boolean mapMoved;
    private int journeyId;
    /**
     * Zoom at the last init or camera move. A move at the same zoom counts as a pan and schedules
     * a refetch; a zoom change only updates this value.
     */
    private float currentZoom;
    private Runnable initRunnable;
    /**
     * Set by onMarkerClick so the camera callback that follows a marker tap schedules no fetch;
     * the camera listener clears it on every call.
     */
    private boolean markerClicked;
    /**
     * Set from refresh(true) and consumed by onStarted, so a manual refresh does not show the
     * refresh progress bar.
     */
    private boolean isManualRefresh = false;

    //constructor
    public MapFragment()
    {
    }

    //static creator
    public static BaseFragment newInstance(Bundle args)
    {
        MapFragment mapFragment = new MapFragment();
        // Arguments may carry KEYWORD_MARKER_TYPE and, for STOP_MARKER, the latitude, longitude,
        // stopId and stopRef read in onMapReady.
        if (args != null)
        {
            mapFragment.setArguments(args);
        }
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reset only here, once per fragment instance. A view recreated from the back stack keeps
        // these flags, so a markerType of -1 left by an earlier placement sends onMapReady to the
        // saved-camera case.
        firstRun = true;
        markerType = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.map_fragment, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        // Gets the MapView from the XML layout and creates it
        mapView = (MapView) rootView.findViewById(R.id.map);
        dummyView = rootView.findViewById(R.id.map_fragment_dummy_view);
        // MapView needs the host lifecycle forwarded to it: onCreate here, then onResume, onPause,
        // onDestroy in onDestroyView and onLowMemory. getMapAsync later calls onMapReady, where
        // all map setup happens.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        confMan = ConfigurationManager.getInstance(mContext);
        arguments = getArguments();
        // Once markerType is -1 the arguments are no longer read. For example, a fragment first
        // opened with STOP_MARKER restores the saved camera when its view is recreated, instead of
        // re-centring on the stop.
        if (arguments != null && markerType != -1)
        {
            markerType = arguments.getInt(KEYWORD_MARKER_TYPE);
        }
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setActionBarTitle(getResources().getString(R.string.map_view));
        setActionBarTitleIcon(Constants.FONT_MAP);
        setBackButtonVisible(true);
        setCurrentFragmentTag(fragmentTag);
        setHomeButtonVisible(true);
        setMenuButtonVisible(false);
        setShareButtonVisible(false);
    }

    @Override
    public void onPause()
    {
        // The camera is saved before the MapView pauses, while the map can still be read; the
        // default case of onMapReady uses these values next time.
        saveCurrentLocationAndZoom();
        mapView.onPause();
        super.onPause();
    }

    /**
     * Sends the stops-near-point request unless a cycle is running; the response reaches
     * prepareStopsAndVehicles through a fresh MapCallbackV1. The zoom is recorded first so later
     * camera moves compare against the zoom at fetch time.
     */
    private void init(String latitude, String longitude)
    {
        if (!isInitRunning)
        {
            currentZoom = map.getCameraPosition().zoom;
            Log.d(TAG, "init - current zoom = " + String.valueOf(currentZoom));
            isInitRunning = true;
            requestProperties = new HashMap<String, Object>();
            requestProperties.put("latitude", latitude);
            requestProperties.put("longitude", longitude);
            new DownloadServiceV1().getStopsNearPoint(new WeakReference<Context>(mContext),
                    new MapCallbackV1(), disposables, requestProperties);
        }
    }

    /**
     * Stores the map for every other method and turns on the my-location layer with its button and
     * the zoom controls.
     */
    private void setUpMap(GoogleMap theMap)
    {
        map = theMap;

        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        map.setMyLocationEnabled(true);

        // getInfoWindow returns null, so the map keeps its default window frame and asks
        // getInfoContents for the inner view. That view is inflated fresh for each marker and
        // filled from the marker's title and snippet.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoContents(Marker marker)
            {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.map_info_window_layout, null);
                TextView title = (TextView) view.findViewById(R.id.map_info_window_title);
                TextView snippet = (TextView) view.findViewById(R.id.map_info_window_snippet);
                title.setText(marker.getTitle());
                snippet.setText(marker.getSnippet());
                return view;
            }

            @Override
            public View getInfoWindow(Marker marker)
            {
                return null;
            }
        });
    }

    @Override
    public void onResume()
    {
        mapView.onResume();
        super.onResume();
    }


    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // setUpMap must run first because everything below uses map. getCurrentLocation sets
        // gpsHelper and the current-position strings that the cases read.
        setUpMap(googleMap);
        getCurrentLocation();
        switch (markerType)
        {
            case 0:
                hasRefreshPossibility = true;
                double latitude = gpsHelper.getLatitude();
                double longitude = gpsHelper.getLongitude();
                // A fix of exactly 0,0 is taken to mean no fix, and the configured default centre
                // is used instead, falling back to the built-in constants when no value is
                // configured.
                if (latitude == 0 && longitude == 0)//gpsHelper is invalid
                {
                    latitude = Double.parseDouble(confMan.getString("defaultMapCenterLat", Constants.DEFAULT_MAP_CENTRE_POINT_LATITUDE));
                    longitude = Double.parseDouble(confMan.getString("defaultMapCenterLong", Constants.DEFAULT_MAP_CENTRE_POINT_LONGITUDE));
                }
                LatLng position = new LatLng(latitude, longitude);
                int zoom = Integer.parseInt(confMan.getString("defaultZoomAndr", Constants.CONF_DEFAULT_ZOOM_ANDROID_VALUE));
                CameraPosition camPos = new CameraPosition.Builder()
                        .target(position)   //map's center point
                        .zoom(zoom)         //the zoom factor for map
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
                map.setOnCameraMoveListener(this);

                map.setOnMarkerClickListener(this);
                // The request goes out for the camera's centre: the fix, or the default centre
                // without one.
                init(String.valueOf(latitude), String.valueOf(longitude));
                // Marks the first placement as done, so a later onMapReady for a recreated view
                // takes the default case and restores the saved camera.
                markerType = -1;
                break;
            case STOP_MARKER:
                hasRefreshPossibility = true;
                // Missing coordinates fall back to the current fix. A missing stopId becomes
                // -1000, and together with stopRef it is passed to every later stops redraw, so
                // the stop stays highlighted after panning.
                seeStopOnMapLatitude = arguments.getDouble("latitude", gpsHelper.getLatitude());
                seeStopOnMapLongitude = arguments.getDouble("longitude", gpsHelper.getLongitude());
                highlightedStopStopId = arguments.getInt("stopId", -1000);
                highlightedStopStopRef = arguments.getString("stopRef");
                seeStopOnMapLatitudeString = String.valueOf(seeStopOnMapLatitude);
                seeStopOnMapLongitudeString = String.valueOf(seeStopOnMapLongitude);
                LatLng theStop = new LatLng(seeStopOnMapLatitude, seeStopOnMapLongitude);
                int	whatZoom = Integer.parseInt(confMan.getString("defaultZoomAndr", Constants.CONF_DEFAULT_ZOOM_ANDROID_VALUE));
                CameraPosition camPosition = new CameraPosition.Builder()
                        .target(theStop)   //map's center point
                        .zoom(whatZoom)         //the zoom factor for map
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(camPosition));
                map.setOnCameraMoveListener(this);
                map.setOnMarkerClickListener(this);
                init(seeStopOnMapLatitudeString, seeStopOnMapLongitudeString);
                markerType = -1;
                break;
            // No camera placement, listeners or fetch are set up for this type.
            case BUS_MARKER:
                break;
            default:
                // Restores the camera saved on pause. If nothing was stored, it falls back to the
                // current fix at zoom 15; for example, no saved keys and a fix of 0,0 centre the
                // map on 0,0 at zoom 15. The saved strings go to init unchanged.
                String latitudeFromPrefs = confMan.getString(KEYWORD_SAVED_LATITUDE, currentLatitude);
                String longitudeFromPrefs = confMan.getString(KEYWORD_SAVED_LONGITUDE, currentLongitude);
                double oldLatitude = Double.parseDouble(latitudeFromPrefs);
                double oldLongitude = Double.parseDouble(longitudeFromPrefs);
                float oldZoomFromPrefs = confMan.getFloat(KEYWORD_SAVED_ZOOM, 15f);
                CameraPosition camPositionFromPrefs = new CameraPosition.Builder()
                        .target(new LatLng(oldLatitude, oldLongitude))   //map's center point
                        .zoom(oldZoomFromPrefs)         //the zoom factor for map
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(camPositionFromPrefs));
                map.setOnCameraMoveListener(this);
                map.setOnCameraMoveListener(this);
                map.setOnMarkerClickListener(this);
                init(latitudeFromPrefs, longitudeFromPrefs);
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Destroyed together with the view, matching mapView.onCreate in onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void refresh(boolean refreshManually)
    {
        if (firstRun)
        {
            return;
        }
        mapMoved = false;
        isManualRefresh = refreshManually;
        Log.d(TAG, "refresh method called");
        CameraPosition camPosition = map.getCameraPosition();
        init(String.valueOf(camPosition.target.latitude),
                String.valueOf(camPosition.target.longitude));
    }

    /**
     * The bundle key decides which kind of response this is. A stops result clears the map, draws
     * the stops and requests vehicles. A vehicles result adds buses on top without clearing, so
     * the stops of the same cycle stay visible.
     */
    private void prepareStopsAndVehicles(Bundle data)
    {
        if (data.containsKey("stops_near_point"))
        {
            Log.d(TAG, "processing virtualstop data");
            List<Serializable> list = ((BaseResponse) data.getSerializable("stops_near_point")).getList();
            // Only the first element of the list is used. An empty stops result shows the error
            // and ends the fetch cycle and the first run, so the next move or refresh loads again.
            if (list != null && ((VirtualStopsList) list.get(0)).size() > 0)
            {
                vStopList = (VirtualStopsList) list.get(0);
                stopsMap = null;
                if (map != null)
                {
                    // Clears every marker, including the buses of the previous cycle; buses
                    // reappear only when the chained vehicles response arrives.
                    map.clear();
                }
                // Outside STOP_MARKER the highlighted id and ref stay at 0 and null.
                stopsMap = new MapItemsGroupBuilder().addStopsToMap(map, vStopList,
                        highlightedStopStopId, getActivity(), highlightedStopStopRef);
                //will init vehicles data request only if the stops request was succeeded
                new DownloadServiceV1().getVehiclesNearPoint(new WeakReference<Context>(mContext),
                        new MapCallbackV1(), disposables, requestProperties);
            } else
            {
                //no vstops near point
                isInitRunning = false;
                firstRun = false;
                showNoResultsFoundError();
                Log.e(TAG, "virtualStopList error");
            }

        } else if (data.containsKey("vehicles_near_point"))
        {
            Log.d(TAG, "processing vehicles data");
            List<Serializable> list = ((BaseResponse) data.getSerializable("vehicles_near_point")).getList();
            // The same check as for stops: only the first list element is read, and an empty
            // result shows the error and ends the cycle.
            if (list != null && ((VehicleRealtimesList) list.get(0)).size() > 0)
            {
                vehicleRealtimeList = (VehicleRealtimesList) list.get(0);
                busesMap = null;
                // The new map replaces the previous busesMap; buses are added to the map next to
                // the stops already drawn.
                busesMap = new MapItemsGroupBuilder().addBusesToMap(map, vehicleRealtimeList,
                        getActivity());
                mapMoved = false;
                if (firstRun)
                {
                    firstRun = false;
                }
                // A successful vehicles response ends the fetch cycle and allows the next init().
                isInitRunning = false;
            } else
            {
                // no vehicles near point
                isInitRunning = false;
                firstRun = false;
                showNoResultsFoundError();
                Log.e(TAG, "vehicleList error");
            }
        }

        // The info window listener is attached after every response, whether or not anything was
        // drawn.
        if (map != null)
        {
            map.setOnInfoWindowClickListener(this);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // A stop marker collects the stop-info bundle and the MyStops row, then shows the popup. A
        // bus marker opens the route of its journey; when the marker has no vehicle model,
        // journeyId keeps the value from an earlier click.
        if (stopsMap.containsKey(marker))
        {
            // Cleared first so the popup never acts on a previous stop's data; values stays null
            // when the marker has no stop model.
            stopInfoBundle = null;
            values = null;
            getDataForSeeStopInfo(marker);
            getDataForSaveInMyStops(marker);
            showStopPopupMenu();
        } else if (busesMap.containsKey(marker))
        {
            VehicleRealtime busData = (VehicleRealtime) busesMap.get(marker);
            if (busData != null)
            {
                journeyId = busData.getVehicleJourneyId();
            }
            showRouteMap(journeyId);
        }
    }

    /**
     * Created on the first pan and then reused; it holds at most one pending initRunnable, because
     * each new pan removes the previous one.
     */
    private Handler refreshDelayHandler = null;

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning false keeps the map's default marker handling, which shows the info window and
        // may move the camera. The flag stops that move from scheduling a fetch.
        markerClicked = true;
        return false;
    }

    @Override
    public void onCameraMove()
    {
        // Debounces pans. For example, with a delay of 1000 and pans at 0, 300 and 600 ms, each
        // pan removes the previous runnable, so init runs once at 1600 ms with the last centre. A
        // move at a different zoom schedules nothing; init also drops the call if a cycle is still
        // running.
        if (!firstRun && !markerClicked)
        {
            final CameraPosition newPosition = map.getCameraPosition();
            final String newLatitude = String.valueOf(newPosition.target.latitude);
            final String newLongitude = String.valueOf(newPosition.target.longitude);
            mapMoved = true;
            Log.d(TAG, "onCameraChange init");
            Log.d(TAG, "onCameraChange - current zoom = " + String.valueOf(currentZoom));
            Log.d(TAG, "onCameraChange - newPosition zoom = " + String.valueOf(newPosition.zoom));
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            if (newPosition.zoom == currentZoom)
            {
                Log.d(TAG, "onCameraChange refresh - time: " + sdf.format(new Date()));
                if (refreshDelayHandler != null)
                {
                    refreshDelayHandler.removeCallbacks(initRunnable);
                }
                else
                {
                    refreshDelayHandler = new Handler();
                }
                initRunnable = new Runnable()
                {
                    public void run()
                    {
                        Log.d(TAG, "runnable run - time: " + sdf.format(new Date()));
                        init(newLatitude, newLongitude);
                    }
                };
                refreshDelayHandler.postDelayed(initRunnable, getMapRefreshDelay());
            }
            currentZoom = newPosition.zoom;
        }
        // Cleared on every callback, even when the block above ran, so one marker click skips only
        // one camera callback.
        markerClicked = false;
    }

    /**
     * The same debounce as onCameraMove, except that the position comes from the argument instead
     * of from the map.
     */
    @Override
    public void onCameraChange(final CameraPosition newPosition)
    {
        if (!firstRun && !markerClicked)
        {
            final String newLatitude = String.valueOf(newPosition.target.latitude);
            final String newLongitude = String.valueOf(newPosition.target.longitude);
            mapMoved = true;
            Log.d(TAG, "onCameraChange init");
            Log.d(TAG, "onCameraChange - current zoom = " + String.valueOf(currentZoom));
            Log.d(TAG, "onCameraChange - newPosition zoom = " + String.valueOf(newPosition.zoom));
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            if (newPosition.zoom == currentZoom)
            {
                Log.d(TAG, "onCameraChange refresh - time: " + sdf.format(new Date()));
                if (refreshDelayHandler != null)
                {
                    refreshDelayHandler.removeCallbacks(initRunnable);
                }
                else
                {
                    refreshDelayHandler = new Handler();
                }
                initRunnable = new Runnable()
                {
                    public void run()
                    {
                        Log.d(TAG, "runnable run - time: " + sdf.format(new Date()));
                        init(newLatitude, newLongitude);
                    }
                };
                refreshDelayHandler.postDelayed(initRunnable, getMapRefreshDelay());
            }
            currentZoom = newPosition.zoom;
        }
        markerClicked = false;
    }

    /**
     * Builds the bundle for FRAGMENT_STOP_INFO under the keys stopRefs and stopName; the bundle
     * stays empty when the marker has no stop model.
     */
    private void getDataForSeeStopInfo(Marker m)
    {
        VirtualStop v = (VirtualStop) stopsMap.get(m);
        stopInfoBundle = new Bundle();
        if (v != null)
        {
            stopInfoBundle.putString("stopRefs", v.getStopRef());
            stopInfoBundle.putString("stopName", v.getStopName());
        }
    }

    /**
     * Prepares the MyStops row as an ordinary stop without a destination alert, and keeps stopId
     * for saveStopInMyStops.
     */
    private void getDataForSaveInMyStops(Marker m)
    {
        VirtualStop v = (VirtualStop) stopsMap.get(m);
        if (v != null)
        {
            stopId = v.getStopId();
            values = new ContentValues();
            values.put("stopName", v.getStopName());
            values.put("stopRef", v.getStopRef());
            values.put("stopId", v.getStopId());
            values.put("toHomeOrWork", MyStop.ORDINARY_STOP);
            values.put("latitude", v.getStopLatitude());
            values.put("longitude", v.getStopLongitude());
            values.put("hasDestinationAlert", 0);
        }
    }

    private DBHelper dbHelper = null;

    /**
     * Looks the stop up in MyStops by stopId. If it is already there, an info dialog is shown;
     * otherwise the prepared values are inserted and My Stops opens with that stopId. The cursor
     * is closed in both branches.
     */
    private void saveStopInMyStops(int stopId)
    {
        dbHelper =DBHelper.getInstance(mContext);
        Cursor c = dbHelper.getResultsFromSingleTable("MyStops", new String[]{"stopId"},
                new String[]{String.valueOf(stopId)});
        if (c != null && c.getCount() > 0)
        {
            showInfoDialog(getResources().getString(R.string.stop_exists),
                    getResources().getString(R.string.stop_is_already_in_my_stops));
            c.close();
        }
        else
        {
            if (c != null) c.close();
            dbHelper.insertValuesIntoTable("MyStops", values);
            Bundle b = new Bundle();
            b.putInt("stopId", stopId);
            switchToFragment(FRAGMENT_MY_STOPS, b);
        }
    }

    /**
     * Reads the position GPSHelper currently holds; onMapReady treats 0,0 as no fix.
     */
    private void getCurrentLocation()
    {
        gpsHelper = GPSHelper.getInstance(mContext);
        currentLatitude = String.valueOf(gpsHelper.getLatitude());
        currentLongitude = String.valueOf(gpsHelper.getLongitude());
    }

    /**
     * Returns the pan debounce in milliseconds, as used by postDelayed. A configured value of 750
     * gives 750; a non-numeric value such as abc throws NumberFormatException and falls back to
     * the default constant.
     */
    private int getMapRefreshDelay()
    {
        int mapRefreshDelay = 0;
        String defaultPause = Constants.CONF_DEFAULT_MAP_REFRESH_DELAY;
        String mapRefreshDelayString = confMan.getString("mapRefreshDelay", defaultPause);
        try
        {
            mapRefreshDelay = Integer.parseInt(mapRefreshDelayString);
        }
        catch (NumberFormatException e)
        {
            mapRefreshDelay = Integer.parseInt(defaultPause);
        }
        return mapRefreshDelay;
    }

    /**
     * Has the same handling as MapCallbackV1 for the DownloadUtils.Callback interface, and also
     * records the service intent in onStarted.
     */
    DownloadUtils.Callback callback = new DownloadUtils.Callback()
    {
        @Override
        public void onSuccess(Bundle data)
        {
            if (getActivity() == null)
            {
                return;
            }
            prepareStopsAndVehicles(data);
            showRefreshProgressBar(false);
        }

        @Override
        public void onStarted(Intent intent)
        {
            intentServiceIntent = intent;
            // The progress bar shows only for an automatic refresh that is not the first load and
            // has no pending pan. Both flags are cleared here, so each applies to one request
            // only.
            if (firstRun || mapMoved || isManualRefresh)
            {
                mapMoved = false;
                isManualRefresh = false;
            }
            else
            {
                showRefreshProgressBar(true);
            }
        }

        @Override
        public void onException()
        {
            Log.d(TAG + " - Callback", "onException");
            // Ends the cycle so the next init may run, and clears firstRun so pans and refresh
            // work afterwards.
            isInitRunning = false;
            firstRun = false;
            showRefreshProgressBar(false);
            showNoResultsFoundError();
        }

        @Override
        public void onError(int code, String errorMessage)
        {
            Log.d(TAG + " - Callback", "onError");
            isInitRunning = false;
            firstRun = false;
            showRefreshProgressBar(false);
            showNoResultsFoundError();
        }
    };

    /**
     * Receives both the stops and the vehicles responses, with one new instance per request.
     * Results that arrive while the fragment has no activity are dropped before they reach the
     * map.
     */
    class MapCallbackV1 extends DownloadUtilsV1.CallbackV1
    {
        @Override
        public void onSuccess(Bundle data)
        {
            if (getActivity() == null)
            {
                return;
            }
            prepareStopsAndVehicles(data);
            showRefreshProgressBar(false);
        }

        @Override
        public void onStarted(Intent intent)
        {
            // Same rule as the DownloadUtils callback: a first load, a pan or a manual refresh
            // consumes its flag and shows no progress bar.
            if (firstRun || mapMoved || isManualRefresh)
            {
                mapMoved = false;
                isManualRefresh = false;
            }
            else
            {
                showRefreshProgressBar(true);
            }
        }

        @Override
        public void onException()
        {
            Log.d(TAG + " - Callback", "onException");
            // Any failure ends the cycle and the first run, hides the progress bar and shows the
            // no-results error.
            isInitRunning = false;
            firstRun = false;
            showRefreshProgressBar(false);
            showNoResultsFoundError();
        }

        @Override
        public void onError(int code, String errorMessage)
        {
            Log.d(TAG + " - Callback", "onError");
            isInitRunning = false;
            firstRun = false;
            showRefreshProgressBar(false);
            showNoResultsFoundError();
        }
    }

    /**
     * Only resets the cycle flags, so the next pan or refresh can fetch again; a response that
     * still arrives is handled by prepareStopsAndVehicles as usual.
     */
    @Override
    public void onCancelClick()
    {
        isInitRunning = false;
        firstRun = false;
    }

    /**
     * Skipped when onPause comes before onMapReady and there is no map to read yet.
     */
    private void saveCurrentLocationAndZoom()
    {
        if (map == null)
        {
            return;
        }
        CameraPosition camPosition = map.getCameraPosition();
        double saveLatitude = camPosition.target.latitude;
        double saveLongitude = camPosition.target.longitude;
        float saveZoom = camPosition.zoom;
        confMan.storeString(KEYWORD_SAVED_LATITUDE, String.valueOf(saveLatitude));
        confMan.storeString(KEYWORD_SAVED_LONGITUDE, String.valueOf(saveLongitude));
        confMan.storeFloat(KEYWORD_SAVED_ZOOM, saveZoom);
    }

    /**
     * Set only in the STOP_MARKER case; otherwise they stay null and 0, so no stop is highlighted.
     */
    private String highlightedStopStopRef = null;
    private int highlightedStopStopId = 0;
    private double seeStopOnMapLatitude;
    private double seeStopOnMapLongitude;
    private String seeStopOnMapLatitudeString;
    private String seeStopOnMapLongitudeString;
    /**
     * Anchored to the hidden dummyView. Position 0 opens stop info with stopInfoBundle and
     * position 1 saves the stop; any other position leaves the popup open.
     */
    private void showStopPopupMenu()
    {
        final MenuPopup mp = new MenuPopup(mContext, dummyView, MenuPopup.TYPE.STOP_ON_MAP_MENU);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        switchToFragment(FRAGMENT_STOP_INFO, stopInfoBundle);
                        mp.dismiss();
                        break;
                    case 1:
                        saveStopInMyStops(stopId);
                        mp.dismiss();
                        break;
                }
            }
        };
        mp.setOnItemClickListener(itemClickListener);
        mp.setGravity(Gravity.END);
        mp.show();
    }

    /**
     * Returns the same tag that onStart registers as the current fragment.
     */
    @Override
    public String getFragmentTag()
    {
        return fragmentTag;
    }
}
