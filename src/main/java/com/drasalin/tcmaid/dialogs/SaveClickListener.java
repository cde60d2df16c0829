/*
 * Handles the Save button: it refreshes the summary, passes the type and summary text to
 * SixStageAddFragment.activeInstance, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {

    final MultiChoiceDialog owner;

    SaveClickListener(MultiChoiceDialog o) { owner = o; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.updateSummary();
        try {
            SixStageAddFragment.activeInstance.onSelectionMade(owner.type, owner.summary.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
