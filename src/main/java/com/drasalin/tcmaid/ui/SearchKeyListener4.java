/*
 * Key handler for SearchDialogFragment3 that treats the Search and Enter keys like the Search
 * button. It sends the trimmed input to activeInstance.performSearch and removes the dialog
 * fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener4 implements DialogInterface.OnKeyListener {

    final SearchDialogFragment3 fragment;

    SearchKeyListener4(SearchDialogFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ( (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER) ){

            // The down event is consumed without acting, so one key press searches once, on its up
            // event.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                PulseDiagDetailFragment.activeInstance.performSearch(this.fragment.input.getText().toString().trim());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            fragment.getFragmentManager().beginTransaction().remove(fragment).commit();

            return true;
        }

        // Other keys are left unhandled so the dialog processes them normally.
        return false;
    }
}
