package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SelectionChangeListener implements DialogInterface.OnMultiChoiceClickListener {
    final CategorySelectionDialog owner;

    SelectionChangeListener(CategorySelectionDialog o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
        if (b == true) {
            owner.selected.add(owner.options[i]);
        }
        else{
            owner.selected.remove(owner.options[i]);
        }
        owner.buildSelectionText();
    }
}
