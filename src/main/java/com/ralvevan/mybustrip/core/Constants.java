/*
 * Gathers the app's fixed values in one place: an enum of web service operation names, int
 * search-type codes, request parameter names, configuration key names paired with default values,
 * settings keys, distance unit labels and icon-font characters. Everything is static and final, so
 * nothing here holds state or needs an order of calls. Most CONF_ entries come in pairs of a key
 * string and a default value, though the naming of those pairs is not uniform.
 */
package com.ralvevan.mybustrip.core;

import java.io.Serializable;

public class Constants {
	/**
	 * Each constant keeps its Java-style name while methodName holds the operation name as its
	 * exact case-sensitive string, for example GET_STOPS_NEAR_POINT gives "GetStopsNearPoint".
	 */
	public enum WebServiceMethod implements Serializable {
		GET_CONFIGURATION ("GetConfiguration"),
		FIND_STOPS_BY_REFERENCE ("FindStopsByReference"),
		FIND_PUBLIC_SERVICES ("FindPublicServices"),
		GET_STOPS_NEAR_POSTCODE ("GetStopsNearPostcode"),
		GET_ARRIVALS_FOR_STOPS ("GetArrivalsForStops"),
		GET_ARRIVALS_FOR_STOPS_AT_TIME_OFFSET ("GetArrivalsForStopsAtTimeOffset"),
		GET_STOPS_FOR_POI ("GetStopsForPoi"),
		GET_JOURNEY_DETAILS ("GetJourneyDetails"),
		GET_STOPS_NEAR_POINT ("GetStopsNearPoint"),
		GET_VEHICLES_NEAR_POINT ("GetVehiclesNearPoint"),
		GET_ROUTE_FOR_PUBLIC_SERVICE ("GetRouteForPublicService"),
		
		// FIND a stop List
		FIND_STOPS_ON_PUBLIC_SERVICE("FindStopsOnPublicService");

		/**
		 * Public and final, so callers read it directly; it is fixed once, when the constant is
		 * created.
		 */
		public final String methodName;

	    
	    /**
	     * Constructor taking the name as the parameter
	     * 
	     * @param name
	     */
		WebServiceMethod (String name) {
			
	        this.methodName =  name;
	    }

	}

	/**
	 * The search-type codes run from 1 to 4 with no zero, so an int field left at 0 matches none
	 * of them.
	 */
	public static final int SEARCH_STOPS_BY_REFERENCE = 1;
	public static final int SEARCH_PUBLIC_SERVICES = 2;
	public static final int SEARCH_BY_POSTCODE = 3;
	public static final int SEARCH_STOPS_BY_REFERENCE_WITH_POI = 4;

	public static final String SEARCH_TYPE = "search_type";
	
	// The maximum number of items to show in a list
	public static final int MAXIMUM_ITEMS_IN_LIST = 6;	
	
	// Stop Query parameters
	public static final String WS_R_P_POSTCODE = "postcode";
	/**
	 * The WS_R_P_ values are parameter names spelled exactly, in camelCase, and are case-sensitive
	 * as strings, so "minResults" and "MinResults" are different keys.
	 */
	public static final String WS_R_P_CATEGORY_NAME = "categoryName";
	public static final String WS_R_P_SEARCH_NAME = "searchName";
	public static final String WS_R_P_STOP_REFS = "stopRefs";
	public static final String WS_R_P_LATITUDE = "latitude";
	public static final String WS_R_P_LONGITUDE = "longitude";
	public static final String WS_R_P_MIN_RESULTS = "minResults";
	public static final String WS_R_P_MAX_RESULTS = "maxResults";
	public static final String WS_R_P_MINS_INTO_FUTURE = "minsIntoFuture";
	public static final String WS_R_P_OFFSET_MINUTES = "offsetMinutes";
	public static final String WS_R_P_USE_MESS_ALGORITHM = "useMessAlgorithm";
	
	// Local service query parameters
	public static final String WS_R_P_LOCAL_SERVICE_ID = "localServiceID";
	public static final String WS_R_P_PUBLIC_SERVICE_CODE = "publicServiceCode";
	public static final String WS_R_P_OPERATOR_ID = "operatorId";
	/**
	 * The Java name and its value differ here: PUBLIC_SERVICE_INBOUND maps to the plain string
	 * "inbound".
	 */
	public static final String WS_R_P_PUBLIC_SERVICE_INBOUND = "inbound";
	public static final String WS_R_P_PUBLIC_SERVICE_ID = "publicServiceId";
	
