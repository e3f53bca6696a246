/*
 * Builds a VirtualStop from each "Stops" child, sorts them in ascending order of their
 * stopDistance field, and stores the nearest ones, up to the "maxResults" setting, under
 * "post_code". The stops are built without the device position, so the order rests on whatever
 * distance each VirtualStop holds after construction.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VirtualStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetStopsNearPostcodeParser extends Parser {

	/**
	 * This field is static and shared by all instances; it is reloaded from configuration on each
	 * call.
	 */
	private static int maxResults = 0;

	private static final long serialVersionUID = -3412372598927427744L;
	

	private List<VirtualStop> allStopsList;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		
		allStopsList = new ArrayList<VirtualStop>();

		// The default is "10", and a stored value that is not an integer makes parseInt throw
		// NumberFormatException.
		maxResults = Integer.parseInt(ConfigurationManager.getInstance(context).getString("maxResults", "10"));
	
		BaseResponse response = new BaseResponse();
		
		SoapObject temp;
		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Stops")) {
				temp = (SoapObject) rootElement.getProperty("Stops");
				if (temp.getPropertyCount() > 0) {
					for (int i = 0; i < temp.getPropertyCount(); i++) {
						VirtualStop stop = new VirtualStop(
								(SoapObject) temp.getProperty(i));
						allStopsList.add(stop);
					}
					// nearest stops first
					Collections.sort(allStopsList, new Comparator<VirtualStop>(){
						@Override
						public int compare(VirtualStop stop,
								VirtualStop otherStop) {
							// For example, distances 0.8, 0.2 and 0.5 sort to 0.2, 0.5, 0.8.
							// Double.compareTo also gives NaN a fixed place, after every other
							// value.
							return Double.valueOf(stop.stopDistance).compareTo(
									Double.valueOf(otherStop.stopDistance));
						}
					});
					// The limit applies after sorting, so with maxResults 2 the example above
					// keeps the 0.2 and 0.5 stops.
					for (int i = 0; i < allStopsList.size() && i < maxResults; i++) {
						response.addItem(allStopsList.get(i));
					}
				}
			}
		}
		
		args.putSerializable("post_code", response);

		return 0;
	}
}
