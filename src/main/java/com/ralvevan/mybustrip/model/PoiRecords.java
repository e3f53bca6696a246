/*
 * Parses a SOAP response into an error code, a count and a stop list, leaving any absent property
 * at its default of 0 or null. The nested list is handed to PoiRecordList, which builds one
 * PoiRecord per child object.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PoiRecords implements Serializable {

	private static final long serialVersionUID = 7702873973031979455L;

	public int errorCode;

	public int count;

	public PoiRecordList stopList;

	public PoiRecords(SoapObject soap) {

		if (soap == null)
			return;

		// Parse SOAP object and fill PoiRecords object
		// 1) ErrorCode
		if (soap.hasProperty("ErrorCode")) {
			Object obj = soap.getProperty("ErrorCode");
			// A primitive arrives as text and is parsed, so "7" gives 7 but "7.0" throws
			// NumberFormatException; a boxed Number is truncated by intValue.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				errorCode = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				errorCode = ((Number) obj).intValue();
			}
		}
		// 2) Count
		if (soap.hasProperty("Count")) {
			Object obj = soap.getProperty("Count");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				count = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				count = ((Number) obj).intValue();
			}
		}

		// 3) StopList
		if (soap.hasProperty("StopList")) {
			// Throws ClassCastException if StopList is not a nested object.
			SoapObject newSoap = (SoapObject) soap.getProperty("StopList");
			stopList = new PoiRecordList(newSoap);
		}
	}

	public PoiRecords() {
	}

}
