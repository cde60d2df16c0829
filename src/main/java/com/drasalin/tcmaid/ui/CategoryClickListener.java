package com.drasalin.tcmaid.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Opens the formula-category choice dialog under the tag "addDialog". Any dialog already shown
 * under that tag is looked up first.
 */
class CategoryClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    CategoryClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
        // The lookup uses the same tag as the show call below, so a repeated tap finds the earlier
        // dialog.
        androidx.fragment.app.Fragment prev = owner.getFragmentManager().findFragmentByTag("addDialog");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // Let the dialog call back into this fragment.
        EditorFragment.dialogOwner = owner;

        // Create and show the dialog.
        DialogFragment instance = ChoiceDialogFragment.newInstance("Select Formula Category",
                                                                                  owner.categoryField.getText().toString(),
                                                                                  owner.sectionTitles,
                                                                                  owner.categoryField.getText().toString());
        // The category field text serves as both the name and the current value, so the matching
        // entry in categoryValue starts selected. Making the dialog non-cancelable means Back
        // cannot close it.
        instance.setCancelable(false);
        instance.show(owner.getFragmentManager().beginTransaction(), "addDialog");
    }
}
