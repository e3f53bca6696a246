/*
 * Builds a list of PoiRecord entries from a SOAP object, one per child property whose runtime
 * class is exactly SoapObject, kept in property order.
 */
package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class PoiRecordList extends ArrayList<PoiRecord>{
	private static final long serialVersionUID = 5321409331820151791L;
	
	public PoiRecordList() {
	}
	
	public PoiRecordList(SoapObject soap) {
		// A null SOAP object yields an empty list rather than an error.
		if (soap == null)
			return;
		
		// Parse SOAP object and fill list object
		if (soap != null && soap.getPropertyCount() != 0) {
			for (int i = 0; i < soap.getPropertyCount(); i++) {
				if (soap.getProperty(i) != null 
						&& soap.getProperty(i).getClass().equals(SoapObject.class)) {
					SoapObject recordSoap = (SoapObject) soap.getProperty(i);
					PoiRecord record = new PoiRecord(recordSoap);
					this.add(record);
				}
			}
		}
	}

}
