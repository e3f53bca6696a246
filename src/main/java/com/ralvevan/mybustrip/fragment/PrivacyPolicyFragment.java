/*
 * Shows the privacy policy page in a WebView. The address comes from the configuration key
 * privacyPolicyUrlAddress, falling back to the bundled FAQ asset. It is registered with the shared
 * AppWebClient to open inside the app. Refresh is turned off and only logs.
 */
package com.ralvevan.mybustrip.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.customviews.AppWebClient;
import com.ralvevan.mybustrip.utils.Log;

public class PrivacyPolicyFragment extends BaseFragment {

    private WebView mWebView = null;
    private String fragmentTag = "PrivacyPolicyFragment";

    public static PrivacyPolicyFragment newInstance(Bundle bundle) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.privacy_policy_layout, container, false);

        // Set layout attributes
        rootView.setBackgroundColor(Color.WHITE);

        // Assign items from xml
        mWebView = (WebView) rootView.findViewById(R.id.privacy_policy_webview);

        // When the key is not configured, a page from the app's assets is loaded, so no network
        // access is needed.
        String url = ConfigurationManager.getInstance(mContext).getString("privacyPolicyUrlAddress", "file:///android_asset/FAQ.html");

        AppWebClient webClient = AppWebClient.getInstance();
        // The URL is registered with the shared client before loading, so the first navigation to
        // it is already known to the client.
        webClient.addListOpenInApp(url);
        mWebView.setWebViewClient(webClient);
        mWebView.loadUrl(url);

        // Marks this screen as not refreshable, unlike NearestStopFragment.
        hasRefreshPossibility = false;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set title
        setActionBarTitle(getResources().getString(R.string.privacy_policy));
        // Set action bar parameters
        setBackButtonVisible(true);
        setShareButtonVisible(false);
        setMenuButtonVisible(false);
        setCurrentFragmentTag(fragmentTag);
    }

    @Override
    public void refresh(boolean manual) {
        // Only logs, since the page has no refresh behaviour.
        Log.d(TAG, "refresh method called");
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }
}
