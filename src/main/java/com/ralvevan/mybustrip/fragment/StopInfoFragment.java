/*
 * Shows live departures for one stop, with a header giving the stop name and distance, a list of
 * services and any stop messages. On view creation it reads the stop from its arguments, the
 * device position from GPSHelper and two settings from ConfigurationManager, then sends one
 * request through DownloadServiceV1 that StopInfoCallbackV1 answers. Each success rebuilds the
 * header, the lists and the adapters. Without paging, Earlier and Later move a minute offset and
 * fetch again; with paging, services pile up across responses and the buttons step through
 * fixed-size pages, fetching only when a page comes up short.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.Intent;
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

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.adapter.MessageToHWAdapter;
import com.ralvevan.mybustrip.adapter.StopToHWAdapter;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.Message;
import com.ralvevan.mybustrip.model.MessageList;
import com.ralvevan.mybustrip.model.StopRealtime;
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

public class StopInfoFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, CustomProgressDialog.OnCancelClickListener {

    /**
     * Returned by getFragmentTag and passed to setCurrentFragmentTag in onStart.
     */
    private String                          fragmentTag = "StopInfoFragment";

    private ListView                        mServicesListView;
    private StopToHWAdapter                 mServicesListViewAdapter;
    /**
     * All services received so far; replaced on each response without paging, but appended to
     * across responses with paging until refresh or view creation resets it.
     */
    private List<StopRealtime>              mListOfServices;
    /**
     * Slice of mListOfServices shown in paging mode, rebuilt by fillListOfServicesForCurrentPage.
     */
    private List<StopRealtime>              mListOfServicesForCurrentPage;

    private ListView                        mMessageListView;
    private MessageToHWAdapter              mMessagesListViewAdapter;
    /**
     * Holds only the messages of the latest response, since getServicesFromBundle clears it before
     * filling.
     */
    private MessageList                     mListOfMessages;

    private TextView                        mStopNameTextView;
    private LinearLayout                    mStopInfoHeader;
    private LinearLayout                    mStopMessagesLayout;
    private LinearLayout                    mStopSystemMessageLayout;
    private TextView                        mStopSystemMessageTextView;


    private Button                          mEarlierButton;
    private Button                          mLaterButton;

    /**
     * Written only by the DownloadUtils.Callback held in the callback field.
     */
    private Intent                          mIntentServiceIntent;

    private Bundle                          mArguments;

    private String                          mStopRef;
    private String                          mStopName;

    private GPSHelper                       mGpsHelper;
    private double                          mCurrentLatitude;
    private double                          mCurrentLongitude;
    /**
     * Minutes added to the request window; Earlier and Later move it by
     * Constants.SIP_OFFSET_MINUTES.
     */
    private int                             mOffsetMinutes;

    /**
     * Set by refresh so that onStarted and the outcome handlers use the refresh progress bar and
     * then hide it.
     */
    private boolean                         mIsRefresh;
    /**
     * With mIsRefresh, selects the modal dialog instead of the bar in onStarted; cleared once that
     * dialog is shown.
     */
    private boolean                         mIsManualRefresh;

    /**
     * Keeps the Earlier button state across onStop and onStart, since the button object is
     * replaced when the view is rebuilt.
     */
    private boolean                         mEarlierButtonEnabled;

    /**
     * Read from the SettingsMaxItemsInListChecked setting; chooses between offset stepping and
     * local pages.
     */
    private boolean                         mPagingEnabled;
    private int                             mMinResults;
    /**
     * Zero-based page shown when paging; page n covers indexes n times MAXIMUM_ITEMS_IN_LIST
     * onward.
     */
    private int                             mCurrentPageIndex;

    /**
     * Row whose popup menu was opened last.
     */
    private int                             mSelectedPosition;

    /**
     * Lists start empty so callbacks and clicks never see null before the first response.
     */
    public StopInfoFragment() {
        mListOfServices = new ArrayList<>();
        mListOfServicesForCurrentPage = new ArrayList<>();
        mListOfMessages = new MessageList();
    }

    /**
     * Arguments are set only when data is non-null; without them mStopRef and mStopName stay null
     * and the request goes out with a null stopRefs.
     */
    public static BaseFragment newInstance(Bundle data) {
        StopInfoFragment fragment = new StopInfoFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order below matters: views must exist before listeners are set, and arguments,
        // location and configuration must be read before sendDownloadServicesRequest builds its
        // parameters.
        rootView = inflater.inflate(R.layout.stop_home_work_layout,
                container, false);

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

        sendDownloadServicesRequest();

        hasRefreshPossibility = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleBar();

        // Restores the state saved in onStop onto the newly inflated button.
        mEarlierButton.setEnabled(mEarlierButtonEnabled);

        setCurrentFragmentTag(fragmentTag);
        setHomeButtonVisible(true);

    }

    @Override
    public void onStop() {
        // Must be read before super.onStop while the button still reflects the last paging or
        // offset step.
        mEarlierButtonEnabled = mEarlierButton.isEnabled();
        super.onStop();
    }

    @Override
    public void refresh(boolean isManuallyRefreshed) {
        mIsRefresh = true;
        mIsManualRefresh = isManuallyRefreshed;
        // In paging mode the accumulated services and page index are dropped so the list starts
        // from now; without paging the current offset is kept, so a refresh reloads the same time
        // window.
        if(mPagingEnabled) {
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

    /**
     * Same handling as StopInfoCallbackV1, except that onStarted also stores the started intent in
     * mIntentServiceIntent.
     */
    DownloadUtils.Callback callback = new DownloadUtils.Callback() {

        @Override
        public void onSuccess(Bundle data) {
            // A response arriving after the fragment is detached is dropped, as views and
            // resources are not usable then.
            if (getActivity() == null) {
                return;
            }

            if (dialog != null) {
                dialog.dismiss();
            }

            setHeaderView(data);

            getServicesFromBundle(data);

            setServicesListViewAdapter();

            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
        }

        @Override
        public void onStarted(Intent intentStarted) {

            mIntentServiceIntent = intentStarted;

            // An automatic refresh shows only the refresh bar; a first load or manual refresh
            // shows a modal, non-cancelable CustomProgressDialog.
            if (mIsRefresh && !mIsManualRefresh) {
                showRefreshProgressBar(true);
            } else {
                dialog = new CustomProgressDialog(mContext, StopInfoFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");
                mIsManualRefresh = false;
            }

        }

        @Override
        public void onException() {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");

            if (dialog != null) {
                dialog.dismiss();
            }
            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int responseCode, String data) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");

            if (dialog != null) {
                dialog.dismiss();
            }
            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }


    };

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<StopRealtime> servicesList;

        // In paging mode the adapter was built on the page list, so the clicked position indexes
        // that list and not the full one.
        if (mPagingEnabled && mListOfServicesForCurrentPage != null) {
            servicesList = mListOfServicesForCurrentPage;
        } else {
            servicesList = mListOfServices;
        }

        // Stops here when the list counts as empty, so position is never used to index it.
        if (isEffectivelyEmptyDataSet(servicesList)) {
            return;
        }

        final StopRealtime selectedStop = servicesList.get(position);
        LinearLayout linearLayoutTabHolder = view.findViewById(R.id.stop_hw_row_linear_layout_tab_holder);

        // View.findViewById returns the view itself when its id matches, so this checks whether
        // the clicked row root is the tab holder; the service-holder check below works the same
        // way.
        if (view == linearLayoutTabHolder) {
            CreateServiceOperatorToast(selectedStop);
        } else {
            LinearLayout linearLayoutServiceHolder = view.findViewById(R.id.stop_hw_row_linear_layout_service_holder);
            if (view == linearLayoutServiceHolder) {
                mSelectedPosition = position;
                final MenuPopup popup = new MenuPopup(mContext, view, MenuPopup.TYPE.STOPINFO_MENU);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Menu entry 0 opens the route line for the service; the bundle keys must
                        // match what the FRAGMENT_SERVICE_ROUTELINE fragment reads.
                        if(position == 0) {
                            Bundle serviceData = new Bundle();
                            String pubServiceCode = selectedStop.serviceCode;
                            serviceData.putString("publicServiceCode", pubServiceCode);
                            serviceData.putInt("operatorId", selectedStop.operatorId);
                            serviceData.putInt("localServiceID", selectedStop.localServiceID);

                            switchToFragment(FRAGMENT_SERVICE_ROUTELINE, serviceData);
                            popup.dismiss();
                        } else if(position == 1) {
                            showRouteMap(selectedStop.journeyId);
                            popup.dismiss();
                        }
                    }
                });
                popup.show();
            }

        }
    }

    /**
     * Every value below is read from fields when this runs, so paging and offset changes must be
     * made before calling it; the stop, location and minResults were fixed in onCreateView.
     */
    private void sendDownloadServicesRequest() {
        android.util.Log.d("dev_user", "sendDownloadServicesRequest: ");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("stopRefs", this.mStopRef);
        parameters.put("minResults", this.mMinResults);
        parameters.put("latitude", this.mCurrentLatitude);
        parameters.put("longitude", this.mCurrentLongitude);
        parameters.put("offsetMinutes", mOffsetMinutes);
        parameters.put("minsIntoFuture", Constants.SIP_MINUTES_INTO_FUTURE);

        DownloadServiceV1 downloadServiceV1 = new DownloadServiceV1();
        // The context goes in a WeakReference, and the work is tracked in the shared disposables
        // container.
        downloadServiceV1.getArrivalsForStopsAtTimeOffset(new WeakReference<>(mContext),
                new StopInfoCallbackV1(), disposables, parameters);
    }

    /**
     * A fresh adapter is set each time, so a changed page or list is never left on a stale
     * adapter.
     */
    private void setServicesListViewAdapter() {
        if (!mPagingEnabled) {
            mServicesListViewAdapter = new StopToHWAdapter(mContext,
                    mListOfServices);
        } else {
            fillListOfServicesForCurrentPage();
            mServicesListViewAdapter = new StopToHWAdapter(mContext,
                    mListOfServicesForCurrentPage);
        }

        mServicesListView.setAdapter(mServicesListViewAdapter);
        mServicesListView.setOnItemClickListener(this);

        // Three cases: no messages hides both areas; any system message shows only the first one
        // in its text view; otherwise the ordinary messages fill their list.
        if (mListOfMessages.isEmpty()){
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

    /**
     * Both keys may be absent, leaving the fields null.
     */
    private void getArgumentsFromBundle() {
        mArguments = getArguments();
        if (mArguments != null) {
            mStopRef = mArguments.getString("stopRefs");
            mStopName = mArguments.getString("stopName");
        }
    }

    /**
     * Position is read once per view creation and reused for every later request, including
     * Earlier, Later and refresh.
     */
    private void obtainLocation() {
        mGpsHelper = GPSHelper.getInstance(mContext);
        mCurrentLatitude = mGpsHelper.getLatitude();
        mCurrentLongitude = mGpsHelper.getLongitude();
    }

    /**
     * The stored minResults text is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException here.
     */
    private void getConfigurationData() {
        ConfigurationManager configuration = ConfigurationManager.getInstance(mContext);
        String minResultsValue = configuration.getString("minResults", Constants.DEFAULT_MIN_RESULTS);

        mMinResults = Integer.parseInt(minResultsValue);
        mPagingEnabled = configuration.getBoolean("SettingsMaxItemsInListChecked", false);
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    private void setTitleBar() {
        setActionBarTitle(getResources().getString(R.string.stop_info_page_title));
        setActionBarTitleIcon(Constants.FONT_INFO_CIRCLED);
    }

    /**
     * Builds the stop name, the distance text from the response and the R.string.away text, joined
     * by single spaces.
     */
    private void setHeaderView(Bundle data) {

        String stopHeader;
        String distance = data.getString("distance");
        stopHeader = mStopName + " " + distance + " " +
                mContext.getResources().getString(R.string.away);
        mStopNameTextView.setText(stopHeader);
        mStopNameTextView.setBackgroundColor(0xFFFFFFCC);

        mStopInfoHeader.setVisibility(View.VISIBLE);
    }

    /**
     * The response is read from the stop_realtime key as a BaseResponse; list items that are
     * neither StopRealtime nor Message are skipped.
     */
    private void getServicesFromBundle(Bundle bundle) {
        BaseResponse response = (BaseResponse) bundle.getSerializable("stop_realtime");
        List<Serializable> list = response.getList();

        if (list != null) {
            // Without paging each response replaces both lists; with paging new services are
            // appended, so a Later fetch extends the pages already held.
            if (!mPagingEnabled) {
                mListOfServices = null;
                mListOfMessages = null;
                mListOfServices = new ArrayList<>();
                mListOfMessages = new MessageList();
            }
            // Messages are always cleared, so only the latest response's messages are shown in
            // either mode.
            mListOfMessages.clear();

            for (Serializable item : list) {
                if (item instanceof StopRealtime) {
                    mListOfServices.add((StopRealtime) item);
                } else if (item instanceof Message) {
                    mListOfMessages.add((Message) item);
                }
            }
        } else {
            // A null list leaves the previous lists unchanged, so setServicesListViewAdapter still
            // shows the earlier data.
            showNoResultsFoundError();
        }
    }

    /**
     * Example with 10 items per page: page index 2 asks for indexes 20 to 29, and with 24 services
     * the loop stops after index 23, giving a page of 4.
     */
    private void fillListOfServicesForCurrentPage() {
        mListOfServicesForCurrentPage = null;
        mListOfServicesForCurrentPage = new ArrayList<>();
        int[] startEndSerialNumber = getStartEndIndexes();

        // The size check keeps a last page short instead of indexing past the list.
        for (int i = startEndSerialNumber[0]; i < mListOfServices.size()
                && i <= startEndSerialNumber[1]; ++i) {
            mListOfServicesForCurrentPage.add(mListOfServices.get(i));
        }
    }

    /**
     * Returns an inclusive range: start at page times page size, end at one less than the next
     * page start.
     */
    private int[] getStartEndIndexes() {
        int defaultJourneysPerPage = Constants.MAXIMUM_ITEMS_IN_LIST;

        int startIndex = mCurrentPageIndex * defaultJourneysPerPage;
        int endIndex = startIndex + defaultJourneysPerPage - 1;

        return new int[]{startIndex, endIndex};
    }

    /**
     * Without paging the offset goes down and a new window is fetched; the button is disabled on
     * reaching zero, so, for instance, with 30-minute steps a 60 offset drops to 30 and stays
     * enabled, then to 0 and disables.
     */
    private void earlierButtonClicked() {
        if (!mPagingEnabled) {
            mOffsetMinutes -= Constants.SIP_OFFSET_MINUTES;
            if (mOffsetMinutes == 0) {
                disableEarlierButton();
            }
            sendDownloadServicesRequest();
        } else {
            // In paging mode no request is made; the earlier page is cut again from the services
            // already held.
            mCurrentPageIndex--;
            setServicesListViewAdapter();
            if (mCurrentPageIndex == 0) {
                disableEarlierButton();
            }
        }
    }

    /**
     * Both modes enable Earlier afterwards, since there is now a window or page before the current
     * one.
     */
    private void laterButtonClicked() {
        if (!mPagingEnabled) {
            mOffsetMinutes += Constants.SIP_OFFSET_MINUTES;
            sendDownloadServicesRequest();
        } else {
            mCurrentPageIndex++;
            fillListOfServicesForCurrentPage();
            // A short page means the services held run out, so the offset advances and the fetched
            // services are appended; onSuccess then rebuilds this same page index from the longer
            // list.
            if (mListOfServicesForCurrentPage.size() < Constants.MAXIMUM_ITEMS_IN_LIST) {
                mOffsetMinutes += Constants.SIP_OFFSET_MINUTES;
                sendDownloadServicesRequest();
            } else {
                setServicesListViewAdapter();
            }
        }
        // Called whatever the branch, including before the requested data has arrived.
        enableEarlierButton();
    }

    private void enableEarlierButton() {
        mEarlierButton.setEnabled(true);
    }

    private void disableEarlierButton() {
        mEarlierButton.setEnabled(false);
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

    /**
     * Receives the result of the arrivals request; each outcome dismisses the progress dialog and
     * ends any refresh before updating the screen or showing the no-results error.
     */
    class StopInfoCallbackV1 extends DownloadUtilsV1.CallbackV1 {

        @Override
        public void onSuccess(Bundle data) {
            // Dropped when the fragment is no longer attached, as the views and resources would
            // not be usable.
            if (getActivity() == null) {
                return;
            }

            if (dialog != null) {
                dialog.dismiss();
            }

            setHeaderView(data);

            getServicesFromBundle(data);

            setServicesListViewAdapter();

            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
        }

        @Override
        public void onStarted(Intent intentStarted) {

            // Only an automatic refresh uses the small bar; a first load or manual refresh blocks
            // the screen with a dialog that cannot be cancelled.
            if (mIsRefresh && !mIsManualRefresh) {
                showRefreshProgressBar(true);
            } else {
                dialog = new CustomProgressDialog(mContext, StopInfoFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");
                mIsManualRefresh = false;
            }

        }

        @Override
        public void onException() {
            // A thrown exception and an error response are handled the same way: the progress UI
            // is closed and the no-results error is shown.
            Log.d(getClass().getSimpleName() + " - Callback", "onException");

            if (dialog != null) {
                dialog.dismiss();
            }
            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int responseCode, String data) {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");

            if (dialog != null) {
                dialog.dismiss();
            }
            if (mIsRefresh) {
                mIsRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }
    }

}
