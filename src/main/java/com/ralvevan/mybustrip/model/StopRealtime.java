/*
 * Holds one realtime entry at a stop, filled from a SOAP object by looking up each field by its
 * element name. Every field is optional: a missing or null property leaves the Java default (null,
 * false or 0). Text values come either from a SoapPrimitive's toString() or from a plain String.
 * Booleans and integers are parsed from primitive text or taken from boxed values.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StopRealtime implements Serializable{

	private static final long serialVersionUID = -490290844333940681L;

	public static final String KEYWORD_STOP_REALTIME = "stop_realtime";

	public String destination;
	public String serviceCode;
	/**
	 * Kept as the raw text the service sent; neither this nor time is parsed into a date here.
	 */
	public String timeAsDateTime;
	public String vehicleType;
	public String time;
	/**
	 * The three booleans default to false when the element is absent, so absent and explicit false
	 * look the same.
	 */
	public boolean isArrival;
	public boolean isPredicted;
	/**
	 * Integer fields default to 0 when absent, which cannot be told apart from a real 0.
	 */
	public int journeyId;
	public int localServiceID;
	public String journeyRef;
	public int operatorId;
	public String operatorName;
	public String via;
	public boolean isCancelled;


	public StopRealtime(){

	}

	/**
	 * serviceResult must be non-null, since hasProperty is called on it at once. Blocks run
	 * independently in order; obj is reused, and each block reassigns it before reading it.
	 */
	public StopRealtime(SoapObject serviceResult){

		Object obj = null;

		if (serviceResult.hasProperty("Destination")) {
			obj = serviceResult.getProperty("Destination");
			// Exact class match: a SoapPrimitive subclass matches neither this nor the String
			// branch, so the field stays unset.
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.destination = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.destination = (String) obj;
			}
		}
		if (serviceResult.hasProperty("JourneyPublicServiceCode")) {
			obj = serviceResult.getProperty("JourneyPublicServiceCode");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.serviceCode = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.serviceCode = (String) obj;
			}
		}
		if (serviceResult.hasProperty("TimeAsDateTime")) {
			obj = serviceResult.getProperty("TimeAsDateTime");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.timeAsDateTime = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.timeAsDateTime = (String) obj;
			}
		}
		if (serviceResult.hasProperty("VehicleType")) {
			obj = serviceResult.getProperty("VehicleType");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleType = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.vehicleType = (String) obj;
			}
		}
		if (serviceResult.hasProperty("Time")) {
			obj = serviceResult.getProperty("Time");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.time = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.time = (String) obj;
			}
		}
		if (serviceResult.hasProperty("IsArrival")) {
			obj = serviceResult.getProperty("IsArrival");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// parseBoolean yields true only for text equal to "true" ignoring case; "1" or
				// "yes" gives false rather than failing.
				this.isArrival = Boolean.parseBoolean(j_obj.toString());

			}
			else if (obj != null && obj instanceof Boolean){
				// A boxed Boolean is unboxed; other types, such as a String "true", are ignored.
				this.isArrival = (Boolean) obj;
			}
		}
		if (serviceResult.hasProperty("IsPredicted")) {
			obj = serviceResult.getProperty("IsPredicted");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.isPredicted = Boolean.parseBoolean(j_obj.toString());

			}
			else if (obj != null && obj instanceof Boolean){
				this.isPredicted = (Boolean) obj;
			}
		}
		if (serviceResult.hasProperty("JourneyId")) {
			obj = serviceResult.getProperty("JourneyId");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// parseInt throws NumberFormatException on empty or non-integer text such as
				// "42.0", which escapes the constructor so no object is built.
				this.journeyId = Integer.parseInt(j_obj.toString());

			}
			else if (obj != null && obj instanceof Number){
				// Any Number is accepted; intValue truncates, so a Double 7.9 becomes 7 and a Long
				// beyond int range wraps.
				this.journeyId = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("LocalServiceID")) {
			obj = serviceResult.getProperty("LocalServiceID");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// Same parsing rules as journeyId.
				this.localServiceID = Integer.parseInt(j_obj.toString());

			}
			else if (obj != null && obj instanceof Number){
				this.localServiceID = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("JourneyRef")) {
			obj = serviceResult.getProperty("JourneyRef");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.journeyRef = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.journeyRef = (String) obj;
			}
		}
		if (serviceResult.hasProperty("OperatorId")) {
			obj = serviceResult.getProperty("OperatorId");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.operatorId = Integer.parseInt(j_obj.toString());

			}
			else if (obj != null && obj instanceof Number){
				this.operatorId = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("OperatorName")) {
			obj = serviceResult.getProperty("OperatorName");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.operatorName = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.operatorName = (String) obj;
			}
		}
		if (serviceResult.hasProperty("Via")) {
			obj = serviceResult.getProperty("Via");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.via = j_obj.toString();

			}
			else if (obj != null && obj instanceof String){
				this.via = (String) obj;
			}
		}
		if (serviceResult.hasProperty("IsCancelled")) {
			obj = serviceResult.getProperty("IsCancelled");
			if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// Same boolean rule as isArrival: only "true" in any case sets it.
				this.isCancelled = Boolean.parseBoolean(j_obj.toString());

			}
			else if (obj != null && obj instanceof Boolean){
				this.isCancelled = (Boolean) obj;
			}
		}

	}

}
