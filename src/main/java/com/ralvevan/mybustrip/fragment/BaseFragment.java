package com.ralvevan.mybustrip.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralvevan.mybustrip.MainActivity;
import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.interfaces.FragmentSwitcherInterface;
import com.ralvevan.mybustrip.model.StopRealtime;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.DialogUtils;
import com.ralvevan.mybustrip.utils.Log;
import com.ralvevan.mybustrip.utils.Utils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * BaseFragment is an abstract class that is the superclass for all
 * fragments implemented in this application and offers various helper
 * methods to fulfill this task.
 */
public abstract class BaseFragment extends Fragment implements FragmentSwitcherInterface, CustomProgressDialog.OnCancelClickListener {

    /**
     * Resolved from the runtime class, so log lines carry the concrete subclass name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected CustomProgressDialog dialog;
    protected CompositeDisposable disposables;
    private CustomProgressDialog mDialog;
    private Intent intentServiceIntent;

    protected View rootView;

    /**
     * Identifies whether the fragment needs refresher ability or not
     */
    public boolean hasRefreshPossibility;

    // Tag values to use for identifying the fragments
    public static final String LANDING_PAGE_FRAGMENT = "LandingPageFragment";
    public static final String NEAREST_STOP_FRAGMENT = "NearestStopFragment";
    public static final String MAP_FRAGMENT = "MapFragment";
    public static final String STOP_INFO_FRAGMENT = "StopInfoFragment";
    public static final String SEARCH_PAGE_FRAGMENT = "SearchPageFragment";
    public static final String SEARCH_SERVICES_RESULT_FRAGMENT = "SearchServicesResultFragment";
    public static final String SEARCH_STOPS_RESULT_FRAGMENT = "SearchStopsResultFragment";
    public static final String SERVICE_ROUTELINE_FRAGMENT = "ServiceRoutelineFragment";
    public static final String FAQ_FRAGMENT = "FaqFragment";
    public static final String SETTINGS_FRAGMENT = "SettingsFragment";
    public static final String ABOUT_FRAGMENT = "AboutFragment";
    public static final String PRIVACY_POLICY_FRAGMENT = "PrivacyPolicyFragment";
    public static final String MY_STOPS_FRAGMENT = "MyStopsFragment";
    public static final String ROUTE_MAP_FRAGMENT = "RouteMapFragment";
    public static final String STOP_TO_HOME_OR_WORK_FRAGMENT = "StopToHomeOrWorkFragment";
    public static final String SERVICE_STOPS_FRAGMENT = "ServiceStopsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the hosting activity and stays null until onCreate has run, so helpers using
        // it must not be called earlier.
        mContext = getActivity();
        // Recreated per fragment instance and disposed in onDestroy, so requests added here are
        // cancelled when the fragment goes away.
        disposables = new CompositeDisposable();
    }

    /**
     * When in the background, it removes dialog
     * progress created by the fragment.
     */
    @Override
    public void onPause() {
        // Both dialog fields are dismissed because either may be showing; leaving one open past
        // onPause would keep it attached to a paused activity.
        if (dialog != null)
            dialog.dismiss();
        if (mDialog != null)
            mDialog.dismiss();
        showRefreshProgressBar(false);
        super.onPause();
    }

    /**
     * Switches to a new Fragment using the MainActivity method
     * @param fragmentIdentifier this is an integer specific for each fragment
     *                           to which to switch to
     * @param arguments has the arguments to be passed to the fragment
     */
    public void switchToFragment(int fragmentIdentifier, Bundle arguments) {
        ((MainActivity) requireActivity()).switchFragment(fragmentIdentifier, false, arguments);
    }

    /**
     * Switches to a new Fragment but clears the back stack first
     * @param fragmentIdentifier this is an integer specific for each fragment
     *                            to which to switch to
     * @param arguments has the arguments to be passed to the fragment
     */
    public void switchToFragmentAndClear(int fragmentIdentifier, Bundle arguments) {
        ((MainActivity) requireActivity()).switchFragment(fragmentIdentifier, true, arguments);
    }

    /**
     * Sets the title that appears on the action bar accordingly
     * @param title is the text to be displayed
     */
    public void setActionBarTitle(String title) {
        ((MainActivity) requireActivity()).setActionBarTitle(title);
    }

    /**
     * Sets the image that is next to the action bar title accordingly via the fragment
     * @param unicode is the character from the font to set as an image
     */
    public void setActionBarTitleIcon(String unicode) {
        ((MainActivity) requireActivity()).setActionbarTitleIcon(unicode);
    }

    /**
     * Sets the sorting button according to the current sorting order.
     * @param sortICon icon resource from the font to display the sorting order.
     */
    public void setSortingButtonImage(String sortICon) {
        ((MainActivity) requireActivity()).setSortingButtonImage(sortICon);
    }

    /**
     * Sets the visibility of the sorting button.
     * @param visible that indicates if the sorting button should be displayed or not.
     */
    public void setSortingButtonVisibility(boolean visible) {
        ((MainActivity) requireActivity()).setSortingButtonVisibility(visible);
    }

    /**
     * Removes the action bar title's icon
     */
    public void removeActionBarTitleIcon() {
        ((MainActivity) requireActivity()).removeActionBarTitleIcon();
    }

    /**
     * Sets the visibility of the back button that is next the action bar
     * @param isVisible is a boolean value specifying whether it should be displayed or not
     */
    public void setBackButtonVisible(boolean isVisible) {
        ((MainActivity) requireActivity()).setBackButtonVisible(isVisible);
    }

    /**
     * Sets the visibility of the home button that is next the action bar
     * @param isVisible is a boolean value specifying whether it should be displayed or not
     */
    public void setHomeButtonVisible(boolean isVisible) {
        ((MainActivity) requireActivity()).setHomeButtonVisible(isVisible);
    }

    /**
     * Sets the visibility of the share button that is next the action bar
     * @param isVisible is a boolean value specifying whether it should be displayed or not
     */
    public void setShareButtonVisible(boolean isVisible) {
        ((MainActivity) requireActivity()).setShareButtonVisible(isVisible);
    }

    /**
     * Sets the visibility of the menu button that is on the left of the action bar
     * @param isVisible is a boolean value specifying whether it should be displayed or not
     */
    public void setMenuButtonVisible(boolean isVisible) {
        ((MainActivity) requireActivity()).setMenuButtonVisible(isVisible);
    }

    /**
     * Shows or hides the progress bar on the action bar
     * @param visible is a boolean depending on the intention of the showing or not showing the progress bar
     */
    protected void showRefreshProgressBar(boolean visible) {
        // Uses getActivity rather than requireActivity because this also runs from onPause, when a
        // detached fragment must not throw.
        if (getActivity() != null)
            ((MainActivity) getActivity()).showRefreshProgressBar(visible);
    }

    /**
     * Subclasses that cannot refresh still implement this, typically as a logged no-op.
     */
    public abstract void refresh(boolean forced);

    public abstract String getFragmentTag();

    /**
     * The tag passed here should match one of the tag constants above so MainActivity can identify
     * the visible fragment.
     */
    public void setCurrentFragmentTag(String fragmentTag) {
        ((MainActivity) requireActivity()).setCurrentFragmentTag(fragmentTag);
    }

    /**
     * Calls the MainActivity startGps() method in order to start fetching current GPS coordinates
     */
    protected void startGPS() {
        ((MainActivity) requireActivity()).startGps();

    }

    /**
     * Shows a dialog, which informs user that
     * there exist no results for the search.
     */
    public void showNoResultsFoundError() {
        // Guards against callbacks arriving after the fragment has been detached, when mContext
        // may no longer be usable.
        if (getActivity() == null) return;
        DialogUtils.showAlertDialog(mContext, mContext.getString(R.string.no_results_found), mContext.getString(R.string.no_results_error));
    }

    /**
     * Requests the journey details and opens the
     * route map fragment once they arrive.
     *
     * @param journeyId is the journey id for which the routemap
     *                  will be constructed.
     */
    protected void showRouteMap(int journeyId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("journeyId", journeyId);
        DownloadServiceV1 downloadServiceV1 = new DownloadServiceV1();
        // The context is wrapped weakly so a slow request does not hold the activity; the shared
        // disposables tie the request to this fragment's lifetime.
        downloadServiceV1.getJourneyDetails(new WeakReference<Context>(mContext), new RouteMapCallbackV1(journeyId), this.disposables, params);
    }

    /**
     * Starts construction of service operator toast.
     *
     * @param currRealtime is the real time data come from
     *                     API call.
     */
    public void CreateServiceOperatorToast(StopRealtime currRealtime) {
        // Nothing is shown unless both the service code and operator are present, avoiding a
        // half-filled message.
        if (currRealtime.serviceCode != null && currRealtime.operatorName != null) {
            String message = "Service '" + currRealtime.serviceCode + "' operated by " + currRealtime.operatorName;
            Utils.showToast(mContext, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Check if no data is acutally displayed.
     *
     * @param appStopRealtimes is the list, which contains the real time stop data
     * @return true if no service code and operator name set.
     */
    public boolean isEffectivelyEmptyDataSet(List<StopRealtime> appStopRealtimes) {
        // Only a single-row list whose row lacks both operator and service code counts as empty;
        // an empty list returns false, and a null list throws.
        if (appStopRealtimes.size() == 1 && appStopRealtimes.get(0).operatorName == null && appStopRealtimes.get(0).serviceCode == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a dialog with the given parameters.
     * @param title The title of the dialog window to be displayed.
     * @param message The message of the dialog window to be displayed.
     */
    protected void showInfoDialog(String title, String message) {
        DialogUtils.showAlertDialog(mContext, title, message);
    }


    /**
     * Stores the journey id because the result bundle does not carry it and the route map fragment
     * needs it.
     */
    class RouteMapCallback extends DownloadUtils.Callback {
        int id;

        public RouteMapCallback(int id) {
            super();
            this.id = id;
        }

        @Override
        public void onSuccess(Bundle resultData) {
            // A late result after detach is dropped; otherwise switchToFragment would throw from
            // requireActivity.
            if (getActivity() == null) return;
            if (mDialog != null)
                mDialog.dismiss();
            resultData.putInt("journeyId", this.id);
            // 11 is the identifier MainActivity maps to the route map screen.
            switchToFragment(FRAGMENT_ROUTE_MAP, resultData);
        }

        @Override
        public void onStarted(Intent intent) {
            // The intent is kept so the running request can be referred to later.
            intentServiceIntent = intent;
            mDialog = new CustomProgressDialog(mContext, BaseFragment.this);
            // Not cancellable so the user cannot dismiss the progress while navigation is still
            // pending.
            mDialog.setCancelable(false);
            mDialog.show(getParentFragmentManager(), "MyDialog");
        }

        @Override
        public void onException() {
            Log.d(TAG + " - BaseFragment", "routeMapCallback onException");
            if (mDialog != null)
                mDialog.dismiss();
            showNoResultsFoundError();
        }

        @Override
        public void onError(int error, String message) {
            Log.d(TAG + " - BaseFragment", "routeMapCallback onError");
            if (mDialog != null)
                mDialog.dismiss();
            showNoResultsFoundError();
        }

    }


    /**
     * Same flow as RouteMapCallback for the V1 download path, which is the one showRouteMap uses.
     */
    class RouteMapCallbackV1 extends DownloadUtilsV1.CallbackV1 {
        int id;

        public RouteMapCallbackV1(int id) {
            super();
            this.id = id;
        }

        @Override
        public void onSuccess(Bundle resultData) {
            if (getActivity() == null) return;
            if (mDialog != null)
                mDialog.dismiss();
            resultData.putInt("journeyId", this.id);
            switchToFragment(FRAGMENT_ROUTE_MAP, resultData);
        }

        @Override
        public void onStarted(Intent intent) {
            // Overwrites mDialog, so only the latest progress dialog is dismissed by later
            // callbacks or onPause.
            mDialog = new CustomProgressDialog(mContext, BaseFragment.this);
            mDialog.setCancelable(false);
            mDialog.show(getParentFragmentManager(), "CustomProgressDialog");
        }

        @Override
        public void onException() {
            Log.d(TAG + " - BaseFragment", "routeMapCallback onException");
            if (mDialog != null)
                mDialog.dismiss();
            showNoResultsFoundError();
        }

        @Override
        public void onError(int error, String message) {
            Log.d(TAG + " - BaseFragment", "routeMapCallback onError");
            if (mDialog != null)
                mDialog.dismiss();
            showNoResultsFoundError();
        }

    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes pending requests so their callbacks no longer reach this fragment after
        // destruction.
        if (null != this.disposables) this.disposables.dispose();
    }
}
