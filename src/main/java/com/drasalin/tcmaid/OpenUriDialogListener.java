/*
 * Opens the address held in the static lastSearchSource with an ACTION_VIEW intent, then finishes
 * the current activity.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUriDialogListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    OpenUriDialogListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainFragment2.lastSearchSource));
        fragment.startActivity(intent);
        // Finishing right after starting the intent leaves the app once the viewer opens.
        fragment.getActivity().finish();
    }
}
