/*
 * Records each tap in the single-choice list on the owning ChoiceDialogFragment, replacing the
 * stored selection with the tapped choice's text.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ChoiceSelectionListener implements DialogInterface.OnClickListener
{
    final ChoiceDialogFragment owner;

    ChoiceSelectionListener(ChoiceDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.selectedIndex = which;
        // Clearing first keeps only one choice, e.g. tapping index 2 leaves just the text of
        // choices[2].
        owner.selection.setLength(0);
        owner.selection.append(owner.choices[which].toString());
    }
}
