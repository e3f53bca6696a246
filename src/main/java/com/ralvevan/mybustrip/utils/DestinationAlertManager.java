/*
 * Keeps one shared instance that loads saved stops from the "MyStops" table and keeps the ones
 * flagged for a destination alert. On each location fix, checkDistances measures the distance to
 * every flagged stop. When a stop comes within the proximity radius from the settings, it posts a
 * notification and, if userIsInApp is set, also shows a dialog. The stop is then remembered until
 * the user moves back outside the radius, which makes it eligible again. getInstance must be
 * called first; SetActivity must be called before userIsInApp is set for the dialog to have a
 * host, and updateListOfStops must be called after the stored stops change.
 */
package com.ralvevan.mybustrip.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.model.MyStop;

import java.util.ArrayList;
import java.util.List;

public class DestinationAlertManager {

    /**
     * Log tag built from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * The single instance; getInstance replaces it when a rebuild is requested.
     */
    @SuppressLint("StaticFieldLeak")
    private static DestinationAlertManager mDestAlertMan;
    /**
     * All stops read from the database; static, so every caller of getInstance sees the same list.
     */
    private static List<MyStop> stops;
    /**
     * Subset of stops whose alert flag is set, or null when none is, which checkDistances treats
     * as nothing to check.
     */
    private static List<MyStop> stopsWithAlert;
    /**
     * Stops already alerted while still inside the radius; an entry is removed once the user is
     * beyond the radius again.
     */
    private static List<MyStop> notifiedStops;
    /**
     * Replaced on every getInstance call, so resources and the notification service come from the
     * most recent caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    private DBHelper dbHelper;
    private ConfigurationManager confMan;
    private boolean toNotify;
    /**
     * One id for every alert, so a new alert replaces the previous one in the notification shade
     * instead of adding another.
     */
    public static final int NOTIFICATION_IDENTIFIER = 12345;
    /**
     * When true, checkDistances also shows an in-app dialog on mActivity in addition to the
     * notification.
     */
    public boolean userIsInApp;

    private Activity mActivity;

    /**
     * Loading order matters: stops must be filled before getStopsWithAlert, which filters that
     * list.
     */
    private DestinationAlertManager(Context context) {
        mContext = context;
        dbHelper = DBHelper.getInstance(mContext);
        stops = getMyStopsFromDB();
        stopsWithAlert = getStopsWithAlert();
        notifiedStops = new ArrayList<>();
        confMan = ConfigurationManager.getInstance(mContext);
    }

    /**
     * With needRecreate the lists are cleared and rebuilt from the database, so notifiedStops
     * starts empty and stops already in range will alert again.
     */
    public static DestinationAlertManager getInstance(Context context,boolean needRecreate) {
        if (mDestAlertMan == null) {
            mDestAlertMan = new DestinationAlertManager(context);
        } else {
            if (needRecreate){
                stops = null;
                stopsWithAlert = null;
                notifiedStops = null;
                mDestAlertMan = new DestinationAlertManager(context);
            }
        }
        mContext = context;
        return mDestAlertMan;
    }
    public void SetActivity(Activity activity){
        mActivity = activity;
    }

