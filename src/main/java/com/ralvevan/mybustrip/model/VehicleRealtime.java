/*
 * Holds one vehicle's live position and trip data, read from a SOAP object element by element and
 * exposed through public fields and matching getters. A null source, or any missing or null
 * element, leaves the Java defaults: null text, 0 for integers and 0.0 for coordinates. Text comes
 * from a SoapPrimitive's toString() or a plain String; numbers are parsed from primitive text or
 * taken from a boxed Number. Two derived views sit on top: isLowFloor reads the type code and
 * getVehicleLocation pairs the coordinates into a map point.
 */
package com.ralvevan.mybustrip.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Serializable with only String and primitive fields; the LatLng from getVehicleLocation is not
 * stored, so it never enters the serialized form.
 */
public class VehicleRealtime implements Serializable {
	
	public static final String KEYWORD_VEHICLES_NEAR_POINT="vehicles_near_point";
	
	private static final long serialVersionUID = 6660741322768644817L;

	public String vehicleDestination;
	/**
	 * Integer fields stay 0 when absent, indistinguishable from a real 0.
	 */
	public int vehicleDistance;
	public String vehicleFleetNumber;
	public int vehicleId;
	public int vehicleJourneyId;
	public int vehicleLastStopPassed;
	public int vehicleLateness;
	/**
	 * Latitude and longitude default to 0.0, so an unparsed position maps to where the equator
	 * meets the prime meridian.
	 */
	public double vehicleLatitude;
	public double vehicleLinkProgress;
	public double vehicleLongitude;
	public int vehicleOperatorId;
	public String vehicleOperatorName;
	public String vehicleOrigin;
	public String vehiclePublicServiceCode;
	public int vehicleSsi;
	/**
	 * Read by isLowFloor; any text other than "LF" in some letter case counts as not low-floor.
	 */
	public String vehicleType;
	public String vehicleVia;

	/**
	 * Leaves every field at its default; being public, the fields can then be set directly.
	 */
	public VehicleRealtime() {

	}

