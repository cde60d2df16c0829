package com.drasalin.tcmaid;

import android.content.DialogInterface;

/**
 * this class is responsible for handling onClick events which terminate the
 * alert box completely.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * instance of THIS dialog box which was created when this listener was
     * initialized.
     */
    final PointSearchDialog dialog;

    /**
     * keep the dialog, so it can be reached when the button is clicked.
     *
     * @param instance the dialog this listener belongs to
     */
    CancelClickListener(PointSearchDialog instance) {
        dialog = instance;
    }

    /**
     * click event which resets the menu selection and removes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ((FragmentBaseClass) dialog.getActivity()).resetSelection();
        // The selection is reset before the dialog is removed. The host activity must be a
        // FragmentBaseClass, or the cast above throws ClassCastException.
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
