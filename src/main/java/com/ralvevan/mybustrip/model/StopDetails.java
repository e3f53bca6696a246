/*
 * Parses one stop from SOAP: its coordinates, name, reference and index in the stop sequence. Each
 * property is read only if present and converted from its text or typed form, while absent ones
 * stay 0 or null. The no-argument constructor leaves every field at its default.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StopDetails implements Serializable {
	private static final long serialVersionUID = -4095316505124487075L;
	
	public double latitude;
	
	public double longitude;
	
	public String stopName;
	
	public String stopRef;
	
	public int stopSequenceIndex;
	
	public StopDetails(SoapObject soap) {

		if (soap == null)
			return;

		if (soap.hasProperty("Latitude")) {
			Object obj = soap.getProperty("Latitude");
			// Decimal text such as "-2.2426" is parsed with Double.parseDouble; empty text throws
			// NumberFormatException and stops parsing the remaining properties.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				latitude = Double.parseDouble(value);
			} else if (obj != null && obj instanceof Number) {
				latitude = ((Number) obj).doubleValue();
			}
		}
		
		if (soap.hasProperty("Longitude")) {
			Object obj = soap.getProperty("Longitude");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				longitude = Double.parseDouble(value);
			} else if (obj != null && obj instanceof Number) {
				longitude = ((Number) obj).doubleValue();
			}
		}
		
		if (soap.hasProperty("StopName")) {
			// Names and references keep the primitive's text as is; a value that is neither a
			// String nor a primitive leaves the field null.
			Object obj = soap.getProperty("StopName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				stopName = j.toString();
			} else if (obj != null && obj instanceof String) {
				stopName = (String) obj;
			}
		}
		
		if (soap.hasProperty("StopRef")) {
			Object obj = soap.getProperty("StopRef");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				stopRef = j.toString();
			} else if (obj != null && obj instanceof String) {
				stopRef = (String) obj;
			}
		}
		
		// A missing index stays 0, the same value as an index actually reported as 0.
		if (soap.hasProperty("StopSequenceIndex")) {
			Object obj = soap.getProperty("StopSequenceIndex");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// "12" gives 12; a fractional value like "12.0" throws NumberFormatException.
				String value = j.toString();
				stopSequenceIndex = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				stopSequenceIndex = ((Number) obj).intValue();
			}
		}
	}
	
	public StopDetails() {
	}
}
