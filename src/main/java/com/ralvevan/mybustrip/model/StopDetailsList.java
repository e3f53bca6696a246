/*
 * Builds a list of StopDetails, one per direct child of a SOAP result; a null result gives an
 * empty list.
 */
package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class StopDetailsList extends ArrayList<StopDetails> {


	private static final long serialVersionUID = -6660732155443692809L;
	
	public StopDetailsList(){
		super();
	}
	
	public StopDetailsList(SoapObject serviceResult){
		super();
		
		if(serviceResult == null ){
			return;
		}
		
		if (serviceResult != null) {
			for (int i = 0; i < serviceResult.getPropertyCount(); i++) {
				Object obj = serviceResult.getProperty(i);
				// Class equality, not instanceof: primitives, nulls and SoapObject subclasses are
				// skipped.
				if (obj != null && obj.getClass().equals(SoapObject.class)) {
					SoapObject j_obj = (SoapObject) serviceResult.getProperty(i);
					StopDetails stopDetails= new StopDetails(j_obj);
					add(stopDetails);
				}
			}
		}
	}

}
