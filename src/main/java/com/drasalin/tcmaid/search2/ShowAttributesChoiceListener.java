/*
 * Single-choice handler for the attributes dialog. It passes the tapped index, 0 to 4, to
 * setCategory on the static LinearTongueDiagFragment instance and prints any exception, then
 * removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ShowAttributesChoiceListener implements DialogInterface.OnClickListener {
    final ShowAttributesDialogFragment fragment;

    ShowAttributesChoiceListener(ShowAttributesDialogFragment tFragment) {
        fragment = tFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            LinearTongueDiagFragment.instance.setCategory(which);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
