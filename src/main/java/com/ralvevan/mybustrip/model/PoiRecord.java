/*
 * Holds one point of interest read from a ksoap2 SoapObject, plus its distance from a given
 * position, so that lists of records can be sorted nearest first. The constructor fills only the
 * name, reference, coordinates and category. countDistance must be called before the distance
 * fields mean anything and before sorting, since compareTo reads only
 * stopDistanceFromCurrentLocation.
 */
package com.ralvevan.mybustrip.model;

import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Utils;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Class is kept for compatibility with SoapObject
 *
 */
public class PoiRecord implements Serializable, Comparable<PoiRecord> {

	/**
	 * long serialVersionUID
	 */
	private static final long serialVersionUID = 685646368397958822L;
	
	/**
	 * Stays 0 until countDistance runs, so an unmeasured record sorts as if it were at the current
	 * position.
	 */
	public float stopDistanceFromCurrentLocation;
	
	public String stopName;
	
	public String stopRef;
	
	public double stopLatitude;
	
	public double stopLongitude;
	
	public String category;
	
	/**
	 * Display text for the distance, and null until countDistance sets it.
	 */
	public String distanceWithUnit;
	
	public PoiRecord() {};
	
	/**
	 * Constructor which initialises PoiRecord
	 * 
	 * @param stopDetailsSO must be not null
	 */
	public PoiRecord(SoapObject stopDetailsSO) {
		// A null object leaves every field at its default, including coordinates of 0, 0.
		if (stopDetailsSO == null)
			return;
		//stop name
		if (stopDetailsSO.hasProperty("StopName")) {
			Object tempObj = stopDetailsSO.getProperty("StopName");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.stopName = ((SoapPrimitive)tempObj).toString();
			} else if (tempObj != null && tempObj instanceof String) {
				this.stopName = (String) tempObj;
			}
		}
		//stop ref
		if (stopDetailsSO.hasProperty("StopRef")) {
			Object tempObj = stopDetailsSO.getProperty("StopRef");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.stopRef = ((SoapPrimitive)tempObj).toString();
			} else if (tempObj != null && tempObj instanceof String) {
				this.stopRef = (String) tempObj;
			}
		}
		//stop lat
		if (stopDetailsSO.hasProperty("StopLatitude")) {
			Object tempObj = stopDetailsSO.getProperty("StopLatitude");
			// Only an exact SoapPrimitive is parsed. Non-numeric text makes parseDouble throw
			// NumberFormatException out of the constructor.
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) { //since latitude returned as string
				this.stopLatitude = Double.parseDouble(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.stopLatitude = ((Number) tempObj).doubleValue();
			}
		}
		//stop long
		if (stopDetailsSO.hasProperty("StopLongitude")) {
			Object tempObj = stopDetailsSO.getProperty("StopLongitude");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) { //since longitude returned as string
				this.stopLongitude = Double.parseDouble(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.stopLongitude = ((Number) tempObj).doubleValue();
			}
		}
		//category
		if (stopDetailsSO.hasProperty("Category")) {
			Object tempObj = stopDetailsSO.getProperty("Category");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.category = ((SoapPrimitive)tempObj).toString();
			} else if (tempObj != null && tempObj instanceof String) {
				this.category = (String) tempObj;
			}
		}
	}
	
	/**
	 * Counts distance of the record from current location
	 * 
	 * @param latitude
	 * @param longitude
	 * @param unit
	 */
	public void countDistance(double latitude, double longitude, int unit) {
		// Both distance fields are overwritten on each call, so calling again after the position
		// changes refreshes them.
		this.stopDistanceFromCurrentLocation = GPSHelper.getDistance(latitude, longitude, this.stopLatitude, this.stopLongitude);
		// The unit code is passed through unchanged. MapItemsGroupBuilder passes 1 for imperial
		// and 0 for metric to the same helper.
		this.distanceWithUnit = Utils.convertDistanceToStringWithUnit(stopDistanceFromCurrentLocation, unit);
	}

	/**
	 * Compares by distance from current location
	 */
	@Override
	public int compareTo(PoiRecord another) {
		// Orders by ascending distance. For distances 120 and 45 this returns 1, so
		// Collections.sort puts the 45 record first. Equal distances return 0 and keep their
		// existing order.
		if (this.stopDistanceFromCurrentLocation > another.stopDistanceFromCurrentLocation) {
			return 1;
		} else if (this.stopDistanceFromCurrentLocation < another.stopDistanceFromCurrentLocation) {
			return -1;
		} else {
			return 0;
		}
		
	}
	
}
