/*
 * Wraps the reply's "Vehicles" element in a VehicleRealtimesList and stores it under
 * "vehicles_near_point". The list is added only when it holds at least one vehicle. A null or
 * empty reply, a missing Vehicles element or an empty list all give an empty response, and the
 * method always returns 0.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VehicleRealtimesList;

import org.ksoap2.serialization.SoapObject;

public class GetVehiclesNearPointParser extends Parser {

	private static final long serialVersionUID = -5022699332414136563L;
	
	private VehicleRealtimesList vehicleList;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject child;

		BaseResponse response = new BaseResponse();

		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Vehicles")) {
				child = (SoapObject) rootElement.getProperty("Vehicles");
				vehicleList = new VehicleRealtimesList(child);
				// This follows the same rule as the stops-near-point parser: readers get either no
				// item or one non-empty list.
				if (vehicleList.size() > 0) {
					response.addItem(vehicleList);
				}
			}
		}

		args.putSerializable("vehicles_near_point", response);

		return 0;
	}

	
}
