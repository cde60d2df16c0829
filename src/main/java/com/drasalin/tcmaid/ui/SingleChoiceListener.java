/*
 * Option-tap handler for SingleChoiceDialogFragment. It stores the tapped index in selected and
 * replaces items with that option's text; tapping index 2 of {"A","B","C"} leaves items "C".
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SingleChoiceListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialogFragment fragment;

    SingleChoiceListener(SingleChoiceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        fragment.selected = item;
        fragment.items.setLength(0);
        fragment.items.append(fragment.options[item].toString());
    }
}
