package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the activity hosting the given NutritionDetailFragment; that
 * fragment must still be attached.
 */
class FinishActivityListener3 implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    FinishActivityListener3(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }

}
