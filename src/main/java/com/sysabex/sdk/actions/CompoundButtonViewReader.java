/*
 * Reads a check box or other compound button as "check_box", recording its state as the text
 * "checked=true" or "checked=false".
 */
package com.sysabex.sdk.actions;

import android.widget.CompoundButton;

class CompoundButtonViewReader extends ViewActionReader<CompoundButton> {
		
	public CompoundButtonViewReader(CompoundButton view) {
		super(view);
		mElementTag = "check_box";
	}
	
	@Override
	protected EventTrackInfo initTrackInfo() {
		EventTrackInfo trackInfo = super.initTrackInfo();
		trackInfo.Text = "checked=" + mView.isChecked();
		return trackInfo;
	}	
}
