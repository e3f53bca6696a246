/*
 * Maps one SOAP object describing a public service into plain public fields: a code, three route
 * descriptions, numeric service and operator ids, an operator name and an inbound flag. Each
 * property is read only if present. It is converted according to whether it arrives as a
 * SoapPrimitive or as an already-typed Java value, and anything else leaves the field at its
 * default. The no-argument constructor yields an instance with every field at its default.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PublicService implements Serializable{
	
	public static final String KEYWORD_SERVICE = "service";
	
	private static final long serialVersionUID = -308270961350634728L;
	
	public String publicServiceCode;
	
	public String publicServiceGoingFrom;
	
	public String publicServiceGoingTo;
	
	public String publicServiceGoingVia;
	
	public int publicServiceID;
	
	public int publicServiceOperatorId;
	
	public String publicServiceOperatorName;
	
	public boolean publicServiceInbound;
	
	/**
	 * A null SOAP object returns immediately, leaving every field null, 0 or false.
	 */
	public PublicService(SoapObject soap){
		
		if (soap == null)
			return;

		if (soap.hasProperty("PublicServiceCode")) {
			Object obj = soap.getProperty("PublicServiceCode");
			// The test matches the exact class SoapPrimitive, so a subclass instance fails both
			// branches and the field stays unset; toString yields the primitive's text value.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				publicServiceCode = j.toString();
			} else if (obj != null && obj instanceof String) {
				publicServiceCode = (String)obj;
			}
		}
		if (soap.hasProperty("PublicServiceGoingFrom")) {
			Object obj = soap.getProperty("PublicServiceGoingFrom");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				publicServiceGoingFrom = j.toString();
			} else if (obj != null && obj instanceof String) {
				publicServiceGoingFrom = (String)obj;
			}
		}
		if (soap.hasProperty("PublicServiceGoingTo")) {
			Object obj = soap.getProperty("PublicServiceGoingTo");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				publicServiceGoingTo = j.toString();
			} else if (obj != null && obj instanceof String) {
				publicServiceGoingTo = (String)obj;
			}
		}
		if (soap.hasProperty("PublicServiceGoingVia")) {
			Object obj = soap.getProperty("PublicServiceGoingVia");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				publicServiceGoingVia = j.toString();
			} else if (obj != null && obj instanceof String) {
				publicServiceGoingVia = (String)obj;
			}
		}
		if (soap.hasProperty("PublicServiceID")) {
			Object obj = soap.getProperty("PublicServiceID");
			// Text is parsed with Integer.parseInt, so "15" gives 15 while "" or "15.5" throw
			// NumberFormatException and abort the constructor.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				String value = j.toString();
				publicServiceID = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				publicServiceID = ((Number) obj).intValue();
			}
		}
		if (soap.hasProperty("PublicServiceOperatorId")) {
			Object obj = soap.getProperty("PublicServiceOperatorId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				String value = j.toString();
				publicServiceOperatorId = Integer.parseInt(value);
			} else if (obj != null && obj instanceof Number) {
				publicServiceOperatorId = ((Number) obj).intValue();
			}
		}
		if (soap.hasProperty("PublicServiceOperatorName")) {
			Object obj = soap.getProperty("PublicServiceOperatorName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				publicServiceOperatorName = j.toString();
			} else if (obj != null && obj instanceof String) {
				publicServiceOperatorName = (String)obj;
			}
		}
		if (soap.hasProperty("PublicServiceInbound")) {
			Object obj = soap.getProperty("PublicServiceInbound");
			// Boolean.parseBoolean yields true only for "true" in any letter case; "1", "yes" or
			// an empty string all give false.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive)obj;
				String value = j.toString();
				publicServiceInbound = Boolean.parseBoolean(value);
			} else if (obj != null && obj instanceof Boolean) {
				publicServiceInbound = (Boolean)obj;
			}
		}
	}
	
	/**
	 * Leaves every field at its Java default: null strings, zero ids and false for the inbound
	 * flag.
	 */
	public PublicService() {
	}

}
