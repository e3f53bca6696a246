/*
 * Runs the search screen, where a user finds bus stops by name, services by code or stops near a
 * postcode, each from its own text field. A field's search action or the search button feeds
 * search(), which picks one field, checks its text and the network, and starts a DownloadServiceV1
 * request with a new SearchCallbackV1. That callback shows a progress dialog when the request
 * starts and dismisses it when a result, error or exception comes back. On success it reads which
 * bundle key holds the response, stores that as searchResultCategory and hands the response to one
 * of three methods that build a Bundle and switch to a result fragment. Focusing any field clears
 * the other two, so normally only one field holds text.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.PoiRecords;
import com.ralvevan.mybustrip.model.PublicService;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.ConnectionChecker;
import com.ralvevan.mybustrip.utils.DialogUtils;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;
import com.ralvevan.mybustrip.utils.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPageFragment extends BaseFragment implements OnEditorActionListener, OnFocusChangeListener, OnClickListener, CustomProgressDialog.OnCancelClickListener {
    /**
     * Bundle keys under which showSearchServicesResultScreen passes the per-service arrays to the
     * services result screen.
     */
    public static final String KEYWORD_DISTANCES = "distances";
    public static final String KEYWORD_GOING_FROM = "going_from";
    public static final String KEYWORD_GOING_TO = "going_to";
    public static final String KEYWORD_OPERATOR_NAMES = "operator_names";
    public static final String KEYWORD_PUBLIC_SERVICE_ID = "publicServiceID";
    public static final String KEYWORD_PUBLIC_SERVICE_INBOUND = "publicServiceInbound";
    public static final String KEYWORD_PUBLIC_SERVICE_OPERATOR_ID = "publicServiceOperatorId";
    public static final String KEYWORD_SERVICE_CODES = "service_codes";
    public static final String KEYWORD_STOP_NAMES = "stop_names";
    public static final String KEYWORD_STOP_REFS = "stop_refs";
    private String fragmentTag = "SearchPageFragment";
    private EditText searchStopET;
    private EditText searchServiceET;
    private EditText searchPostCodeET;
    private Button searchButton;
    private Intent intentServiceIntent;
    /**
     * Hold the list from the latest response of each kind; each is overwritten when a new result
     * of that kind arrives.
     */
    private List<Serializable> services;
    private List<Serializable> virtualStops;
    /**
     * Set by each onSuccess from whichever response key it finds, then used at once to choose the
     * result screen.
     */
    private int searchResultCategory;
    /**
     * Read from configuration in onStart; when true, a stop-name search asks for stops near points
     * of interest instead of stops by reference.
     */
    private boolean poiSearchEnabled;
    private List<Serializable> poiSearchRecords;
    /**
     * Callback that mirrors SearchCallbackV1 and also stores the started intent; search() hands
     * SearchCallbackV1 to each request, not this one.
     */
    DownloadUtils.Callback callback = new DownloadUtils.Callback() {

        @Override
        public void onSuccess(Bundle bundle) {
            // A result that arrives after the fragment has left its activity is dropped before it
            // touches the dialog or the views.
            if (getActivity() == null)
                return;

            Log.d("Callback", "onSuccess");
            // Relies on onStarted having created the dialog earlier in the same request.
            dialog.dismiss();
            searchResultCategory = Constants.SEARCH_STOPS_BY_REFERENCE;
            // The bundle keys are checked in a fixed order: virtual_stop, poi_search, service,
            // post_code. The category is overwritten at each fallback, so it always matches the
            // last key tried, and the first key found wins.
            BaseResponse searchResult = (BaseResponse) bundle.getSerializable("virtual_stop");
            if (searchResult == null) {
                searchResult = (BaseResponse) bundle.getSerializable("poi_search");
                searchResultCategory = Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI;
            }
            if (searchResult == null) {
                searchResult = (BaseResponse) bundle.getSerializable("service");
                searchResultCategory = Constants.SEARCH_PUBLIC_SERVICES;
            }
            if (searchResult == null) {
                searchResult = (BaseResponse) bundle.getSerializable("post_code");
                searchResultCategory = Constants.SEARCH_BY_POSTCODE;
            }

            // Example: a bundle holding only "service" moves the category from stops to POI to
            // public services, and the switch opens the services screen.
            switch (searchResultCategory) {
                case Constants.SEARCH_STOPS_BY_REFERENCE:
                    showSearchStopsResultScreen(searchResult, searchStopET.getText().toString(), Constants.SEARCH_STOPS_BY_REFERENCE);
                    break;
                case Constants.SEARCH_PUBLIC_SERVICES:
                    showSearchServicesResultScreen(searchResult);
                    break;
                case Constants.SEARCH_BY_POSTCODE:
                    showSearchStopsResultScreen(searchResult, searchPostCodeET.getText().toString(), Constants.SEARCH_BY_POSTCODE);
                    break;
                case Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI:
                    showSearchStopsWithPoiResultScreen(searchResult, searchStopET.getText().toString(), Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI);
                    break;
            }
        }

        @Override
        public void onStarted(Intent intent) {
            // Kept so the running request's intent can be reached later.
            intentServiceIntent = intent;
            Log.d("Callback", "onStarted");
            dialog = new CustomProgressDialog(mContext, SearchPageFragment.this);
            // The dialog can't be dismissed by the user, so it stays up until a result, error or
            // exception arrives.
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        @Override
        public void onError(int errorCode,String errorMsg) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            // The log line runs first, so a late error is still logged even when the rest is
            // skipped.
            if (getActivity() == null)
                return;
            dialog.dismiss();
            showNoResultsFoundError();
        }

        @Override
        public void onException() {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            if (getActivity() == null)
                return;
            dialog.dismiss();
            showNoResultsFoundError();
        }
    };

    /**
     * With null requirements no arguments are set on the new fragment.
     */
    public static BaseFragment newInstance(final Bundle requirements) {
        BaseFragment fragment = new SearchPageFragment();
        if (requirements != null)
            fragment.setArguments(requirements);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_page_layout, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        searchStopET = rootView.findViewById(R.id.search_page_stop_editText);
        searchServiceET = rootView.findViewById(R.id.search_page_service_editText);
        searchPostCodeET = rootView.findViewById(R.id.search_page_post_code_editText);
        searchButton = rootView.findViewById(R.id.search_page_search_button);
        searchStopET.setOnEditorActionListener(this);
        searchServiceET.setOnEditorActionListener(this);
        searchPostCodeET.setOnEditorActionListener(this);
        searchButton.setOnClickListener(this);
        searchStopET.setOnFocusChangeListener(this);
        searchServiceET.setOnFocusChangeListener(this);
        searchPostCodeET.setOnFocusChangeListener(this);
        // This screen sets hasRefreshPossibility to false; refresh below only logs.
        hasRefreshPossibility = false;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getResources().getString(R.string.search));
        setActionBarTitleIcon(Constants.FONT_SEARCH);
        setBackButtonVisible(true);
        setShareButtonVisible(false);
        setMenuButtonVisible(false);
        setCurrentFragmentTag(fragmentTag);

        // Read on every start, so a changed setting applies the next time the screen is shown. A
        // missing key gives "false", and the match ignores case, so "TRUE" also enables it.
        poiSearchEnabled = ConfigurationManager.getInstance(mContext).
                getString("poiSearch", "false").
                equalsIgnoreCase("true");

        Log.d("SearchPageFragment onStart()", "poiSearchEnabled = " + String.valueOf(poiSearchEnabled));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled and consumed; other actions return false so
        // the framework keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before the request starts, so it does not stay over the
            // progress dialog or the result screen.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            search(v);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        search(v);
    }

    private void search(View v) {
        // The search button searches by the first field that has text in it
        int viewId = 0;
        // Example: stop field empty, service field "25" and postcode filled gives the service
        // field. If all three are empty, viewId stays 0, no branch below matches, and nothing
        // happens.
        if (v.getId() == R.id.search_page_search_button) {
            if (!TextUtils.isEmpty(searchStopET.getText().toString()))
                viewId = R.id.search_page_stop_editText;
            else if (!TextUtils.isEmpty(searchServiceET.getText().toString()))
                viewId = R.id.search_page_service_editText;
            else if (!TextUtils.isEmpty(searchPostCodeET.getText().toString()))
                viewId = R.id.search_page_post_code_editText;
        } else
            viewId = v.getId();

        // Location is read once per search and turned into strings; the POI request and the
        // postcode request leave it out.
        GPSHelper instance = GPSHelper.getInstance(mContext);
        String lat = String.valueOf(instance.getLatitude());
        String lng = String.valueOf(instance.getLongitude());

        if (viewId == R.id.search_page_stop_editText) {
            if (TextUtils.isEmpty(searchStopET.getText().toString())) {
                showEmptyFieldWarning();
                return;
            }

            // EditText.length() counts characters of the current text, so a stop name must have at
            // least three, e.g. "ab" is refused with a toast.
            if (searchStopET.length() < 3) {
                Utils.showToast(mContext, mContext.getString(R.string.search_stop_requirements), Toast.LENGTH_LONG);
                return;
            }

            // When offline, isNetworkAvailable has already shown the connection dialog, so the
            // branch just ends.
            if (isNetworkAvailable()) {
                HashMap<String, Object> params= new HashMap<String, Object>();
                params.put("searchName",searchStopET.getText().toString());

                 // A POI search sends only the name; the reference search also sends the
                 // coordinates.
                 if (poiSearchEnabled) {
                    // Each request gets a fresh SearchCallbackV1 and a weak reference to the
                    // context; the request is registered with the shared disposables.
                    new DownloadServiceV1().getStopsForPoi(new WeakReference<Context>(mContext),
                            new SearchCallbackV1(),
                            disposables,params);
                } else {
                     params.put("latitude",lat);
                     params.put("longitude",lng);
                    new DownloadServiceV1().findStopsByReference(new WeakReference<Context>(mContext),
                            new SearchCallbackV1(),
                            disposables,params);
                }
            }
        } else if (viewId == R.id.search_page_service_editText) {
            if (TextUtils.isEmpty(searchServiceET.getText().toString())) {
                showEmptyFieldWarning();
                return;
            }

            if (isNetworkAvailable()) {
                HashMap<String, Object> params= new HashMap<String, Object>();
                params.put("publicServiceCode",searchServiceET.getText().toString());
                params.put("latitude",lat);
                params.put("longitude",lng);
                new DownloadServiceV1().findPublicServices(new WeakReference<Context>(mContext),
                        new SearchCallbackV1(),
                        disposables,params);
            }
        } else if (viewId == R.id.search_page_post_code_editText) {
            if (TextUtils.isEmpty(searchPostCodeET.getText().toString())) {
                showEmptyFieldWarning();
                return;
            }

            if (isNetworkAvailable()) {
                HashMap<String, Object> params= new HashMap<String, Object>();
                params.put("postcode",searchPostCodeET.getText().toString());
                new DownloadServiceV1().getStopsNearPostcode(new WeakReference<Context>(mContext),
                        new SearchCallbackV1(),
                        disposables,params);
            }
        }
    }

    /**
     * Handles both stop-by-reference and postcode results, and opens the same stop result fragment
     * for both.
     */
    private void showSearchStopsResultScreen(final BaseResponse searchResult, final String title, final int type) {
        virtualStops = searchResult.getList();

        // Only a null list counts as no results here. An empty list still opens the results.
        if (virtualStops == null) {
            showNoResultsFoundError();
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putInt(Constants.SEARCH_TYPE, type);
        // The title is the field text when the result arrives, not when the request was sent.
        bundle.putString("searchName", title);

        // The result is stored under the same key it arrived with. Other types add only
        // SEARCH_TYPE and searchName.
        if (type == Constants.SEARCH_STOPS_BY_REFERENCE)
            bundle.putSerializable("virtual_stop", searchResult);
        else if (type == Constants.SEARCH_BY_POSTCODE)
            bundle.putSerializable("post_code", searchResult);

        switchToFragment(FRAGMENT_SEARCH_STOPS_RESULT, bundle);
    }

    /**
     * The response list must hold PoiRecords. Only the first record's stopList is checked, so a
     * first record with zero stops means no results even if later records have stops.
     */
    private void showSearchStopsWithPoiResultScreen(final BaseResponse searchResult, final String title, final int type) {
        poiSearchRecords = searchResult.getList();

        if (poiSearchRecords == null || poiSearchRecords.isEmpty() || ((PoiRecords) poiSearchRecords.get(0)).stopList.size() < 1) {
            showNoResultsFoundError();
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putInt(Constants.SEARCH_TYPE, type);
        bundle.putString("searchName", title);
        // Unlike the stop method, this one always stores the response, under "poi_search".
        bundle.putSerializable("poi_search", searchResult);
        switchToFragment(FRAGMENT_SEARCH_STOPS_RESULT, bundle);
    }

    /**
     * Turns the response list of PublicService items into seven parallel arrays for the services
     * result screen; a null list shows the no-results error instead.
     */
    private void showSearchServicesResultScreen(final BaseResponse searchResult) {
        services = null;
        services = searchResult.getList();

        List<PublicService> searchResultsList = new ArrayList<>();

        if (services != null) {
            for (Serializable serializable : services) {
                // Each element must be a PublicService; any other type fails the cast here.
                searchResultsList.add((PublicService) serializable);
            }

            // All seven arrays share the same index. Entry i of each describes the same service,
            // so a receiver must read them in parallel. An empty list yields zero-length arrays
            // and still opens the services result screen.
            int numberOfStops = searchResultsList.size();
            int[] serviceIdArray = new int[numberOfStops];
            int[] serviceOperatorIdArray = new int[numberOfStops];
            boolean[] serviceInboundArray = new boolean[numberOfStops];
            String[] serviceCodesArray = new String[numberOfStops];
            String[] goingToArray = new String[numberOfStops];
            String[] operatorNamesArray = new String[numberOfStops];
            String[] goingFromArray = new String[numberOfStops];

            for (int i = 0; i < numberOfStops; i++) {

                PublicService tmpService = searchResultsList.get(i);

                serviceIdArray[i] = tmpService.publicServiceID;
                serviceOperatorIdArray[i] = tmpService.publicServiceOperatorId;
                serviceInboundArray[i] = tmpService.publicServiceInbound;
                serviceCodesArray[i] = tmpService.publicServiceCode;
                goingToArray[i] = tmpService.publicServiceGoingTo;
                operatorNamesArray[i] = tmpService.publicServiceOperatorName;
                goingFromArray[i] = tmpService.publicServiceGoingFrom;
            }

            Bundle bundle = new Bundle();
            // The typed service code is passed alongside the arrays.
            bundle.putString("publicServiceCode", searchServiceET.getText().toString());
            bundle.putStringArray(KEYWORD_SERVICE_CODES, serviceCodesArray);
            bundle.putStringArray(KEYWORD_GOING_TO, goingToArray);
            bundle.putStringArray(KEYWORD_GOING_FROM, goingFromArray);
            bundle.putStringArray(KEYWORD_OPERATOR_NAMES, operatorNamesArray);
            bundle.putIntArray(KEYWORD_PUBLIC_SERVICE_ID, serviceIdArray);
            bundle.putIntArray(KEYWORD_PUBLIC_SERVICE_OPERATOR_ID, serviceOperatorIdArray);
            bundle.putBooleanArray(KEYWORD_PUBLIC_SERVICE_INBOUND, serviceInboundArray);

            switchToFragment(FRAGMENT_SEARCH_SERVICES_RESULT, bundle);
        } else
            showNoResultsFoundError();
    }

    /**
     * Returns true when ConnectionChecker reports the device online; otherwise shows the
     * connection error dialog and returns false, so callers need not warn again.
     */
    private boolean isNetworkAvailable() {
        if (ConnectionChecker.isOnline(mContext))
            return true;
        else {
            DialogUtils.showAlertDialog(mContext, mContext.getString(R.string.connection_error_title), mContext.getString(R.string.connection_error_message));
            return false;
        }
    }

    /**
     * Shown when the chosen field is empty after the search action or button.
     */
    public void showEmptyFieldWarning() {
        Utils.showToast(mContext, mContext.getString(R.string.search_field_empty), Toast.LENGTH_LONG);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Clearing the other two fields on focus gain keeps the text in just the focused field, so
        // the button's first-filled-field choice in search() follows the field last focused.
        // Losing focus changes nothing.
        int id = v.getId();
        if (id == R.id.search_page_stop_editText) {
            if (hasFocus) {
                searchServiceET.setText("");
                searchPostCodeET.setText("");
            }
        } else if (id == R.id.search_page_service_editText) {
            if (hasFocus) {
                searchStopET.setText("");
                searchPostCodeET.setText("");
            }
        } else if (id == R.id.search_page_post_code_editText) {
            if (hasFocus) {
                searchStopET.setText("");
                searchServiceET.setText("");
            }
        }
    }

    @Override
    public void refresh(boolean networkAvailable) {
        Log.d(TAG, "refresh method called");
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * Callback passed by search() to every DownloadServiceV1 request. As an inner class it reads
     * and writes the fragment's fields, such as dialog, searchResultCategory and the EditTexts.
     */
    class SearchCallbackV1 extends DownloadUtilsV1.CallbackV1 {

        @Override
        public void onSuccess(Bundle bundle) {
            if (getActivity() == null)
                return;

            Log.d("Callback", "onSuccess");
            dialog.dismiss();
            searchResultCategory = Constants.SEARCH_STOPS_BY_REFERENCE;
            // The bundle keys are checked in a fixed order: virtual_stop, poi_search, service,
            // post_code. The category is overwritten at each fallback, so it always matches the
            // last key tried, and the first key found wins. If none is present,
            // the category ends at SEARCH_BY_POSTCODE with a null result.
            BaseResponse searchResult = (BaseResponse) bundle.getSerializable("virtual_stop");
            // If no key is present, the stop-by-reference screen is not reached;
            // showSearchStopsResultScreen then gets a null response.
            if (searchResult == null) {
                searchResult = (BaseResponse) bundle.getSerializable("poi_search");
                searchResultCategory = Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI;
            }
            if (searchResult == null) {
                searchResult = (BaseResponse) bundle.getSerializable("service");
                searchResultCategory = Constants.SEARCH_PUBLIC_SERVICES;
            }
            if (searchResult == null) {
                searchResult = (BaseResponse) bundle.getSerializable("post_code");
                searchResultCategory = Constants.SEARCH_BY_POSTCODE;
            }

            // The stop screens take their title from the stop or postcode field as it reads now.
            switch (searchResultCategory) {
                case Constants.SEARCH_STOPS_BY_REFERENCE:
                    showSearchStopsResultScreen(searchResult, searchStopET.getText().toString(), Constants.SEARCH_STOPS_BY_REFERENCE);
                    break;
                case Constants.SEARCH_PUBLIC_SERVICES:
                    showSearchServicesResultScreen(searchResult);
                    break;
                case Constants.SEARCH_BY_POSTCODE:
                    showSearchStopsResultScreen(searchResult, searchPostCodeET.getText().toString(), Constants.SEARCH_BY_POSTCODE);
                    break;
                case Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI:
                    showSearchStopsWithPoiResultScreen(searchResult, searchStopET.getText().toString(), Constants.SEARCH_STOPS_BY_REFERENCE_WITH_POI);
                    break;
            }
        }

        @Override
        public void onStarted(Intent intent) {
            Log.d("Callback", "onStarted");
            // The dialog gets this fragment as its cancel listener and is shown through the parent
            // fragment manager, and it is stored in dialog so that onSuccess, onError and
            // onException can dismiss it.
            dialog = new CustomProgressDialog(mContext, SearchPageFragment.this);
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        @Override
        public void onError(int errorCode,String errorMsg) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            if (getActivity() == null)
                return;
            dialog.dismiss();
            showNoResultsFoundError();
        }

        /**
         * An exception during the request is shown to the user the same way as an error.
         */
        @Override
        public void onException() {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            if (getActivity() == null)
                return;
            dialog.dismiss();
            showNoResultsFoundError();
        }
    }

    /**
     * Called by CustomProgressDialog because this fragment is its listener; the empty body leaves
     * the request and the dialog as they are.
     */
    @Override
    public void onCancelClick() {

    }
}
