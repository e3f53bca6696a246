/*
 * Offers the same set of remote operations as DownloadService, with the same operation-to-parser
 * pairings, but builds each request with DownloadUtilsV1.RequestBuilder. Each method takes a
 * WeakReference to the Context instead of the Context itself, a DownloadUtilsV1.CallbackV1, and an
 * RxJava 3 CompositeDisposable from the caller. All three are handed to the builder along with the
 * params map and the shared namespace string. Execute receives only the weak reference, with no
 * target class. Nothing is stored between calls, and each method returns void, so the callback is
 * the only route shown for results.
 */
package com.ralvevan.mybustrip.service;

import android.content.Context;

import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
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

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A plain class with no superclass, fields or declared constructor. Any instance behaves the same,
 * and each call starts its own builder.
 */
public class DownloadServiceV1 {

    /**
     * Pairs GET_CONFIGURATION with GetConfigurationParser. Because only a WeakReference reaches
     * the builder, this call never keeps the Context reachable by itself, and the reference's
     * get() may return null once the Context is collected. The caller's CompositeDisposable is
     * passed through setDisposable; the caller keeps ownership of it, so disposing or clearing it
     * is the caller's means of acting on anything the builder adds to it.
     */
    public void getConfiguration(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_CONFIGURATION)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetConfigurationParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Same operation and parser pairing as the matching DownloadService method. Only the transport
     * arguments differ: the weak Context, the CallbackV1 and the caller's disposable container.
     */
    public void findStopsByReference(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.FIND_STOPS_BY_REFERENCE)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(FindStopsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs FIND_PUBLIC_SERVICES with FindPublicServicesParser. The params map is forwarded
     * unchanged, without a null check or copy here.
     */
    public void findPublicServices(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.FIND_PUBLIC_SERVICES)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(FindPublicServicesParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs GET_STOPS_NEAR_POSTCODE with GetStopsNearPostcodeParser. The postcode travels only
     * inside params.
     */
    public void getStopsNearPostcode(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_STOPS_NEAR_POSTCODE)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetStopsNearPostcodeParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs GET_ARRIVALS_FOR_STOPS with GetArrivalsForStopsParser. The next method shares this
     * parser, and the one after it shares this operation.
     */
    public void getArrivalsForStops(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetArrivalsForStopsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Calls GET_ARRIVALS_FOR_STOPS_AT_TIME_OFFSET but reuses GetArrivalsForStopsParser. That
     * parser must cope with both kinds of arrival reply, so changing it affects this call and
     * getArrivalsForStops together.
     */
    public void getArrivalsForStopsAtTimeOffset(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS_AT_TIME_OFFSET)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetArrivalsForStopsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Sends the same GET_ARRIVALS_FOR_STOPS operation as getArrivalsForStops but parses with
     * GetArrivalsForOneStopOnMapParser. Two callers can request identical data and receive it
     * shaped differently.
     */
    public void getArrivalsForOneStopToShowOnMap(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetArrivalsForOneStopOnMapParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs GET_STOPS_FOR_POI with GetStopsForPoiParser, wired through the same disposable and
     * weak Context as the other calls.
     */
    public void getStopsForPoi(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_STOPS_FOR_POI)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetStopsForPoiParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs GET_JOURNEY_DETAILS with GetJourneyDetailsParser. Whatever selects the journey is
     * supplied only through params.
     */
    public void getJourneyDetails(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_JOURNEY_DETAILS)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetJourneyDetailsParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs GET_STOPS_NEAR_POINT with GetStopsNearPointParser. Location values come only from
     * params.
     */
    public void getStopsNearPoint(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_STOPS_NEAR_POINT)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetStopsNearPointParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs GET_VEHICLES_NEAR_POINT with GetVehiclesNearPointParser, following the same builder
     * sequence as every other method here.
     */
    public void getVehiclesNearPoint(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_VEHICLES_NEAR_POINT)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetVehiclesNearPointParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs GET_ROUTE_FOR_PUBLIC_SERVICE with GetRouteForPublicServiceParser. The service to look
     * up is named only inside params.
     */
    public void getRouteForPublicService(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.GET_ROUTE_FOR_PUBLIC_SERVICE)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(GetRouteForPublicServiceParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

    /**
     * Pairs FIND_STOPS_ON_PUBLIC_SERVICE with FindStopsOnPublicServiceParser. As with every method
     * in this class, execute gets the weak reference and no target class.
     */
    public void findStopsOnPublicService(WeakReference<Context> weakReferenceContext, DownloadUtilsV1.CallbackV1 callbackV1, CompositeDisposable compositeDisposable, HashMap<String, Object> params) {
        new DownloadUtilsV1.RequestBuilder()
                .setMethod(Constants.WebServiceMethod.FIND_STOPS_ON_PUBLIC_SERVICE)
                .setCallback(callbackV1)
                .setDisposable(compositeDisposable)
                .setParams(params)
                .setParser(FindStopsOnPublicServiceParser.class)
                .setNamespace("http://www.transitdata.example/")
                .execute(weakReferenceContext);
    }

}
