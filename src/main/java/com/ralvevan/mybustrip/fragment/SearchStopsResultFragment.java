/*
 * Shows the stops found by a search and lets the user open one on the map, open its details or
 * save it to My Stops. The arguments hold a search type and a serialized BaseResponse. onCreate
 * turns a search by name or postcode into index-aligned lists of names, distances and refs, and a
 * point of interest search into PoiRecords. onCreateView then binds the matching adapter, so
 * onCreate must load the data before the view is built. refresh sends the search again through
 * DownloadServiceV1, and the callbacks rebuild the same lists and adapter. Point of interest
 * results may show a category level first, which a row tap enters and onBackPressed leaves.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.adapter.PoiSearchAdapter;
import com.ralvevan.mybustrip.adapter.SearchStopsResultAdapter;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.model.PoiRecords;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchStopsResultFragment extends BaseFragment implements AdapterView.OnItemClickListener, CustomProgressDialog.OnCancelClickListener {

    private ListView stops = null;
    private String fragmentTag = SearchStopsResultFragment.class.getSimpleName();
    private String searchString, categoryName;
    private int mUnit;
    /**
     * Stops in the same order as the rows of the name or postcode list, so selectedStopPosition
     * indexes straight into it.
     */
    private List<VirtualStop> virtualStopsList;
    /**
     * Parallel lists: index i of each describes the same stop. setAdapter needs all three to be
     * non-null.
     */
    private ArrayList<String> stopNames, stopDistances, stopRefs;
    private SearchStopsResultAdapter adapter = null;
    private PoiSearchAdapter poiAdapter = null;
    // one of the Constants.SEARCH_ types: by name, by postcode or by point of interest
    private int searchType, selectedStopPosition;
    /**
     * True while the point of interest list shows categories rather than stops. A row tap then
     * picks a category instead of opening the stop menu.
     */
    private boolean isCategoryTitleVisible = false;
    private TextView postcodeDistanceWarning, categoryTitleTV;
    private PoiRecords records;
    private Intent intentServiceIntent;
    private Bundle arguments;
    /**
     * isRefresh lasts from refresh until a callback ends it. isManualRefresh makes onStarted show
     * the blocking dialog instead of the refresh bar.
     */
    private boolean isRefresh = false, isManualRefresh = false;


    /**
     * A null bundle sets no arguments, so onCreate loads nothing.
     */
    public static BaseFragment newInstance(Bundle results) {
        SearchStopsResultFragment fragment = new SearchStopsResultFragment();
        if (results != null) {
            fragment.setArguments(results);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 = imperial units, 0 = metric
        mUnit = ConfigurationManager.getInstance(getActivity()).getBoolean("SettingsUseImperialSystemChecked", false) ?
                1 : 0;

        // Keeps the bundle so onBackPressed can rebuild the unfiltered point of interest data from
        // it later.
        arguments = getArguments();
        if (arguments != null) {
            searchString = arguments.getString("searchName");
            searchType = arguments.getInt(Constants.SEARCH_TYPE);
            // A point of interest search reads its records, and other types read stop lists from
            // the arguments.
            if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
                getDataForPoiAdapter(arguments);
            } else {
                getDataForAdapter(arguments, mUnit);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.search_result_screen, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        stops = rootView.findViewById(R.id.search_result_listView);
        postcodeDistanceWarning = rootView.findViewById(R.id.postcode_distances_warning);
        categoryTitleTV = rootView.findViewById(R.id.poi_search_category_title_tv);

        // The adapter choice matches the data loaded in onCreate: PoiSearchAdapter reads records,
        // and SearchStopsResultAdapter reads the three lists.
        if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
            setPoiAdapter();
        } else {
            setAdapter();
        }

        stops.setOnItemClickListener(this);

        // Postcode results carry a note on distances together with the postcode in upper case, and
        // cannot be refreshed. This runs after setPoiAdapter, so for every other type the flag
        // ends up true here, replacing any value setPoiAdapter set.
        if (searchType == Constants.SEARCH_BY_POSTCODE) {
            postcodeDistanceWarning.setVisibility(View.VISIBLE);
            postcodeDistanceWarning.setText(getResources().getString(R.string.postcode_distances_warning) + " " + searchString.toUpperCase());
            hasRefreshPossibility = false;
        } else {
            hasRefreshPossibility = true;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title joins the stops_for text with the search text in quotes.
        setActionBarTitle(getResources().getString(R.string.stops_for) + " \"" + searchString + "\"");
        setHomeButtonVisible(true);
        setCurrentFragmentTag(fragmentTag);
        setMenuButtonVisible(false);
        setShareButtonVisible(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // A tap on a category reads the name from that row's TextView. Because the category title
        // is still visible, setPoiAdapter takes its first branch, hides the title and lists only
        // that category's stops.
        if (isCategoryTitleVisible) {
            categoryName = ((TextView) view.findViewById(R.id.poi_category_name)).getText().toString();
            setPoiAdapter();
        } else {
            // Kept in a field because the popup listener's own position parameter, the menu index,
            // hides this one.
            selectedStopPosition = position;
            final MenuPopup popup = new MenuPopup(mContext, view, MenuPopup.TYPE.STOP_MENU);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Menu indexes: 0 opens the map, 1 the stop details, 2 saves the stop.
                    switch (position) {

                        // show the stop on the map
                        case 0:
                            Bundle stopsMap = new Bundle();
                            stopsMap.putInt(MapFragment.KEYWORD_MARKER_TYPE, MapFragment.STOP_MARKER);
                            // Name and postcode results give the map a stopId. Point of interest
                            // rows have no id, so they pass the stopRef instead.
                            if (searchType != Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
                                VirtualStop selectedStop = virtualStopsList.get(selectedStopPosition);
                                stopsMap.putInt("stopId", selectedStop.getStopId());
                                stopsMap.putDouble("latitude", selectedStop.getStopLatitude());
                                stopsMap.putDouble("longitude", selectedStop.getStopLongitude());
                            } else {
                                PoiSearchAdapter.Model model = PoiSearchAdapter.Model.class.cast(poiAdapter.getItem(selectedStopPosition));
                                // If the adapter returns no model, the map gets only the marker
                                // type, with no position.
                                if (model != null) {
                                    stopsMap.putString("stopRef", model.stopRef);
                                    stopsMap.putDouble("latitude", model.latitude);
                                    stopsMap.putDouble("longitude", model.longitude);
                                }
                            }
                            switchToFragment(FRAGMENT_MAP, stopsMap);
                            popup.dismiss();
                            break;

                        // show the stop details
                        case 1:
                            Bundle bundle = new Bundle();
                            if (searchType != Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
                                VirtualStop vs = virtualStopsList.get(selectedStopPosition);
                                // The key is plural while the value is one stop's ref.
                                bundle.putString("stopRefs", vs.getStopRef());
                                bundle.putString("stopName", vs.getStopName());
                            } else {
                                PoiSearchAdapter.Model model = PoiSearchAdapter.Model.class.cast(poiAdapter.getItem(selectedStopPosition));
                                bundle.putString("stopRefs", model.stopRef);
                                bundle.putString("stopName", model.stopName);
                            }
                            switchToFragment(FRAGMENT_STOP_INFO, bundle);
                            popup.dismiss();
                            break;

                        // save the stop to my stops
                        case 2:
                            if (searchType != Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
                                if (virtualStopsList != null) {
                                    saveInMyStops(virtualStopsList.get(selectedStopPosition));
                                }
                            } else
                                getStopIdAndSaveInMyStops(PoiSearchAdapter.Model.class.cast(poiAdapter.getItem(selectedStopPosition)).stopRef);
                            popup.dismiss();
                            break;
                    }
                }
            });

            popup.show();
        }
    }

    @Override
    public void refresh(boolean isManualRefresh) {
        Log.d(TAG, "refresh method called");
        isRefresh = true;
        stopNames = new ArrayList<>();
        stopDistances = new ArrayList<>();
        stopRefs = new ArrayList<>();

        setAdapter();
        // The ListView keeps the empty adapter just bound. Only this field is cleared.
        adapter = null;
        poiAdapter = null;
        virtualStopsList = null;
        this.isManualRefresh = isManualRefresh;
        GPSHelper gPSHelper = GPSHelper.getInstance(mContext);
        String latitude = String.valueOf(gPSHelper.getLatitude());
        String longitude = String.valueOf(gPSHelper.getLongitude());

        // Both searches by reference send searchName, and only the one without points of interest
        // adds the device position; a postcode search sends only the postcode. Any other type
        // leaves the map empty and starts no request.
        HashMap<String, Object> paramsMap = new HashMap<>();
        switch (searchType) {
            case Constants.SEARCH_STOPS_BY_REFERENCE:
            case Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI:
                paramsMap.put("searchName", searchString);

                if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE) {
                    paramsMap.put("latitude", latitude);
                    paramsMap.put("longitude", longitude);
                }
                break;
            case Constants.SEARCH_BY_POSTCODE:
                paramsMap.put("postcode", searchString);
                break;
        }

        // Both requests report to SearchStopCallbackV1, which refills the lists for the current
        // searchType.
        if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE)
            new DownloadServiceV1().findStopsByReference(new WeakReference<>(mContext), new SearchStopCallbackV1(), disposables, paramsMap);
        else if (searchType == Constants.SEARCH_BY_POSTCODE)
            new DownloadServiceV1().getStopsNearPostcode(new WeakReference<>(mContext), new SearchStopCallbackV1(), disposables, paramsMap);
        else if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
            if (!isCategoryTitleVisible) setPoiAdapter();
        }
    }

    /**
     * Consumes back only while a chosen category's stops are listed. It clears categoryName and
     * reloads records from the original arguments, so setPoiAdapter takes its unfiltered branch
     * and may show the categories again. It returns false otherwise, so the caller handles back.
     */
    public boolean onBackPressed() {
        if (!isCategoryTitleVisible && poiAdapter != null && categoryName != null && categoryName.length() > 0) {
            categoryName = null;
            getDataForPoiAdapter(arguments);
            setPoiAdapter();
            return true;
        }
        return false;
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    public void onCancelClick() {
    }

    /**
     * Reads the response under "virtual_stop" for a search by name or under "post_code" for a
     * postcode search. It serves both the first arguments and callback bundles, so responses must
     * use the same keys. For example, a list [A, B] gives stopNames [A name, B name] with
     * distances and refs in the same order, so row 1 is B in every list. A null list shows the
     * no-results error and leaves the three lists as they were, while virtualStopsList is still
     * replaced by an empty list.
     */
    private void getDataForAdapter(Bundle argument, int unit) {
        BaseResponse baseResponse = null;
        if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE)
            baseResponse = (BaseResponse) argument.getSerializable("virtual_stop");
        else if (searchType == Constants.SEARCH_BY_POSTCODE)
            baseResponse = (BaseResponse) argument.getSerializable("post_code");

        // baseResponse is only set for searches by reference and by postcode. Any other type
        // reaches this line with null.
        List<Serializable> stops = baseResponse.getList();
        virtualStopsList = new ArrayList<>();

        if (stops != null) {
            for (Serializable value : stops) {
                virtualStopsList.add((VirtualStop) value);
            }

            stopNames = new ArrayList<>();
            stopDistances = new ArrayList<>();
            stopRefs = new ArrayList<>();

            for (VirtualStop stop : virtualStopsList) {
                stopNames.add(stop.getStopName());
                // The distance text is formatted for the unit chosen in onCreate: 1 for imperial,
                // 0 for metric.
                stopDistances.add(stop.getStopDistanceAsStringWithUnit(unit));
                stopRefs.add(stop.getStopRef());
            }
        } else {
            showNoResultsFoundError();
        }
    }

    private void setAdapter() {
        // Copies each list into an array of exactly its size, so the adapter shows one row per
        // stop.
        adapter = new SearchStopsResultAdapter(mContext, R.layout.search_stops_result_row,
                R.id.sr_stop_name_textView, stopNames.toArray(new String[stopNames.size()]),
                stopDistances.toArray(new String[stopDistances.size()]), stopRefs.toArray(new String[stopRefs.size()]));
        stops.setAdapter(adapter);
    }

    /**
     * Only the first element of the "poi_search" list is used. records changes only when that
     * element has stops. Otherwise the earlier records stay and the no-results error is shown.
     */
    private void getDataForPoiAdapter(Bundle argument) {
        BaseResponse baseResponse = (BaseResponse) argument.getSerializable("poi_search");
        List<Serializable> poiRecords = baseResponse.getList();
        if (poiRecords != null && ((PoiRecords) poiRecords.get(0)).stopList.size() > 0) {
            records = (PoiRecords) poiRecords.get(0);
        } else {
            showNoResultsFoundError();
        }
    }

    /**
     * Works as a two-level switch that reads the title's visibility before changing it. The first
     * time, with categoryName null and the title hidden, it builds an unfiltered adapter and shows
     * categories if the adapter reports any, with refresh turned off. After a tap sets
     * categoryName to X while the title is visible, it builds an adapter filtered to X, hides the
     * title and allows refresh again.
     */
    private void setPoiAdapter() {
        isCategoryTitleVisible = categoryTitleTV.getVisibility() == View.VISIBLE;

        if (isCategoryTitleVisible || categoryName != null) {
            poiAdapter = new PoiSearchAdapter(mContext, records, categoryName);
            categoryTitleTV.setVisibility(View.GONE);
            isCategoryTitleVisible = false;
            hasRefreshPossibility = true;
        } else {
            poiAdapter = new PoiSearchAdapter(mContext, records, null);
            if (poiAdapter.getShowCategory()) {
                categoryTitleTV.setVisibility(View.VISIBLE);
                isCategoryTitleVisible = true;
                hasRefreshPossibility = false;
            } else {
                categoryTitleTV.setVisibility(View.GONE);
                isCategoryTitleVisible = false;
                hasRefreshPossibility = true;
            }
        }
        stops.setAdapter(poiAdapter);
    }

    /**
     * Duplicates are checked by stopId. An existing stop only gets an info dialog, and the view
     * stays here.
     */
    private void saveInMyStops(VirtualStop vs) {
        int stopId = vs.getStopId();
        if (isInMyStops(stopId)) {
            showInfoDialog(getResources().getString(R.string.stop_exists), getResources().getString(R.string.stop_is_already_in_my_stops));
        } else {
            saveInMyStops(vs.getStopName(), vs.getStopRef(), stopId, vs.getStopLatitude(), vs.getStopLongitude());
            Bundle b = new Bundle();
            b.putInt("stopId", stopId);
            // After a save, the view moves to My Stops with the new stopId.
            this.switchToFragment(FRAGMENT_MY_STOPS, b);
        }
    }

    /**
     * A new row is saved as an ordinary stop with no destination alert.
     */
    private void saveInMyStops(String stopName, String stopRef, int stopId, double latitude, double longitude) {
        DBHelper dbHelper = DBHelper.getInstance(mContext);

        ContentValues values = new ContentValues();
        values.put("stopName", stopName);
        values.put("stopRef", stopRef);
        values.put("stopId", stopId);
        values.put("toHomeOrWork", MyStop.ORDINARY_STOP);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("hasDestinationAlert", 0);

        dbHelper.insertValuesIntoTable("MyStops", values);
    }

    /**
     * Matches on the stopId column alone. The cursor is closed on both paths, and a null cursor
     * counts as not saved.
     */
    private boolean isInMyStops(int stopId) {
        DBHelper dbHelper = DBHelper.getInstance(mContext);
        Cursor cursor = dbHelper.getResultsFromSingleTable("MyStops", new String[]{"stopId"}, new String[]{String.valueOf(stopId)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) cursor.close();
        return false;
    }

    private void getStopIdAndSaveInMyStops(String stopRef) {

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("stopRefs", stopRef);
        // The arrivals response for one ref carries the VirtualStop, and with it the stopId, which
        // StopInfoCallbackV1 then saves.
        new DownloadServiceV1().getArrivalsForOneStopToShowOnMap(new WeakReference<>(mContext), new StopInfoCallbackV1(), disposables, paramsMap);
    }

    /**
     * Handles search and refresh responses. A success after the fragment is detached does nothing.
     * Otherwise the data and adapter for the current type are rebuilt, the click listener is
     * attached again and the refresh bar is stopped. Errors and exceptions do the same cleanup and
     * then show the no-results error.
     */
    class SearchStopCallbackV1 extends DownloadUtilsV1.CallbackV1 {
        @Override
        public void onSuccess(Bundle st) {
            if (getActivity() == null) return;
            if (dialog != null) dialog.dismiss();
            if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
                getDataForPoiAdapter(st);
                setPoiAdapter();
            } else {
                getDataForAdapter(st, mUnit);
                setAdapter();
            }

            stops.setOnItemClickListener(SearchStopsResultFragment.this);

            if (isRefresh) {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
        }

        @Override
        public void onStarted(Intent startedIntent) {
            // refresh(false) sets isRefresh and leaves isManualRefresh false, so only the refresh
            // bar appears. refresh(true) or a first load shows the blocking dialog instead, and
            // the manual flag resets so the next refresh starts clear.
            if (isRefresh && !isManualRefresh) {
                showRefreshProgressBar(true);
            } else {
                dialog = new CustomProgressDialog(mContext, SearchStopsResultFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");
                isManualRefresh = false;
            }
        }


        @Override
        public void onException() {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            if (dialog != null) dialog.dismiss();
            if (isRefresh) {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int status, String message) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            if (dialog != null) dialog.dismiss();
            if (isRefresh) {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }
    }

    /**
     * Same handling as SearchStopCallbackV1, and onStarted also stores the started intent in
     * intentServiceIntent.
     */
    DownloadUtils.Callback callback = new DownloadUtils.Callback() {
        @Override
        public void onSuccess(Bundle st) {
            if (getActivity() == null) return;
            if (dialog != null) dialog.dismiss();
            if (searchType == Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI) {
                getDataForPoiAdapter(st);
                setPoiAdapter();
            } else {
                getDataForAdapter(st, mUnit);
                setAdapter();
            }

            stops.setOnItemClickListener(SearchStopsResultFragment.this);

            if (isRefresh) {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
        }

        @Override
        public void onStarted(Intent startedIntent) {
            intentServiceIntent = startedIntent;
            if (isRefresh && !isManualRefresh) {
                showRefreshProgressBar(true);
            } else {
                dialog = new CustomProgressDialog(mContext, SearchStopsResultFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");
                isManualRefresh = false;
            }
        }


        @Override
        public void onException() {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            if (dialog != null) dialog.dismiss();
            if (isRefresh) {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int status, String message) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            if (dialog != null) dialog.dismiss();
            if (isRefresh) {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }
    };

    /**
     * Same as StopInfoCallbackV1, and onStarted also stores the started intent.
     */
    @SuppressWarnings("unused")
    DownloadUtils.Callback stopInfoCallback = new DownloadUtils.Callback() {

        @Override
        public void onSuccess(Bundle st) {
            if (getActivity() == null) return;
            if (dialog != null) dialog.dismiss();
            BaseResponse baseResponse = (BaseResponse) st.getSerializable("virtual_stop");
            List<Serializable> stop = baseResponse.getList();

            if (stop != null) {
                VirtualStop firstStop = (VirtualStop) stop.get(0);
                saveInMyStops(firstStop);
            }
        }

        @Override
        public void onStarted(Intent startedIntent) {
            intentServiceIntent = startedIntent;
            dialog = new CustomProgressDialog(mContext, SearchStopsResultFragment.this);
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        @Override
        public void onException() {
            if (dialog != null) dialog.dismiss();
            showNoResultsFoundError();
        }

        @Override
        public void onError(int status, String message) {
            if (dialog != null) dialog.dismiss();
            showNoResultsFoundError();
        }
    };

    /**
     * Receives the response for a point of interest stop being saved. Only the first stop in the
     * list is saved, through saveInMyStops, which may move the view to My Stops. A null list saves
     * nothing and shows no message.
     */
    class StopInfoCallbackV1 extends DownloadUtilsV1.CallbackV1 {

        @Override
        public void onSuccess(Bundle st) {
            if (getActivity() == null) return;
            if (dialog != null) dialog.dismiss();
            BaseResponse baseResponse = (BaseResponse) st.getSerializable("virtual_stop");
            List<Serializable> stop = baseResponse.getList();

            if (stop != null) {
                VirtualStop firstStop = (VirtualStop) stop.get(0);
                saveInMyStops(firstStop);
            }
        }

        @Override
        public void onStarted(Intent startedIntent) {
            // This request has no refresh mode, so it always shows the blocking dialog.
            dialog = new CustomProgressDialog(mContext, SearchStopsResultFragment.this);
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        @Override
        public void onException() {
            if (dialog != null) dialog.dismiss();
            showNoResultsFoundError();
        }

        @Override
        public void onError(int status, String message) {
            if (dialog != null) dialog.dismiss();
            showNoResultsFoundError();
        }
    }
}
