package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Class is kept for compatibility with SoapObject
 *
 */
public class MapPointList extends ArrayList<MapPoint> {

	/**
	 * long serialVersionUID
	 */
	private static final long serialVersionUID = 6489764825024316828L;

	public MapPointList() {};
	
	/**
	 * Constructor which initialises MapPointList
	 * 
	 * @param mapPointListSO must be not null
	 */
	public MapPointList(SoapObject mapPointListSO) {
		// A null source gives an empty list.
		if (mapPointListSO == null)
			return;
		if (mapPointListSO != null) {
			int propCount = mapPointListSO.getPropertyCount();
			for (int i = 0; i < propCount; i++) {
				Object tempObj = mapPointListSO.getProperty(i);
				// Only nested SoapObject children become points; primitive properties are skipped.
				if(tempObj!=null && tempObj.getClass().equals(SoapObject.class)){
					SoapObject mapPointSO = (SoapObject) mapPointListSO.getProperty(i);
					this.add(new MapPoint(mapPointSO));
				}
			}
		}	
	}
	
}
