/*
 * Negative-button listener for MessageDialogFragment. It tells the pending HerbLinearFragment that
 * the sort was dismissed and then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class MessageCancelListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment fragment;
    MessageCancelListener(MessageDialogFragment messageDialogFragment) {
        fragment = messageDialogFragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int whichButton ) {
        // Any exception from the callback is printed and swallowed, including a
        // NullPointerException when pendingFragment is null. The removal below therefore still
        // runs.
        try {
            HerbLinearFragment.pendingFragment.onSortDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
