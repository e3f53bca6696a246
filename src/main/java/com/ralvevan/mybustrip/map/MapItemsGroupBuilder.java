package com.ralvevan.mybustrip.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.StopDetails;
import com.ralvevan.mybustrip.model.StopDetailsList;
import com.ralvevan.mybustrip.model.StopRealtime;
import com.ralvevan.mybustrip.model.VehicleRealtime;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;
import com.ralvevan.mybustrip.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains various methods to format data for map
 * 
 */
public class MapItemsGroupBuilder {

	/**
	 * Tag passed to Log.e so colour parsing failures can be filtered.
	 */
	private static final String TAG = "MapItemsGroupBuilder";
	ConfigurationManager mConfigurationManager;
	
	MarkerOptions highlightedStopMarkerOptions;
	VirtualStop highlightedVirtualStop;
	/**
	 * Reused across stops and cleared per stop that has arrivals; it only holds the current stop's
	 * destinations.
	 */
	List<String> destinations = new ArrayList<String>();
	/**
	 * Shared between loop iterations; it is replaced only after a stop with a location gets a
	 * marker, so a stop with arrivals but no location leaves its destinations in the builder and
	 * they prefix the next stop's snippet.
	 */
	StringBuilder sBuilder = new StringBuilder("");
	
	private HashMap<Integer, String> mOperatorIdAndVehicleIconColoursMap;
	
	/**
	 * Constructor for the class
	 */
	public MapItemsGroupBuilder() {
		super();
	}

