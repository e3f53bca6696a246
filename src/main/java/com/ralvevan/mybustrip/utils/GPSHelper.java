package com.ralvevan.mybustrip.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ralvevan.mybustrip.interfaces.RefreshFragmentInterface;

import java.util.Locale;

/**
 * The device location for every screen. initialize starts updates from the LocationManager; each
 * fix is written into the location bar, refreshes the location screens and, while a destination
 * alert is set, is checked against the saved stops.
 */
public class GPSHelper {

    private static final String TAG = "GPSHelper";
    /** Update interval in seconds while only a destination alert needs the location. */
    private static final int ALERT_ONLY_RATE = 30;

    /**
     * Safe to hold statically: getInstance stores only the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static GPSHelper instance;

    private final Context mContext;
    private final LocationManager locationManager;
    private Location location;
    private TextView locationTextView;
    private RefreshFragmentInterface refreshInterface;
    private boolean alertSet;
    private boolean refreshOnFix;

    /** The periodic updates, and the one-off fix asked for by a manual refresh, which leaves them running. */
    private final FixListener updates = new FixListener(false);
    private final FixListener singleFixListener = new FixListener(true);

    /** Hands each fix to onFix; a one-off fix always refreshes the screen. */
    private class FixListener implements LocationListener {

        private final boolean single;

        FixListener(boolean single) {
            this.single = single;
        }

        @Override
        public void onLocationChanged(Location fix) {
            // The manual refresh listener always refreshes the screen, even during alert-only
            // tracking.
            onFix(fix, single || refreshOnFix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private GPSHelper(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Safe from any thread; the helper keeps the application context.
     */
    public static synchronized GPSHelper getInstance(Context context) {
        if (instance == null)
            instance = new GPSHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * refreshRate: seconds between updates; 0 asks for one fix now (manual refresh) and keeps the
     * running updates; -1 tracks only for the destination alert.
     */
    public void initialize(Context context, TextView locationTextView, boolean alertSet, int refreshRate,
                           RefreshFragmentInterface refreshInterface) {
        this.locationTextView = locationTextView;
        this.refreshInterface = refreshInterface;
        // Without the permission nothing is requested, but the text view and callback have already
        // been replaced.
        if (!PermissionUtils.isPermissionGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d(TAG, "no location permission");
            return;
        }
        try {
            // Manual refresh cancels a pending one-off request and asks for one fix. The periodic
            // updates, alertSet and refreshOnFix stay as they are.
            if (refreshRate == 0) {
                locationManager.removeUpdates(singleFixListener);
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleFixListener, Looper.getMainLooper());
                return;
            }
            this.alertSet = alertSet;
            // Alert-only tracking (-1) refreshes no screen on a fix.
            refreshOnFix = refreshRate > 0;
            locationManager.removeUpdates(updates);
            // Any negative rate uses ALERT_ONLY_RATE, so -1 gives 30000 ms and 10 gives 10000 ms.
            // No minimum distance is set.
            long interval = (refreshRate > 0 ? refreshRate : ALERT_ONLY_RATE) * 1000L;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The last fix stays cached, so the getters keep returning it.
     */
    public void stopUsingGPS() {
        locationManager.removeUpdates(updates);
        locationManager.removeUpdates(singleFixListener);
        alertSet = false;
    }

    /**
     * The latest fix, else the last known location, else 0.
     */
    public double getLatitude() {
        Location current = getLocation();
        return current == null ? 0 : current.getLatitude();
    }

    public double getLongitude() {
        Location current = getLocation();
        return current == null ? 0 : current.getLongitude();
    }

    /**
     * Until the first fix, this falls back to the last known GPS location, then the network one.
     * Whatever is found is cached.
     */
    private Location getLocation() {
        if (location == null) {
            try {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null)
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return location;
    }

    /**
     * Distance in meters between two points.
     */
    public static float getDistance(double lat1, double lng1, double lat2, double lng2) {
        // A one-element array gets only the distance; distanceBetween fills bearings only into a
        // longer array.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    private void onFix(Location fix, boolean refresh) {
        location = fix;
        if (locationTextView != null)
            locationTextView.setText(String.format(Locale.US, "%.5f, %.5f", fix.getLatitude(), fix.getLongitude()));
        // Runs only while an alert is set; stopUsingGPS clears it.
        if (alertSet)
            DestinationAlertManager.getInstance(mContext, false).checkDistances(fix.getLatitude(), fix.getLongitude());
        if (refresh && refreshInterface != null)
            refreshInterface.refreshFragmentContent(true);
    }
}
