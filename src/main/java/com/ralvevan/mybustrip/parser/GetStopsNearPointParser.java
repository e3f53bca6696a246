/*
 * Wraps the reply's "Stops" element in a VirtualStopsList and stores it under "stops_near_point".
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VirtualStopsList;

import org.ksoap2.serialization.SoapObject;

public class GetStopsNearPointParser extends Parser {

	private static final long serialVersionUID = -4913781593206551034L;

	private VirtualStopsList stopList;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject child;

		BaseResponse response = new BaseResponse();

		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Stops")) {
				child = (SoapObject) rootElement.getProperty("Stops");
				stopList = new VirtualStopsList(child);
				// Unlike the public-service stop parser, an empty list is dropped, so readers see
				// either an empty response or exactly one non-empty list.
				if (stopList.size() > 0) {
					response.addItem(stopList);
				}
			}
		}

		// The method always returns 0, even when the reply held no stops.
		args.putSerializable("stops_near_point", response);

		return 0;
	}

}
