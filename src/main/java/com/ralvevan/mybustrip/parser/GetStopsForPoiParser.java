/*
 * Wraps any non-empty reply root in a single PoiRecords item and stores the response under
 * "poi_search". A null or empty root leaves the response empty.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.PoiRecords;

import org.ksoap2.serialization.SoapObject;

public class GetStopsForPoiParser extends Parser {

	private static final long serialVersionUID = 1680777157879814677L;
	
	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		BaseResponse poiResponse = new BaseResponse();
		
		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			// The whole root is passed, so PoiRecords itself picks out the elements it needs.
			PoiRecords poiRecords = new PoiRecords(rootElement);
			poiResponse.addItem(poiRecords);
		}

		args.putSerializable("poi_search", poiResponse);

		return 0;
	}

}
