/*
 * Takes over the edit form's Save click. It sends the trimmed inputs to the receiver chosen by
 * handler mode and removes the dialog only when onSave returns true.
 */
package com.drasalin.tcmaid.dialogs2;

import android.view.View;

// Closes the dialog only when the entry was accepted.
class PointCategoryValidateListener implements View.OnClickListener  {
    @Override
    public void onClick(View v) {
        PointCategoryCallback callback = null;
        switch (PointCategoryDialog.handlerMode) {
            case 0: {callback = PointCategoryDialog.manager; break; }
            case 1: {callback = PointCategoryDialog.manager2; break; }
            case 2: {callback = PointCategoryDialog.manager3; break; }
        }

        // On false nothing more happens here: the dialog stays open with the text as typed, so the
        // user can change it and press Save again.
        if ((callback).onSave(owner.categoryInput.getText().toString().trim(), owner.descriptionInput.getText().toString().trim(), owner.pointsInput.getText().toString().trim())) {
            owner.getFragmentManager().beginTransaction().remove(owner).commit();
        }
    }

    final PointCategoryDialog owner;
    PointCategoryValidateListener(PointCategoryDialog dialog) { owner = dialog; }

} // PointCategoryValidateListener()
