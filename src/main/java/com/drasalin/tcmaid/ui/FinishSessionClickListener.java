package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class FinishSessionClickListener implements DialogInterface.OnClickListener {

    final PointDetailFragment reader;

    FinishSessionClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This finishes the whole hosting activity, not only the dialog.
        reader.getActivity().finish();
    }

}
