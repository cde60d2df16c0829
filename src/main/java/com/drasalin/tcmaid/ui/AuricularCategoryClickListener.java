/*
 * Opens a category picker for an AuricularDetailFragment when its field is clicked. It records
 * that fragment in a static field first, then shows the dialog under the tag "addDialog".
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

class AuricularCategoryClickListener implements android.view.View.OnClickListener {
    final AuricularDetailFragment auricularFragment;

    AuricularCategoryClickListener(AuricularDetailFragment fragment) {
        auricularFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = this.auricularFragment.getFragmentManager().beginTransaction();
        Fragment prev = this.auricularFragment.getFragmentManager().findFragmentByTag("addDialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // This field is static, so it names the most recently clicked fragment; it is set before
        // the dialog is created and shown.
        AuricularDetailFragment.ownerFragment = this.auricularFragment;
        // The field's current text is passed both as the second argument and as the preselected
        // value.
        DialogFragment singleChoiceDialog = SingleChoiceDialog.newInstance("Select Auricular Category", this.auricularFragment.pointCategoryField.getText().toString(), this.auricularFragment.categories, this.auricularFragment.pointCategoryField.getText().toString());
        singleChoiceDialog.setCancelable(false);
        singleChoiceDialog.show(this.auricularFragment.getFragmentManager().beginTransaction(), "addDialog");
    }
}
