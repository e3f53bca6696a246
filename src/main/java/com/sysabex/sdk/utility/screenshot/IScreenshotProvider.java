package com.sysabex.sdk.utility.screenshot;

/**
 * Takes screenshots for the SDK; an app may set its own with Sysabex.setScreenshotProvider.
 */
public interface IScreenshotProvider {

	void setListener(IScreenshotListener listener);

	void setFolderPath(String path);

	/**
	 * The result goes to the listener set with setListener; nothing is returned.
	 */
	void takeScreenshot(String name, int quality);
}
