/*
 * Cancel handler for the formula selection dialog. It asks CategoryFragment.activeInstance to
 * clear its selection and prints any exception, such as one from a null instance. It then removes
 * the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FormulaCancelListener implements DialogInterface.OnClickListener {
    final FormulaSelectDialogFragment fragment;

    FormulaCancelListener(FormulaSelectDialogFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            CategoryFragment.activeInstance.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fragment.getFragmentManager().beginTransaction().remove(this.fragment).commit();
    }
}
