/*
 * Keeps a set of URLs allowed to load inside the WebView and sends any other link to an external
 * app through an ACTION_VIEW intent. Callers register URLs with addListOpenInApp before
 * navigation, and the check is an exact match on the whole URL string.
 */
package com.ralvevan.mybustrip.customviews;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashSet;

public class AppWebClient extends WebViewClient {
    private final HashSet<String> inAppURL = new HashSet<>();

    private static AppWebClient instance = null;

    public static AppWebClient getInstance() {
        if (instance == null) {
            instance = new AppWebClient();
        }

        return instance;
    }

    public void addListOpenInApp(String url) {
        if (url.startsWith("http://")) {
            inAppURL.add(url);
            inAppURL.add(url.replace("http://", "https://"));
        } else {
            inAppURL.add(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String inAppUrl = request.getUrl().toString();
        // Returning false lets the WebView load the page itself. A trailing slash or query string
        // that differs from the registered entry opens externally.
        if (this.inAppURL.contains(inAppUrl)) return false;
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(inAppUrl));
        view.getContext().startActivity(launchBrowser);
        return true;
    }
}
