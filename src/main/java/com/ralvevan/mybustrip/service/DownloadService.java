/*
 * Sends one remote web-service operation per public method. Each method builds a fresh
 * DownloadUtils.RequestBuilder with an operation constant from Constants.WebServiceMethod, the
 * caller's callback and parameter map, a parser class and the same namespace string, then executes
 * it with the caller's Context and this class. The class holds no state of its own between calls,
 * so requests do not share anything here. Every method returns void, so any result has to reach
 * the caller by way of the callback passed in.
 */
package com.ralvevan.mybustrip.service;

import android.content.Context;

import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.parser.FindPublicServicesParser;
import com.ralvevan.mybustrip.parser.FindStopsOnPublicServiceParser;
import com.ralvevan.mybustrip.parser.FindStopsParser;
import com.ralvevan.mybustrip.parser.GetArrivalsForOneStopOnMapParser;
import com.ralvevan.mybustrip.parser.GetArrivalsForStopsParser;
import com.ralvevan.mybustrip.parser.GetConfigurationParser;
import com.ralvevan.mybustrip.parser.GetJourneyDetailsParser;
import com.ralvevan.mybustrip.parser.GetRouteForPublicServiceParser;
import com.ralvevan.mybustrip.parser.GetStopsForPoiParser;
import com.ralvevan.mybustrip.parser.GetStopsNearPointParser;
import com.ralvevan.mybustrip.parser.GetStopsNearPostcodeParser;
import com.ralvevan.mybustrip.parser.GetVehiclesNearPointParser;

import java.util.HashMap;

/**
 * Extends DownloadUtils.AbstractDownloadService. Each builder below is also given
 * DownloadService.class at execute time, so the builder learns which class to target from that
 * argument rather than from a field.
 */
public class DownloadService extends DownloadUtils.AbstractDownloadService {

    /**
     * Passes the result of Class.toString to the parent constructor, which is the word "class"
     * followed by the fully qualified name, not the simple class name.
     */
    public DownloadService() {
        super(DownloadService.class.toString());
    }

    /**
     * Pairs GET_CONFIGURATION with GetConfigurationParser. The params map is handed to the builder
     * as it is, with no null check or copy made here, so the keys it needs are set by the caller.
     */
    public void getConfiguration(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_CONFIGURATION)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetConfigurationParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * The operation constant and the parser are set separately. Changing only the parser alters
     * how the reply is read, not which remote operation is called.
     */
    public void findStopsByReference(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.FIND_STOPS_BY_REFERENCE)
                .setCallback(callback)
                .setParams(params)
                .setParser(FindStopsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs FIND_PUBLIC_SERVICES with FindPublicServicesParser, using the same namespace as every
     * other call.
     */
    public void findPublicServices(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.FIND_PUBLIC_SERVICES)
                .setCallback(callback)
                .setParams(params)
                .setParser(FindPublicServicesParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs GET_STOPS_NEAR_POSTCODE with its own parser. The postcode travels only inside the
     * caller's params map.
     */
    public void getStopsNearPostcode(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_STOPS_NEAR_POSTCODE)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetStopsNearPostcodeParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs GET_ARRIVALS_FOR_STOPS with GetArrivalsForStopsParser. The next method reuses this
     * parser, and the one after it reuses this operation constant.
     */
    public void getArrivalsForStops(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetArrivalsForStopsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Calls a different operation from getArrivalsForStops but parses with the same
     * GetArrivalsForStopsParser. Both replies must therefore be readable by that one parser.
     */
    public void getArrivalsForStopsAtTimeOffset(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS_AT_TIME_OFFSET)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetArrivalsForStopsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Calls the same GET_ARRIVALS_FOR_STOPS operation as getArrivalsForStops. It swaps in
     * GetArrivalsForOneStopOnMapParser, so the remote request is alike and only the handling of
     * the reply differs.
     */
    public void getArrivalsForOneStopToShowOnMap(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetArrivalsForOneStopOnMapParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs GET_STOPS_FOR_POI with GetStopsForPoiParser.
     */
    public void getStopsForPoi(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_STOPS_FOR_POI)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetStopsForPoiParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs GET_JOURNEY_DETAILS with GetJourneyDetailsParser. Whatever identifies the journey
     * comes only from params.
     */
    public void getJourneyDetails(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_JOURNEY_DETAILS)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetJourneyDetailsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs GET_STOPS_NEAR_POINT with GetStopsNearPointParser. Any coordinates are carried in
     * params.
     */
    public void getStopsNearPoint(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_STOPS_NEAR_POINT)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetStopsNearPointParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs GET_VEHICLES_NEAR_POINT with GetVehiclesNearPointParser, built the same way as the
     * stop lookup above.
     */
    public void getVehiclesNearPoint(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_VEHICLES_NEAR_POINT)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetVehiclesNearPointParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs GET_ROUTE_FOR_PUBLIC_SERVICE with GetRouteForPublicServiceParser.
     */
    public void getRouteForPublicService(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ROUTE_FOR_PUBLIC_SERVICE)
                .setCallback(callback)
                .setParams(params)
                .setParser(GetRouteForPublicServiceParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

    /**
     * Pairs FIND_STOPS_ON_PUBLIC_SERVICE with FindStopsOnPublicServiceParser.
     */
    public void findStopsOnPublicService(Context context, DownloadUtils.Callback callback, HashMap<String, Object> params) {
        new DownloadUtils.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.FIND_STOPS_ON_PUBLIC_SERVICE)
                .setCallback(callback)
                .setParams(params)
                .setParser(FindStopsOnPublicServiceParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(context, DownloadService.class);
    }

}
