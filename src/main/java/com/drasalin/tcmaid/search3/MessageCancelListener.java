/*
 * Negative button of the message dialog: clears the active formulas list fragment's selection,
 * then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class MessageCancelListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment fragment;

    MessageCancelListener(MessageDialogFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
                // An exception here is only printed, so the removal still happens.
                FormulasListFragment.activeFragment.clearSelection();
            }
        catch (Exception exc) { exc.printStackTrace(); }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
