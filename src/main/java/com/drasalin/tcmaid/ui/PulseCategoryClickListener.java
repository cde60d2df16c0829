/*
 * Opens the category picker on a tap. It records the owner in
 * PulseDiagDetailFragment.activeInstance, then shows a non-cancelable SingleChoiceDialogFragment
 * tagged addDialog that lists owner.distinctCategories. The picker's Save and Cancel handlers
 * report back through activeInstance.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

class PulseCategoryClickListener implements View.OnClickListener {

    final PulseDiagDetailFragment owner;

    PulseCategoryClickListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
        final Fragment oldFragment = owner.getFragmentManager().
                findFragmentByTag("addDialog");
        if (oldFragment != null) ft.remove(oldFragment);

        ft.addToBackStack(null);

        // Set before the dialog exists, because the picker's button handlers reach the owner only
        // through this static field.
        PulseDiagDetailFragment.activeInstance = owner;

        // The field text is passed as both name and current. The picker matches current
        // case-insensitively, so a field reading "abc" preselects an option "Abc"; text matching
        // no option leaves index 0 checked.
        final DialogFragment newFragment = SingleChoiceDialogFragment.
                newInstance("Select Pulse Category",
                        owner.categoryField.getText().toString(),
                        owner.distinctCategories,
                        owner.categoryField.getText().toString());
        newFragment.setCancelable(false);
        newFragment.show(owner.getFragmentManager().beginTransaction(), "addDialog");
    }
}
