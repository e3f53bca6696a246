/*
 * Builds a list of Record entries from a SOAP object, one per child whose class is exactly
 * SoapObject, in property order.
 */
package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class RecordList extends ArrayList<Record> {

	private static final long serialVersionUID = 6834549930262553113L;
	
	public RecordList() {
	}
	
	public RecordList(SoapObject soap) {
		if (soap == null)
			return;
		
		// Parse SOAP object and fill list object
		if (soap != null && soap.getPropertyCount() != 0) {
			for (int i = 0; i < soap.getPropertyCount(); i++) {
				// Records are built with the one-argument constructor, so their distance stays 0
				// until countDistance is called on each.
				if (soap.getProperty(i) != null 
						&& soap.getProperty(i).getClass().equals(SoapObject.class)) {
					SoapObject recordSoap = (SoapObject) soap.getProperty(i);
					Record record = new Record(recordSoap);
					this.add(record);
				}
			}
		}
	}

	
}
