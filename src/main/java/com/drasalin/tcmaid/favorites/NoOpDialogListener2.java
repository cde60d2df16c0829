/*
 * Dialog click listener with an empty onClick; the dialog and the button index are ignored, so a
 * click runs no code here.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

// ------------------
// Callback Routines
// ------------------
class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    final FavoriteListFragment owner;
    NoOpDialogListener2(FavoriteListFragment owner) { this.owner = owner; }

    public void onClick(DialogInterface dialog, int which) {

    }
}
