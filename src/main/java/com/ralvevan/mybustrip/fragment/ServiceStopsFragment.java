/*
 * Shows the stops of one public service as a list and lets the user act on each stop. onCreateView
 * reads the service name and a serialized VirtualStopsList from the fragment arguments.
 * getDataForAdapter turns that list into three parallel string lists, which setAdapter binds to
 * the ListView. Tapping a row records its position and opens a popup menu that opens the map,
 * opens departures, or saves the stop to the MyStops table. Row positions match stopList indices
 * because the string lists are built in the list's own order.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.adapter.SearchStopsResultAdapter;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.model.VirtualStopsList;
import com.ralvevan.mybustrip.utils.GPSHelper;

import java.util.ArrayList;

public class ServiceStopsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView stopsListView = null;
	/**
	 * Kept so the popup can look up the tapped stop by row position; it stays null when there are
	 * no arguments, and then no adapter or click listener is ever set.
	 */
	private VirtualStopsList stopList = null;
	private String fragmentTag = "ServiceStopsFragment";
	private SearchStopsResultAdapter adapter = null;
	private ArrayList<String> stopNames;
	private ArrayList<String> stopRefs;
	private ArrayList<String> stopDistances;

	private String searchString;
	private Bundle arguments;

	/**
	 * Saved because the popup's listener receives the menu item's position as its own parameter,
	 * which hides the row position.
	 */
	private int selectedStopPosition;
	/**
	 * Read in onCreate, which runs before onCreateView, so distances are formatted in the unit
	 * currently stored in settings.
	 */
	private int mUnit;

	public ServiceStopsFragment() {

	}

	public static BaseFragment newInstance(Bundle args) {
		BaseFragment fragment = new ServiceStopsFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1 = imperial units, 0 = metric units
		mUnit = ConfigurationManager.getInstance(getActivity()).getBoolean(
				"SettingsUseImperialSystemChecked", false) ? 1
				: 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.service_stops_result, container,
				false);
		rootView.setBackgroundColor(Color.WHITE);

		stopsListView = (ListView) rootView
				.findViewById(R.id.service_stops_result_listView);

		arguments = this.getArguments();
		if (arguments != null) {
			searchString = arguments.getString("searchName");

			VirtualStopsList tempStopList;
			// A failed cast, or a failure while building the rows, is caught and printed, and the
			// list is left without an adapter.
			try {
				tempStopList = (VirtualStopsList) arguments
						.getSerializable("findStopsOnPublicServiceResult");
				stopList = tempStopList;
				getDataForAdapter(stopList);
				setAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		hasRefreshPossibility = false;

		return rootView;

	}

	@Override
	public void onStart() {
		super.onStart();
		// The title is the resource text followed by the service name from the arguments in
		// quotes.
		this.setActionBarTitle(this.getResources().getString(
				R.string.stops_for_service)
				+ " \"" + searchString + "\"");
		this.setCurrentFragmentTag(fragmentTag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedStopPosition = position;
		final MenuPopup popup = new MenuPopup(mContext, view,
				MenuPopup.TYPE.STOP_MENU);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the saved row position; the switch below uses the popup's menu position.
				VirtualStop tempStop = stopList.get(selectedStopPosition);

				switch (position) {
				case 0: // show on map

					Bundle map_args = new Bundle();
					map_args.putInt(MapFragment.KEYWORD_MARKER_TYPE, MapFragment.STOP_MARKER);
					map_args.putInt("stopId", tempStop.getStopId());
					map_args.putDouble("latitude",
							tempStop.getStopLatitude());
					map_args.putDouble("longitude",
							tempStop.getStopLongitude());

					switchToFragment(FRAGMENT_MAP, map_args);
					popup.dismiss();
					break;
				case 1: // departures

					Bundle dep_args = new Bundle();
					dep_args.putString("stopRefs",
							tempStop.getStopRef());
					dep_args.putString("stopName",
							tempStop.getStopName());

					switchToFragment(FRAGMENT_STOP_INFO, dep_args);
					popup.dismiss();

					break;
				case 2: // add to my stops
					saveStopInMyStops(tempStop);
					popup.dismiss();
					break;

				}

			}
		});
		popup.show();
	}

	private void getDataForAdapter(VirtualStopsList stops) {
		double lat, lon;
		// The current location is read once and reused for every stop in the loop.
		GPSHelper gpsHelper = GPSHelper.getInstance(mContext);
		lat = gpsHelper.getLatitude();
		lon = gpsHelper.getLongitude();

		stopNames = new ArrayList<String>();
		stopDistances = new ArrayList<String>();
		stopRefs = new ArrayList<String>();
		for (VirtualStop stop : stops) {
			stopNames.add(stop.getStopName());
			// Must run before the distance string is read, because that string comes from the
			// distance this call computes.
			stop.countDistanceFromCurrentLocation(lat, lon);

			stopDistances.add(stop.getStopDistanceAsStringWithUnit(mUnit));

			stopRefs.add(stop.getStopRef());

		}

	}

	private void setAdapter() {

		// The three arrays are parallel, so index i in each one describes the same stop.
		adapter = new SearchStopsResultAdapter(mContext,
				R.layout.search_stops_result_row,
				R.id.sr_stop_name_textView, stopNames.toArray(new String[stopNames.size()]),
				stopDistances.toArray(new String[stopDistances.size()]), stopRefs.toArray(new String[stopRefs.size()]));
		stopsListView.setAdapter(adapter);
		stopsListView.setOnItemClickListener(this);

	}

	private void saveStopInMyStops(VirtualStop virtualStop) {
		int tempStopId = virtualStop.getStopId();
		DBHelper dbHelper = DBHelper.getInstance(mContext);
		// Looks for an existing MyStops row with the same stopId. If one is found, an info dialog
		// is shown and nothing is inserted.
		Cursor cursor = dbHelper.getResultsFromSingleTable(
				"MyStops", new String[] { "stopId" },
				new String[] { String.valueOf(tempStopId) });
		if (cursor != null && cursor.getCount() > 0) {

			showInfoDialog(
					this.getResources().getString(R.string.stop_exists),
					this.getResources().getString(
							R.string.stop_is_already_in_my_stops));
			cursor.close();
		} else {
			// The cursor is closed on both branches before any further database work.
			if (cursor != null) cursor.close();
			ContentValues insertValues = new ContentValues();
			insertValues.put("stopName", virtualStop.getStopName());
			insertValues.put("stopRef", virtualStop.getStopRef());
			insertValues.put("stopId", tempStopId);
			// A new entry starts as an ordinary stop with no destination alert.
			insertValues.put("toHomeOrWork", MyStop.ORDINARY_STOP);
			insertValues.put("latitude",
					virtualStop.getStopLatitude());
			insertValues.put("longitude",
					virtualStop.getStopLongitude());
			insertValues.put("hasDestinationAlert", 0);

			dbHelper.insertValuesIntoTable("MyStops", insertValues);

			// After the insert, the My Stops screen is opened with the new stopId.
			Bundle bundle = new Bundle();
			bundle.putInt("stopId", tempStopId);
			switchToFragment(FRAGMENT_MY_STOPS, bundle);
		}
	}

	@Override
	public void refresh(boolean forceRefresh) {

	}

	@Override
	public String getFragmentTag() {
		return fragmentTag;
	}

}
