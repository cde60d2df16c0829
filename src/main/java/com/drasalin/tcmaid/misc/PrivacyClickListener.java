package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Checks the privacy policy row and shows the policy document; closing it unchecks the row.
 */
class PrivacyClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    PrivacyClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.privacyCheck.setChecked(true);
        owner.showPolicyDocument();
    }
}
