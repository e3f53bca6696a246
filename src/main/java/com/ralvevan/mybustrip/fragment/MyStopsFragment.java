/*
 * Shows the user's saved stops from the MyStops table as a list and lets each one be opened on the
 * map, viewed in detail, marked as the stop to home or to work, given a destination alert, or
 * deleted. Every change is written straight to the database, after which init reloads the list
 * from the table, so the database is the only lasting state. Stops are held in myStops and copied
 * into parallel arrays for the adapter, so a list position is also an index into myStops. A tap
 * stores that position, and the popup's handlers, including any confirmation dialog, later read
 * the stop at that index.
 */
package com.ralvevan.mybustrip.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.adapter.MyStopsAdapter;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.utils.DestinationAlertManager;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;
import com.ralvevan.mybustrip.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyStopsFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView myStopsListView = null;

	private String fragmentTag = "MyStopsFragment";
	/**
	 * Sort direction codes for sortStopsAlphabetically; nextSortOrder holds the one the next tap
	 * on the sort button will apply.
	 */
	public static final int Z_A_ORDER = 2;
	public static final int A_Z_ORDER = 1;
	/**
	 * Action codes for showConfirmationDialog and replaceStopInMyStops; they share values with the
	 * sort codes but are never compared with them.
	 */
	public static final int DELETE_STOP = 1;
	public static final int REPLACE_STOP_TO_HOME = 2;
	public static final int REPLACE_STOP_TO_WORK = 3;
	
	private MyStopsAdapter adapter;
	private List<MyStop> myStops = null;
	private String[] stopRefs;
	private String[] stopNames;
	private byte[] toHomeOrWork;
	private boolean[] hasDestinationAlerts;
	private DBHelper dbHelper = null;
	/**
	 * Index into myStops of the row last tapped; set in onItemClick and read by every popup and
	 * dialog action.
	 */
	private int selectedStopPosition;
	private int nextSortOrder;
	/**
	 * List index of the stop to highlight, found by prepareDataForAdapter; -1 means no highlight.
	 */
	private int toHighlight = -1;
	private int stopIdToHighlight = -1;
	/**
	 * Name of the stop that currently holds the home or work role, set just before a replace
	 * dialog so its message can name it.
	 */
	private String stopToReplace;
	private Bundle arguments;

	public MyStopsFragment() {
	}	
	
	/**
	 * Arguments are attached only when given; a "stopId" entry in them selects the stop to
	 * highlight when the view is built.
	 */
	public static BaseFragment newInstance(Bundle args){
		MyStopsFragment fragment = new MyStopsFragment();
    	if(args != null){
    		fragment.setArguments(args);
    	}
    	return fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Obtain an instance of the layout and set it
        rootView = inflater.inflate(R.layout.my_stops_screen_layout, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        myStopsListView = (ListView) rootView.findViewById(R.id.my_stops_listView);
        
		// Each new view starts with A-Z as the next sort, to match the icon that onStart shows.
		nextSortOrder = A_Z_ORDER;
		
		arguments = getArguments();
    	if(arguments != null){    		
    		// A Bundle returns 0 for a missing key, so arguments without "stopId" give 0 here, not
    		// -1.
    		stopIdToHighlight = arguments.getInt("stopId");
    	}
		
		//get the DB helper instance
		dbHelper = DBHelper.getInstance(mContext);
		
		// get my stops from DB
        init();

        hasRefreshPossibility = false;		
	
        return rootView;
    }
    
    
    /**
     * Rebuilds the list from the database; called after every change so the screen shows what is
     * stored.
     */
    private void init(){
		myStops = getMyStopsFromDB();
		
		if(myStops.size() > 0){
			// Uses MyStop's own ordering, which also settles the order of the adapter arrays built
			// next.
			Collections.sort(myStops);

			prepareDataForAdapter(myStops);

			adapter = null;

			// A highlight found in prepareDataForAdapter is passed to the adapter once, then both
			// markers are cleared so later reloads do not highlight again.
			if (toHighlight == -1) {
				adapter = new MyStopsAdapter(mContext, stopNames, stopRefs, toHomeOrWork, hasDestinationAlerts);
			} else {
				adapter = new MyStopsAdapter(mContext, stopNames, stopRefs, toHomeOrWork, hasDestinationAlerts,
						toHighlight);
				toHighlight = -1;
				stopIdToHighlight = -1;
			}

			myStopsListView.setAdapter(adapter);

			myStopsListView.setOnItemClickListener(this);

		} else {
			// With no stops the adapter is removed, so a list left over from before the last
			// delete is cleared.
			myStopsListView.setAdapter(null);
		}
	}    
    
    private void sortStopsAlphabetically(int sortOder){
    	if(myStops == null || myStops.size() <= 0){
    		return;
    	}
    	
    	Comparator<MyStop> sortOrderCompatator = new Comparator<MyStop>(){		
			@Override
			public int compare(MyStop t1, MyStop t2) {
				return t1.stopName.compareToIgnoreCase(t2.stopName);
			}
		};
		// For example, names "b", "A" and "c" become A, b, c in A-Z order and c, b, A in Z-A,
		// since case is ignored.
		if(sortOder == A_Z_ORDER){
			Collections.sort(myStops, sortOrderCompatator);
		} else {
			//z-a order
			Comparator reverse = Collections.reverseOrder(sortOrderCompatator);
			Collections.sort(myStops, reverse);
		}		
		
		Collections.sort(myStops);
		
		// The adapter is rebuilt without a highlight index, so sorting drops any highlight.
		prepareDataForAdapter(myStops);
		
		adapter = null;
		
		adapter = new MyStopsAdapter(mContext, stopNames, stopRefs, toHomeOrWork, hasDestinationAlerts);
		myStopsListView.setAdapter(adapter);
		myStopsListView.setOnItemClickListener(this);	
		
		
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	setActionBarTitle(getResources().getString(R.string.my_stops));
    	setActionBarTitleIcon(Constants.FONT_LOCATION);
    	setSortingButtonImage(Constants.FONT_A_Z_SORTING);
    	setSortingButtonVisibility(true);
    	setBackButtonVisible(true);  
    	setCurrentFragmentTag(fragmentTag);   
    	setShareButtonVisible(false);
    	setMenuButtonVisible(false);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// The sort button belongs to this screen only, so it is hidden when the fragment stops
    	// and shown again in onStart.
    	setSortingButtonVisibility(false);
    }
    
    /**
     * Toggles the direction on each call; after an A-Z sort the button shows the Z-A icon, and the
     * reverse, so the icon names the next sort.
     */
    public void sortMyStops() {
    	if(nextSortOrder == A_Z_ORDER){
    		//sort in a-z order
    		sortStopsAlphabetically(A_Z_ORDER);
    		nextSortOrder = Z_A_ORDER;
    		setSortingButtonImage(Constants.FONT_Z_A_SORTING);
    	} else {
    		//sort in z-a order
    		sortStopsAlphabetically(Z_A_ORDER);
    		nextSortOrder = A_Z_ORDER;
    		setSortingButtonImage(Constants.FONT_A_Z_SORTING);
    	}
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Kept in a field because the popup and dialog callbacks run later and need to know which
		// stop was tapped.
		selectedStopPosition = position;
		
		boolean hasDestinationAlert = myStops.get(position).hasDestinationAlert;
		
		final MenuPopup myStopPopupMenu;
		// The alert flag is passed so the popup can show the matching set or remove wording.
		myStopPopupMenu = new MenuPopup(mContext,view, hasDestinationAlert);
		myStopPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				// Popup rows map in order to map, info, to home, to work, destination alert and
				// delete; any other index does nothing.
				switch(position){
					case 0: 
						seeOnMap();					
						myStopPopupMenu.dismiss();							
						break;					
					case 1:
						seeStopInfo();
						myStopPopupMenu.dismiss();
						break;
					case 2:
						setAsBusToHome();
						myStopPopupMenu.dismiss();
						break;
					case 3:
						setAsBusToWork();
						myStopPopupMenu.dismiss();
						break;
					case 4:						
							setDestinationAlert();					
						myStopPopupMenu.dismiss();
						break;
					case 5:
						showConfirmationDialog(DELETE_STOP);
						myStopPopupMenu.dismiss();	
						break;
					default:
						break;
				}
			}			
		});	
		
		myStopPopupMenu.show();
	}
	
	@Override
	public void refresh(boolean forceRefresh) {
		Log.d(TAG,"refresh method called");
	}

	
	@Override
	public String getFragmentTag() {
		return this.fragmentTag;
	}
	
	
	/**
	 * Builds one MyStop per row of the whole table; a column the cursor lacks leaves that field at
	 * its default.
	 */
	private List<MyStop> getMyStopsFromDB(){
		List<MyStop> myStops = new ArrayList<MyStop>();
		
		Cursor cur = null;
		cur = dbHelper.getResultsFromSingleTable("MyStops");
		 		
		if(cur != null && cur.getCount() > 0){
				cur.moveToFirst();

				while(!cur.isAfterLast()){	
				
					MyStop stop = new MyStop();
					
					//get the stop name
					int columnPosition = cur.getColumnIndex("stopName");
					if(columnPosition >= 0){
						stop.stopName = cur.getString(columnPosition);
					}					
					
					//get the stop ref
					columnPosition = cur.getColumnIndex("stopRef");
					if(columnPosition >= 0){
						stop.stopRef = cur.getString(columnPosition);
					}		
					
					//get the stop id
					columnPosition = cur.getColumnIndex("stopId");
					if(columnPosition >= 0){
						stop.stopId = cur.getInt(columnPosition);
					}	
					
					//get the toHomeOrWork flag
					columnPosition = cur.getColumnIndex("toHomeOrWork");
					if(columnPosition >= 0){
						// The flag is read as a short and narrowed to a byte for the adapter's
						// byte array.
						stop.isToHomeOrWork = (byte) cur.getShort(columnPosition);
					}	
					
					//get the stop latitude
					columnPosition = cur.getColumnIndex("latitude");
					if(columnPosition >= 0){
						stop.latitude = cur.getDouble(columnPosition);
					}	
					
					//get the stop longitude
					columnPosition = cur.getColumnIndex("longitude");
					if(columnPosition >= 0){
						stop.longitude = cur.getDouble(columnPosition);
					}	
					
					// get the destination alert flag
					columnPosition = cur.getColumnIndex("hasDestinationAlert");
					if(columnPosition >= 0){
						// Any non-zero stored value counts as an alert.
						stop.hasDestinationAlert = cur.getInt(columnPosition) != 0;
					}	
					
					myStops.add(stop);
					
					cur.moveToNext();
				}//end while
		} else {
			// An empty table or a null cursor shows a toast and yields an empty list rather than
			// null.
			Utils.showToast(mContext, "No stops here yet", Toast.LENGTH_LONG);
		}
		
		
		// Closed on both paths, after the rows have been copied into MyStop objects.
		if(cur != null){
			cur.close();
		}
		
		
		return myStops;
	}
	
	/**
	 * Fills four arrays whose index i matches myStops.get(i), the form the adapter takes.
	 */
	private void prepareDataForAdapter(List<MyStop> myStops){
		stopNames = new String[myStops.size()];
		stopRefs = new String[myStops.size()];
		toHomeOrWork = new byte[myStops.size()];
		hasDestinationAlerts = new boolean[myStops.size()];
		
		// check if there is a stop Id to highlight
		// and find it's position
		if (stopIdToHighlight == -1) {
			for (int i = 0; i < myStops.size(); i++) {
				MyStop stop = myStops.get(i);
				stopNames[i] = stop.stopName;
				stopRefs[i] = stop.stopRef;
				toHomeOrWork[i] = stop.isToHomeOrWork;
				hasDestinationAlerts[i] = stop.hasDestinationAlert;
			}
		} else {

			// If several stops share the id, the last match wins; with no match toHighlight is
			// left as it was.
			for (int i = 0; i < myStops.size(); i++) {
				MyStop stop = myStops.get(i);
				stopNames[i] = stop.stopName;
				stopRefs[i] = stop.stopRef;
				toHomeOrWork[i] = stop.isToHomeOrWork;
				hasDestinationAlerts[i] = stop.hasDestinationAlert;
				if (stop.stopId == stopIdToHighlight)
					toHighlight = i;
			}
		}
	}
	 
	private void showConfirmationDialog(final int mAction){
		
		// The stop is fixed when the dialog opens, so the confirm button acts on it even if the
		// list is reloaded in between.
		final MyStop selectedStop = myStops.get(selectedStopPosition);
		
		String title = null;
		String message = null;
		String positiveButtonText = null;
		
		switch(mAction){
			case DELETE_STOP:	
				title = mContext.getString(R.string.my_stops_delete_stop_title);
				message = String.format(mContext.getString(R.string.my_stops_delete_stop_message), selectedStop.stopName);
				positiveButtonText = mContext.getString(R.string.delete);
				break;
			case REPLACE_STOP_TO_HOME:
			case REPLACE_STOP_TO_WORK:
				// The home label comes from resources, while the work label is a fixed string.
				String homeOrWork = mAction == REPLACE_STOP_TO_HOME ? getResources().getString(R.string.to_home) : "To Work";
				title = mContext.getString(R.string.my_stops_replace_stop_title) + " " + homeOrWork;
				message = String.format(mContext.getString(R.string.my_stops_replace_stop_message), stopToReplace);
				message += " " + String.format(mContext.getString(R.string.replace_with_stop), selectedStop.stopName);
				positiveButtonText = mContext.getString(R.string.replace);
				break;
		}
				
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.HoloThemeDialog);

		Spanned titleText;
		// From API 24 fromHtml takes a mode flag; older versions use the one-argument form.
		if(Build.VERSION.SDK_INT >= 24) {
			titleText = Html.fromHtml("<font color='#34b5e5'>" + title + " " +"</font>", Html.FROM_HTML_MODE_LEGACY);
		}else {
			titleText = Html.fromHtml("<font color='#34b5e5'>" + title + " " +"</font>");
		}

		builder.setTitle(titleText)
		       .setMessage(message)
		       .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {			           
		           public void onClick(DialogInterface dialog, int id) {
		        	   if(mAction == DELETE_STOP){
		        		   deleteStopFromMyStops(selectedStop.stopId);
		        	   } else {
		        		   replaceStopInMyStops(mAction, selectedStop.stopId);
		        	   }
		           }
		       })
		       .setNegativeButton(mContext.getString(R.string.cancel), null);
		
		// Create and show the dialog
		AlertDialog dialog = builder.create();
		dialog.show();
		// The window size is set after show, widening the dialog to the screen width with the
		// height fitted to its content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}
	
	private void deleteStopFromMyStops(int stopId){
				
		// Deletes by stopId; the toast only appears when exactly one row was removed, but the list
		// is reloaded either way.
		int rowsAffected = dbHelper.deleteValuesFromTable("MyStops", new String[]{"stopId"}, 
				new String[]{String.valueOf(stopId)}, null);
		if(rowsAffected == 1){
			Utils.showToast(mContext, mContext.getString(R.string.my_stops_stop_deleted), Toast.LENGTH_LONG);
		}
		// A deleted stop no longer alerts.
		DestinationAlertManager.getInstance(requireActivity().getApplication(), false).updateListOfStops();
		
		//update the stops list
		init();
	}
	
	/**
	 * Clears the home or work role from whichever stop holds it, then gives it to the chosen stop,
	 * so at most one stop keeps each role.
	 */
	private void replaceStopInMyStops(int mAction, int stopId){
		int homeOrWorkType = mAction == REPLACE_STOP_TO_HOME ? MyStop.STOP_TO_HOME : MyStop.STOP_TO_WORK;
		
		ContentValues values = new ContentValues();
		values.put("toHomeOrWork", MyStop.ORDINARY_STOP);		
		// For example, with a to-work action this sets every row whose toHomeOrWork equals
		// STOP_TO_WORK back to ORDINARY_STOP.
		dbHelper.updateRow("MyStops", values, "toHomeOrWork" + "=" + String.valueOf(homeOrWorkType), null);
		
		ContentValues newValues = new ContentValues();
		newValues.put("toHomeOrWork", homeOrWorkType);
		long rowsAffected = dbHelper.updateRow("MyStops", newValues, "stopId" + "=" + String.valueOf(stopId), null);
		
		// Counts only the rows changed by the second update, on the chosen stop.
		if(rowsAffected == 1){
			Utils.showToast(mContext, mContext.getString(R.string.my_stops_stop_replaced), Toast.LENGTH_LONG);
		}
		
		//re-initialise the layout to reflect the changes done
		init();
	}
	
	/**
	 * Toggles the alert: a stop that has one is stored as 0 and a stop without one as 1.
	 */
	private void setDestinationAlert(){
		// 0 - no alert, 1 - destination alert is set
		int destinationAlert = myStops.get(selectedStopPosition).hasDestinationAlert ? 0 : 1;
		String stopId = String.valueOf(myStops.get(selectedStopPosition).stopId);
		
		ContentValues newValues = new ContentValues();
		newValues.put("hasDestinationAlert", destinationAlert);
		dbHelper.updateRow("MyStops", newValues, "stopId" + "=" + stopId, null);
		
		// The alert manager and the list are both refreshed so they match the new flag.
		DestinationAlertManager.getInstance(requireActivity().getApplication(), false).updateListOfStops();
		
		//refresh the layout to reflect the changes done
		init();

		// GPS use is stopped and started again after the alert list changes.
		GPSHelper.getInstance(mContext).stopUsingGPS();
		startGPS();
	}	

	/**
	 * If no stop holds the to-work role, the chosen stop gets it at once; if another stop holds
	 * it, a replace dialog asks first; if the chosen stop already holds it, nothing changes.
	 */
	private void setAsBusToWork(){
		// check whether another stop is already set as "To Work"
		// if so, ask the user to confirm replacing it
		Cursor cursor = dbHelper.getResultsFromSingleTable("MyStops", new String[] {"toHomeOrWork"}, new String[] {String.valueOf(MyStop.STOP_TO_WORK)});

		if(cursor != null && cursor.getCount() > 0){
			//there is already a stop set to work					
			cursor.moveToFirst();
			// Read by fixed position: column 3 is taken as the stop id and column 1 as the stop
			// name.
			int stopIdOfCurrentWorkStop = cursor.getInt(3); // stopId
			if(stopIdOfCurrentWorkStop != myStops.get(selectedStopPosition).stopId){
				// if it's not the stop that we want to set as bus to work stop
				// show choice menu
				stopToReplace = cursor.getString(1); // stopName
				showConfirmationDialog(REPLACE_STOP_TO_WORK);
			}
		} else {
			//set the  stop to work
			ContentValues newValues = new ContentValues();
			newValues.put("toHomeOrWork", MyStop.STOP_TO_WORK);
			dbHelper.updateRow("MyStops", newValues, "stopId" + "=" + String.valueOf(myStops.get(selectedStopPosition).stopId), null);

		}
		if(cursor != null) {
			cursor.close();
		}

		// refresh the layout to reflect the changes done
		init();

	}
	
	/**
	 * Same flow as setAsBusToWork for the to-home role, but columns are found by name; if the
	 * stopId column is missing, nothing is done.
	 */
	private void setAsBusToHome(){
		// check whether another stop is already set as "To Home"
		// if so, ask the user to confirm replacing it
		Cursor cursor = dbHelper.getResultsFromSingleTable("MyStops", new String[] {"toHomeOrWork"}, new String[] {String.valueOf(MyStop.STOP_TO_HOME)});

		if(cursor != null && cursor.getCount() > 0){
			//there is already a stop set to home
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("stopId");
			if(columnIndex >= 0){
				int stopIdOfCurrentHomeStop = cursor.getInt(columnIndex); // stopId
				if(stopIdOfCurrentHomeStop != myStops.get(selectedStopPosition).stopId){
					// if it's not the stop that we want to set as bus to home stop
					// show choice menu
					columnIndex = cursor.getColumnIndex("stopName");
					if(columnIndex >= 0){
						stopToReplace = cursor.getString(columnIndex); // stopName
					}
					// If the stopName column is missing, stopToReplace keeps any earlier value in
					// the message.
					showConfirmationDialog(REPLACE_STOP_TO_HOME);
				}
			}
		} else {
			//set the  stop to home
			ContentValues newValues = new ContentValues();
			newValues.put("toHomeOrWork", MyStop.STOP_TO_HOME);
			dbHelper.updateRow("MyStops", newValues, "stopId" + "=" + String.valueOf(myStops.get(selectedStopPosition).stopId), null);

		}
		if(cursor != null){
			cursor.close();
		}

		// refresh the layout to reflect the changes done
		init();

	}	
	
	/**
	 * Passes the stop reference under the key "stopRefs" together with the name to the stop info
	 * screen.
	 */
	private void seeStopInfo(){
		MyStop stop = myStops.get(selectedStopPosition);
		Bundle args = new Bundle();
		args.putString("stopRefs", stop.stopRef);
		args.putString("stopName", stop.stopName);
		switchToFragment(FRAGMENT_STOP_INFO, args);
	}
	
	/**
	 * Sends the stop's id and coordinates, marked as a stop marker, so the map can place and
	 * identify it.
	 */
	private void seeOnMap(){
		MyStop stop = myStops.get(selectedStopPosition) ;
		Bundle args = new Bundle();
		args.putInt(MapFragment.KEYWORD_MARKER_TYPE, MapFragment.STOP_MARKER);
		args.putInt("stopId", stop.stopId);
		args.putDouble("latitude", stop.latitude);
		args.putDouble("longitude", stop.longitude);
		
		switchToFragment(FRAGMENT_MAP, args);
	}
	
}