	// Planned single journey query parameters
	public static final String WS_R_P_JOURNEY_ID = "journeyId";
	public static final String WS_R_P_GOING_FROM = "goingFrom";
	public static final String WS_R_P_GOING_TO = "goingTo";
	
	// Stop point parameters
	public static final String WS_R_P_CODE = "code";
	public static final String WS_R_P_ID = "id";
	
	// Planned list of stops
	public static final String WS_R_P_STOPS = "Stops";
	
	/**
	 * These category labels are readable text with spaces, such as "Stop name", not camelCase
	 * keys.
	 */
	public static final String POI_CATEGORY_STOP_REF = "Reference";
	public static final String POI_CATEGORY_STOP_NAME = "Stop name";
	public static final String POI_CATEGORY_SUGGESTED_NAME = "Suggested name";
	public static final String POI_CATEGORY_ROAD_NAME = "Road name";
	public static final String POI_CATEGORY_LANDMARK = "Landmark";
	public static final String POI_CATEGORY_CITY = "City";
	
	/**
	 * From here most entries pair a key string with a CONF_DEFAULT_ value, as with emailAddress
	 * and its default.
	 */
	public static final String CONF_EMAIL_ADDRESS = "emailAddress";
	public static final String CONF_DEFAULT_EMAIL_ADDRESS = "support@council.example";
	public static final String CONF_TWITTER_NAME = "twitterName";
	/**
	 * Four social defaults are null, so a lookup that falls back on them yields null.
	 */
	public static final String CONF_DEFAULT_TWITTER_NAME = null;
	public static final String CONF_TWITTER_ID = "twitterId";
	public static final String CONF_DEFAULT_TWITTER_ID = null;
	public static final String CONF_FACEBOOK_PAGE_NAME = "facebookPageName";
	public static final String CONF_DEFAULT_FACEBOOK_PAGE_NAME = null;
	public static final String CONF_FACEBOOK_ID = "facebookId";
	public static final String CONF_DEFAULT_FACEBOOK_ID = null;
	public static final String CONF_DEFAULT_ZOOM_ANDROID_KEYWORD = "defaultZoomAndr";
	/**
	 * Numeric defaults such as zoom "15", refresh delay "100" and min results "10" are strings, so
	 * they need parsing before arithmetic.
	 */
	public static final String CONF_DEFAULT_ZOOM_ANDROID_VALUE = "15";
	public static final String CONF_MAP_REFRESH_DELAY = "mapRefreshDelay";
	public static final String CONF_DEFAULT_MAP_REFRESH_DELAY = "100";
	/**
	 * Despite the CONF_DEFAULT_ prefix, this and the longitude entry are key names; their default
	 * coordinates sit in the DEFAULT_ constants that follow each one.
	 */
	public static final String CONF_DEFAULT_MAP_CENTRE_POINT_LATITUDE = "defaultMapCenterLat";
	public static final String DEFAULT_MAP_CENTRE_POINT_LATITUDE = "52.233643";
	public static final String CONF_DEFAULT_MAP_CENTRE_POINT_LONGITUDE = "defaultMapCenterLong";
	public static final String DEFAULT_MAP_CENTRE_POINT_LONGITUDE = "0.153149";
	public static final String CONF_DEFUALT_TO_METRIC = "defaultToMetricUnits";
	public static final String SETTINGS_MAX_ITEMS_IN_LIST_CHECKED = "SettingsMaxItemsInListChecked";
	public static final String DEFAULT_MIN_RESULTS = "10";
	public static final String SETTINGS_PROXIMITY = "SettingsProximity";
	/**
	 * For the colours the default comes before its key, reversing the order used above; the
	 * defaults are #RRGGBB hex strings.
	 */
	public static final String CONF_DEFAULT_HEADER_COLOR = "#FFFFFF";
	public static final String CONF_HEADER_COLOR = "headerColor";
	public static final String CONF_DEFAULT_HEADER_FOREGROUND_COLOR = "#000000";
	public static final String CONF_HEADER_FOREGROUND_COLOR = "headerForeColor";
	public static final String CONF_DEFAULT_PAGE_COLOR = "#FFFFFF";
	public static final String CONF_PAGE_COLOR = "pageColor";
	/**
	 * The about-text key has no matching default constant.
	 */
	public static final String CONF_ABOUT_CUSTOMER_SPECIFIC_TEXT = "aboutText";
	
