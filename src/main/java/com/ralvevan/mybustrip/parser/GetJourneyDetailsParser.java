/*
 * Collects up to three independent parts of a journey reply into one response under
 * "GetJourneyDetailsResult": the stop list, the schedule and the vehicle real-time list. Each part
 * is added only when its element is present, always in the order Stops, Schedule, Vehicles.
 * Because a part can be missing, readers cannot rely on item positions and must check item types.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VehicleRealtimesList;
import com.ralvevan.mybustrip.model.VehicleSchedule;
import com.ralvevan.mybustrip.model.VirtualStopsList;

import org.ksoap2.serialization.SoapObject;

public class GetJourneyDetailsParser extends Parser {

	private static final long serialVersionUID = -484328087193358276L;

	/**
	 * These hold the parts built by the latest call; only the response written to args reaches the
	 * caller.
	 */
	private VirtualStopsList stops = null;
	private VehicleSchedule vehicleSchedule = null;
	private VehicleRealtimesList vehicleRealtimeList = null;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject child;
		BaseResponse response = new BaseResponse();
		// A null or empty root skips all three checks and stores an empty response.
		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Stops")) {
				child = (SoapObject) rootElement.getProperty("Stops");
				stops = new VirtualStopsList(child);
				response.addItem(stops);
			}
			if (rootElement.hasProperty("Schedule")) {
				child = (SoapObject) rootElement.getProperty("Schedule");
				vehicleSchedule = new VehicleSchedule(child);
				response.addItem(vehicleSchedule);
			}
			if (rootElement.hasProperty("Vehicles")) {
				child = (SoapObject) rootElement.getProperty("Vehicles");
				vehicleRealtimeList = new VehicleRealtimesList(child);
				response.addItem(vehicleRealtimeList);
			}
		}

		args.putSerializable("GetJourneyDetailsResult", response);

		return 0;
	}

}
