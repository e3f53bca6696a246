/*
 * Shows saved stops from parallel arrays indexed by row: name, reference, a home or work marker
 * and a destination-alert flag, with one optional highlighted row. The longer constructor only
 * adds the highlight index to the shorter one. getView recycles rows through a ViewHolder and sets
 * every field on each bind.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.utils.Utils;

public class MyStopsAdapter extends BaseAdapter {

    private Context mContext;

    private String[] stopNames;
    private String[] stopRefs;
    /**
     * Compared with MyStop.STOP_TO_HOME and MyStop.STOP_TO_WORK to pick the row icon.
     */
    private byte[] toHomeOrWork;
    private boolean[] duplicateStops;
    private boolean[] destinationAlerts;
    /**
     * Row to tint; -1, which the shorter constructor keeps, tints none.
     */
    private int toHighlight = -1;

    public MyStopsAdapter(Context context, String[] stopNames, String[] stopRefs, byte[] toHomeOrWork, boolean[] destinationAlerts, int toHighlight) {
        this(context, stopNames, stopRefs, toHomeOrWork, destinationAlerts);
        this.toHighlight = toHighlight;
    }

    public MyStopsAdapter(Context context, String[] stopNames, String[] stopRefs, byte[] toHomeOrWork, boolean[] destinationAlerts) {
        mContext = context;
        this.stopNames = stopNames;
        this.stopRefs = stopRefs;
        this.toHomeOrWork = toHomeOrWork;
        this.destinationAlerts = destinationAlerts;

        duplicateStops = Utils.getDuplicateIndexes(stopNames);
    }

    @Override
    public int getCount() {
        // The row count comes from stopNames alone, so the other arrays need at least as many
        // entries or getView fails on their index.
        return stopNames.length;
    }

    @Override
    public Object getItem(int i) {
        return stopNames[i];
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
            view = inflater.inflate(R.layout.my_stops_row_layout, null);

            holder = new ViewHolder();

            holder.stopName = (TextView) view.findViewById(R.id.my_stops_stop_name_tv);
            holder.stopRef = (TextView) view.findViewById(R.id.my_stops_stop_reference_tv);
            holder.image = (ImageView) view.findViewById(R.id.my_stops_stop_icon_iv);
            holder.destinationAlertImage = (ImageView) view.findViewById(R.id.my_stops_destination_alert_iv);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The highlight is set on every bind, so a recycled view drops the one it had.
        LinearLayout rowLayoutToHighlight =
                (LinearLayout) view.findViewById(R.id.my_stops_row_linear_layout);
        // Example: with toHighlight 2, row 2 gets the opaque colour 0xFFCCFFCC and rows 0, 1 and 3
        // get TRANSPARENT.
        rowLayoutToHighlight.setBackgroundColor(toHighlight > -1 && i == toHighlight ? 0xFFCCFFCC : Color.TRANSPARENT);

        holder.stopName.setText(stopNames[i]);
        holder.stopRef.setText(stopRefs[i]);

        // Home shows the home icon, work the suitcase, and any other value the plain stop icon.
        if (toHomeOrWork[i] == MyStop.STOP_TO_HOME)
            holder.image.setImageResource(R.drawable.home);
        else if (toHomeOrWork[i] == MyStop.STOP_TO_WORK) {
            holder.image.setImageResource(R.drawable.suitcase);
        } else {
            holder.image.setImageResource(R.drawable.my_stops);
        }

        // GONE rather than INVISIBLE lets the row close the gap when no alert is set.
        if (destinationAlerts[i])
            holder.destinationAlertImage.setVisibility(View.VISIBLE);
        else
            holder.destinationAlertImage.setVisibility(View.GONE);

        return view;
    }

    private class ViewHolder {
        TextView stopName;
        TextView stopRef;
        ImageView image;
        ImageView destinationAlertImage;
    }

}
