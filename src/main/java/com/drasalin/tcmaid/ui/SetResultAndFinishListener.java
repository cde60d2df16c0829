package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Sets result code 2 on the host activity, then finishes it.
class SetResultAndFinishListener implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    SetResultAndFinishListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // The result must be set before finish(), or the caller does not receive code 2.
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
