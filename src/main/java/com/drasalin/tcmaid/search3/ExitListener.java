/*
 * Dialog button handler that finishes the hosting activity with result code RESULT_FIRST_USER + 1.
 */
package com.drasalin.tcmaid.search3;

import android.app.Activity;
import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
    final HerbCategoryListFragment owner;

    ExitListener(HerbCategoryListFragment o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The result is set before finish, so the caller receives it.
        owner.getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
        owner.getActivity().finish();
    }
}
