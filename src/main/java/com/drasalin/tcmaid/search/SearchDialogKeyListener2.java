/*
 * Handles the hardware Search and Enter keys in SearchDialogFragment4's dialog. Both keys are
 * consumed. The down event does nothing; on key up the trimmed text goes to
 * CategoryListFragment.currentInstance.runSearch and the dialog fragment is removed, so one press
 * runs one search. Any other key returns false and gets the dialog's normal handling.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

class SearchDialogKeyListener2 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment4 fragment;

    SearchDialogKeyListener2 (SearchDialogFragment4 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_ENTER: {
                if (event.getAction () != KeyEvent.ACTION_UP) {
                    return true;
                }
                try {
                    // Search errors are only printed, so the removal still happens.
                    CategoryListFragment.currentInstance.runSearch (fragment.input.getText ().toString ().trim ());
                } catch (Exception theException) {
                    theException.printStackTrace ();
                }

                // Dismiss the Dialog
                FragmentTransaction trans = fragment.getFragmentManager ().beginTransaction ();
                trans.remove (fragment).commit ();
                return true;
            }
        }
        return false;
    }
}
