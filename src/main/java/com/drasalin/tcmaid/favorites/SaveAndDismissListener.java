package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

/**
 * Passes owner.type and the typed key text to handleKeyEntry on the shared dialogTarget.
 */
class SaveAndDismissListener implements DialogInterface.OnClickListener {
    final KeyEntryDialogFragment owner;

    SaveAndDismissListener(KeyEntryDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Exceptions from handleKeyEntry are only printed, so the final fragment manager call still
            // runs.
            FavoritesFragment.dialogTarget.handleKeyEntry(owner.type, owner.keyInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
