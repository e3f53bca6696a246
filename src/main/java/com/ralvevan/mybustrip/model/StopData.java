/*
 * Parses stop data from SOAP into a VirtualStopsList of stops, a debug message and an error code,
 * leaving any absent property null or 0. Record builds one of these when its SOAP data has a
 * nested StopData.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StopData implements Serializable {
	
	private static final long serialVersionUID = -9201369323361234954L;
	
	public VirtualStopsList stops;
	
	public String debugMessage;
	
	public int errorCode;
	
	public StopData(SoapObject soap) {

		if (soap == null)
			return;

		if (soap.hasProperty("Stops")) {
			// Throws ClassCastException if Stops is not a nested object.
			SoapObject newSoap = (SoapObject) soap.getProperty("Stops");
			stops = new VirtualStopsList(newSoap);
		}		
		if (soap.hasProperty("DebugMessage")) {
			Object obj = soap.getProperty("DebugMessage");
			// Exact-class match on SoapPrimitive takes its text; a plain String is used directly,
			// and other types leave the message null.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				debugMessage = j.toString();
			} else if (obj != null && obj instanceof String) {
				debugMessage = (String)obj;
			}
		}
		// A non-numeric primitive value throws NumberFormatException.
		if (soap.hasProperty("ErrorCode")) {
			Object obj = soap.getProperty("ErrorCode");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				String value = j.toString();
				errorCode = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				errorCode = ((Number) obj).intValue();
			}
		}
	}
	
	public StopData() {
	}

}
