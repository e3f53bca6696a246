/*
 * Fills a static about page. onCreateView inflates the layout and writes three text views: the
 * installed version name, a text read from ConfigurationManager, and an HTML icon attribution with
 * tappable links. onStart sets the action bar title, icon and back button and reports the tag to
 * the host, all through BaseFragment helpers that cast the activity to MainActivity. refresh only
 * logs.
 */
package com.ralvevan.mybustrip.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.utils.Log;

/**
 * AboutFragment is used for displaying various information
 * about the application to the user: the configured about text,
 * the app version and the icon attribution.
 */
public class AboutFragment extends BaseFragment {
    private String fragmentTag = "AboutFragment";

    public static BaseFragment newInstance(Bundle bundle) {
        AboutFragment fragment = new AboutFragment();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.about_page_layout, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        TextView tvCustomersText = (TextView) rootView.findViewById(R.id.about_page_customers_text);
        TextView tvIconAttribution = (TextView) rootView.findViewById(R.id.about_page_icons_attribution);
        TextView tvAppVersion = (TextView) rootView.findViewById(R.id.about_page_app_version);

        String appVersion;
        try {
            // mContext was set from getActivity() in BaseFragment.onCreate, which runs before
            // onCreateView, so the package lookup has a context here.
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package cannot be found, a fixed version string is shown instead of
            // leaving the label without a version.
            appVersion = "2.0";
        }
        tvAppVersion.setText(getResources().getString(R.string.app_version) + " " + appVersion);
        // The empty default leaves the view blank when the configuration has no "aboutText" entry.
        tvCustomersText.setText(ConfigurationManager.getInstance(mContext).getString("aboutText", ""));
        tvIconAttribution.setText(Html.fromHtml(getString(R.string.icon_attribution)));
        // Without this movement method, the links rendered by Html.fromHtml would be displayed but
        // would not react to taps.
        tvIconAttribution.setMovementMethod(LinkMovementMethod.getInstance());
        hasRefreshPossibility = false;

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getResources().getString(R.string.about));
        setActionBarTitleIcon(Constants.FONT_INFO_CIRCLED);
        setBackButtonVisible(true);
        setCurrentFragmentTag(fragmentTag);
    }

    @Override
    public void refresh(boolean forceRefresh) {
        Log.d(TAG, "refresh method called");
    }



    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

}
