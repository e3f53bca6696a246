/*
 * Holds one vehicle schedule record in public fields, with matching getters and setters, and can
 * build it from a ksoap2 SoapObject reply. The SOAP constructor checks each known property name in
 * turn and copies only the properties that are present. Absent properties keep Java defaults:
 * false, 0, 0.0 or null. Each value is either parsed from a SoapPrimitive's text into the field
 * type, or taken directly when the property already holds a boxed Boolean, Number or String. The
 * class is Serializable, so an instance can be passed as a whole wherever Java serialization is
 * used.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VehicleSchedule implements Serializable{
	/**
	 * Fixed version number for Java serialization; changing it makes instances serialized under
	 * the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -4495573612813421583L;	
	
	/**
	 * Flag to indicate if the schedule has been cancelled
	 */
	public boolean scheduleCancelled;
	
	/**
	 * Flag to indicate if the schedule has been completed
	 */
	public boolean scheduleCompleted;
	
	/**
	 * Destination for the schedule
	 */
	public String scheduleDestination;
	
	/**
	 * Journey ID
	 */
	public int scheduleJourneyId;
	
	/**
	 * Journey identifier
	 */
	public int scheduleJourneyRef;
	
	/**
	 * Last stop passed
	 */
	public int scheduleLastStopPassed;
	
	/**
	 * Link progress
	 */
	public double scheduleLinkProgress;
	
	/**
	 * Operator Id
	 */
	public int scheduleOperatorId;
	
	/**
	 * Operator Name
	 */
	public String scheduleOperatorName;
	
	/**
	 * Origin of the schedule
	 */
	public String scheduleOrigin;
	
	/**
	 * Public Service Code
	 */
	public String schedulePublicServiceCode;
	
	/**
	 * Schedule ssi
	 */
	public int scheduleSsi;
	
	/**
	 *  Via a particular location
	 */
	public String scheduleVia;
	/** 
	 * Empty constructor
	 * */
	public VehicleSchedule() {}
	
	/**
	 * Fills the fields from a SOAP reply. With a null argument it returns at once, and the object
	 * stays as the empty constructor leaves it. Each property block is independent, so a missing
	 * or null property leaves only its own field at the default, and the blocks can run in any
	 * order. Parse failures in the numeric blocks are not caught and propagate to the caller.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public VehicleSchedule(SoapObject soScheduleObject){
		if(soScheduleObject == null)
			return;
		
		// hasProperty guards getProperty, so a reply without this element leaves scheduleCancelled
		// false.
		if(soScheduleObject.hasProperty("ScheduleCancelled")){
			Object anyType = soScheduleObject.getProperty("ScheduleCancelled");
			// The exact class test sends only a SoapPrimitive itself down the text path.
			// Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
			// becomes false.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleCancelled=Boolean.parseBoolean(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Boolean)
					this.scheduleCancelled = (Boolean) anyType;
			
		}
		
		// Uses the same two-way read as ScheduleCancelled: text goes through parseBoolean, and a
		// boxed Boolean is unboxed directly.
		if(soScheduleObject.hasProperty("ScheduleCompleted")){
			Object anyType = soScheduleObject.getProperty("ScheduleCompleted");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleCompleted=Boolean.parseBoolean(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Boolean)
					this.scheduleCompleted = (Boolean) anyType;
			
		}
		
		if(soScheduleObject.hasProperty("ScheduleDestination")){
			Object anyType = soScheduleObject.getProperty("ScheduleDestination");
			// The primitive's text is stored unchanged, with no trimming; any other non-String
			// value is ignored and leaves the field null.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleDestination=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.scheduleDestination = (String) anyType;
		}			
		
		if(soScheduleObject.hasProperty("ScheduleJourneyId")){
			Object anyType = soScheduleObject.getProperty("ScheduleJourneyId");
			// Integer.parseInt turns decimal text such as "4021" into 4021. Text with a decimal
			// point such as "4021.0", surrounding spaces, or a value above 2147483647 throws
			// NumberFormatException out of the constructor.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleJourneyId=Integer.parseInt(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.scheduleJourneyId = ((Number) anyType).intValue();
				
			
		}
		
		// Read exactly like ScheduleJourneyId but into its own field. A boxed Number is narrowed
		// by intValue, so a Double 12.9 becomes 12.
		if(soScheduleObject.hasProperty("ScheduleJourneyRef")){
			Object anyType = soScheduleObject.getProperty("ScheduleJourneyRef");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleJourneyRef=Integer.parseInt(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.scheduleJourneyRef = ((Number) anyType).intValue();
			
		}
		
		// Same integer rule: parsed from text, or narrowed from any boxed Number.
		if(soScheduleObject.hasProperty("ScheduleLastStopPassed")){
			Object anyType = soScheduleObject.getProperty("ScheduleLastStopPassed");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleLastStopPassed=Integer.parseInt(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.scheduleLastStopPassed = ((Number) anyType).intValue();
			
		}
		
		
		// Double.parseDouble accepts "0.35" or "1e-2".
		if(soScheduleObject.hasProperty("ScheduleLinkProgress")){
			Object anyType = soScheduleObject.getProperty("ScheduleLinkProgress");
			// The Number branch accepts any boxed numeric type, so an Integer 1 is stored as 1.0.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleLinkProgress=Double.parseDouble(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.scheduleLinkProgress = ((Number) anyType).doubleValue();
			
		}
		
		// Integer read, the same as for the journey fields; a non-numeric text value aborts
		// construction.
		if(soScheduleObject.hasProperty("ScheduleOperatorId")){
			Object anyType = soScheduleObject.getProperty("ScheduleOperatorId");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleOperatorId=Integer.parseInt(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.scheduleOperatorId = ((Number) anyType).intValue();
			
		}	
		
		if(soScheduleObject.hasProperty("ScheduleOperatorName")){
			Object anyType = soScheduleObject.getProperty("ScheduleOperatorName");
			// String read: the SoapPrimitive text or a plain String is accepted, and anything else
			// leaves the field null.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleOperatorName=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.scheduleOperatorName = (String) anyType;
				
			
		}	
		
		if(soScheduleObject.hasProperty("ScheduleOrigin")){
			Object anyType = soScheduleObject.getProperty("ScheduleOrigin");
			// Same string rule as ScheduleOperatorName.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleOrigin=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.scheduleOrigin = (String) anyType;
			
		}	
		
		
		if(soScheduleObject.hasProperty("SchedulePublicServiceCode")){
			Object anyType = soScheduleObject.getProperty("SchedulePublicServiceCode");
			// The service code is kept as text, so leading zeros or letters in it survive
			// unchanged.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.schedulePublicServiceCode=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.schedulePublicServiceCode = (String) anyType;
				
			
		}	
		
		
		// Integer read; a value outside the int range in text form throws, while a boxed Long is
		// silently narrowed by intValue.
		if(soScheduleObject.hasProperty("ScheduleSsi")){
			Object anyType = soScheduleObject.getProperty("ScheduleSsi");
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleSsi=Integer.parseInt(((SoapPrimitive)anyType).toString());
			else 
				if (anyType != null && anyType instanceof Number)
					this.scheduleSsi = ((Number) anyType).intValue();
			
		}	
		
		if(soScheduleObject.hasProperty("ScheduleVia")){
			Object anyType = soScheduleObject.getProperty("ScheduleVia");
			// Last string property. After this block the object holds whatever subset of the
			// thirteen properties the reply carried.
			if (anyType != null && anyType.getClass().equals(SoapPrimitive.class))
				this.scheduleVia=((SoapPrimitive)anyType).toString();
			else 
				if (anyType != null && anyType instanceof String)
					this.scheduleVia = (String) anyType;
			
		}	
		
	}

	/**
	 * The getters and setters read and write the public fields directly, with no validation.
	 * Calling a setter is therefore equivalent to assigning the field.
	 */
	public boolean isScheduleCancelled() {
		return scheduleCancelled;
	}

	public void setScheduleCancelled(boolean scheduleCancelled) {
		this.scheduleCancelled = scheduleCancelled;
	}

	public boolean isScheduleCompleted() {
		return scheduleCompleted;
	}

	public void setScheduleCompleted(boolean scheduleCompleted) {
		this.scheduleCompleted = scheduleCompleted;
	}

	public String getScheduleDestination() {
		return scheduleDestination;
	}

	public void setScheduleDestination(String scheduleDestination) {
		this.scheduleDestination = scheduleDestination;
	}

	public int getScheduleJourneyId() {
		return scheduleJourneyId;
	}

	public void setScheduleJourneyId(int scheduleJourneyId) {
		this.scheduleJourneyId = scheduleJourneyId;
	}

	public int getScheduleJourneyRef() {
		return scheduleJourneyRef;
	}

	public void setScheduleJourneyRef(int scheduleJourneyRef) {
		this.scheduleJourneyRef = scheduleJourneyRef;
	}

	public int getScheduleLastStopPassed() {
		return scheduleLastStopPassed;
	}

	public void setScheduleLastStopPassed(int scheduleLastStopPassed) {
		this.scheduleLastStopPassed = scheduleLastStopPassed;
	}

	public double getScheduleLinkProgress() {
		return scheduleLinkProgress;
	}

	public void setScheduleLinkProgress(double scheduleLinkProgress) {
		this.scheduleLinkProgress = scheduleLinkProgress;
	}

	public int getScheduleOperatorId() {
		return scheduleOperatorId;
	}

	public void setScheduleOperatorId(int scheduleOperatorId) {
		this.scheduleOperatorId = scheduleOperatorId;
	}

	public String getScheduleOperatorName() {
		return scheduleOperatorName;
	}

	public void setScheduleOperatorName(String scheduleOperatorName) {
		this.scheduleOperatorName = scheduleOperatorName;
	}

	public String getScheduleOrigin() {
		return scheduleOrigin;
	}

	public void setScheduleOrigin(String scheduleOrigin) {
		this.scheduleOrigin = scheduleOrigin;
	}

	public String getSchedulePublicServiceCode() {
		return schedulePublicServiceCode;
	}

	public void setSchedulePublicServiceCode(String schedulePublicServiceCode) {
		this.schedulePublicServiceCode = schedulePublicServiceCode;
	}

	public int getScheduleSsi() {
		return scheduleSsi;
	}

	public void setScheduleSsi(int scheduleSsi) {
		this.scheduleSsi = scheduleSsi;
	}

	public String getScheduleVia() {
		return scheduleVia;
	}

	public void setScheduleVia(String scheduleVia) {
		this.scheduleVia = scheduleVia;
	}
	
}
