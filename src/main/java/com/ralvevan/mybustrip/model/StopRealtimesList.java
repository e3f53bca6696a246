/*
 * Collects StopRealtime entries, one per direct child of a SOAP result that is exactly a
 * SoapObject; a null result gives an empty list.
 */
package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class StopRealtimesList extends ArrayList<StopRealtime> {

	private static final long serialVersionUID = 1186707787466415015L;

	public StopRealtimesList(){
		super();
	}

	public StopRealtimesList(SoapObject serviceResult){
		super();

		if(serviceResult == null ){
			return;
		}

		if (serviceResult != null) {
			for (int i = 0; i < serviceResult.getPropertyCount(); i++) {
				Object obj = serviceResult.getProperty(i);
				if (obj != null && obj.getClass().equals(SoapObject.class)) {
					SoapObject j_obj = (SoapObject) serviceResult.getProperty(i);
					// A malformed number in any child throws out of this constructor, so no
					// partial list is returned.
					StopRealtime stopDetails= new StopRealtime(j_obj);
					add(stopDetails);
				}
			}
		}
	}

}
