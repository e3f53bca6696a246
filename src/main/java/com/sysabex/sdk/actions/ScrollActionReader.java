/*
 * Reports a scroll gesture as a "form" event with action "scroll", carrying the orientation, a
 * slide direction and the start point. The constructor fixes all three, so performAction() needs
 * no argument. createTrackInfo supplies the subclass that initTrackInfo casts to and fills, and
 * that subclass's getJsonObject adds the direction and start_point keys.
 */
package com.sysabex.sdk.actions;

import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollActionReader extends BaseActionReader {
	private String mOrientation;
	private String mDirection;
	private Point mPoint;
	
	private final String SLIDE_UP = "slide_up";
	private final String SLIDE_DOWN = "slide_down";
	private final String SLIDE_RIGHT = "slide_right";
	private final String SLIDE_LEFT = "slide_left";
			
	public ScrollActionReader(Point start, String orientation, float distanceX, float distanceY) {
		mOrientation = orientation;
		mDirection = getDirection(distanceX, distanceY);
		mPoint = start;
		
		setAction("scroll");
	}
	
	private String getDirection(float distanceX, float distanceY) {
		String result;

		// The axis with the larger distance decides the direction, and ties take the vertical
		// branch. For example, distanceX 30 with distanceY -10 gives slide_left, while distanceX 5
		// with distanceY -20 gives slide_down.
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			result = distanceX > 0 ? SLIDE_LEFT : SLIDE_RIGHT;
		} else {
			result = distanceY > 0 ? SLIDE_UP : SLIDE_DOWN;
		}

		return result;
	}
	
	@Override
	protected EventTrackInfo createTrackInfo() {
		return new ScrollEventTrackInfo();
	}
	
	@Override
	protected EventTrackInfo initTrackInfo() {
		// The cast relies on createTrackInfo below returning a ScrollEventTrackInfo.
		ScrollEventTrackInfo trackInfo = (ScrollEventTrackInfo)super.initTrackInfo();
		trackInfo.Orientation = mOrientation; 
		trackInfo.Direction = mDirection;
		trackInfo.Point = mPoint; 
		return  trackInfo;
	}
	
	@Override
	protected String getTrackInfoElement(){
		return "form";
	}
	
	@Override
	protected String getTrackInfoId() {
		return null;
	}
	
	protected class ScrollEventTrackInfo extends EventTrackInfo {
		protected Point Point;
		protected String Direction;
		
		@Override
		protected JSONObject getJsonObject() throws JSONException {
			JSONObject jObject = super.getJsonObject();
			
			if (Direction != null) {
				jObject.put("direction", Direction);
			}
			
			if (Point != null) {
				// The start point is written as a two-element array [x, y].
				JSONArray point = new JSONArray();
				point.put(Point.x);
				point.put(Point.y);
				jObject.put("start_point", point);
			}
			return jObject;
		}
	}
}
