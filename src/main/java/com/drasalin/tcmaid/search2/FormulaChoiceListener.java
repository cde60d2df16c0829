/*
 * Keeps fragment.selected in step with the checkboxes. The index which points into fragment.items:
 * checking adds that item and unchecking removes it. Then the selected items are appended to the
 * text again.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FormulaChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final FormulaSelectDialogFragment fragment;

    FormulaChoiceListener(FormulaSelectDialogFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) fragment.selected.add(fragment.items[which]);
        else fragment.selected.remove(fragment.items[which]);
        fragment.appendSelectedItems();
    }
}