	public static final String SETTINGS_POWER_SAVE_IS_CHECKED = "SettingsPowerSaveIsChecked";
	public static final String SETTINGS_AUTO_REFRESH_IS_CHECKED = "SettingsAutoRefreshIsChecked";
	/**
	 * These two keys differ only by the trailing "1" in both name and value.
	 */
	public static final String SETTINGS_REFRESH_RATE = "SettingsRefreshRate";
	public static final String SETTINGS_REFRESH_RATE1 = "SettingsRefreshRate1";
	public static final String SETTINGS_PROXIMITY_CHANGE_APPLIED = "SettingsProximityChangeApplied";
	public static final String SETTINGS_USE_IMPERIAL_SYSTEM_CHECKED = "SettingsUseImperialSystemChecked";
	public static final String SETTINGS_IMPERIAL_USER_OVERRIDE = "SettingsImperialOverride";
	/**
	 * An int, unlike the string-valued defaults above.
	 */
	public static final int SETTINGS_AUTO_REFRESH_RATE_DEFAULT_VALUE = 60;
	
	public static final String CONF_OPERATOR_BACKGROUND_COLOUR = "OpBackgroundColour";
	public static final String CONF_OPERATOR_FOREGROUND_COLOUR = "OpForegroundColour";
	public static final String CONF_OPERATOR_VEHICLE_ICON_COLOUR = "OpVehIconColour";
	/**
	 * This default names a page bundled in the app's assets instead of a network address.
	 */
	public static final String CONF_DEFAULT_HELP_PAGE_ERROR_ADDRESS = "file:///android_asset/FAQ.html";
	public static final String CONF_HELP_PAGE_URL_ADDRESS = "helpPageUrlAddress";
	public static final String CONF_PRIVACY_POLICY_URL_ADDRESS = "privacyPolicyUrlAddress";

	/**
	 * Both values equal 120 but are kept as separate constants.
	 */
	public static final int SIP_MINUTES_INTO_FUTURE = 120;
	public static final int SIP_OFFSET_MINUTES = 120;
	
	/**
	 * Short unit labels, m and km for metric and ft and mi for imperial.
	 */
	public static final String METER_UNIT = "m";
	public static final String FOOT_UNIT = "ft";
	public static final String MILE_UNIT = "mi";
	public static final String KILOMETER_UNIT = "km";
	
	/**
	 * Each FONT_ value is one character from Unicode's Private Use Area, which has no standard
	 * glyph, so it renders as intended only in a font that defines it.
	 */
	public static final String FONT_REFRESH ="\ue800";
	public static final String FONT_LEFT_ARROW ="\ue801";
	public static final String FONT_SEARCH ="\ue802";
	public static final String FONT_HOME ="\ue803";
	public static final String FONT_BRIEFCASE ="\ue804";
	public static final String FONT_COMPASS ="\ue805";
	public static final String FONT_MAP ="\ue806";
	public static final String FONT_LOCATION ="\ue807";
	public static final String FONT_INFO_CIRCLED ="\ue808";
	/**
	 * The codes are not contiguous: help jumps to e80c and the sort icons to e81c and e81d, while
	 * wheelchair is e809.
	 */
	public static final String FONT_HELP_CIRCLED ="\ue80c";
	public static final String FONT_A_Z_SORTING = "\ue81c";
	public static final String FONT_Z_A_SORTING = "\ue81d";
	public static final String FONT_WHEELCHAIR = "\ue809";
	public static final String FONT_SETTINGS = "\ue815";
		
	
	public static final int MAP_BOUNDS_PADDING = 100;
	
	/**
	 * The text contains HTML anchor markup, so shown without HTML handling the tags appear
	 * literally.
	 */
	public static final String ICONS_ATTRIBUTION = "pictograms by Daniel Bruce \ufffd <a href=\"http://creativecommons.org/licenses/by-sa/4.0/\">CC BY-SA 4.0</a> ";


	public static final String NAMESPACE = "http://www.acishorizon.com/";
	
	/**
	 * The element name is the GetJourneyDetails operation name from the enum followed by "Result".
	 */
	public static final String KEYWORD_GET_JOURNEY_DETAILS_RESULT = "GetJourneyDetailsResult";

}
