/*
 * Represents a stop built from a ksoap2 SoapObject, holding its coordinates, identifiers, status,
 * times and a nested list of arrivals. The SOAP constructor copies each known property that is
 * present, either parsing SoapPrimitive text or taking boxed values directly, and builds a
 * StopRealtimesList from the StopArrivals element. A second constructor, and
 * countDistanceFromCurrentLocation, store a distance from a given position computed by GPSHelper.
 * That stored distance drives compareTo, so sorting stops orders them by it, smallest first. It
 * also decides which distance getStopDistanceAsStringWithUnit formats. The public string constants
 * only name keys; nothing in this class reads them.
 */
package com.ralvevan.mybustrip.model;

import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VirtualStop implements Serializable, Comparable<VirtualStop> {

	/**
	 * Fixed version number for Java serialization; changing it breaks deserialization of instances
	 * stored under the old value.
	 */
	private static final long serialVersionUID = 8684194737872312210L;	
	/**
	 * Stays 0.0 when the reply lacks StopLatitude, and distance calculations then measure from
	 * that value.
	 */
	private double stopLatitude;
	private double stopLongitude;
	private int stopId;
	private String stopName;
	/**
	 * Kept as text, while stopId is parsed to an int.
	 */
	private String stopRef;
	
	/**
	 * -1 is a sentinel meaning no distance has been computed yet. In that state,
	 * getStopDistanceAsStringWithUnit falls back to stopDistance, and compareTo places the stop
	 * before any stop with a larger stored value.
	 */
	private float stopDistanceFromCurrentLocation = -1;
	
	/**
	 * Distance from user location
	 */
	public double stopDistance;
	
	/**
	 * Stop bay name
	 */
	public String bayName;
	
	/**
	 * Stop status
	 */
	public String status;
	
	/**
	 * All stop realtimes
	 */
	public StopRealtimesList stopArrivals;
	
	/**
	 * Flag that indicates if a stop has been cancelled
	 */
	public boolean stopCancelled;
	
	/**
	 * Stop pac
	 */
	public String stopPAC;
	
	/**
	 * Stop predicted time	 
	 */
	public String stopPredictedTime;
	
	
	/**
	 * Stop scheduled time
	 */
	public String stopScheduledTime;
	
	/**
	 * Stop SSI
	 */
	public int stopSsi;
	

	/**
	 * Poi search parameter
	 */
	public static final String KEYWORD_POI_SEARCH = "poi_search";
	/**
	 * Distance search parameter
	 */
	public static final String KEYWORD_DISTANCE = "distance";
	/**
	 * Virtual stop search parameter
	 */
	public static final String KEYWORD_VIRTUAL_STOP = "virtual_stop";
	/**
	 * Stop name search parameter
	 */
	public static final String KEYWORD_STOP_NAME = "stopName";
	/**
	 * Stops near point search parameter
	 */
	public static final String KEYWORD_STOPS_NEAR_POINT = "stops_near_point";	
	/**
	 * Post code search parameter
	 */
	public static final String KEYWORD_POST_CODE = "post_code";
	
	/**
	 * Key names only; no code in this class uses them.
	 */
	public static final String STOP_LATITUDE = "latitude";
	public static final String STOP_LONGITUDE = "longitude";
	public static final String STOP_ID = "stopId";
	public static final String STOP_REF = "stopRef";

	public VirtualStop() {}

	/**
	 * With a null argument it returns immediately, so all fields keep their defaults and
	 * stopDistanceFromCurrentLocation stays -1. A missing property leaves its field untouched. A
	 * non-numeric value in a numeric property throws NumberFormatException out of the constructor.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public VirtualStop(SoapObject soStop){
		if(soStop == null)
			return;
		
		if(soStop.hasProperty("StopLatitude")){
			Object anyType = soStop.getProperty("StopLatitude");
			// The exact class match parses only a SoapPrimitive itself from text;
			// Double.parseDouble turns "55.95" into 55.95. Any other boxed Number is widened with
			// doubleValue.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopLatitude=Double.parseDouble(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.stopLatitude = ((Number) anyType).doubleValue();
				
			
		}
		
		// Same parsing as StopLatitude; both coordinates feed GPSHelper and getStopLocation.
		if(soStop.hasProperty("StopLongitude")){
			Object anyType = soStop.getProperty("StopLongitude");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopLongitude=Double.parseDouble(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.stopLongitude = ((Number) anyType).doubleValue();
			
		}
		
		if(soStop.hasProperty("StopName")){
			Object anyType = soStop.getProperty("StopName");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopName=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.stopName = (String) anyType;
			
		}
		
		if(soStop.hasProperty("StopRef")){
			Object anyType = soStop.getProperty("StopRef");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopRef=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.stopRef = (String) anyType;
			
		}
		
		if(soStop.hasProperty("StopId")){
			Object anyType = soStop.getProperty("StopId");
			// Integer.parseInt accepts only whole decimal text, so "12.0" throws, while a boxed
			// Number is narrowed by intValue.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopId=Integer.parseInt(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.stopId = ((Number) anyType).intValue();
				
		}
		
		// StopDistance is the distance supplied in the reply. It is kept separate from the locally
		// computed stopDistanceFromCurrentLocation and is used only as the display fallback.
		if(soStop.hasProperty("StopDistance")){
			Object anyType = soStop.getProperty("StopDistance");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopDistance = Double.parseDouble(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.stopDistance = ((Number) anyType).doubleValue();
			
		}
		
		if(soStop.hasProperty("BayName")){
			Object anyType = soStop.getProperty("BayName");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.bayName=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.bayName = (String) anyType;
			
		}
		
		if(soStop.hasProperty("Status")){
			Object anyType = soStop.getProperty("Status");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.status=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.status = (String) anyType;
			
		}
		
		if(soStop.hasProperty("StopArrivals")){
			// The value is cast directly to SoapObject, with no SoapPrimitive branch and no type
			// check, so any other value type raises ClassCastException here.
			SoapObject soArrivalsList = (SoapObject) soStop.getProperty("StopArrivals");
			this.stopArrivals=new StopRealtimesList(soArrivalsList);
		}
		
		if(soStop.hasProperty("StopCancelled")){
			Object anyType = soStop.getProperty("StopCancelled");
			// Boolean.parseBoolean yields true only for "true" in any letter case; every other
			// text gives false.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopCancelled=Boolean.parseBoolean(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Boolean)
					this.stopCancelled = (Boolean) anyType;
			
		}
		
		if(soStop.hasProperty("StopPAC")){
			Object anyType = soStop.getProperty("StopPAC");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopPAC=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.stopPAC = (String) anyType;
			
		}
		
		if(soStop.hasProperty("StopPredictedTime")){
			Object anyType = soStop.getProperty("StopPredictedTime");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopPredictedTime=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.stopPredictedTime = (String) anyType;
			
		}
		
		if(soStop.hasProperty("StopScheduledTime")){
			Object anyType = soStop.getProperty("StopScheduledTime");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopScheduledTime=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.stopScheduledTime = (String) anyType;
			
		}
		
		if(soStop.hasProperty("StopSsi")){
			Object anyType = soStop.getProperty("StopSsi");
			// Last property read; as with stopId, a boxed Number is narrowed by intValue.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.stopSsi=Integer.parseInt(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.stopSsi = ((Number) anyType).intValue();
				
		}
	}
	
	/**
	 * Delegates to the SOAP constructor first, which Java requires, so the coordinates are filled
	 * before GPSHelper measures from the given position. If the reply had no coordinates, the
	 * measurement uses 0.0, 0.0 for the stop.
	 */
	public VirtualStop(SoapObject soStop, double currentLatitude, double currentLongitude){
		this(soStop);
		
		// Count distance from current location
		stopDistanceFromCurrentLocation = GPSHelper.getDistance(currentLatitude, currentLongitude, 
				stopLatitude, stopLongitude);
	}
	
	// Count distance from current location
	public void countDistanceFromCurrentLocation(double currentLatitude, double currentLongitude){
		// Overwrites any earlier value, including the -1 sentinel, so compareTo reflects a new
		// position only after this call.
		stopDistanceFromCurrentLocation = GPSHelper.getDistance(currentLatitude, currentLongitude, 
				stopLatitude, stopLongitude);
	}

	/**
	 * @return the stopLatitude
	 */
	public double getStopLatitude() {
		return stopLatitude;
	}

	/**
	 * @return the stopLongitude
	 */
	public double getStopLongitude() {
		return stopLongitude;
	}

	/**
	 * @return the stopName
	 */
	public String getStopName() {
		return stopName;
	}
	
	/**
	 * @return the stopRef
	 */
	public String getStopRef() {
		return stopRef;
	}

	/**
	 * @return the stopId
	 */
	public int getStopId() {
		return stopId;
	}

	/**
	 * @return the stopLocation
	 */
	public LatLng getStopLocation() {
		// Builds a new LatLng from the current coordinates on each call. Nothing is cached, so a
		// later setter call shows up in the next call's result but not in objects already
		// returned.
		return new LatLng(getStopLatitude(), getStopLongitude());
	}


	/**
	 * @param stopId
	 *            the stopId to set
	 */
	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	/**
	 * @param stopLatitude
	 *            the stopLatitude to set
	 */
	public void setStopLatitude(double stopLatitude) {
		this.stopLatitude = stopLatitude;
	}

	/**
	 * @param stopLongitude
	 *            the stopLongitude to set
	 */
	public void setStopLongitude(double stopLongitude) {
		this.stopLongitude = stopLongitude;
	}
	
	/**
	 * @param stopRef
	 *            the stopRef to set
	 */
	public void setStopRef(String stopRef) {
		this.stopRef = stopRef;
	}

	/**
	 * @param stopName
	 *            the stopName to set
	 */
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public String getStopDistanceAsStringWithUnit(int unitType) {	
		
		// Three cases. A value of -1 (never computed) formats the reply's stopDistance narrowed to
		// float. Exactly 0 returns "N/A" instead of a zero distance. Any other value formats the
		// computed distance. For example, with stopDistance 250.0 and no computed distance, 250.0f
		// and unitType go to Utils.
		if(stopDistanceFromCurrentLocation == -1)
			return Utils.convertDistanceToStringWithUnit((float) stopDistance, unitType);
		else if(stopDistanceFromCurrentLocation == 0) return "N/A"; 
		else return Utils.convertDistanceToStringWithUnit(stopDistanceFromCurrentLocation, unitType); 
		
	}
	
	// Compare stops by distance from current location
	@Override
	public int compareTo(VirtualStop another) {
		// Orders by stopDistanceFromCurrentLocation, smallest first, and equal values compare as
		// 0. For example, stops holding 12.5, -1 and 0 sort as -1, 0, 12.5.
		if (stopDistanceFromCurrentLocation > another.stopDistanceFromCurrentLocation) {
	        return 1;
	    }
	    if (stopDistanceFromCurrentLocation < another.stopDistanceFromCurrentLocation) {
	        return -1;
	    }
	    return 0;
	}

	public String getBayName() {
		return bayName;
	}

	public void setBayName(String bayName) {
		this.bayName = bayName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public StopRealtimesList getStopArrivals() {
		return stopArrivals;
	}

	public void setStopArrivals(StopRealtimesList stopArrivals) {
		this.stopArrivals = stopArrivals;
	}

	public boolean isStopCancelled() {
		return stopCancelled;
	}

	public void setStopCancelled(boolean stopCancelled) {
		this.stopCancelled = stopCancelled;
	}

	public String getStopPAC() {
		return stopPAC;
	}

	public void setStopPAC(String stopPAC) {
		this.stopPAC = stopPAC;
	}

	public String getStopPredictedTime() {
		return stopPredictedTime;
	}

	public void setStopPredictedTime(String stopPredictedTime) {
		this.stopPredictedTime = stopPredictedTime;
	}

	public String getStopScheduledTime() {
		return stopScheduledTime;
	}

	public void setStopScheduledTime(String stopScheduledTime) {
		this.stopScheduledTime = stopScheduledTime;
	}

	public int getStopSsi() {
		return stopSsi;
	}

	public void setStopSsi(int stopSsi) {
		this.stopSsi = stopSsi;
	}

	/**
	 * Exposes the raw stored value, including the -1 sentinel.
	 */
	public float getStopDistanceFromCurrentLocation() {
		return stopDistanceFromCurrentLocation;
	}

	/**
	 * Sets the distance without GPSHelper; setting -1 restores the fallback to stopDistance in the
	 * string formatter.
	 */
	public void setStopDistanceFromCurrentLocation(
			float stopDistanceFromCurrentLocation) {
		this.stopDistanceFromCurrentLocation = stopDistanceFromCurrentLocation;
	}

	/**
	 * Returns the reply's own distance, which is 0.0 when the reply had no StopDistance.
	 */
	public double getStopDistance() {
		return stopDistance;
	}

	public void setStopDistance(double stopDistance) {
		this.stopDistance = stopDistance;
	}
	
	

}
