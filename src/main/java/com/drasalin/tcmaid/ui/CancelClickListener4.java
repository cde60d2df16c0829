/*
 * Cancel handler of the single-choice dialog: notifies AuricularDetailFragment's static owner
 * fragment that data changed, then removes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CancelClickListener4 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        try {
            // Any exception, including one from an unset owner fragment, is printed and ignored,
            // so the dialog is still removed.
            AuricularDetailFragment.ownerFragment.onDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }

    final SingleChoiceDialog owner;
    CancelClickListener4(SingleChoiceDialog dialog)
    {
        owner = dialog;
    }
}
