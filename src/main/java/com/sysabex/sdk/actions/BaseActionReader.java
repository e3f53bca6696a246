/*
 * Base of every action reader. performAction builds an EventTrackInfo through initTrackInfo, which
 * subclasses extend, serializes it to JSON and hands the string to trackAction, which logs it and
 * passes it to the tracker. Subclasses supply the element and id. Calling setParent first adds the
 * activity's class name and title.
 */
package com.sysabex.sdk.actions;

import android.app.Activity;
import android.util.Log;

import com.sysabex.sdk.utility.ActivityTracker;

public abstract class BaseActionReader {

	protected static final String TAG = "SYSABEX"; 
	protected static final String SEPARATOR = ":";
	protected String mElementTag;
	protected Activity mParent; 
	private String mAction; 
		
	public void setParent(Activity parent) {
		this.mParent = parent;
	}
	
	/**
	 * The action is stored before building because initTrackInfo reads it back through getAction.
	 */
	public void performAction(String action) {
		setAction(action);
		performAction();
	}

	public void performAction() {
		String message = initTrackInfo().serialize();
		trackAction(message);
	}
	
	protected void setAction(String action) {
		this.mAction = action;
	}
	
	protected String getAction() {
		return mAction;
	}
	
	protected EventTrackInfo initTrackInfo() {
		EventTrackInfo trackInfo = createTrackInfo();
		trackInfo.Element = getTrackInfoElement();
		trackInfo.Id = getTrackInfoId();
		trackInfo.Action = getAction();
		
		// Without setParent, no parent object is attached and the serialized JSON has no parent
		// key.
		if (mParent != null) {
			EventTrackParent parent = new EventTrackParent();
			parent.Type = mParent.getClass().getSimpleName();
			
			if (mParent.getTitle() != null) {
				parent.Title = mParent.getTitle().toString();
			}
			
			trackInfo.Parent = parent;
		}
			
		return trackInfo;
	}
	
	protected EventTrackInfo createTrackInfo() {
		return new EventTrackInfo();
	}
	
	protected abstract String getTrackInfoElement();
	
	protected abstract String getTrackInfoId();
	
	protected void trackAction(String info){
		Log.i(TAG, info);
		ActivityTracker.getInstance().track(info);
	}
}
