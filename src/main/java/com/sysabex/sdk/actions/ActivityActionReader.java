/*
 * Reports an activity-level action as a "form" element with no id, adding the screen orientation
 * passed to the constructor to the shared track info.
 */
package com.sysabex.sdk.actions;

public class ActivityActionReader extends BaseActionReader {

	public ActivityActionReader(String orientation) {
		this.mOrientation = orientation;
	}
	
	private String mOrientation;

	@Override
	protected String getTrackInfoElement() {
		return "form";
	}

	@Override
	protected String getTrackInfoId() {
		return null;
	}

	@Override
	protected EventTrackInfo initTrackInfo() {
		EventTrackInfo trackInfo = super.initTrackInfo();
		trackInfo.Orientation = mOrientation;
		return trackInfo;
	}
}
