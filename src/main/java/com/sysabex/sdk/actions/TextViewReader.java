/*
 * Reads a plain TextView as "text_view", recording its displayed text as the event's text.
 */
package com.sysabex.sdk.actions;

import android.widget.TextView;

public class TextViewReader extends ViewActionReader<TextView> {
	
	public TextViewReader(TextView view) {
		super(view);
		
		mElementTag = "text_view";
	}
	
	@Override
	protected EventTrackInfo initTrackInfo() {
		EventTrackInfo trackInfo = super.initTrackInfo();
		trackInfo.Text = mView.getText().toString();
		return trackInfo;
	}
}
