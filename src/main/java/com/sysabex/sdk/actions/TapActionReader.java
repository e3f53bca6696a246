/*
 * Reports a tap as a "form" event carrying the orientation and the tap point. This reader sets no
 * action itself, so the action comes only from performAction(String). With performAction(), the
 * action stays null and the action key is left out.
 */
package com.sysabex.sdk.actions;

import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapActionReader extends BaseActionReader {
	private String mOrientation;
	private Point mPoint;
	
	public TapActionReader(String orientation, Point point) {
		mOrientation = orientation;
		mPoint = point;
	}
	
	@Override
	protected EventTrackInfo initTrackInfo() {
		// The cast relies on createTrackInfo returning a TapEventTrackInfo.
		TapEventTrackInfo trackInfo = (TapEventTrackInfo)super.initTrackInfo();
		trackInfo.Orientation = mOrientation;
		trackInfo.Point = mPoint;
		return  trackInfo;
	}
		
	@Override
	protected EventTrackInfo createTrackInfo(){
		return new TapEventTrackInfo();
	}
	
	@Override
	protected String getTrackInfoElement(){
		return "form";
	}
	
	@Override
	protected String getTrackInfoId(){
		return null;
	}
	
	protected class TapEventTrackInfo extends EventTrackInfo {
		protected Point Point;
		
		@Override
		protected JSONObject getJsonObject() throws JSONException {
			JSONObject jObject = super.getJsonObject();
			
			if (Point != null) {
				JSONArray point = new JSONArray();
				point.put(Point.x);
				point.put(Point.y);
				// The point is written as [x, y] under "point".
				jObject.put("point", point);
			}
			return jObject;
		}
	}
}
