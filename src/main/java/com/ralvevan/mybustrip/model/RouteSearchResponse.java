/*
 * Parses a route search reply into an operator id, a service code, a list of route variants, a
 * debug message and an error code. Properties are read in that order, and each absent one leaves
 * its field at 0 or null. The variants are built through PublicServiceVariantList.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RouteSearchResponse implements Serializable {
	private static final long serialVersionUID = -3653500973381871376L;

	public int operatorId;

	public String publicServiceCode;

	public PublicServiceVariantList variants;

	public String debugMessage;

	public int errorCode;

	public RouteSearchResponse() {
	}

	/**
	 * A null SOAP object returns at once and yields an all-default response, the same as the
	 * no-argument constructor.
	 */
	public RouteSearchResponse(SoapObject soap) {
		if (soap == null) return;

		// 1) OperatorId
		if (soap.hasProperty("OperatorId")) {
			Object obj = soap.getProperty("OperatorId");
			// Numeric text is parsed, so "3" gives 3; a non-numeric value throws
			// NumberFormatException before the variants and error code are read.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				String value = j.toString();
				operatorId = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				operatorId = ((Number) obj).intValue();
			}
		}

		// 2) PublicServiceCode
		if (soap.hasProperty("PublicServiceCode")) {
			Object obj = soap.getProperty("PublicServiceCode");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				publicServiceCode = j.toString();
			} else if (obj != null && obj instanceof String) {
				publicServiceCode = (String) obj;
			}
		}

		// 3) Variants
		if (soap.hasProperty("Variants")) {
			// Throws ClassCastException if Variants arrives as a primitive; a nested object with
			// no children gives an empty list rather than null.
			SoapObject newSoap = (SoapObject) soap.getProperty("Variants");
			variants = new PublicServiceVariantList(newSoap);
		}

		// 4) DebugMessage
		if (soap.hasProperty("DebugMessage")) {
			Object obj = soap.getProperty("DebugMessage");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				debugMessage = j.toString();
			} else if (obj != null && obj instanceof String) {
				debugMessage = (String) obj;
			}
		}

		// 5) ErrorCode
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
	}
}
