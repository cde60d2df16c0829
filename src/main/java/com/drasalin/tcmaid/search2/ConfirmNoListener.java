/*
 * Handles No on ConfirmDialog by calling onShown on the static
 * FormulasLinearFragment.targetFragment, only printing any exception, including a null target,
 * then always removing the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener {
    final ConfirmDialog fragment;

    ConfirmNoListener(ConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            FormulasLinearFragment.targetFragment.onShown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
