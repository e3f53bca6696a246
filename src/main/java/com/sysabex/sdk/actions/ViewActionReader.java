/*
 * Shared base for readers tied to one view. The element is the subclass tag plus the view's class
 * name, for example "button:Button", and the id is the view's resource entry name.
 */
package com.sysabex.sdk.actions;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sysabex.sdk.utility.ActivityTracker;

public abstract class ViewActionReader<T extends View> extends BaseActionReader{
	
	protected T mView;
	protected int mItemNumber;
	
	public ViewActionReader(T view) {
		this.mView = view;
	}
	
	public void setItemNumber(int itemNumber) {
		this.mItemNumber = itemNumber;
	}
	
	@Override
	protected String getTrackInfoElement(){
		return mElementTag + SEPARATOR + mView.getClass().getSimpleName();
	}
	
	@Override
	protected String getTrackInfoId() {
		String id = getResourceName();

		// A view without a resource name falls back to the tag plus the item number, for example
		// "edit_text0" when setItemNumber was never called.
		if (TextUtils.isEmpty(id)) {
			id = mElementTag + mItemNumber;
		}

		return id;
	}

	protected void trackAction(String info){
		Log.i(TAG, info);
		ActivityTracker.getInstance().track(info);
	}

	protected String getResourceName() {
		String name = "";
		
		try {
			name = mView.getResources().getResourceEntryName(mView.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return name;
	}

}
