package com.ralvevan.mybustrip.interfaces;

import android.os.Bundle;

/**
 * An interface that is used by the fragments to call other fragments.
 * 
 */
public interface FragmentSwitcherInterface {
	/** The constant for the landing page fragment */
	public static final int FRAGMENT_LANDING_PAGE = 0;
	
	/** The constant for the settings page fragment */
	public static final int FRAGMENT_SETTINGS_PAGE = 1;

	/** The constant for the about page fragment */
	public static final int FRAGMENT_ABOUT = 2;

	/** The constant for the FAQ fragment */
	public static final int FRAGMENT_FAQ = 3;

	/** The constant for the Search page fragment */
	public static final int FRAGMENT_SEARCH_PAGE = 4;

	/** The constant for the Search stops result fragment */
	public static final int FRAGMENT_SEARCH_STOPS_RESULT = 5;
	
	/** The constant for the Map fragment */
	public static final int FRAGMENT_MAP = 6;
	
	/** Search services result fragment */
	public static final int FRAGMENT_SEARCH_SERVICES_RESULT = 7;
	
	/** My stops fragment */
	public static final int FRAGMENT_MY_STOPS = 8;
	
	/** Fragment to add home/work stop */
	public static final int FRAGMENT_STOP_TO_HW = 9;
	
	/** Stop info fragment */
	public static final int FRAGMENT_STOP_INFO = 10;
	
	/** Route map fragment */
	public static final int FRAGMENT_ROUTE_MAP = 11;
	
	/** Nearest stop fragment */
	public static final int FRAGMENT_NEAREST_STOP = 12;
	
	/** Service route line fragment */
	public static final int FRAGMENT_SERVICE_ROUTELINE = 13;

	/** Service stops fragment */
	public static final int FRAGMENT_SERVICE_STOPS = 14;
	
	/** Privacy policy fragment */
	public static final int FRAGMENT_PRIVACY_POLICY = 15;

	/**
	 * Switches to another fragment.
	 * 
	 * @param iFragmentId the nextFragment to switch
	 */
	public void switchToFragment(int iFragmentId, Bundle data);
	
	/**
	 * Switches to another fragment and pops all backstack.
	 * 
	 * @param iFragmentId the next fragment to switch
	 */
	public void switchToFragmentAndClear(int iFragmentId, Bundle data);

}
