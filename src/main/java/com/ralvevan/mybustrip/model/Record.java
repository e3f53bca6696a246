/*
 * Holds one stop record parsed from SOAP plus a distance from a given position, and orders records
 * by that distance. The SOAP constructor reads up to eighteen scalar properties and an optional
 * nested StopData. The four-argument constructor then calls countDistance, which fills the numeric
 * distance via GPSHelper and its formatted text via Utils. Because compareTo reads only the
 * computed distance, a list of records sorts nearest-first only after countDistance has run on
 * each of them.
 */
package com.ralvevan.mybustrip.model;

import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Utils;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Record implements Serializable, Comparable<Record>{

	private static final long serialVersionUID = 4947859188839853956L;
	
	// Extra fields
	public StopData stopData = null;
	/**
	 * Not filled from SOAP; it stays 0 until countDistance runs, so an unmeasured record sorts as
	 * if it were at the reference point.
	 */
	public float stopDistanceFromCurrentLocation;
	/**
	 * Formatted distance text from Utils, null until countDistance runs.
	 */
	public String distanceWithUnit;
	
	// Filled from server
	public String category;
	public String searchBy;
	public int id;
	public String stopName;
	public String suggestedName;
	public String stopRef;
	public String roadName;
	public String locality;
	public String city;
	public String smsCode;
	/**
	 * Northing and easting are kept as the raw text received, not parsed into numbers.
	 */
	public String northing;
	public String easting;
	/**
	 * Latitude and longitude stay 0.0 if absent, and countDistance then measures from that point.
	 */
	public double stopLatitude;
	public double stopLongitude;
	public String landmark1;
	public String landmark2;
	public String nrOp;
	public String nrOpRoad;
	
	public Record() {
		
	}

	/**
	 * Each property is read only if hasProperty reports it, so a missing one leaves its field at
	 * null or 0; a null SOAP object leaves the whole record empty.
	 */
	public Record(SoapObject soap) {

		if (soap == null)
			return;

		// Parse SOAP object and fill Record object
		// 1) Category
		if (soap.hasProperty("Category")) {
			Object obj = soap.getProperty("Category");
			// Matches the exact class SoapPrimitive and takes its text through toString; an
			// already-decoded String is used as is, and any other type leaves the field unchanged.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				category = j.toString();
			} else if (obj != null && obj instanceof String) {
				category = (String) obj;
			}
		}
		
		// 2) SearchBy
		if (soap.hasProperty("SearchBy")) {
			Object obj = soap.getProperty("SearchBy");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				searchBy = j.toString();
			} else if (obj != null && obj instanceof String) {
				searchBy = (String) obj;
			}
		}
		
		// 3) Id
		if (soap.hasProperty("Id")) {
			Object obj = soap.getProperty("Id");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				// Integer.parseInt accepts only whole numbers, so "1042" gives 1042 while "1042.0"
				// throws NumberFormatException and stops the rest of the parsing.
				id = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				id = ((Number) obj).intValue();
			}
		}

		// 4) StopName
		if (soap.hasProperty("StopName")) {
			Object obj = soap.getProperty("StopName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				stopName = j.toString();
			} else if (obj != null && obj instanceof String) {
				stopName = (String) obj;
			}
		}

		// 5) SuggestedName
		if (soap.hasProperty("SuggestedName")) {
			Object obj = soap.getProperty("SuggestedName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				suggestedName = j.toString();
			} else if (obj != null && obj instanceof String) {
				suggestedName = (String) obj;
			}
		}

		// 6) StopRef
		if (soap.hasProperty("StopRef")) {
			Object obj = soap.getProperty("StopRef");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				stopRef = j.toString();
			} else if (obj != null && obj instanceof String) {
				stopRef = (String) obj;
			}
		}
		
		// 7) RoadName
		if (soap.hasProperty("RoadName")) {
			Object obj = soap.getProperty("RoadName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				roadName = j.toString();
			} else if (obj != null && obj instanceof String) {
				roadName = (String) obj;
			}
		}
		
		// 8) Locality
		if (soap.hasProperty("Locality")) {
			Object obj = soap.getProperty("Locality");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				locality = j.toString();
			} else if (obj != null && obj instanceof String) {
				locality = (String) obj;
			}
		}
		
		// 9) City
		if (soap.hasProperty("City")) {
			Object obj = soap.getProperty("City");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				city = j.toString();
			} else if (obj != null && obj instanceof String) {
				city = (String) obj;
			}
		}
		
		// 10) SmsCode
		if (soap.hasProperty("SmsCode")) {
			Object obj = soap.getProperty("SmsCode");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				smsCode = j.toString();
			} else if (obj != null && obj instanceof String) {
				smsCode = (String) obj;
			}
		}
		
		// 11) Northing
		if (soap.hasProperty("Northing")) {
			Object obj = soap.getProperty("Northing");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				northing = j.toString();
			} else if (obj != null && obj instanceof String) {
				northing = (String) obj;
			}
		}
		
		// 12) Easting
		if (soap.hasProperty("Easting")) {
			Object obj = soap.getProperty("Easting");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				easting = j.toString();
			} else if (obj != null && obj instanceof String) {
				easting = (String) obj;
			}
		}
		
		// 13) StopLatitude
		if (soap.hasProperty("StopLatitude")) {
			Object obj = soap.getProperty("StopLatitude");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				// Double.parseDouble accepts decimal and exponent text, so "51.5072" gives
				// 51.5072; empty or non-numeric text throws NumberFormatException.
				stopLatitude = Double.parseDouble(value);
			} else if (obj != null && obj instanceof Number) {
				stopLatitude = ((Number) obj).doubleValue();
			}
		}
				
		// 14) StopLongitude
		if (soap.hasProperty("StopLongitude")) {
			Object obj = soap.getProperty("StopLongitude");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				stopLongitude = Double.parseDouble(value);
			} else if (obj != null && obj instanceof Number) {
				stopLongitude = ((Number) obj).doubleValue();
			}
		}
				
		// 15) Landmark1
		if (soap.hasProperty("Landmark1")) {
			Object obj = soap.getProperty("Landmark1");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				landmark1 = j.toString();
			} else if (obj != null && obj instanceof String) {
				landmark1 = (String) obj;
			}
		}
				
		// 16) Landmark2
		if (soap.hasProperty("Landmark2")) {
			Object obj = soap.getProperty("Landmark2");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				landmark2 = j.toString();
			} else if (obj != null && obj instanceof String) {
				landmark2 = (String) obj;
			}
		}
				
		// 17) NrOp
		if (soap.hasProperty("NrOp")) {
			Object obj = soap.getProperty("NrOp");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				nrOp = j.toString();
			} else if (obj != null && obj instanceof String) {
				nrOp = (String) obj;
			}
		}
		
		// 18) NrOpRoad
		if (soap.hasProperty("NrOpRoad")) {
			Object obj = soap.getProperty("NrOpRoad");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				nrOpRoad = j.toString();
			} else if (obj != null && obj instanceof String) {
				nrOpRoad = (String) obj;
			}
		}
				
		// 19) StopData
		if (soap.hasProperty("StopData")) {
			// The cast throws ClassCastException unless StopData is a nested object; the nested
			// parse is delegated to StopData.
			SoapObject newSoap = (SoapObject) soap.getProperty("StopData");
			stopData = new StopData(newSoap);
		}
	}
	
	/**
	 * Delegates to the SOAP constructor before measuring, so the stop coordinates are already set
	 * when countDistance reads them; without StopLatitude and StopLongitude in the SOAP data the
	 * distance is measured to 0,0.
	 */
	public Record(SoapObject soap, double latitude, double longitude, int distanceUnit) {
		this(soap);
		countDistance(latitude, longitude, distanceUnit);
	}
	
	/**
	 * Recomputes both distance fields from the given position and the stored stop coordinates,
	 * overwriting earlier values, so it can be rerun when the position or unit changes; the text
	 * comes from the number just computed, so the two match after each call.
	 */
	public void countDistance(double latitude, double longitude, int distanceUnit) {
		stopDistanceFromCurrentLocation = GPSHelper.getDistance(latitude, longitude, 
				stopLatitude, stopLongitude);		
		distanceWithUnit = Utils.convertDistanceToStringWithUnit(
				stopDistanceFromCurrentLocation, distanceUnit);		
	}

	/**
	 * Orders ascending by distance only: 120.5 against 300.0 gives -1, so sorting puts nearer
	 * stops first. Other fields are ignored, so two different stops at equal distance compare as
	 * 0. If either distance is NaN both tests fail and 0 is returned.
	 */
	@Override
	public int compareTo(Record another) {
		if (stopDistanceFromCurrentLocation > another.stopDistanceFromCurrentLocation)
			return 1;
		if (stopDistanceFromCurrentLocation < another.stopDistanceFromCurrentLocation)
			return -1;
		return 0;	
	}
}
