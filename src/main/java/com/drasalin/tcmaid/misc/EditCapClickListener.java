package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Toggles the capitalise-on-edit setting on the settings screen.
 */
class EditCapClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    EditCapClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Flips the check first, so onEditCapToggled sees the new state.
        owner.editCapCheck.setChecked(!owner.editCapCheck.isChecked());
        owner.onEditCapToggled();
    }
}
