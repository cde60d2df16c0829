package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

/**
 * <p>Allows the Search and Enter keys on the list search dialog to submit
 * the search.</p>
 */
class ListSearchKeyListener implements DialogInterface.OnKeyListener {

    /** Dialog to dismiss on submit. */
    final ListSearchDialogFragment dialog;

    /**
     * Captures the dialog whose keyboard this listener handles.
     *
     * @param dialog dialog owning this listener
     */
    ListSearchKeyListener(ListSearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Searches when the Search or Enter key is pressed.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only SEARCH and ENTER submit, on the key's up event. All other keys fall
        // through untouched.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                // The phrase is trimmed. A failed search is printed, and the dialog is still
                // removed below.
                SearchListFragment.activeFragment.performSearch(dialog.searchInput.getInputText().toString().trim());
            } catch (Exception ex) {
                // We did not call the search method successfully.
                ex.printStackTrace();
            }

            // Make the dialog fragment disappear.
            FragmentTransaction ft = dialog.getFragmentManager().beginTransaction();
            ft.remove(dialog);
            ft.commit();
            // Returning true consumes the key so the dialog does not process it again.
            return true;
        }
        // Returning false lets the dialog and text field handle typing, Back and other keys
        // normally.
        return false;
    }
}
