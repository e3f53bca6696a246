/*
 * Builds a serializable point from a ksoap2 SoapObject, holding latitude, longitude, a debug
 * message and an error code. Each named property is read only when present. A SoapPrimitive value
 * is parsed from its text, and a Number or String value is used directly. A value of any other
 * type leaves the field at its default.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Class is kept for compatibility with SoapObject
 *
 */
public class MapPoint implements Serializable {

	/**
	 * long serialVersionUID
	 */
	private static final long serialVersionUID = -1696520105217143343L;

	public double latitude = 0;
	
	public double longitude = 0;
	
	public String debugMessage;
	
	public int errorCode = 0;
	
	/**
	 * Default constructor
	 */
	public MapPoint(){};
	
	/**
	 * Constructor which initialises the class
	 * 
	 * @param mapPointSO must be not null
	 */
	public MapPoint(SoapObject mapPointSO) {
		// A null object yields a point at 0, 0 with error code 0 and a null debug message.
		if (mapPointSO == null)
			return;
		
		if (mapPointSO.hasProperty("Latitude")) {
			Object tempObj = mapPointSO.getProperty("Latitude");
			// The class test is exact, so only SoapPrimitive itself matches, not a subclass. Text
			// that is not a number makes parseDouble throw NumberFormatException out of the
			// constructor.
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) { //since latitude returned as string
				this.latitude = Double.parseDouble(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.latitude = ((Number) tempObj).doubleValue();
			}
		}

		if (mapPointSO.hasProperty("Longitude")) {
			Object tempObj = mapPointSO.getProperty("Longitude");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) { //since longitude returned as string
				this.longitude = Double.parseDouble(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.longitude = ((Number) tempObj).doubleValue();
			}
		}
		
		if (mapPointSO.hasProperty("DebugMessage")) {
			Object tempObj = mapPointSO.getProperty("DebugMessage");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.debugMessage = ((SoapPrimitive)tempObj).toString();
			} else if (tempObj != null && tempObj instanceof String) {
				this.debugMessage = (String) tempObj;
			}
		}
		
		if (mapPointSO.hasProperty("ErrorCode")) {
			Object tempObj = mapPointSO.getProperty("ErrorCode");
			// ErrorCode stays 0 when it is absent or of another type, so 0 cannot tell a missing
			// code from a reported zero.
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) { //since error code returned as string
				this.errorCode = Integer.parseInt(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.errorCode = ((Number) tempObj).intValue();
			}
		}
	}
	
}
