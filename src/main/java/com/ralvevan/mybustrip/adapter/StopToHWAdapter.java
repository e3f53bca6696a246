/*
 * Renders realtime arrivals at a stop as rows showing the service code, the destination or a
 * status, the time, a wheelchair icon and a coloured operator tab. Operator colours come from two
 * configuration strings, which are parsed into maps keyed by operator ID when the adapter is
 * constructed. getView reads the background map to tint the tab. Rows are recycled through a
 * ViewHolder, and each bind sets the colours, texts, content description and icon visibility
 * again. Clicks on the tab and service areas are forwarded as item clicks, so parent must be a
 * ListView.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.StopRealtime;
import com.ralvevan.mybustrip.utils.Log;

import java.util.HashMap;
import java.util.List;

public class StopToHWAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount returns 0.
	 */
	private List<StopRealtime> mStopRealtimeList;
	private Context mContext;
	private static final String TAG = "StopToHWAdapter";

	/**
	 * Values are the colour strings as configured and are later passed to Color.parseColor.
	 */
	private HashMap<Integer, String> mOperatorIdAndForegroundColoursMap;
	private HashMap<Integer, String> mOperatorIdAndBackgroundColoursMap;
	private ConfigurationManager mConfigurationManager;

	public StopToHWAdapter(Context c, List<StopRealtime> stopRealtimeList) {
		mContext = c;
		mStopRealtimeList = stopRealtimeList;
		mConfigurationManager = ConfigurationManager.getInstance(c);

		// Must run after mConfigurationManager is assigned, because it reads both colour settings
		// through it.
		getOperatorColoursConfiguration();
	}

	@Override
	public int getCount() {
		return mStopRealtimeList == null ? 0 : mStopRealtimeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the destination string, not the StopRealtime object.
		return mStopRealtimeList.get(position).destination;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {
		LinearLayout viewLayout;
		TextView serviceCodeTV;
		TextView destinationTV;
		TextView timeTV;
		ImageView wheelChairIV;
		LinearLayout tabViewLayout;
		LinearLayout tabHolder;
		LinearLayout serviceHolder;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.stop_home_work_row_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.viewLayout = (LinearLayout) convertView.findViewById(R.id.stop_hw_row_linear_layout);
			viewHolder.serviceCodeTV = (TextView) convertView.findViewById(R.id.stop_hw_service_code_tv);
			viewHolder.destinationTV = (TextView) convertView.findViewById(R.id.stop_hw_destination_tv);
			viewHolder.timeTV = (TextView) convertView.findViewById(R.id.stop_hw_time_tv);
			viewHolder.wheelChairIV = (ImageView) convertView.findViewById(R.id.stop_hw_wheelchair_iv);
			viewHolder.tabViewLayout = (LinearLayout) convertView.findViewById(R.id.stop_hw_row_linear_layout_tab);
			viewHolder.tabHolder = (LinearLayout) convertView
					.findViewById(R.id.stop_hw_row_linear_layout_tab_holder);
			viewHolder.serviceHolder = (LinearLayout) convertView
					.findViewById(R.id.stop_hw_row_linear_layout_service_holder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listeners are replaced on every bind so that the captured position matches the
		// arrival currently shown. A recycled row would otherwise report its old position. Each
		// click is forwarded with id 0.
		viewHolder.tabHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});

		viewHolder.serviceHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});

		StopRealtime stopRealtime = mStopRealtimeList.get(position);
		int operatorId = stopRealtime.operatorId;
		// Operators with their own entry get that colour on the tab, with a white row and black
		// text.
		if (mOperatorIdAndBackgroundColoursMap.containsKey(operatorId)) {
			try {
				viewHolder.viewLayout.setBackgroundColor(Color.WHITE);
				viewHolder.serviceCodeTV.setTextColor(Color.BLACK);
				viewHolder.destinationTV.setTextColor(Color.BLACK);
				viewHolder.timeTV.setTextColor(Color.BLACK);
				// Color.parseColor throws on a string it cannot read. The exception is logged
				// together with the raw value, and the tab keeps its earlier colour.
				viewHolder.tabViewLayout.setBackgroundColor(Color.parseColor(mOperatorIdAndBackgroundColoursMap.get(operatorId)));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() + " ("+ mOperatorIdAndBackgroundColoursMap.get(operatorId)+")");
			}
		} else {
			try {
				viewHolder.viewLayout.setBackgroundColor(Color.WHITE);
				viewHolder.serviceCodeTV.setTextColor(Color.BLACK);
				viewHolder.destinationTV.setTextColor(Color.BLACK);
				viewHolder.timeTV.setTextColor(Color.BLACK);

				// Entry 0 acts as the default tab colour for operators without their own entry,
				// but only when operatorName is set. Otherwise the tab is white. Exceptions on
				// this path are dropped without logging.
				if (mOperatorIdAndBackgroundColoursMap.containsKey(0)) {
					viewHolder.tabViewLayout.setBackgroundColor(
							stopRealtime.operatorName != null ? Color.parseColor(mOperatorIdAndBackgroundColoursMap.get(0))
									: Color.WHITE);
				} else
					viewHolder.tabViewLayout
							.setBackgroundColor(stopRealtime.operatorName != null ? Color.LTGRAY : Color.WHITE);
			} catch (Exception e) {
			}
		}
		viewHolder.serviceCodeTV.setText(stopRealtime.serviceCode);
		// Cancellation takes precedence over the destination. A null serviceCode shows the
		// no-arrivals text instead.
		if (stopRealtime.isCancelled) {
			viewHolder.destinationTV.setText(mContext.getResources().getString(R.string.cancelled));
			viewHolder.destinationTV.setTextColor(Color.RED);
		} else if (stopRealtime.serviceCode != null)
			viewHolder.destinationTV.setText(stopRealtime.destination);
		else
			viewHolder.destinationTV.setText(R.string.no_arrivals);

		// A recycled row gets this arrival's time and description, empty ones included.
		String time = stopRealtime.time;
		viewHolder.timeTV.setText(time);
		viewHolder.timeTV.setContentDescription(null);
		// For example, "5 mins" is given the description "5 minutes", so accessibility services
		// read the full word.
		if (!TextUtils.isEmpty(time) && time.contains("mins")) {
			viewHolder.timeTV.setContentDescription(time.replace("mins", "minutes"));
		}
		if (stopRealtime.vehicleType != null) {
			// Only the vehicle type "LF", in any letter case, shows the icon. INVISIBLE keeps the
			// icon's space, so the row layout does not shift.
			if (stopRealtime.vehicleType.equalsIgnoreCase("LF")) viewHolder.wheelChairIV.setVisibility(View.VISIBLE);
			else viewHolder.wheelChairIV.setVisibility(View.INVISIBLE);
		} else viewHolder.wheelChairIV.setVisibility(View.INVISIBLE);
		return convertView;
	}

	/**
	 * Each setting is a comma-separated list of id=colour pairs. For example, "3=#FF0000,
	 * 7=#00FF00" maps 3 to "#FF0000" and 7 to "#00FF00". Pairs without exactly one "=" are
	 * skipped, and a repeated ID keeps the later colour.
	 */
	private void getOperatorColoursConfiguration() {
		mOperatorIdAndForegroundColoursMap = new HashMap<Integer, String>();
		mOperatorIdAndBackgroundColoursMap = new HashMap<Integer, String>();

		// read both colours from configuration
		String foregroundColours = mConfigurationManager.getString("OpForegroundColour", "");
		String backgroundColours = mConfigurationManager.getString("OpBackgroundColour", "");
		// Both settings must be non-empty; otherwise both maps stay empty and every tab uses the
		// light grey or white fallback.
		if (!TextUtils.isEmpty(foregroundColours) && !TextUtils.isEmpty(backgroundColours)) {
			String[] forgroundColoursArray = foregroundColours.split(",");
			String[] backgroundColoursArray = backgroundColours.split(",");
			// create foreground map
			if (forgroundColoursArray.length > 0) {
				for (String rawForegroundColours : forgroundColoursArray) {
					String[] foregroundArray = rawForegroundColours.trim().split("=");
					if (foregroundArray.length == 2) {
						try {
							// Only the whole pair is trimmed, so "3 =#FF0000" leaves "3 " here.
							// That fails to parse, and the pair is logged and skipped.
							int opId = Integer.parseInt(foregroundArray[0]);
							mOperatorIdAndForegroundColoursMap.put(opId, foregroundArray[1]);
						} catch (NumberFormatException nne) {
							Log.e(TAG, nne.getMessage());
						}
					}
				}
			}
			// create background map
			if (backgroundColoursArray.length > 0) {
				for (String rawBackgroundColours : backgroundColoursArray) {
					String[] backgroundArray = rawBackgroundColours.trim().split("=");
					if (backgroundArray.length == 2) {
						try {
							int opId = Integer.parseInt(backgroundArray[0]);
							mOperatorIdAndBackgroundColoursMap.put(opId, backgroundArray[1]);
						} catch (NumberFormatException nne) {
							Log.e(TAG, nne.getMessage());
						}
					}
				}
			}
		}
	}

}
