package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class ConditionalStartListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    /**
     * Constructor.
     * @param fragment - the settings fragment
     */
    ConditionalStartListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Conditionally start purchase
     * @param dialog   - the dialog
     * @param which    - the button index
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Purchase starts only while the shopping cart is not hidden; otherwise the click changes
        // nothing.
        if (!MainFragment2.hideShoppingCart) {
            fragment.signInToGoogleDrive();
        }
    }
}
