/*
 * Reads a row of an AbsListView as "list_item". It asks the parent list for the row's position and
 * records it as text such as "position:3".
 */
package com.sysabex.sdk.actions;

import android.view.View;
import android.widget.AbsListView;

public class ListViewItemReader extends ViewActionReader {
	public ListViewItemReader(View item) {
		super(item);
		
		mElementTag = "list_item";
	}
	
	@Override
	protected EventTrackInfo initTrackInfo() {
		EventTrackInfo trackInfo = super.initTrackInfo();
		trackInfo.Text = "position:" + ((AbsListView)mView.getParent()).getPositionForView(mView);
		return trackInfo;
	}
}
