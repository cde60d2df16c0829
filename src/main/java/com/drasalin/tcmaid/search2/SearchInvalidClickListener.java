/*
 * Button handler for the dialog shown when cleaned search text fails validation; its click does
 * nothing beyond the dialog closing.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchInvalidClickListener implements DialogInterface.OnClickListener {
    final LinearSixStagesFragment fragment;

    SearchInvalidClickListener(LinearSixStagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
