/*
 * Parses one route variant from SOAP: a MapPointList of link nodes, a numeric variant id and a
 * StopDetailsList of stops. Absent properties leave the matching field null or 0.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PublicServiceVariant implements Serializable {
	private static final long serialVersionUID = 7725764867946506527L;

	public MapPointList linkNodes;

	public int serviceVariantId;

	public StopDetailsList stops;

	public PublicServiceVariant(SoapObject soap) {

		if (soap == null)
			return;

		// Parse SOAP object and fill variant object
		// 1) LinkNodes
		if (soap.hasProperty("LinkNodes")) {
			// The cast throws ClassCastException when LinkNodes arrives as a primitive instead of
			// a nested object; the same holds for Stops below.
			SoapObject newSoap = (SoapObject) soap.getProperty("LinkNodes");
			linkNodes = new MapPointList(newSoap);
		}
		// 2) ServiceVariantId
		if (soap.hasProperty("ServiceVariantId")) {
			Object obj = soap.getProperty("ServiceVariantId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				// A non-numeric text id throws NumberFormatException.
				serviceVariantId = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				serviceVariantId = ((Number) obj).intValue();
			}
		}
		// 3) Stops
		if (soap.hasProperty("Stops")) {
			SoapObject newSoap = (SoapObject) soap.getProperty("Stops");
			stops = new StopDetailsList(newSoap);
		}
	}

	public PublicServiceVariant() {
	}

}