	/**
	 * Adds stops to Google map, optionally highlighting one of them
	 * @param googleMap
	 * @param pStopList list of stops to add
	 * @param stopIdToHighlight stop id to highlight, 0 for no highlighting
	 * @param context
	 * @param stopRefToHighlight stop reference to highlight, used instead of the id when not null
	 * @return map of serialisable objects
	 */
	public Map<Marker, Serializable> addStopsToMap(GoogleMap googleMap, List<VirtualStop> pStopList, int stopIdToHighlight, Context context, String stopRefToHighlight) {
		// get current GPS location
		GPSHelper gpsHelper = GPSHelper.getInstance(context);
		// Resolved lazily because the constructor takes no Context.
		if (mConfigurationManager == null)
			mConfigurationManager = ConfigurationManager.getInstance(context);
		double currentLatitude = gpsHelper.getLatitude();
		double currentLongitude = gpsHelper.getLongitude();
		final Map<Marker, Serializable> currentStopMarkersMap = new HashMap<Marker, Serializable>();
		// obtain unit (metric or imperial) preference
		int unit = mConfigurationManager.getBoolean("SettingsUseImperialSystemChecked", false) ? 1 : 0;
		// A stop highlighted by an earlier call is not carried into this one.
		highlightedStopMarkerOptions = null;
		highlightedVirtualStop = null;
		// take each stop and add it to map
		for (VirtualStop virtualStop : pStopList) {
			// getting stop arrivals HERE
			if (virtualStop.stopArrivals != null && virtualStop.stopArrivals.size() > 0) {
				// Cleared so only this stop's arrivals are collected.
				destinations.clear();
				// then adding to the strings builder
				for (StopRealtime stopRealtime : virtualStop.stopArrivals) {
					destinations.add(stopRealtime.destination);
				}
				// HashSet drops repeated destinations, but its iteration order is unspecified, so
				// the snippet order can differ from the arrival order.
				Set<String> uniqueDestinations = new HashSet<String>();
				for (String cur : destinations)
				{
				    uniqueDestinations.add(cur);
				}
				String[] uniqueDestinationsArray = uniqueDestinations.toArray(new String[uniqueDestinations.size()]);
				// Joins with ", " between entries and none after the last; for {"A","B"} the text
				// is "A, B".
				for (int i = 0; i < uniqueDestinationsArray.length; i++)
				{
					if (i < (uniqueDestinationsArray.length - 1))
						sBuilder.append(uniqueDestinationsArray[i] + ", ");
					else
						sBuilder.append(uniqueDestinationsArray[i]);
				}
			}
			// Stops without a location get no marker and are left out of the returned map.
			if (virtualStop.getStopLocation() != null) {
				float distanceFromCurrentLocation = GPSHelper.getDistance(currentLatitude, currentLongitude, virtualStop.getStopLatitude(), virtualStop.getStopLongitude());
				virtualStop.setStopDistanceFromCurrentLocation(distanceFromCurrentLocation);
				String distanceWithUnit = virtualStop.getStopDistanceAsStringWithUnit(unit);
				MarkerOptions markerOptions = new MarkerOptions()
								.position(virtualStop.getStopLocation())
								.title(virtualStop.getStopName() + " (" + distanceWithUnit + ")")
								.snippet(sBuilder.toString());
				// With 0 as the id, nothing is highlighted even when stopRefToHighlight is given.
				if (stopIdToHighlight == 0) {
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));
					currentStopMarkersMap.put(googleMap.addMarker(markerOptions), virtualStop);
				} else {
					// A non-null reference takes priority over the id; the id then only has to be
					// non-zero.
					if (stopRefToHighlight == null) {
						if (virtualStop.getStopId() == stopIdToHighlight) {
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_brown));
							// The highlighted marker is held back rather than added here; if
							// several stops match, only the last one is kept.
							highlightedStopMarkerOptions = markerOptions;
							highlightedVirtualStop = virtualStop;
						} else {
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));
							currentStopMarkersMap.put(googleMap.addMarker(markerOptions), virtualStop);
						}
					} else {
						// Throws if a stop's reference is null while a reference is being matched.
						if (virtualStop.getStopRef().equalsIgnoreCase(stopRefToHighlight)) {
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_brown));
							highlightedStopMarkerOptions = markerOptions;
							highlightedVirtualStop = virtualStop;
						} else {
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));
							currentStopMarkersMap.put(googleMap.addMarker(markerOptions), virtualStop);
						}
					}
				}
			}
			// A fresh builder keeps this stop's destinations out of the next stop's snippet.
			sBuilder = null;
			sBuilder = new StringBuilder("");
		}
		// the highlighted stop is added last, so it is placed above the other markers
		if (stopIdToHighlight != 0 && highlightedStopMarkerOptions != null) {
			currentStopMarkersMap.put(googleMap.addMarker(highlightedStopMarkerOptions), highlightedVirtualStop);
			Log.v("added highlighted stop " + highlightedVirtualStop.getStopName());
		}
		// return results
		return currentStopMarkersMap;
	}

	/**
	 * Adds buses to Google map
	 * 
	 * @param googleMap
	 * @param vehicleRealtimeList list of VehicleRealtime
	 * @param c
	 * @return map of serialisable objects
	 */
	public Map<Marker, Serializable> addBusesToMap(GoogleMap googleMap, List<VehicleRealtime> vehicleRealtimeList, Context c) {
		final Map<Marker, Serializable> currentVehicleMarkersMap = new HashMap<Marker, Serializable>();
		if (mConfigurationManager == null)
			mConfigurationManager = ConfigurationManager.getInstance(c);
		// get colours
		getOperatorColoursConfiguration();
		// cache of coloured bus icons per operator id
		final HashMap<Integer, Bitmap> opIdIconMap = new HashMap<Integer, Bitmap>();
		for (VehicleRealtime vehicleRealtime : vehicleRealtimeList) {
			if (vehicleRealtime.getVehicleLocation() != null) {
				int operatorId = vehicleRealtime.vehicleOperatorId;
				Bitmap busIcon = null;
				if (opIdIconMap.containsKey(operatorId)) {
					busIcon = opIdIconMap.get(operatorId);
				} else {
					// Gray is used when no colour is configured or the configured colour fails to
					// parse.
					int seekColour = Color.GRAY;
					// check if we actually have a colour in Configuration
					if (mOperatorIdAndVehicleIconColoursMap.containsKey(operatorId)) {
						try {
							seekColour = Color.parseColor(mOperatorIdAndVehicleIconColoursMap.get(operatorId));
						} catch (IllegalArgumentException e) {
							Log.e(TAG, e.getMessage() + " (" + mOperatorIdAndVehicleIconColoursMap.get(operatorId) + ")");
						}
					} else {
						// just in case, try default bus icon colour from configuration settings file
						if (mOperatorIdAndVehicleIconColoursMap.containsKey(0)) {
							try {
								seekColour = Color.parseColor(mOperatorIdAndVehicleIconColoursMap.get(0));
							} catch (IllegalArgumentException e2) {
								Log.e(TAG, e2.getMessage() + " (" + mOperatorIdAndVehicleIconColoursMap.get(0) + ")");
							}
						}
					}
					busIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_directions_bus_white_24dp_1);
					// Decoded resources may be immutable, and setPixels needs a mutable ARGB_8888
					// copy.
					busIcon = busIcon.copy(Bitmap.Config.ARGB_8888, true);
					int[] allpixels = new int[busIcon.getHeight()*busIcon.getWidth()];
					busIcon.getPixels(allpixels, 0, busIcon.getWidth(), 0, 0, busIcon.getWidth(), busIcon.getHeight());
					for(int i = 0; i < allpixels.length; i++) {
					    // Only exactly opaque black pixels are replaced; anti-aliased edge pixels
					    // keep their original colour.
					    if(allpixels[i] == Color.BLACK) {
					        allpixels[i] = seekColour;
					    }
					}
					busIcon.setPixels(allpixels, 0, busIcon.getWidth(), 0, 0, busIcon.getWidth(), busIcon.getHeight());
					opIdIconMap.put(operatorId, busIcon);
				}
				Marker busMarker = googleMap.addMarker(new MarkerOptions()
						  				.position(vehicleRealtime.getVehicleLocation())
						  				.anchor(0.5f, 0.5f)
						  				.title(vehicleRealtime.getVehicleOperatorName())
						  				.icon(BitmapDescriptorFactory.fromBitmap(busIcon))
						  				.snippet(c.getResources().getString(R.string.service) + " " + 
						  						 vehicleRealtime.getVehiclePublicServiceCode() + " " +
						  						 c.getResources().getString(R.string.to) + " " + vehicleRealtime.getVehicleDestination()));
				currentVehicleMarkersMap.put(busMarker, vehicleRealtime);
			}
		}
		return currentVehicleMarkersMap;
	}

	/**
	 * Adds stops to Google map
	 * 
	 * @param googleMap
	 * @param pStopDetailsList list of StopDetails
	 * @param c
	 * @return map of serialisable objects
	 */
	public Map<Marker, Serializable> addStopsToMap(GoogleMap googleMap, StopDetailsList pStopDetailsList, Context c) {
		// get current GPS location
		GPSHelper gpsHelper = GPSHelper.getInstance(c);
		if (mConfigurationManager == null)
			mConfigurationManager = ConfigurationManager.getInstance(c);
		double currentLatitude = gpsHelper.getLatitude();
		double currentLongitude = gpsHelper.getLongitude();
		final Map<Marker, Serializable> currentStopMarkersMap = new HashMap<Marker, Serializable>();
		// obtain unit (metric or imperial) preference
		int unit = mConfigurationManager.getBoolean("SettingsUseImperialSystemChecked", false) ? 1 : 0;
		// Unlike the VirtualStop overload, every stop gets a marker, and no highlighting or
		// snippet is applied.
		for (StopDetails stopDetails : pStopDetailsList) {
			double stopLatitude = stopDetails.latitude;
			double stopLongitude = stopDetails.longitude;
			// count distance from current location
			float distanceFromCurrentLocation = GPSHelper.getDistance(currentLatitude, currentLongitude, stopLatitude, stopLongitude);
			String distanceWithUnit = Utils.convertDistanceToStringWithUnit(distanceFromCurrentLocation, unit);
			MarkerOptions markerOptions = new MarkerOptions()
							.position(new LatLng(stopLatitude, stopLongitude))
							.title(stopDetails.stopName + " (" + distanceWithUnit + ")")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));
			currentStopMarkersMap.put(googleMap.addMarker(markerOptions), stopDetails);
		}
		// return results
		return currentStopMarkersMap;
	}

	/**
	 * Gets operator colours for buses from configurations
	 */
	private void getOperatorColoursConfiguration() {
		// Parses text such as "0=#808080, 12=#FF0000" into operator id -> colour string; the
		// colour is validated only when used.
		mOperatorIdAndVehicleIconColoursMap = new HashMap<Integer, String>();
		String vehicleOperatorIconColours = mConfigurationManager.getString("OpVehIconColour", "");
		if (!TextUtils.isEmpty(vehicleOperatorIconColours)) {
			String[] opsColours = vehicleOperatorIconColours.split(",");
			if (opsColours.length > 0) {
				for (String str : opsColours) { 
					// Entries that do not split into exactly two parts are skipped quietly; a
					// non-numeric id is logged and skipped.
					String[] strIdAndCl = str.trim().split("=");
					if (strIdAndCl.length == 2) {
						try {
							int opId = Integer.parseInt(strIdAndCl[0]); 
							mOperatorIdAndVehicleIconColoursMap.put(opId, strIdAndCl[1]);
						} catch (NumberFormatException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Calculates contrast colour (black or white)
	 * 
	 * @param color to get contrast
	 * @return black if luminance is below 0.5, white otherwise
	 */
	@SuppressWarnings("unused")
	private int getContrastColor(int color) {
	    // Threshold is at mid luminance: a colour with luminance 0.3 gives BLACK.
	    return luminance(color) < 0.5 ? Color.BLACK : Color.WHITE;
	}

	/**
	 * Calculates relative luminance of the colour.
	 * 
	 * @param color
	 * @return 0 <= x <= 1.
	 *         0 for darkest black and
	 *         1.0 for lightest white
	 */
	private float luminance(int color) {
	    // Normalize RGB values to 0-1 range.
	    final double redLum = Color.red(color) / 255.0;
	    final double greenLum = Color.green(color) / 255.0;
	    final double blueLum = Color.blue(color) / 255.0;
	    // Gamma correction.
	    final double redGamma = redLum < 0.03928 ? redLum / 12.92 : Math.pow((redLum + 0.055) / 1.055, 2.4);
	    final double greenGamma = greenLum < 0.03928 ? greenLum / 12.92 : Math.pow((greenLum + 0.055) / 1.055, 2.4);
	    final double blueGamma = blueLum < 0.03928 ? blueLum / 12.92 : Math.pow((blueLum + 0.055) / 1.055, 2.4);
	    // Rec. 709 weights; pure white gives 1.0 and pure black gives 0.
	    return (float) (0.2126 * redGamma + 0.7152 * greenGamma + 0.0722 * blueGamma);
	}

}
