package com.ralvevan.mybustrip.interfaces;

/**
 * An interface that can be implemented to request fragment to refresh its content.
 * 
 */
public interface RefreshFragmentInterface {

	/**
	 * Checks if this is a manual refresh, or the refresh was called internally (by the timer)
	 * @return true if this is manual refresh, false if not
	 */
	boolean isManualRefresh();

	/**
	 * Refresh fragment data.
	 * 
	 * @param isActiveFragment
	 *            in case if fragment is paged, indicated is the current fragment
	 */
	public void refreshFragmentContent(boolean isActiveFragment);
}
