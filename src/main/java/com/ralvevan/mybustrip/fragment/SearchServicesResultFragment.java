/*
 * Shows the services found for a search as a list built from parallel arrays in the fragment
 * arguments, and opens a two-option popup when a row is tapped. Option 0 switches straight to the
 * route line screen with the row's code and operator ID. Option 1 builds a request map from the
 * same row and starts findStopsOnPublicService with SearchServiceCallbackV1. That callback shows a
 * progress dialog when the download starts, dismisses it on any outcome, and then either opens the
 * stops screen or shows the no-results error. The tapped row index and the inherited dialog field
 * are the state shared between these steps.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.adapter.SearchServicesResultAdapter;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.VirtualStopsList;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.Log;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Lists public services matching a search and offers per-row actions: open the service
 * (FRAGMENT_SERVICE_ROUTELINE) or load its stops (FRAGMENT_SERVICE_STOPS). All argument arrays
 * are read by the same row index, so they must be parallel and at least as long as service_codes,
 * which the adapter displays.
 */
public class SearchServicesResultFragment extends BaseFragment implements AdapterView.OnItemClickListener , CustomProgressDialog.OnCancelClickListener {

	ListView servicesListView = null;
	private String searchString;
	private String[] serviceCodes;
	Bundle arguments;
	private String []goingTo;
	private String []goingFrom;
	private String []operatorNames;
	private int []publicServiceIDs;
	private int []publicServiceOperatorIDs;
	private boolean[] publicServiceInbounds;
	/**
	 * Row index of the last tapped list item; the popup listener gets only the menu option index,
	 * so it reads this to pick the array entries.
	 */
	private int selectedPosition;

	/**
	 * Written by onStarted of the callback field.
	 */
	private Intent intentServiceIntent;
	/**
	 * Returned by getFragmentTag and registered as the current tag in onStart.
	 */
	private String fragmentTag = "SearchServicesResultFragment";

	/**
	 * With a null bundle no arguments are set, so onCreateView attaches no adapter or click
	 * listener and the list stays empty.
	 */
	public static BaseFragment newInstance(Bundle bundle) {
		SearchServicesResultFragment f = new SearchServicesResultFragment();
		if (bundle != null) {
			f.setArguments(bundle);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.search_result_screen, container, false);
		rootView.setBackgroundColor(Color.WHITE);
		servicesListView = (ListView) rootView.findViewById(R.id.search_result_listView);

		arguments = getArguments();

		if (arguments != null) {

				// The search text; it appears in the action bar title and is passed on as
				// searchName to the stops screen.
				searchString = arguments.getString("publicServiceCode");

				serviceCodes = arguments.getStringArray("service_codes");

				goingTo = arguments.getStringArray("going_to");

				operatorNames = arguments.getStringArray("operator_names");

				goingFrom = arguments.getStringArray("going_from");

				publicServiceIDs = arguments.getIntArray("publicServiceID");

			publicServiceInbounds = arguments.getBooleanArray("publicServiceInbound");

			publicServiceOperatorIDs = arguments.getIntArray("publicServiceOperatorId");

			// The adapter gets codes, origins, destinations and operator names; IDs, operator IDs
			// and inbound flags are kept here only for the popup actions.
			SearchServicesResultAdapter servicesResultAdapter = new SearchServicesResultAdapter(mContext,R.layout.search_services_result_row,R.id. sr_service_code_textView, serviceCodes, goingFrom, goingTo, operatorNames);

			servicesListView.setAdapter(servicesResultAdapter);
			servicesListView.setOnItemClickListener(this);
		}
		
		// Marks this screen as having no refresh; refresh below does nothing.
		hasRefreshPossibility = false;

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// For a search of 12 the title becomes the services_for text followed by a space and "12"
		// in quotes.
		setActionBarTitle(getResources().getString(
				R.string.services_for)
				+ " \"" + searchString+ "\"");
		setHomeButtonVisible(true);
		setCurrentFragmentTag(fragmentTag);
		setMenuButtonVisible(false);
		setShareButtonVisible(false);
	}


	@Override
	public String getFragmentTag() {
		return fragmentTag;
	}

	@Override
	public void refresh(final boolean pullToRefresh) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		selectedPosition = position;

