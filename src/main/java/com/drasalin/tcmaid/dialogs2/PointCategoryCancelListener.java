package com.drasalin.tcmaid.dialogs2;

import android.content.DialogInterface;

class PointCategoryCancelListener implements DialogInterface.OnClickListener {
    /**
     * Closes without notifying any manager. Nothing typed is passed on.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getFragmentManager().a().a(owner).b();
    } // onClick()

    final PointCategoryDialog owner;
    PointCategoryCancelListener(PointCategoryDialog dialog) { owner = dialog; }

} // PointCategoryCancelListener
