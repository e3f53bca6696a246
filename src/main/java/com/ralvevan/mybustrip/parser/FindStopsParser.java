/*
 * Builds a VirtualStop from each "Stops" child, giving each one the device's current GPS latitude
 * and longitude. It sorts them by VirtualStop's natural ordering and stores up to "maxResults" of
 * them under "virtual_stop". Every child is parsed and sorted before the limit applies, so the
 * stops kept are the ones that sort first, not the first in reply order.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.utils.GPSHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class FindStopsParser extends Parser {

	/**
	 * This field is static and shared by all instances; it is reloaded from configuration on each
	 * call.
	 */
	private static int maxResults = 0;

	private static final long serialVersionUID = -5865273631697790170L;

	/**
	 * The list is recreated on each call, so stops from an earlier parse are never mixed in.
	 */
	private List<VirtualStop> allStopsList;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject child;

		allStopsList = new ArrayList<VirtualStop>();

		maxResults = Integer.parseInt(ConfigurationManager
				.getInstance(context).getString("maxResults", "10"));

		BaseResponse stopResponse = new BaseResponse();
		
		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Stops")) {
				child = (SoapObject) rootElement.getProperty("Stops");
				if (child.getPropertyCount() > 0) {
					// The position is read once, before the loop, so every stop is built against
					// the same coordinates.
					GPSHelper location = GPSHelper.getInstance(context);
					double currentLatitude = location.getLatitude();
					double currentLongitude = location.getLongitude();
					for (int i = 0; i < child.getPropertyCount(); i++) {
						VirtualStop vStop = new VirtualStop(
								(SoapObject) child.getProperty(i),
								currentLatitude, currentLongitude);
						allStopsList.add(vStop);
					}
					// Sorting must come before the capped copy below. For example, 30 stops with
					// maxResults 10 keeps the 10 that sort first.
					Collections.sort(allStopsList);
					for (int i = 0; i < allStopsList.size() && i < maxResults; i++) {
						stopResponse.addItem(allStopsList.get(i));
					}
				}
			}
		}
		
		args.putSerializable("virtual_stop", stopResponse);

		return 0;
	}

}
