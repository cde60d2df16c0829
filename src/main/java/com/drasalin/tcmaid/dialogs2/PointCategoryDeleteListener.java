/*
 * Handles Delete on the edit form of the point category dialog. It picks the receiving fragment by
 * the dialog's static handler mode, sends it the trimmed category text, and then removes the
 * dialog.
 */
package com.drasalin.tcmaid.dialogs2;

import android.content.DialogInterface;

class PointCategoryDeleteListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PointCategoryCallback callback = null;
        // Mode 0 selects manager, 1 selects manager2 and 2 selects manager3.
        switch (PointCategoryDialog.handlerMode) {
            case 0: {callback = PointCategoryDialog.manager; break; }
            case 1: {callback = PointCategoryDialog.manager2; break; }
            case 2: {callback = PointCategoryDialog.manager3; break; }
        }
        (callback).onDelete(owner.categoryInput.getText().toString().trim());
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }

    final PointCategoryDialog owner;
    PointCategoryDeleteListener(PointCategoryDialog dialog) { owner = dialog; }

} // PointCategoryDeleteListener
