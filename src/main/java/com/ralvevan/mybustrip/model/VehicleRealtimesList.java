/*
 * Collects VehicleRealtime entries, one per direct child of a SOAP result that is exactly a
 * SoapObject, keeping the service's order; a null result gives an empty list.
 */
package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class VehicleRealtimesList extends ArrayList<VehicleRealtime> {
	
	private static final long serialVersionUID = -5436057146462587814L;
	
	public VehicleRealtimesList(){
		super();
	}

	public VehicleRealtimesList(SoapObject serviceResult){
		super();
		
		if(serviceResult == null ){
			return;
		}
		
		if (serviceResult != null) {
			for (int i = 0; i < serviceResult.getPropertyCount(); i++) {
				Object obj = serviceResult.getProperty(i);
				// Primitive or null children are skipped, so the size may be below
				// getPropertyCount().
				if (obj != null && obj.getClass().equals(SoapObject.class)) {
					SoapObject j_obj = (SoapObject) serviceResult.getProperty(i);
					VehicleRealtime vehicleRealtime= new VehicleRealtime(j_obj);
					add(vehicleRealtime);
				}
			}
		}
	}

}
