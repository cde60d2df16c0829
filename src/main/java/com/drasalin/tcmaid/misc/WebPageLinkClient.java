package com.drasalin.tcmaid.misc;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Turns a tapped link of a Big Picture page into the detail screen of that point or herb. The
 * pages link as href="type,Name", which the asset base URL makes
 * file:///android_asset/type,Name (URL-encoded); the decoded last path segment is the "type,Name"
 * that openBigDisplayEntry reads.
 */
class WebPageLinkClient extends WebViewClient {
    final BigDisplayFragment fragment;

    WebPageLinkClient(BigDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith("file:///android_asset/"))
            return false;
        String entry = Uri.parse(url).getLastPathSegment();
        if (entry == null || entry.indexOf(',') < 0)
            return false;
        fragment.openBigDisplayEntry(entry);
        return true;
    }
}
