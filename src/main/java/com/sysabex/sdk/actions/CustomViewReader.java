package com.sysabex.sdk.actions;

import android.view.View;

/**
 * Reads any view that no other reader knows.
 */
public class CustomViewReader extends ViewActionReader<View> {

	public CustomViewReader(View view) {
		super(view);
		// Set after super, so it overrides any tag the base constructor gave.
		mElementTag = "view";
	}
}
