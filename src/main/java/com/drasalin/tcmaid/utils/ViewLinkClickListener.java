package com.drasalin.tcmaid.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the help link shown in the download error dialog; the link's text is its address.
 */
class ViewLinkClickListener implements View.OnClickListener {
    final DownloadExpanderActivity activity;

    ViewLinkClickListener(DownloadExpanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String link = ((TextView) view).getText().toString();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
