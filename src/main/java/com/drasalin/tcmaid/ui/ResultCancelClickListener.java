package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ResultCancelClickListener implements DialogInterface.OnClickListener {

    final PointDetailFragment reader;

    ResultCancelClickListener(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Report result code 2 to the calling activity, then finish
        reader.getActivity().setResult(2);
        // setResult must come before finish, or the caller does not receive code 2.
        reader.getActivity().finish();
    }

}
