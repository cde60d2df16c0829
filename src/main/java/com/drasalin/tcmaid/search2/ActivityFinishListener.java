/*
 * Dialog click listener that sets result code 2 on the fragment's host activity and then finishes
 * that activity, for any button.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ActivityFinishListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    ActivityFinishListener(CategoryListFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
