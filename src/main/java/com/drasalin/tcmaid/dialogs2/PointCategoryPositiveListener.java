/*
 * Builder-assigned Save handler of the edit form. It picks the receiver by the static handler
 * mode, sends it the trimmed category, description and points, and removes the dialog regardless
 * of the result.
 */
package com.drasalin.tcmaid.dialogs2;

import android.content.DialogInterface;

class PointCategoryPositiveListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PointCategoryCallback callback = null;
        switch (PointCategoryDialog.handlerMode) {
            case 0: {callback = PointCategoryDialog.manager; break; }
            case 1: {callback = PointCategoryDialog.manager2; break; }
            case 2: {callback = PointCategoryDialog.manager3; break; }
        }
        (callback).onSave(owner.categoryInput.getText().toString().trim(), owner.descriptionInput.getText().toString().trim(), owner.pointsInput.getText().toString().trim());
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }

    final PointCategoryDialog owner;
    PointCategoryPositiveListener(PointCategoryDialog dialog) { owner = dialog; }
}
