package com.sysabex.sdk.utility.screenshot;

/**
 * Check path for null before calling isEmpty, since both outcomes occur.
 */
public interface IScreenshotListener {

	/**
	 * path: the saved file, "" when there was no screen to take, null when saving failed.
	 */
	void onScreenshotSaved(String path);
}
