/*
 * Parses a search response into a count, a split count, an error code and a RecordList of results,
 * each read only if present. A missing property leaves its field 0 or null, and the result records
 * have distance 0 until countDistance is run on them.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Records implements Serializable {

	private static final long serialVersionUID = -5426543101650498833L;

	public int errorCode;

	public int count;

	public int splitCount;

	public RecordList recordsList;

	public Records(SoapObject soap) {

		if (soap == null)
			return;

		// Parse SOAP object and fill Records object
		// 1) Count
		if (soap.hasProperty("Count")) {
			Object obj = soap.getProperty("Count");
			// Text values go through Integer.parseInt, so "25" gives 25; a malformed value throws
			// NumberFormatException and the fields after it in this constructor are never read.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				count = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				count = ((Number) obj).intValue();
			}
		}
		if (soap.hasProperty("SplitCount")) {
			Object obj = soap.getProperty("SplitCount");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				splitCount = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				splitCount = ((Number) obj).intValue();
			}
		}
		if (soap.hasProperty("ErrorCode")) {
			Object obj = soap.getProperty("ErrorCode");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				errorCode = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				errorCode = ((Number) obj).intValue();
			}
		}

		// 2) RecordsList
		if (soap.hasProperty("RecordsList")) {
			// Throws ClassCastException if RecordsList is not a nested object.
			SoapObject newSoap = (SoapObject) soap.getProperty("RecordsList");
			recordsList = new RecordList(newSoap);
		}
	}

	public Records() {
	}

}