		// Anchored on the tapped row's view.
		MenuPopup popup = new MenuPopup(mContext, view, MenuPopup.TYPE.SERVICE_MENU);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// This position is the menu option, not the list row.
				switch (position) {
					case 0:
						Bundle bundle = new Bundle();
						bundle.putString("publicServiceCode", serviceCodes[selectedPosition]);
						bundle.putInt("operatorId", publicServiceOperatorIDs[selectedPosition]);
						switchToFragment(FRAGMENT_SERVICE_ROUTELINE, bundle);
						popup.dismiss();
						break;
					case 1:
						HashMap<String, Object> data = new HashMap<>();
						data.put("publicServiceId", publicServiceIDs[selectedPosition]);
						data.put("operatorId", publicServiceOperatorIDs[selectedPosition]);
						data.put("goingFrom", goingFrom[selectedPosition]);
						data.put("goingTo", goingTo[selectedPosition]);
						// The inbound key is added only when the flag is true, so an outbound
						// service sends the map without it.
						if (publicServiceInbounds[selectedPosition]) {
							data.put("inbound", publicServiceInbounds[selectedPosition]);
						}

						DownloadServiceV1 downloadService = new DownloadServiceV1();
						// The context is held weakly, and the request is tracked in the inherited
						// disposables.
						downloadService.findStopsOnPublicService(new WeakReference<>(mContext), new SearchServiceCallbackV1(), disposables, data);

						popup.dismiss();
						break;
				}
			}
		});
		popup.show();
	}

	/**
	 * Same handling as SearchServiceCallbackV1 but for the DownloadUtils.Callback interface; its
	 * onStarted also stores the intent it receives.
	 */
	DownloadUtils.Callback callback =  new DownloadUtils.Callback() {

		@Override
		public void onSuccess(Bundle bundle) {

			// If the fragment is no longer attached, it returns before dismissing the dialog or
			// navigating.
			if (getActivity() == null)
				return;

			if (dialog != null)
				dialog.dismiss();

			BaseResponse baseResponse = (BaseResponse) bundle.getSerializable("findStopsOnPublicServiceResult");
			List<Serializable> list = baseResponse.getList();

			if (list != null) {
				// Only the first element of the response list is forwarded.
				VirtualStopsList srList = (VirtualStopsList) list.get(0);

				Bundle bundle1 = new Bundle();
				bundle1.putString("searchName", searchString);
				bundle1.putSerializable("findStopsOnPublicServiceResult", srList);

				switchToFragment(FRAGMENT_SERVICE_STOPS, bundle1);
			} else {
				showNoResultsFoundError();
				Log.e(TAG, "Callback Error (soap response is null)");
			}
		}

		@Override
		public void onStarted(Intent intent) {
			intentServiceIntent = intent;
			Log.d(TAG, "Callback onStarted");
			// The dialog is created with this fragment as its cancel listener, whose onCancelClick
			// is empty.
			dialog = new CustomProgressDialog(mContext, SearchServicesResultFragment.this);
			dialog.setCancelable(false);
			dialog.show(getParentFragmentManager(), "CustomProgressDialog");
		}

		@Override
		public void onException() {
			Log.e(TAG, "Callback onException");
			if (dialog != null)
				dialog.dismiss();

			showNoResultsFoundError();
		}

		@Override
		public void onError(int httpStatusCode, String message) {
			Log.e(TAG, "Callback onError");

			if (dialog != null)
				dialog.dismiss();

			showNoResultsFoundError();
		}
	};

	@Override
	public void onCancelClick() {}

	/**
	 * Receives findStopsOnPublicService results for option 1 and opens FRAGMENT_SERVICE_STOPS with
	 * the first VirtualStopsList and the search text.
	 */
	class SearchServiceCallbackV1 extends DownloadUtilsV1.CallbackV1 {

		@Override
		public void onSuccess(Bundle bundle) {

			// A detached fragment returns here, leaving the dialog and screen as they are.
			if (getActivity() == null)
				return;

			if (dialog != null)
				dialog.dismiss();

			// Reads the result under the same key it uses when forwarding the stops list.
			BaseResponse baseResponse = (BaseResponse) bundle.getSerializable("findStopsOnPublicServiceResult");
			List<Serializable> list = baseResponse.getList();

			if (list != null) {
				// Only the first VirtualStopsList is passed to the stops screen.
				VirtualStopsList srList = (VirtualStopsList) list.get(0);

				Bundle bundle1 = new Bundle();
				bundle1.putString("searchName", searchString);
				bundle1.putSerializable("findStopsOnPublicServiceResult", srList);

				switchToFragment(FRAGMENT_SERVICE_STOPS, bundle1);
			} else {
				// A response whose list is null ends in the no-results error instead of
				// navigation.
				showNoResultsFoundError();
				Log.e(TAG, "Callback Error (soap response is null)");
			}
		}

		@Override
		public void onStarted(Intent intent) {
			Log.d(TAG, "Callback onStarted");
			// Not cancelable, so the dialog stays until a success, error or exception callback
			// dismisses it.
			dialog = new CustomProgressDialog(mContext, SearchServicesResultFragment.this);
			dialog.setCancelable(false);
			dialog.show(getParentFragmentManager(), "CustomProgressDialog");
		}

		@Override
		public void onException() {
			Log.e(TAG, "Callback onException");
			if (dialog != null)
				dialog.dismiss();

			showNoResultsFoundError();
		}

		@Override
		public void onError(int httpStatusCode, String message) {
			// The status code and message are not shown; an exception and an HTTP error both end
			// in the same no-results error.
			Log.e(TAG, "Callback onError");

			if (dialog != null)
				dialog.dismiss();

			showNoResultsFoundError();
		}
	}
}
