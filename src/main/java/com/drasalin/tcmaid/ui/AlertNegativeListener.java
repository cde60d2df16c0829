/*
 * Handles the No button of AlertMessageFragment through the static
 * HerbDetailFragment.dialogTarget. Any exception, including one from a null target, is printed,
 * and the dialog fragment is removed either way.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class AlertNegativeListener implements DialogInterface.OnClickListener {

    final AlertMessageFragment fragment;

    AlertNegativeListener(AlertMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            HerbDetailFragment.dialogTarget.dialogClosed();
        } catch (Exception e) {
            e.printStackTrace();
        }


        fragment.getFragmentManager().beginTransaction()
                .remove(fragment).commit();
    }

}
