/*
 * Opens ChoiceDialog over the herbIds options when the herb category field is clicked. It points
 * the static dialogTarget at this fragment so the dialog's Save and Cancel reach it.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

class HerbCategoryClickListener implements android.view.View.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    HerbCategoryClickListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = this.herbDetailFragment.getFragmentManager().beginTransaction();
        Fragment prev = this.herbDetailFragment.getFragmentManager().findFragmentByTag("addDialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // Must be set before show(), because ChoiceDialog's listeners read this static field; it
        // always names the last fragment clicked.
        HerbDetailFragment.dialogTarget = this.herbDetailFragment;
        // The field text serves as both name and current value, so a matching option comes up
        // preselected.
        DialogFragment choiceDialog = ChoiceDialog.newInstance("Select Herb Category", this.herbDetailFragment.categoryField.getText().toString(), this.herbDetailFragment.herbIds, this.herbDetailFragment.categoryField.getText().toString());
        choiceDialog.setCancelable(false);
        choiceDialog.show(this.herbDetailFragment.getFragmentManager().beginTransaction(), "addDialog");
    }
}
