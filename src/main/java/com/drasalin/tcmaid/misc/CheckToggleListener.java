/*
 * Click handler that inverts the owning fragment's auricular checkbox and then calls the
 * fragment's toggle callback, so the callback sees the new checked state.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class CheckToggleListener implements View.OnClickListener
{
    final SettingsFragment owner;

    CheckToggleListener(SettingsFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(View view)
    {
        owner.auricularCheck.setChecked(!owner.auricularCheck.isChecked());
        owner.onAuricularImageToggled();
    }
}
