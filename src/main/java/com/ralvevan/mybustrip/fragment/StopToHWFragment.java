/*
 * Shows realtime departures from the user's saved stop for going home or to work. On view creation
 * it reads the destination argument, the device location and the settings, looks the stop up in
 * the MyStops table and sends an arrivals request; StopToHWCallbackV1 then fills the header, the
 * services list and the message area. A setting picks how the earlier and later buttons behave.
 * Without paging they shift a minute offset and each response replaces the list. With paging,
 * responses append to one list shown a page at a time, and later fetches the next time window only
 * when a page runs short.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.adapter.MessageToHWAdapter;
import com.ralvevan.mybustrip.adapter.StopToHWAdapter;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.Message;
import com.ralvevan.mybustrip.model.MessageList;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.model.StopRealtime;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.GPSHelper;
import com.ralvevan.mybustrip.utils.Log;
import com.ralvevan.mybustrip.utils.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StopToHWFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, CustomProgressDialog.OnCancelClickListener {

    /**
     * Passed to setCurrentFragmentTag in onStart and returned by getFragmentTag, so both report
     * the same tag.
     */
    private final String fragmentTag = "StopToHomeOrWorkFragment";

    /**
     * Argument key whose int value is compared with MyStop.STOP_TO_HOME; any other value, or no
     * arguments at all, selects the work stop.
     */
    public static final String STOP_DESTINATION = "stop_destination";

    private ListView mServicesListView, mMessageListView;
    private TextView mStopNameTextView;
    private LinearLayout mStopInfoHeader, mStopMessagesLayout, mStopSystemMessageLayout;
    private TextView mStopSystemMessageTextView;

    private Button mEarlierButton, mLaterButton;

    /**
     * mOffsetMinutes moves the requested time window in steps of SIP_OFFSET_MINUTES;
     * mCurrentPageIndex is the zero-based page shown in paging mode.
     */
    private int mOffsetMinutes, mCurrentPageIndex, mMinResults, mSelectedPosition;
    /**
     * mIsRefresh marks a load started by refresh, and the callbacks clear it when the load ends;
     * mEarlierButtonEnabled carries the earlier button's state from onStop to onStart.
     */
    private boolean mPagingEnabled, mIsToHome, mIsRefresh, mIsManualRefresh, mEarlierButtonEnabled;

    private StopToHWAdapter mServicesListViewAdapter;
    private MessageToHWAdapter mMessagesListViewAdapter;
    /**
     * Without paging this holds only the latest response; with paging it grows with each response
     * until refresh or view recreation replaces it.
     */
    private List<StopRealtime> mListOfServices;
    /**
     * Slice of mListOfServices for the current page, rebuilt by fillListOfServicesForCurrentPage.
     */
    private List<StopRealtime> mListOfServicesForCurrentPage;

    private MessageList mListOfMessages;

    private Intent mIntentServiceIntent;

    private MyStop mMyStop;

    private GPSHelper mGpsHelper;

    private double mCurrentLatitude;
    private double mCurrentLongitude;

    private Bundle mArguments;

    DownloadUtils.Callback callback = new DownloadUtils.Callback() {
        @Override
        public void onSuccess(Bundle data) {

            if (getActivity() == null)
                return;

            if (dialog != null)
                dialog.dismiss();

            setHeaderView(data);
            getServicesFromBundle(data);
            setServicesListViewAdapter();

            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
        }

        @Override
        public void onStarted(Intent serviceIntent) {
            mIntentServiceIntent = serviceIntent;

            if (mIsRefresh && !mIsManualRefresh)
                showRefreshProgressBar(true);
            else {
                dialog = new CustomProgressDialog(mContext, StopToHWFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");

                mIsManualRefresh = false;
            }
        }

        @Override
        public void onException() {
            Log.d(TAG + " - Callback", "onException");

            if (dialog != null)
                dialog.dismiss();

            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.d(TAG + " - Callback", "onError");

            if (dialog != null)
                dialog.dismiss();

            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }
    };

    /**
     * Starting with empty lists lets setServicesListViewAdapter and onItemClick run before any
     * response without null checks.
     */
    public StopToHWFragment() {
        mListOfServices = new ArrayList<>();
        mListOfServicesForCurrentPage = new ArrayList<>();
        mListOfMessages = new MessageList();
    }

    /**
     * A null bundle leaves the arguments unset, so getArgumentsFromBundle keeps mIsToHome false
     * and the work stop is used.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        StopToHWFragment myFragmentHomeOrWork = new StopToHWFragment();

        if (bundle != null)
            myFragmentHomeOrWork.setArguments(bundle);

        return myFragmentHomeOrWork;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before listeners are set, and arguments, location and settings are
        // read before the request, because sendDownloadServicesRequest uses all of them.
        rootView = inflater.inflate(R.layout.stop_home_work_layout, container, false);
        getReferencesToViews();
        setBackgroundColor();
        setListenersToViews();

        getArgumentsFromBundle();
        obtainLocation();
        getConfigurationData();

        // A recreated view asks for its window again, so in paging mode the kept pages start
        // over, as in refresh.
        if (mPagingEnabled) {
            mListOfServices = new ArrayList<>();
            mOffsetMinutes = 0;
            mCurrentPageIndex = 0;
            mEarlierButtonEnabled = false;
        }

        // hasRefreshPossibility is set only after the first request has been sent.
        sendDownloadServicesRequest();

        hasRefreshPossibility = true;

        return rootView;
    }

    private void sendDownloadServicesRequest() {

        // The stop is read from the database only once and then kept for every later request and
        // refresh of this fragment.
        if (mMyStop == null)
            mMyStop = getStopFromDB(mIsToHome);

        if (mMyStop != null) {
            // Without paging, offsetMinutes moves the window; with paging it is raised only when a
            // page needs more data than has been downloaded.
            HashMap<String, Object> params = new HashMap<>();
            params.put("stopRefs", mMyStop.stopRef);
            params.put("minResults", mMinResults);
            params.put("latitude", mCurrentLatitude);
            params.put("longitude", mCurrentLongitude);
            params.put("offsetMinutes", mOffsetMinutes);
            params.put("minsIntoFuture", Constants.SIP_MINUTES_INTO_FUTURE);
            new DownloadServiceV1().getArrivalsForStopsAtTimeOffset(new WeakReference<>(mContext),
                    new StopToHWCallbackV1(), disposables, params);
        } else {
            // With no saved stop nothing is requested, and later is disabled so the offset cannot
            // be advanced against an empty stop.
            Utils.showToast(mContext, "Stop not defined", Toast.LENGTH_LONG);
            mLaterButton.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set Title
        if (mIsToHome) {
            setActionBarTitle(getResources().getString(R.string.bus_stop_to_home));
            setActionBarTitleIcon(Constants.FONT_HOME);
        } else {
            setActionBarTitle(getResources().getString(R.string.bus_stop_to_work));
            setActionBarTitleIcon(Constants.FONT_BRIEFCASE);
        }

        // Restores the state saved in onStop; after view recreation in paging mode it is false, so
        // earlier starts disabled.
        mEarlierButton.setEnabled(mEarlierButtonEnabled);

        setBackButtonVisible(true);
        setShareButtonVisible(false);
        setMenuButtonVisible(false);
        setHomeButtonVisible(true);

        setCurrentFragmentTag(fragmentTag);
    }

    @Override
    public void onStop() {
        mEarlierButtonEnabled = mEarlierButton.isEnabled();

        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        List<StopRealtime> dataSet;

        // The clicked position indexes whichever list the adapter was built from, so the same
        // choice as in setServicesListViewAdapter is made here.
        if (!mPagingEnabled || mListOfServicesForCurrentPage == null) {
            dataSet = mListOfServices;
        } else {
            dataSet = mListOfServicesForCurrentPage;
        }

        if (isEffectivelyEmptyDataSet(dataSet)) {
            return;
        }

        final StopRealtime selectedStop = dataSet.get(position);

        // findViewById returns the view itself when its own id matches, so each comparison tests
        // which row layout the clicked row uses.
        LinearLayout relatedLinearLayout = view.findViewById(R.id.stop_hw_row_linear_layout_tab_holder);

        if (view == relatedLinearLayout) {

            CreateServiceOperatorToast(selectedStop);

        } else {

            relatedLinearLayout = view.findViewById(R.id.stop_hw_row_linear_layout_service_holder);

            if (view == relatedLinearLayout) {
                mSelectedPosition = position;

                final MenuPopup popup = new MenuPopup(mContext, view, MenuPopup.TYPE.STOPINFO_MENU);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Popup entry 0 opens the route line for the selected service; entry 1
                        // shows the route map for its journey.
                        switch (position) {
                            case 0:

                                Bundle bundle = new Bundle();
                                bundle.putString("publicServiceCode", selectedStop.serviceCode);
                                bundle.putInt("operatorId", selectedStop.operatorId);
                                bundle.putInt("localServiceID", selectedStop.localServiceID);
                                switchToFragment(FRAGMENT_SERVICE_ROUTELINE, bundle);

                                popup.dismiss();

                                break;
                            case 1:

                                showRouteMap(selectedStop.journeyId);

                                popup.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                popup.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.stop_hw_earlier_button) {
            earlierButtonClicked();
        } else if (viewId == R.id.stop_hw_later_button) {
            laterButtonClicked();
        }
    }

    private void earlierButtonClicked() {

        if (!mPagingEnabled) {
            // Example: with offset 2 × SIP_OFFSET_MINUTES, two earlier clicks bring it back to 0,
            // and the button is then disabled so the window never goes before now.
            mOffsetMinutes -= Constants.SIP_OFFSET_MINUTES;
            if (mOffsetMinutes == 0)
                disableEarlierButton();

            sendDownloadServicesRequest();

        } else {

            // In paging mode earlier only re-shows pages already downloaded and sends no request.
            mCurrentPageIndex--;
            setServicesListViewAdapter();

            if (mCurrentPageIndex == 0)
                disableEarlierButton();

        }
    }

    private void laterButtonClicked() {

        if (!mPagingEnabled) {
            mOffsetMinutes += Constants.SIP_OFFSET_MINUTES;
            sendDownloadServicesRequest();
        } else {
            // Moves to the next page; if fewer than MAXIMUM_ITEMS_IN_LIST downloaded entries fill
            // it, the next time window is requested, and that response appends to mListOfServices
            // before the page is sliced again.
            mCurrentPageIndex++;
            fillListOfServicesForCurrentPage();
            if (mListOfServicesForCurrentPage.size() < Constants.MAXIMUM_ITEMS_IN_LIST) {
                mOffsetMinutes += Constants.SIP_OFFSET_MINUTES;
                sendDownloadServicesRequest();
            } else
                setServicesListViewAdapter();

        }
        // After any later click there is an earlier window or page to return to.
        enableEarlierButton();
    }

    @Override
    public void refresh(boolean isManualRefresh) {

        mIsRefresh = true;
        mIsManualRefresh = isManualRefresh;

        // Paging mode drops everything downloaded and starts again at page 0 and offset 0; without
        // paging the current offset is kept, so refresh reloads the same window.
        if (mPagingEnabled) {
            mListOfServices = null;
            mListOfServices = new ArrayList<>();
            mListOfMessages = null;
            mListOfMessages = new MessageList();
            mOffsetMinutes = 0;
            mCurrentPageIndex = 0;
            disableEarlierButton();

        }

        sendDownloadServicesRequest();
    }

    private MyStop getStopFromDB(boolean isToHome) {

        // Rows with toHomeOrWork 2 are the home stop and rows with 1 the work stop.
        int type = isToHome ? 2 : 1;

        Cursor cursor = DBHelper.getInstance(mContext).getResultsFromSingleTable("MyStops", new String[]{"toHomeOrWork"},
                new String[]{String.valueOf(type)});
        MyStop stop = null;
        int index;

        // Only the first matching row is read, and a column that is absent leaves its field at the
        // default; with no row the result is null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            stop = new MyStop();

            index = cursor.getColumnIndex("stopName");
            if (index >= 0) {
                stop.stopName = cursor.getString(index);
            }
            index = cursor.getColumnIndex("stopRef");
            if (index >= 0) {
                stop.stopRef = cursor.getString(index);
            }
            index = cursor.getColumnIndex("stopId");
            if (index >= 0) {
                stop.stopId = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("toHomeOrWork");
            if (index >= 0) {
                stop.isToHomeOrWork = (byte) cursor.getShort(index);
            }
        }

        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        return stop;
    }

    private void setServicesListViewAdapter() {

        if (!mPagingEnabled)
            mServicesListViewAdapter = new StopToHWAdapter(mContext, mListOfServices);
        else {

            fillListOfServicesForCurrentPage();

            mServicesListViewAdapter = new StopToHWAdapter(mContext,
                    mListOfServicesForCurrentPage);
        }


        mServicesListView.setAdapter(mServicesListViewAdapter);
        mServicesListView.setOnItemClickListener(this);

        // No messages hides both areas; if any system message exists, only the first one is shown
        // as text; otherwise the messages are listed.
        if (mListOfMessages.isEmpty()) {
            mStopMessagesLayout.setVisibility(View.GONE);
            mStopSystemMessageLayout.setVisibility(View.GONE);
        } else if (mListOfMessages.hasSystemMessage()) {
            mStopMessagesLayout.setVisibility(View.GONE);
            mStopSystemMessageLayout.setVisibility(View.VISIBLE);
            mStopSystemMessageTextView.setText(mListOfMessages.getFirstSystemMessage());
        } else {
            mStopMessagesLayout.setVisibility(View.VISIBLE);
            mStopSystemMessageLayout.setVisibility(View.GONE);

            mMessagesListViewAdapter = new MessageToHWAdapter(mContext, mListOfMessages);
            mMessageListView.setAdapter(mMessagesListViewAdapter);
        }
    }

    private void getReferencesToViews() {
        mServicesListView = rootView.findViewById(R.id.stop_hw_stop_info_listView);
        mMessageListView = rootView.findViewById(R.id.stop_hw_message_info_listView);
        mStopNameTextView = rootView.findViewById(R.id.stop_hw_stop_info_textView);
        mStopInfoHeader = rootView.findViewById(R.id.stop_info_header_ll);
        mEarlierButton = rootView.findViewById(R.id.stop_hw_earlier_button);
        mLaterButton = rootView.findViewById(R.id.stop_hw_later_button);
        mStopMessagesLayout = rootView.findViewById(R.id.stop_message_layout);
        mStopSystemMessageLayout = rootView.findViewById(R.id.stop_system_msg_layout);
        mStopSystemMessageTextView = rootView.findViewById(R.id.stop_system_msg_tv);
    }

    private void setBackgroundColor() {
        rootView.setBackgroundColor(Color.WHITE);
    }

    private void setListenersToViews() {
        mEarlierButton.setOnClickListener(this);
        mLaterButton.setOnClickListener(this);
    }

    private void fillListOfServicesForCurrentPage() {

        // A new list is built instead of clearing the old one, so the list passed to the previous
        // adapter is left as it was.
        mListOfServicesForCurrentPage = null;
        mListOfServicesForCurrentPage = new ArrayList<>();

        int startIndex, endIndex;
        int[] indexes = getStartEndIndexes();

        startIndex = indexes[0];
        endIndex = indexes[1];

        // endIndex is inclusive and also bounded by the list size; for example page 0 copies
        // indices 0 through 5, or fewer if fewer have been downloaded.
        for (int i = startIndex; i < mListOfServices.size() && i <= endIndex; i++)
            mListOfServicesForCurrentPage.add(mListOfServices.get(i));
    }

    private int[] getStartEndIndexes() {
        int startIndex;
        int endIndex;

        // The start advances by MAXIMUM_ITEMS_IN_LIST per page, while the end is always five past
        // the start.
        startIndex = mCurrentPageIndex * Constants.MAXIMUM_ITEMS_IN_LIST;
        endIndex = startIndex + 5;
        return new int[]{startIndex, endIndex};
    }

    private void getArgumentsFromBundle() {
        mArguments = this.getArguments();

        if (mArguments != null)
            mIsToHome = mArguments.getInt(StopToHWFragment.STOP_DESTINATION) == MyStop.STOP_TO_HOME ? true : false;
    }

    private void obtainLocation() {
        mGpsHelper = GPSHelper.getInstance(mContext);
        mCurrentLatitude = mGpsHelper.getLatitude();
        mCurrentLongitude = mGpsHelper.getLongitude();
    }

    private void getConfigurationData() {
        ConfigurationManager cf = ConfigurationManager.getInstance(mContext);

        // The setting is stored as a string, so a value that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        mMinResults = Integer.parseInt(cf.getString("minResults", Constants.DEFAULT_MIN_RESULTS));
        // Read on every view creation, so a changed setting takes effect when the view is rebuilt.
        mPagingEnabled = cf.getBoolean("SettingsMaxItemsInListChecked", false);
    }

    private void enableEarlierButton() {
        mEarlierButton.setEnabled(true);
    }

    private void disableEarlierButton() {
        mEarlierButton.setEnabled(false);
    }

    private void setHeaderView(Bundle data) {
        String distance;

        // The distance comes from the response bundle and is shown with the stop name and the
        // "away" text.
        distance = data.getString("distance");

        mStopNameTextView.setText(mMyStop.stopName + " " + distance + " " +
                mContext.getResources().getString(R.string.away));
        // Fixed ARGB background for the stop header.
        mStopNameTextView.setBackgroundColor(0xffffffcc);

        mStopInfoHeader.setVisibility(View.VISIBLE);
    }

    private void getServicesFromBundle(Bundle data) {
        // The response carries one mixed list; StopRealtime items go to the services list, Message
        // items go to the messages, and anything else is ignored.
        BaseResponse br = (BaseResponse) data.getSerializable("stop_realtime");

        List<Serializable> srl = br.getList();

        if (srl != null) {

            // Without paging both lists are replaced; with paging new services are appended to
            // those already downloaded.
            if (!mPagingEnabled) {
                mListOfServices = null;
                mListOfMessages = null;
                mListOfServices = new ArrayList<>();
                mListOfMessages = new MessageList();
            }

            // Messages are always cleared, so only the latest response's messages are shown in
            // either mode.
            mListOfMessages.clear();

            for (Serializable s : srl) {
                if (s instanceof StopRealtime) {
                    mListOfServices.add((StopRealtime) s);
                } else if (s instanceof Message) {
                    mListOfMessages.add((Message) s);
                }
            }
        } else {
            // A response without a list leaves the current lists in place and shows the no-results
            // error.
            showNoResultsFoundError();
        }
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * The progress dialog is made non-cancelable in onStarted, and this handler does nothing.
     */
    @Override
    public void onCancelClick() {
    }


    /**
     * Receives the arrivals request's lifecycle events and applies them to the fragment's views
     * and state.
     */
    class StopToHWCallbackV1 extends DownloadUtilsV1.CallbackV1 {

        @Override
        public void onSuccess(Bundle data) {

            // A response that arrives after the fragment has left its activity is dropped before
            // any view is touched.
            if (getActivity() == null)
                return;

            if (dialog != null)
                dialog.dismiss();

            // The header is set first, then the lists are filled, then the adapter is built from
            // them.
            setHeaderView(data);
            getServicesFromBundle(data);
            setServicesListViewAdapter();

            // Only a refresh showed the refresh bar, so only then is it hidden here.
            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }

        }

        @Override
        public void onStarted(Intent serviceIntent) {

            // An automatic refresh shows only the refresh bar; the first load, button requests and
            // manual refreshes show a blocking dialog instead.
            if (mIsRefresh && !mIsManualRefresh)
                showRefreshProgressBar(true);
            else {
                dialog = new CustomProgressDialog(mContext, StopToHWFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");

                // The manual flag is cleared here, so a later automatic refresh uses the refresh
                // bar again.
                mIsManualRefresh = false;
            }
        }

        @Override
        public void onException() {
            Log.d(TAG + " - Callback", "onException");

            if (dialog != null)
                dialog.dismiss();

            // On failure the progress state is undone as on success, but the lists are left
            // unchanged and the no-results error is shown.
            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.d(TAG + " - Callback", "onError");

            if (dialog != null)
                dialog.dismiss();

            // Same cleanup as onException; the error code and message are not used.
            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

    }
}
