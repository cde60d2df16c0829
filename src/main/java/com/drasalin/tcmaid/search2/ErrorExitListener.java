/*
 * Handles the OK button of the view-setup error dialog by setting result code 2 on the hosting
 * activity and finishing it, so its caller receives result 2.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

class ErrorExitListener implements DialogInterface.OnClickListener {
    final LinearTcmNutritionFragment instance;

    ErrorExitListener(LinearTcmNutritionFragment ref) {
        instance = ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        FragmentActivity arrivingActivity = instance.getActivity();
        arrivingActivity.setResult(2);
        instance.getActivity().finish();

    }
}
