/*
 * Pulls the single "VirtualStop" element under "Stops" into a response stored under
 * "virtual_stop", so at most one item is ever added. Unlike the stop search, no GPS position is
 * passed to the VirtualStop constructor.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VirtualStop;

import org.ksoap2.serialization.SoapObject;

public class GetArrivalsForOneStopOnMapParser extends Parser {

	private static final long serialVersionUID = 425221512496306493L;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		SoapObject child;
		BaseResponse responseMapStop = new BaseResponse();

		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			if (rootElement.hasProperty("Stops")) {
				child = (SoapObject) rootElement.getProperty("Stops");
				if (child.hasProperty("VirtualStop")) {
					VirtualStop vStop = new VirtualStop(
							(SoapObject) child.getProperty("VirtualStop"));
					responseMapStop.addItem(vStop);
				}
			}
		}

		// This is the same key the stop search parser uses, and the response is empty when Stops
		// or VirtualStop is absent.
		args.putSerializable("virtual_stop", responseMapStop);

		return 0;
	}

}
