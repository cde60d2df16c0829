package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;

class ConditionalStartListener implements DialogInterface.OnClickListener {

    final SettingsFragment activity;

    /**
     * Constructor.
     * @param activity - the activity
     */
    ConditionalStartListener(SettingsFragment activity) {
        this.activity = activity;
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
            activity.signInToGoogleDrive();
        }
    }
}
