/*
 * On its button press, sets result code 2 on the fragment's host activity and finishes that
 * activity.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DialogExitListener implements DialogInterface.OnClickListener {
    final NutritionCategoryFragment fragment;

    DialogExitListener(NutritionCategoryFragment listFragment2) {
        this.fragment = listFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().setResult(2);
        this.fragment.getActivity().finish();
    }
}
