/*
 * Turns a SOAP reply into PublicService items and stores them in the caller's Bundle under
 * "service". At most "maxResults" items are kept, and that limit is read from ConfigurationManager
 * on every call.
 */
package com.ralvevan.mybustrip.parser;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.PublicService;

import org.ksoap2.serialization.SoapObject;

public class FindPublicServicesParser extends Parser {

	/**
	 * This field is static, so every instance shares it, and each call to parse overwrites it.
	 */
	private static int maxResults = 0;

	private static final long serialVersionUID = -3730702676208035601L;
	
	@Override
	public int parse(Context context, SoapObject soapObject, Bundle args) {
		SoapObject temp;
		
		// The default is "10" when the setting is missing. A stored value that is not an integer
		// makes parseInt throw NumberFormatException.
		maxResults = Integer.parseInt(ConfigurationManager
				.getInstance(context).getString("maxResults", "10"));

		BaseResponse serviceResponse = new BaseResponse();
		
		if (soapObject != null && soapObject.getPropertyCount() > 0) {
			if (soapObject.hasProperty("PublicServices")) {
				temp = (SoapObject) soapObject.getProperty("PublicServices");
				if (temp.getPropertyCount() > 0) {
					// The loop stops at the smaller of the child count and maxResults. For
					// example, 25 services with maxResults 10 keeps the first 10 in reply order.
					for (int i = 0; i < temp.getPropertyCount() && i < maxResults; i++) {
						serviceResponse
								.addItem(new PublicService((SoapObject) temp
												.getProperty(i)));
					}
				}
			}
		}
		
		// This is written even when nothing was parsed, so readers get an empty response rather
		// than a missing key.
		args.putSerializable("service", serviceResponse);

		return 0;
	}
}
