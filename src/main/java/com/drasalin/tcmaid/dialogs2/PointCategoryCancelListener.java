/*
 * Handles Cancel on the new-category form by removing the dialog fragment. It reports nothing to
 * the fragments that started the dialog.
 */
package com.drasalin.tcmaid.dialogs2;

import android.content.DialogInterface;

class PointCategoryCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    } // onClick()

    final PointCategoryDialog owner;
    PointCategoryCancelListener(PointCategoryDialog dialog) { owner = dialog; }

} // PointCategoryCancelListener