	/**
	 * Unlike StopRealtime, a null source is accepted and gives an all-default object. Blocks run
	 * independently; obj is reused and reassigned in each before it is read.
	 */
	public VehicleRealtime(SoapObject serviceResult) {
		Object obj = null;

		if (serviceResult == null)
			return;

		if (serviceResult.hasProperty("VehicleDestination")) {
			obj = serviceResult.getProperty("VehicleDestination");
			// Exact class match; a SoapPrimitive subclass fails both branches and the field stays
			// null.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleDestination = j_obj.toString();

			} else if (obj != null && obj instanceof String) {
				this.vehicleDestination = (String) obj;
			}
		}
		if (serviceResult.hasProperty("VehicleDistance")) {
			obj = serviceResult.getProperty("VehicleDistance");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// parseInt throws NumberFormatException on non-integer text like "120.5" or an
				// empty string, ending construction with an exception.
				this.vehicleDistance = Integer.parseInt(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				// intValue truncates toward zero, so a Double 3.7 gives 3; the same holds for the
				// ids, lateness and ssi below.
				this.vehicleDistance = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("VehicleFleetNumber")) {
			obj = serviceResult.getProperty("VehicleFleetNumber");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleFleetNumber = j_obj.toString();

			} else if (obj != null && obj instanceof String) {
				this.vehicleFleetNumber = (String) obj;
			}
		}
		if (serviceResult.hasProperty("VehicleId")) {
			obj = serviceResult.getProperty("VehicleId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleId = Integer.parseInt(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleId = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("VehicleJourneyId")) {
			obj = serviceResult.getProperty("VehicleJourneyId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleJourneyId = Integer.parseInt(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleJourneyId = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("VehicleLastStopPassed")) {
			obj = serviceResult.getProperty("VehicleLastStopPassed");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleLastStopPassed = Integer.parseInt(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleLastStopPassed = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("VehicleLateness")) {
			obj = serviceResult.getProperty("VehicleLateness");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleLateness = Integer.parseInt(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleLateness = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("VehicleLatitude")) {
			obj = serviceResult.getProperty("VehicleLatitude");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// parseDouble accepts decimal text such as "55.95" and exponent forms, trims
				// surrounding whitespace, and throws NumberFormatException on unparseable text.
				this.vehicleLatitude = Double.parseDouble(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				// Any boxed Number converts via doubleValue, so an Integer 55 becomes 55.0.
				this.vehicleLatitude = ((Number) obj).doubleValue();
			}
		}
		if (serviceResult.hasProperty("VehicleLinkProgress")) {
			obj = serviceResult.getProperty("VehicleLinkProgress");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// Parsed the same way as the coordinates.
				this.vehicleLinkProgress = Double.parseDouble(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleLinkProgress = ((Number) obj).doubleValue();
			}
		}
		if (serviceResult.hasProperty("VehicleLongitude")) {
			obj = serviceResult.getProperty("VehicleLongitude");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleLongitude = Double.parseDouble(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleLongitude = ((Number) obj).doubleValue();
			}
		}
		if (serviceResult.hasProperty("VehicleOperatorId")) {
			obj = serviceResult.getProperty("VehicleOperatorId");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleOperatorId = Integer.parseInt(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleOperatorId = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("VehicleOperatorName")) {
			obj = serviceResult.getProperty("VehicleOperatorName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleOperatorName = j_obj.toString();

			} else if (obj != null && obj instanceof String) {
				this.vehicleOperatorName = (String) obj;
			}
		}
		if (serviceResult.hasProperty("VehicleOrigin")) {
			obj = serviceResult.getProperty("VehicleOrigin");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleOrigin = j_obj.toString();

			} else if (obj != null && obj instanceof String) {
				this.vehicleOrigin = (String) obj;
			}
		}
		if (serviceResult.hasProperty("VehiclePublicServiceCode")) {
			obj = serviceResult.getProperty("VehiclePublicServiceCode");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehiclePublicServiceCode = j_obj.toString();

			} else if (obj != null && obj instanceof String) {
				this.vehiclePublicServiceCode = (String) obj;
			}
		}
		if (serviceResult.hasProperty("VehicleSsi")) {
			obj = serviceResult.getProperty("VehicleSsi");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				// Out-of-range text throws from parseInt, while an out-of-range boxed Long wraps
				// through intValue.
				this.vehicleSsi = Integer.parseInt(j_obj.toString());

			} else if (obj != null && obj instanceof Number) {
				this.vehicleSsi = ((Number) obj).intValue();
			}
		}
		if (serviceResult.hasProperty("VehicleType")) {
			obj = serviceResult.getProperty("VehicleType");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleType = j_obj.toString();

			} else if (obj != null && obj instanceof String) {
				this.vehicleType = (String) obj;
			}
		}
		if (serviceResult.hasProperty("VehicleVia")) {
			obj = serviceResult.getProperty("VehicleVia");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j_obj = (SoapPrimitive) obj;
				this.vehicleVia = j_obj.toString();

			} else if (obj != null && obj instanceof String) {
				this.vehicleVia = (String) obj;
			}
		}
	}

	/**
	 * Each getter returns the current public field, so a direct write to a field is seen by the
	 * next get.
	 */
	public String getVehicleDestination() {
		return vehicleDestination;
	}

	public int getVehicleDistance() {
		return vehicleDistance;
	}

	public String getVehicleFleetNumber() {
		return vehicleFleetNumber;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public int getVehicleJourneyId() {
		return vehicleJourneyId;
	}

	public int getVehicleLastStopPassed() {
		return vehicleLastStopPassed;
	}

	public int getVehicleLateness() {
		return vehicleLateness;
	}

	public double getVehicleLatitude() {
		return vehicleLatitude;
	}

	public double getVehicleLinkProgress() {
		return vehicleLinkProgress;
	}

	public double getVehicleLongitude() {
		return vehicleLongitude;
	}

	public int getVehicleOperatorId() {
		return vehicleOperatorId;
	}

	public String getVehicleOperatorName() {
		return vehicleOperatorName;
	}

	public String getVehicleOrigin() {
		return vehicleOrigin;
	}

	public String getVehiclePublicServiceCode() {
		return vehiclePublicServiceCode;
	}

	public int getVehicleSsi() {
		return vehicleSsi;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public String getVehicleVia() {
		return vehicleVia;
	}
	
	/**
	 * True only for a non-null type equal to "LF" ignoring case: "lf" gives true, "LowFloor" or
	 * null gives false.
	 */
	public boolean isLowFloor(){
		if(vehicleType!=null && vehicleType.equalsIgnoreCase("LF")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * A new LatLng is built on each call from the current fields, so later field changes are
	 * reflected; LatLng clamps latitude to -90..90 and wraps longitude into -180..180.
	 */
	public LatLng getVehicleLocation() {
		
		return new LatLng(getVehicleLatitude(), getVehicleLongitude());
	}
	

}
