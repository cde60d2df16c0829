/*
 * Resets the owner's favorite spinner when a dialog result arrives, while dialogPending is true.
 * The owner's pendingAction decides the new selection, and the dismissal is always logged.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;
import android.util.Log;

import com.drasalin.tcmaid.subclass.DialogCallback;

// -----------------
// Dialog Listeners
// -----------------
class DialogDismissListener implements DialogCallback {
    final FavoriteListFragment owner;
    DialogDismissListener(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public void onDialogResult(DialogInterface mydialog) {
        // DESELECT DIALOG SPINNER
        if (owner.pendingAction == 0 && owner.dialogPending == true) {
            // With pendingAction 0 the spinner returns to position 0, and with 1 it returns to
            // renamePosition. Any other value, or dialogPending false, leaves the selection as it
            // is.
            owner.favoriteSpinner.setSelection(0);
        } else if (owner.pendingAction == 1 && owner.dialogPending == true)
            owner.favoriteSpinner.setSelection(owner.renamePosition);

        Log.i("FragDlg:closeListener", "Dismiss Dialog");
    }
}
