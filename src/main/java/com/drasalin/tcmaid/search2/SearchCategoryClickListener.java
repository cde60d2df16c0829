/*
 * Button handler for the dialog shown when the search text is empty; its click does nothing, so OK
 * only dismisses the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchCategoryClickListener implements DialogInterface.OnClickListener {
    final LinearSixStagesFragment fragment;

    SearchCategoryClickListener(LinearSixStagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
