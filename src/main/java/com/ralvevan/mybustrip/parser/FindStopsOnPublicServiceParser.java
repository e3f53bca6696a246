/*
 * Wraps the reply's "Stops" element in one VirtualStopsList and stores it under
 * "findStopsOnPublicServiceResult", the same string as Parser.FIND_STOPS_ON_PUBLIC_SERVICE_RESULT.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VirtualStopsList;

import org.ksoap2.serialization.SoapObject;

public class FindStopsOnPublicServiceParser extends Parser {

	private static final long serialVersionUID = 8121393414070760658L;

	/**
	 * Holds the list built by the most recent parse call.
	 */
	private VirtualStopsList stopList;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject child;

		BaseResponse response = new BaseResponse();

		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Stops")) {
				child = (SoapObject) rootElement.getProperty("Stops");
				// The list is added even when Stops has no children, so what it holds is left to
				// VirtualStopsList.
				stopList = new VirtualStopsList(child);
				response.addItem(stopList);
			}
		}

		args.putSerializable("findStopsOnPublicServiceResult", response);

		return 0;
	}

}
