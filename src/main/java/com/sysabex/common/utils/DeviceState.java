package com.sysabex.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceState {

	/**
	 * "landscape" or "portrait", as the context's configuration says.
	 */
	public static String getOrientation(Context context) {
		// Anything not landscape, including square and undefined, reads as portrait.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? "landscape" : "portrait";
	}
}
