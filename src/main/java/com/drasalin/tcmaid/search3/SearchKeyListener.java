package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements android.content.DialogInterface.OnKeyListener {
    final SearchDialogFragment owner;

    SearchKeyListener(SearchDialogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        /*
         * If the search key on keyboard or a return/enter key was pressed
         * we do the same thing as if the positive button was clicked.
         */
        if (keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                FormulaCategoryListFragment.currentInstance.startSearch(owner.searchField.getInputText().toString().trim());
            } catch (Exception errEx) {
                errEx.printStackTrace();
            }
            this.owner.getFragmentManager().beginTransaction()
                    .remove(this.owner)
                    .commit();
            // Returning true consumes the key, so the dialog does not process it further.
            handled = true;
        }
        return handled;
    }
}
