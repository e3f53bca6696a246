/*
 * Hands the whole reply root to RouteSearchResponse and stores that single item under
 * "getRouteForPublicServiceResult", the same string as Parser.GET_ROUTE_FOR_PUBLIC_SERVICE_RESULT.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.RouteSearchResponse;

import org.ksoap2.serialization.SoapObject;

public class GetRouteForPublicServiceParser extends Parser {

	private static final long serialVersionUID = 4571468278475330550L;

	private RouteSearchResponse routeSearchResponse;

	@Override
	public int parse(Context context, SoapObject rootElement, Bundle args) {
		BaseResponse response = new BaseResponse();
		// No child element is checked here: any non-empty root is passed on whole, and a null or
		// empty root yields an empty response.
		if (rootElement != null && rootElement.getPropertyCount() > 0) {
			routeSearchResponse = new RouteSearchResponse(rootElement);
			response.addItem(routeSearchResponse);
		}

		args.putSerializable("getRouteForPublicServiceResult", response);

		return 0;
	}

}
