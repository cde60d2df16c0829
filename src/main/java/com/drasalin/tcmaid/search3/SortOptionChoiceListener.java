/*
 * Applies a picked sort option. It passes the option's zero-based index to the active formulas
 * list's refreshQuery, printing any exception, then removes the sort dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SortOptionChoiceListener implements android.content.DialogInterface.OnClickListener {
    final SortOptionDialogFragment owner;

    SortOptionChoiceListener(SortOptionDialogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is the row position, so 2 means English and 5 the All/Favorites toggle when
            // that row is shown.
            FormulasListFragment.activeFragment.refreshQuery(which);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.owner.getFragmentManager().beginTransaction()
                .remove(this.owner)
                .commit();
    }
}
