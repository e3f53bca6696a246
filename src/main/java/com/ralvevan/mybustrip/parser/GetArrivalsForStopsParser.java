/*
 * Reads one stop's real-time reply. It builds a VirtualStop using the current GPS position, then
 * adds that stop's Message entries and then its StopArrivals entries to one response stored under
 * "stop_realtime". The stop's distance is also stored under "distance" as text, in imperial or
 * metric units according to the "SettingsUseImperialSystemChecked" setting. Messages always come
 * before arrivals in the response, so readers must tell the items apart by their type.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.Message;
import com.ralvevan.mybustrip.model.StopRealtime;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.utils.GPSHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetArrivalsForStopsParser extends Parser {

	private static final long serialVersionUID = -9213910942199828506L;

	/**
	 * Both lists are recreated at the start of every parse call.
	 */
	private List<StopRealtime> stopRealtimeList = null;
	private List<Message> messageList = null;
	/**
	 * This is set only when the reply contains a VirtualStop element, and "distance" is written
	 * only when it is non-null.
	 */
	private VirtualStop vStop = null;
	private double latitude;
	private double longitude;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject child;

		BaseResponse response = new BaseResponse();

		stopRealtimeList = new ArrayList<StopRealtime>();
		messageList = new ArrayList<Message>();
		
		GPSHelper location = GPSHelper.getInstance(context);
		ConfigurationManager manager = ConfigurationManager.getInstance(context);
		// The default is false, which selects the metric branch when the setting is missing.
		boolean imperialSystemChecked = manager.getBoolean("SettingsUseImperialSystemChecked", false);
		
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Stops")) {
				child = (SoapObject) rootElement.getProperty("Stops");
				if (child.hasProperty("VirtualStop")) {
					SoapObject stopElement = (SoapObject) child.getProperty("VirtualStop");
					vStop = new VirtualStop(stopElement, latitude, longitude);
					// From here on, child points at the Messages element instead of Stops.
					if (stopElement.hasProperty("Messages")) {
						child = (SoapObject) stopElement.getProperty("Messages");
						if (child.getPropertyCount() > 0) {
							for (int i = 0; i < child.getPropertyCount(); i++) {
								Message stop = new Message(
										(SoapObject) child.getProperty(i));
								messageList.add(stop);
							}
							// All messages go into the response here, before any arrival is added
							// below.
							for (int i = 0; i < messageList.size(); i++) {
								response.addItem(messageList.get(i));
							}
						}
					}
					// getting the arrival with real-time data...
					if (stopElement.hasProperty("StopArrivals")) {
						// child is reused again and now points at the StopArrivals element.
						child = (SoapObject) stopElement.getProperty("StopArrivals");
						if (child.getPropertyCount() > 0) {
							for (int i = 0; i < child.getPropertyCount(); i++) {
								StopRealtime stopRealtime = new StopRealtime(
										(SoapObject) child.getProperty(i));
								stopRealtimeList.add(stopRealtime);
							}

							for (int i = 0; i < stopRealtimeList.size(); i++) {
								response.addItem(stopRealtimeList.get(i));
							}

						}
					}

				}
			}
		}
		
		// The flag is mapped to a unit code: true becomes 1 and false becomes 0.
		if (vStop != null) {
			args.putString("distance", vStop
					.getStopDistanceAsStringWithUnit(imperialSystemChecked ? 1
							: 0));
		}
		// This is stored even when no stop was found, leaving an empty response.
		args.putSerializable("stop_realtime", response);

		return 0;
	}
}
