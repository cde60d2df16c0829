package com.drasalin.tcmaid;

import android.content.DialogInterface;

/**
 * Handles the Search button of PointSearchDialog. The host activity must be a FragmentBaseClass.
 */
class SearchClickListener2 implements DialogInterface.OnClickListener {
    final PointSearchDialog dialog;

    /**
     * keep the dialog, so it can be reached when the button is clicked.
     *
     * @param inParent the dialog this listener belongs to
     */
    SearchClickListener2(PointSearchDialog inParent) {
        dialog = inParent;
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface,
     * int)
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Extract name from dialog
        FragmentBaseClass.hideKeyboard((FragmentBaseClass) dialog.getActivity());

        ((FragmentBaseClass) dialog.getActivity()).startSearchPoint(dialog.v.getText().toString());

        // The text is read and the search started before the dialog fragment is removed.
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
