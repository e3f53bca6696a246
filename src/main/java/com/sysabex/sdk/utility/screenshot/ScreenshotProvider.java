package com.sysabex.sdk.utility.screenshot;

/**
 * A screenshot provider that tells its listener where each screenshot was saved.
 */
public abstract class ScreenshotProvider implements IScreenshotProvider {

	/**
	 * Null until setListener is called; each call replaces the listener before.
	 */
	protected IScreenshotListener mListener;

	@Override
	public void setListener(IScreenshotListener listener) {
		mListener = listener;
	}
}
