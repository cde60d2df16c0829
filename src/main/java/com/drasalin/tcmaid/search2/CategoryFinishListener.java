/*
 * Dialog button listener that sets result code 2 on the CategoryFragment's activity and then
 * finishes that activity.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CategoryFinishListener implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryFinishListener(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
