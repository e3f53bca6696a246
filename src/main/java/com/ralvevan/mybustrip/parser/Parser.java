package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.model.BaseResponse;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Base for SOAP reply parsers; each fills the bundle under its own key and returns a status code.
 */
public abstract class Parser implements Serializable {

	private static final long serialVersionUID = 1L;

	// Name for result interface
	public static final String FIND_STOPS_ON_PUBLIC_SERVICE_RESULT = "findStopsOnPublicServiceResult";
	public static final String GET_ROUTE_FOR_PUBLIC_SERVICE_RESULT = "getRouteForPublicServiceResult";

	/**
	 * 
	 * @param context
	 * @param soapObject
	 * @param args
	 * @return 0 on success, otherwise an error code
	 */
	public abstract int parse(Context context, SoapObject soapObject, Bundle args);
	
	/**
	 * Always returns -1 and leaves the bundle and response untouched.
	 */
	protected int errorResponse(Bundle args, BaseResponse errResponse) {
		return -1;
	}
}
