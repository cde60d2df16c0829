/*
 * Cancel handler of DeleteDialogFragment. It calls onSearchCleared on the shared
 * PreviousSearchFragment.instance and prints any exception, such as a null instance, instead of
 * letting it escape the click.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/*******************************************************************************************************************/
class NegativeDialogListener implements DialogInterface.OnClickListener {
    final DeleteDialogFragment owner;

    NegativeDialogListener(DeleteDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            PreviousSearchFragment.instance.onSearchCleared();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
