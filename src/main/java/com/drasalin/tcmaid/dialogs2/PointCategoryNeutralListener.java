/*
 * Handles Cancel on the edit form, which sits on the negative button, by removing the dialog
 * fragment without telling any receiver.
 */
package com.drasalin.tcmaid.dialogs2;

import android.content.DialogInterface;

class PointCategoryNeutralListener implements DialogInterface.OnClickListener  {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }

    final PointCategoryDialog owner;
    PointCategoryNeutralListener(PointCategoryDialog dialog) { owner = dialog; }

} // PointCategoryNeutralListener
