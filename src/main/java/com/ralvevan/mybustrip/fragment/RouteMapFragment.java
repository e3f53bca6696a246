/*
 * Shows one bus journey as a vertical list of stops, with an animated bus icon placed between the
 * rows according to the vehicle's progress. The argument bundle carries a journey id and a
 * serialized BaseResponse. processArguments copies its stops, schedule and real-time vehicles into
 * fields, and init reads those fields to rebuild every row, color its times and place the bus.
 * Tapping a row opens a menu to show the stop on the map, open its stop info or save it to My
 * Stops. refresh downloads the journey again by its id, and the callback passes the new bundle
 * back through processArguments and init; isRefresh and isManualRefresh decide between a refresh
 * bar and a blocking dialog, and whether the list scrolls to the bus.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.CustomProgressDialog;
import com.ralvevan.mybustrip.customviews.MenuPopup;
import com.ralvevan.mybustrip.db.DBHelper;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.MyStop;
import com.ralvevan.mybustrip.model.VehicleRealtime;
import com.ralvevan.mybustrip.model.VehicleRealtimesList;
import com.ralvevan.mybustrip.model.VehicleSchedule;
import com.ralvevan.mybustrip.model.VirtualStop;
import com.ralvevan.mybustrip.model.VirtualStopsList;
import com.ralvevan.mybustrip.net.DownloadUtils;
import com.ralvevan.mybustrip.net.DownloadUtilsV1;
import com.ralvevan.mybustrip.service.DownloadServiceV1;
import com.ralvevan.mybustrip.utils.Log;
import com.ralvevan.mybustrip.utils.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RouteMapFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to setCurrentFragmentTag in onStart and returned by getFragmentTag.
     */
    private static String fragmentTag = RouteMapFragment.class.getSimpleName();
    /**
     * Row height in dp. init converts it to pixels once and uses that value both for each row's
     * height and for the bus icon's vertical offset, so the two always stay in step.
     */
    public static int SIZEOFJOURNEYITEM = 44;
    /**
     * Background of rows at odd 0-based positions; even rows are white.
     */
    public static final int LTGRAY = 0xf0f0f0f0;
    /**
     * Background a tapped row takes while its popup menu is open. The dismiss listener puts the
     * saved color back.
     */
    public static final int HIGHLIGHT_COLOR = 0xffccffcc;

    /**
     * Unit sizes in seconds, used by timeIntervalWithStartDate.
     */
    private static final int HOUR = 3600;
    private static final int SEC = 1;
    private static final int MIN = 60;

    /**
     * Set from refresh's argument and cleared in onStarted after the dialog is shown. While true,
     * a refresh shows the blocking dialog instead of the refresh bar.
     */
    private boolean isManualRefresh = false;

    private Bundle arguments;

    /**
     * Read once in onCreateView and reused by refresh to request the same journey again. It is 0
     * if the bundle has no "journeyId" key.
     */
    int journeyIdFromBundle;

    /**
     * Set to true by every refresh call. The scroll runnable posted by init skips the auto-scroll
     * once and clears it, and the error callbacks also clear it.
     */
    private boolean isRefresh;

    /**
     * Set only by routeMapCallback's onStarted.
     */
    private Intent intentServiceIntent;
    private VirtualStop[] virtualStopsArray;
    private VehicleSchedule vehicleSchedule;
    private VehicleRealtime[] vehicleRealTimeArray;

    /**
     * Stop of the row last tapped, set in onClick before the menu shows so the menu handlers can
     * read it. The dismiss listener does not clear it.
     */
    private VirtualStop selectedStop;
    /**
     * Row currently highlighted and the color it had before, saved by highlightView so the dismiss
     * listener can restore it.
     */
    private View selectedView;
    private int selectedViewOriginalColor;

    /**
     * A null bundle leaves the fragment without arguments, so onCreateView builds no list.
     */
    public static BaseFragment newInstance(Bundle arguments) {
        RouteMapFragment fragment = new RouteMapFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. init later fills the layout's RelativeLayout with one row per
        // stop.
        rootView = inflater.inflate(R.layout.route_map_fragment_layout, null);
        rootView.setBackgroundColor(Color.WHITE);
        arguments = getArguments();
        if (arguments != null) {
            journeyIdFromBundle = arguments.getInt("journeyId");
            // init runs only when the bundle yields stops; otherwise processArguments has already
            // shown the no-results error. The refresh flag is set in either case, so the user can
            // retry.
            if (processArguments(arguments)) {
                init(rootView);
            }
        }
        hasRefreshPossibility = true;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCurrentFragmentTag(fragmentTag);
        setHomeButtonVisible(true);
        setMenuButtonVisible(false);
        setShareButtonVisible(false);
    }

    @Override
    public void onPause() {
        // Hides the sorting button and puts back the A-Z image, since init may have turned it into
        // a wheelchair indicator for a low-floor vehicle.
        setSortingButtonVisibility(false);
        setSortingButtonImage(Constants.FONT_A_Z_SORTING);
        super.onPause();
    }

    /**
     * Clears all three results first, so a response that lacks one of them does not keep data from
     * an earlier load. If several items of the same type appear, the last one wins. An empty or
     * null list, or one without stops, shows the no-results error and returns false, so init is
     * skipped.
     */
    private boolean processArguments(Bundle data) {
        virtualStopsArray = null;
        vehicleSchedule = null;
        vehicleRealTimeArray = null;

        BaseResponse baseResponse = (BaseResponse) data.getSerializable("GetJourneyDetailsResult");
        List<Serializable> result = baseResponse.getList();
        if (result != null && result.size() > 0) {
            for (Serializable item : result) {
                if (item instanceof VirtualStopsList) {
                    VirtualStopsList virtualStopsList = (VirtualStopsList) item;
                    virtualStopsArray = new VirtualStop[virtualStopsList.size()];
                    for (int i = 0; i < virtualStopsList.size(); i++) {
                        virtualStopsArray[i] = virtualStopsList.get(i);
                    }
                } else if (item instanceof VehicleSchedule) {
                    vehicleSchedule = (VehicleSchedule) item;
                } else if (item instanceof VehicleRealtimesList) {
                    VehicleRealtimesList vehicleRealtimesList = (VehicleRealtimesList) item;
                    vehicleRealTimeArray = new VehicleRealtime[vehicleRealtimesList.size()];
                    for (int i = 0; i < vehicleRealtimesList.size(); i++) {
                        vehicleRealTimeArray[i] = vehicleRealtimesList.get(i);
                    }
                }
            }

            if (virtualStopsArray != null) return true;
        }

        showNoResultsFoundError();
        return false;
    }

    /**
     * Rebuilds the whole list from the fields set by processArguments, so it needs
     * virtualStopsArray to be non-null. Clearing the layout first stops a refresh from stacking
     * new rows on top of old ones.
     */
    private void init(View parentView) {
        if (parentView == null) return;

        ScrollView mScroll = (ScrollView) parentView.findViewById(R.id.route_map_scrollView);
        RelativeLayout journeyRelativeView = (RelativeLayout) parentView.findViewById(R.id.route_map_relativeLayout);
        journeyRelativeView.removeAllViews();
        TextView lastUpdateTextView = (TextView) parentView.findViewById(R.id.route_map_last_update_time_tv);

        List<VirtualStop> virtualStops = new ArrayList<VirtualStop>();
        List<View> journeyItems = new ArrayList<View>();
        for (VirtualStop stop : virtualStopsArray) {
            virtualStops.add(stop);
        }

        double journeyLinkPro = 0;
        double realtimesLinkPro = 0;
        boolean isLowFloor = false;
        String journeyPublicServiceCode = "";

        // A null schedule throws here and is caught, leaving progress at 0 and the service code
        // empty, so the title reads only the word "Service".
        try {
            journeyLinkPro = vehicleSchedule.getScheduleLinkProgress();
            journeyPublicServiceCode = vehicleSchedule.getSchedulePublicServiceCode();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Position of the bus: from the real-time vehicles when present, otherwise from the schedule
        int busSsi = 0;
        int busIndex = 0;
        if (vehicleRealTimeArray != null && vehicleRealTimeArray.length > 0) {
            // Only the last vehicle's SSI and link progress are kept. Low floor becomes true if
            // any vehicle reports it.
            for (int i = 0; i < vehicleRealTimeArray.length; i++) {
                busSsi = vehicleRealTimeArray[i].getVehicleSsi();
                realtimesLinkPro = vehicleRealTimeArray[i].getVehicleLinkProgress();
                if (!isLowFloor) {
                    isLowFloor = vehicleRealTimeArray[i].isLowFloor();
                }
            }
            // An SSI of -1 from the last vehicle makes the bus fall back to the schedule's
            // progress, starting from index 0.
            if (busSsi != -1) {
                busIndex = busSsi;
            } else {
                realtimesLinkPro = journeyLinkPro;
                busSsi = 0;
                busIndex = 0;
            }
        } else {
            realtimesLinkPro = journeyLinkPro;
            try {
                busSsi = vehicleSchedule.getScheduleSsi();
                // Schedule SSI 1 maps to index 0, and SSI 0 maps to one past the last stop (the
                // list length).
                if (busSsi == 1) {
                    busIndex = 0;
                } else if (busSsi == 0) {
                    busIndex = virtualStopsArray.length;
                } else {
                    busIndex = busSsi;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Shifts the index down by one, and turns 0 into 1. For example, SSI 3 becomes 2; schedule
        // SSI 1 becomes 0 and then 1; schedule SSI 0 with 10 stops becomes 10 and then 9.
        if (busIndex != 0) {
            busIndex = busIndex - 1;
        } else if (busIndex == 0) {
            busIndex = 1;
        }

        setActionBarTitle(getResources().getString(R.string.service) + " " + journeyPublicServiceCode);
        // The wheelchair icon is shown only when some vehicle is low floor. onPause resets it.
        if (isLowFloor) {
            setSortingButtonImage(Constants.FONT_WHEELCHAIR);
            setSortingButtonVisibility(true);
        }

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Converts the row height from dp to pixels; at a density of 2.0, 44 dp gives 88 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIZEOFJOURNEYITEM,
                mContext.getResources().getDisplayMetrics());

        // The loop counts from 1 so each row's view id is nonzero and row i can be placed below
        // the view with id i-1.
        for (int i = 1; i <= virtualStopsArray.length; i++) {
            View journeyItem = inflater.inflate(R.layout.route_map_row_layout, null);
            LinearLayout rowLinearLayout = (LinearLayout) journeyItem.findViewById(R.id.route_map_row_LinearLayout);

            TextView stopName = (TextView) journeyItem.findViewById(R.id.route_map_row_stop_name);
            stopName.setText(virtualStops.get(i - 1).getStopName());

            TextView status = (TextView) journeyItem.findViewById(R.id.route_map_row_status);
            status.setText(virtualStops.get(i - 1).getStatus());
            // The predicted time comes from the stop's predicted field, and realDate holds the
            // stop's scheduled time, not a real one.
            Date predictedDate = Utils.getDateFromString(virtualStops.get(i - 1).getStopPredictedTime());
            Date realDate = Utils.getDateFromString(virtualStops.get(i - 1).getStopScheduledTime());


            String timeInMinutes = "";
            // The countdown is only shown for rows whose 1-based position is at or after the
            // schedule's SSI, or for every row without a schedule. The predicted time is applied
            // after the scheduled one, so it wins when both exist.
            if (vehicleSchedule == null || vehicleSchedule.getScheduleSsi() <= i) {
                if (realDate != null) {
                    timeInMinutes = timeIntervalWithStartDate(new Date(), realDate);
                }

                if (predictedDate != null) {
                    timeInMinutes = timeIntervalWithStartDate(new Date(), predictedDate);
                }
            }
            else {
                timeInMinutes = "";
            }

            // A status of the literal "anyType{}" is blanked and gets no countdown. Any other
            // status gets the countdown appended after a space.
            if (status.getText().toString().equalsIgnoreCase("anyType{}")) {
                status.setText("");
            } else {
                status.append(" " + timeInMinutes);
            }


            // Both flags start true only when both dates exist, and each is then set when its own
            // date exists. So vsTime ends up meaning that a predicted date is present, and
            // personalTime that a scheduled date is present.
            boolean vsTime = realDate != null && predictedDate != null;
            boolean personalTime = realDate != null && predictedDate != null;
            String vsTimeString = "";
            String personalTimeFormatted = "";
            String personalTimeString = "";
            String vsTimeFormatted = "";
            if (predictedDate != null) {
                vsTime = true;
                // The locale time format is used only to compare the two times at display
                // precision. The shown text uses a fixed "HH:mm".
                vsTimeString = DateFormat.getTimeFormat(mContext).format(predictedDate);
                vsTimeFormatted = new SimpleDateFormat("HH:mm").format(predictedDate);
            }

            if (realDate != null) {
                personalTime = true;
                personalTimeString = DateFormat.getTimeFormat(mContext).format(realDate);
                personalTimeFormatted = new SimpleDateFormat("HH:mm").format(realDate);
            }

            TextView predictedTime = (TextView) journeyItem.findViewById(R.id.route_map_row_predicted_time);
            predictedTime.setText(vsTimeFormatted);
            TextView realTime = (TextView) journeyItem.findViewById(R.id.route_map_row_real_time);
            realTime.setText(personalTimeFormatted);

            // mark predicted times later than the scheduled ones in red
            if (personalTime && vsTime) {
                // Red marks a row only when the scheduled time is before the predicted one and the
                // two differ once formatted, so a few seconds late within the same displayed
                // minute stays uncolored.
                if (realDate.before(predictedDate) && !vsTimeString.equals(personalTimeString)) {
                    predictedTime.setTextColor(0xffff0000);
                    status.setTextColor(0xffff0000);
                }
            }

            // set background colours and tags
            if ((i - 1) % 2 == 0) {
                if (rowLinearLayout == null) {
                    Log.e(TAG, "journeyRelativeView is null");
                } else {
                    rowLinearLayout.setBackgroundColor(0xffffffff);
                    rowLinearLayout.setTag(new SelectedViewInfo(i - 1, 0xffffffff));
                }
            } else {
                rowLinearLayout.setBackgroundColor(LTGRAY);
                rowLinearLayout.setTag(new SelectedViewInfo(i - 1, LTGRAY));
            }

            // set on click listener
            if (rowLinearLayout != null) {
                rowLinearLayout.setOnClickListener(this);
            }


            // Both flags are passed as false, so the last row always takes the non-loop branch,
            // and middle rows after the bus get no image from displayProgressIndicatorInTheMiddle.
            displayProgress(i, journeyItem, busIndex, realtimesLinkPro, stopName, false, virtualStopsArray.length, false);

            journeyItem.setId(i);
            journeyItems.add(journeyItem);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, pixels);

            // Every row after the first is anchored below the row whose id is one less, which
            // stacks the rows in stop order.
            if (i > 1) {
                params.addRule(RelativeLayout.BELOW, i - 1);
            }

            // Passes the predicted date first and the scheduled date second, so a positive
            // difference inside means late. It sets the color of both views on every path.
            setStatusTextColor(predictedDate, realDate, status, predictedTime);

            // Zero progress with SSI 0 means no bus position, so the countdown is blanked here,
            // and the bus icon is left out further down.
            if (realtimesLinkPro == 0.0 && busSsi == 0) {
                status.setText("");
            }
            journeyRelativeView.addView(journeyItem, params);
        }

        // The last-updated label shows when this rebuild ran, in "HH:mm".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date resultdate = new Date();
        String lastUpdatedTime = sdf.format(resultdate);
        lastUpdateTextView.setText(getResources().getString(R.string.last_updated) + " " + lastUpdatedTime);

        Log.d("Next day link test", "linkProgress = " + realtimesLinkPro);
        Log.d("Next day link test", "mBusIndex = " + busSsi);

        if (realtimesLinkPro == 0.0 && busSsi == 0) {
            return;
        }


        // insert bus
        final ImageView busIcon = new ImageView(mContext);
        // The cast in the posted runnable needs this drawable to load as an AnimationDrawable.
        busIcon.setImageResource(R.drawable.framer);

        busIcon.post(new Runnable() {
            @Override
            public void run() {
                ((AnimationDrawable) busIcon.getDrawable()).start();
            }
        });

        RelativeLayout.LayoutParams busParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Total height of all rows in pixels. The bus sits at (progress + index) rows from the
        // top. With 88 px rows, index 2 and progress 0.5 give 88 * 0.5 + 176 = 220 px.
        int bustotalWidth = journeyItems.size() * pixels;
        busParams.topMargin = (int) (pixels * realtimesLinkPro + busIndex * pixels);
        // keep the bus icon inside the list when it would go past the last row
        if (busParams.topMargin > bustotalWidth - pixels / 2) {
            // With 5 rows (440 px), a margin of 400 exceeds 440 - 44 = 396, so it moves up one row
            // to 312.
            busParams.topMargin -= pixels;
        }

        journeyRelativeView.addView(busIcon, busParams);
        final ScrollView mySFinal = mScroll;
        // The runnable is posted, so it runs after onSuccess has checked isRefresh to hide the
        // refresh bar. On a first load it scrolls down to the bus; after a refresh it keeps the
        // scroll position and clears the flag.
        final int scrollValueForPost = busParams.topMargin;
            mScroll.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isRefresh)
                        mySFinal.smoothScrollBy(0, scrollValueForPost);
                    else
                        isRefresh = false;
                }
            });
    }

    /**
     * Only the rows built by init have this listener, and each has a SelectedViewInfo tag. A new
     * popup and new listeners are made on every tap.
     */
    @Override
    public void onClick(View view) {
        SelectedViewInfo selectedViewInfo = (SelectedViewInfo) view.getTag();
        final int position = selectedViewInfo.position;
        final int originalColor = selectedViewInfo.color;

        final MenuPopup stopPopupMenu = new MenuPopup(mContext, view, MenuPopup.TYPE.STOP_MENU);
        stopPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuPosition, long id) {
                // Menu position 0 opens the map on this stop, 1 opens the stop's info, and 2 saves
                // it to My Stops. Every handled choice dismisses the popup, which triggers the
                // dismiss listener.
                switch (menuPosition) {
                    case 0:
                        if (selectedStop != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(MapFragment.KEYWORD_MARKER_TYPE, MapFragment.STOP_MARKER);
                            bundle.putInt("stopId", selectedStop.getStopId());
                            bundle.putDouble("latitude", selectedStop.getStopLatitude());
                            bundle.putDouble("longitude", selectedStop.getStopLongitude());
                            switchToFragment(FRAGMENT_MAP, bundle);
                        }
                        stopPopupMenu.dismiss();
                        break;
                    case 1:
                        if (selectedStop != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("stopRefs", selectedStop.getStopRef());
                            bundle.putString("stopName", selectedStop.getStopName());
                            switchToFragment(FRAGMENT_STOP_INFO, bundle);
                        }
                        stopPopupMenu.dismiss();
                        break;
                    case 2:
                        if (selectedStop != null) {
                            saveStopInMyStops(selectedStop);
                        }
                        stopPopupMenu.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });

        stopPopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the row's saved background and forgets the view, so a later tap saves a
                // fresh color.
                if (selectedView != null) {
                    selectedView.setBackgroundColor(selectedViewOriginalColor);
                }

                selectedView = null;

            }
        });

        // The selection and highlight must be set before show, because the item handlers read
        // selectedStop.
        selectedStop = virtualStopsArray[position];
        highlightView(view, originalColor);
        stopPopupMenu.show();
    }

    private void highlightView(View view, int backgroundColor) {
        // Saves the color the row had before it is overwritten, so the dismiss listener can undo
        // the highlight.
        selectedViewOriginalColor = backgroundColor;
        selectedView = view;
        view.setBackgroundColor(HIGHLIGHT_COLOR);
    }

    @Override
    public void refresh(boolean isRefresh) {
        this.isRefresh = true;
        isManualRefresh = isRefresh;
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("journeyId", journeyIdFromBundle);
        DownloadServiceV1 downloadService = new DownloadServiceV1();
        downloadService.getJourneyDetails(new WeakReference<Context>(mContext), new RouteMapCallbackV1(), disposables, parameters);
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    private void saveStopInMyStops(VirtualStop stop) {
        int stopId = stop.getStopId();
        DBHelper dbHelper = DBHelper.getInstance(mContext);
        // Looks up MyStops rows with this stopId. The cursor is closed in both branches.
        Cursor myStopsCursor = dbHelper.getResultsFromSingleTable("MyStops", new String[]{"stopId"}, new String[]{String.valueOf(stopId)});
        if (myStopsCursor != null && myStopsCursor.getCount() > 0) {
            // A stop already saved only shows an info dialog, with no insert and no navigation.
            showInfoDialog(getResources().getString(R.string.stop_exists),
                    getResources().getString(R.string.stop_is_already_in_my_stops));
            myStopsCursor.close();
        } else {
            if (myStopsCursor != null) myStopsCursor.close();
            // New entries are saved as ordinary stops with no destination alert, and the app then
            // switches to My Stops with the new stopId.
            ContentValues cv = new ContentValues();
            cv.put("stopName", stop.getStopName());
            cv.put("stopRef", stop.getStopRef());
            cv.put("stopId", stopId);
            cv.put("toHomeOrWork", MyStop.ORDINARY_STOP);//Stop is not HOME OR WORK...
            cv.put("latitude", stop.getStopLatitude());
            cv.put("longitude", stop.getStopLongitude());
            cv.put("hasDestinationAlert", 0);
            dbHelper.insertValuesIntoTable("MyStops", cv);
            Bundle bundle = new Bundle();
            bundle.putInt("stopId", stopId);
            switchToFragment(FRAGMENT_MY_STOPS, bundle);
        }
    }

    /**
     * Row tag: position is the 0-based index into virtualStopsArray, and color is the row's normal
     * background.
     */
    class SelectedViewInfo {
        int color;
        int position;

        public SelectedViewInfo(int position, int color) {
            this.color = color;
            this.position = position;
        }
    }

    /**
     * The first date is the predicted time and the second the scheduled one, as init passes them.
     * If either is missing, both views get the on-time color. The colors and the late and early
     * tolerances in minutes come from stored string preferences; a tolerance that is not an
     * integer makes parseInt throw.
     */
    private void setStatusTextColor(Date realDate, Date personalDate,
                                    TextView status, TextView predictedTime) {
        long minutesFormatted = 0;
        ConfigurationManager prefs1 = ConfigurationManager.getInstance(mContext);

        int defaultColor = Color.parseColor(prefs1.getString("ontime_colour", "#000000"));

        if (realDate == null || personalDate == null) {
            status.setTextColor(defaultColor);
            predictedTime.setTextColor(defaultColor);
            return;
        } else {
            // Difference between the predicted and scheduled times in whole minutes. Being 3
            // minutes late gives 3, and 75 minutes gives 75. A negative difference keeps its sign,
            // so -3 means early.
            long difference = realDate.getTime() - personalDate.getTime();
            // Integer division truncates toward zero, so 90 seconds late gives 1 and 90 seconds
            // early gives -1.
            minutesFormatted = difference / (1000 * 60);
        }

        int lateColor = Color.parseColor(prefs1.getString("late_colour", "#FF0000"));
        int earlyColor = Color.parseColor(prefs1.getString("early_colour", "#0000FF"));

        int late = Integer.parseInt(prefs1.getString("late_tolerance", "2"));
        int early = Integer.parseInt(prefs1.getString("early_tolerance", "2"));

        status.setTextColor(defaultColor);
        predictedTime.setTextColor(defaultColor);

        // With both tolerances at 2, a difference of 3 uses the late color, -2 uses the early
        // color, and 1 or -1 keeps the on-time color.
        if (minutesFormatted >= late) {
            status.setTextColor(lateColor);
            predictedTime.setTextColor(lateColor);
        } else if (minutesFormatted * (-1) >= early) {
            status.setTextColor(earlyColor);
            predictedTime.setTextColor(earlyColor);
        }


    }

    /**
     * Counts from startDate to endDate, rounding down. Anything under one minute, including times
     * already past, gives an empty string. For example, 125 s gives "2 minutes", 3600 s gives "1
     * hour", 5430 s gives "1 hour 30 minutes", and 7260 s gives "2 hours 1 minutes".
     */
    private String timeIntervalWithStartDate(Date startDate, Date endDate) {
        String timeString = "";

        long time = endDate.getTime() - startDate.getTime();


        long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
        if (seconds < MIN) {
            timeString = "";
        } else if (seconds < HOUR) {
            int minutes = (int) Math.floor(seconds / (double) MIN);
            timeString = (minutes <= 1) ? minutes + " minute" : minutes + " minutes";
        } else {
            int hours = (int) Math.floor(seconds / (double) HOUR);
            // Minutes left over after whole hours; at exactly one hour this is 0, so no minutes
            // part is shown.
            int minutes = (seconds > HOUR) ? (int) Math.floor((seconds / (double) MIN) - hours * MIN) : 0;
            if (minutes > 0) {
                timeString = (hours <= 1) ? hours + " hour " + minutes + " minutes" : hours + " hours " + minutes + " minutes";
            } else {
                timeString = (hours <= 1) ? hours + " hour" : hours + " hours";
            }
        }

        return timeString;
    }

    /**
     * Sets the progress indicator of a row in the journey route map list
     *
     * @param index                the 1-based position of the row
     * @param journeyItem          the row view containing the progress indicator
     * @param journeyScheduleSI    the index of the vehicle in the list
     * @param journeyLinkPro       the link progress of the vehicle
     * @param stopName             the text view containing the name of the stop - used for changing color
     * @param vehicleRealTimeUsage boolean if real time is used by the vehicle
     * @param journeyListSize      the size of the journey list
     * @param hasLoop              Boolean if last stop is the same as first one
     */

    private void displayProgress(int index, View journeyItem, int journeyScheduleSI,
                                 double journeyLinkPro, TextView stopName,
                                 boolean vehicleRealTimeUsage, int journeyListSize, boolean hasLoop) {
        ImageView busProgres = (ImageView) journeyItem.findViewById(R.id.route_map_row_progress_indicator);
        // The first row and the last row get their own indicators. A list of one stop takes the
        // first-row branch. The middle variant is given a density of 0.
        if (index == 1) {
            displayProgressIndicatorInTheBeginning(busProgres, journeyLinkPro, journeyScheduleSI, stopName);
        } else if (index == virtualStopsArray.length) {
            displayProgressIndicatorAtTheEnd(busProgres, hasLoop, journeyLinkPro, journeyScheduleSI, journeyListSize, stopName);
        } else {
            displayProgressIndicatorInTheMiddle(busProgres, index, 0, journeyScheduleSI, journeyLinkPro, stopName, vehicleRealTimeUsage, journeyListSize, hasLoop);
        }
    }

    private void displayProgressIndicatorAtTheEnd(ImageView busProgres, boolean hasLoop, double journeyLinkPro,
                                                  int ssi, int journeyListSize, TextView stopName) {
        // With a loop, the image follows progress bands: 0, [0.5, 0.65], (0.65, 0.75], (0.75,
        // 0.85] and (0.85, 1). Progress in (0, 0.5) or at 1 or above sets no image. Without a
        // loop, the last stop is greyed as passed only when the adjusted bus index equals its
        // 0-based position (list size - 1).
        busProgres.setBackgroundResource(0);
        if (hasLoop) {
            if (journeyLinkPro == 0.0) busProgres.setImageResource(R.drawable.lineendloop);
            else if (journeyLinkPro >= 0.5 && journeyLinkPro <= 0.65)
                busProgres.setImageResource(R.drawable.lineendloop1);
            else if (journeyLinkPro > 0.65 && journeyLinkPro <= 0.75)
                busProgres.setImageResource(R.drawable.lineendloop2);
            else if (journeyLinkPro > 0.75 && journeyLinkPro <= 0.85)
                busProgres.setImageResource(R.drawable.lineendloop3);
            else if (journeyLinkPro > 0.85 && journeyLinkPro < 1.0)
                busProgres.setImageResource(R.drawable.lineendloop4);
        } else {

            if (ssi == journeyListSize - 1) {
                stopName.setTextColor(Color.GRAY);
                busProgres.setImageResource(R.drawable.lineendloop);
            } else
                busProgres.setImageResource(R.drawable.lineendloopdark);
        }


    }

    private void displayProgressIndicatorInTheBeginning(ImageView busProgres, double journeyLinkPro, int ssi, TextView stopName) {
        // Progress -1 shows the dark start image. With an SSI of 0, the image follows the bands 0,
        // (0, 0.11], (0.11, 0.65] and above. Any other SSI marks the first stop as passed and
        // greys its name.
        busProgres.setBackgroundResource(0);
        if (journeyLinkPro != -1.0) {
            if (ssi == 0) {
                if (journeyLinkPro == 0.0) {
                    busProgres.setImageResource(R.drawable.linestartloopdark);
                } else if (journeyLinkPro > 0.0 && journeyLinkPro <= 0.11) {
                    busProgres.setImageResource(R.drawable.linestartloop2);
                } else if (journeyLinkPro > 0.11 && journeyLinkPro <= 0.65) {
                    busProgres.setImageResource(R.drawable.linestartloop3);
                } else {
                    busProgres.setImageResource(R.drawable.linestartloop4);
                }
            } else {
                busProgres.setImageResource(R.drawable.linestartloop);
                stopName.setTextColor(Color.GRAY);
            }
        } else {
            busProgres.setImageResource(R.drawable.linestartloopdark);
        }
    }

    private void displayProgressIndicatorInTheMiddle(ImageView busProgres, int index, int density,
                                                      int journeyScheduleSI, double journeyLinkPro,
                                                      TextView stopName, boolean vehicleRealTimeUsage,
                                                      int journeyListSize, boolean hasLoop) {
        // Rows up to SSI + 1 are greyed as passed. The row at exactly SSI + 1 shows variant 3 for
        // progress in [0, 0.25] and variant 4 below 0.5 otherwise. For example, with SSI 2, rows 2
        // and 3 are grey and row 3 carries the variant.
        if (index <= journeyScheduleSI + 1 && journeyLinkPro != -1.0) {
            stopName.setTextColor(Color.GRAY);
            busProgres.setImageResource(R.drawable.linemiddle);
            if (index == journeyScheduleSI + 1 && journeyLinkPro < 0.5) {
                if (journeyLinkPro >= 0.0 && journeyLinkPro <= 0.25) {
                    busProgres.setImageResource(R.drawable.linemiddle3);
                } else {
                    busProgres.setImageResource(R.drawable.linemiddle4);
                }
            }
        } else {
            // Rows after the bus get an image only when real-time use is flagged: variant 1 for
            // progress in [0.5, 0.7), otherwise variant 2.
            if (vehicleRealTimeUsage) {
                if (journeyLinkPro >= 0.5 && journeyLinkPro < 0.7) {
                    busProgres.setImageResource(R.drawable.linemiddle1);
                } else {
                    busProgres.setImageResource(R.drawable.linemiddle2);
                }
            }
        }
    }

    class RouteMapCallbackV1 extends DownloadUtilsV1.CallbackV1
    {
        @Override
        public void onSuccess(Bundle arguments)
        {
            // Does nothing once the fragment is detached. Otherwise it rebuilds the list from the
            // new bundle in the current view and hides the refresh bar if this was a refresh.
            if(getActivity() == null)
                return;
            if (dialog != null)
                dialog.dismiss();
            if(processArguments(arguments))
                init(getView());
            if(isRefresh)
                showRefreshProgressBar(false);
        }

        @Override
        public void onStarted(Intent intent)
        {
            // An automatic refresh shows only the refresh bar. A first load or a manual refresh
            // shows a dialog that cannot be cancelled, and then clears the manual flag.
            if(isRefresh && !isManualRefresh)
                showRefreshProgressBar(true);
            else {
                dialog = new CustomProgressDialog(mContext, RouteMapFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");
                isManualRefresh = false;
            }
        }

        @Override
        public void onException()
        {
            // Failures close the dialog, end any refresh, and show the no-results error, leaving
            // the rows from the last successful load in place.
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            if(dialog != null)
                dialog.dismiss();
            if(isRefresh)
            {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int error, String url)
        {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            if(dialog != null)
                dialog.dismiss();
            if(isRefresh)
            {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }
    }

    /**
     * Handles DownloadUtils callbacks the same way as RouteMapCallbackV1, except that onStarted
     * also stores the intent it receives.
     */
    DownloadUtils.Callback routeMapCallback = new DownloadUtils.Callback()
    {
        @Override
        public void onSuccess(Bundle arguments)
        {
            if(getActivity() == null)
                return;
            if (dialog != null)
                dialog.dismiss();
            if(processArguments(arguments))
                init(getView());
            if(isRefresh)
                showRefreshProgressBar(false);
        }

        @Override
        public void onStarted(Intent intent)
        {
            intentServiceIntent = intent;
            if(isRefresh && !isManualRefresh)
                showRefreshProgressBar(true);
            else {
                dialog = new CustomProgressDialog(mContext, RouteMapFragment.this);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "CustomProgressDialog");
                isManualRefresh = false;
            }
        }

        @Override
        public void onException()
        {
            Log.d(getClass().getSimpleName() + " - Callback", "onException");
            if(dialog != null)
                dialog.dismiss();
            if(isRefresh)
            {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }

        @Override
        public void onError(int error, String url)
        {
            Log.d(getClass().getSimpleName() + " - Callback", "onError");
            if(dialog != null)
                dialog.dismiss();
            if(isRefresh)
            {
                isRefresh = false;
                showRefreshProgressBar(false);
            }
            showNoResultsFoundError();
        }
    };

}