    /**
     * The radius from getProximitySettings is in meters, and a distance equal to it counts as
     * inside. For example, with metric units and the default setting 3, a stop 240 m away triggers
     * an alert once and one 260 m away clears it.
     */
    public void checkDistances(double curLat, double curLng) {
        if (stopsWithAlert != null && stopsWithAlert.size()>0) {
            // Settings are read once per call, not per stop.
            Resources res = mContext.getResources();
            int proximitySettings = getProximitySettings();
            float distance;
            boolean imperialUsed = confMan.getBoolean("SettingsUseImperialSystemChecked",false);
            String distanceStr = null;
            for (MyStop myStop : stopsWithAlert) {
                distance = GPSHelper.getDistance(curLat, curLng, myStop.latitude, myStop.longitude);
                if ((distance <= proximitySettings) && (notifiedStops!=null) && !(notifiedStops.contains(myStop))) {
                    if (imperialUsed) {
                        distanceStr = Utils.convertDistanceToStringWithUnit(distance,1);
                    }else {
                        distanceStr = Utils.convertDistanceToStringWithUnit(distance,0);
                    }
                    NotificationManager mNotificationManager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    final String adminChannelName = "My Bus Notification";
                    final String adminChannelDescription = "MyBus20";
                    String channelIdentifier = "my_bus_20_channel_id";
                    // On API 26 and above a notification must name a channel, so the channel is
                    // created here before the builder uses its id.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel notificationChannel = new NotificationChannel(channelIdentifier, adminChannelName, importance);
                        notificationChannel.setDescription(adminChannelDescription);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        notificationChannel.enableVibration(true);
                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext,channelIdentifier)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.info_icon)
                            .setContentTitle(res.getText(R.string.destination_alert_title))
                            .setContentText(myStop.stopName + " " + distanceStr + " " + res.getText(R.string.away))
                            .setDefaults(Notification.DEFAULT_ALL);

                    mNotificationManager.notify(NOTIFICATION_IDENTIFIER, notificationBuilder.build());

                    // Recording the stop stops repeated alerts on later fixes while the user stays
                    // within range.
                    notifiedStops.add(myStop);
                    Log.d(TAG,"destination alert for stop: " + myStop.stopName);
                    // The notification and bookkeeping are already done; any exception from
                    // showing the dialog is caught and printed so the loop continues with the
                    // other stops.
                    try {
                        if (userIsInApp) {
                            DialogUtils.showAlertDialog(mActivity,mContext.getString(R.string.destination_alert_title),
                                    mContext.getString(R.string.destination_alert_message) +
                                            " \"" + myStop.stopName + "\" (" + distanceStr + " " + res.getText(R.string.away) + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    if (notifiedStops!=null && (distance>proximitySettings) && notifiedStops.contains(myStop)) {
                        notifiedStops.remove(myStop);
                    }
                }
            }
        }
    }

    /**
     * Reads every row of "MyStops" into a new MyStop. A column missing from the cursor has index
     * -1 and is skipped, so that field keeps its default. Returns an empty list when the cursor is
     * null or has no rows.
     */
    private List<MyStop> getMyStopsFromDB() {
        Cursor tmpCursor;
        String stopName, stopRef;
        double latitude, longitude;
        byte isToHomeOrWork;
        int stopId;
        boolean hasAlert;
        int col;

        List<MyStop> listOfStops = new ArrayList<>();

        tmpCursor = dbHelper.getResultsFromSingleTable("MyStops");
        if (tmpCursor != null) {
            if (tmpCursor.getCount() > 0) {
                tmpCursor.moveToFirst();
                while (!tmpCursor.isAfterLast()) {
                    MyStop tmpStop = new MyStop();
                    col = tmpCursor.getColumnIndex("stopName");
                    if (col >= 0) {
                        stopName = tmpCursor.getString(col);
                        tmpStop.stopName = stopName;
                    }
                    col = tmpCursor.getColumnIndex("stopRef");
                    if (col >= 0) {
                        stopRef = tmpCursor.getString(col);
                        tmpStop.stopRef = stopRef;
                    }
                    col = tmpCursor.getColumnIndex("stopId");
                    if (col >= 0) {
                        stopId = tmpCursor.getInt(col);
                        tmpStop.stopId = stopId;
                    }
                    col = tmpCursor.getColumnIndex("toHomeOrWork");
                    if (col >= 0) {
                        // Read as a short and narrowed to byte.
                        isToHomeOrWork = (byte) tmpCursor.getShort(col);
                        tmpStop.isToHomeOrWork = isToHomeOrWork;
                    }
                    col = tmpCursor.getColumnIndex("latitude");
                    if (col >= 0) {
                        latitude = tmpCursor.getDouble(col);
                        tmpStop.latitude = latitude;
                    }
                    col = tmpCursor.getColumnIndex("longitude");
                    if (col >= 0) {
                        longitude = tmpCursor.getDouble(col);
                        tmpStop.longitude = longitude;
                    }
                    col = tmpCursor.getColumnIndex("hasDestinationAlert");
                    if (col >= 0) {
                        // Any non-zero value counts as an alert being set.
                        hasAlert = tmpCursor.getInt(col) != 0;
                        tmpStop.hasDestinationAlert = hasAlert;
                    }
                    listOfStops.add(tmpStop);
                    tmpCursor.moveToNext();
                }
            }
            // Closed even when there were no rows.
            tmpCursor.close();
        }
        return listOfStops;
    }

    /**
     * Rebuilds both lists from the database but leaves notifiedStops as it is.
     */
    public void updateListOfStops() {
        stops = null;
        stops = getMyStopsFromDB();
        stopsWithAlert = getStopsWithAlert();
    }

    /**
     * True if at least one loaded stop has its alert flag set; false when stops is null or empty.
     */
    public boolean isDestinationAlertSet() {
        boolean isSet = false;
        if (stops != null && stops.size()>0) {
            for (MyStop stop : stops) {
                if (stop.hasDestinationAlert) {
                    isSet = true;
                }
            }
        }
        return isSet;
    }

    /**
     * Returns null rather than an empty list when no stop is flagged.
     */
    private List<MyStop> getStopsWithAlert() {
        List<MyStop> tmp = null;
        if (isDestinationAlertSet()) {
            tmp = new ArrayList<>();
            for (MyStop stop: stops) {
                if (stop.hasDestinationAlert) {
                    tmp.add(stop);
                }
            }
        }
        return tmp;
    }

    /**
     * Base distance plus a per-step increment times the stored proximity step, in feet or meters,
     * and always returned in meters. Metric with the default step 3: 100 + 3*50 = 250 m. Imperial:
     * 300 + 3*150 = 750 ft.
     */
    private int getProximitySettings() {
        boolean imperialUsed = confMan.getBoolean("SettingsUseImperialSystemChecked", false);
        int proximitySettings = (imperialUsed) ? 300 : 100;
        proximitySettings += confMan.getInt("SettingsProximity",3) *
                ((imperialUsed) ? 150 : 50);
        if (imperialUsed) {
            // feet to meters
            proximitySettings *= 0.3048;
        }
        return proximitySettings;
    }
}
