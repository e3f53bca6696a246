/*
 * Shows the help page in a WebView. onCreateView reads the address from the configuration, falling
 * back to a bundled asset, registers it with the shared AppWebClient, attaches that client and
 * loads the page. onStart sets the help title and icon, shows the back and home buttons, and hides
 * share and menu. refresh only logs.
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
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.customviews.AppWebClient;
import com.ralvevan.mybustrip.utils.Log;

/**
 * FaqFragment is used to display
 * frequently asked questions about
 * how to use the app.
 */
public class FaqFragment extends BaseFragment {

    /**
     * Stays null until onCreateView binds it from the layout.
     */
    WebView faqWebView = null;
    private String fragmentTag = "FaqFragment";

    public static FaqFragment newInstance(Bundle arguments) {
        FaqFragment f = new FaqFragment();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.faq_layout, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        faqWebView = (WebView) rootView.findViewById(R.id.faq_webview);
        // Help page address from the configuration, falling back to the bundled page
        String helpUrl = ConfigurationManager.getInstance(mContext).getString("helpPageUrlAddress", "file:///android_asset/FAQ.html");
        AppWebClient webClient = AppWebClient.getInstance();
        // The address is registered on the single shared client instance before that client is
        // attached and the load starts, so the registration is already in place for the first
        // request.
        webClient.addListOpenInApp(helpUrl);
        faqWebView.setWebViewClient(webClient);
        // The load comes after setWebViewClient so that this first navigation already passes
        // through the client.
        faqWebView.loadUrl(helpUrl);
        hasRefreshPossibility = false;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getResources().getString(R.string.help));
        setActionBarTitleIcon(Constants.FONT_HELP_CIRCLED);
        setBackButtonVisible(true);
        setCurrentFragmentTag(fragmentTag);
        setShareButtonVisible(false);
        setMenuButtonVisible(false);
        setHomeButtonVisible(true);
    }

    @Override
    public void refresh(boolean forced) {
        Log.d(TAG, "refresh method called");
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

}
