/*
 * Settings screen that reads and writes user preferences through ConfigurationManager. onCreate
 * picks metric or imperial units: a stored user choice wins when SettingsImperialOverride is set,
 * and otherwise the unit comes from defaultToMetricUnits. onCreateView finds the widgets,
 * registers this fragment as the listener for the switches and the refresh-rate spinner, and
 * builds both spinners. onStart loads the stored values back into the widgets. setChecked and
 * setSelection can then fire the same listeners, which write the values again. onStop calls
 * MainActivity's startGps and startScheduleRefresh.
 */
package com.ralvevan.mybustrip.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvevan.mybustrip.MainActivity;
import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.utils.Log;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Highest whole-minute refresh entry. With the extra "0.5" entry, the refresh spinner has
	 * positions 0 to 5.
	 */
	public static final int MAXIMUM_REFRESH_RATE = 5;

	private ConfigurationManager configManager;
	private TextView mRefreshView, mRefreshText_tv;
	private Spinner refreshRateSpinner;
	private Spinner proximitySpinner;
	private TextView proximityText;
	private TextView powerSaveText;
	private Switch autoRefresh;
	private Switch powerSave;
	private Switch maxLimitSwitch;
	private Switch useImperialSystemSwitch;
	private String[] spinnerItems;
	private String[] proximityItems;

	/**
	 * Index into the proximity list, not a distance. Traced through setProximitySpinner, index 3
	 * is 100+3*50 = 250m in metric and 300+3*150 = 750ft in imperial.
	 */
	private int mProximityDefaultPosition = 3;
	private int mProximityValueStep;
	private int mMinimumProximity;
	private int mMaximumProximity;
	private String fragmentTag = "SettingsFragment";
	private boolean mUseImperialSystem = true;
	/**
	 * Boxed Boolean, unboxed by the if in onCreate.
	 */
	private Boolean mUserOverride;

	public SettingsFragment() {

	}

	public static BaseFragment newInstance(Bundle args) {
		BaseFragment fragment = new SettingsFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configManager = ConfigurationManager.getInstance(getActivity());
		mUserOverride = configManager.getBoolean("SettingsImperialOverride", false);
		if (mUserOverride) { // user-chosen system of measure overrides the default
			mUseImperialSystem = configManager.getBoolean("SettingsUseImperialSystemChecked", true);
		} else { // no user choice - derive from the default setting
			// The default is stored as a numeric string, and only "0" means imperial. For example,
			// "1" parses to 1, which gives metric.
			mUseImperialSystem = 0 == Integer.parseInt(configManager.getString("defaultToMetricUnits", "0"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_layout, container, false);
		rootView.setBackgroundColor(Color.WHITE);

		mRefreshView = (TextView) rootView
				.findViewById(R.id.refresh_mins_text_view);
		mRefreshText_tv = (TextView) rootView.findViewById(R.id.refresh_rate_tv);
		refreshRateSpinner = (Spinner) rootView
				.findViewById(R.id.refresh_rate_spinner);
		proximitySpinner = (Spinner) rootView
				.findViewById(R.id.proximity_spinner);
		proximityText = (TextView) rootView
				.findViewById(R.id.proximity_text_tv);
		powerSaveText = (TextView) rootView.findViewById(R.id.power_save_ty);

		autoRefresh = (Switch) rootView
				.findViewById(R.id.auto_refresh_switch);
		powerSave = (Switch) rootView
				.findViewById(R.id.power_save_switch);
		maxLimitSwitch = (Switch) rootView
				.findViewById(R.id.max_items_limit_switch);

		useImperialSystemSwitch = (Switch) rootView
				.findViewById(R.id.use_imperial_system_of_measurement_switch);

		autoRefresh.setOnCheckedChangeListener(this);
		powerSave.setOnCheckedChangeListener(this);
		maxLimitSwitch.setOnCheckedChangeListener(this);
		useImperialSystemSwitch.setOnCheckedChangeListener(this);
		
		// Builds "0.5", "1", …, "5". The position of each entry is what gets converted to seconds
		// in onItemSelected.
		ArrayList<String> list = new ArrayList<String>();

		list.add("0.5");
		for (int i = 1; i <= MAXIMUM_REFRESH_RATE; i++) {
			list.add(String.valueOf(i));
		}

		spinnerItems = list.toArray(new String[list.size()]);
		ArrayAdapter<String> refreshRateAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				spinnerItems);
		refreshRateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		refreshRateSpinner.setAdapter(refreshRateAdapter);
		refreshRateSpinner.setOnItemSelectedListener(this);
		
		setProximitySpinner();

		hasRefreshPossibility = false;
		return rootView;

	}

	@Override
	public void onStart() {
		super.onStart();
		this.setActionBarTitle(this.getResources().getString(
				R.string.settings));
		this.setActionBarTitleIcon(Constants.FONT_SETTINGS);
		this.setBackButtonVisible(true);
		this.setShareButtonVisible(false);
		this.setMenuButtonVisible(false);
		this.setCurrentFragmentTag(fragmentTag);
		int refreshPosition = 0;

		int refreshRateAsInt = configManager.getInt(
				"SettingsRefreshRate", Constants.SETTINGS_AUTO_REFRESH_RATE_DEFAULT_VALUE);
		// Converts the stored seconds back to a spinner position, the inverse of onItemSelected.
		// 30 gives 0 and 180 gives 3. Integer division truncates, so 90 would give 1.
		if (refreshRateAsInt == 30) {
			refreshPosition = 0;
		} else {
			refreshPosition = refreshRateAsInt / 60;
		}

		refreshRateSpinner.setSelection(refreshPosition);

		if (configManager.getBoolean(
				"SettingsAutoRefreshIsChecked", true)) {
			autoRefresh.setChecked(true);
		} else {
			autoRefresh.setChecked(false);
			// With auto refresh off, the refresh-rate, proximity and power-save controls and their
			// labels are greyed out.
			disableViews(true);
		}
		if (configManager.getBoolean(
				"SettingsPowerSaveIsChecked", true)) {
			powerSave.setChecked(true);
		} else {
			powerSave.setChecked(false);
		}
		if (configManager.getBoolean(
				"SettingsMaxItemsInListChecked", false)) {
			maxLimitSwitch.setChecked(true);
		} else {
			maxLimitSwitch.setChecked(false);
		}
		// The switch shows the unit chosen in onCreate, derived from the default until the user
		// chooses.
		if (mUseImperialSystem) {
			useImperialSystemSwitch.setChecked(true);
		} else {
			useImperialSystemSwitch.setChecked(false);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.auto_refresh_switch) {
			configManager.putBoolean(
					"SettingsAutoRefreshIsChecked", isChecked);
			if (isChecked) {
				disableViews(false);
			} else {
				disableViews(true);
			}
		} else if (id == R.id.power_save_switch) {
			configManager.putBoolean(
					"SettingsPowerSaveIsChecked", isChecked);
		} else if (id == R.id.max_items_limit_switch) {
			configManager.putBoolean(
					"SettingsMaxItemsInListChecked", isChecked);
		} else if (id == R.id.use_imperial_system_of_measurement_switch) {
			// Setting the override flag makes onCreate use this stored choice on later visits
			// instead of the default.
			configManager.putBoolean("SettingsUseImperialSystemChecked", isChecked);
			configManager.putBoolean("SettingsImperialOverride", true);
			mUseImperialSystem = isChecked;
			// Rebuilds the labels in the new unit. The stored index is kept, so the same position
			// now shows another distance; for example, index 3 shows 250m in metric and 750ft in
			// imperial.
			setProximitySpinner();
		}

	}

	private void disableViews(boolean disable) {
		if (disable) {
			refreshRateSpinner.setEnabled(false);
			proximitySpinner.setEnabled(false);
			powerSave.setEnabled(false);
			mRefreshText_tv.setEnabled(false);
			mRefreshView.setEnabled(false);
			proximityText.setEnabled(false);
			powerSaveText.setEnabled(false);
		} else {
			refreshRateSpinner.setEnabled(true);
			proximitySpinner.setEnabled(true);
			powerSave.setEnabled(true);
			mRefreshText_tv.setEnabled(true);
			mRefreshView.setEnabled(true);
			proximityText.setEnabled(true);
			powerSaveText.setEnabled(true);
		}
	}
	
	/**
	 * Both ranges yield 19 entries: (1000-100)/50+1 in metric and (3000-300)/150+1 in imperial. A
	 * stored index is therefore valid in either unit.
	 */
	private void setProximitySpinner() {
		if (mUseImperialSystem) {
			mMinimumProximity = 300;	// 300ft
			mMaximumProximity = 3000;	// 3000ft
			mProximityValueStep = 150;	// 150ft
		} else {
			mMinimumProximity = 100;
			mMaximumProximity = 1000;
			mProximityValueStep = 50;
		}
		ArrayList<String> list = new ArrayList<String>();
		String unitAbbreviation = mUseImperialSystem ? "ft" : "m";
		for (int value = mMinimumProximity; value <= mMaximumProximity; value += mProximityValueStep) {
			list.add(String.valueOf(value) + unitAbbreviation);
		}
		
		proximityItems = list.toArray(new String[list.size()]);
		ArrayAdapter<String> proximityAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_item,
				proximityItems);
		proximityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		proximitySpinner.setAdapter(proximityAdapter);
		proximitySpinner.setOnItemSelectedListener(proximityListener);
		// Restores the stored index, or 3 when none is stored. Selecting it fires
		// proximityListener, which stores the same index again.
		proximitySpinner.setSelection(configManager
				.getInt("SettingsProximity",
						mProximityDefaultPosition));		
	}

	/**
	 * Separate from the fragment's own OnItemSelectedListener, which only handles the refresh-rate
	 * spinner. Only the selected index is stored, never the distance value.
	 */
	private AdapterView.OnItemSelectedListener proximityListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			configManager.storeInt("SettingsProximity",
					position);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// position 0 is half a minute, others are whole minutes
		Integer refreshRate = 30;
		// Position n becomes n*60 seconds, for example 2 gives 120. Position 0 keeps 30 seconds.
		if (position > 0) {
			refreshRate = position * 60;
		}
		configManager.storeInt("SettingsRefreshRate",
				refreshRate);
		// The label is formatted from the spinner position, used as both the plural quantity and
		// the number shown.
		String mins = getResources().getQuantityString(R.plurals.mins,
				position, position);
		mRefreshView.setText(mins);
		Log.d("SettingsRefreshRate",
				refreshRate.toString());

	}

	@Override
	public void onStop() {
		// requireActivity throws if the fragment is no longer attached, and the cast assumes the
		// host is MainActivity.
		super.onStop();

		((MainActivity) requireActivity()).startGps();
		((MainActivity) requireActivity()).startScheduleRefresh();

	}

	@Override
	public void refresh(boolean forceRefresh) {
		// Only logs, because this screen sets hasRefreshPossibility to false.
		Log.d(TAG, "refresh method called");

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public String getFragmentTag() {
		return fragmentTag;
	}
}
