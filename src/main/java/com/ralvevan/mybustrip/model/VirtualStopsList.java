/*
 * Builds a list of VirtualStop objects from a ksoap2 SoapObject; a null argument yields an empty
 * list.
 */
package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class VirtualStopsList extends ArrayList<VirtualStop>{
	
	
	private static final long serialVersionUID = -1666883125979438097L;

	public VirtualStopsList() {}

	@SuppressWarnings("rawtypes")
	public VirtualStopsList(SoapObject soStops){
		if(soStops == null)
			return;
		
		if(soStops!=null){
			int stopsCount=soStops.getPropertyCount();
			for(int i=0;i<stopsCount;i++){
				Object anyType=soStops.getProperty(i);
				// The exact class test skips primitive and null children, so the list can be
				// shorter than getPropertyCount.
				if(anyType !=null && anyType.getClass().equals(SoapObject.class)){
					SoapObject soStop= (SoapObject)soStops.getProperty(i);
					this.add(new VirtualStop(soStop));
				}
			}
		}
	}

}
