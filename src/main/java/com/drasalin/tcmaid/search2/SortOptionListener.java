/*
 * Click handler for FavoritesFilterDialogFragment's choices: it passes the chosen item index to
 * the current AuricularLinearFragment's rebuildQuery, then removes the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SortOptionListener implements android.content.DialogInterface.OnClickListener
{
    final FavoritesFilterDialogFragment fragment;
    SortOptionListener(FavoritesFilterDialogFragment dialogFragment) {
        fragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        // Failures are only printed, so the dialog is still removed.
        try {
            AuricularLinearFragment.currentFragment.rebuildQuery(which);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
