/*
 * Cancel handler for the search dialog: clears the selection for the dialog's scope on the host
 * activity, then removes the dialog fragment.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class SearchCancelClickListener implements DialogInterface.OnClickListener
{
    SearchDialogFragment dialog;

    SearchCancelClickListener(SearchDialogFragment d)
    {
        dialog = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ((FragmentBaseClass) this.dialog.getActivity()).clearSelection(this.dialog.scope);

        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
