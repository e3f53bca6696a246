/*
 * Builds a list of route variants from a SOAP object, turning each child whose class is exactly
 * SoapObject into a PublicServiceVariant in property order.
 */
package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class PublicServiceVariantList extends ArrayList<PublicServiceVariant> {

	private static final long serialVersionUID = 2209259218274429263L;

	public PublicServiceVariantList() {
	}

	public PublicServiceVariantList(SoapObject soap) {
		if (soap == null)
			return;
		
		// Parse SOAP object and fill list object
		if (soap != null && soap.getPropertyCount() != 0) {
			for (int i = 0; i < soap.getPropertyCount(); i++) {
				// Null children and primitive children are skipped silently, so the list can be
				// shorter than getPropertyCount.
				if (soap.getProperty(i) != null 
						&& soap.getProperty(i).getClass().equals(SoapObject.class)) {
					SoapObject variantSoap = (SoapObject) soap.getProperty(i);
					PublicServiceVariant variant = new PublicServiceVariant(variantSoap);
					this.add(variant);
				}
			}
		}
	}

}
