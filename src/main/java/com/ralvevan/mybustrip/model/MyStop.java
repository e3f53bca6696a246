package com.ralvevan.mybustrip.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Class represents information about the stop which is considered as ordinary, going to home or going to work
 * 
 */
public class MyStop implements Comparable<MyStop>{

	public static final String STOP_ID = "stopId"; 
	
	/**
	 * Ordinary stop, for search
	 */
	public static final byte ORDINARY_STOP = 0;
	/**
	 * Stop to work
	 */
	public static final byte STOP_TO_WORK = 1;
	/**
	 * Stop to home
	 */
	public static final byte STOP_TO_HOME = 2;
	/**
	 * Stop name
	 */
	public String stopName;
	/**
	 * Stop id
	 */
	public int stopId;
	/**
	 * Stop reference
	 */
	public String stopRef;
	/**
	 * Stop latitude
	 */
	public double latitude;
	/**
	 * Stop longitude
	 */
	public double longitude;
	/**
	 * Stop location as LatLng
	 */
	public LatLng location;
	/**
	 * If stop is considered as home or as stop to work
	 */
	public byte isToHomeOrWork;
	/**
	 * Has destination alert?
	 */
	public boolean hasDestinationAlert;
	
	/**
	 * 
	 * @return LatLng location
	 */
	public LatLng getLocation() {
		// Built from the latitude and longitude fields each time; the location field is not read
		// here.
		return new LatLng(this.latitude, this.longitude);
	}
	
	/**
	 * Compares two stops by "home" or "work" content
	 */
	@Override
	public int compareTo(MyStop another) {
		// Reversed order: higher values sort first, so home (2) comes before work (1) and ordinary
		// (0) stops come last.
		if (this.isToHomeOrWork < another.isToHomeOrWork) {
			return 1;
		} else if (this.isToHomeOrWork > another.isToHomeOrWork) {
			return -1;
		} else {
			return 0;
		}
		
	}
	
}
