package com.drasalin.tcmaid.misc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the privacy policy document inside its WebView on the settings screen.
 */
class PolicyWebViewClient extends WebViewClient {
    final SettingsFragment owner;

    PolicyWebViewClient(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
