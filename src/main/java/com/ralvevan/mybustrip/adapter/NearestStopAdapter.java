/*
 * Lists stops with their distance from the GPSHelper location, in imperial or metric units
 * according to the imperial setting. The constructor does all the work once: it sorts the given
 * list in place, measures each stop from the current position, and fills parallel arrays of names,
 * references and distance strings. getView then only copies those strings into a recycled row, and
 * getItem returns the VirtualStop itself.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.model.VirtualStopsList;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Utils;

import java.util.Collections;

public class NearestStopAdapter extends BaseAdapter {

    private Context mContext;
    private VirtualStopsList mStopList;

    private String[] stopNames;
    private String[] stopRefs;
    private String[] distances;
    private boolean[] duplicateStops;

    private ConfigurationManager mConfigurationManager;


    public NearestStopAdapter(Context context, VirtualStopsList stopList) {
        mContext = context;
        mStopList = stopList;

        // set the distance
        GPSHelper gpsHelper = GPSHelper.getInstance(context);

        // Initialise the ConfigurationManager instance if it isn't already
        if (mConfigurationManager == null) {
            mConfigurationManager = ConfigurationManager
                    .getInstance(context);
        }

        double dLat = gpsHelper.getLatitude();
        double dLong = gpsHelper.getLongitude();
        // 1 for imperial units, 0 for metric
        int imperialMeasure = mConfigurationManager
                .getBoolean("SettingsUseImperialSystemChecked", false) ? 1 : 0;

        // Sort the StopList by distance from current location
        Collections.sort(mStopList);

        // Arrays are sized to the list at construction, and index i of each array describes
        // mStopList.get(i).
        int size = mStopList.size();
        stopNames = new String[size];
        stopRefs = new String[size];
        distances = new String[size];

        for (int i = 0; i < size; i++) {
            VirtualStop vStop = mStopList.get(i);
            // Each stop is measured against the position read once above, so every stop uses the
            // same fix.
            vStop.countDistanceFromCurrentLocation(dLat, dLong);

            stopNames[i] = vStop.getStopName();
            stopRefs[i] = vStop.getStopRef();
            // The imperial flag, 1 or 0, selects the unit in the formatted string.
            distances[i] = vStop.getStopDistanceAsStringWithUnit(imperialMeasure);
        }

        duplicateStops = Utils.getDuplicateIndexes(stopNames);
    }

    @Override
    public int getCount() {
        // Counts the list rather than the arrays; the two match as long as the list does not
        // change after construction.
        return mStopList.size();
    }

    @Override
    public Object getItem(int i) {
        return mStopList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.search_stops_result_row, null);

            holder = new ViewHolder();

            holder.stopNameTV = (TextView) view.findViewById(R.id.sr_stop_name_textView);
            holder.stopRefTV = (TextView) view.findViewById(R.id.sr_stop_ref_textView);
            holder.distanceTV = (TextView) view.findViewById(R.id.sr_distance_textView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Text comes from the arrays built in the constructor, so binding a row does no distance
        // work.
        holder.stopNameTV.setText(stopNames[i]);
        holder.stopRefTV.setText(stopRefs[i]);

        holder.distanceTV.setText(distances[i]);

        return view;
    }

    private class ViewHolder {
        TextView stopNameTV;
        TextView stopRefTV;
        TextView distanceTV;
    }
}
