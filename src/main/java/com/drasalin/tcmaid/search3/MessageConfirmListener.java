/*
 * Positive button of the message dialog: asks the active formulas list fragment to delete its
 * category, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class MessageConfirmListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment fragment;

    MessageConfirmListener(MessageDialogFragment frag_) { fragment = frag_; }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
                // Exceptions from the delete are printed and swallowed, and the dialog is removed
                // regardless.
                FormulasListFragment.activeFragment.deleteCategory();
        }
        catch(Exception exc){ exc.printStackTrace(); }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
