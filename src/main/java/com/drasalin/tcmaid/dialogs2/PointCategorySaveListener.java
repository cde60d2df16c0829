/*
 * Save handler of the new-category form, wired to the negative button. It chooses the receiver by
 * handler mode, passes the three trimmed inputs to onSave, and then removes the dialog.
 */
package com.drasalin.tcmaid.dialogs2;

import android.content.DialogInterface;

class PointCategorySaveListener implements DialogInterface.OnClickListener {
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
    } // onClick()

    final PointCategoryDialog owner;
    PointCategorySaveListener(PointCategoryDialog dialog) { owner = dialog; }

} // PointCategorySaveListener
